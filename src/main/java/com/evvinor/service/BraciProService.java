/*
 * Runs as a long-lived Android service that keeps sound detection and its foreground notification
 * in step with the shared state in GlobalValues. Start and stop requests arrive as intents from
 * ServiceReceiver and go through doStartStop, which replaces the shared SoundEngine, saves the
 * mode and posts a message to m_handler. A self-reposting 10-second timer restores detection saved
 * in preferences and shows or removes the foreground notification. Other code reaches the public
 * m_handler through GlobalValues._myService to raise alerts, open the detection screen or exit the
 * process.
 */
package com.evvinor.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import com.uc.prjcmn.PRJFUNC;
import com.uc.prjcmn.SharedPreferencesMgr;
import com.evvinor.snoring.DoorbellDetectedActivity;
import com.evvinor.snoring.GlobalValues;
import com.evvinor.snoring.HomeActivity;
import com.evvinor.snoring.MainApplication;
import com.evvinor.snoring.R;
import com.evvinor.snoring._SplashActivity;
import com.evvinor.snoring.engine.SoundEngine;
import com.evvinor.snoring.history.HistoryStorage;

public class BraciProService extends Service {
	public static final String TAG = "BraciProService";
	public static final int MyNoti = 30056;
	public static final String START = "com.evvinor.service.Start";
	public static final String ACTION_START_STOP = "com.evvinor.snoring.START_STOP";
	NotificationManager notiManager;
	/**
	 * True while the service is in the foreground; it guards startForeground and stopForeground so
	 * each runs once per change.
	 */
	private boolean m_bNotiBackground = false;

	/**
	 * Counts timer ticks; running() uses it to read preferences on every sixth tick.
	 */
	int times = 0;

	/**
	 * Created on the thread that builds the service, which is the main thread, so every message is
	 * handled on the main looper.
	 */
	public Handler m_handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Enters the foreground only when an engine exists and detection is on.
			case GlobalValues.COMMAND_ENABLE_DETECT:
				if (GlobalValues._soundEngine != null && GlobalValues.m_bDetect) {
					registerNotificationIcon();
				}
				break;
				
			case GlobalValues.COMMAND_DISABLE_DETECT:
				if (BraciProService.this.m_bNotiBackground) {
					BraciProService.this.stopForeground(true);
					BraciProService.this.m_bNotiBackground = false;
				}
				break;
				
			// msg.obj must be a PRJFUNC.Signal; the detection screen opens only when
			// GlobalValues._bEnabledActivity is false.
			case GlobalValues.COMMAND_OPEN_ACITIVITY:

				if (GlobalValues._bEnabledActivity == false) {
					createActivity((PRJFUNC.Signal) msg.obj);					
				}

				if (GlobalValues.m_bNotifyAndroidWear) {
					notifyAlarm((PRJFUNC.Signal) msg.obj);
				}

				break;

			case GlobalValues.COMMAND_REMOVE_NOTIFY:
				notiManager.cancel(MyNoti);
				break;
				
			case GlobalValues.COMMAND_PUSH_NOTIFICATION:

				// Here msg.obj is an Integer converted to a Signal, and unlike the case above, the
				// push message and createActivity always run.
				PRJFUNC.Signal p_signal = PRJFUNC.ConvIntToSignal((Integer)msg.obj);

				if (GlobalValues.m_bNotifyAndroidWear) {
					notifyAlarm(p_signal);
				}

				PRJFUNC.sendPushMessage(BraciProService.this, p_signal);
				createActivity(p_signal);

				break;
				
			case GlobalValues.COMMAND_SEND_PEBBLE:
				
				PRJFUNC.sendSignalToPebble(BraciProService.this, (PRJFUNC.Signal)msg.obj);
				break;
				
			case GlobalValues.COMMAND_SYSTEM_EXIT:
				if (BraciProService.this.m_bNotiBackground) {
					BraciProService.this.stopForeground(true);
					BraciProService.this.m_bNotiBackground = false;
				}
				// Ends the whole process after leaving the foreground, so no later message or
				// timer tick runs.
				System.exit(0);
				
				break;
			default:
				break;
			}
		}
	};

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		// Publishes this instance so receivers and activities can reach m_handler; onDestroy
		// clears it.
		GlobalValues._myService = this;
		
		notiManager = (NotificationManager) this
				.getSystemService(Service.NOTIFICATION_SERVICE);

		// register Timer.
		// The first timer tick comes after 10 seconds, and running() then reposts itself.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				running();
			}
		}, 10000);

	}

	private void registerNotificationIcon()
	{
		if (!m_bNotiBackground)
		{
			// Uses id 33333, which differs from MyNoti, so cancelling MyNoti leaves this
			// notification in place; tapping it opens HomeActivity.
			Notification notification = new Notification(R.drawable.ic_launcher,
					"Detecting Sound", System.currentTimeMillis());

			Intent notificationIntent = new Intent(BraciProService.this,
					HomeActivity.class);

			PendingIntent contentIntent = PendingIntent.getActivity(
					BraciProService.this, 0, notificationIntent,
					PendingIntent.FLAG_UPDATE_CURRENT);

			notification.setLatestEventInfo(this, getString(R.string.notification_title), getString(R.string.notification_text), contentIntent);

			startForeground(33333, notification);

			m_bNotiBackground = true;
		}
	}

	@Override
	public void onStart(Intent intent, int startId) {
		// The default onStartCommand calls this method, so it runs after onStartCommand's own
		// handling of each start request.
		Log.d(TAG, "onStart: " + intent + ", " + startId);
		if(notiManager!=null){
			// Cancels this app's posted notifications, such as an earlier detection alert, on
			// every start request.
			notiManager.cancelAll();
		}
		if (GlobalValues._soundEngine != null && GlobalValues.m_bDetect) {
			registerNotificationIcon();
		}
		
		super.onStart(intent, startId);
		
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.d(TAG, "onStartCommand: " + intent + ", " + flags + ", " + startId);

		
		if(intent != null) {
			if(ACTION_START_STOP.equals(intent.getAction()) && intent.hasExtra(START)) {
				boolean start = intent.getBooleanExtra(START, false);
				Log.d(TAG, "start: " + start);
				doStartStop(start);
				// Releases the wake lock that ServiceReceiver's startWakefulService took; it is
				// called only for the start-stop intents the receiver forwards.
				ServiceReceiver.completeWakefulIntent(intent);
			}
		}
		if (GlobalValues._soundEngine != null && GlobalValues.m_bDetect) {
			registerNotificationIcon();
		}
		return super.onStartCommand(intent, flags, startId);
	}
	
	/**
	 * A stop request reschedules alarms even when detection is already off. Any other repeated
	 * request returns early. A real change replaces the engine, refreshes the home screen, saves
	 * the mode and posts COMMAND_ENABLE_DETECT or COMMAND_DISABLE_DETECT so the foreground state
	 * follows.
	 */
	synchronized private void doStartStop(boolean start) {
		// Start sound detection if it isn't started.
		// Stop it if start is false.
		if (!start)
			PRJFUNC.rescheduleAlarms(this);
		if (GlobalValues.m_bDetect == start) {
			Log.d(TAG, "already started/stopped");
			return;
		}
		GlobalValues.m_bDetect = start;
		// Terminates any existing engine before making a new one, so this path never leaves two
		// engines.
		if (GlobalValues._soundEngine != null) {
			GlobalValues._soundEngine.Terminate();
			GlobalValues._soundEngine = null;
		}
		if (start) {
			GlobalValues._soundEngine = new SoundEngine(this);
		}
		if (PRJFUNC.g_homeActivity != null) {
			PRJFUNC.g_homeActivity.updateUIForDetectState();
			if (PRJFUNC.g_homeActivity.m_equalizerView != null)
				PRJFUNC.g_homeActivity.m_equalizerView.invalidate();
		}
		SharedPreferencesMgr pPhoneDb = ((MainApplication) getApplication())
				.getSharedPreferencesMgrPoint();
		pPhoneDb.saveDetectionMode(GlobalValues.m_bDetect);
		m_handler.sendEmptyMessage(start ? GlobalValues.COMMAND_ENABLE_DETECT
				: GlobalValues.COMMAND_DISABLE_DETECT);
	}

	@Override
	public void onDestroy() {
		if (m_bNotiBackground) {
			stopForeground(true);
		}

		// Releases the shared engine and clears both global references, so other code sees neither
		// a service nor an engine.
		if (GlobalValues._soundEngine != null) {
			GlobalValues._soundEngine.Terminate();
			GlobalValues._soundEngine = null;
		}

		GlobalValues._myService = null;
		super.onDestroy();
	}

	private void createActivity(PRJFUNC.Signal p_signal) {
		// Records a history entry every time, whether or not the screen opens.
		HistoryStorage.appendSnore();

		if (GlobalValues.m_bNotifyWindow) {
			Intent intent = new Intent(this, DoorbellDetectedActivity.class);
	
			intent.putExtra("EXTRA_PARAM", PRJFUNC.ConvSignalToInt(p_signal));
			if (intent != null) {
				// Starting an activity from a service context needs FLAG_ACTIVITY_NEW_TASK.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			}
		}
		
		PRJFUNC.sendSignalToPebble(BraciProService.this, p_signal);
	}

	private void notifyAlarm(PRJFUNC.Signal p_signal) {
		
		Notification noti = new Notification(R.drawable.ic_launcher,
				"Sound Detected!", System.currentTimeMillis());


		noti.defaults = Notification.DEFAULT_SOUND;
		noti.flags = Notification.FLAG_ONLY_ALERT_ONCE;
		noti.flags |= Notification.FLAG_AUTO_CANCEL;

		getCommentWithSignal(p_signal);

		Intent intent = new Intent(this, _SplashActivity.class);
		
		if (intent != null) {
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

			PendingIntent pendingI = PendingIntent.getActivity(this, 0,
					intent, 0);

			noti.setLatestEventInfo(this, "[Snoring Pro]",
					"Snoring Detected", pendingI);

			// Posting under the fixed MyNoti id replaces any earlier alert instead of stacking
			// them.
			notiManager.notify(MyNoti, noti);
		}
	}

	private String getCommentWithSignal(PRJFUNC.Signal p_signal) {
		String strContent = "Special sound is heard.";

		final int[] nStrIds = {
				R.string.sound_detect_fire,
				R.string.sound_detect_doorbell,
				R.string.babycrying_detected_title,	
				R.string.sound_detect_phonering, 
				R.string.sound_detect_carhorn,
				R.string.sound_detect_thief,
				R.string.sound_detect_alarmclock,
				R.string.paging_wakeup_title,
				R.string.paging_bed_title,
				R.string.paging_sos_title,
				R.string.paging_eat_title,
				R.string.paging_no_title,
				R.string.paging_yes_title,
				R.string.paging_call_title,
				R.string.traffictone_detected_title,
				R.string.train_detected_title,
				R.string.microwave_detected_title,
				R.string.police_detected_title,
				R.string.intercom_detected_title,
				R.string.dogbark_detected_title,
				R.string.snore_detected_title,
				R.string.smoke_detected_title,
				R.string.fire_detected_title
		}; 
		
		// nSignal indexes nStrIds, so the array order must follow ConvSignalToInt's numbering and
		// the value must be below its 23 entries; a negative value keeps the default text.
		int nSignal = PRJFUNC.ConvSignalToInt(p_signal);
		if(nSignal >= 0)
			strContent = getString(nStrIds[nSignal]);
		
		return strContent;
	}

	void running() {
		// A tick that comes after onDestroy ends the timer.
		if (GlobalValues._myService != this)
			return;

		// times is reset after each check, so preferences are read on every sixth tick, about once
		// a minute at the 10-second interval; ticks 1 to 5 skip, and tick 6 reads and resets.
		times = times + 1;

		if (times >= 60) {
			times = 0;
		}
		
		//check from Storage
		if (times % 6 == 0) {

			SharedPreferencesMgr pPhoneDb = ((MainApplication) this
					.getApplication()).getSharedPreferencesMgrPoint();
			boolean bDetecting = pPhoneDb.IsDetectionMode();

			// Restores detection saved as on, recreating the engine if something cleared it, such
			// as a call going off-hook in ServiceReceiver.
			if (bDetecting) {
				if (GlobalValues._soundEngine == null) {
					GlobalValues._soundEngine = new SoundEngine(this);
				}
				if(GlobalValues.m_bDetect==false)
					GlobalValues.m_bDetect = true;
			}

			times = 0;
		}
		// On every tick, brings the foreground notification in line with the engine and the detect
		// flag.
		if (GlobalValues._soundEngine != null && GlobalValues.m_bDetect) {
			registerNotificationIcon();
		} else {
			if (m_bNotiBackground) {

				stopForeground(true);
				m_bNotiBackground = false;
			}
		}

		// Schedules the next tick 10 seconds later, which keeps the timer running for the life of
		// the service.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				running();
			}
		}, 10000);
	}
}
