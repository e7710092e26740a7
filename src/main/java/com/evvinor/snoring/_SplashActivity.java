/*
 * Runs as the start screen: it measures the display, builds the shared layout scaler and font
 * size, and loads saved user info. It then either goes straight to HomeActivity or, after a
 * one-second delay, rebuilds and loads the detection data before routing to the terms or home
 * screen. Going straight home (a resume) needs both a user name already in GlobalValues and match
 * rates already in SoundEngine; otherwise the full path runs. Every exit route starts the next
 * activity and finishes this one.
 */
package com.evvinor.snoring;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.uc.prjcmn.ActivityTask;
import com.uc.prjcmn.PRJCONST;
import com.uc.prjcmn.PRJFUNC;
import com.uc.prjcmn.RS;
import com.uc.prjcmn.SharedPreferencesMgr;
import com.evvinor.lib.LayoutLib;
import com.evvinor.snoring.engine.SoundEngine;
import com.evvinor.snoring.help.TermsActivity;
import com.evvinor.snoring.photoslider.PhotoSliderActivity;

import java.io.File;

public class _SplashActivity extends Activity implements View.OnClickListener
{	
    private final String TAG = "_SplashActivity";
    
	private Context mContext;
	/**
	 * True means the detection data is already in memory, so preparation is skipped and
	 * HomeActivity opens at once.
	 */
	public boolean m_bResume;
	SharedPreferencesMgr 	m_pPhoneDb;
	
	//=============================================================================================
	// PROCESSING FUNCTION
	//=============================================================================================
	protected void onCreate(Bundle savedInstanceState)	{
		super.onCreate(savedInstanceState);
	    setContentView(R.layout.activity_splash);

	    // Paired with the remove in onDestroy, so the activity stays registered only for its
	    // lifetime.
	    ActivityTask.INSTANCE.add( this );
	    
		mContext = this;
		
		// Must run first: it fills the PRJFUNC screen fields, mGrp and DEFAULT_SCREEN, which
		// updateLCD and the scaleView check below read.
		getScreenInfo();
		
		m_pPhoneDb = ((MainApplication)getApplication()).getSharedPreferencesMgrPoint();	
		m_pPhoneDb.setScreenInfo();
		
		updateLCD();
		
		m_bResume = false;
		
		if (!PRJFUNC.DEFAULT_SCREEN)		
			scaleView();
		
		// An empty or null name means static state did not survive, so saved user info is loaded
		// and the full preparation path runs; a present name marks a resume.
		if (GlobalValues.m_stUserName == null || GlobalValues.m_stUserName.isEmpty())
			m_pPhoneDb.loadUserInfo();
		else
			m_bResume = true;
		
		// The start time is set only while the time-check file is absent.
		File timeFile = PRJFUNC.getTimeCheckFile();
		
		if(!timeFile.exists()){
			PRJFUNC.setStartTime();
		}

		// Even a resume takes the full path when match rates are missing, because only the delayed
		// task loads them.
		if (SoundEngine.DELTA_MATCH_RATES == null)
			m_bResume = false;
		
		if (!m_bResume) {
			// prepare the detection data after a short delay
			new Handler().postDelayed(new Runnable() {			    	
			    @Override
			    public void run() {
		    		// Any stored DB version other than DB_VERSION triggers a rebuild: the data dir is
		    		// wiped, then re-extracted, then loaded, and only then is the version saved.
		    		// Saving the version first would skip the rebuild after an interrupted run.
		    		if(m_pPhoneDb.getDbVersion() != PRJCONST.DB_VERSION)	{
		    			PRJFUNC.deleteFile(new File(PRJFUNC.getDeafRootDir()), false);
	    				PRJFUNC.extractDeafData(mContext);
	    				PRJFUNC.releaseDetectDataFromDb(mContext);
	    				m_pPhoneDb.setCurDbVersion();
		    		}

		    		// Match rates are loaded for the current profile mode only if nothing is
		    		// loaded yet, so a value set elsewhere is kept.
		    		if (SoundEngine.DELTA_MATCH_RATES == null){
		    			SoundEngine.DELTA_MATCH_RATES = m_pPhoneDb.loadMatchingRatesDelta(PRJFUNC.getCurProfileMode());
		    		}
			    	// Runs after any database rebuild and after the match rates are loaded, so it
			    	// sees the current data.
			    	PRJFUNC.initDetectData(_SplashActivity.this);
	
					// A first run goes to the terms screen; any other run goes home.
					if (GlobalValues._firstRun)	{			
						goToTermsActivity();
					}							
					else {
						if (GlobalValues.m_stUserName.equals(""));
						goToHomeActivity();
					}
			    }
			}, 1000);
		} else {
			// The resume path goes home without the delay or any data loading.
			goToHomeActivity();
		}
	}
	
	protected void onDestroy(){
		releaseValues();
		ActivityTask.INSTANCE.remove( this );
		super.onDestroy();		
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret_value = false;
		// Back only finishes the splash and reports the key as unhandled; all other keys go to the
		// default handling.
		if(keyCode == KeyEvent.KEYCODE_BACK)
		{
			goBack();			
		}
		else
		{
			ret_value = super.onKeyDown(keyCode, event);
		}		
		
		return ret_value;
	}
	
	@Override
	public void onClick(View v) {
		v.getId();
	};
	
	
	//=============================================================================================
	// CUSTOM FUNCTION SECTION
	//=============================================================================================
    private void releaseValues(){
    }
	
	private void updateLCD()
	{
		// Normally already set by getScreenInfo, so this reset runs only if mGrp is still null.
		if (PRJFUNC.mGrp == null){
			PRJFUNC.resetGraphValue(mContext);
		}		

		TextView _tv = (TextView) findViewById(R.id.tv_test);
		PRJFUNC.setTextViewFont(mContext, _tv, PRJCONST.FONT_OpenSansBold);
		_tv.setOnClickListener(this);
		
		_tv = (TextView) findViewById(R.id.tv_normal);
		PRJFUNC.setTextViewFont(mContext, _tv, PRJCONST.FONT_OpenSansBold);
		_tv.setOnClickListener(this);
		
		findViewById(R.id.frm_buttons).setVisibility(View.INVISIBLE);
	}
	
	private void scaleView() {
		LayoutLib mGrp = PRJFUNC.mGrp;
		if (mGrp == null) {
		}
	}
	
	private void goBack() {
		finish();
	}
	
	private void getScreenInfo() {
		Rect rect= new Rect();
		getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
		// The top of the visible display frame gives the status bar height.
		PRJFUNC.H_STATUSBAR = rect.top;
		
		final DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
		PRJFUNC.DPI = displayMetrics.densityDpi;
		PRJFUNC.W_LCD = displayMetrics.widthPixels;
		PRJFUNC.H_LCD = displayMetrics.heightPixels;
		
		// Width is forced to be the shorter side, so a 1280x800 landscape report becomes W=800,
		// H=1280 and the scale factors do not depend on orientation.
		if (PRJFUNC.W_LCD > PRJFUNC.H_LCD) {
			int n1 = PRJFUNC.W_LCD;
			PRJFUNC.W_LCD = PRJFUNC.H_LCD;
			PRJFUNC.H_LCD = n1;
		}
		
		// X and Y scale factors are the device size divided by the design size
		// PRJCONST.SCREEN_WIDTH by SCREEN_HEIGHT.
		float f1 = (float)PRJFUNC.W_LCD / PRJCONST.SCREEN_WIDTH;
		float f2 = (float)PRJFUNC.H_LCD / PRJCONST.SCREEN_HEIGHT;
		RS.X_Z = f1;
		RS.Y_Z = f2;
	 			
		//****************************
		// 		For Lib
		//****************************		
		PRJFUNC.mGrp = new LayoutLib(PRJCONST.SCREEN_DPI, PRJFUNC.DPI, f1, f2, displayMetrics.density);
		// Only an 800x1232 screen (font size 25) or a 480-wide screen (font size 12) changes the
		// default font size; other sizes keep it.
		if (PRJFUNC.W_LCD == 800 && PRJFUNC.H_LCD == 1232)
			RS.DEFAULT_FONTSIZE = 25;
		else if (PRJFUNC.W_LCD == 480)
			RS.DEFAULT_FONTSIZE = 12;
		
		// DEFAULT_SCREEN is true only when width, height and DPI all match the design values, and
		// then onCreate skips scaleView.
		if (PRJFUNC.W_LCD == PRJCONST.SCREEN_WIDTH && PRJFUNC.H_LCD == PRJCONST.SCREEN_HEIGHT
				&& PRJFUNC.DPI == PRJCONST.SCREEN_DPI)
			PRJFUNC.DEFAULT_SCREEN = true;
		else
			PRJFUNC.DEFAULT_SCREEN = false;
	}
	
    //=============================================================================================
    // CHANGE ACTIVITY SECTION
    //=============================================================================================
    protected void goToTermsActivity(){    
		// Each navigation method finishes the splash after starting the next screen, so Back
		// cannot return here.
		Intent it = new Intent( this, TermsActivity.class);	
		startActivity(it);
    	finish();
    }

    protected void goToHomeActivity() {
		Intent it = new Intent( this, HomeActivity.class);	
		startActivity(it);
    	finish();  
    }
    
    protected void goToPhotoSlidingActivity() {
		Intent it = new Intent( this, PhotoSliderActivity.class);	
		// The slider reads its content mode and button label from these two extras.
		it.putExtra("com.evvinor.snoring.photoslider.CONTENT", PhotoSliderActivity.GETTING_STARTED_CONTENT);
		it.putExtra("com.evvinor.snoring.photoslider.BUTTON", R.string.start_btn);
		startActivity(it);
    	finish();  
    }
}
