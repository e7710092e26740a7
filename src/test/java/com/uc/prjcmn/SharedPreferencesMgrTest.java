/*
 * Checks that a matching-rate delta saved by one SharedPreferencesMgr is read back by a new
 * instance.
 */
package com.uc.prjcmn;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SharedPreferencesMgrTest {

	@Test
	public void savedValueComesBackInANewInstance() {
		new SharedPreferencesMgr(RuntimeEnvironment.getApplication()).saveMatchingRateDelta(1, 20, 0.25f);
		float[] rates = new SharedPreferencesMgr(RuntimeEnvironment.getApplication()).loadMatchingRatesDelta(1);
		// Index 20 holds the saved 0.25, while index 19, never saved, reads 0.
		assertEquals(0.25f, rates[20], 0);
		assertEquals(0f, rates[19], 0);
	}
}
