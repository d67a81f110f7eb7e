/*
 * Formats amounts stored as integer hundredths into decimal text by putting a point before the
 * last two digits and padding short values with zeros. The result is shown with a currency-unit
 * prefix, a +/- sign, or as a plain string.
 */
package com.lorsato.w.utils;

import android.content.Context;
import android.widget.TextView;

import com.lorsato.w.R;

public class ManeyDisplayUtil {

	
	/**
	 * 根据读取的server发过来的钱显示对应的央行.角.分
	 * @param view
	 * @param maney
	 * @param context
	 */
	public static void showManey(TextView view, long maney,Context context){
		// Worked for non-negative values: 5 gives "0.05", 42 gives "0.42", and 12345 gives
		// "123.45", each after the deal_price_unit text.
		if(maney == 0){
			view.setText(context.getText(R.string.deal_price_unit)+"0.00");
		}else{
			String s = Long.toString(maney);
			if(s.length() == 1){
				view.setText(context.getText(R.string.deal_price_unit)+"0.0"+s);
			}else if(s.length() == 2){
				view.setText(context.getText(R.string.deal_price_unit)+"0."+s);
			}else{
				view.setText(context.getString(R.string.deal_price_unit)+s.substring(0, s.length()-2)+"."+s.substring(s.length()-2));
			}
		}
	}
	
	/**
	 * 根据读取的server发过来的钱显示对应的央行.角.分
	 * @param view
	 * @param maney
	 * @param context
	 */
	public static void showManeyWithOutUnit(TextView view, long maney,Context context){
		// Zero has no sign. For a negative value the '-' is removed first so that padding works on
		// the magnitude: -5 becomes "5", which gives "-0.05". Positive values get a leading '+'.
		if(maney == 0){
			view.setText("0.00");
		}else if (maney > 0) {
			String s = Long.toString(maney);
			if(s.length() == 1){
				view.setText("+0.0"+s);
			}else if(s.length() == 2){
				view.setText("+0."+s);
			}else{
				view.setText("+"+s.substring(0, s.length()-2)+"."+s.substring(s.length()-2));
			}
		}else {
			String s = Long.toString(maney).substring(1);
			if(s.length() == 1){
				view.setText("-0.0"+s);
			}else if(s.length() == 2){
				view.setText("-0."+s);
			}else{
				view.setText("-"+s.substring(0, s.length()-2)+"."+s.substring(s.length()-2));
			}
		}
	}
	
	public static String getManey(long maney){
		String result = "0.00";
		if(maney == 0){
			result = "0.00";
		}else{
			String s = Long.toString(maney);
			if(s.length() == 1){
				result = "0.0"+s;
			}else if(s.length() == 2){
				result = "0."+s;
			}else{
				result = s.substring(0, s.length()-2)+"."+s.substring(s.length()-2);
			}
		}
		return result;
	}
	
	/**
	 * Zero or negative ratios give an empty string. Otherwise the float is scaled to a percentage
	 * and keeps its float text form: 0.5f gives "50.0%".
	 */
	public static String getFeeRatio(float feeRatio){
		if(feeRatio <= 0f){
			return "";
		}else{
			return feeRatio*100+"%";
		}
	}
}
