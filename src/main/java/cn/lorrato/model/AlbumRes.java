/*
 * Holds a list of Album objects together with two AlbumPreview values named preinfo and nextinfo;
 * nothing here fills or checks them, so each stays null until its setter runs.
 */
package cn.lorrato.model;

import java.util.List;

public class AlbumRes {

	private List<Album> list;
	private AlbumPreview preinfo;
	private AlbumPreview nextinfo;

	public List<Album> getList() {
		return list;
	}

	public void setList(List<Album> list) {
		this.list = list;
	}

	public AlbumPreview getPreinfo() {
		return preinfo;
	}

	public void setPreinfo(AlbumPreview preinfo) {
		this.preinfo = preinfo;
	}

	public AlbumPreview getNextinfo() {
		return nextinfo;
	}

	public void setNextinfo(AlbumPreview nextinfo) {
		this.nextinfo = nextinfo;
	}

}
