package cn.lorrato.model;

/**
 * The previous or next album shown by the album cover dialog.
 */
public class AlbumPreview {

	private String id;
	private String albumname;
	private String albumimg;
	private String dateTime;

	public String getId() {
		return id;
	}

	public String getAlbumname() {
		return albumname;
	}

	public String getAlbumimg() {
		return albumimg;
	}

	public String getDateTime() {
		return dateTime;
	}

}
