/*
 * Starts the app the way the launcher does and prints the visible texts of the screen it reaches,
 * with no assertions. Both the launcher activity and the next screen are found at run time, by
 * resolving the launcher intent and then reading the activity the splash started.
 */
package com.evvinor.snoring;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app under Robolectric as the launcher does (README): the manifest's launcher activity,
 * then the screen it opens after the splash's delay, whose texts it prints.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	@Test
	public void start() throws Exception {
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		// Takes the first activity that answers the launcher intent; get(0) throws if the manifest
		// declares none.
		ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launch, 0).get(0);
		// The resolved class is set on the intent so the activity is built from it explicitly.
		launch.setClassName(info.activityInfo.packageName, info.activityInfo.name);
		System.out.println("launcher: " + info.activityInfo.name);
		Robolectric.buildActivity(Class.forName(info.activityInfo.name).asSubclass(Activity.class), launch).setup();
		// One second of looper time passes the splash's delay, so its next activity has been
		// started.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		System.out.println("reached: " + next.getComponent().getClassName());
		// The reached activity is built from the intent the splash sent, so it gets the same
		// extras.
		Activity screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
		printTexts(screen.getWindow().getDecorView());
	}

	/**
	 * Walks the view tree depth first, in child order, and prints each TextView that is shown (it
	 * and all its ancestors visible) and whose text is not empty.
	 */
	private static void printTexts(View v) {
		if (v instanceof TextView && v.isShown() && ((TextView) v).getText().length() > 0)
			System.out.println("  [" + ((TextView) v).getText() + "]");
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				printTexts(((ViewGroup) v).getChildAt(i));
		}
	}
}
