/*
 * Settings screen. SettingsFragment lists a single entry, and tapping it stacks a TimerFragment
 * over the list in frm_container through PRJFUNC.addFragment, which puts it on the back stack.
 * Back and goBack pop the top fragment, or finish the activity when nothing is stacked. Each
 * activity result is offered to LicensingMgr before anything else.
 */
package com.evvinor.snoring.settings;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.evvinor.snoring.R;
import com.uc.prjcmn.LicensingMgr;
import com.uc.prjcmn.PRJFUNC;

/**
 * Settings: a title over the list of settings, over which each setting's fragment opens.
 */
public class AdvancedSettingsActivity extends FragmentActivity {

	public Fragment m_curFragment;
	public TextView m_tvTitle;
	public Fragment m_settingsFragment;

	/** The list of settings. */
	public static class SettingsFragment extends ListFragment {
		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);
			setListAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1,
					new String[] { getString(R.string.setting_alert_title) }));
		}

		@Override
		public void onListItemClick(ListView l, View v, int position, long id) {
			// The list has one entry, so any position opens the timer settings.
			PRJFUNC.addFragment(getActivity(), new TimerFragment());
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings);

		m_tvTitle = (TextView) findViewById(R.id.tv_title);
		m_settingsFragment = new SettingsFragment();
		// The list is added without a back-stack entry, so popping never removes it and goBack
		// finishes once only the list remains.
		getSupportFragmentManager().beginTransaction().add(R.id.frm_container, m_settingsFragment).commit();
	}

	@Override
	public void onBackPressed() {
		goBack();
	}

	public void goBack() {
		if (getSupportFragmentManager().getBackStackEntryCount() > 0)
			getSupportFragmentManager().popBackStack();
		else
			finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only when LicensingMgr reports that it did not handle the result is the result passed to
		// the superclass, which forwards it to the fragments.
		if (!LicensingMgr.handleActivityResult(requestCode, resultCode, data))
			super.onActivityResult(requestCode, resultCode, data);
	}
}
