package com.lorsato.w.services;

import android.util.DisplayMetrics;

import com.lorsato.w.LorsatoApp;
import com.lorsato.w.dao.ChatDao;
import com.lorsato.w.dao.ChatPrivateDao;
import com.lorsato.w.dao.MeetingCommentDao;
import com.lorsato.w.dao.ProductCommentAllDao;
import com.lorsato.w.dao.ProductDao;

import java.math.BigDecimal;

public class CommonService {

	
	/**
	 * get sum of new msg num
	 */
	public static int getNewMsgNum() {
		//chat new msg
		int newChatMsgNumWithoutSilent = ChatDao.getTotalNewMsgNumWithoutSilent();
		//private client new msg
		int totalChatPrivateNewMsgNumWithoutSilent = ChatPrivateDao.getTotalNewMsgNum();
		//product all comment need check msg
		int allCommentWaitCheckNumWithoutSilent = ProductDao.queryAllCommentNonSilentWait2CheckMsgSize();
		//product one new msg
		int productCommentAllDaoNumWithoutSilent = ProductCommentAllDao.getTotalNonSilentNewMsgNum();
		//meeting comment new msg
		int meetingCommentNumWithoutSilent = MeetingCommentDao.getTotalNonSilentNewMsgNum();
		//total new msg
		return newChatMsgNumWithoutSilent +
				totalChatPrivateNewMsgNumWithoutSilent + 
				allCommentWaitCheckNumWithoutSilent + 
				productCommentAllDaoNumWithoutSilent +
				meetingCommentNumWithoutSilent;
	}
	
	
	/**
	 * get text size by screen density
	 */
	public static float getTextSizeByScreenDensity() {
		// Reads metrics from LorsatoApp's currentActivity, so an activity must be set when this is
		// called.
		DisplayMetrics displayMetrics = new DisplayMetrics();
		//get size of activity view
		LorsatoApp.getInstance().currentActivity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		int densityDPI = displayMetrics.densityDpi;
		// set text size according to screen density 
		float textSize = 50;
		if (densityDPI >= 480) {
			textSize = 50;
		} else if (densityDPI >= 320) {
			textSize = 28;
		} else if (densityDPI >= 240) {
			textSize = 20;
		} else {
			// Below 240 dpi the size is 24, which is larger than the 240–319 dpi size.
			textSize = 24;
		}
		return textSize;
	}
	
	
	/**
	 * change fen 2 yuan
	 * 123 => 1.23(string)
	 * @throws Exception 
	 */
	public static String changeFen2Yuan(int  intAmount) throws Exception {
		if(!Integer.toString(intAmount).matches("\\-?[0-9]+"))
			throw new Exception("fen format error !");
		// Dividing by 100 always terminates, so the result is exact with two decimals, e.g. 7
		// gives "0.07" and -5 gives "-0.05".
		return BigDecimal.valueOf(intAmount).divide(new BigDecimal(100)).setScale(2, BigDecimal.ROUND_DOWN).toString();
	}
	
	
	/**
	 * change yuan to fen
	 * 1.23 => 123
	 */
	public static int changeYuan2Fen(String amountString){
		// round to avoid binary floating point errors such as 0.29 * 100 = 28.999...
		return (int)Math.round(Double.parseDouble(amountString)*100);
	}
}
