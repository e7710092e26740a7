/*
 * Drives BraciProService the way the app does: START_STOP broadcasts, phone-state broadcasts, its
 * own timer and messages to its handler. Sound reaches the engine through ShadowAudioRecord, fed
 * by SoundEngineTest. Much of the state lives in static fields (GlobalValues,
 * SoundEngine.DETECTED_CNT, HistoryStorage), so setUp resets it, and each test reads counters
 * before acting and compares them afterwards.
 */
package com.evvinor.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import com.evvinor.snoring.DoorbellDetectedActivity;
import com.evvinor.snoring.GlobalValues;
import com.evvinor.snoring.R;
import com.evvinor.snoring.engine.SoundEngine;
import com.evvinor.snoring.engine.SoundEngineTest;
import com.evvinor.snoring.history.HistoryStorage;
import com.uc.prjcmn.PRJFUNC;
import com.uc.prjcmn.SharedPreferencesMgr;

import java.time.Duration;
import java.util.Date;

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
import org.robolectric.shadows.ShadowPowerManager;

@RunWith(RobolectricTestRunner.class)
public class BraciProServiceTest {

	private Application app;
	private ServiceController<BraciProService> service;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		// The static flags persist from earlier tests in the same process, so they are cleared
		// first.
		GlobalValues.m_bDetect = false;
		GlobalValues.m_bNotifyWindow = false;
		// Releasing and then re-initialising gives each test freshly loaded detection data.
		PRJFUNC.releaseDetectDataFromDb(app);
		PRJFUNC.initDetectData(app);
		// A stored calibration means the engine starts calibrated and judges the fed sound against
		// the default threshold.
		new SharedPreferencesMgr(app).saveCalibration(SoundEngine.DEFAULT_THRESHOLD);
	}

	@After
	public void tearDown() {
		// The field stays null when a test never built the service, and
		// timerRestoresTheSavedDetectionMode nulls it after destroying it itself.
		if (service != null)
			service.destroy();
		// Removes this test's audio source so the next test's engine does not read it.
		ShadowAudioRecord.clearSource();
	}

	/** Broadcasts START_STOP as an alarm does and runs the service on what the receiver forwards. */
	private void startStop(boolean start) {
		// Only the receiver acts on this broadcast; what it starts is taken from the queue of
		// started services and handed to the service by hand.
		app.sendBroadcast(new Intent(BraciProService.ACTION_START_STOP).putExtra(BraciProService.START, start));
		shadowOf(Looper.getMainLooper()).idle();
		Intent forwarded = shadowOf(app).getNextStartedService();
		// The first call creates the service; later calls deliver further commands to that same
		// instance.
		if (service == null)
			service = Robolectric.buildService(BraciProService.class, forwarded).create();
		service.withIntent(forwarded).startCommand(0, 1);
		// Handling the command must leave no wake lock held.
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
	}

	/** Today's rows: the window of the day 8 hours ahead holds now, whatever the hour. */
	private static int historyRows() {
		return HistoryStorage.getSnoresAtDay(new Date(System.currentTimeMillis() + 8 * 3600 * 1000L)).length;
	}

	/**
	 * Broadcast intents pile up over the whole test, so the count is cumulative; callers compare
	 * it with an earlier count. Each Pebble broadcast must also carry the snore title in its data.
	 */
	private int pebbleBroadcasts() {
		int n = 0;
		for (Intent sent : shadowOf(app).getBroadcastIntents()) {
			if ("com.getpebble.action.SEND_NOTIFICATION".equals(sent.getAction())) {
				assertTrue(sent.getStringExtra("notificationData").contains(app.getString(R.string.snore_detected_title)));
				n++;
			}
		}
		return n;
	}

	@Test
	public void startedByBroadcastHearsSnoresOfEveryPitchAlertsAndStops() throws Exception {
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Six snores from 70 to 240 Hz, each seeded with its own pitch, run through one service in
		// turn.
		for (int pitch : new int[] { 70, 92, 125, 160, 200, 240 }) {
			// History rows, the detection count and the broadcasts all grow from round to round,
			// so each round compares against these snapshots.
			int rows = historyRows(), detected = SoundEngine.DETECTED_CNT, pebble = pebbleBroadcasts();
			// Clears the previous round's alert, so the lookup below can only find this round's.
			notifications.cancel(BraciProService.MyNoti);
			// Feeding before the start means the new engine reads the 2 s snore as soon as it
			// records.
			SoundEngineTest.feed(SoundEngineTest.snore(pitch, 2, pitch));
			startStop(true);
			// Kept here because stopping clears GlobalValues._soundEngine.
			SoundEngine engine = GlobalValues._soundEngine;
			assertNotNull(shadowOf(service.get()).getLastForegroundNotification());
			assertTrue(new SharedPreferencesMgr(app).IsDetectionMode());

			SoundEngineTest.waitForEnd(engine);
			// The engine's detection results reach the service through the main looper, so it is
			// run before the counts are checked.
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(detected + 1, SoundEngine.DETECTED_CNT);
			assertEquals(rows + 1, historyRows());
			Notification alert = shadowOf(notifications).getNotification(BraciProService.MyNoti);
			assertEquals("Snoring Detected", alert.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
			assertEquals(pebble + 1, pebbleBroadcasts());

			// Stopping must remove the engine, end the foreground state and clear the saved
			// detection mode.
			startStop(false);
			assertNull(GlobalValues._soundEngine);
			assertTrue(shadowOf(service.get()).isForegroundStopped());
			assertFalse(new SharedPreferencesMgr(app).IsDetectionMode());
		}
	}

	@Test
	public void callOffHookStopsTheEngineAndIdleMakesANewOne() {
		startStop(true);
		SoundEngine engine = GlobalValues._soundEngine;
		// Going off hook must stop the engine and clear the global reference.
		app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
				.putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_OFFHOOK));
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(GlobalValues._soundEngine);
		assertFalse(engine.isRecording());

		// Going back to idle must start a different engine instance, not reuse the stopped one.
		app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
				.putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_IDLE));
		shadowOf(Looper.getMainLooper()).idle();
		assertNotNull(GlobalValues._soundEngine);
		assertNotSame(engine, GlobalValues._soundEngine);
	}

	@Test
	public void timerRestoresTheSavedDetectionMode() {
		// Only the saved mode is set; no start command is sent, so only the service's timer can
		// start detection.
		new SharedPreferencesMgr(app).saveDetectionMode(true);
		service = Robolectric.buildService(BraciProService.class).create();
		// 60 s of looper time lets the timer run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
		assertTrue(GlobalValues.m_bDetect);
		assertNotNull(GlobalValues._soundEngine);
		assertNotNull(shadowOf(service.get()).getLastForegroundNotification());

		// a destroyed service's timer makes no new engine
		service.destroy();
		// Nulled so tearDown does not destroy the service a second time.
		service = null;
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
		assertNull(GlobalValues._soundEngine);
	}

	@Test
	public void detectionOpensTheDetectedScreenWhenAsked() {
		// With this flag set, a SNORE message to the handler opens the detected screen.
		GlobalValues.m_bNotifyWindow = true;
		service = Robolectric.buildService(BraciProService.class).create();
		service.get().m_handler.obtainMessage(GlobalValues.COMMAND_OPEN_ACITIVITY, PRJFUNC.Signal.SNORE).sendToTarget();
		shadowOf(Looper.getMainLooper()).idle();

		Intent opened = shadowOf(app).getNextStartedActivity();
		assertEquals(DoorbellDetectedActivity.class.getName(), opened.getComponent().getClassName());
		ActivityController<DoorbellDetectedActivity> screen = Robolectric.buildActivity(DoorbellDetectedActivity.class, opened).setup();
		// The flag is set while the detected screen is up and cleared once it is destroyed.
		assertTrue(GlobalValues._bEnabledActivity);
		assertEquals(app.getString(R.string.snore_detected_title), ((TextView) screen.get().findViewById(R.id.tv_title)).getText().toString());
		screen.get().findViewById(R.id.btn_close).performClick();
		assertTrue(screen.get().isFinishing());
		screen.destroy();
		assertFalse(GlobalValues._bEnabledActivity);
	}
}
