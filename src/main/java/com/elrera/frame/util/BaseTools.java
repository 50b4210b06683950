/*
 * Static helpers for screen width, yyyy-MM-dd date strings and comparisons, turning second-based
 * timestamps into text, and loading a bitmap from a file path. getSDcardStatus is the exception:
 * it is an instance method. Every call builds its own SimpleDateFormat, which uses the default
 * locale and time zone.
 */
package com.elrera.frame.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class BaseTools{
	/**
	 * Returns the width in pixels of the activity's default display, read fresh on each call.
	 */
	public static final int getWindowsWidth(Activity activity)
	{
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm.widthPixels;
	}
	
	/**
	 * Returns today's date in the default time zone.
	 */
	public static String getData()
	{
		SimpleDateFormat  formatter = new SimpleDateFormat("yyyy-MM-dd");       
		Date  curDate = new Date(System.currentTimeMillis());
		String  str = formatter.format(curDate);
		return str;	
	}

	/**
	 * Returns true when the start date is on or before the end date. An unparsable string is
	 * logged and stays null, so the comparison then throws NullPointerException.
	 */
	public static Boolean compareTime(String starTime, String endTime)
	{
		DateFormat  fmt = new SimpleDateFormat("yyyy-MM-dd");
		Date dateBegin = null;
		try {
			dateBegin = fmt.parse(starTime);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		Date dateEnd = null;
		try {
			dateEnd = fmt.parse(endTime);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		if(dateBegin.after(dateEnd))
		{
			return false;
		}
		return true;
	}
	
	/**
	 * Returns true when the start date is not before endTime. The parsed start is midnight, so an
	 * endTime later on that same day counts as after it and gives false.
	 */
	public static Boolean compareTime(String starTime, Date endTime)
	{
		DateFormat  fmt = new SimpleDateFormat("yyyy-MM-dd");
		Date dateBegin = null;
		try {
			dateBegin = fmt.parse(starTime);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		if(dateBegin.before(endTime))
		{
			return false;
		}
		return true;
	}
	
	/**
	 * Returns true when the start date is not after endTime. By the same midnight rule, an endTime
	 * later on that same day gives true.
	 */
	public static Boolean compareAfterTime(String starTime, Date endTime)
	{
		DateFormat  fmt = new SimpleDateFormat("yyyy-MM-dd");
		Date dateBegin = null;
		try {
			dateBegin = fmt.parse(starTime);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		if(dateBegin.after(endTime))
		{
			return false;
		}
		return true;
		
	}
	
	/**
	 * Opens the file at the given path and decodes it into a bitmap; a missing file is logged and
	 * gives null.
	 */
	public static Bitmap getLoacalBitmap(String url) {
	     try {
	          FileInputStream fis = new FileInputStream(url);
	          return BitmapFactory.decodeStream(fis);  ///把流转化为Bitmap图片
	         
	     } catch (FileNotFoundException e) {
	          e.printStackTrace();
	          return null;
	     }
	}
	/**
	 * Returns true only when external storage reports MEDIA_MOUNTED; otherwise it logs and returns
	 * false.
	 */
	public Boolean getSDcardStatus(){
		Boolean sdCardExist = Environment.getExternalStorageState().equals( Environment.MEDIA_MOUNTED);   //判断sd卡是否存在    
	    if(!sdCardExist)   { 
	    	Log.v("TestFile", "SD card is not avaiable/writeable right now.");   
	    return false;
	    }
		return true;
	}
	/**
	 * 将时间戳（秒）转为格式为yyyy-MM-dd的时间字符串
	 */
	public static String getStrTime(String cc_time) {
        String re_StrTime = null;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        // 例如：cc_time=1291778220
        long lcc_time = Long.valueOf(cc_time);
        // Seconds are multiplied by 1000 to get milliseconds, so 60 becomes 60000. Text that is
        // not numeric makes Long.valueOf throw NumberFormatException.
        re_StrTime = sdf.format(new Date(lcc_time * 1000L));
        return re_StrTime;
}
	/**
	 * 将时间戳（秒）转为格式为yyyy.MM.dd的时间字符串
	 */
	public static String getActivityStrTime(String cc_time) {
        String re_StrTime = null;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd");
        // 例如：cc_time=1291778220
        long lcc_time = Long.valueOf(cc_time);
        // Does the same conversion as getStrTime but formats with dots as separators.
        re_StrTime = sdf.format(new Date(lcc_time * 1000L));
        return re_StrTime;
	}
}
