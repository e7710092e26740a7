/*
 * Draws a live, mirrored bar spectrum of the shared sound engine's FFT. Each onDraw reads one
 * level per band and paints it as bars rising from a centre baseline, with a reflection below,
 * once from the graph's left edge inward and once mirrored from its right edge. The graph area,
 * vertical scale, bar width and list of FFT indices are computed on the first draw with a non-zero
 * size and kept in fields. onCreate clears the size fields so the next draw recomputes them. Bars
 * are drawn only after setDrawable(true) and while the global detect flag is set; otherwise the
 * background is painted once.
 */
package com.evvinor.equalizer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.uc.prjcmn.PRJFUNC;
import com.evvinor.snoring.GlobalValues;
import com.evvinor.snoring.engine.SoundEngine;

import java.util.ArrayList;

public class EqualizerView extends View {

	private Rect canvasRect = new Rect();
	private RectF rectF = new RectF();
	private float drawScaleH = 10f;
	private float drawScaleW = 1f;
	/**
	 * Bar width in pixels; 0 means it has not been computed for the current layout.
	 */
	private float fDrawStepW = 0f;
	/**
	 * Level that fills half the graph height, from the baseline to the top edge.
	 */
	private float maxDBToDraw = 80f;
	private int drawBaseLine = 0;
	private int displayWidth = 0;
	private int displayHeight = 0;
	public static final int BAND_CNT = 24;
	private Rect graphRect = new Rect();
	private Rect detectRect = new Rect();

	private Paint paint;
	private Paint paintBg;
	private Paint paintShadow;
	private Paint paintReflect;
	/**
	 * Set after the idle clear so that repeated idle frames skip it; reset at the end of every
	 * full draw.
	 */
	private boolean bCleared = false;
	/**
	 * FFT indices of the bands, built on the first draw and reused afterwards; onCreate does not
	 * reset it.
	 */
	private ArrayList<Integer> m_lstFreqIndices = null;
	private boolean bDrawable = false;

	/**
	 * Integer division: a DPI of 480 gives 3, and any DPI below 160 gives 0, which removes every
	 * dpi-based offset and corner radius.
	 */
	private int m_multiDpi = PRJFUNC.DPI / 160;

	public EqualizerView(Context context) {
		super(context);
		init();
	}

	public EqualizerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public EqualizerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		paint = new Paint();
		paint.setColor(0xFF3ECDFF);
		paint.setStrokeWidth(0f);
		paint.setStyle(Paint.Style.FILL);

		paintBg = new Paint();
		paintBg.setStyle(Paint.Style.FILL);
		paintBg.setColor(Color.TRANSPARENT);
		paintBg.setStrokeWidth(10f);

		paintShadow = new Paint();
		paintShadow.setColor(0xFF2E8AAC);
		paintShadow.setStrokeWidth(0f);
		paintShadow.setStyle(Paint.Style.FILL);

		paintReflect = new Paint();
		paintReflect.setColor(0xFF268FB4);
		paintReflect.setStrokeWidth(0f);
		paintReflect.setStyle(Paint.Style.FILL);
	}

	public void onCreate() {
		displayWidth = 0;
		displayHeight = 0;
		fDrawStepW = 0f;
	}

	public void setDrawable(boolean p_bDrawable) {
		bDrawable = p_bDrawable;
	}

	public boolean isDetecting() {
		return !GlobalValues._soundEngine.isRecording() && GlobalValues.m_bDetect;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// nothing to draw: clear the view once
		if (GlobalValues._soundEngine == null || !bDrawable || !GlobalValues.m_bDetect) {
			// canvasRect stays empty until the first full layout, so an idle frame before that
			// paints nothing.
			if (canvasRect != null && !bCleared) {
				canvas.drawRect(canvasRect, paintBg);
				bCleared = true;
			}
			return;
		}

		SoundEngine _soundEngine = GlobalValues._soundEngine;
		// first layout: compute the drawing areas and scales
		if (displayWidth == 0 && getWidth() > 0) {
			displayWidth = getWidth();
			displayHeight = getHeight();
			canvasRect.set(0, 0, getWidth(), getHeight());
			// Example: a 1000 px wide view with maxIdx - minIdx of 500 turns the factor 1 into 2.
			drawScaleW = drawScaleW * displayWidth / (_soundEngine.maxIdx - _soundEngine.minIdx);

			// Graph area: a 10 px inset on the left, top and right, and 50 px at the bottom.
			graphRect.set(10, 10, displayWidth - 10, displayHeight - 50);
			detectRect.set(graphRect.left + 50, graphRect.centerY() - 20, graphRect.centerX() - 50, graphRect.centerY() + 20);

			// Example: a graph 400 px high gives 200 / 80 = 2.5 px per level unit, so a level of
			// 80 reaches the graph's top edge.
			drawScaleH = (float) graphRect.height() / 2 / maxDBToDraw;
			drawBaseLine = graphRect.centerY();
		}

		if (canvasRect != null)
			canvas.drawRect(canvasRect, paintBg);

		float cur_x = 0;
		if (m_lstFreqIndices == null || m_lstFreqIndices.size() == 0) {
			double freqStart = 20;// Freq of 20Hz
			// logarithmic step from freqStart up to half the sample rate
			double fFreqStep = Math.pow(_soundEngine.RECORDER_SAMPLERATE / 2 / freqStart,
					1d / (BAND_CNT - 1));
			double freq = freqStart;

			// Band i gets frequency 20 · step^i, so band 0 is at 20 Hz and band 23 lands on half
			// the sample rate; freqToIndex converts each frequency to an FFT index.
			m_lstFreqIndices = new ArrayList<Integer>();
			for (int i = 0; i < BAND_CNT; ++i) {
				int idx = _soundEngine.fft.freqToIndex((float) freq);
				m_lstFreqIndices.add(idx);
				freq *= fFreqStep;
			}
		}

		if (fDrawStepW == 0f && displayWidth > 0 && m_lstFreqIndices.size() > 0) {
			// Half the graph width, less 70 px per dpi unit, is split evenly across the bands;
			// e.g. width 980 and m_multiDpi 2 give (490 - 140) / 24 ≈ 14.58.
			fDrawStepW = (float) (graphRect.width() / 2 - (70 * m_multiDpi)) / m_lstFreqIndices.size();
		}
		// A view too narrow for the 70 px margin yields a width of zero or less, so nothing is
		// drawn and bCleared keeps its old value.
		if (fDrawStepW <= 0)
			return;
		// Rounds to whole pixels: 14.58 becomes 15, and later frames leave an already whole value
		// unchanged.
		fDrawStepW = (int) (fDrawStepW + 0.5f);

		int i;
		for (i = 0; i < m_lstFreqIndices.size(); ++i) {
			// Level = (log10(band) + 2) · 10: band 1 gives 20, band 100 gives 40 and band 0.01
			// gives 0; smaller bands and a zero band (log10 gives negative infinity) are clamped
			// to 0.
			float val = (float) (Math.log10(_soundEngine.fft.getBand(m_lstFreqIndices.get(i))) + 2) * 10;
			if (val < 0)
				val = 0;
			// First pass, left half: a shadow that is 2 dpi units wider on each side and taller
			// than the main bar, rising from the baseline.
			rectF.left = graphRect.left + cur_x - 2 * m_multiDpi;
			rectF.top = drawBaseLine - drawScaleH * val - 2 * m_multiDpi;
			rectF.right = graphRect.left + cur_x + fDrawStepW + 2 * m_multiDpi;
			rectF.bottom = drawBaseLine;
			canvas.drawRoundRect(rectF, 3 * m_multiDpi, 3 * m_multiDpi, paintShadow);

			// Reflection of the same height hanging below the baseline, inset 1 dpi unit on each
			// side.
			rectF.left = graphRect.left + cur_x + 1 * m_multiDpi;
			rectF.bottom = drawBaseLine + drawScaleH * val;
			rectF.right = graphRect.left + cur_x + fDrawStepW - 1 * m_multiDpi;
			rectF.top = drawBaseLine;
			canvas.drawRoundRect(rectF, 2 * m_multiDpi, 2 * m_multiDpi, paintReflect);

			// The same two shapes are mirrored by measuring cur_x from the graph's right edge, so
			// band 0 sits at both outer edges and the highest bands meet near the centre.
			rectF.right = graphRect.right - (cur_x - 2 * m_multiDpi);
			rectF.top = drawBaseLine - drawScaleH * val - 2 * m_multiDpi;
			rectF.left = graphRect.right - (cur_x + fDrawStepW + 2 * m_multiDpi);
			rectF.bottom = drawBaseLine;
			canvas.drawRoundRect(rectF, 3 * m_multiDpi, 3 * m_multiDpi, paintShadow);

			rectF.right = graphRect.right - (cur_x + 1 * m_multiDpi);
			rectF.bottom = drawBaseLine + drawScaleH * val;
			rectF.left = graphRect.right - (cur_x + fDrawStepW - 1 * m_multiDpi);
			rectF.top = drawBaseLine;
			canvas.drawRoundRect(rectF, 2 * m_multiDpi, 2 * m_multiDpi, paintReflect);

			cur_x += fDrawStepW;
		}

		// Main bars are drawn in a second pass, after every shadow, because each shadow reaches 1
		// dpi unit into the next bar and would otherwise cover it.
		cur_x = 0;
		for (i = 0; i < m_lstFreqIndices.size(); ++i) {
			float val = (float) (Math.log10(_soundEngine.fft.getBand(m_lstFreqIndices.get(i))) + 2) * 10;
			if (val < 0)
				val = 0;

			rectF.left = graphRect.left + cur_x + 1 * m_multiDpi;
			rectF.top = drawBaseLine - drawScaleH * val;
			rectF.right = graphRect.left + cur_x + fDrawStepW - 1 * m_multiDpi;
			rectF.bottom = drawBaseLine;
			canvas.drawRoundRect(rectF, 2 * m_multiDpi, 2 * m_multiDpi, paint);

			rectF.right = graphRect.right - (cur_x + 1 * m_multiDpi);
			rectF.top = drawBaseLine - drawScaleH * val;
			rectF.left = graphRect.right - (cur_x + fDrawStepW - 1 * m_multiDpi);
			rectF.bottom = drawBaseLine;
			canvas.drawRoundRect(rectF, 2 * m_multiDpi, 2 * m_multiDpi, paint);

			cur_x += fDrawStepW;
		}
		// Marks the view as drawn so that the next idle frame clears it once.
		bCleared = false;
	}

}
