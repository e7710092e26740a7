/*
 * Checks where the splash screen leads: TermsActivity on a fresh install, HomeActivity once a
 * first-run time is stored and the application is created again.
 */
package com.evvinor.snoring;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.evvinor.snoring.engine.SoundEngine;
import com.evvinor.snoring.help.TermsActivity;
import com.uc.prjcmn.SharedPreferencesMgr;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

	/** Starts the splash, lets its delay pass and returns the screen it opened. */
	public static Intent startSplash() {
		// One second of looper time is enough for the splash's delay, after which it has started
		// its next screen.
		Robolectric.buildActivity(_SplashActivity.class).setup();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	@Test
	public void freshInstallOpensTermsWithTheSnoreReferenceWritten() {
		assertEquals(TermsActivity.class.getName(), startSplash().getComponent().getClassName());
		// A fresh start also writes the snore reference Detect40.dat (16000 bytes) and loads 41
		// matching entries.
		File ref = new File(SoundEngine.RECORD_DIR + "/deaf/detect/snore/Detect40.dat");
		assertEquals(16000, ref.length());
		assertEquals(41, GlobalValues._matchingData.size());
	}

	@Test
	public void storedFirstRunOpensHome() {
		MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
		new SharedPreferencesMgr(app).setFirstRunTime(System.currentTimeMillis());
		app.onCreate();		// the next start of the process
		assertEquals(HomeActivity.class.getName(), startSplash().getComponent().getClassName());
	}
}
