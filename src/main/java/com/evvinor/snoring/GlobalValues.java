/*
 * Holds process-wide mutable state that other classes read and write directly as static fields:
 * command codes, device sensitivities, references to the live sound engine, views and service,
 * notification, timer and profile settings, user credentials, and one detectable flag plus data
 * list per sound category. Nothing here initializes the engine, views or lists, so they stay null
 * until other code assigns them. Screens such as _SplashActivity and FFTView use these fields to
 * hand state to each other. _SplashActivity, for example, treats a non-empty m_stUserName as a
 * sign that state survived from an earlier start in the same process.
 */
package com.evvinor.snoring;

import com.evvinor.equalizer.EqualizerView;
import com.evvinor.service.BraciProService;
import com.evvinor.snoring.engine.DetectingData;
import com.evvinor.snoring.engine.FFTView;
import com.evvinor.snoring.engine.SoundEngine;

import java.util.ArrayList;

public class GlobalValues {
	/**
	 * Each command code has its own distinct value, so code that compares a received code against
	 * these constants can tell them apart; a new code must not reuse an existing value.
	 */
	public static final int COMMAND_OPEN_ACITIVITY = 20032;
	public static final int COMMAND_ENABLE_DETECT = 20033;
	public static final int COMMAND_DISABLE_DETECT = 20034;
	
	public static final int COMMAND_REMOVE_NOTIFY = 20035;
	public static final int COMMAND_PUSH_NOTIFICATION = 20036;
	public static final int COMMAND_SEND_PEBBLE = 20037;
	public static final int COMMAND_MATCHED_PRODUCT = 25001;
    public static final int COMMAND_SYSTEM_EXIT = 20038;

	// for sensitivity
	public static float DEVICE_SENSITIVITY = 1.0f;
	/**
	 * The per-maker sensitivities and DEVICE_SENSITIVITY all start at 1.0f until other code
	 * assigns them.
	 */
	public static float SENSITIVITY_SAMSUNG = 1.0f;
	public static float SENSITIVITY_LGE = 1.0f;
	public static float SENSITIVITY_HTC = 1.0f;
	
	public static boolean _firstRun = false;
	
	/**
	 * FFTView.onDraw and onTouchEvent return early while _soundEngine is null, so the graph view
	 * can exist before the engine is assigned.
	 */
	public static FFTView _fftView = null;
	public static EqualizerView _equalizerView = null;
	public static SoundEngine _soundEngine = null;
	public static BraciProService _myService = null;
	
	public static ArrayList<DetectingData> _matchingData;
	
	public static int _frameCnt = 0;
	
	public static boolean _bEnabledActivity = false;
	public static boolean _bExistHomeActivity = false;
	
	/**
	 * FFTView shows "Detecting..." only when this is true and the engine is not recording.
	 */
	public static boolean m_bDetect = false;
	public static boolean m_bPebbleWatch = true;
	public static boolean m_bNotifyWindow = false;
	public static boolean m_bNotifyVibrate = false;
	public static boolean m_bNotifyFlash = false;
	public static boolean m_bNotifyPebbleWatch = true;	
	public static boolean m_bNotifyAndroidWear = true;

	public static int m_nTimerStart = 0;
	public static int m_nTimerEnd = 0;
	public static int m_nTimerDays = 0;
	
	public static boolean m_bProfileAutoSel = false;
	/**
	 * The indoor profile starts in mode 0 and the outdoor profile in mode 2, with indoor selected
	 * and auto-selection off.
	 */
	public static int m_nProfileIndoorMode = 0;
	public static int m_nProfileOutdoorMode = 2;
	public static boolean m_bProfileIndoor = true;
	
	// user info
	public static String m_stUserName = "";
	public static String m_stPassword = "";
	
	// flags
	// 1. My detection sounds
	public static boolean m_bDetectionPhone = false;
	/**
	 * Stays null until other code builds the per-recording flags and their detect data.
	 */
	public static boolean[] _bRecordedSoundsDetectable = null;
	public static Object[] recordedDetectData = null;
	
	// 2. Doorbell
	public static boolean _bDoorbellDetectable = true;
	/**
	 * Numbered categories 2 to 12 each pair a detectable flag that starts true with a data list
	 * that is null until loaded.
	 */
	public static ArrayList<DetectingData> _extraDoorbellDetectData = null; //EXTRA DATA
	
	// 3. Fire Alarm
	public static boolean _bFireAlarmDetectable = true;
	public static ArrayList<DetectingData> _fireDetectData = null;
	
	// 4. Car Horns
	public static boolean _bCarHornDetectable = true;	
	public static ArrayList<DetectingData> _carHornsDetectData = null;
	
	// 5. Police Siren
	public static boolean _bPoliceDetectable = true;
	public static ArrayList<DetectingData> _policeDetectData = null;
	
	// 6. Traffic Tones
	public static boolean _bTrafficToneDetectable = true;
	public static ArrayList<DetectingData> _trafficToneDetectData = null;
	
	// 7. Train Horns
	public static boolean _bTrainHornDetectable = true;
	public static ArrayList<DetectingData> _trainHornDetectData = null;

	// 8. Smoke alarm
	public static boolean _bSmokeAlarmDetectable = true;
	public static ArrayList<DetectingData> _smokeAlarmDetectData = null;

	// 9. Microwave
	public static boolean _bMicrowaveDetectable = true;
	public static ArrayList<DetectingData> _microwaveDetectData = null;
	
	// 10. Thief Alarm
	public static boolean _bThiefAlarmDetectable = true;
	public static ArrayList<DetectingData> _thiefDetectData = null;
	
	// 11. Alarm Clock
	public static boolean _bAlarmClockDetectable = true;
	public static ArrayList<DetectingData> _alarmClockDetectData = null;
	
	// 12. Phone Ring
	public static boolean _bPhoneRingDetectable = true;
	public static ArrayList<DetectingData> _phoneRingDetectData = null;
	
	// location info
    public static double location_home_lat = 0;
    /**
     * Home and office coordinates start at 0 until other code stores a location.
     */
    public static double location_home_lng = 0;
    public static double location_office_lat = 0;
    public static double location_office_lng = 0;
    
    // for detecting sound indies
    public static int g_nCurDetectingDeafSndType = -1;
    /**
     * The current detecting type starts at -1 and its index array at null.
     */
    public static int[] g_nCurDetectingDeafSndIndies = null;
    
}
