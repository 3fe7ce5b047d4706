/*
 * Sign-up screen that requires all four fields, then on a background task looks up the email in
 * the remote FeederUser table and, if no row matches, adds a remote row and a local pcusers row
 * before opening SplashScreen. A taken email or any exception shows a toast and leaves the user on
 * this screen. Two separate remote connections are opened: one for the email lookup and one for
 * the updatable full-table result set the new row is inserted through.
 */
package com.zalvalia.pinasconnect;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;

public class Signup extends Activity {
	EditText strEmail, strPassword, strFirstname, strLastName;
	Button btnSub;
	ImageView btnBack;
	DatabaseHandler dbHandler;
	static final String dbloc = "jdbc:jtds:sqlserver://203.0.113.10:1433/AndroidDatabaseTest;user=";
	static final String username = "dba";
	static final String password = "YOUR_SQL_PASSWORD";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.signup);
		dbHandler = new DatabaseHandler(getApplicationContext());
		strEmail = findViewById(R.id.editEmail);
		strPassword = findViewById(R.id.editPassword);
		strFirstname = findViewById(R.id.editFirstName);
		strLastName = findViewById(R.id.editLastName);
		btnBack = findViewById(R.id.imgbackicon);
		btnBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// To close the current activity i.e start back to the
				// previous activity.
				finish();
			}
		});
		btnSub = findViewById(R.id.btnLogin);
		btnSub.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Only exactly empty strings are rejected; a field holding just spaces passes.
				if (!strEmail.getText().toString().equals("")
						&& !strPassword.getText().toString().equals("")
						&& !strFirstname.getText().toString().equals("")
						&& !strLastName.getText().toString().equals("")) {
					new AsyncTask<Void, Void, Void>() {
						@Override
						protected Void doInBackground(Void... params) {
							StrictMode.ThreadPolicy threadPolicy = new StrictMode.ThreadPolicy.Builder()
									.permitAll().build();
							StrictMode.setThreadPolicy(threadPolicy);

							Connection DbConn = null;
							PreparedStatement stmt;
							Statement stmtconnect;

							try {
								Class.forName("net.sourceforge.jtds.jdbc.Driver")
										.newInstance();
								// The user name and password are appended to dbloc as
								// ;password=... to form the jTDS connection string.
								DbConn = DriverManager.getConnection(dbloc + username
										+ ";password=" + password);
								stmt = DbConn.prepareStatement(
										" Select * FROM dbo.FeederUser where UserEmail = ? ",
										ResultSet.TYPE_SCROLL_SENSITIVE,
										ResultSet.CONCUR_UPDATABLE);
								stmt.setString(1, strEmail.getText().toString());

								Connection DbConnect = DriverManager
										.getConnection(dbloc + username + ";password="
												+ password);
								stmtconnect = DbConnect.createStatement(
										ResultSet.TYPE_SCROLL_SENSITIVE,
										ResultSet.CONCUR_UPDATABLE);

								ResultSet resetold = stmt.executeQuery();
								ResultSet reset = stmtconnect
										.executeQuery(" Select * FROM dbo.FeederUser ");

								// Before any next() the cursor sits before the first row, so this
								// logs 0.
								Log.e("", String.valueOf(resetold.getRow()));

								// isBeforeFirst is true only when the lookup returned at least one
								// row, so true means the email is already registered.
								if (resetold.isBeforeFirst()) {
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											Toast.makeText(getApplicationContext(),
													"Email already exist.", Toast.LENGTH_LONG)
													.show();
										}
									});
								} else {
									// Uses the same next-then-moveToInsertRow pattern as
									// DatabaseHandler.UploadEntry; the insert row's columns are
									// then filled from the form fields.
									reset.next();
									reset.moveToInsertRow();
									reset.updateString("UserEmail", strEmail.getText()
											.toString());
									reset.updateString("UserPassword", strPassword
											.getText().toString());
									reset.updateString("UserFirstName", strFirstname
											.getText().toString());
									reset.updateString("UserLastName", strLastName
											.getText().toString());
									reset.insertRow();
									// The local id is one past the highest local user id, 1 on an
									// empty table; it has no link to the id of the remote row.
									PCUserDataEntry PCUserDrop = new PCUserDataEntry(
											dbHandler.getMaxUser() + 1,
											String.valueOf(strEmail.getText()),
											String.valueOf(strPassword.getText()),
											String.valueOf(strFirstname.getText()),
											String.valueOf(strLastName.getText()));
									dbHandler.createPCUserData(PCUserDrop);
									Intent intent = new Intent(Signup.this,
											SplashScreen.class);
									startActivity(intent);
									finish();
								}

								reset.close();
								resetold.close();
								DbConnect.close();
								DbConn.close();
							} catch (Exception e) {
								Log.e("", String.valueOf(e));
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										Toast.makeText(getApplicationContext(),
												"Unable to sign up. Please try again.",
												Toast.LENGTH_LONG).show();
									}
								});
							}
							return null;
						}
					}.execute();
				} else {
					Toast.makeText(getApplicationContext(),
							"Please complete all required information.",
							Toast.LENGTH_LONG).show();
				}
			}
		});
	}

}
