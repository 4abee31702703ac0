package cn.lorrato.model.bbs;

/**
 * One start-screen advertisement image.
 */
public class StartImagesModel {

	private String url;

	public String getUrl() {
		return url;
	}

}
