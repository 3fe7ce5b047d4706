/*
 * Read-only holder for one pctable row, carrying its id, title and photo name between
 * DatabaseHandler and its callers.
 */
package com.zalvalia.pinasconnect;

public class PCConnectDataEntry {
	private int _id;
	private String _title;
	private String _photo;

	public PCConnectDataEntry(int id, String title, String photo) {
		this._id = id;
		this._title = title;
		this._photo = photo;
	}

	public int getid() {
		return this._id;
	}

	public String get_title() {
		return this._title;
	}

	public String get_photo() {
		return this._photo;
	}
}
