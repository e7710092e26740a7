/*
 * Holds project-wide constants. These include build flags, a reference screen size, and small
 * enumerations stored as consecutive ints. Each group that ends in a *_CNT value has a count equal
 * to its number of members, so the count can size arrays or bound loops. Nothing here runs code;
 * classes read the values by name or by implementing the interface.
 */
package com.uc.prjcmn;

/**
 * Every field of an interface is implicitly public, static and final, even where a modifier is
 * left out.
 */
public interface PRJCONST {

	/**
	 * Constant booleans like these let code guarded by them be resolved at compile time, so a
	 * variant is chosen by changing the value here.
	 */
	public static final boolean IsInternetVersion					= false;
	public static final boolean IsBabyCryingVersion					= false;
	public static final boolean IsUnversalEngine					= false;
	/**
	 * Engine indices run from 0 to 2, and UNIVERSAL_ENGINE_CNT is 3.
	 */
	public static final int UNIVERSAL_ENGINE_BABYCRYING 			= 0;
	public static final int UNIVERSAL_ENGINE_SMOKEALARM 			= 1;
	public static final int UNIVERSAL_ENGINE_CO2 					= 2;
	public static final int UNIVERSAL_ENGINE_CNT					= 3;

	public static final boolean IsTestVersion						= false;
	public static final boolean IsReleaseVersion					= true;
	/**
	 * Although written without final, this is still a constant because it is an interface field.
	 */
	public static int DB_VERSION 									= 2;
	public static final String FONT_OpenSans						= "OpenSans-Light.ttf";
	public static final String FONT_OpenSansBold					= "OpenSans-Bold.ttf";

	public static final boolean IsIgnoreExpiration	 				= false;

	/**
	 * -999 lies outside the valid latitude range (±90) and longitude range (±180), so it cannot be
	 * mistaken for a real coordinate.
	 */
	public static final double INVALID_LOCATION_VALUE   			= -999;

	/**
	 * A 720×1280 layout at 320 dpi is twice the 160 dpi baseline, which gives 360×640 in
	 * density-independent units.
	 */
	public static final int SCREEN_WIDTH 							= 720;
	public static final int SCREEN_HEIGHT 							= 1280;
	public static final int SCREEN_DPI 								= 320;

	public static final int PROFILE_MODE_HOME 						= 0;
	public static final int PROFILE_MODE_OFFICE 					= 1;
	public static final int PROFILE_MODE_DRIVE 						= 2;
	public static final int PROFILE_MODE_WALK 						= 3;

	/**
	 * Sound choices are indices 0 to 4, and MAX_FIRE_SOUND_CNT (50) is a separate limit, not the
	 * size of this list.
	 */
	public static final int SOUND_GENERAL 							= 0;
	public static final int SOUND_DINGDONG 							= 1;
	public static final int SOUND_METABELL 							= 2;
	public static final int SOUND_BUZZER 							= 3;
	public static final int SOUND_MELODY 							= 4;
	public static final int MAX_FIRE_SOUND_CNT 						= 50;

	public static final int ADDRESS_TYPE_HOME 						= 0;
	public static final int ADDRESS_TYPE_OFFICE 					= 1;
	
	// //////////////////
	// list item types
	// //////////////////

	public static final int UI_LIST_ITEM_TYPE_1 					= 0;
	/**
	 * The two list item types are 0 and 1.
	 */
	public static final int UI_LIST_ITEM_TYPE_2 					= 1;

	// //////
	// handler msg id
	// //////
	public static final int RECORDING_PROGRESS 						= 30000;
	/**
	 * The two message ids are consecutive, 30000 and 30001, and kept apart from the small
	 * enumeration values.
	 */
	public static final int RECORD_STOPPED 							= 30001;

	// ////////////////////////////////////////////////////////////////
	// deaf list
	// ////////////////////////////////////////////////////////////////
	
	public static final int DEAF_BELLMAN						= 0;
	/**
	 * Device entries are indices 0 to 11, and DEAF_TYPE_CNT is 12.
	 */
	public static final int DEAF_BYRON_BYRON					= 1;
	public static final int DEAF_BYRON_BYRONPLUGIN				= 2;
	public static final int DEAF_FRIEDLAND_LIBRA				= 3;
	public static final int DEAF_FRIEDLAND_EVO					= 4;
	public static final int DEAF_FRIEDLAND_PLUGIN				= 5;
	public static final int DEAF_GREENBROOK_GREENBROOK			= 6;
	public static final int DEAF_ECHO_ECHOCHIME					= 7;
	public static final int DEAF_GEEMARK_CL1					= 8;
	public static final int DEAF_GEEMARK_CL2					= 9;
	public static final int DEAF_GEEMARK_AMPLICALL				= 10;
	public static final int DEAF_AMPLICOM_AMPLICOM				= 11;
	public static final int DEAF_TYPE_CNT						= 12;
	
	// ////////////////////////////////////////////////////////////////
	// recorded sound types
	// ////////////////////////////////////////////////////////////////
	
	public static final int REC_SOUND_TYPE_DOORBELL				= 0;
	/**
	 * Recorded sound types run from 0 to 8, and REC_SOUND_TYPE_CNT is 9.
	 */
	public static final int REC_SOUND_TYPE_BACKDOORBELL			= 1;
	public static final int REC_SOUND_TYPE_SMOKEALARM			= 2;
	public static final int REC_SOUND_TYPE_LINEPHONE			= 3;
	public static final int REC_SOUND_TYPE_INTERCOM				= 4;
	public static final int REC_SOUND_TYPE_CO2					= 5;
	public static final int REC_SOUND_TYPE_ALARMCLOCK			= 6;
	public static final int REC_SOUND_TYPE_THEFTALARM			= 7;
	public static final int REC_SOUND_TYPE_MICROWAVE			= 8;
	public static final int REC_SOUND_TYPE_CNT					= 9;

	// ////////////////////////////////////////////////////////////////
	// false alarm
	// ////////////////////////////////////////////////////////////////

	public static final int FIX_FALSE_ALARM							= 0;
	/**
	 * The two fix choices are 0 and 1.
	 */
	public static final int FIX_MISSING_ALARM						= 1;
	
	/**
	 * Five days of free use.
	 */
	public static final int FREE_USE_DAYS							= 5;
}
