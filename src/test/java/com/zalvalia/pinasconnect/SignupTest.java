/*
 * Robolectric tests of the sign-up screen against the remote FeederUser table, reached through the
 * jTDS JDBC driver with Signup's connection settings. A complete form with a new email must add
 * one server row and one local user, open the splash screen and finish. A taken email or an empty
 * field must write nothing and leave the screen open.
 */
package com.zalvalia.pinasconnect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SignupTest {

	/**
	 * Builds the URL by appending user name and password to Signup's base location; loading the
	 * driver class first registers it with DriverManager.
	 */
	static Connection server() throws Exception {
		Class.forName("net.sourceforge.jtds.jdbc.Driver");
		return DriverManager.getConnection(Signup.dbloc + Signup.username + ";password="
				+ Signup.password);
	}

	/**
	 * Counts server rows for an email, so a test can check that a sign-up wrote exactly one row or
	 * none.
	 */
	static int serverUsers(String email) throws Exception {
		try (Connection conn = server();
				PreparedStatement stmt = conn.prepareStatement(
						"SELECT COUNT(*) FROM dbo.FeederUser WHERE UserEmail = ?")) {
			stmt.setString(1, email);
			ResultSet rs = stmt.executeQuery();
			// COUNT(*) always yields one row, so next() is called without checking its result.
			rs.next();
			return rs.getInt(1);
		}
	}

	private Signup signUp(String email, String password, String first, String last) {
		// the sign-up task finishes before the click returns
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// setup takes the activity through create, start and resume, so its fields and button
		// listener exist before the form is filled.
		Signup screen = Robolectric.buildActivity(Signup.class).setup().get();
		screen.strEmail.setText(email);
		screen.strPassword.setText(password);
		screen.strFirstname.setText(first);
		screen.strLastName.setText(last);
		screen.btnSub.performClick();
		return screen;
	}

	@Test
	public void newEmailIsStoredOnServerAndLocallyThenSplashOpens() throws Exception {
		Signup screen = signUp("ana@example.com", "secret", "Ana", "Cruz");

		assertEquals(1, serverUsers("ana@example.com"));
		List<PCUserDataEntry> users = new DatabaseHandler(RuntimeEnvironment.getApplication()).getAllPCUser();
		assertEquals(1, users.size());
		assertEquals("ana@example.com", users.get(0).get_email());
		assertEquals("Cruz", users.get(0).get_lastname());
		assertEquals(SplashScreen.class.getName(),
				shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		assertTrue(screen.isFinishing());
	}

	@Test
	public void takenEmailOrEmptyFieldWritesNothing() throws Exception {
		// The first sign-up takes the email; its started intent is read off here, so the null
		// checks below concern only the later attempts.
		shadowOf(signUp("ben@example.com", "secret", "Ben", "Reyes")).getNextStartedActivity();
		Signup again = signUp("ben@example.com", "other", "Benito", "Reyes");
		assertEquals("Email already exist.", ShadowToast.getTextOfLatestToast());
		// Still one row: the second attempt with the same email was refused.
		assertEquals(1, serverUsers("ben@example.com"));
		assertNull(shadowOf(again).getNextStartedActivity());
		assertFalse(again.isFinishing());

		// One empty field, the last name here, is enough for the missing-information toast.
		Signup empty = signUp("cy@example.com", "secret", "Cy", "");
		assertEquals("Please complete all required information.", ShadowToast.getTextOfLatestToast());
		assertEquals(0, serverUsers("cy@example.com"));
		assertNull(shadowOf(empty).getNextStartedActivity());
	}
}
