/*
 * Checks that FFTView draws while the global engine runs and that a vertical touch or drag sets
 * the engine's fDeltaThreshold. The view is measured and laid out at 700 x 600 px, so touch
 * positions map onto known coordinates.
 */
package com.evvinor.snoring.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;

import com.evvinor.snoring.GlobalValues;
import com.uc.prjcmn.SharedPreferencesMgr;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FFTViewTest {

	@After
	public void tearDown() {
		// The engine is global and keeps recording, so it is stopped and cleared for the tests
		// that follow.
		GlobalValues._soundEngine.Terminate();
		GlobalValues._soundEngine = null;
	}

	@Test
	public void drawsTheRunningEngineAndDragSetsTheThreshold() {
		// calibrated, so that only the drag sets the threshold; the microphone gives silence
		new SharedPreferencesMgr(RuntimeEnvironment.getApplication()).saveCalibration(SoundEngine.DEFAULT_THRESHOLD);
		GlobalValues._soundEngine = new SoundEngine(RuntimeEnvironment.getApplication());
		FFTView view = new FFTView(RuntimeEnvironment.getApplication());
		view.setDrawable(true);
		view.measure(View.MeasureSpec.makeMeasureSpec(700, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, 700, 600);
		// Creating the engine starts recording; the view then draws its live data once before the
		// touches.
		assertTrue(GlobalValues._soundEngine.isRecording());
		view.draw(new Canvas(Bitmap.createBitmap(700, 600, Bitmap.Config.ARGB_8888)));

		// the base line lies 60 px above the bottom, 10 px per threshold unit
		view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 300, 0));
		// At 600 px high the base line is at y 540; y 300 lies 240 px above it, 240 / 10 = 24.
		assertEquals(24f, GlobalValues._soundEngine.fDeltaThreshold, 0);
		view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 100, 0, 0));
		// Dragging to the top edge is asserted to give 53.
		assertEquals(53f, GlobalValues._soundEngine.fDeltaThreshold, 0);
	}
}
