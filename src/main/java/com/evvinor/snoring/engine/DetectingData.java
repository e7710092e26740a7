package com.evvinor.snoring.engine;

import com.evvinor.info.FFTInfo;
import com.uc.prjcmn.PRJFUNC;

import java.util.ArrayList;

import ddf.minim.analysis.FFT;

/**
 * One reference sound: its signal, the number of its DetectN.dat file, and the peaks of each of its
 * frames, found by the same analysis as the live frames.
 */
public class DetectingData {
	public PRJFUNC.Signal m_signal;
	public int m_nNumber;
	public ArrayList<FFTInfo> m_frames = new ArrayList<FFTInfo>();

	/** p_pcm: 16-bit little-endian mono samples at SoundEngine.RECORDER_SAMPLERATE. */
	public DetectingData(PRJFUNC.Signal p_signal, int p_nNumber, byte[] p_pcm) {
		m_signal = p_signal;
		m_nNumber = p_nNumber;

		final int frameBytes = SoundEngine.FFT_SIZE * 2;
		FFT fft = SoundEngine.newFFT();
		float[] samples = new float[SoundEngine.FFT_SIZE];
		for (int pos = 0; pos + frameBytes <= p_pcm.length; pos += frameBytes) {
			for (int i = 0; i < samples.length; i++)
				samples[i] = (short) ((p_pcm[pos + 2 * i] & 0xff) | (p_pcm[pos + 2 * i + 1] << 8)) / 32768f;
			FFTInfo info = SoundEngine.analyzeFrame(fft, samples, SoundEngine.DEFAULT_THRESHOLD);
			info.nFramePos = pos / frameBytes;
			if (!info.freqInfos.isEmpty())
				m_frames.add(info);
		}
	}
}
