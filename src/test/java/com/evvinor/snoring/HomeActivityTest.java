/*
 * Drives HomeActivity together with BraciProService: a tap on Start/Stop starts a service, and the
 * test passes the intent of that start to a service it built itself. A tone or noise fed to the
 * microphone runs the engine, so the test can check the state text, the equalizer bars, the
 * calibration dialog, the slide-in menu and the exit dialog's three outcomes. The order matters:
 * an intent must be taken from the queue of started services before the next one is read.
 */
package com.evvinor.snoring;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Looper;
import android.widget.TextView;

import com.evvinor.equalizer.EqualizerView;
import com.evvinor.service.BraciProService;
import com.evvinor.snoring.engine.SoundEngine;
import com.evvinor.snoring.engine.SoundEngineTest;
import com.evvinor.snoring.history.HistoryActivity;
import com.evvinor.snoring.settings.AdvancedSettingsActivity;
import com.uc.popup.DlgExit;
import com.uc.prjcmn.SharedPreferencesMgr;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.CountDownLatch;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

	private Application app;
	private ActivityController<HomeActivity> home;
	private ServiceController<BraciProService> service;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		GlobalValues.m_bDetect = false;
		home = Robolectric.buildActivity(HomeActivity.class).setup();
		// Building Home starts the service; that first intent builds the controller the other
		// tests use.
		service = Robolectric.buildService(BraciProService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
	}

	@After
	public void tearDown() {
		home.destroy();
		service.destroy();
		ShadowAudioRecord.clearSource();
	}

	/** Taps Start/Stop and hands what it sends to the service. */
	private void toggle() {
		home.get().findViewById(R.id.btn_start_stop).performClick();
		// Start id 2, after the 1 used in setUp.
		service.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 2);
	}

	private String state() {
		return ((TextView) home.get().findViewById(R.id.tv_state)).getText().toString();
	}

	@Test
	public void toggleListensAndTheEqualizerDrawsTheTone() {
		// A stored calibration keeps the calibration dialog away, so the tone is only listened to.
		new SharedPreferencesMgr(app).saveCalibration(SoundEngine.DEFAULT_THRESHOLD);
		// A 1 kHz tone at 0.3 of full scale, 30 s long so the feed does not run out, and the
		// engine does not stop, while the bars are drawn.
		short[] tone = new short[30 * SoundEngine.RECORDER_SAMPLERATE];
		for (int i = 0; i < tone.length; i++)
			tone[i] = (short) (0.3 * 32767 * Math.sin(2 * Math.PI * 1000 * i / SoundEngine.RECORDER_SAMPLERATE));
		SoundEngineTest.feed(tone);
		toggle();
		assertNotNull(GlobalValues._soundEngine);
		assertEquals(app.getString(R.string.home_listening), state());

		final ArrayList<Float> bars = new ArrayList<Float>();
		EqualizerView eq = home.get().m_equalizerView;
		assertTrue(eq.getWidth() > 0);
		// This Canvas records the height of each rounded rectangle instead of drawing it, so the
		// bars can be counted and compared.
		eq.draw(new Canvas(Bitmap.createBitmap(eq.getWidth(), eq.getHeight(), Bitmap.Config.ARGB_8888)) {
			@Override
			public void drawRoundRect(RectF rect, float rx, float ry, Paint paint) {
				bars.add(rect.height());
			}
		});
		// 6 rectangles per band, and bars that differ by more than 10 px, show the tone is drawn
		// as an uneven spectrum.
		assertEquals(6 * EqualizerView.BAND_CNT, bars.size());
		assertTrue(Collections.max(bars) > Collections.min(bars) + 10);

		toggle();
		assertNull(GlobalValues._soundEngine);
		assertEquals(app.getString(R.string.home_stopped), state());
	}

	@Test
	public void calibrationDialogShowsUntilTheEngineSavesACalibration() throws Exception {
		// The gate blocks every microphone read, so the dialog is checked while the engine has
		// read nothing.
		CountDownLatch gate = new CountDownLatch(1);
		// No calibration is saved in this test, so the engine calibrates on the fed noise.
		SoundEngineTest.feed(SoundEngineTest.noise(3, 9), gate);
		toggle();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		gate.countDown();
		// Opening the gate lets the engine read the 3 s of noise and save a calibration; idling
		// the main looper then applies the result to the dialog.
		SoundEngineTest.waitForEnd(GlobalValues._soundEngine);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void menuSlidesInAndOpensHistoryAndSettings() {
		// Runs layout, so the menu has its width.
		shadowOf(Looper.getMainLooper()).idle();
		int menuWidth = home.get().findViewById(R.id.ll_menu).getWidth();
		assertTrue(menuWidth > 0);
		// The menu starts hidden: the scroll view is scrolled by exactly the menu's width.
		assertEquals(menuWidth, home.get().findViewById(R.id.hsv_main).getScrollX());
		home.get().findViewById(R.id.btn_menu).performClick();
		// The scroll back to 0 is animated, so a second of looper time lets it finish.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(0, home.get().findViewById(R.id.hsv_main).getScrollX());

		home.get().findViewById(R.id.tv_menu_history).performClick();
		assertEquals(HistoryActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		home.get().findViewById(R.id.tv_menu_settings).performClick();
		assertEquals(AdvancedSettingsActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	/** Picks option (0 for none) in the exit dialog that back opens, and hands its result to Home. */
	private void exitWith(int optionId) {
		home.get().onBackPressed();
		// Back starts DlgExit for a result; the test builds that dialog from the same intent and
		// returns its result code and intent to Home.
		Intent dlgIntent = shadowOf(home.get()).getNextStartedActivityForResult().intent;
		DlgExit dlg = Robolectric.buildActivity(DlgExit.class, dlgIntent).setup().get();
		if (optionId != 0)
			dlg.findViewById(optionId).performClick();
		dlg.findViewById(R.id.tv_ok).performClick();
		assertTrue(dlg.isFinishing());
		shadowOf(home.get()).receiveResult(dlgIntent, shadowOf(dlg).getResultCode(), shadowOf(dlg).getResultIntent());
	}

	@Test
	public void exitChoices() {
		// Run in background moves the task back and leaves Home open.
		exitWith(R.id.frm_runinback);
		assertTrue(shadowOf(home.get()).isTaskMovedToBack());
		assertFalse(home.get().isFinishing());

		// The saved mode shows that switching off clears it.
		new SharedPreferencesMgr(app).saveDetectionMode(true);
		exitWith(R.id.frm_switch_off);
		assertTrue(home.get().isFinishing());
		assertFalse(new SharedPreferencesMgr(app).IsDetectionMode());
		// the exit is queued; it must not run here
		assertTrue(service.get().m_handler.hasMessages(GlobalValues.COMMAND_SYSTEM_EXIT));
		service.get().m_handler.removeMessages(GlobalValues.COMMAND_SYSTEM_EXIT);

		// The previous Home is finishing, so a new one is built for the third choice.
		home.destroy();
		home = Robolectric.buildActivity(HomeActivity.class).setup();
		// With no option picked, Home still finishes, but no system exit is queued.
		exitWith(0);
		assertTrue(home.get().isFinishing());
		assertFalse(service.get().m_handler.hasMessages(GlobalValues.COMMAND_SYSTEM_EXIT));
	}
}
