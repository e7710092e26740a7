/*
 * Tracks whether the single license product has been bought, through one shared static in-app
 * billing helper. The helper is created lazily and set up asynchronously. When setup succeeds, the
 * calling method runs again, and that second pass finds the helper set and does the real work: an
 * inventory query or a purchase flow. Outcomes are stored in m_bLicensed for isLicensed. The
 * hosting activity must pass its activity results to handleActivityResult so a purchase can
 * complete.
 */
package com.uc.prjcmn;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import java.math.BigInteger;
import java.security.SecureRandom;

import com.android.vending.billing.util.IabHelper;
import com.android.vending.billing.util.IabResult;
import com.android.vending.billing.util.Inventory;
import com.android.vending.billing.util.Purchase;

public class LicensingMgr {

	private static IabHelper mHelper;

	private static boolean m_bLicensed	= false;

	private static final String SKU_LICENSED   = "com.evvinor.snoring.license";

	private static final String BASE64_PUBLIC_KEY = "YOUR_BASE64_PUBLIC_KEY";

	private static final SecureRandom s_random = new SecureRandom();

	private static String newPayload() {
		// 130 random bits printed in base 32 give at most 26 characters, since each digit holds 5
		// bits; this string travels with the purchase as the developer payload.
		return new BigInteger(130, s_random).toString(32);
	}

	public interface LicensingCheckListener {
		public void licensingCheckDone(boolean licensed);
	}

	private static void result(final LicensingCheckListener listener, boolean lic) {

		// Stored before notifying, so a listener that calls isLicensed sees the new value.
		m_bLicensed		= lic;

		if(listener != null)
			listener.licensingCheckDone(lic);
	}

	private static void init(final Context ctx, final LicensingCheckListener listener) {


		if(mHelper == null) {

			String base64EncodedPublicKey = BASE64_PUBLIC_KEY;

			mHelper = new IabHelper(ctx, base64EncodedPublicKey);
			mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
				public void onIabSetupFinished(IabResult result) 
				{
					if (!result.isSuccess()) 
					{
						Toast.makeText(ctx, "Error initializing in-app billing", Toast.LENGTH_LONG).show();
						result(listener, false);
					} else  {
						
						// On this second pass mHelper is non-null, so the call takes the inventory
						// branch instead of setting up again.
						init(ctx, listener);
					}
				}
			});
		} else {
			
			mHelper.queryInventoryAsync(new IabHelper.QueryInventoryFinishedListener() {
				public void onQueryInventoryFinished(IabResult result,
						Inventory inv) 
				{
					if (result.isFailure()) {
						Toast.makeText(ctx, "Error querying inventory", Toast.LENGTH_LONG).show();
						
						result(listener, false);
					} else {
						// Licensed only when the inventory holds a purchase of this exact SKU.
						boolean lic	= inv.hasPurchase(SKU_LICENSED);
						result(listener, lic);
					}
				}
			});			
		}
	}

	public static void init(final Context ctx) {
		init(ctx, null);
	}

	public static boolean isLicensed() throws IllegalStateException {

		// Throws until one of the init paths has created the helper; afterwards it may still
		// return false while a query is pending.
		if(mHelper == null)	throw new IllegalStateException();
		return m_bLicensed;
	}

	public static void isLicensedAsync(final Context ctx, final LicensingCheckListener listener) {


		init(ctx, listener);
	}

	public static void initiatePurchase(final Activity ctx) {

		if(mHelper == null) {


			String base64EncodedPublicKey = BASE64_PUBLIC_KEY;

			mHelper = new IabHelper(ctx, base64EncodedPublicKey);
			mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
				public void onIabSetupFinished(IabResult result) 
				{
					if (!result.isSuccess()) 
					{
						Toast.makeText(ctx, "Error initializing in-app billing", Toast.LENGTH_LONG).show();
					} else  {
						
						initiatePurchase(ctx);
					}
				}
			});
		} else {
			
			// A fresh payload per attempt is captured by the callback and must be echoed back by
			// the purchase.
			final String payload = newPayload();
			mHelper.launchPurchaseFlow(ctx, SKU_LICENSED, 12345,
					new IabHelper.OnIabPurchaseFinishedListener() {
				public void onIabPurchaseFinished(IabResult result, Purchase purchase) 
				{
					if (result.isFailure()) {
						Toast.makeText(ctx, "Error purchasing", Toast.LENGTH_LONG).show();
					}
					else if (purchase != null
							&& SKU_LICENSED.equals(purchase.getSku())
							&& payload.equals(purchase.getDeveloperPayload())) {
						// Reached only when the purchase succeeded, its SKU matches and its
						// payload equals the one sent; any other outcome shows an error toast.
						m_bLicensed	= true;
					}
					else {
						Toast.makeText(ctx, "Error purchasing", Toast.LENGTH_LONG).show();
					}
				}
			}, payload);			
		}
	}

	public static boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		
		// Returns false when no helper exists, so the caller can handle the result itself.
		if(mHelper == null) return false;
		return mHelper.handleActivityResult(requestCode, resultCode, data);
	}
}
