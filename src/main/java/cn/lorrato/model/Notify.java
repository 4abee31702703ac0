package cn.lorrato.model;

import java.io.Serializable;

/**
 * One private message conversation of the pmlist. Two entries are equal when their url is equal,
 * so a conversation already listed is not added again.
 */
public class Notify implements Serializable {

	private static final long serialVersionUID = 1L;

	private String avatar;
	private int pmnum;
	private String lastauthor;
	private String tousername;
	private String message;
	private String url;

	public String getAvatar() {
		return avatar;
	}

	public int getPmnum() {
		return pmnum;
	}

	public String getLastauthor() {
		return lastauthor;
	}

	public String getTousername() {
		return tousername;
	}

	public String getMessage() {
		return message;
	}

	public String getUrl() {
		return url;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof Notify)) {
			return false;
		}
		String other = ((Notify) o).url;
		return url == null ? other == null : url.equals(other);
	}

	@Override
	public int hashCode() {
		return url == null ? 0 : url.hashCode();
	}

}
