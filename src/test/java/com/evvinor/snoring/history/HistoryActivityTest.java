/*
 * Checks the snoring history screen against a small database built before each test. It holds two
 * snores logged now through HistoryStorage and two rows written straight into the table at 2 am,
 * three and five days ago. The default time zone is shifted so that it is about 6 am, which puts
 * the fresh snores inside today's night; tearDown restores the zone. The tests read the flipper's
 * current page for the day name and snore count, flip with the arrows or a drag, open the day list
 * from the middle area, and check that a recreated activity keeps the open day.
 */
package com.evvinor.snoring.history;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Looper;
import android.text.format.DateFormat;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.evvinor.snoring.R;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class HistoryActivityTest {

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * The zone in effect before the test. tearDown puts it back because setUp and itIsNow change
	 * the process-wide default.
	 */
	private final TimeZone savedZone = TimeZone.getDefault();
	private HistoryActivity act;

	@Before
	public void setUp() throws Exception {
		// a zone where it is now about 6 am, so that today's night (up to 16:00) holds now
		itIsNow(6);
		// the storage is process-wide: bind it to this test's application
		Field helper = HistoryStorage.class.getDeclaredField("helper");
		// The static helper is set to null before init, so init starts with no helper carried over
		// from an earlier test.
		helper.setAccessible(true);
		helper.set(null, null);
		HistoryStorage.init(app);
		// Two snores logged through the storage itself, at the current time, make today's count 2.
		HistoryStorage.appendSnore();
		HistoryStorage.appendSnore();
		// One row three days ago and one five days ago give the up arrow two older days to step
		// to, with nothing on days 1, 2 and 4.
		addSnore(3);
		addSnore(5);
	}

	/** Moves the default zone so that it is now about the hour here. */
	public static void itIsNow(int hour) {
		int h = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
		// The offset in hours is kept in -12..11. Adding 36 lifts Java's negative remainder above
		// zero before the second % 24. Example: hour 6 with UTC hour 20 gives (-14 + 36) % 24 - 12
		// = 10, so UTC+10, and 20 + 10 is 6 the next day. Minutes stay as in UTC, hence "about".
		TimeZone.setDefault(new SimpleTimeZone((((hour - h) % 24 + 36) % 24 - 12) * 3600000, "test"));
	}

	@After
	public void tearDown() {
		TimeZone.setDefault(savedZone);
	}

	/** A row at 2 am some days ago, put straight into the table. */
	private void addSnore(int daysAgo) {
		ContentValues values = new ContentValues();
		// The time column is given seconds, not milliseconds.
		values.put("time", dayAgo(daysAgo, 2).getTime() / 1000);
		// Opening the file directly means these rows bypass HistoryStorage.appendSnore.
		SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("history.db").getPath(), null, 0);
		db.insert("snoring_history", null, values);
		db.close();
	}

	private static Date dayAgo(int days, int hour) {
		// Only the day and hour change; the current minute and second stay. So dayAgo(3, 2) is 2
		// am three calendar days back in the default zone.
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, -days);
		c.set(Calendar.HOUR_OF_DAY, hour);
		return c.getTime();
	}

	private View page() {
		return ((ViewFlipper) act.findViewById(R.id.flipper)).getCurrentView();
	}

	private String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private void touch(View v, float fromY, float toY) {
		// A down, an optional move and an up, all at x = 10. Equal from and to values make it a
		// tap.
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, fromY, 0));
		if (fromY != toY)
			v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 10, toY, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, toY, 0));
		// Idling runs the posted flips and fragment changes before the caller checks the page.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void assertDay(int daysAgo, int snores) {
		// The expected label and count are built with the same date format and plural resource, so
		// the check does not depend on the locale's wording.
		assertEquals(DateFormat.format("d MMMM", dayAgo(daysAgo, 6)).toString(), text(page(), R.id.tv_dayname));
		assertEquals(app.getResources().getQuantityString(R.plurals.history_times, snores, snores), text(page(), R.id.tv_snorenum));
	}

	@Test
	public void summaryShowsTodayAndFlipsToDaysWithSnores() {
		act = Robolectric.buildActivity(HistoryActivity.class).setup().get();
		assertDay(0, 2);
		// On today there is no newer day, so down is hidden while up is shown.
		assertEquals(View.INVISIBLE, page().findViewById(R.id.ib_down).getVisibility());
		assertEquals(View.VISIBLE, page().findViewById(R.id.ib_up).getVisibility());

		final ArrayList<Float> dots = new ArrayList<Float>();
		View clock = page().findViewById(R.id.v_clock);
		// The canvas keeps only arcs with a near-zero sweep, the snore dots, and records their
		// start angles.
		clock.draw(new Canvas(Bitmap.createBitmap(clock.getWidth(), clock.getHeight(), Bitmap.Config.ARGB_8888)) {
			@Override
			public void drawArc(RectF oval, float start, float sweep, boolean useCenter, Paint paint) {
				if (sweep < 0.1f)
					dots.add(start);
			}
		});
		// about 6 o'clock, drawn from 3 o'clock on
		assertEquals(2, dots.size());
		// A 12-hour dial turns 30 degrees per hour from 3 o'clock, so 6:20 is expected at 90 + 20
		// / 2 = 100, with a tolerance of 1.
		assertEquals(90 + Calendar.getInstance().get(Calendar.MINUTE) / 2f, dots.get(0), 1);

		// Up skips days 1 and 2, which have no snores, and lands three days ago.
		touch(page().findViewById(R.id.ib_up), 10, 10);
		assertDay(3, 1);
		touch(page().findViewById(R.id.rl_middle), 100, 300);		// a downward flick
		// The 200-pixel downward drag acts like up. It reaches five days ago, the oldest row,
		// where up is hidden.
		assertDay(5, 1);
		assertEquals(View.INVISIBLE, page().findViewById(R.id.ib_up).getVisibility());
		touch(page().findViewById(R.id.ib_down), 10, 10);
		assertDay(3, 1);
		((HistoryFragment) act.m_curFragment).resetToday();
		assertDay(0, 2);
	}

	@Test
	public void middleOpensTheDayListUntilBack() {
		act = Robolectric.buildActivity(HistoryActivity.class).setup().get();
		// A tap on the middle of today's page swaps in the details fragment, which lists today's
		// two snores.
		touch(page().findViewById(R.id.rl_middle), 10, 10);
		assertTrue(act.m_curFragment instanceof HistoryDetailsFragment);
		ListView list = (ListView) act.m_curFragment.getView().findViewById(R.id.lv_snores);
		assertEquals(2, list.getCount());
		View item = list.getAdapter().getView(1, null, list);
		// Item 1 is the second snore. It is numbered from 1 and shown at about 6 in 12-hour form,
		// with am in its own view.
		assertTrue(text(item, R.id.tv_title).matches("2\\. 6:\\d\\d"));
		assertEquals("am", text(item, R.id.tv_ampm));

		// The first back returns from the list to the summary without finishing; only the second
		// back finishes the activity.
		act.onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(act.m_curFragment instanceof HistoryFragment);
		assertFalse(act.isFinishing());
		act.onBackPressed();
		assertTrue(act.isFinishing());
	}

	@Test
	public void aDayListOpenOverARestartStaysOnItsDay() {
		ActivityController<HistoryActivity> screen = Robolectric.buildActivity(HistoryActivity.class).setup();
		act = screen.get();
		touch(page().findViewById(R.id.ib_up), 10, 10);
		touch(page().findViewById(R.id.rl_middle), 10, 10);
		// recreate rebuilds the activity from its saved state. The fragment is then looked up in
		// frm_container to check that the restored list still shows three days ago with its single
		// row.
		act = screen.recreate().get();
		shadowOf(Looper.getMainLooper()).idle();
		View details = act.getSupportFragmentManager().findFragmentById(R.id.frm_container).getView();
		assertEquals(DateFormat.format("d MMMM", dayAgo(3, 6)).toString(), text(details, R.id.tv_dayname));
		assertEquals(1, ((ListView) details.findViewById(R.id.lv_snores)).getCount());
	}

	@Test
	public void trimAndClearAllRemoveRows() {
		HistoryStorage.trim(4);
		// After trim(4) the night five days ago is empty, while the night three days ago keeps its
		// row.
		assertEquals(0, HistoryStorage.getSnoresAtDay(dayAgo(5, 6)).length);
		assertEquals(1, HistoryStorage.getSnoresAtDay(dayAgo(3, 14)).length);		// the afternoon after that night
		// clearAll leaves today with no snores and no event before now.
		HistoryStorage.clearAll();
		assertEquals(0, HistoryStorage.getSnoresAtDay(new Date()).length);
		assertFalse(HistoryStorage.haveEventsBefore(new Date()));
	}
}
