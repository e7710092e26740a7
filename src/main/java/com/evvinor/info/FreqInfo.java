/*
 * Describes one spectral peak by its frequency and its amplitude weighted by peak width.
 */
package com.evvinor.info;

public class FreqInfo {
	public float fFreq; 	//the frequency value of peek freq(frequency)
	public float fAmp;		//(the amp value of peek) * (the width of peek)
}
