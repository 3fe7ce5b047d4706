/*
 * Login screen that, once both fields are filled, runs LoginTask to look up a remote FeederUser
 * row matching the email and password. On a match the local pcusers table is cleared and refilled
 * with that user, then SplashScreen opens and this screen closes; with no match the keyboard is
 * hidden and an error text view is shown. A spinner dialog blocks input from onPreExecute until
 * onPostExecute dismisses it, which also happens after failures because doInBackground catches
 * every exception.
 */
package com.zalvalia.pinasconnect;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

public class UserLogin extends Activity {
	EditText strEmail, strPassword;
	Button btnLogin;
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
		setContentView(R.layout.user_login);
		dbHandler = new DatabaseHandler(getApplicationContext());
		strEmail = findViewById(R.id.editEmail);
		strPassword = findViewById(R.id.editPassword);
		btnBack = findViewById(R.id.imgbackicon);
		btnBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// To close the current activity i.e start back to the
				// previous activity.
				finish();
			}
		});
		btnLogin = findViewById(R.id.btnLogin);
		btnLogin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Only exactly empty strings are rejected; spaces count as input.
				if (!strEmail.getText().toString().equals("")
						&& !strPassword.getText().toString().equals("")) {
					new LoginTask().execute();

				} else {
					Toast.makeText(getApplicationContext(),
							"Please complete all required information.",
							Toast.LENGTH_LONG).show();
				}
			}
		});
	}

	private class LoginTask extends AsyncTask<String, String, String> {
		/**
		 * Created along with the task so onPreExecute and onPostExecute work on one dialog
		 * instance.
		 */
		ProgressDialog progDailog = new ProgressDialog(UserLogin.this);

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progDailog.setMessage("Please wait.");
			progDailog.setIndeterminate(false);
			progDailog
					.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			// Not cancelable, so the user cannot dismiss it while the query runs.
			progDailog.setCancelable(false);
			progDailog.show();
		}

		@Override
		protected String doInBackground(String... params) {

			StrictMode.ThreadPolicy threadPolicy = new StrictMode.ThreadPolicy.Builder()
					.permitAll().build();
			StrictMode.setThreadPolicy(threadPolicy);

			Connection DbConn = null;
			PreparedStatement stmt;
			try {
				Class.forName("net.sourceforge.jtds.jdbc.Driver").newInstance();
				DbConn = DriverManager.getConnection(dbloc + username
						+ ";password=" + password);
				stmt = DbConn.prepareStatement(
						" Select * FROM dbo.FeederUser where UserEmail = ? AND UserPassword = ?",
						ResultSet.TYPE_SCROLL_SENSITIVE,
						ResultSet.CONCUR_UPDATABLE);
				stmt.setString(1, strEmail.getText().toString());
				stmt.setString(2, strPassword.getText().toString());

				ResultSet resetold = stmt.executeQuery();

				// isBeforeFirst is true only if at least one row matched; next() then moves to the
				// first match and any further matches are ignored.
				if (resetold.isBeforeFirst()) {
					resetold.next();
					// Clearing first leaves exactly one local user, the one now logged in;
					// getMaxUser after the delete reads 0, so the new row gets id 1.
					dbHandler.deleteAllPCUser();
					PCUserDataEntry PCUserDrop = new PCUserDataEntry(
							dbHandler.getMaxUser() + 1, resetold.getString(2),
							resetold.getString(3), resetold.getString(4),
							resetold.getString(5));
					dbHandler.createPCUserData(PCUserDrop);
					Intent intent = new Intent(UserLogin.this,
							SplashScreen.class);
					startActivity(intent);
					finish();
				} else {
					// Views may only be touched on the UI thread
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
							View focus = getCurrentFocus();
							// getCurrentFocus can be null when no view has focus, and then there
							// is no window token to hide the keyboard from.
							if (focus != null) {
								imm.hideSoftInputFromWindow(focus
										.getWindowToken(), 0);
							}
							findViewById(R.id.textView3)
									.setVisibility(View.VISIBLE);
						}
					});
				}

				resetold.close();
				DbConn.close();
			} catch (Exception e) {
				Log.e("", String.valueOf(e));
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(getApplicationContext(),
								"Unable to log in. Please try again.",
								Toast.LENGTH_LONG).show();
					}
				});
			}

			// The result is unused; onPostExecute only dismisses the dialog.
			return null;

		}

		@Override
		protected void onPostExecute(String unused) {
			super.onPostExecute(unused);
			progDailog.dismiss();
		}
	}
}
