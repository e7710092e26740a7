/*
 * Detects when a ScrollView has stopped scrolling. After startScrollerTask it polls the vertical
 * offset every 100 ms and notifies the registered listener once two consecutive readings match.
 */
package com.evvinor.scrollmenu;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class MyScrollView extends ScrollView {
private static final String TAG = "MyScrollView";
private OnScrollStoppedListener onScrollStoppedListener;

public interface OnScrollStoppedListener{
    void onScrollStopped();
}
public MyScrollView(Context context, AttributeSet attrs) {
	super(context, attrs);
}
public void setOnScrollStoppedListener(OnScrollStoppedListener listener){
    onScrollStoppedListener = listener;
}

private int initialPosition;
private int newCheck = 100;
private boolean m_bRunning = false;
private Runnable scrollerTask;

/**
 * m_bRunning stops a second call from starting another polling chain while one is active.
 */
public void startScrollerTask(){
	if ( m_bRunning == false ){
		m_bRunning = true;
		initialPosition = getScrollY();
		MyScrollView.this.postDelayed(scrollerTask, newCheck);		
	}
}
{
    // Built in an instance initializer, so it exists as soon as construction finishes and before
    // any polling can start.
    scrollerTask = new Runnable() {

        @Override
        public void run() {

            int newPosition = getScrollY();
            if(initialPosition - newPosition == 0){//has stopped
                if(onScrollStoppedListener!=null){
                    
                    onScrollStoppedListener.onScrollStopped();
                }

                m_bRunning = false;
            }else{
                // Still moving, so it records the new offset and polls again after newCheck ms.
                initialPosition = getScrollY();
                MyScrollView.this.postDelayed(scrollerTask, newCheck);
            }
        }
    };
}
}
