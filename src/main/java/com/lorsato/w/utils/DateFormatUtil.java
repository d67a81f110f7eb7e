/*
 * Formats the current time or a given millisecond value with a pattern, turns remaining
 * milliseconds into day/hour/minute countdown text, and compares calendar days. The locale-aware
 * getDateTime chooses its locale from the "current_language" preference and stores that value in
 * the static currentLan on every call. Every other method uses the default locale and time zone.
 */
package com.lorsato.w.utils;

import android.annotation.SuppressLint;
import android.content.Context;

import com.lorsato.w.Language;
import com.lorsato.w.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

@SuppressLint("SimpleDateFormat")
public class DateFormatUtil {

	/**
	 * Public and not final, so any caller can change the pattern that getRefreshTime uses.
	 */
	public static String REFRESH_TIME_FORMAT = "MM-dd HH:mm";
	private static String currentLan;

	// 获取系统时间
	public static String getRefreshTime(Context _mContext) {
		// The context argument is ignored; the current time is formatted with REFRESH_TIME_FORMAT.
		return getDateTime(REFRESH_TIME_FORMAT);
	}

	// 得到格式化的时间
	public static String getDateTime(String _pattern) {
		SimpleDateFormat mDateFormat = new SimpleDateFormat(_pattern);
		return mDateFormat.format(new Date(System.currentTimeMillis()));
	}
	// 得到格式化的时间
	public static String getDateTime(long timeMillis,String _pattern,Context context) {
		// 当前语种
		currentLan = SharedPreferencesUtil.readValueByKey(context,
		"current_language");
		SimpleDateFormat mDateFormat;
		// CN maps to Chinese, EN maps to English, and anything else, including a missing
		// preference, uses the default locale. A null value is safe here because equals is called
		// on the constant.
		if (Language.Code.CN.ISO.equals(currentLan)) {
			 mDateFormat = new SimpleDateFormat(_pattern,Locale.CHINESE);
		}else if(Language.Code.EN.ISO.equals(currentLan)){
			mDateFormat = new SimpleDateFormat(_pattern,Locale.ENGLISH);
		}else{
			mDateFormat = new SimpleDateFormat(_pattern);
		}

		return mDateFormat.format(new Date(timeMillis));
	}
	
	/**
	 * 根据指定毫秒值格式化为时间
	 * @param timeMillis 时间毫秒值
	 * @param _pattern 时间格式
	 * @return
	 */
	public static String getDateTime(long timeMillis,String _pattern) {
		SimpleDateFormat mDateFormat = new SimpleDateFormat(_pattern);

		return mDateFormat.format(new Date(timeMillis));
	}
	//得到传进来的相差的天数
	public static int getDays(long time){
		// Truncates first to whole hours and then to whole days: 47h59m gives 47 hours, which
		// gives 1 day.
		int leftHour = (int) (time / 1000 / 60 / 60);
		return leftHour / 24;
	}
	/**
	 * 根据截止时间返回剩余时间
	 * @param context
	 * @param endTime 截止时间毫秒值
	 * @return 返回剩余时间String化
	 */
	public static String getDealLeftTime(Context context, long endTime) {

		// Example with 26h30m left: leftHour 26, leftMin 1590, days 1, hour 2, min 30, so the day
		// format receives (1, 2) and the minutes are dropped. A past endTime makes every part zero
		// or negative, so the hour/minute branch is taken.
		long leftTime = endTime - System.currentTimeMillis();
		int leftHour = (int) (leftTime / 1000 / 60 / 60);
		int leftMin = (int) (leftTime / 1000 / 60);

		int days = leftHour / 24;
		int hour = leftHour % 24;
		int min = leftMin % 60;
		String s = "";
		if (days > 0) {
			s = String.format(context.getString(R.string.deal_left_day), days,
					hour);
		} else {
			s = String.format(context.getString(R.string.deal_left_time), hour,
					min);
		}

		return s;
	}

	/**
	 * 根据会谈剩余毫秒数返回剩余时间
	 * @param context
	 * @param leftTime 剩余时间毫秒值
	 * @return 返回剩余时间String化
	 */
	public static String getMeetingLeftTime(Context context, long leftTime) {
		// Same arithmetic as getDealLeftTime, but it takes the remaining milliseconds directly
		// instead of an end time.
		int leftHour = (int) (leftTime / 1000 / 60 / 60);
		int leftMin = (int) (leftTime / 1000 / 60);

		int days = leftHour / 24;
		int hour = leftHour % 24;
		int min = leftMin % 60;
		String s = "";
		if (days > 0) {
			s = String.format(context.getString(R.string.meeting_left_day),
					days, hour);
		} else {
			s = String.format(context.getString(R.string.meeting_left_time),
					hour, min);
		}
		return s;
	}
	
	/**
	 * 检查日期是否在同一天
	 * @param _time1 需要比较的第一个日期
	 * @param _time2 需要比较的第二个日期
	 * @return 是否在同一天
	 */
	public static boolean isInSameDay(long _time1, long _time2){
		// Both times are broken into year, month and day in the default time zone, so the result
		// depends on the device's zone.
		Calendar calendar1 = Calendar.getInstance();  
		calendar1.setTimeInMillis(_time1);
		int year1 = calendar1.get(Calendar.YEAR);
		int month1 = calendar1.get(Calendar.MONTH);
		int day1 = calendar1.get(Calendar.DAY_OF_MONTH);
		
		Calendar calendar2 = Calendar.getInstance();  
		calendar2.setTimeInMillis(_time2);
		int year2 = calendar2.get(Calendar.YEAR);
		int month2 = calendar2.get(Calendar.MONTH);
		int day2 = calendar2.get(Calendar.DAY_OF_MONTH);
		
		if(year1 == year2 && month1 == month2 && day1 == day2){
			return true;
		}else{
			return false;
		}
	}
	

	/**
	 * 得到指定时间是否是今天、昨天或者明天
	 * @param _time
	 * @return 今天，昨天，明天对应的字符串，都不是返回null
	 */
	public static String todayTomorrowOrYesterday(Context context, long _time){
		Calendar calendar1 = Calendar.getInstance();  
		calendar1.setTimeInMillis(_time);
		int year1 = calendar1.get(Calendar.YEAR);
		int month1 = calendar1.get(Calendar.MONTH);
		int day1 = calendar1.get(Calendar.DAY_OF_MONTH);
		
		Calendar calendar2 = Calendar.getInstance();
		long time = System.currentTimeMillis();
		calendar2.setTimeInMillis(time);
		int year2 = calendar2.get(Calendar.YEAR);
		int month2 = calendar2.get(Calendar.MONTH);
		int day2 = calendar2.get(Calendar.DAY_OF_MONTH);

		// The result is wrapped in parentheses, e.g. "(" + today + ")". Null means none of the
		// three cases matched.
		if(year1 == year2 && month1 == month2 && day1 == day2){
			return "("+context.getString(R.string.meeting_today)+")";
		}else if(year1 == year2 && month1 == month2 && day1 == day2-1){
			return "("+context.getString(R.string.meeting_yesterday)+")";
		}else if(year1 == year2 && month1 == month2 && day1 == day2+1){
			return "("+context.getString(R.string.meeting_tomorrow)+")";
		}else{
			return null;
		}
	}
}
