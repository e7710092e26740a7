/*
 * Draws a square clock face for snore times: an outer ring, 60 tick marks, the labels 12, 3, 6 and
 * 9, and one dot per snore. The constructor reads the colours from XML attributes, and init builds
 * a paint from each of them. onSizeChanged works out every radius, stroke width and label position
 * from the view size, and onDraw only reads those values. setSnores turns raw times into angles in
 * degrees, which onDraw draws on a ring inside the labels.
 */
package com.evvinor.snoring.history;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.evvinor.snoring.R;

/**
 * Snore clock view
 */
public class SnoreClockView extends View {
	
	private static final String[] mHourLblTxt = {
		"12", "3", "6", "9" };
	
	private Paint mCirclePaint;
	private Paint mHourTickPaint;
	private Paint mMinTickPaint;
	private Paint mHourLabelsPaint;
	private Paint mSnoreDotsPaint;
	
	private int cx;
	private int cy;
	private int mCircleRadius;
	private int mHourTickRad;
	private int mMinTickRad;
	
	private RectF mHourRectf;
	private RectF mMinRectf;
	private RectF mSnoreRectf;
	
	private int mHourTickLen;
	private int mMinTickLen;
	
	private int mHourLblRad;
	private int[] mHourLblX = new int[4];
	private int[] mHourLblY = new int[4];

	private int mSnoreDotSize;
	private int mSnoreDotsRad;
	/**
	 * Dot angles in degrees, in Canvas arc terms (0 is 3 o'clock, increasing clockwise); null
	 * until setSnores is first called, and onDraw then skips the dots.
	 */
	private float [] mDots;
	
	private int[] mSnores;

	private int mCircleColor;
	private int mMinuteTicksColor;
	private int mHourTicksColor;
	private int mHourLabelsColor;
	private int mSnoreDotsColor;

	/**
	 * @param context
	 * @param attrs
	 */
	public SnoreClockView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		final TypedArray a = context.getTheme().obtainStyledAttributes(
				attrs,
				R.styleable.SnoreClockView,
				0, 0);

		try {
			// A missing attribute gives 0, which is a transparent colour.
			mCircleColor 		= a.getColor(R.styleable.SnoreClockView_circleColor, 0);
			mMinuteTicksColor	= a.getColor(R.styleable.SnoreClockView_minuteTicksColor, 0);
			mHourTicksColor 	= a.getColor(R.styleable.SnoreClockView_hourTicksColor, 0);
			mHourLabelsColor 	= a.getColor(R.styleable.SnoreClockView_hourLabelsColor, 0);
			mSnoreDotsColor 	= a.getColor(R.styleable.SnoreClockView_snoreDotsColor, 0);

		} finally {
			// Recycling in finally returns the TypedArray even if a lookup throws.
			a.recycle();
		}

		// Must run after the colours are read, because each paint takes its colour from these
		// fields.
		init();
	}

	/**
	 * Converts snore times into dot angles on the clock face and redraws.
	 * 
	 * @param snores
	 */
	public void setSnores(int[] snores) {
		mSnores = snores;
		// snores must not be null. The dot array is rebuilt at the same length each call, so the
		// previous dots are replaced.
		mDots = new float[snores.length];
		for (int i = 0; i < snores.length; i++) {
			// Integer division maps 120 units to one degree, so one full turn is 43200 units.
			// Adding 270 puts zero at 12 o'clock. For example, 3600 gives 3600/2/60 = 30, and
			// (30+270)%360 = 300, which is the first hour tick past 12.
			mDots[i] = (mSnores[i] / 2 / 60 + 270 /* which is -90 */ ) % 360; 
		}
		invalidate();
	}

	/**
	 * Creates the paints.
	 */
	private void init() {
		mCirclePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mCirclePaint.setColor(mCircleColor);
		mCirclePaint.setStyle(Paint.Style.STROKE);

		mHourTickPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mHourTickPaint.setColor(mHourTicksColor);
		mHourTickPaint.setStyle(Paint.Style.STROKE);
		
		mMinTickPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mMinTickPaint.setColor(mMinuteTicksColor);
		mMinTickPaint.setStyle(Paint.Style.STROKE);

		mHourLabelsPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mHourLabelsPaint.setColor(mHourLabelsColor);
		mHourLabelsPaint.setStyle(Paint.Style.STROKE);

		mSnoreDotsPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mSnoreDotsPaint.setColor(mSnoreDotsColor);
		mSnoreDotsPaint.setStyle(Paint.Style.STROKE);
		mSnoreDotsPaint.setStrokeCap(Paint.Cap.ROUND);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int d;
		int mindiam = Math.min(getSuggestedMinimumWidth(), getSuggestedMinimumHeight());
		// A spec size of 0 (UNSPECIFIED) falls back to the suggested minimum through the max
		// below. For example, 400x600 measures as 400x400.
		int specdiam = Math.min(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));

		/* keep aspect ratio */
		d = Math.max(mindiam, specdiam);
		
		setMeasuredDimension(d, d);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		cx = w / 2;
		cy = h / 2;
		
		int halfMinSide = Math.min(cx, cy);

		// With w=h=360: halfMinSide=180 and stroke=30, so the ring is centred at radius 165 and
		// its outer edge touches the view edge.
		int circleStroke = halfMinSide / 6;
		mCirclePaint.setStrokeWidth(circleStroke);
		mCircleRadius = halfMinSide - circleStroke / 2;

		// Continuing the example: tickRad=150, hour ticks are 30 long and minute ticks are 15, so
		// the hour-tick radius is 150-7-15=128.
		int tickRad = halfMinSide - circleStroke;
		mHourTickLen = circleStroke;
		mMinTickLen = mHourTickLen / 2;
		mHourTickRad = tickRad - mMinTickLen / 2 - mHourTickLen / 2;
		mMinTickRad = tickRad - mMinTickLen / 2;
		// Minute ticks use the hour-tick radius, so both rectangles are the same circle.
		mMinTickRad = mHourTickRad;
		mHourRectf = new RectF(cx - mHourTickRad, cy - mHourTickRad, cx + mHourTickRad, cy + mHourTickRad);
		mMinRectf = new RectF(cx - mMinTickRad, cy - mMinTickRad, cx + mMinTickRad, cy + mMinTickRad);
		mHourTickPaint.setStrokeWidth(mHourTickLen);
		mMinTickPaint.setStrokeWidth(mMinTickLen);

		// The labels sit one hour-tick length (30) inside the ticks, at radius 98 in the example,
		// with the text size equal to that length.
		int labelRad = mMinTickRad - mHourTickLen;
		mHourLblRad = labelRad;
		int labelHeight = mHourTickLen;
		mHourLabelsPaint.setTextSize(labelHeight);
		
		// calculate hour labels widths
		int[] hourLblHalfWidth = new int[mHourLblTxt.length];
		// Sized for the longest label, "12", plus one spare slot.
		float[] widths = new float[mHourLblTxt[0].length() + 1];
		for (int i = 0; i < hourLblHalfWidth.length; i++) {
			// The single-digit labels write only widths[0], so widths[1] is cleared to stop the
			// previous label's width from being added.
			widths[1] = 0f;
			mHourLabelsPaint.getTextWidths(mHourLblTxt[i], widths);
			hourLblHalfWidth[i] = (int) ((widths[0] + widths[1]) / 2f);
		}

		// position hour labels
		int halfHourLblHeight = labelHeight / 3;
		
		// The indices follow mHourLblTxt: 0 at the top, 1 at the right, 2 at the bottom and 3 at
		// the left. Each label is centred horizontally on its point.
		mHourLblX[0] = cx - hourLblHalfWidth[0];
		mHourLblY[0] = cy - labelRad + halfHourLblHeight;
		mHourLblX[1] = cx + labelRad - hourLblHalfWidth[1];
		mHourLblY[1] = cy + halfHourLblHeight;
		mHourLblX[2] = cx - hourLblHalfWidth[2];
		mHourLblY[2] = cy + labelRad + halfHourLblHeight;
		mHourLblX[3] = cx - labelRad - hourLblHalfWidth[3];
		mHourLblY[3] = cy + halfHourLblHeight;
		
		mSnoreDotSize = mMinTickLen;
		// The dots share the label radius and are as thick as a minute tick.
		mSnoreDotsRad = mHourLblRad;
		mSnoreDotsPaint.setStrokeWidth(mSnoreDotSize);
		mSnoreRectf = new RectF(cx - mSnoreDotsRad, cy - mSnoreDotsRad, cx + mSnoreDotsRad, cy + mSnoreDotsRad);

	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		// draw circle
		canvas.drawCircle(cx, cy, mCircleRadius, mCirclePaint);
		
		// draw ticks
		float angle = 0;
		while (angle < 360) {
			// Steps of 6 degrees give 60 ticks, and every fifth one (a multiple of 30) is an hour
			// tick. Each tick is a 1-degree arc whose stroke width sets its radial length.
			if (angle % 30 == 0) {
				canvas.drawArc(mHourRectf, angle - 0.5f, 1f, false, mHourTickPaint);
			} else {
				canvas.drawArc(mMinRectf, angle - 0.5f, 1f, false, mMinTickPaint);
			}
			angle += 6;
		}
		
		// draw hour labels
		for (int i = 0; i < mHourLblTxt.length; i++) {
			canvas.drawText(mHourLblTxt[i], mHourLblX[i], mHourLblY[i], mHourLabelsPaint);
		}

		// draw snore dots
		if (mDots != null) {
			for (int j = 0; j < mDots.length; j++) {
				// A 0.05-degree arc with a round cap draws as a dot about one stroke width across.
				canvas.drawArc(mSnoreRectf, mDots[j], 0.05f, false, mSnoreDotsPaint);
			}
		}
	}

}
