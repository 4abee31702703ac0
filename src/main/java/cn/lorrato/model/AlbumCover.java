/*
 * Holds an album's numeric id, its name and a full and a small image address, read through getters
 * only.
 */
package cn.lorrato.model;

/**
 * One album cover in an album list.
 */
public class AlbumCover {

	private long albumid;
	private String albumname;
	private String img;
	private String smallImg;

	public long getAlbumid() {
		return albumid;
	}

	public String getAlbumname() {
		return albumname;
	}

	public String getImg() {
		return img;
	}

	public String getSmallImg() {
		return smallImg;
	}

}
