/*
 * Builds the external-storage app folder path and its image and cache subfolder paths, each ending
 * in a slash.
 */
package com.elrera.frame;

import android.os.Environment;

public class Constants
{

	public static final String PATH_SD = Environment.getExternalStorageDirectory().getPath() + "/" + "AuStore" + "/";
	public static final String DIR_IMG = PATH_SD + "image" + "/";
	public static final String DIR_CACHE = PATH_SD + "cache" + "/";

}
