/*
 * Checks that MyScrollView calls its scroll-stopped listener once per stop, even when the scroller
 * task is started twice. Main-looper time is advanced by hand, so the timing of the checks is
 * exact.
 */
package com.evvinor.scrollmenu;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MyScrollViewTest {

	@Test
	public void listenerRunsOnceWhenScrollingStops() {
		Activity act = Robolectric.buildActivity(Activity.class).setup().get();
		MyScrollView sv = new MyScrollView(act, null);
		View content = new View(act);
		// 1000 px of content in a 100 px high view leaves room to scroll, so scrollTo is not
		// clamped to 0.
		content.setMinimumHeight(1000);
		sv.addView(content);
		act.setContentView(sv, new FrameLayout.LayoutParams(100, 100));
		final int[] calls = { 0 };
		sv.setOnScrollStoppedListener(new MyScrollView.OnScrollStoppedListener() {
			public void onScrollStopped() {
				calls[0]++;
			}
		});
		// Runs the pending layout, so the scroll view knows its content height before it is
		// scrolled.
		shadowOf(Looper.getMainLooper()).idle();

		// Started twice on purpose; the count of 1 below shows the two starts give a single
		// callback.
		sv.startScrollerTask();
		sv.startScrollerTask();
		sv.scrollTo(0, 50);
		assertEquals(50, sv.getScrollY());
		// After 100 ms the listener has not run yet; 500 ms more lets it run once.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertEquals(0, calls[0]);		// still moving
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertEquals(1, calls[0]);
	}
}
