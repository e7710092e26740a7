/*
 * Shows the terms on the first run. Accept stores the current time as the first-run time and
 * clears GlobalValues._firstRun. MainApplication then no longer sees a first-run time of 0, so
 * later starts are not treated as first runs. Accept then opens the getting-started pictures with
 * the start label and finishes this screen, so Back doesn't return to it. Decline only finishes.
 */
package com.evvinor.snoring.help;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.evvinor.snoring.GlobalValues;
import com.evvinor.snoring.MainApplication;
import com.evvinor.snoring.R;
import com.evvinor.snoring.photoslider.PhotoSliderActivity;

/**
 * The terms of use, shown on the first run. Accept stores the first-run time and goes on to the
 * getting-started pictures; Decline leaves.
 */
public class TermsActivity extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_terms);

		findViewById(R.id.btn_accept).setOnClickListener(this);
		findViewById(R.id.btn_decline).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_accept:
			((MainApplication) getApplication()).getSharedPreferencesMgrPoint().setFirstRunTime(System.currentTimeMillis());
			GlobalValues._firstRun = false;

			Intent it = new Intent(this, PhotoSliderActivity.class);
			it.putExtra("com.evvinor.snoring.photoslider.CONTENT", PhotoSliderActivity.GETTING_STARTED_CONTENT);
			it.putExtra("com.evvinor.snoring.photoslider.BUTTON", R.string.start_btn);
			startActivity(it);
			finish();
			break;
		case R.id.btn_decline:
			finish();
			break;
		default:
			break;
		}
	}
}
