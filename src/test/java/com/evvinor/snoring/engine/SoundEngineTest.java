/*
 * Runs SoundEngine on synthetic microphone input given through ShadowAudioRecord: background
 * noise, a snore built from harmonics, silence, a steady tone and a chirp. The static helpers
 * (snore, noise, feed, waitForEnd) are also used by the service and home tests. The engine reports
 * a detection through the service's handler, so each test has a service, and a detection stays in
 * its message queue, where snoreSent looks for it.
 */
package com.evvinor.snoring.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.evvinor.service.BraciProService;
import com.evvinor.snoring.GlobalValues;
import com.uc.prjcmn.PRJFUNC;
import com.uc.prjcmn.SharedPreferencesMgr;

import java.util.Arrays;
import java.util.Random;
import java.util.concurrent.CountDownLatch;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAudioRecord;

@RunWith(RobolectricTestRunner.class)
public class SoundEngineTest {
	static final int RATE = SoundEngine.RECORDER_SAMPLERATE;

	private Context ctx;
	private ServiceController<BraciProService> service;

	@Before
	public void setUp() {
		ctx = RuntimeEnvironment.getApplication();
		PRJFUNC.releaseDetectDataFromDb(ctx);
		PRJFUNC.initDetectData(ctx);
		// The engine sends its SNORE message to this service's handler; snoreSent reads it there.
		service = Robolectric.buildService(BraciProService.class).create();
	}

	@After
	public void tearDown() {
		service.destroy();
		ShadowAudioRecord.clearSource();
	}

	/**
	 * A snore unlike the references' samples: a buzz at f0 with seven harmonics of uneven strength
	 * and phase, swelling and fading, in noise.
	 */
	public static short[] snore(double f0, double seconds, long seed) {
		Random rnd = new Random(seed);
		double[] amps = new double[7], phases = new double[7];
		for (int k = 0; k < amps.length; k++) {
			// Each of the seven harmonics gets a strength in [0.2, 1.0) and a phase in [0, 2π),
			// fixed by the seed.
			amps[k] = 0.2 + 0.8 * rnd.nextDouble();
			phases[k] = rnd.nextDouble() * 2 * Math.PI;
		}
		short[] pcm = noise(seconds, seed);
		for (int i = 0; i < pcm.length; i++) {
			double t = (double) i / RATE, v = 0;
			for (int k = 0; k < amps.length; k++)
				v += amps[k] * Math.sin(2 * Math.PI * f0 * (k + 1) * t + phases[k]);
			// sin(πt / seconds) goes 0 → 1 → 0 over the clip, so the buzz swells and fades. With
			// seven strengths below 1 and a factor of 0.05, its peak stays under 0.35 of full
			// scale.
			pcm[i] += (short) (v * 0.05 * Math.sin(Math.PI * t / seconds) * 32767);
		}
		return pcm;
	}

	public static short[] noise(double seconds, long seed) {
		Random rnd = new Random(seed);
		short[] pcm = new short[(int) (seconds * RATE)];
		for (int i = 0; i < pcm.length; i++)
			pcm[i] = (short) (rnd.nextGaussian() * 0.01 * 32767);
		return pcm;
	}

	static short[] concat(short[] a, short[] b) {
		short[] r = Arrays.copyOf(a, a.length + b.length);
		System.arraycopy(b, 0, r, a.length, b.length);
		return r;
	}

	public static void feed(short[] pcm) {
		// A latch at zero never blocks, so reads start at once.
		feed(pcm, new CountDownLatch(0));
	}

	/** Makes the microphone give pcm once gate opens, then nothing, which ends the engine's thread. */
	public static void feed(final short[] pcm, final CountDownLatch gate) {
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			// The read position lives in the source, so a source is read through once; a new
			// engine needs a new feed.
			int pos = 0;

			@Override
			public int readInShortArray(short[] buf, int off, int len, boolean blocking) {
				try {
					gate.await();
				} catch (InterruptedException e) {
					return 0;
				}
				// Once pcm is used up, n is 0, and this zero read is what ends the engine's
				// thread.
				int n = Math.min(len, pcm.length - pos);
				System.arraycopy(pcm, pos, buf, off, n);
				pos += n;
				return n;
			}
		});
	}

	/** Waits (5 s at most) until the engine has read all that was fed. */
	public static void waitForEnd(SoundEngine engine) throws InterruptedException {
		// 500 checks 10 ms apart give the 5 s limit.
		for (int i = 0; i < 500 && engine.isRecording(); i++)
			Thread.sleep(10);
	}

	/** Runs a new engine over pcm to its end. */
	SoundEngine listen(short[] pcm) throws InterruptedException {
		feed(pcm);
		SoundEngine engine = new SoundEngine(ctx);
		waitForEnd(engine);
		engine.Terminate();
		return engine;
	}

	boolean snoreSent() {
		return service.get().m_handler.hasMessages(GlobalValues.COMMAND_OPEN_ACITIVITY, PRJFUNC.Signal.SNORE);
	}

	@Test
	public void calibratesOnTheBackgroundThenHearsASnore() throws Exception {
		int detected = SoundEngine.DETECTED_CNT;
		// 3 s of noise for calibration, then a 2 s snore at 113 Hz.
		SoundEngine engine = listen(concat(noise(3, 1), snore(113, 2, 2)));
		float saved = new SharedPreferencesMgr(ctx).loadCalibration();
		assertTrue(saved > 0);
		// The engine uses the same threshold it saved.
		assertEquals(saved, engine.fDeltaThreshold, 0);
		assertTrue(snoreSent());
		assertEquals(detected + 1, SoundEngine.DETECTED_CNT);
		assertEquals(PRJFUNC.ConvSignalToInt(PRJFUNC.Signal.SNORE), PRJFUNC.DETECTED_TYPE);
	}

	@Test
	public void backgroundLiesBelowTheCalibratedThreshold() throws Exception {
		// No calibration is stored, so the engine calibrates on this noise; maxFreqs[0] is then
		// asserted to be 0.
		SoundEngine engine = listen(noise(4, 3));
		assertTrue(new SharedPreferencesMgr(ctx).loadCalibration() > 0);
		assertEquals(0, engine.maxFreqs[0], 0);
	}

	@Test
	public void silenceASteadyToneAndAChirpAreNoSnore() throws Exception {
		new SharedPreferencesMgr(ctx).saveCalibration(SoundEngine.DEFAULT_THRESHOLD);
		listen(new short[3 * RATE]);
		short[] tone = noise(3, 4), chirp = noise(3, 5);
		double phase = 0;
		for (int i = 0; i < tone.length; i++) {
			tone[i] += (short) (0.3 * 32767 * Math.sin(2 * Math.PI * 1000 * i / RATE));
			// The phase is summed step by step, so the frequency rises smoothly from 50 to 2000 Hz
			// over the 3 s.
			phase += 2 * Math.PI * (50 + 1950.0 * i / chirp.length) / RATE;
			chirp[i] += (short) (0.3 * 32767 * Math.sin(phase));
		}
		SoundEngine engine = listen(tone);
		// The tone's top frequency must lie within 8 Hz of 1000.
		assertEquals(1000, engine.maxFreqs[0], 8);
		listen(chirp);
		// Messages are not consumed during the test, so this false holds for the silence, the tone
		// and the chirp together.
		assertFalse(snoreSent());
	}
}
