/*
 * Draws the live FFT spectrum of the shared GlobalValues._soundEngine, for bands minIdx up to
 * maxIdx, as a line graph. It also shows up to ten peak frequencies with their values, a detection
 * label, a recording or detecting status, and a threshold line the user can drag. Graph geometry
 * is computed lazily in the first onDraw after layout gives a nonzero width; onTouchEvent needs
 * that geometry and writes the dragged position back into engine.fDeltaThreshold. Nothing is drawn
 * until setDrawable(true) is called, and onCreate clears the stored width so the geometry is
 * rebuilt on the next draw.
 */
package com.evvinor.snoring.engine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.uc.prjcmn.PRJCONST;
import com.uc.prjcmn.PRJFUNC;
import com.evvinor.snoring.GlobalValues;

//define the view to show the detected FFT information
public class FFTView extends View {

	private Paint paint;
	private Paint paintBg;
	private Paint paintText;
	private Paint paintRect;
	private Paint paintDetected;
	private Rect canvasRect = new Rect();
	/**
	 * Vertical pixels per unit of band value; it also converts the threshold to a y position and
	 * back.
	 */
	private float drawScaleH =  10;
	private float drawScaleW =  1;
	/**
	 * Horizontal pixels per FFT band, set in the first draw.
	 */
	private float fDrawStepW = 2;
	private float maxDBToDraw = 300; // y max range
	/**
	 * Y position of value zero, 10 px above the graph bottom.
	 */
	private int drawBaseLine =  0;
	/**
	 * Zero means the geometry has not been computed; it gates both the first-draw setup and touch
	 * handling.
	 */
	private int displayWidth = 0;
	private int displayHeight = 0;
	private Rect graphRect = new Rect();
	private Rect detectRect = new Rect();
	private static final String DETECTED_LABEL = "Detected!";
	/**
	 * False by default, so onDraw returns early until setDrawable(true) is called.
	 */
	private boolean bDrawable = false;
	// y position of the threshold line
	private int thresholdLineY = 0;

	public FFTView(Context context) {
		super(context);
		init();
	}

	public FFTView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public FFTView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	//init the view property        
	private void init() {
		paint = new Paint();
		paint.setColor(Color.GREEN);
		paint.setStrokeWidth(1);
		paint.setStyle(Paint.Style.STROKE);

		paintBg = new Paint();
		paintBg.setStyle(Paint.Style.FILL_AND_STROKE);
		paintBg.setColor(Color.BLACK);
		paintBg.setStrokeWidth(10);

		paintRect = new Paint();
		paintRect.setStyle(Paint.Style.STROKE);
		paintRect.setColor(Color.YELLOW);
		paintRect.setStrokeWidth(2);        		

		paintText = new Paint();
		paintText.setColor(Color.GREEN);
		paintText.setStrokeWidth(1);
		paintText.setStyle(Paint.Style.FILL);
		// Text size scales by device DPI over design DPI, so at twice the design DPI the size is
		// 50.
		paintText.setTextSize(25 * PRJFUNC.DPI / PRJCONST.SCREEN_DPI);
		
		paintDetected = new Paint();
		paintDetected.setColor(Color.WHITE);
		paintDetected.setStrokeWidth(1);
		paintDetected.setTextAlign(Paint.Align.CENTER); 
		paintDetected.setStyle(Paint.Style.FILL);
		paintDetected.setTextSize(40 * PRJFUNC.DPI / PRJCONST.SCREEN_DPI);
	}        	

	public void onCreate() {
		// Clearing the width makes the next onDraw recompute every rectangle and scale, for
		// example after a size change.
		displayWidth = 0;
		displayHeight = 0;
	}
	
	public void setDrawable(boolean p_bDrawable) {
		bDrawable = p_bDrawable;
	}
	
	/**
	 * Reads _soundEngine without a null check; it is called only from onDraw after the null check
	 * there.
	 */
	public boolean isDetecting() {		
		return !GlobalValues._soundEngine.isRecording() && GlobalValues.m_bDetect;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		if (GlobalValues._soundEngine == null || !bDrawable)
			return;
		
		final SoundEngine engine = GlobalValues._soundEngine;
			
		// Before layout getWidth() is 0, so setup waits for the first draw with a real size and
		// then runs once.
		if (displayWidth == 0 && getWidth() > 0) {
			displayWidth = getWidth();
			displayHeight = getHeight();
			
			canvasRect.set(0, 0, getWidth(), getHeight());
			drawScaleW = drawScaleW * displayWidth / (engine.maxIdx - engine.minIdx);
			
			// The graph is inset 10 px on three sides and 50 px at the bottom, which leaves room
			// for the frequency labels drawn 30 px below it.
			graphRect.set(10, 10, displayWidth - 10, displayHeight - 50);
			// The detection label box sits in the left half at the vertical centre and is 40 px
			// tall.
			detectRect.set(graphRect.left + 50, graphRect.centerY() - 20, graphRect.centerX() - 50, graphRect.centerY() + 20);
			
			// Example: a 1000 px graph showing 500 bands gets 2 px per band; with 2000 bands the
			// step is 0.5, so two bands share each pixel column.
			fDrawStepW = (float)graphRect.width() / (engine.maxIdx - engine.minIdx);
			drawBaseLine = graphRect.bottom - 10;
			// Example: baseline 790, threshold 5 and scale 10 put the line at y = 740.
			thresholdLineY = (int)(drawBaseLine - engine.fDeltaThreshold * drawScaleH);
		}
		
		if (canvasRect != null)
			canvas.drawRect(canvasRect, paintBg);

		float last_val = 0;  // for y axis
		int prev_x = 0;
		float cur_x = 0, cur_val = 0;
		double logFFTSize = Math.log10(engine.FFT_SIZE); 
		
		// Draw On!
		for (int idx = engine.minIdx; idx < engine.maxIdx; idx ++)
		{
			float val = engine.fft.getBand(idx);
			
			// keep the largest band value until the next drawn x position
			if (cur_val < val)
				cur_val = val;

			// With step 0.5, the first band leaves cur_x at 0.5 and nothing is drawn; the second
			// makes it 1.0, so one segment is drawn to the larger of the two band values, which
			// keeps peaks visible when bands outnumber pixels.
			cur_x += fDrawStepW;
			
			if ( (int)cur_x > prev_x) {
				// Y is the baseline minus the scaled value because canvas y grows downward.
				canvas.drawLine( graphRect.left + prev_x, drawBaseLine - (drawScaleH * last_val ), graphRect.left + (int)cur_x, drawBaseLine - (drawScaleH * cur_val), paint);

				last_val = cur_val;
				cur_val = 0;
				prev_x = (int)cur_x;
			}
		}
		
		// draw texts
		paintText.setColor(Color.rgb(255, 70, 70));
		String str;
		String strStatus = null;
		// Ends as the number of leading nonzero peak frequencies, at most 10; the first zero stops
		// the listing.
		int nRealMaxCnt = 10;
		
		for (int i = 0; i < 10; i ++)
		{
			if (engine.maxFreqs[i] == 0) {
				nRealMaxCnt = i;
				break;
			}
			
			paintText.setTextAlign(Paint.Align.LEFT);			
			str = String.format("%d : %.2f Hz", i + 1, engine.maxFreqs[i]);
			// Rows are 40 design units apart starting at 50, scaled by the DPI ratio, so row i = 2
			// sits at 130 scaled.
			canvas.drawText(str, graphRect.right * 1 / 2, (i * 40 + 50) * PRJFUNC.DPI / PRJCONST.SCREEN_DPI, paintText);
			
			paintText.setTextAlign(Paint.Align.RIGHT);
			str = String.format("%.4f", engine.maxVals[i]);
			canvas.drawText(str, graphRect.right - 10, (i * 40 + 50) * PRJFUNC.DPI / PRJCONST.SCREEN_DPI, paintText);
		}

		//show a message when detect the sound 
		if (engine.m_bDetected){
			// paintDetected is shared with the status text below, so size and alignment are set
			// again before each use.
			paintDetected.setTextSize(40);
			paintDetected.setTextAlign(Paint.Align.CENTER);
			str = DETECTED_LABEL;
			// The detection number and type are appended directly after the label, joined by an
			// underscore.
			str += PRJFUNC.DETECTED_NUMBER + "_" + PRJFUNC.DETECTED_TYPE;
			canvas.drawText(str, detectRect.centerX(), detectRect.centerY(), paintDetected);
		}
		
		if (isDetecting())
			strStatus = "Detecting...";
		
		// isDetecting requires not recording, so at most one of the two status texts applies.
		if (engine.isRecording())
			strStatus = "Recording...";
		
		if (strStatus != null) {
			paintDetected.setTextSize(24);
			paintDetected.setTextAlign(Paint.Align.RIGHT);
			canvas.drawText(strStatus, graphRect.right - 10, graphRect.bottom - 60, paintDetected);
		}

		// show the sound frequency info
		paintText.setTextAlign(Paint.Align.LEFT);
		str = String.format("Maximum Cnt : %d", nRealMaxCnt);
		canvas.drawText(str, 30, 50, paintText);
		// Yellow is used for the detected count and the threshold line; green is restored
		// afterwards for the axis labels, and the next draw starts again from red.
		paintText.setColor(Color.YELLOW);
		str = String.format("Detected count : %d", SoundEngine.DETECTED_CNT);
		canvas.drawText(str, 30, 100, paintText);
		// draw border
		canvas.drawRect(graphRect, paintRect);
		// draw threshold line
		canvas.drawLine(graphRect.left, thresholdLineY, graphRect.right, thresholdLineY, paintText);

		paintText.setColor(Color.GREEN);

		// The axis labels show the engine's minimum and maximum drawn frequencies truncated to
		// whole hertz.
		str = String.format("%d Hz", (int)engine.minFreqToDraw);
		paintText.setTextAlign(Paint.Align.LEFT);
		canvas.drawText(str, graphRect.left, graphRect.bottom + 30, paintText);

		str = String.format("%d Hz", (int)engine.maxFreqToDraw);
		paintText.setTextAlign(Paint.Align.RIGHT);
		canvas.drawText(str, graphRect.right, graphRect.bottom + 30, paintText);

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {        	
		final SoundEngine engine = GlobalValues._soundEngine;
		// no graph geometry before the first draw
		if (engine == null || displayWidth == 0)
			return false;
		
		if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE)
		{
			// The finger's y position becomes the threshold line, clamped to between the graph top
			// and just above the baseline.
			thresholdLineY = (int) event.getY();
			
			if (graphRect != null && thresholdLineY < graphRect.top)
				thresholdLineY = graphRect.top;
			else if (thresholdLineY > drawBaseLine)
				thresholdLineY = drawBaseLine - 1;        		
			
			// Example: baseline 790, y 740 and scale 10 give a threshold of 5.0; the clamp at
			// baseline minus one keeps it at 0.1 or more.
			engine.fDeltaThreshold = (drawBaseLine - thresholdLineY) / drawScaleH;
		}

		// Claiming every event, including the first down, is what makes the view receive the
		// following move events for dragging.
		return true;
	}
}
