/*
 * Read-only holder for one pcusers row: id, email, password, first and last name, in the same
 * order as the constructor arguments and the table columns. Signup and UserLogin build it for
 * DatabaseHandler to store.
 */
package com.zalvalia.pinasconnect;

public class PCUserDataEntry {
	private int _id;
	private String _email;
	private String _password;
	private String _firstname;
	private String _lastname;
	

	public PCUserDataEntry(int id,String email,String password,String firstname,String lastname) {
		this._id = id;
		this._email = email;
		this._password = password;
		this._firstname = firstname;
		this._lastname = lastname;
	}

	public int getid() {
		return this._id;
	}

	public String get_email() {
		return this._email;
	}
	public String get_password() {
		return this._password;
	}
	public String get_firstname() {
		return this._firstname;
	}
	public String get_lastname() {
		return this._lastname;
	}
}
