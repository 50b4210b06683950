/*
 * Application start-up that initializes the Baidu map SDK, creates the image and cache folders
 * from Constants, and stores screen width, height and density in AppSession.
 */
package com.elrera.frame;

import android.app.Application;
import android.util.DisplayMetrics;

import com.baidu.mapapi.SDKInitializer;

import java.io.File;

public class BaseApplication extends Application
{

	@Override
	public void onCreate()
	{
		super.onCreate();
		SDKInitializer.initialize(this);
		makeDirects();
		// Initialize global parameters in the system
		initParam();
	}

	private void makeDirects()
	{
		File img = new File(Constants.DIR_IMG);
		if (!img.exists())
		{
			img.mkdirs();
		}
		img = new File(Constants.DIR_CACHE);
		if (!img.exists())
		{
			img.mkdirs();
		}
	}

	/**
	 * Initialize global parameter
	 * 
	 */
	private void initParam()
	{
		// Until this runs, AppSession's screen fields stay 0.
		DisplayMetrics dm = getResources().getDisplayMetrics();
		AppSession.Wid = dm.widthPixels;
		AppSession.Hei = dm.heightPixels;
		AppSession.Den = dm.density;
	}
}
