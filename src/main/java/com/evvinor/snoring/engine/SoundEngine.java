/*
 * Reads 16-bit mono audio at 8000 Hz from the microphone, 1024 samples per frame, on a thread that
 * the constructor starts. analyzeFrame reduces each frame to its peaks between 50 and 2000 Hz,
 * largest first. processFrame then uses the frame in one of three ways: for calibration, to count
 * down the pause after a detection, or to match it against GlobalValues._matchingData.
 * DetectingData builds the reference frames with the same analyzeFrame, so live and reference
 * peaks are directly comparable. After each frame, the equalizer and FFT views are invalidated if
 * they are set. Terminate ends the thread and frees the recorder.
 */
package com.evvinor.snoring.engine;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.evvinor.info.AmpInfo;
import com.evvinor.info.FFTInfo;
import com.evvinor.info.FreqInfo;
import com.evvinor.snoring.GlobalValues;
import com.uc.prjcmn.PRJFUNC;
import com.uc.prjcmn.SharedPreferencesMgr;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;

import ddf.minim.analysis.FFT;
import ddf.minim.analysis.FourierTransform;

/**
 * Listens to the microphone on its own thread, one FFT frame at a time, and matches the peaks of
 * each frame against the reference sounds in GlobalValues._matchingData. Enough matching frames in
 * a row make a detection, which goes to the service's handler.
 */
public class SoundEngine implements Runnable {
	private static final String TAG = "SoundEngine";

	public static String RECORD_DIR = null;
	public static float[] UNIVERSAL_THRESHOLDS = null;
	/** Added per signal (by ConvSignalToInt) to BASE_MATCH_RATE. */
	public static float[] DELTA_MATCH_RATES = null;
	public static int DETECTED_CNT = 0;

	public static final int RECORDER_SAMPLERATE = 8000;
	public static final int FFT_SIZE = 1024;

	/** Peak threshold of the reference sounds, and of live frames until a calibration is known. */
	public static final float DEFAULT_THRESHOLD = 2.0f;
	private static final float MIN_THRESHOLD = 0.5f;
	private static final float BASE_MATCH_RATE = 0.6f;
	/** Two peaks match when their frequencies are at most two FFT bins apart. */
	private static final float FREQ_TOLERANCE = 2f * RECORDER_SAMPLERATE / FFT_SIZE;
	private static final int PEAKS_TO_MATCH = 10;
	private static final int MIN_MATCH_FRAMES = 3;
	private static final int PAUSE_FRAMES = 16;
	private static final int CALIBRATION_FRAMES = 16;
	private static final float MIN_FREQ = 50;
	private static final float MAX_FREQ = 2000;

	public FFT fft = newFFT();
	public float minFreqToDraw = MIN_FREQ;
	public float maxFreqToDraw = MAX_FREQ;
	public int minIdx = fft.freqToIndex(MIN_FREQ);
	public int maxIdx = fft.freqToIndex(MAX_FREQ);
	public float fDeltaThreshold = DEFAULT_THRESHOLD;
	public float[] maxFreqs = new float[PEAKS_TO_MATCH];
	public float[] maxVals = new float[PEAKS_TO_MATCH];
	public boolean m_bDetected = false;

	private Context m_context;
	private AudioRecord m_recorder;
	private Thread m_thread;
	private volatile boolean m_bRunning;

	private int m_nCalibrationFrames = 0;
	private float m_fBackground = 0;
	private int m_nPauseFrames = 0;
	private int[] m_nMatchFrames = new int[PRJFUNC.Signal.values().length];

	public SoundEngine(Context ctx) {
		m_context = ctx;

		// A negative value means never calibrated. The first 16 frames, about 16 * 1024 / 8000 ≈ 2
		// s, then measure the background instead of being matched.
		float calibration = new SharedPreferencesMgr(ctx).loadCalibration();
		if (calibration < 0)
			m_nCalibrationFrames = CALIBRATION_FRAMES;
		else
			fDeltaThreshold = calibration;

		// The buffer holds at least four frames: 1024 samples * 2 bytes * 4 = 8192 bytes.
		int bufSize = Math.max(AudioRecord.getMinBufferSize(RECORDER_SAMPLERATE,
				AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT), FFT_SIZE * 2 * 4);
		m_recorder = new AudioRecord(MediaRecorder.AudioSource.MIC, RECORDER_SAMPLERATE,
				AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufSize);
		m_recorder.startRecording();

		m_bRunning = true;
		m_thread = new Thread(this, TAG);
		m_thread.start();
	}

	public static FFT newFFT() {
		FFT fft = new FFT(FFT_SIZE, RECORDER_SAMPLERATE);
		fft.window(FourierTransform.HANN);
		return fft;
	}

	public boolean isRecording() {
		return m_bRunning;
	}

	/** Stops the thread and releases the microphone. */
	public void Terminate() {
		m_bRunning = false;
		// Terminate may run on the engine thread itself, where joining would wait on itself.
		// Elsewhere it waits at most one second and then re-marks the interrupt if one arrives.
		if (m_thread != Thread.currentThread()) {
			try {
				m_thread.join(1000);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		m_recorder.stop();
		m_recorder.release();
	}

	@Override
	public void run() {
		short[] buf = new short[FFT_SIZE];
		float[] samples = new float[FFT_SIZE];
		while (m_bRunning) {
			int nRead = 0;
			// A read may return fewer samples than asked for, so the loop keeps reading until a
			// whole frame is filled. A count of zero or less ends the thread and makes isRecording
			// false. Terminate is still needed to release the recorder.
			while (nRead < FFT_SIZE && m_bRunning) {
				int n = m_recorder.read(buf, nRead, FFT_SIZE - nRead);
				if (n <= 0) {
					Log.e(TAG, "read failed: " + n);
					m_bRunning = false;
					return;
				}
				nRead += n;
			}
			if (!m_bRunning)
				break;
			for (int i = 0; i < FFT_SIZE; i++)
				samples[i] = buf[i] / 32768f;
			processFrame(samples);
		}
	}

	private void processFrame(float[] samples) {
		FFTInfo info = analyzeFrame(fft, samples, fDeltaThreshold);
		// Copies the ten largest peaks into the public arrays, filling the rest with zeros when
		// the frame has fewer.
		for (int i = 0; i < PEAKS_TO_MATCH; i++) {
			boolean bPeak = i < info.freqInfos.size();
			maxFreqs[i] = bPeak ? info.freqInfos.get(i).fFreq : 0;
			maxVals[i] = bPeak ? info.freqInfos.get(i).fAmp : 0;
		}

		// Calibration comes first, then the pause, then matching, so nothing is detected in either
		// of the first two phases. m_bDetected stays true for the 16 pause frames, about 2 s.
		if (m_nCalibrationFrames > 0) {
			calibrate();
		} else if (m_nPauseFrames > 0) {
			if (--m_nPauseFrames == 0)
				m_bDetected = false;
		} else {
			matchFrame(info);
		}

		if (GlobalValues._equalizerView != null)
			GlobalValues._equalizerView.postInvalidate();
		if (GlobalValues._fftView != null)
			GlobalValues._fftView.postInvalidate();
	}

	/** Measures the loudest band of the background; the last frame sets and saves the threshold. */
	private void calibrate() {
		// Reads the spectrum that analyzeFrame has just left in fft. m_fBackground keeps the
		// loudest band seen over all calibration frames, not only this one.
		for (int idx = minIdx; idx < maxIdx; idx++)
			m_fBackground = Math.max(m_fBackground, fft.getBand(idx));
		if (--m_nCalibrationFrames > 0)
			return;
		// A loudest background band of 0.8 gives a threshold of 1.6. A band of 0.1 would give 0.2,
		// which is raised to the floor of 0.5.
		fDeltaThreshold = Math.max(m_fBackground * 2, MIN_THRESHOLD);
		new SharedPreferencesMgr(m_context).saveCalibration(fDeltaThreshold);
		// The UI update is posted to the main looper because views can't be touched from the
		// engine thread. HomeActivity then closes its calibration dialog.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (PRJFUNC.g_homeActivity != null)
					PRJFUNC.g_homeActivity.updateUIForDetectState();
			}
		});
	}

	private void matchFrame(FFTInfo info) {
		ArrayList<DetectingData> refs = GlobalValues._matchingData;
		if (refs == null)
			return;
		// One signal may have several reference sounds, but it counts at most once per frame.
		// Signals that did not match this frame have their counts reset below, so a detection
		// needs 3 consecutive matching frames.
		boolean[] bMatched = new boolean[m_nMatchFrames.length];
		for (DetectingData ref : refs) {
			int nSignal = PRJFUNC.ConvSignalToInt(ref.m_signal);
			if (bMatched[nSignal])
				continue;
			// A delta of 0.1 raises the needed rate from 0.6 to 0.7.
			float fDelta = DELTA_MATCH_RATES == null ? 0 : DELTA_MATCH_RATES[nSignal];
			for (FFTInfo refFrame : ref.m_frames) {
				if (matchRate(info, refFrame) >= BASE_MATCH_RATE + fDelta) {
					bMatched[nSignal] = true;
					if (++m_nMatchFrames[nSignal] >= MIN_MATCH_FRAMES) {
						// Returning here skips the reset loop; onDetected already zeroes every
						// count.
						onDetected(ref);
						return;
					}
					break;
				}
			}
		}
		for (int i = 0; i < bMatched.length; i++) {
			if (!bMatched[i])
				m_nMatchFrames[i] = 0;
		}
	}

	private void onDetected(DetectingData ref) {
		m_bDetected = true;
		DETECTED_CNT++;
		PRJFUNC.DETECTED_TYPE = PRJFUNC.ConvSignalToInt(ref.m_signal);
		PRJFUNC.DETECTED_NUMBER = ref.m_nNumber;
		m_nPauseFrames = PAUSE_FRAMES;
		// All counts are zeroed so the next detection needs three fresh matching frames after the
		// pause ends.
		Arrays.fill(m_nMatchFrames, 0);
		// The message carries the detected Signal as its obj.
		if (GlobalValues._myService != null)
			GlobalValues._myService.m_handler.obtainMessage(GlobalValues.COMMAND_OPEN_ACITIVITY, ref.m_signal).sendToTarget();
	}

	/**
	 * The share of the larger peak list (up to PEAKS_TO_MATCH each) that has a peak near it in the
	 * other list.
	 */
	static float matchRate(FFTInfo live, FFTInfo ref) {
		// Suppose the reference has 8 peaks and the live frame 10, and 6 reference peaks lie
		// within 15.625 Hz of some live peak. The rate is then 6 / max(8, 10) = 0.6, which just
		// meets the base rate. Extra peaks on either side lower the rate.
		int nRef = Math.min(PEAKS_TO_MATCH, ref.freqInfos.size());
		int nLive = Math.min(PEAKS_TO_MATCH, live.freqInfos.size());
		if (nRef == 0 || nLive == 0)
			return 0;
		int nMatched = 0;
		for (int i = 0; i < nRef; i++) {
			float fFreq = ref.freqInfos.get(i).fFreq;
			for (int j = 0; j < nLive; j++) {
				if (Math.abs(live.freqInfos.get(j).fFreq - fFreq) <= FREQ_TOLERANCE) {
					nMatched++;
					break;
				}
			}
		}
		return (float) nMatched / Math.max(nRef, nLive);
	}

	/**
	 * One frame's peaks between MIN_FREQ and MAX_FREQ: each run of bands above the threshold gives
	 * its highest band as a FreqInfo, amplitude times run width, largest first.
	 */
	static FFTInfo analyzeFrame(FFT fft, float[] samples, float threshold) {
		fft.forward(samples);
		FFTInfo info = new FFTInfo();
		AmpInfo peak = null;
		int width = 0;
		// The loop runs one index past maxIdx with an amplitude of 0, so a run still open at the
		// top edge is closed and recorded.
		int maxIdx = fft.freqToIndex(MAX_FREQ);
		for (int idx = fft.freqToIndex(MIN_FREQ); idx <= maxIdx; idx++) {
			float amp = idx < maxIdx ? fft.getBand(idx) : 0;
			if (amp > threshold) {
				if (peak == null) {
					peak = new AmpInfo();
					width = 0;
				}
				width++;
				// Within a run, only the highest band's index and amplitude are kept.
				if (amp > peak.fAmpVal) {
					peak.fAmpVal = amp;
					peak.nFFtIdx = idx;
				}
			} else if (peak != null) {
				FreqInfo freq = new FreqInfo();
				freq.fFreq = fft.indexToFreq(peak.nFFtIdx);
				// A run of 3 bands whose highest is 4.0 scores 12.0, so a broad peak outranks a
				// narrow one of the same height.
				freq.fAmp = peak.fAmpVal * width;
				info.freqInfos.add(freq);
				peak = null;
			}
		}
		// Sorting is descending, so the first PEAKS_TO_MATCH entries are the largest peaks.
		Collections.sort(info.freqInfos, new Comparator<FreqInfo>() {
			@Override
			public int compare(FreqInfo a, FreqInfo b) {
				return Float.compare(b.fAmp, a.fAmp);
			}
		});
		return info;
	}
}
