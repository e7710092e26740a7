/*
 * Checks how PRJFUNC.mGrp rescales a view's layout size, margins, padding and text size once the
 * global screen factors in PRJFUNC and RS are set and resetGraphValue has rebuilt the values. The
 * assertions fix the expected factors: 3 across and 2 down on the set screen.
 */
package com.evvinor.lib;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.uc.prjcmn.PRJFUNC;
import com.uc.prjcmn.RS;
import com.uc.prjcmn.SharedPreferencesMgr;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class LayoutLibTest {

	@Test
	public void graphValueRescalesSizeMarginsAndPadding() {
		// a 160 dpi screen 1.5 times as wide as the reference: X_Z = 2 * 1.5, Y_Z = 2 * 1
		PRJFUNC.DPI = 160;
		RS.X_Z = 1.5f;
		RS.Y_Z = 1f;
		new SharedPreferencesMgr(RuntimeEnvironment.getApplication()).setScreenInfo();
		PRJFUNC.resetGraphValue(RuntimeEnvironment.getApplication());

		LinearLayout parent = new LinearLayout(RuntimeEnvironment.getApplication());
		View v = new View(RuntimeEnvironment.getApplication());
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(100, 50);
		lp.setMargins(10, 10, 10, 10);
		parent.addView(v, lp);
		v.setPadding(4, 4, 4, 4);

		// Trace: width 100 * 3 = 300, height 50 * 2 = 100, left margin 10 * 3 = 30, top margin 10
		// * 2 = 20, padding 4 becomes 12 across and 8 down.
		PRJFUNC.mGrp.relayoutView(v, LayoutLib.LP_LinearLayout);
		PRJFUNC.mGrp.repaddingView(v);
		assertEquals(300, lp.width);
		assertEquals(100, lp.height);
		assertEquals(30, lp.leftMargin);
		assertEquals(20, lp.topMargin);
		assertEquals(12, v.getPaddingLeft());
		assertEquals(8, v.getPaddingTop());

		// The call works on the params already rescaled above: width 300 goes to 900, and the
		// height is asserted to end up equal to it.
		PRJFUNC.mGrp.relayoutView(v, LayoutLib.LP_LinearLayout, LayoutLib.SCALE_SIZE_WITH_WIDTH);
		assertEquals(900, lp.width);
		assertEquals(900, lp.height);
	}

	/**
	 * On xhdpi the density is 2, yet 30 px * 1.2 is asserted as 36 px, so the factor alone is
	 * applied to the pixel size.
	 */
	@Test
	@Config(qualifiers = "xhdpi")
	public void fontScaleByAFactorKeepsPixelsOnADenseScreen() {
		PRJFUNC.resetGraphValue(RuntimeEnvironment.getApplication());
		TextView tv = new TextView(RuntimeEnvironment.getApplication());
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, 30);
		PRJFUNC.mGrp.setTextViewFontScale(tv, 1.2f);
		assertEquals(36, tv.getTextSize(), 0.01);
	}
}
