package com.evvinor.snoring;

import android.app.Application;

import com.evvinor.snoring.engine.SoundEngine;
import com.evvinor.snoring.history.HistoryStorage;
import com.uc.prjcmn.LicensingMgr;
import com.uc.prjcmn.SharedPreferencesMgr;

/**
 * Loads the stored settings into GlobalValues when the process starts, and holds the one
 * SharedPreferencesMgr that the screens and the service share.
 */
public class MainApplication extends Application {

	private SharedPreferencesMgr m_pPhoneDb;

	@Override
	public void onCreate() {
		super.onCreate();

		SoundEngine.RECORD_DIR = getFilesDir().getPath();
		HistoryStorage.init(this);
		LicensingMgr.init(this);

		m_pPhoneDb = new SharedPreferencesMgr(this);
		m_pPhoneDb.loadDetectedActInfo();
		m_pPhoneDb.loadTimerSettings();
		m_pPhoneDb.loadProfileInfo();
		GlobalValues._firstRun = m_pPhoneDb.getFirstRunTime() == 0;
	}

	public SharedPreferencesMgr getSharedPreferencesMgrPoint() {
		return m_pPhoneDb;
	}
}
