package com.uc.prjcmn;

import android.app.Activity;

import java.util.ArrayList;

/**
 * The activities of the app that are alive, in the order they were created.
 */
public enum ActivityTask {
	INSTANCE;

	private final ArrayList<Activity> m_activities = new ArrayList<Activity>();

	public void add(Activity act) {
		m_activities.add(act);
	}

	public void remove(Activity act) {
		m_activities.remove(act);
	}
}
