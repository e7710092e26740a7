/*
 * Edits the timer's start and end (in minutes since midnight) and its repeat days (a seven-bit
 * mask), all kept in GlobalValues. On creation it takes over the host activity's current fragment
 * and title and hides the previous fragment. When its view is destroyed it restores them, saves
 * the timer settings and reschedules alarms. The day toggles and both time pickers write straight
 * into GlobalValues and then refresh the repeat description text.
 */
package com.evvinor.snoring.settings;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.ToggleButton;

import com.uc.prjcmn.PRJFUNC;
import com.uc.prjcmn.SharedPreferencesMgr;
import com.evvinor.snoring.GlobalValues;
import com.evvinor.snoring.R;

/**
 * TimerFragment: edits the timer start/end times and repeat days
 */
public class TimerFragment extends Fragment implements View.OnClickListener, TimePicker.OnTimeChangedListener {

	private static final String TAG = "TimerFragment";
	private AdvancedSettingsActivity mActivity;
	private Fragment m_oldFragment;
	private String m_strOldTitle;

	private TimePicker m_tpStart;
	private TimePicker m_tpEnd;
	private TextView m_tvRepeatDesc;
	private String m_strRepeatDescEmpty;
	private String m_strRepeatDescAlways;
	private String m_strRepeatDescFilled;
	private String[] m_strDayNames;
	private String m_strRepeatDesc;

	// Days
	private final int[] DAY_IDS = {
		R.id.tb_sun,
		R.id.tb_mon,
		R.id.tb_tue,
		R.id.tb_wed,
		R.id.tb_thu,
		R.id.tb_fri,
		R.id.tb_sat
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.d(TAG, "onCreateView");

		View v = inflater.inflate(R.layout.fragment_timer_options, container, false);

		mActivity = (AdvancedSettingsActivity)getActivity();
		// The previous fragment and title are kept so onDestroyView can restore them.
		m_oldFragment = mActivity.m_curFragment;
		m_strOldTitle = mActivity.m_tvTitle.getText().toString();
		mActivity.m_curFragment = this;
		mActivity.m_tvTitle.setText(mActivity.getString(R.string.setting_alert_title));

		// without a previous fragment, hide the settings fragment
		if (m_oldFragment == null)
			PRJFUNC.hideFragment(mActivity, mActivity.m_settingsFragment);
		else
			PRJFUNC.hideFragment(mActivity, m_oldFragment);

		updateLCD(v);

		if (!PRJFUNC.DEFAULT_SCREEN) {
		}

		return v;
	}

	@Override
	public void onDestroyView() {
		Log.d(TAG, "onDestroyView");

		// Restores the previous state only if no other fragment has become current since.
		if (mActivity.m_curFragment == this) {
			mActivity.m_curFragment = m_oldFragment;
			mActivity.m_tvTitle.setText(m_strOldTitle);
			if (mActivity.m_curFragment == null)
				PRJFUNC.showFragment(mActivity, mActivity.m_settingsFragment);
			else
				PRJFUNC.showFragment(mActivity, m_oldFragment);
		}

		// save settings to preferences
		SharedPreferencesMgr phoneDb = new SharedPreferencesMgr(mActivity);
		// Runs on every view teardown, whether or not anything changed, and is followed by an
		// alarm reschedule.
		phoneDb.saveTimerSettings();

		PRJFUNC.rescheduleAlarms(mActivity);

		super.onDestroyView();
	}

	/**
	 * Initialization
	 */
	private void updateLCD(View v) {
		Log.d(TAG, "updateLCD");

		if (PRJFUNC.mGrp == null)
			PRJFUNC.resetGraphValue(mActivity);

		Log.d(TAG, "Start: " + GlobalValues.m_nTimerStart +
				", end: " + GlobalValues.m_nTimerEnd +
				", days: " + GlobalValues.m_nTimerDays);

		m_tpStart = (TimePicker)v.findViewById(R.id.time_start);
		// For example, a start of 450 shows as 7:30. The listener is attached after the values are
		// set, so this setup does not call onTimeChanged.
		m_tpStart.setCurrentHour(GlobalValues.m_nTimerStart / 60);
		m_tpStart.setCurrentMinute(GlobalValues.m_nTimerStart % 60);
		m_tpStart.setIs24HourView(true);
		m_tpStart.setOnTimeChangedListener(this);

		m_tpEnd = (TimePicker)v.findViewById(R.id.time_end);
		m_tpEnd.setCurrentHour(GlobalValues.m_nTimerEnd / 60);
		m_tpEnd.setCurrentMinute(GlobalValues.m_nTimerEnd % 60);
		m_tpEnd.setIs24HourView(true);
		m_tpEnd.setOnTimeChangedListener(this);

		m_tvRepeatDesc = (TextView)v.findViewById(R.id.tv_repeat_desc);
		m_strRepeatDesc = getResources().getString(R.string.timer_repeat_desc);
		m_strRepeatDescEmpty = getResources().getString(R.string.timer_repeat_desc_empty);
		m_strRepeatDescAlways = getResources().getString(R.string.timer_repeat_desc_always);
		m_strDayNames = new String[7];

		final int[] _dayIds = {
			R.string.day_sun,
			R.string.day_mon,
			R.string.day_tue,
			R.string.day_wed,
			R.string.day_thu,
			R.string.day_fri,
			R.string.day_sat
		};

		for (int i = 0; i < 7; i++) {
			ToggleButton tb = (ToggleButton)v.findViewById(DAY_IDS[i]);
			// Bit i matches DAY_IDS[i], from Sunday as bit 0 to Saturday as bit 6. For example,
			// 0x3e checks Monday to Friday.
			tb.setChecked((GlobalValues.m_nTimerDays & (1 << i)) != 0);
			tb.setOnClickListener(this);
			m_strDayNames[i] = getResources().getString(_dayIds[i]);
		}
		// Called after the loop because it needs m_strDayNames.
		daysUpdated();

		v.findViewById(R.id.btn_ok).setOnClickListener(this);
	}

	private void daysUpdated() {
		// Stays null unless some, but not all, days are set with distinct start and end.
		// timeUpdated treats null as a signal to recompute.
		m_strRepeatDescFilled = null;
		if (((GlobalValues.m_nTimerDays & 0x7f) == 0) ||
			(GlobalValues.m_nTimerStart == GlobalValues.m_nTimerEnd)) {
			// No repeats
			m_tvRepeatDesc.setText(m_strRepeatDescEmpty);
		} else if ((GlobalValues.m_nTimerDays & 0x7f) == 0x7f) {
			// All repeats
			m_strRepeatDescFilled = m_strRepeatDescAlways;

			m_tvRepeatDesc.setText(m_strRepeatDescFilled);
		} else {
			// Some repeats, listed starting from Monday
			String days = "";
			for (int j = 0; j < 7; j++) {
				// j=0..6 visits i=1..6 and then 0, so Sunday is listed last. For example, mask
				// 0x41 lists Saturday and then Sunday.
				int i = (j + 1) % 7;
				if ((GlobalValues.m_nTimerDays & (1 << i)) != 0) {
					if (days != "")
						days += ", ";
					days += m_strDayNames[i];
				}
			}
			m_strRepeatDescFilled = String.format(m_strRepeatDesc, days);

			m_tvRepeatDesc.setText(m_strRepeatDescFilled);
		}
	}

	private void timeUpdated() {
		// time was updated; equal start and end means no repeats
		if (GlobalValues.m_nTimerStart == GlobalValues.m_nTimerEnd) {
			m_tvRepeatDesc.setText(m_strRepeatDescEmpty);
		} else if (m_strRepeatDescFilled != null) {
			m_tvRepeatDesc.setText(m_strRepeatDescFilled);
		} else {
			daysUpdated();
		}
	}

	@Override
	public void onClick(View v) {
		Log.d(TAG, "onClick " + v);

		switch (v.getId()) {
		default:
			// A toggle has already changed its checked state when onClick fires, so isChecked
			// gives the new value.
			for (int i = 0; i < 7; i++) {
				if (v.getId() == DAY_IDS[i]) {
					ToggleButton tb = (ToggleButton)v;
					if (tb.isChecked())
						GlobalValues.m_nTimerDays |= 1 << i;
					else
						GlobalValues.m_nTimerDays &= ~(1 << i);

					daysUpdated();
					// Leaves the for loop only; the break below leaves the switch.
					break;
				}
			}
			break;
		case R.id.btn_ok:
			PRJFUNC.doTimeCheckAlert(mActivity, R.string.time_expired_timer);
			mActivity.goBack();
			break;
		}
	}

	@Override
	public void onTimeChanged(TimePicker tp, int hour, int min) {
		Log.d(TAG, "onTimeChanged " + tp + " " + hour + ":" + min);

		// For example, 22:15 is stored as 1335.
		int newTime = hour * 60 + min;
		switch (tp.getId()) {
		case R.id.time_start:
			GlobalValues.m_nTimerStart = newTime;
			break;
		case R.id.time_end:
			GlobalValues.m_nTimerEnd = newTime;
			break;
		default:
			// Events from any other picker return without refreshing the text.
			return;
		}

		timeUpdated();
	}

}
