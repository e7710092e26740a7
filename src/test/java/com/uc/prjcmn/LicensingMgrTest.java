/*
 * Checks that a licence query through LicensingMgr answers unlicensed, both to its listener and
 * through isLicensed, when the billing inventory holds no purchase.
 */
package com.uc.prjcmn;

import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LicensingMgrTest {

	@Test
	public void billingStandInLeavesTheAppUnlicensed() {
		// It starts true, so the test fails unless the listener is called with false before
		// isLicensedAsync returns.
		final boolean[] licensed = { true };
		LicensingMgr.isLicensedAsync(RuntimeEnvironment.getApplication(), new LicensingMgr.LicensingCheckListener() {
			public void licensingCheckDone(boolean lic) {
				licensed[0] = lic;
			}
		});
		assertFalse(licensed[0]);
		assertFalse(LicensingMgr.isLicensed());
	}
}
