/*
 * Static date helpers built on SimpleDateFormat: formatting millisecond timestamps, converting a
 * date string between patterns, measuring the time left until a parsed moment, writing a duration
 * as 天/小时/分/秒 text, and comparing two date strings. Parse failures are caught and give a fallback
 * value, either empty text or zero, so callers must check results rather than expect exceptions.
 */
package com.elrera.frame.util;

import android.text.TextUtils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 日期操作封装类 
 */
public class DateUtil {

	/**
	 * 将时间戳转换为详细日期
	 * 
	 * @param time 时间戳（毫秒）
	 * @param pattern 生成日期的格式 例如：yyyy-MM-dd HH:mm:ss
	 * @return 日期的字符窜
	 */
	public static String format(long time, String pattern) {
		// Returns empty text when the time is negative or the pattern is empty.
		String value = "";
		if(time>=0&&!TextUtils.isEmpty(pattern)){
			SimpleDateFormat sdf = new SimpleDateFormat(pattern,Locale.CHINA);
			Date dt = new Date(time);
			value = sdf.format(dt);
		}
		return value;
	}
	
	/**
	 * 将日期字符串从一种格式转换为另一种格式
	 * 
	 * @param time 日期字符串
	 * @param previous 原日期的格式
	 * @param pattern 生成日期的格式 例如：yyyy-MM-dd HH:mm:ss
	 * @return 日期的字符窜
	 */
	public static String format(String time, String previous,String pattern) {
		String value = "";
		if(!TextUtils.isEmpty(time)&&!TextUtils.isEmpty(pattern)){
			// Only time and pattern are checked for emptiness. A ParseException is logged and the
			// result stays empty.
			SimpleDateFormat sdf1 = new SimpleDateFormat(previous,Locale.CHINA);
			SimpleDateFormat sdf2 = new SimpleDateFormat(pattern,Locale.CHINA);
			try {
				Date dt = sdf1.parse(time);
				value = sdf2.format(dt);
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		return value;
	}

	/**
	 * 返回到某个时间还剩余时间（毫秒），解析失败时返回0
	 */
	public static long getIntervalTime(String time, String pattern) {
		// The English locale lets month and day names in the pattern parse. The result is negative
		// once the moment has passed, and a parse failure gives 0, the same as a moment exactly
		// now.
		DateFormat df = new SimpleDateFormat(pattern, Locale.ENGLISH);
		long interval = 0;
		try {
			Date date = df.parse(time);
			interval = date.getTime() - System.currentTimeMillis();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return interval;
	}
	/**
	 * 
	 * 把具体时间（毫秒）转化成多少天、小时、分、秒的格式
	 */
	public static String calculateTimeBySec(long time){
		// Negative input gives null, not text.
		if(time<0){
			return null;
		}else{
			String timeStr=null;
			int hour=0;
			int minute=0;
			int second=0;
			// A day is 86400000 milliseconds, which fits in an int. d is widened to long before
			// multiplying, so large day counts do not overflow.
			int day = 24*60*60*1000;
			//天数
			int d=(int) (time/day);
			// For example, 90061000 ms gives d=1; the 3661000 left gives hour=1, then minute=1 and
			// second=1, which reads 1天1小时1分1秒.
			hour=(int)((time-(long)d*day)/(60*60*1000));
			minute=(int)((time-(long)d*day-hour*60*60*1000)/(60*1000));
			second=(int)((time-(long)d*day-hour*60*60*1000-minute*60*1000)/(1000));
			
			// Only leading zero units are dropped: 65000 gives 1分5秒, but 3600000 gives 1小时0分0秒.
			if (d<1) {
				if (hour<1) {
					if (minute < 1) {
						timeStr=second+"秒";
					}else {
						timeStr=minute+"分"+second+"秒";
					}
				}else {
					timeStr=hour+"小时"+minute+"分"+second+"秒";
				}
			}else {
				timeStr=d+"天"+hour+"小时"+minute+"分"+second+"秒";
			}
			
			return timeStr;
		}
	}
	
	/**
	 * 比较时间大小
	 * @param time1 		  第一个要比较的时间
	 * @param previous1 第一个时间的格式
	 * @param time2 	      第二个要比较的时间
	 * @param previous2 第二个时间的格式
	 * @return 1大于2 ， - 1小于2，0等于2
	 */
	public static int compareDates(String time1,String previous1,String time2,String previous2){
		// The result stays 0 on empty input or any exception, so 0 does not prove the two times
		// are equal.
		int re = 0;
		if(!TextUtils.isEmpty(time1)&&!TextUtils.isEmpty(time2)&&!TextUtils.isEmpty(previous1)&&!TextUtils.isEmpty(previous2)){
			try{
				SimpleDateFormat sdf1 = new SimpleDateFormat(previous1,Locale.CHINA);
				SimpleDateFormat sdf2 = new SimpleDateFormat(previous2,Locale.CHINA);
				Date d1 = sdf1.parse(time1);
				Date d2 = sdf2.parse(time2);
				if(d1.after(d2)){
					re = 1;
				}else if(d1.before(d2)){
					re = -1;
				}
			}catch(Exception e) {
			}
		}
		return re;
	}
}
