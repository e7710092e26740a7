package com.evvinor.snoring.history;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.evvinor.snoring.R;

/**
 * The snore history: a day's summary, over which a day's details open.
 */
public class HistoryActivity extends FragmentActivity {

	public Fragment m_curFragment;
	private HistoryFragment m_historyFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_history);

		// after a restart the fragment manager has brought back the summary and any details
		m_historyFragment = (HistoryFragment)getSupportFragmentManager().findFragmentByTag("summary");
		if (m_historyFragment == null) {
			m_historyFragment = new HistoryFragment();
			getSupportFragmentManager().beginTransaction().add(R.id.frm_container, m_historyFragment, "summary").commit();
		}
		m_curFragment = m_historyFragment;
	}

	@Override
	public void onBackPressed() {
		// an open details fragment closes first
		if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
			getSupportFragmentManager().popBackStack();
			m_curFragment = m_historyFragment;
		} else {
			finish();
		}
	}
}
