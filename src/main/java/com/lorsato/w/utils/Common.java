/*
 * Static helpers that turn timestamps into chat labels, build server URLs for images, audio and
 * API endpoints, convert between dp and px, and read the screen size. getChatLineTime compares a
 * message time against the midnights of today and yesterday, measured on the clock shifted by
 * LorsatoApp's time difference. It then hands off to getTodayDateFormat, getYestodayDateFormat or
 * getNormalFormat, and all three end in getDateFormat. The endpoint builders join
 * LorsatoApp.getServerHttpUrl() with a path through concatPath. The media builders append an
 * "image/" or "audio/" key straight onto the config's serverUrl. The class keeps no mutable state.
 */
package com.lorsato.w.utils;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;

import com.lorsato.w.R;
import com.lorsato.w.LorsatoApp;
import com.lorsato.w.global.CommonGlobal;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class Common {

	// 会谈的侧滑栏中聊天内容的显示
	// 今天如果时间格式为
	public static final String DATE_PATTERN_OF_CHAT = "HH:mm";
	// 往期如果时间格式为
	public static final String DATE_PATTERN_OF_CHAT_LIST = "MM-dd HH:mm";
	// 达人之间反馈信息的时间格式
	public static final String DATE_PATTERN_OF_FEED_BACK = "HH:mm:ss";
	// 手气红包查看时间显示格式
	public static final String DATE_PATTERN_OF_LUCKY_MONEY_RESULT = "yyyy-MM-dd HH:mm";
	public static final int THUMBNAIL_SIZE = 200;
	public static final int AVATAR_THUMBNAIL_SIZE = 100;
	public static final int SHARE_THUMBNAIL_SIZE = 80;

	public static String getTodayDateFormat(long _time, String _datePattern){
		return getDateFormat(_datePattern, _time);
	}
	
	public static String getYestodayDateFormat(long _time, String _datePattern){
		return LorsatoApp.getInstance().getResources().getString(R.string.chat_yesterday)+getDateFormat(_datePattern, _time);
	}
	
	/**
	 * _datePattern is not used here: the pattern comes from a string resource, feedback_month_day
	 * when seconds are wanted and chat_month_day otherwise.
	 */
	public static String getNormalFormat(long _time, String _datePattern, boolean _isNeedSecond){
		if(_isNeedSecond){
			return getDateFormat(LorsatoApp.getInstance().getResources().getString(R.string.feedback_month_day), _time);
		}else{
			return getDateFormat(LorsatoApp.getInstance().getResources().getString(R.string.chat_month_day), _time);
		}
	}
	
	public static String getChatListTimeFormat(long _time, String _datePattern){
		return getDateFormat(_datePattern, _time);
	}
	
	/**
	 * A new SimpleDateFormat in the default locale is built on every call, so no formatter is
	 * shared between threads. Note the argument order (pattern, then time), which is the reverse
	 * of the callers above.
	 */
	public static String getDateFormat(String _simpleFormat ,long _time){
		SimpleDateFormat simpleFormat = new SimpleDateFormat(_simpleFormat, Locale.getDefault());
		return simpleFormat.format(new Date(_time));
	}
	
	/**
	 * Returns 0 when the context is not an Activity, because only the Activity branch reaches a
	 * window manager here. Callers must treat 0 as "unknown".
	 */
	public static int getScreenWidth(Context _context){
		int screenW = 0;
    	DisplayMetrics metric = new DisplayMetrics();
    	if(_context instanceof Activity){
    		((Activity) _context).getWindowManager().getDefaultDisplay().getMetrics(metric);
    		screenW = metric.widthPixels;
    	}
		return screenW;
	}
	
	public static int getScreenHeight(Context _context){
		int screenH = 0;
    	DisplayMetrics metric = new DisplayMetrics();
    	if(_context instanceof Activity){
    		((Activity) _context).getWindowManager().getDefaultDisplay().getMetrics(metric);
    		screenH = metric.heightPixels;
    	}
		return screenH;
	}
	
	
	/**
	 * A null or empty base gives null. Otherwise the result has exactly one separator between the
	 * parts, and both '/' and '\' count as one: "a/" + "/b" gives "a/b", "a" + "/b" gives "a/b",
	 * and "a" + "b" gives "a/b".
	 */
	public static String concatPath(String _path, String _fileName){
		if(_path == null || _path.length() == 0){
			return null;
		}else{
			if(_path.endsWith("/") || _path.endsWith("\\")){
				if(_fileName.startsWith("/") || _fileName.startsWith("\\")){
					return _path + _fileName.substring(1);
				}else{
					return _path + _fileName;
				}
			}else{
				if(_fileName.startsWith("/") || _fileName.startsWith("\\")){
					return _path + _fileName;
				}else{
					return _path + "/" + _fileName;
				}
			}
		}
	}
	
	public static String getAccountUrl(){
		return concatPath(LorsatoApp.getServerHttpUrl(), "account");
	}
	
	public static String getSMSUrl(){
		return concatPath(LorsatoApp.getServerHttpUrl(), "sendmessages");
	}
	
	public static String getAppCrashLogUrl(){
		return concatPath(LorsatoApp.getServerHttpUrl(), "appCrashLog");
	}
	
	/**
	 * Image keys take the form type_id_width_height, and 0_0 asks for the original size: type 3,
	 * id 42 gives serverUrl + "image/3_42_0_0". No separator is inserted before "image/".
	 */
	public static String getOrignalPicUri(int _type, long _id){
		return LorsatoApp.getInstance().getConfig().serverUrl+"image/"+_type+"_"+_id+"_"+0+"_"+0;
	}
	
	/**
	 * Account and group-avatar types get the 100x100 avatar size, and every other type gets
	 * 200x200.
	 */
	public static String getThumbnailPicUri(int _type, long _id){
		// 类型6和7为头像，使用头像缩略图尺寸
		if(_type == CommonGlobal.IMG_TYPE_ACCOUNT || _type == CommonGlobal.IMG_TYPE_GROUP_AVATAR){
			return LorsatoApp.getInstance().getConfig().serverUrl+"image/"+_type+"_"+_id+"_"+AVATAR_THUMBNAIL_SIZE+"_"+AVATAR_THUMBNAIL_SIZE;
		}else{
			return LorsatoApp.getInstance().getConfig().serverUrl+"image/"+_type+"_"+_id+"_"+THUMBNAIL_SIZE+"_"+THUMBNAIL_SIZE;
		}
	}
	
	public static String getSharePicUri(int _type, long _id){
		return LorsatoApp.getInstance().getConfig().serverUrl+"image/"+_type+"_"+_id+"_"+SHARE_THUMBNAIL_SIZE+"_"+SHARE_THUMBNAIL_SIZE;
	}
	
	public static String getUrlPicUri(int _type, long _id){
		return LorsatoApp.getInstance().getConfig().serverUrl+"image/"+_type+"_"+_id+"_"+100+"_"+100;
	}
	
	public static String getScalePicUri(int _type, long _id, int _width, int _hegiht){
		return LorsatoApp.getInstance().getConfig().serverUrl+"image/"+_type+"_"+_id+"_"+_width+"_"+_hegiht;
	}
	
	public static String getAudioUri(int _type, long _id){
		return LorsatoApp.getInstance().getConfig().serverUrl+"audio/"+_type+"_"+_id;
	}
	
	/**
	 * Adding 0.5 before the int cast rounds to the nearest pixel: 3dp at density 1.5 gives 4.5 +
	 * 0.5 = 5.0, so 5.
	 */
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	public static int px2dip(Context context, float pxValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Rounded like dip2px, whose inverse it is: 300px at density 2.0 gives 150.
		return (int) (pxValue / scale + 0.5f);
	}
	
	/**
	 * The result has the same length and order as the input. Long.valueOf throws
	 * NumberFormatException on any entry that is not a number.
	 */
	public static Long[] strArr2LongArr(String[] _strArr){
		Long[] l = new Long[_strArr.length];
		for(int i=0;i<l.length;i++){
			l[i] = Long.valueOf(_strArr[i]);
		}
		return l;
	}
	
	public static String getImageUrl(int _type, long _imageId) {
		String imgUri = Common.getOrignalPicUri(_type,
				_imageId);
		return getImageUrl(imgUri);
	}
	
	public static String getImageUrl(String _imgUri) {
		String imageUrl;
		if (_imgUri.contains("http://")) {
			imageUrl = _imgUri;
		} else {
			imageUrl = "file://" + _imgUri;
		}
		return imageUrl;
	}
	
	/**
	 * Device time plus the app's time difference, the same adjusted clock that getChatLineTime
	 * uses for its day boundaries.
	 */
	public static long getTimeMilliSeconds(){
		Calendar ca = Calendar.getInstance();
		return ca.getTimeInMillis()+LorsatoApp.getInstance().getTimeDiff();
	}
	
	/**
	 * 获得聊天界面聊天记录的时间
	 * @param _time
	 * @param _datePattern
	 * @param _isNeedSecond
	 * @return
	 */
	public static String getChatLineTime(long _time, String _datePattern, boolean _isNeedSecond){
		Calendar unreadRecordCalendar = Calendar.getInstance();
		// "Now" is shifted by getTimeDiff, so "today" and "yesterday" follow the adjusted clock,
		// not the raw device clock.
		unreadRecordCalendar.setTime(new Date(unreadRecordCalendar.getTime().getTime()+LorsatoApp.getInstance().getTimeDiff()));
		
		Calendar todayZeroHourCalendar = Calendar.getInstance();
		todayZeroHourCalendar.set(Calendar.YEAR, unreadRecordCalendar.get(Calendar.YEAR));
		todayZeroHourCalendar.set(Calendar.MONTH, unreadRecordCalendar.get(Calendar.MONTH));
		todayZeroHourCalendar.set(Calendar.DATE, unreadRecordCalendar.get(Calendar.DAY_OF_MONTH));
		todayZeroHourCalendar.set(Calendar.HOUR_OF_DAY, 0);
		todayZeroHourCalendar.set(Calendar.MINUTE, 0);
		todayZeroHourCalendar.set(Calendar.SECOND, 0);

		Calendar yesterdayZeroHourCalendar = Calendar.getInstance();
		yesterdayZeroHourCalendar.set(Calendar.YEAR, unreadRecordCalendar.get(Calendar.YEAR));
		yesterdayZeroHourCalendar.set(Calendar.MONTH, unreadRecordCalendar.get(Calendar.MONTH));
		// On the first of a month this sets DATE to 0. Calendar is lenient by default, so that
		// rolls back to the last day of the previous month.
		yesterdayZeroHourCalendar.set(Calendar.DATE, unreadRecordCalendar.get(Calendar.DAY_OF_MONTH)-1);
		yesterdayZeroHourCalendar.set(Calendar.HOUR_OF_DAY, 0);
		yesterdayZeroHourCalendar.set(Calendar.MINUTE, 0);
		yesterdayZeroHourCalendar.set(Calendar.SECOND, 0);

		String strDate = "";
		// The same Calendar is reused, now holding the message time to be classified.
		unreadRecordCalendar.setTime(new Date(_time));
		if (unreadRecordCalendar.after(todayZeroHourCalendar)) {
			//今天
			strDate = getTodayDateFormat(_time, _datePattern);
		} else if (unreadRecordCalendar.before(todayZeroHourCalendar) && unreadRecordCalendar.after(yesterdayZeroHourCalendar)) {
			//昨天
			strDate = getYestodayDateFormat(_time, _datePattern);
		} else {
			//过去
			strDate = getNormalFormat(_time, _datePattern, _isNeedSecond);
		}
		return strDate;
	}

	
	/**
	 * 通过毫秒数获得具体的时长 x天x小时x分钟x秒
	 * @param _mss
	 * @return
	 */
	public static String getFormatDuring(int _mss, Context context) {
		// Integer division splits the milliseconds into units, and seconds gets +1: 61,500 ms
		// gives minutes 1, seconds 1 + 1 = 2. The largest non-zero unit picks which format string
		// is used.
		long days = _mss / (1000 * 60 * 60 * 24);
		long hours = (_mss % (1000 * 60 * 60 * 24)) / (1000 * 60 * 60);
		long minutes = (_mss % (1000 * 60 * 60)) / (1000 * 60);
		long seconds = (_mss % (1000 * 60)) / 1000 + 1;
		String duration = "";

		if (days > 0) {
			duration = String.format(context.getString(R.string.duration_days_format), days, hours, minutes, seconds);
		} else if (hours > 0) {
			duration = String.format(context.getString(R.string.duration_hours_format), hours, minutes, seconds);
		} else if (minutes > 0) {
			duration = String.format(context.getString(R.string.duration_minutes_format), minutes, seconds);
		} else {
			duration = String.format(context.getString(R.string.duration_seconds_format), seconds);
		}

		return duration;
	}
}
