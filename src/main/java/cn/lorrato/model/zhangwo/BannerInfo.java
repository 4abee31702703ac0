/*
 * Plain bean of a stored banner: id, title, article address and image address, all strings with
 * getters and setters; the table's key and type columns have no field here.
 */
package cn.lorrato.model.zhangwo;

/**
 * One banner row of the banners table.
 */
public class BannerInfo {

	private String id;
	private String title;
	private String newsurl;
	private String imgurl;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getNewsurl() {
		return newsurl;
	}

	public void setNewsurl(String newsurl) {
		this.newsurl = newsurl;
	}

	public String getImgurl() {
		return imgurl;
	}

	public void setImgurl(String imgurl) {
		this.imgurl = imgurl;
	}

}
