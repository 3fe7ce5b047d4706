package com.zalvalia.pinasconnect;

public class PCConnectDataEntry {
	private int _id;
	private String _title;
	private String _photo;

	public PCConnectDataEntry(int did, String t, String p) {
		this._id = did;
		this._title = t;
		this._photo = p;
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
