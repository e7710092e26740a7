package com.evvinor.snoring;

import android.support.v4.app.FragmentActivity;

import com.evvinor.equalizer.EqualizerView;

/**
 * The home screen.
 */
public class HomeActivity extends FragmentActivity {

	public EqualizerView m_equalizerView;

	public void updateUIForDetectState() {
	}
}
