/*
 * Keeps a local SQLite copy of posted entries (title and photo name) and of signed-in users, and
 * pushes new entries to a remote SQL Server table with the photo sent over FTP. The
 * SQLiteOpenHelper base creates both tables on first open and, on a version upgrade, drops and
 * recreates them, so local rows do not survive an upgrade. Each local method opens its own
 * database handle per call instead of holding one across calls. UploadEntry writes the remote row
 * and calls uploadFile part way through, and importDatabase replaces the database file on disk
 * with a copy from external storage.
 */
package com.zalvalia.pinasconnect;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.net.Uri;
import android.os.Environment;
import android.os.StrictMode;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;

public class DatabaseHandler extends SQLiteOpenHelper {
	/**
	 * Raising this number makes the helper run onUpgrade on next open, which drops every local
	 * row.
	 */
	private static final int DATABASE_VERSION = 5;
	private static final String KEY_TITLE = "title";
	private static final String USERFIRSTNAME = "userfirstname";
	private static final String USERLASTNAME = "userlastname";
	private static final String USEREMAIL = "useremail";
	private static final String USERPASSWORD = "userpassword";
	private static final String USERID = "id";
	private static final String KEY_PHOTO = "photo";
	private static final String KEY_ID = "id";
	private static final String TABLE_PCUSERS = "pcusers";
	private static final String TABLE_PCCONNECT = "pctable";
	private static final String DATABASE_NAME = "pinasconnect";
	/**
	 * Starts as a fixed path, but the constructor overwrites it with the real path from
	 * Context.getDatabasePath; being static, the last constructed handler sets it for every
	 * instance, and importDatabase writes to it.
	 */
	public static String DB_FILEPATH = "/data/com.zalvalia.pinasconnect/databases/pinasconnect";

	static final String FTP_USER = "ftpuser";
	static final String FTP_HOST = "ftp.files.example";
	static final String FTP_PASS = "YOUR_FTP_PASSWORD";

	static final String SQL_USER = "dba";
	static final String SQL_PASS = "YOUR_SQL_PASSWORD";

	public DatabaseHandler(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		DB_FILEPATH = context.getDatabasePath(DATABASE_NAME).getPath();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		String CREATE_PC_TABLE = "CREATE TABLE " + TABLE_PCCONNECT + "("
				+ KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " + KEY_TITLE
				+ " TEXT, " + KEY_PHOTO + " TEXT)";

		String CREATE_PC_USER = "CREATE TABLE " + TABLE_PCUSERS + "("
				+ USERID + " INTEGER PRIMARY KEY AUTOINCREMENT, " + USEREMAIL
				+ " TEXT, " + USERPASSWORD + " TEXT, " + USERFIRSTNAME
				+ " TEXT, " + USERLASTNAME + " TEXT)";
		db.execSQL(CREATE_PC_TABLE);
		db.execSQL(CREATE_PC_USER);

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_PCCONNECT);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_PCUSERS);
		onCreate(db);
	}

	public void createPCData(PCConnectDataEntry Pcconnect) {
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		// Putting the entry's id sets the primary key explicitly instead of letting AUTOINCREMENT
		// choose it; SQLiteDatabase.insert returns -1 and adds nothing if that id already exists,
		// and the result is not checked here.
		values.put(KEY_ID, Pcconnect.getid());
		values.put(KEY_TITLE, Pcconnect.get_title());
		values.put(KEY_PHOTO, Pcconnect.get_photo());
		db.insert(TABLE_PCCONNECT, null, values);
		db.close();
	}

	public void createPCUserData(PCUserDataEntry PcUser) {
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(USERID, PcUser.getid());
		values.put(USEREMAIL, PcUser.get_email());
		values.put(USERPASSWORD, PcUser.get_password());
		values.put(USERFIRSTNAME, PcUser.get_firstname());
		values.put(USERLASTNAME, PcUser.get_lastname());
		db.insert(TABLE_PCUSERS, null, values);
		db.close();
	}

	public PCConnectDataEntry getPCData(int id) {
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.query(TABLE_PCCONNECT, new String[] { KEY_ID,
				KEY_TITLE, KEY_PHOTO }, KEY_ID + "=?",
				new String[] { String.valueOf(id) }, null, null, null, null);
		PCConnectDataEntry pcconn = null;
		// Yields null when no row has that id; the id column is read back as text and parsed to
		// int.
		if (cursor != null && cursor.moveToFirst()) {
			pcconn = new PCConnectDataEntry(Integer.parseInt(cursor
					.getString(0)), cursor.getString(1), cursor.getString(2));
		}
		db.close();
		cursor.close();
		return pcconn;
	}

	public void deletePCData(PCConnectDataEntry pcData) {
		SQLiteDatabase db = this.getWritableDatabase();
		db.delete(TABLE_PCCONNECT, KEY_ID + "=?",
				new String[] { String.valueOf(pcData.getid()) });
		Log.e("DB Path @", db.getPath());
		db.close();

	}

	public void deleteAllPCData() {
		SQLiteDatabase db = this.getWritableDatabase();
		// A null where clause deletes every row but keeps the table and its AUTOINCREMENT counter.
		db.delete(TABLE_PCCONNECT, null, null);
		Log.e("DB Path @", db.getPath());
		db.close();

	}

	public void deleteAllPCUser() {
		SQLiteDatabase db = this.getWritableDatabase();
		db.delete(TABLE_PCUSERS, null, null);
		Log.e("DB Path @", db.getPath());
		db.close();

	}

	/**
	 * Returns 1 on success and 0 if loading the driver, connecting, the query, the FTP upload or
	 * the row insert throws. The StrictMode policy is relaxed so these network calls are allowed
	 * on the calling thread.
	 */
	public int UploadEntry(String title, Uri image) {
		StrictMode.ThreadPolicy threadPolicy = new StrictMode.ThreadPolicy.Builder()
				.permitAll().build();
		StrictMode.setThreadPolicy(threadPolicy);
		int result = 1;
		Log.e("Entry", "Successful");
		String dbloc = "jdbc:jtds:sqlserver://203.0.113.10:1433/AndroidDatabaseTest;user=";
		Connection DbConn = null;
		Statement stmt;
		try {

			Class.forName("net.sourceforge.jtds.jdbc.Driver").newInstance();
			DbConn = DriverManager.getConnection(dbloc + SQL_USER
					+ ";password=" + SQL_PASS);
			Log.w("Connection Upload", "open");

			stmt = DbConn.createStatement(ResultSet.TYPE_SCROLL_SENSITIVE,
					ResultSet.CONCUR_UPDATABLE);
			// The pattern yields 14 digits, day first and seconds last; with no milliseconds, two
			// uploads in the same second get the same name.
			final SimpleDateFormat sdf = new SimpleDateFormat("ddMMyyyyHHmmss");
			final String timestamp = sdf.format(new Date());

			// A scrollable, updatable result set lets the new row be added through moveToInsertRow
			// and insertRow instead of an INSERT statement.
			ResultSet reset = stmt.executeQuery("Select * FROM dbo.Feeder");

			// The timestamp doubles as the name of the uploaded image file
			reset.next();
			reset.moveToInsertRow();
			reset.updateString("Title", title);
			reset.updateString("Photo", timestamp);
			Log.w("Image FileName", image.toString());
			// The file goes up before insertRow, so an FTP failure throws past the insert and no
			// remote row is written for an image that was not stored.
			uploadFile(timestamp, image);

			reset.insertRow();
			DbConn.close();

		} catch (Exception e) {
			Log.e("Uploading Error", String.valueOf(e));
			result = 0;
		}
		return result;
	}

	/**
	 * Opens the Uri's path as a local file and stores it as
	 * public_html/PinasConnect/Images/<netname>.jpg; a false from storeFile becomes an IOException
	 * carrying the server reply, any exception is logged and rethrown, and the finally block
	 * disconnects in every case.
	 */
	public void uploadFile(String netname, Uri image) throws IOException {
		Log.e("Image Filename", image.toString());
		FTPClient con = new FTPClient();
		try {

			con.connect(FTP_HOST);

			con.login(FTP_USER, FTP_PASS);
			FileInputStream srcFileStream = new FileInputStream(image.getPath());
			// Binary type sends the JPEG bytes unchanged; ASCII type could rewrite line-ending
			// bytes.
			con.setFileType(FTP.BINARY_FILE_TYPE);
			// Passive mode has the client open the data connection to the server.
			con.enterLocalPassiveMode();
			boolean stored = con.storeFile("public_html/PinasConnect/Images/" + netname
					+ ".jpg", srcFileStream);

			Log.e("Upload Status", "PinasConnect/Images/" + netname
					+ ".jpg");
			srcFileStream.close();
			if (!stored) {
				throw new IOException(con.getReplyString());
			}
			con.logout();
		} catch (Exception e) {
			Log.e("Image Upload Error", String.valueOf(e));
			throw e;
		} finally {
			con.disconnect();
		}
	}

	public int getDropsPCCount() {
		SQLiteDatabase db = this.getReadableDatabase();
		// Counts by loading every row and asking the cursor for its size, not with COUNT(*).
		String countQuery = "SELECT * FROM " + TABLE_PCCONNECT;
		Cursor cursor = db.rawQuery(countQuery, null);

		int records = cursor.getCount();
		db.close();
		cursor.close();
		Log.e("Number of Records", String.valueOf(records));
		return records;
	}

	public int getPCUserCount() {
		SQLiteDatabase db = this.getReadableDatabase();
		String countQuery = "SELECT * FROM " + TABLE_PCUSERS;
		Cursor cursor = db.rawQuery(countQuery, null);
		int usercount = cursor.getCount();
		db.close();
		cursor.close();
		Log.e("Number of User", String.valueOf(usercount));
		return usercount;
	}

	public int getMaxID() {
		int maxid = 0;
		SQLiteDatabase db = this.getReadableDatabase();
		SQLiteStatement s = db
				.compileStatement("SELECT MAX(id) FROM pctable");

		// MAX(id) on an empty table is NULL, which simpleQueryForLong reads as 0, so a caller
		// adding 1 gets id 1 first.
		maxid = (int) s.simpleQueryForLong();
		s.close();

		return maxid;

	}

	public int getMaxUser() {
		int maxuser = 0;
		SQLiteDatabase db = this.getReadableDatabase();
		SQLiteStatement s = db
				.compileStatement("SELECT MAX(id) FROM pcusers");

		maxuser = (int) s.simpleQueryForLong();
		s.close();

		return maxuser;

	}

	/**
	 * Returns how many rows had a matching id, 0 if none; the id itself is never changed.
	 */
	public int updatePCData(PCConnectDataEntry PCData) {
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(KEY_TITLE, PCData.get_title());
		values.put(KEY_PHOTO, PCData.get_photo());
		int updatedrows = db.update(TABLE_PCCONNECT, values, KEY_ID + "=?",
				new String[] { String.valueOf(PCData.getid()) });

		db.close();
		return updatedrows;

	}

	/**
	 * Rows come newest id first; an empty table gives an empty list, not null.
	 */
	public List<PCConnectDataEntry> getAllPCData() {
		List<PCConnectDataEntry> connectdrops = new ArrayList<PCConnectDataEntry>();
		SQLiteDatabase db = this.getWritableDatabase();
		String selectQuery = "SELECT * FROM " + TABLE_PCCONNECT
				+ " Order by id DESC";
		Cursor cursor = db.rawQuery(selectQuery, null);
		if (cursor.moveToFirst()) {
			do {
				PCConnectDataEntry pcconn = new PCConnectDataEntry(
						Integer.parseInt(cursor.getString(0)), cursor
								.getString(1), cursor.getString(2));
				connectdrops.add(pcconn);
			} while (cursor.moveToNext());
		}

		cursor.close();
		db.close();
		return connectdrops;
	}

	public List<PCUserDataEntry> getAllPCUser() {
		List<PCUserDataEntry> pcusers = new ArrayList<PCUserDataEntry>();
		SQLiteDatabase db = this.getWritableDatabase();
		String selectQuery = "SELECT * FROM " + TABLE_PCUSERS;
		Cursor cursor = db.rawQuery(selectQuery, null);
		if (cursor.moveToFirst()) {
			do {
				// Column indexes 0 to 4 follow the CREATE order in onCreate: id, email, password,
				// first name, last name.
				PCUserDataEntry pcuser = new PCUserDataEntry(
						Integer.parseInt(cursor.getString(0)),
						cursor.getString(1), cursor.getString(2),
						cursor.getString(3), cursor.getString(4));
				pcusers.add(pcuser);
			} while (cursor.moveToNext());
		}

		cursor.close();
		db.close();
		return pcusers;
	}

	/**
	 * Closes the helper's open handle first so the file can be replaced, then passes streams for a
	 * fixed external-storage file and DB_FILEPATH to FileUtils.copyFile; returns false and copies
	 * nothing when that file is absent. Reopening with getWritableDatabase makes the helper check
	 * the copied file's version and run onCreate or onUpgrade as needed.
	 */
	public boolean importDatabase() throws IOException {
		close();
		File sd = Environment.getExternalStorageDirectory();
		String sdPath = sd + "/K2Files/Drops/Database/safebase.db";

		File newDb = new File(sdPath);
		File oldDb = new File(DB_FILEPATH);
		boolean success = false;
		if (newDb.exists()) {
			FileUtils.copyFile(new FileInputStream(newDb),
					new FileOutputStream(oldDb));

			getWritableDatabase().close();
			success = true;
		}
		return success;
	}

}
