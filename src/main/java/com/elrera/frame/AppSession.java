package com.elrera.frame;

// Global parameters shared across the application
public class AppSession {
	/**
	 * Filled in by BaseApplication.initParam at startup, so these read 0 until then.
	 */
	public static int Wid = 0;// Screen width
	public static int Hei = 0;// Screen height
	public static float Den = 0;// Screen density
	public static String JSESSIONID = "";
	public static String USER_ID = ""; // User ID
	public static String USER_TYPE = "";// User identity, "2" enables rebate display
	// User avatar
	public static String USER_IMAGEURL = "";
	// User's home province
	public static String USER_PROVINCE = "";
	// Currently selected province
	public static String CUR_PROVINCE = "";
	// Code of the currently selected province
	public static String CUR_PROVINCE_CODE = "";
	// User latitude and longitude
	public static double USER_LAT = 0;
	public static double USER_LON = 0;
	public static float USER_RAD = 0f;// Location accuracy radius

	/**
	 * Boxed Boolean, so a later assignment of null would make unboxing reads throw.
	 */
	public static Boolean IS_RECEIVE = true;

}
