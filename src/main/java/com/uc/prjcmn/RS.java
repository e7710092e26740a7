package com.uc.prjcmn;

public class RS {

	/**
	 * Scale factors start at 1, meaning no scaling.
	 */
	public static float X_Z							= 1;
	public static float Y_Z							= 1;
	
	public static float DEFAULT_FONTSIZE			= 14f;

	// Scale factors are left at their defaults.
	public static void rebuildPosition(int screen_width) {
	}


}
