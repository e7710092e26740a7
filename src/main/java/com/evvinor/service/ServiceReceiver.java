/*
 * Handles phone-state, boot-completed and start-stop broadcasts. A completed boot reschedules
 * alarms, and start-stop intents go to BraciProService under a wake lock. Calls going off-hook and
 * back to idle stop and recreate the shared SoundEngine.
 */
package com.evvinor.service;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.uc.prjcmn.PRJFUNC;
import com.evvinor.snoring.GlobalValues;
import com.evvinor.snoring.engine.SoundEngine;

public class ServiceReceiver extends WakefulBroadcastReceiver {
	public static final String TAG = "Braci ServiceReceiver";

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d(TAG, "" + intent);
		if(intent.getAction().equals(TelephonyManager.ACTION_PHONE_STATE_CHANGED)) {
			onPhoneState(context, intent);
		} else if(intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)) {
			// Reschedule any pending alarms
			Log.d(TAG, "Boot completed");
			PRJFUNC.rescheduleAlarms(context);
		} else if (intent.getAction().equals(BraciProService.ACTION_START_STOP)) {
			onStartStop(context, intent);
		} else {
			Log.e(TAG, "Unknown action " + intent.getAction());
		}
		
	}
	
	private void onStartStop(Context ctx, Intent intent) {
		Log.d(TAG, "onStartStop " + intent);
		// BraciProService ignores intents without the START extra, so this drops them here and
		// takes no wake lock.
		if(!intent.hasExtra(BraciProService.START)) {
			Log.w(TAG, "No START extra!");
			return;
		}
		// Retargets the same intent, with its action and extras, to the service;
		// startWakefulService holds a wake lock until the service calls completeWakefulIntent.
		intent.setClass(ctx, BraciProService.class);
		startWakefulService(ctx, intent);
	}
	
	private void onPhoneState(Context context, Intent intent) {
		String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
		if (state.equals(TelephonyManager.EXTRA_STATE_IDLE)) {
			// On returning to idle, makes a new engine whenever the service exists and no engine
			// is held, whatever m_bDetect says.
			if (GlobalValues._myService != null 
					&& GlobalValues._soundEngine == null) {
				GlobalValues._soundEngine = new SoundEngine(context);
			}
		} else if (state.equals(TelephonyManager.EXTRA_STATE_RINGING)) {
			
		} else if (state.equals(TelephonyManager.EXTRA_STATE_OFFHOOK)) {
			if (GlobalValues._myService != null 
					&& GlobalValues._soundEngine != null) {
				
				SoundEngine engine = GlobalValues._soundEngine;
				// Clears the global before calling Terminate, so code reading GlobalValues sees no
				// engine from this point on.
				GlobalValues._soundEngine = null;
				engine.Terminate();
			}
		} else if (intent.getAction().equals(Intent.ACTION_NEW_OUTGOING_CALL)) {
		}
	}
}
