/*
 * Robolectric tests of the log-in screen against the remote FeederUser table. Before each test a
 * known user is inserted if absent, and log-in tasks run inline on the calling thread. A correct
 * password must leave the server's record as the only local user and open the splash screen. A
 * wrong one shows the error text, while an empty field only toasts.
 */
package com.zalvalia.pinasconnect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import java.sql.Connection;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UserLoginTest {

	@Before
	public void serverHasUser() throws Exception {
		// The count check keeps setup from adding the same user twice when the server already
		// holds it.
		if (SignupTest.serverUsers("dina@example.com") == 0) {
			try (Connection conn = SignupTest.server()) {
				conn.createStatement().execute("INSERT INTO dbo.FeederUser (UserEmail, UserPassword,"
						+ " UserFirstName, UserLastName) VALUES ('dina@example.com', 'pw1', 'Dina', 'Santos')");
			}
		}
		// the log-in task finishes before the click returns
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	private UserLogin logIn(String email, String password) {
		UserLogin screen = Robolectric.buildActivity(UserLogin.class).setup().get();
		screen.strEmail.setText(email);
		screen.strPassword.setText(password);
		screen.btnLogin.performClick();
		// Idling the main looper runs anything posted back to the UI thread, so assertions see the
		// finished result.
		shadowOf(Looper.getMainLooper()).idle();
		return screen;
	}

	@Test
	public void matchingUserBecomesTheOnlyLocalUserThenSplashOpens() {
		DatabaseHandler db = new DatabaseHandler(RuntimeEnvironment.getApplication());
		// A local user stored beforehand shows that log-in replaces local users instead of adding
		// to them.
		db.createPCUserData(new PCUserDataEntry(1, "old@example.com", "x", "Old", "User"));
		UserLogin screen = logIn("dina@example.com", "pw1");

		List<PCUserDataEntry> users = db.getAllPCUser();
		assertEquals(1, users.size());
		PCUserDataEntry user = users.get(0);
		// Joining all four fields checks in one assertion that every server value was copied.
		assertEquals("dina@example.com pw1 Dina Santos", user.get_email() + " "
				+ user.get_password() + " " + user.get_firstname() + " " + user.get_lastname());
		assertEquals(SplashScreen.class.getName(),
				shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		assertTrue(screen.isFinishing());
	}

	@Test
	public void wrongPasswordShowsMessageAndEmptyFieldToasts() {
		UserLogin wrong = logIn("dina@example.com", "nope");
		assertEquals(View.VISIBLE, wrong.findViewById(R.id.textView3).getVisibility());
		assertNull(shadowOf(wrong).getNextStartedActivity());
		assertFalse(wrong.isFinishing());

		UserLogin empty = logIn("dina@example.com", "");
		assertEquals("Please complete all required information.", ShadowToast.getTextOfLatestToast());
		// In the empty-field case only the toast appears; the wrong-password text stays GONE.
		assertEquals(View.GONE, empty.findViewById(R.id.textView3).getVisibility());
	}
}
