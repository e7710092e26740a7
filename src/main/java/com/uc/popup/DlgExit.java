/*
 * Shows a centered, untitled dialog-style activity with a transparent background that keeps the
 * screen on while open. It lets the user pick between switching off and running in the background,
 * then returns the choice to whoever launched it. updateLCD finds the option images and wires
 * every click to onClick, which records the pick in m_nOption and redraws the selection. OK sends
 * the pick back with RESULT_OK, and Back ends with RESULT_CANCELED.
 */
package com.uc.popup;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.ImageView;

import com.evvinor.snoring.R;

public class DlgExit extends Activity implements OnClickListener {

	private ImageView m_ivLogout;
	private ImageView m_ivSwitchOff;
	private ImageView m_ivRunInBack;

	public final static String RESULT_STR = "SELECT_ITEM";
	public final static int SELECT_OPT_LOGOUT 		= 1;
	public final static int SELECT_OPT_SWITCHOFF	= 2;
	public final static int SELECT_OPT_RUNINBACK	= 3;

	/**
	 * Starts at LOGOUT, so pressing OK without tapping an option returns 1 and shows neither
	 * option image as selected.
	 */
	private int m_nOption			= SELECT_OPT_LOGOUT;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.requestWindowFeature(Window.FEATURE_NO_TITLE); 
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		getWindow().setFlags(
				LayoutParams.FLAG_KEEP_SCREEN_ON,
				LayoutParams.FLAG_KEEP_SCREEN_ON);

		getWindow().setGravity(Gravity.CENTER);
		setContentView(R.layout.dlg_exit);

		// Must run before updateUIOptions, which dereferences the two image views that updateLCD
		// assigns.
		updateLCD();

		updateUIOptions();
		
	}

	@Override
	public void onBackPressed() {
		// The cancel result is set before the default back handling finishes the activity, so the
		// caller sees RESULT_CANCELED.
		onCancel();
		super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.frm_switch_off:
			m_nOption		= SELECT_OPT_SWITCHOFF;
			updateUIOptions();
			break;
		case R.id.frm_runinback:
			m_nOption		= SELECT_OPT_RUNINBACK;
			updateUIOptions();
			break;
		case R.id.tv_ok:
			onSelect();
			break;
		default:			break;
		}
	}
	
	private void updateUIOptions() {
		// At most one image is selected; with LOGOUT both are cleared.
		m_ivSwitchOff.setSelected(m_nOption == SELECT_OPT_SWITCHOFF);
		m_ivRunInBack.setSelected(m_nOption == SELECT_OPT_RUNINBACK);
	}
	
	private void updateLCD() {

		m_ivSwitchOff 	= (ImageView)findViewById(R.id.iv_opt_switchoff);
		m_ivRunInBack	= (ImageView)findViewById(R.id.iv_opt_runinback);

		findViewById(R.id.frm_switch_off).setOnClickListener(this);
		findViewById(R.id.frm_runinback).setOnClickListener(this);

		findViewById(R.id.tv_ok).setOnClickListener(this);
	}

	private void onSelect() {
		// Reuses the launching intent, so the caller's own extras come back alongside the chosen
		// option.
		Intent intent = getIntent();
		intent.putExtra(RESULT_STR, m_nOption);
		setResult(RESULT_OK, intent);
		finish();
	}

	private void onCancel() {
		setResult(RESULT_CANCELED);
		finish();
	}
}
