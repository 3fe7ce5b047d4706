/*
 * Checks that the package's launch intent opens SplashScreen, that its two buttons start the
 * log-in and sign-up screens, and that each of those finishes when its back icon is tapped.
 */
package com.zalvalia.pinasconnect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void launcherOpensLoginAndSignupWhoseBackIconsCloseThem() {
		// The launch intent comes from the manifest, so this checks which activity is declared as
		// the entry point.
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.zalvalia.pinasconnect");
		assertEquals(SplashScreen.class.getName(), launch.getComponent().getClassName());
		SplashScreen splash = Robolectric.buildActivity(SplashScreen.class, launch).setup().get();

		splash.findViewById(R.id.btnLogin).performClick();
		assertBackIconCloses(UserLogin.class, shadowOf(splash).getNextStartedActivity());
		splash.findViewById(R.id.btnSignup).performClick();
		assertBackIconCloses(Signup.class, shadowOf(splash).getNextStartedActivity());
	}

	/**
	 * Builds the started screen from the very intent the splash sent, taps its back icon and
	 * expects it to be finishing.
	 */
	private void assertBackIconCloses(Class<? extends Activity> screen, Intent started) {
		assertEquals(screen.getName(), started.getComponent().getClassName());
		Activity activity = Robolectric.buildActivity(screen, started).setup().get();
		activity.findViewById(R.id.imgbackicon).performClick();
		assertTrue(activity.isFinishing());
	}
}
