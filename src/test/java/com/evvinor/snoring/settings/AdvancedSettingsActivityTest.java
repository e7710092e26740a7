/*
 * Exercises the timer page of advanced settings. It opens the timer from the settings list, sets
 * 22:30 to 06:15 with chosen weekdays, and checks the repeat text, the saved preferences and the
 * two RTC_WAKEUP alarms, one that starts the recording service and one that stops it. setUp zeroes
 * the global timer values and records a first start, so the timer state comes from what each test
 * sets. Expected alarm times are computed from the day that setTimer returns. A fired alarm is
 * followed to the service intent it forwards.
 */
package com.evvinor.snoring.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.TextView;
import android.widget.TimePicker;

import com.evvinor.service.BraciProService;
import com.evvinor.snoring.GlobalValues;
import com.evvinor.snoring.R;
import com.evvinor.snoring.history.HistoryActivityTest;
import com.uc.prjcmn.LicensingMgr;
import com.uc.prjcmn.PRJFUNC;
import com.uc.prjcmn.SharedPreferencesMgr;

import java.io.FileWriter;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class AdvancedSettingsActivityTest {

	/**
	 * Indexed by Calendar.DAY_OF_WEEK minus 1, since Sunday is 1 and Saturday is 7.
	 */
	private static final int[] DAY_IDS = { R.id.tb_sun, R.id.tb_mon, R.id.tb_tue, R.id.tb_wed, R.id.tb_thu, R.id.tb_fri, R.id.tb_sat };

	private final Application app = RuntimeEnvironment.getApplication();
	private final AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
	private AdvancedSettingsActivity act;

	@Before
	public void setUp() {
		// Zeroing start, end and the day mask means no earlier timer is shown or scheduled.
		GlobalValues.m_nTimerStart = GlobalValues.m_nTimerEnd = GlobalValues.m_nTimerDays = 0;
		PRJFUNC.setStartTime();		// the first start, as the splash writes it
		act = Robolectric.buildActivity(AdvancedSettingsActivity.class).setup().get();
	}

	/** Settings -> Timer; returns the timer's view. */
	private View openTimer() {
		ListFragment list = (ListFragment) act.m_settingsFragment;
		// Position 0 of the settings list is the timer. Idling lets the fragment swap finish
		// before the title is checked.
		list.getListView().performItemClick(null, 0, 0);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(act.getString(R.string.setting_alert_title), act.m_tvTitle.getText().toString());
		return ((TimerFragment) act.m_curFragment).getView();
	}

	/** Sets 22:30 to 06:15 and toggles the days some days ahead; returns the last of those days. */
	private static Calendar setTimer(View timer, int... daysAhead) {
		((TimePicker) timer.findViewById(R.id.time_start)).setHour(22);
		((TimePicker) timer.findViewById(R.id.time_start)).setMinute(30);
		((TimePicker) timer.findViewById(R.id.time_end)).setHour(6);
		((TimePicker) timer.findViewById(R.id.time_end)).setMinute(15);
		Calendar day = Calendar.getInstance();
		for (int d : daysAhead) {
			day = Calendar.getInstance();
			day.add(Calendar.DAY_OF_MONTH, d);
			// Each click toggles that weekday. With no days given, today is returned.
			timer.findViewById(DAY_IDS[day.get(Calendar.DAY_OF_WEEK) - 1]).performClick();
		}
		// setTimer(timer, 3, 2) toggles the weekdays three and two days ahead and returns the one
		// two days ahead, the earlier night, which the alarms target first.
		return day;
	}

	private static String repeat(View timer) {
		return ((TextView) timer.findViewById(R.id.tv_repeat_desc)).getText().toString();
	}

	private long at(Calendar day, int daysAfter, int hour, int minute) {
		// Cloned so the caller's day is unchanged. Seconds and milliseconds are cleared to give
		// the whole minute an alarm is expected at.
		Calendar c = (Calendar) day.clone();
		c.add(Calendar.DAY_OF_MONTH, daysAfter);
		c.set(Calendar.HOUR_OF_DAY, hour);
		c.set(Calendar.MINUTE, minute);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTimeInMillis();
	}

	/** Fires the alarm and returns the START that reaches the service. */
	private boolean fire(ScheduledAlarm alarm) throws Exception {
		assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
		// Sending the PendingIntent and idling runs its receiver. The next started service must
		// carry ACTION_START_STOP, and its START extra (false when absent) tells start from stop.
		alarm.operation.send();
		shadowOf(Looper.getMainLooper()).idle();
		Intent forwarded = shadowOf(app).getNextStartedService();
		assertEquals(BraciProService.ACTION_START_STOP, forwarded.getAction());
		return forwarded.getBooleanExtra(BraciProService.START, false);
	}

	@Test
	public void timerSetsBothAlarmsAndNoDaysCancelsThem() throws Exception {
		View timer = openTimer();
		setTimer(timer);
		for (int id : DAY_IDS)
			timer.findViewById(id).performClick();
		// All seven days toggled on give the always text; toggling them all again clears every day
		// and gives the empty text.
		assertEquals(app.getString(R.string.timer_repeat_desc_always), repeat(timer));
		for (int id : DAY_IDS)
			timer.findViewById(id).performClick();
		assertEquals(app.getString(R.string.timer_repeat_desc_empty), repeat(timer));
		Calendar first = setTimer(timer, 3, 2);
		assertTrue(repeat(timer).startsWith("Repeats on ") && repeat(timer).contains(", "));

		act.goBack();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(act.getString(R.string.settings_title), act.m_tvTitle.getText().toString());
		GlobalValues.m_nTimerStart = 0;
		new SharedPreferencesMgr(app).loadTimerSettings();
		// Zeroing the global value and reloading from preferences shows that 22 * 60 + 30 = 1350
		// minutes was saved, not just left in memory.
		assertEquals(22 * 60 + 30, GlobalValues.m_nTimerStart);

		List<ScheduledAlarm> alarms = shadowOf(am).getScheduledAlarms();
		assertEquals(2, alarms.size());
		for (ScheduledAlarm alarm : alarms) {
			boolean start = fire(alarm);
			// The start fires at 22:30 on the first chosen day. The stop fires at 6:15 the next
			// morning, because the end is earlier in the day than the start.
			assertEquals(start ? at(first, 0, 22, 30) : at(first, 1, 6, 15), alarm.triggerAtTime);
		}

		// after a reboot they come back
		for (ScheduledAlarm alarm : alarms)
			am.cancel(alarm.operation);
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(Looper.getMainLooper()).idle();
		// With both alarms cancelled, a boot broadcast must schedule two again.
		assertEquals(2, shadowOf(am).getScheduledAlarms().size());

		timer = openTimer();
		setTimer(timer, 3, 2);		// unchecks both days
		act.onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();
		// Going back with no days left cancels both alarms; a second back then finishes the
		// activity.
		assertEquals(0, shadowOf(am).getScheduledAlarms().size());
		act.onBackPressed();
		assertTrue(act.isFinishing());
	}

	private void assertAlarms(long start, long stop) {
		List<ScheduledAlarm> alarms = shadowOf(am).getScheduledAlarms();
		assertEquals(2, alarms.size());
		for (ScheduledAlarm alarm : alarms)
			assertEquals(shadowOf(alarm.operation).getSavedIntent().getBooleanExtra(BraciProService.START, false) ? start : stop, alarm.triggerAtTime);
	}

	@Test
	public void aNightOverMidnightStopsTheMorningAfterItBegan() {
		TimeZone savedZone = TimeZone.getDefault();
		try {
			HistoryActivityTest.itIsNow(14);
			// At about 2 pm, toggling today's weekday puts the start tonight and the stop tomorrow
			// morning.
			Calendar friday = setTimer(openTimer(), 0);
			act.goBack();
			shadowOf(Looper.getMainLooper()).idle();
			assertAlarms(at(friday, 0, 22, 30), at(friday, 1, 6, 15));

			HistoryActivityTest.itIsNow(2);		// the night of the day before has begun
			Calendar saturday = Calendar.getInstance();
			// The mask uses bit 0 for Sunday, so (d + 5) % 7 is the bit of the day before today.
			// For Saturday, d = 7 gives 5, which is Friday.
			GlobalValues.m_nTimerDays = 1 << ((saturday.get(Calendar.DAY_OF_WEEK) + 5) % 7);
			PRJFUNC.rescheduleAlarms(app);
			// At 2 am the night that began yesterday at 22:30 is still running. Its stop comes
			// today at 6:15, and the next start is six days on, on the same weekday next week.
			assertAlarms(at(saturday, 6, 22, 30), at(saturday, 0, 6, 15));

			GlobalValues.m_nTimerStart = 8 * 60;		// within a day, the stop comes the same day
			GlobalValues.m_nTimerEnd = 12 * 60;
			// (d + 1) % 7 is the bit of the day after tomorrow. For Saturday it gives 1, Monday,
			// so both alarms fall two days ahead.
			GlobalValues.m_nTimerDays = 1 << ((saturday.get(Calendar.DAY_OF_WEEK) + 1) % 7);
			PRJFUNC.rescheduleAlarms(app);
			assertAlarms(at(saturday, 2, 8, 0), at(saturday, 2, 12, 0));
		} finally {
			TimeZone.setDefault(savedZone);
		}
	}

	@Test
	public void pastTheFreeDaysOkAlertsAndNoAlarmIsSet() throws Exception {
		FileWriter fw = new FileWriter(PRJFUNC.getTimeCheckFile());
		// The first start is backdated six days. The test expects this to put the app past its
		// free days, so OK refuses the timer.
		fw.write(Long.toString(System.currentTimeMillis() - 6 * AlarmManager.INTERVAL_DAY));
		fw.close();
		setTimer(openTimer(), 2);
		act.m_curFragment.getView().findViewById(R.id.btn_ok).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(alert.isShowing());
		assertEquals(app.getString(R.string.time_expired_timer), shadowOf(alert).getMessage().toString());
		assertEquals(0, shadowOf(am).getScheduledAlarms().size());

		alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Confirming the alert does not license the app.
		assertFalse(LicensingMgr.isLicensed());
	}
}
