/*
 * Generic holder for a list of comments of any element type T, kept as allcomments behind a getter
 * and setter.
 */
package cn.lorrato.model;

import java.util.List;

public class CommentRes<T> {

	private List<T> allcomments;

	public List<T> getAllcomments() {
		return allcomments;
	}

	public void setAllcomments(List<T> allcomments) {
		this.allcomments = allcomments;
	}
	
}
