package com.uc.prjcmn;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.widget.TextView;

import com.evvinor.lib.LayoutLib;
import com.evvinor.service.BraciProService;
import com.evvinor.service.ServiceReceiver;
import com.evvinor.snoring.GlobalValues;
import com.evvinor.snoring.HomeActivity;
import com.evvinor.snoring.R;
import com.evvinor.snoring.engine.DetectingData;
import com.evvinor.snoring.engine.SoundEngine;
import com.uc.sqlite.SqlUtilities;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.Scanner;

/**
 * Process-wide helpers: screen metrics, fonts, files, the detection data, the trial check, alarms,
 * fragments and alerts to other apps.
 */
public class PRJFUNC {
	private static final String TAG = "PRJFUNC";

	// screen info
	public static int DPI = PRJCONST.SCREEN_DPI;
	public static int W_LCD = PRJCONST.SCREEN_WIDTH;
	public static int H_LCD = PRJCONST.SCREEN_HEIGHT;
	public static int H_STATUSBAR = 0;
	public static boolean DEFAULT_SCREEN = true;
	public static LayoutLib mGrp = null;

	public static HomeActivity g_homeActivity = null;

	// the last detection: its file number and its signal as in ConvSignalToInt
	public static int DETECTED_NUMBER = -1;
	public static int DETECTED_TYPE = -1;

	/**
	 * The sounds the engine knows, in the order of the titles in BraciProService; each carries its
	 * title.
	 */
	public enum Signal {
		FIRE_ALARM(R.string.sound_detect_fire),
		DOORBELL(R.string.sound_detect_doorbell),
		BABY_CRYING(R.string.babycrying_detected_title),
		PHONE_RING(R.string.sound_detect_phonering),
		CAR_HORN(R.string.sound_detect_carhorn),
		THIEF_ALARM(R.string.sound_detect_thief),
		ALARM_CLOCK(R.string.sound_detect_alarmclock),
		PAGING_WAKEUP(R.string.paging_wakeup_title),
		PAGING_BED(R.string.paging_bed_title),
		PAGING_SOS(R.string.paging_sos_title),
		PAGING_EAT(R.string.paging_eat_title),
		PAGING_NO(R.string.paging_no_title),
		PAGING_YES(R.string.paging_yes_title),
		PAGING_CALL(R.string.paging_call_title),
		TRAFFIC_TONE(R.string.traffictone_detected_title),
		TRAIN(R.string.train_detected_title),
		MICROWAVE(R.string.microwave_detected_title),
		POLICE(R.string.police_detected_title),
		INTERCOM(R.string.intercom_detected_title),
		DOG_BARK(R.string.dogbark_detected_title),
		SNORE(R.string.snore_detected_title),
		SMOKE(R.string.smoke_detected_title),
		FIRE(R.string.fire_detected_title);

		public final int nTitleId;

		Signal(int titleId) {
			nTitleId = titleId;
		}
	}

	/** The name of each signal, by ConvSignalToInt: the f_type of its rows and its folder. */
	public static final String[] SIGNAL_NAMES = new String[Signal.values().length];
	static {
		for (Signal s : Signal.values())
			SIGNAL_NAMES[s.ordinal()] = s.name().toLowerCase(Locale.US);
	}

	/** Folder under getDeafRootDir() where the reference sounds are written out of the database. */
	public static final String DETECT_TEMP_PATH = "deaf/detect";

	public static int ConvSignalToInt(Signal p_signal) {
		return p_signal == null ? -1 : p_signal.ordinal();
	}

	public static Signal ConvIntToSignal(int p_nSignal) {
		if (p_nSignal < 0 || p_nSignal >= Signal.values().length)
			return null;
		return Signal.values()[p_nSignal];
	}

	public static int getCurProfileMode() {
		return GlobalValues.m_bProfileIndoor ? GlobalValues.m_nProfileIndoorMode : GlobalValues.m_nProfileOutdoorMode;
	}

	//=============================================================================================
	// screen & font
	//=============================================================================================
	public static void resetGraphValue(Context ctx) {
		new SharedPreferencesMgr(ctx).loadScreenInfo();
		mGrp = new LayoutLib(PRJCONST.SCREEN_DPI, DPI, RS.X_Z, RS.Y_Z, ctx.getResources().getDisplayMetrics().density);
	}

	public static void setTextViewFont(Context ctx, TextView tv, String font) {
		if (mGrp == null)
			resetGraphValue(ctx);
		mGrp.setTextViewFont(ctx, tv, font);
	}

	//=============================================================================================
	// files
	//=============================================================================================
	/** The folder that is wiped and filled again whenever the detection data is rebuilt. */
	public static String getDeafRootDir() {
		return SoundEngine.RECORD_DIR + "/deaf";
	}

	/** Deletes everything under p_file; the file or folder itself only when bDeleteRoot. */
	public static void deleteFile(File p_file, boolean bDeleteRoot) {
		File[] children = p_file.listFiles();
		if (children != null) {
			for (File child : children)
				deleteFile(child, true);
		}
		if (bDeleteRoot)
			p_file.delete();
	}

	/** Copies the files of the asset folder "deaf", if there is one, into getDeafRootDir(). */
	public static void extractDeafData(Context ctx) {
		AssetManager assets = ctx.getAssets();
		try {
			String[] names = assets.list("deaf");
			if (names == null || names.length == 0)
				return;
			File dir = new File(getDeafRootDir());
			dir.mkdirs();
			byte[] buf = new byte[4096];
			for (String name : names) {
				InputStream is = assets.open("deaf/" + name);
				FileOutputStream fos = new FileOutputStream(new File(dir, name));
				try {
					int len;
					while ((len = is.read(buf)) > 0)
						fos.write(buf, 0, len);
				} finally {
					fos.close();
					is.close();
				}
			}
		} catch (IOException e) {
			Log.e(TAG, "extractDeafData: " + e.getMessage());
		}
	}

	/** Writes every signal's reference sounds out of the bundled database. */
	public static void releaseDetectDataFromDb(Context ctx) {
		SqlUtilities db = new SqlUtilities(ctx);
		for (Signal signal : Signal.values())
			db.getDetectData(signal);
		db.close();
	}

	/** Loads every DetectN.dat that releaseDetectDataFromDb wrote into GlobalValues._matchingData. */
	public static void initDetectData(Context ctx) {
		ArrayList<DetectingData> list = new ArrayList<DetectingData>();
		for (Signal signal : Signal.values()) {
			String strDir = SoundEngine.RECORD_DIR + "/" + DETECT_TEMP_PATH + "/" + SIGNAL_NAMES[signal.ordinal()];
			for (int n = 0; ; n++) {
				File f = new File(strDir + "/Detect" + n + ".dat");
				if (!f.exists())
					break;
				try {
					byte[] data = new byte[(int) f.length()];
					DataInputStream is = new DataInputStream(new FileInputStream(f));
					try {
						is.readFully(data);
					} finally {
						is.close();
					}
					list.add(new DetectingData(signal, n, data));
				} catch (IOException e) {
					Log.e(TAG, "initDetectData: " + e.getMessage());
				}
			}
		}
		GlobalValues._matchingData = list;
	}

	//=============================================================================================
	// trial
	//=============================================================================================
	/** Holds the time of the first start; it lies outside the folder that a rebuild wipes. */
	public static File getTimeCheckFile() {
		return new File(SoundEngine.RECORD_DIR, "timecheck.dat");
	}

	public static void setStartTime() {
		try {
			FileWriter fw = new FileWriter(getTimeCheckFile());
			fw.write(Long.toString(System.currentTimeMillis()));
			fw.close();
		} catch (IOException e) {
			Log.e(TAG, "setStartTime: " + e.getMessage());
		}
	}

	/**
	 * True when the free days are over and no licence is held. A start time that can't be read, or
	 * that lies ahead of the clock, counts as over.
	 */
	private static boolean isTrialOver() {
		if (PRJCONST.IsIgnoreExpiration || LicensingMgr.isLicensed())
			return false;
		long start;
		try {
			Scanner sc = new Scanner(getTimeCheckFile());
			start = sc.nextLong();
			sc.close();
		} catch (Exception e) {
			return true;
		}
		long elapsed = System.currentTimeMillis() - start;
		return elapsed < 0 || elapsed > PRJCONST.FREE_USE_DAYS * AlarmManager.INTERVAL_DAY;
	}

	/** Once the trial is over and unlicensed, shows p_nMsg with a Buy button. */
	public static void doTimeCheckAlert(final Activity act, int p_nMsg) {
		if (!isTrialOver())
			return;
		new AlertDialog.Builder(act)
			.setMessage(p_nMsg)
			.setPositiveButton(R.string.buy, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					LicensingMgr.initiatePurchase(act);
				}
			})
			.setNegativeButton(android.R.string.cancel, null)
			.show();
	}

	//=============================================================================================
	// timer alarms
	//=============================================================================================
	private static PendingIntent getAlarmIntent(Context ctx, boolean bStart) {
		Intent intent = new Intent(ctx, ServiceReceiver.class);
		intent.setAction(BraciProService.ACTION_START_STOP);
		intent.putExtra(BraciProService.START, bStart);
		return PendingIntent.getBroadcast(ctx, bStart ? 1 : 0, intent, 0);
	}

	/**
	 * The next time after now at p_nMinutes of a day whose bit, p_nDaysBack days earlier, is set in
	 * p_nDays (bit 0 Sunday).
	 */
	private static long getNextAlarmTime(int p_nMinutes, int p_nDays, int p_nDaysBack) {
		Calendar c = Calendar.getInstance();
		long now = c.getTimeInMillis();
		c.set(Calendar.HOUR_OF_DAY, p_nMinutes / 60);
		c.set(Calendar.MINUTE, p_nMinutes % 60);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		while (c.getTimeInMillis() <= now || (p_nDays & (1 << ((c.get(Calendar.DAY_OF_WEEK) + 6 - p_nDaysBack) % 7))) == 0)
			c.add(Calendar.DAY_OF_MONTH, 1);
		return c.getTimeInMillis();
	}

	/** Sets the timer's start and stop alarms again, or cancels both when there is nothing to run. */
	public static void rescheduleAlarms(Context ctx) {
		AlarmManager am = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
		PendingIntent piStart = getAlarmIntent(ctx, true);
		PendingIntent piEnd = getAlarmIntent(ctx, false);
		am.cancel(piStart);
		am.cancel(piEnd);

		int nDays = GlobalValues.m_nTimerDays & 0x7f;
		if (nDays == 0 || GlobalValues.m_nTimerStart == GlobalValues.m_nTimerEnd || isTrialOver())
			return;
		// The days choose when listening starts; a stop earlier in the day than the start ends the
		// night begun the day before.
		am.set(AlarmManager.RTC_WAKEUP, getNextAlarmTime(GlobalValues.m_nTimerStart, nDays, 0), piStart);
		am.set(AlarmManager.RTC_WAKEUP, getNextAlarmTime(GlobalValues.m_nTimerEnd, nDays,
				GlobalValues.m_nTimerEnd < GlobalValues.m_nTimerStart ? 1 : 0), piEnd);
	}

	//=============================================================================================
	// fragments
	//=============================================================================================
	public static void addFragment(FragmentActivity act, Fragment fr) {
		act.getSupportFragmentManager().beginTransaction()
			.add(R.id.frm_container, fr)
			.addToBackStack(null)
			.commit();
	}

	public static void hideFragment(FragmentActivity act, Fragment fr) {
		if (fr != null)
			act.getSupportFragmentManager().beginTransaction().hide(fr).commit();
	}

	public static void showFragment(FragmentActivity act, Fragment fr) {
		if (fr != null)
			act.getSupportFragmentManager().beginTransaction().show(fr).commit();
	}

	//=============================================================================================
	// alerts to other apps
	//=============================================================================================
	/** Shows the signal's title on a Pebble watch through the Pebble app. */
	public static void sendSignalToPebble(Context ctx, Signal p_signal) {
		if (!GlobalValues.m_bNotifyPebbleWatch || p_signal == null)
			return;
		try {
			JSONObject data = new JSONObject();
			data.put("title", ctx.getString(R.string.app_name));
			data.put("body", ctx.getString(p_signal.nTitleId));
			Intent intent = new Intent("com.getpebble.action.SEND_NOTIFICATION");
			intent.putExtra("messageType", "PEBBLE_ALERT");
			intent.putExtra("sender", ctx.getString(R.string.app_name));
			intent.putExtra("notificationData", new JSONArray().put(data).toString());
			ctx.sendBroadcast(intent);
		} catch (Exception e) {
			Log.e(TAG, "sendSignalToPebble: " + e.getMessage());
		}
	}

	/**
	 * Push messages belong to the Internet build (PRJCONST.IsInternetVersion) and its server; this
	 * build sends none.
	 */
	public static void sendPushMessage(Context ctx, Signal p_signal) {
	}
}
