/*
 * Persists the app's settings in one private SharedPreferences file and moves them between that
 * file and static fields in GlobalValues, PRJFUNC, RS and SoundEngine. Each save method opens an
 * editor, puts one or a few values under fixed keys and commits synchronously; each load method
 * either returns the stored value or writes it straight into the matching static field. Save and
 * load pairs share a key, so a loader only sees what its partner wrote, and per-profile or
 * per-index values use keys built by appending the mode and index to a base key. Several loaders
 * use the field's current value as the default, so a key that was never stored leaves that field
 * unchanged.
 */
package com.uc.prjcmn;

import android.content.Context;
import android.content.SharedPreferences;

import com.evvinor.snoring.GlobalValues;
import com.evvinor.snoring.engine.SoundEngine;

public class SharedPreferencesMgr {
	/**
	 * Set once in the constructor; every method except clearSharedPreferences uses it without a
	 * null check.
	 */
	private SharedPreferences pref = null;

	public SharedPreferencesMgr(Context context) {
		// DB_NAME is declared below, but field initializers run before the constructor body, so
		// the name is already assigned here.
		pref = context.getSharedPreferences(DB_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * Removes every key in this file, so all loaders fall back to their defaults afterwards; for
	 * example isFirstHomeScreen and isFirstDetection report true again.
	 */
	public void clearSharedPreferences() {
		if (pref != null) {
			SharedPreferences.Editor editor = pref.edit();
			editor.clear();
			// commit writes synchronously and returns a success flag that is ignored here, as in
			// every save method below.
			editor.commit();
		}
	}

	private final String DB_NAME = "com.evvinor.snoring";
	// keys of preferences
	private final String F_FIRSTRUN = "f_first_runtime";
	private final String F_FIRST_HOME_SCREEN = "f_first_home_screen";
	private final String F_FIRST_DETECTION = "f_first_detection";
	/**
	 * Only ever written as true by updatePebbleAppInstalled; clearSharedPreferences is the only
	 * way back to false.
	 */
	private final String F_PEBBLE_APP_INSTALLED = "f_pebble_app_installed";
	
	private final String F_DPI = "scr_dpi";
	private final String F_W_LCD = "scr_wlcd";
	private final String F_H_LCD = "scr_hlcd";
	private final String F_X_Z = "scr_xz";
	private final String F_Y_Z = "scr_yz";
	private final String F_DEFAULT_FONT_SIZE = "scr_fs";
	private final String F_IS_DEFAULT = "scr_default";
	private final String F_DB_VERSION = "db_version";
	private final String F_IS_VIBRATE = "is_notify_vibrate";
	private final String F_IS_CAMERA_FLASH = "is_notify_flash";
	private final String F_IS_PEBBLE_WATCH = "is_notify_pebblewatch";
	private final String F_IS_ANDROID_WEAR = "is_notify_androidwear";
	private final String F_ALARM_TIME = "alarm_time";
	private final String F_DETECT_MODE = "is_detecting";
	private final String F_USERNAME = "username";
	private final String F_PASSWORD = "password";
	/**
	 * Base names only: the stored keys get "_lat" and "_lng" appended.
	 */
	private final String F_LOCATION_HOME = "home";
	private final String F_LOCATION_OFFICE = "office";
	private final String F_PROFILE_AUTOSEL = "profile_autosel";
	private final String F_PROFILE_MODE = "profile_mode";
	private final String F_PROFILE_INDOOR_MODE = "profile_indoor";
	private final String F_PROFILE_OUTDOOR_MODE = "profile_outdoor";
	/**
	 * Suffixed directly with the index, with no separator, e.g. "recorded_detect3".
	 */
	private final String F_RECORDED_SOUNDS_DETECTABLE = "recorded_detect";
	private final String F_MATCHING_RATE = "matching_rate";
	private final String F_UNIVERSAL_ENGINE_THRESHOLD = "univ_engine_threshold";
	/**
	 * Suffixed with the profile mode and no separator; the selected-sound key then adds "_" and
	 * the sound type.
	 */
	private final String F_DEAF_CUR_TYPE = "cur_deaf_type";
	private final String F_DEAF_SOUND_SELECTED = "cur_deaf_snd_sel";
	private final String F_THIEF_SOUND_IDX = "thief_snd_idx";
	private final String F_SENSITIVITY = "sensitivity";
	private final String F_NUM_SNORES = "num_snores";
	private final String F_NUM_ALERTS = "num_alerts";
	private final String F_TIMER_START = "timer_start";
	private final String F_TIMER_END = "timer_end";
	private final String F_TIMER_DAYS = "timer_days";
	private final String F_CALIBRATION = "calibration";

	/**
	 * The caller supplies the time; getFirstRunTime returns 0 until this has been called.
	 */
	public void setFirstRunTime( long first_time )
	{
		SharedPreferences.Editor editor = pref.edit();
		editor.putLong(F_FIRSTRUN, first_time );
		editor.commit();
	}

	public long getFirstRunTime()
	{
		return pref.getLong(F_FIRSTRUN, 0);
	}

	/**
	 * Writes false, while the reader defaults to true, so isFirstHomeScreen stays true until this
	 * runs once.
	 */
	public void setFirstHomeScreen()
	{
		SharedPreferences.Editor editor = pref.edit();
		editor.putBoolean(F_FIRST_HOME_SCREEN, false);
		editor.commit();
	}
	
	public boolean isFirstHomeScreen()
	{
		return pref.getBoolean(F_FIRST_HOME_SCREEN, true);
	}
	
	/**
	 * Read-and-clear: the first call ever returns true and stores false, every later call returns
	 * false, so calling it merely to check consumes the flag.
	 */
	public boolean isFirstDetection() {
		if (pref.getBoolean(F_FIRST_DETECTION, true)) {
			SharedPreferences.Editor editor = pref.edit();
			editor.putBoolean(F_FIRST_DETECTION, false);
			editor.commit();
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Snapshot of the current static screen values, restored by loadScreenInfo.
	 */
	public void setScreenInfo( )
	{
		SharedPreferences.Editor editor = pref.edit();
		
		// Set parameters
		editor.putInt( F_DPI, PRJFUNC.DPI );
		editor.putInt( F_W_LCD, PRJFUNC.W_LCD );
		editor.putInt( F_H_LCD, PRJFUNC.H_LCD );
		editor.putFloat( F_X_Z, RS.X_Z );
		editor.putFloat( F_Y_Z, RS.Y_Z );
		editor.putFloat( F_DEFAULT_FONT_SIZE, RS.DEFAULT_FONTSIZE );
		editor.putBoolean( F_IS_DEFAULT, PRJFUNC.DEFAULT_SCREEN );
		
		editor.commit();
	}

	public void loadScreenInfo( )
	{
		// Missing keys fall back to the PRJCONST screen constants, the zoom values to 1, and the
		// font size to its current value, so an unset key leaves it as it is.
		PRJFUNC.DPI = pref.getInt( F_DPI, PRJCONST.SCREEN_DPI );
		PRJFUNC.W_LCD = pref.getInt( F_W_LCD, PRJCONST.SCREEN_WIDTH );
		PRJFUNC.H_LCD = pref.getInt( F_H_LCD, PRJCONST.SCREEN_HEIGHT );
		RS.X_Z = pref.getFloat( F_X_Z, 1 );
		RS.Y_Z = pref.getFloat( F_Y_Z, 1 );
		RS.DEFAULT_FONTSIZE = pref.getFloat( F_DEFAULT_FONT_SIZE, RS.DEFAULT_FONTSIZE );
		PRJFUNC.DEFAULT_SCREEN = pref.getBoolean( F_IS_DEFAULT, true );
	}

	/**
	 * Stores the build's PRJCONST.DB_VERSION; getDbVersion returns -1 when this has never run.
	 */
	public void setCurDbVersion( )
	{
		SharedPreferences.Editor editor = pref.edit();
		editor.putInt( F_DB_VERSION, PRJCONST.DB_VERSION );
		editor.commit();
	}

	public int getDbVersion( )
	{
		return pref.getInt( F_DB_VERSION, -1 );
	}

	public void saveDetectedActInfo( )
	{
		SharedPreferences.Editor editor = pref.edit();
		editor.putBoolean( F_IS_VIBRATE, GlobalValues.m_bNotifyVibrate );
		editor.putBoolean( F_IS_CAMERA_FLASH, GlobalValues.m_bNotifyFlash );
		editor.putBoolean( F_IS_PEBBLE_WATCH, GlobalValues.m_bNotifyPebbleWatch );
		editor.putBoolean( F_IS_ANDROID_WEAR, GlobalValues.m_bNotifyAndroidWear );
		editor.commit();
	}
	
	public void loadDetectedActInfo() {
		// Defaults are the fields' own current values, so unsaved flags keep whatever GlobalValues
		// already holds.
		GlobalValues.m_bNotifyVibrate = pref.getBoolean(F_IS_VIBRATE, GlobalValues.m_bNotifyVibrate);
		GlobalValues.m_bNotifyFlash = pref.getBoolean(F_IS_CAMERA_FLASH, GlobalValues.m_bNotifyFlash);
		GlobalValues.m_bNotifyPebbleWatch = pref.getBoolean(F_IS_PEBBLE_WATCH, GlobalValues.m_bNotifyPebbleWatch);
		GlobalValues.m_bNotifyAndroidWear = pref.getBoolean(F_IS_ANDROID_WEAR, GlobalValues.m_bNotifyAndroidWear);
	}

	public void saveAlarmTime( long timeInMs ) {
		SharedPreferences.Editor editor = pref.edit();
		editor.putLong(F_ALARM_TIME, timeInMs);
		editor.commit();
	}

	/**
	 * Returns 0 when no alarm time was saved.
	 */
	public long loadAlarmTime() {
		return pref.getLong( F_ALARM_TIME, 0 );
	}

	/**
	 * save the detection mode
	 */
	public void saveDetectionMode(boolean bDetecting) {
		SharedPreferences.Editor editor = pref.edit();
		editor.putBoolean( F_DETECT_MODE, bDetecting);
		editor.commit();
	}
	
	/**
	 * check if detecting
	 */
	public boolean IsDetectionMode() {
		// False until saveDetectionMode has stored a value.
		return pref.getBoolean( F_DETECT_MODE, false );
	}
	
	public void saveUserInfo( String username, String password)
	{
		SharedPreferences.Editor editor = pref.edit();
		editor.putString(F_USERNAME, username);
		editor.putString(F_PASSWORD, password);
		editor.commit();
	}
	
	public void loadUserInfo()
	{
		// Missing entries come back as empty strings, so these fields are never set to null here.
		GlobalValues.m_stUserName = pref.getString( F_USERNAME, "" );
		GlobalValues.m_stPassword = pref.getString( F_PASSWORD, "" );
	}
	
	public void saveHomeLocation()
	{
		SharedPreferences.Editor editor = pref.edit();
		// The doubles are narrowed to float; a latitude between 32 and 64 keeps a spacing of
		// 2^-18, about 3.8e-6 degrees, so the loaded value can differ slightly from the saved one.
		editor.putFloat( F_LOCATION_HOME + "_lat", (float) GlobalValues.location_home_lat);
		editor.putFloat( F_LOCATION_HOME + "_lng", (float) GlobalValues.location_home_lng);
		editor.commit();
	}
	
	public void loadHomeLoacation()
	{
		// An unsaved coordinate loads as INVALID_LOCATION_VALUE narrowed to float.
		GlobalValues.location_home_lat = pref.getFloat( F_LOCATION_HOME + "_lat", (float) PRJCONST.INVALID_LOCATION_VALUE );
		GlobalValues.location_home_lng = pref.getFloat( F_LOCATION_HOME + "_lng", (float) PRJCONST.INVALID_LOCATION_VALUE );
	}
	
	public void saveOfficeLocation()
	{
		SharedPreferences.Editor editor = pref.edit();
		editor.putFloat( F_LOCATION_OFFICE + "_lat", (float) GlobalValues.location_office_lat);
		editor.putFloat( F_LOCATION_OFFICE + "_lng", (float) GlobalValues.location_office_lng);
		editor.commit();
	}
	
	public void loadOfficeLoacation()
	{
		GlobalValues.location_office_lat = pref.getFloat( F_LOCATION_OFFICE + "_lat", (float) PRJCONST.INVALID_LOCATION_VALUE );
		GlobalValues.location_office_lng = pref.getFloat( F_LOCATION_OFFICE + "_lng", (float) PRJCONST.INVALID_LOCATION_VALUE );
	}
	
	/**
	 * Load the profile information
	 */
	public void loadProfileInfo() {
		// Defaults are not auto-selected, indoor, indoor mode 0 and outdoor mode 2; each of the
		// four values has its own save method below, so they are stored independently.
		GlobalValues.m_bProfileAutoSel = pref.getBoolean(F_PROFILE_AUTOSEL, false);
		GlobalValues.m_bProfileIndoor = pref.getBoolean(F_PROFILE_MODE, true);
		GlobalValues.m_nProfileIndoorMode = pref.getInt(F_PROFILE_INDOOR_MODE, 0);
		GlobalValues.m_nProfileOutdoorMode = pref.getInt(F_PROFILE_OUTDOOR_MODE, 2);
	}
	
	public void saveProfileAutoSel() {
		SharedPreferences.Editor editor = pref.edit();
		editor.putBoolean(F_PROFILE_AUTOSEL, GlobalValues.m_bProfileAutoSel);
		editor.commit();
	}
	
	public void saveProfileMode() {
		SharedPreferences.Editor editor = pref.edit();
		editor.putBoolean(F_PROFILE_MODE, GlobalValues.m_bProfileIndoor);
		editor.commit();
	}
	
	public void saveProfileIndoorMode() {
		SharedPreferences.Editor editor = pref.edit();
		editor.putInt(F_PROFILE_INDOOR_MODE, GlobalValues.m_nProfileIndoorMode);
		editor.commit();
	}
	
	public void saveProfileOutdoorMode() {
		SharedPreferences.Editor editor = pref.edit();
		editor.putInt(F_PROFILE_OUTDOOR_MODE, GlobalValues.m_nProfileOutdoorMode);
		editor.commit();
	}
	
	/**
	 * load the recorded sounds info
	 */
	public void loadRecordedDetectableInfo() {
		// The array is allocated only when null; an existing array is filled in place.
		if(GlobalValues._bRecordedSoundsDetectable == null)
			GlobalValues._bRecordedSoundsDetectable = new boolean[PRJCONST.REC_SOUND_TYPE_CNT];
		
		for(int i = 0; i < PRJCONST.REC_SOUND_TYPE_CNT; i++) {
			// Each type defaults to true, so every recorded sound counts as detectable until one
			// is saved as false.
			GlobalValues._bRecordedSoundsDetectable[i] = pref.getBoolean(F_RECORDED_SOUNDS_DETECTABLE + i, true);
		}
	}
	
	/**
	 * save the info of the recorded sound as detectable or not
	 * @param p_nRecordType: index into GlobalValues._bRecordedSoundsDetectable
	 */
	public void saveRecordedDetectableInfo(int p_nRecordType) {
		// Does nothing before the array exists; p_nRecordType must be inside the array or indexing
		// throws ArrayIndexOutOfBoundsException.
		if(GlobalValues._bRecordedSoundsDetectable == null) return;
		
		SharedPreferences.Editor editor = pref.edit();
		editor.putBoolean(F_RECORDED_SOUNDS_DETECTABLE + p_nRecordType, GlobalValues._bRecordedSoundsDetectable[p_nRecordType]);
		editor.commit();
	}
	
	/**
	 * load Matching Rates Delta values for the specified profile mode
	 * @return: array of Delta values ( index by PRJFUNC.SIGNAL_NAMES )
	 */
	public float[] loadMatchingRatesDelta(int p_nProfileMode) {
		// A new array sized to SIGNAL_NAMES is built on each call, with 0.0f for entries never
		// saved.
		float[] deltaRates = new float[PRJFUNC.SIGNAL_NAMES.length];
		for(int i = 0; i < deltaRates.length; i++)
			deltaRates[i] = pref.getFloat(F_MATCHING_RATE + "_" + p_nProfileMode + "_" +i, 0.0f);
		
		return deltaRates;
	}
	
	/**
	 * save the info of the new defined Matching Rate Delta of specified profile mode
	 * @param p_nSignalType: index by global string array PRJFUNC.SIGNAL_NAMES
	 * @param fDeltaMatchrate: float value of new defined delta
	 */
	public void saveMatchingRateDelta(int p_nProfileMode, int p_nSignalType, float fDeltaMatchrate) {
		SharedPreferences.Editor editor = pref.edit();
		editor.putFloat(F_MATCHING_RATE + "_" + p_nProfileMode + "_" + p_nSignalType, fDeltaMatchrate);
		editor.commit();
	}
	
	/**
	 * load thresholds of universal engines
	 */
	public void loadUnivEngThresholds() {
		// Replaces the array on every call, so references taken from the earlier array no longer
		// see updates.
		SoundEngine.UNIVERSAL_THRESHOLDS = new float[PRJCONST.UNIVERSAL_ENGINE_CNT];
		for(int i = 0; i < PRJCONST.UNIVERSAL_ENGINE_CNT; i++) {
			// Each engine defaults to 5.0f; engine 0 reads "univ_engine_threshold_0".
			SoundEngine.UNIVERSAL_THRESHOLDS[i] = pref.getFloat(F_UNIVERSAL_ENGINE_THRESHOLD + "_" + i, 5.0f);
		}
	}
	
	/**
	 * save the new updated thresholds of specified universal engine
	 */
	public void saveUnivEngThreshold(int p_nUnivEngType) {
		// Saves the value already in the array, so the caller must update
		// UNIVERSAL_THRESHOLDS[p_nUnivEngType] first, with an index inside the array.
		if(SoundEngine.UNIVERSAL_THRESHOLDS == null) return;
		
		SharedPreferences.Editor editor = pref.edit();
		editor.putFloat(F_UNIVERSAL_ENGINE_THRESHOLD + "_" + p_nUnivEngType, SoundEngine.UNIVERSAL_THRESHOLDS[p_nUnivEngType]);
		editor.commit();
	}
	
	public int getCurDeafSndType(int p_nProfileMode) {
		// Returns -1 when no sound type was stored for this profile mode.
		return pref.getInt(F_DEAF_CUR_TYPE + p_nProfileMode, -1);
	}
	
	public void setCurDeafSndType(int p_nProfileMode, int p_nDeafSndType) {
		SharedPreferences.Editor editor = pref.edit();
		editor.putInt(F_DEAF_CUR_TYPE + p_nProfileMode, p_nDeafSndType);
		editor.commit();
	}
	
	/**
	 * load all selected deaf sounds of different snore types
	 * @return snore sound indices
	 */
	public int[] loadDeafSelectedSndIndices(int p_nProfileMode) {
		// Always reads exactly 9 entries, each -1 when unset; mode 0, type 2 reads
		// "cur_deaf_snd_sel0_2".
		int[] indicies = new int[9];
		for(int i = 0; i < indicies.length; i++)
			indicies[i] = pref.getInt(F_DEAF_SOUND_SELECTED + p_nProfileMode + "_" + i, -1);
		
		return indicies;
	}
	
	
	/**
	 * save the selected index of deaf sound of specified snore type of selected profile
	 */
	public void saveDeafSelectedSndIndex(int p_nProfileMode, int p_nSoundType, int p_nIndex) {
		// The sound type is not bounded, but loadDeafSelectedSndIndices only reads types 0 to 8.
		SharedPreferences.Editor editor = pref.edit();
		editor.putInt(F_DEAF_SOUND_SELECTED + p_nProfileMode + "_" + p_nSoundType, p_nIndex);
		editor.commit();
	}
	
	public int loadTheifAlarmIndex(int p_nProfileMode) {
		// Key is the base, "_" and the mode; -1 when unset.
		return pref.getInt(F_THIEF_SOUND_IDX + "_" + p_nProfileMode, -1);
	}
	
	public void saveTheifAlarmIndex(int p_nProfileMode, int p_nSoundIdx) {
		SharedPreferences.Editor editor = pref.edit();
		editor.putInt(F_THIEF_SOUND_IDX + "_" + p_nProfileMode, p_nSoundIdx);
		editor.commit();
	}
	
	/**
	 * The caller's default is returned when nothing is stored; the snore and alert counts below
	 * follow the same pattern.
	 */
	public int loadSensitivity(int def) {
		return pref.getInt(F_SENSITIVITY, def);
	}
	
	public void saveSensitivity(int sensitivity) {
		SharedPreferences.Editor editor = pref.edit();
		editor.putInt(F_SENSITIVITY, sensitivity);
		editor.commit();
	}
	
	public int loadNumSnores(int def) {
		return pref.getInt(F_NUM_SNORES, def);
	}
	
	public void saveNumSnores(int num_snores) {
		SharedPreferences.Editor editor = pref.edit();
		editor.putInt(F_NUM_SNORES, num_snores);
		editor.commit();
	}
	
	public int loadNumAlerts(int def) {
		return pref.getInt(F_NUM_ALERTS, def);
	}
	
	public void saveNumAlerts(int num_alerts) {
		SharedPreferences.Editor editor = pref.edit();
		editor.putInt(F_NUM_ALERTS, num_alerts);
		editor.commit();
	}
	
	public void saveTimerSettings() {
		SharedPreferences.Editor editor = pref.edit();
		// Start, end and days are written together in one commit.
		editor.putInt(F_TIMER_START, GlobalValues.m_nTimerStart);
		editor.putInt(F_TIMER_END, GlobalValues.m_nTimerEnd);
		editor.putInt(F_TIMER_DAYS, GlobalValues.m_nTimerDays);
		editor.commit();
	}
	
	public void loadTimerSettings() {
		// Defaults are the current fields, so unsaved timer values stay as they are.
		GlobalValues.m_nTimerStart = pref.getInt(F_TIMER_START, GlobalValues.m_nTimerStart);
		GlobalValues.m_nTimerEnd = pref.getInt(F_TIMER_END, GlobalValues.m_nTimerEnd);
		GlobalValues.m_nTimerDays = pref.getInt(F_TIMER_DAYS, GlobalValues.m_nTimerDays);
	}
	
	public void saveCalibration(float val) {
		SharedPreferences.Editor editor = pref.edit();
		editor.putFloat(F_CALIBRATION, val);
		editor.commit();
	}
	
	public float loadCalibration() {
		// Returns -1.0f until a calibration has been saved.
		return pref.getFloat(F_CALIBRATION, -1.0f);
	}
	
	public boolean isPebbleAppInstalled() {
		return pref.getBoolean(F_PEBBLE_APP_INSTALLED, false);
	}
	
	public void updatePebbleAppInstalled() {
		SharedPreferences.Editor editor = pref.edit();
		// Stores true only; no method here writes false.
		editor.putBoolean(F_PEBBLE_APP_INSTALLED, true);
		editor.commit();
	}
}
