/*
 * Shows the title of the detected signal and closes on the button. GlobalValues._bEnabledActivity
 * is true while this screen is alive, because onCreate sets it and onDestroy clears it.
 */
package com.evvinor.snoring;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.uc.prjcmn.PRJFUNC;

/**
 * Opened by the service on a detection: shows which sound was heard (EXTRA_PARAM, as in
 * PRJFUNC.ConvSignalToInt) until Close.
 */
public class DoorbellDetectedActivity extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_detected);
		GlobalValues._bEnabledActivity = true;

		// A missing extra gives -1, and ConvIntToSignal turns -1 or any other out-of-range value
		// into null, so the layout's own title stays.
		PRJFUNC.Signal signal = PRJFUNC.ConvIntToSignal(getIntent().getIntExtra("EXTRA_PARAM", -1));
		if (signal != null)
			((TextView) findViewById(R.id.tv_title)).setText(signal.nTitleId);
		findViewById(R.id.btn_close).setOnClickListener(this);
	}

	@Override
	protected void onDestroy() {
		GlobalValues._bEnabledActivity = false;
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		finish();
	}
}
