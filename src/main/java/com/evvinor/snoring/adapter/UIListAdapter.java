package com.evvinor.snoring.adapter;

/**
 * What the app's lists tell their screens.
 */
public class UIListAdapter {

	public interface Callback {
		public void onItemClick(int p_nPosition);
	}
}
