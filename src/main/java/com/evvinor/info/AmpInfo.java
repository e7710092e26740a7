/*
 * Holds one amplitude level and the index of the FFT bin where it occurs.
 */
package com.evvinor.info;

public class AmpInfo {
	public float 	fAmpVal;		//the amp level
	public int 		nFFtIdx; 		//the ffts index where the freq exists
}
