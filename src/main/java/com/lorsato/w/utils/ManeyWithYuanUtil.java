/*
 * Formats an integer hundredths amount as a decimal with the deal_price_yuan text after it, e.g.
 * 150 gives "1.50" followed by that text.
 */
package com.lorsato.w.utils;

import android.content.Context;
import android.widget.TextView;

import com.lorsato.w.R;

public class ManeyWithYuanUtil {

	public static void showManey(TextView view, long maney,Context context){
		if(maney == 0){
			view.setText("0.00"+context.getText(R.string.deal_price_yuan));
		}else{
			String s = Long.toString(maney);
			if(s.length() == 1){
				view.setText("0.0"+s+context.getText(R.string.deal_price_yuan));
			}else if(s.length() == 2){
				view.setText("0."+s+context.getText(R.string.deal_price_yuan));
			}else{
				view.setText(s.substring(0, s.length()-2)+"."+s.substring(s.length()-2)+context.getString(R.string.deal_price_yuan));
			}
		}
	}
}
