/*
 * Builds the home screen: a sliding menu beside the main pane, the equalizer, a state label and a
 * Start/Stop button. Start/Stop does not change GlobalValues.m_bDetect itself. It sends
 * BraciProService an ACTION_START_STOP intent asking for the opposite of the current flag.
 * updateUIForDetectState redraws everything from that flag and the saved calibration, so it is
 * public and SoundEngine calls it through PRJFUNC.g_homeActivity after a calibration. The Back key
 * opens DlgExit, and onActivityResult carries out the option chosen there.
 */
package com.evvinor.snoring;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.evvinor.equalizer.EqualizerView;
import com.evvinor.scrollmenu.MyHorizontalScrollView;
import com.evvinor.scrollmenu.SizeCallbackForMain;
import com.evvinor.service.BraciProService;
import com.evvinor.snoring.history.HistoryActivity;
import com.evvinor.snoring.settings.AdvancedSettingsActivity;
import com.uc.popup.DlgExit;
import com.uc.prjcmn.ActivityTask;
import com.uc.prjcmn.PRJFUNC;
import com.uc.prjcmn.SharedPreferencesMgr;

/**
 * The home screen: the equalizer and the Start/Stop toggle, with a menu that slides in beside them.
 */
public class HomeActivity extends FragmentActivity implements View.OnClickListener {

	private static final int REQUEST_EXIT = 1;

	public EqualizerView m_equalizerView;

	private SharedPreferencesMgr m_pPhoneDb;
	private MyHorizontalScrollView m_scrollView;
	private View m_menu;
	private boolean m_bMenuOut = false;
	private TextView m_tvState;
	private Button m_btnStartStop;
	private AutoCalibrationDialog m_dlgCalibration;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home);
		ActivityTask.INSTANCE.add(this);

		// This is the single manager that MainApplication creates, so settings saved here are the
		// ones the rest of the process loads.
		m_pPhoneDb = ((MainApplication) getApplication()).getSharedPreferencesMgrPoint();

		// the menu leaves a quarter of the main pane in sight
		int w = getResources().getDisplayMetrics().widthPixels;
		m_scrollView = (MyHorizontalScrollView) findViewById(R.id.hsv_main);
		m_menu = findViewById(R.id.ll_menu);
		// The menu is pane 0 and the main pane is pane 1. Scroll index 1 makes the first layout
		// scroll past the menu's width, so the screen opens on the main pane. On a 1080-pixel-wide
		// display the menu is given w * 3 / 4 = 810.
		m_scrollView.initViews(new View[] { m_menu, findViewById(R.id.ll_main) }, 1,
				new SizeCallbackForMain(new int[] { w * 3 / 4, w }));

		m_equalizerView = (EqualizerView) findViewById(R.id.v_equalizer);
		m_tvState = (TextView) findViewById(R.id.tv_state);
		m_btnStartStop = (Button) findViewById(R.id.btn_start_stop);
		findViewById(R.id.btn_menu).setOnClickListener(this);
		findViewById(R.id.tv_menu_history).setOnClickListener(this);
		findViewById(R.id.tv_menu_settings).setOnClickListener(this);
		m_btnStartStop.setOnClickListener(this);

		// These globals let the engine and the service reach this screen and its equalizer from
		// other threads and classes.
		PRJFUNC.g_homeActivity = this;
		GlobalValues._equalizerView = m_equalizerView;
		startService(new Intent(this, BraciProService.class));

		updateUIForDetectState();
	}

	@Override
	protected void onDestroy() {
		if (m_dlgCalibration != null)
			m_dlgCalibration.dismiss();
		// They are cleared only if they still point here, so a newer HomeActivity that registered
		// itself is not wiped out by an older one being destroyed.
		if (PRJFUNC.g_homeActivity == this) {
			PRJFUNC.g_homeActivity = null;
			GlobalValues._equalizerView = null;
		}
		ActivityTask.INSTANCE.remove(this);
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_menu:
			// A scroll of 0 reveals the whole menu, and a scroll of the menu's width hides it
			// again. The flag follows only this button's presses.
			m_bMenuOut = !m_bMenuOut;
			m_scrollView.smoothScrollTo(m_bMenuOut ? 0 : m_menu.getWidth(), 0);
			break;
		case R.id.tv_menu_history:
			startActivity(new Intent(this, HistoryActivity.class));
			break;
		case R.id.tv_menu_settings:
			startActivity(new Intent(this, AdvancedSettingsActivity.class));
			break;
		case R.id.btn_start_stop:
			Intent it = new Intent(this, BraciProService.class);
			it.setAction(BraciProService.ACTION_START_STOP);
			// The service receives the wanted state, the opposite of the current m_bDetect, rather
			// than a bare toggle.
			it.putExtra(BraciProService.START, !GlobalValues.m_bDetect);
			startService(it);
			break;
		default:
			break;
		}
	}

	/** Shows whether it listens; the calibration dialog stays up until a calibration is saved. */
	public void updateUIForDetectState() {
		m_tvState.setText(GlobalValues.m_bDetect ? R.string.home_listening : R.string.home_stopped);
		m_btnStartStop.setText(GlobalValues.m_bDetect ? R.string.stop_btn : R.string.start_btn);
		m_equalizerView.setDrawable(GlobalValues.m_bDetect);
		m_equalizerView.invalidate();

		// A negative value means no calibration has been saved, as SoundEngine's constructor also
		// reads it. The dialog opens at most once: only while listening, uncalibrated and with
		// none showing. It is dismissed once the engine's calibrate() saves a value and calls back
		// here.
		boolean bCalibrated = m_pPhoneDb.loadCalibration() >= 0;
		if (GlobalValues.m_bDetect && !bCalibrated && m_dlgCalibration == null) {
			m_dlgCalibration = AutoCalibrationDialog.show(this, false);
		} else if (bCalibrated && m_dlgCalibration != null) {
			m_dlgCalibration.dismiss();
			m_dlgCalibration = null;
		}
	}

	@Override
	public void onBackPressed() {
		// Back never closes the screen directly; the exit dialog's result decides what happens.
		startActivityForResult(new Intent(this, DlgExit.class), REQUEST_EXIT);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Other requests, and a cancelled dialog, change nothing.
		if (requestCode != REQUEST_EXIT || resultCode != RESULT_OK)
			return;

		// A result without the option extra counts as logout, which falls to the default branch
		// and only finishes this screen.
		switch (data.getIntExtra(DlgExit.RESULT_STR, DlgExit.SELECT_OPT_LOGOUT)) {
		case DlgExit.SELECT_OPT_SWITCHOFF:
			// The exit ends the process, and the engine with it; the stop is saved first, so
			// that the service's timer doesn't start listening again on the next run.
			m_pPhoneDb.saveDetectionMode(false);
			finish();
			if (GlobalValues._myService != null)
				GlobalValues._myService.m_handler.sendEmptyMessage(GlobalValues.COMMAND_SYSTEM_EXIT);
			break;
		case DlgExit.SELECT_OPT_RUNINBACK:
			// The activity and the service stay alive; only the task goes behind other apps.
			moveTaskToBack(true);
			break;
		default:
			finish();
			break;
		}
	}
}
