/*
 * Shows an AlertDialog whose content is the dialog_autocalibration layout; the static show()
 * creates one, applies the cancellable flag, displays it and returns it so the caller can dismiss
 * it later.
 */
package com.evvinor.snoring;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;

public  class AutoCalibrationDialog extends AlertDialog {
	
	private Context mContext;
	
	public AutoCalibrationDialog( Context ctx ) {
		super( ctx );
		mContext = ctx;
	}

	@Override
	protected void onCreate( Bundle icicle ) {
		super.onCreate( icicle );

		setContentView( R.layout.dialog_autocalibration );		
	}
	
	public static AutoCalibrationDialog show( Context ctx, boolean cancellable ) {
		AutoCalibrationDialog dlg = new AutoCalibrationDialog( ctx );
		dlg.setCancelable( cancellable );
		dlg.show(); 
		
		return dlg;
	}
}
