/*
 * Drives the first-run flow under Robolectric. On a fresh install the splash sends the user to the
 * terms screen. Accepting records a first-run time and opens a three-page slider whose last page
 * alone shows a start button, and that button leads home. Declining leaves without recording
 * anything. The acceptance test depends on the order of its steps: the first splash start must see
 * no first-run time, and the last one sees the time written by the accept click.
 */
package com.evvinor.snoring.help;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;

import com.evvinor.snoring.GlobalValues;
import com.evvinor.snoring.HomeActivity;
import com.evvinor.snoring.R;
import com.evvinor.snoring.SplashActivityTest;
import com.evvinor.snoring.photoslider.PhotoSliderActivity;
import com.uc.prjcmn.SharedPreferencesMgr;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TermsActivityTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void acceptLeadsThroughTheGettingStartedPagesToHome() {
		// Nothing has been accepted yet, so no first-run time is stored and the splash routes to
		// the terms screen.
		assertEquals(TermsActivity.class.getName(), SplashActivityTest.startSplash().getComponent().getClassName());
		TermsActivity terms = Robolectric.buildActivity(TermsActivity.class).setup().get();
		terms.findViewById(R.id.btn_accept).performClick();
		// Accepting stores a positive first-run time, and this is the value that later lets the
		// splash skip the terms.
		assertTrue(new SharedPreferencesMgr(app).getFirstRunTime() > 0);
		assertTrue(terms.isFinishing());

		// The accept click is recorded in the shadow application's queue of started activities.
		// Its intent is reused to build the slider, so any extras it carries reach it.
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(PhotoSliderActivity.class.getName(), intent.getComponent().getClassName());
		PhotoSliderActivity slider = Robolectric.buildActivity(PhotoSliderActivity.class, intent).setup().get();
		ViewPager pager = (ViewPager) slider.findViewById(R.id.pager);
		assertEquals(3, pager.getAdapter().getCount());
		// Moving to page 1 and idling the main looper lets the pager create the pages on either
		// side of it. With three pages, all three fragments then exist for the lookup below.
		pager.setCurrentItem(1);
		shadowOf(Looper.getMainLooper()).idle();
		Button[] buttons = new Button[3];
		for (int i = 0; i < 3; i++) {
			// Each page is found by the tag a FragmentPagerAdapter gives its fragments:
			// android:switcher:<pager id>:<position>.
			View page = slider.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + i).getView();
			buttons[i] = (Button) page.findViewById(R.id.btn_start);
		}
		assertEquals(View.GONE, buttons[0].getVisibility());
		assertEquals(View.GONE, buttons[1].getVisibility());
		assertEquals(View.VISIBLE, buttons[2].getVisibility());
		assertEquals(app.getString(R.string.start_btn), buttons[2].getText().toString());

		// Start on the last page opens home and finishes the slider.
		buttons[2].performClick();
		assertEquals(HomeActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		assertTrue(slider.isFinishing());

		// the next start skips the terms
		assertEquals(HomeActivity.class.getName(), SplashActivityTest.startSplash().getComponent().getClassName());
	}

	@Test
	public void declineLeavesWithoutAFirstRunTime() {
		TermsActivity terms = Robolectric.buildActivity(TermsActivity.class).setup().get();
		terms.findViewById(R.id.btn_decline).performClick();
		assertTrue(terms.isFinishing());
		// Declining writes no first-run time, leaves the global first-run flag set and starts no
		// further activity.
		assertEquals(0, new SharedPreferencesMgr(app).getFirstRunTime());
		assertTrue(GlobalValues._firstRun);
		assertNull(shadowOf(app).getNextStartedActivity());
	}
}
