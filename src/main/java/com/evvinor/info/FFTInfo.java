/*
 * Groups the peak frequencies found in one frame with that frame's position.
 */
package com.evvinor.info;

import java.util.ArrayList;

public class FFTInfo {
	public int nFramePos; 								//the position of the frame(offset(bytes)/FRAME_UNIT)
	public ArrayList<FreqInfo> freqInfos = new ArrayList<FreqInfo>();	
}
