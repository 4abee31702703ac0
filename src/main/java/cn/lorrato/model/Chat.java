/*
 * Wraps a list of Notify entries named pmlist, set and read only through its accessors.
 */
package cn.lorrato.model;

import java.util.List;

public class Chat {

	private List<Notify> pmlist;

	public List<Notify> getPmlist() {
		return pmlist;
	}

	public void setPmlist(List<Notify> pmlist) {
		this.pmlist = pmlist;
	}

}
