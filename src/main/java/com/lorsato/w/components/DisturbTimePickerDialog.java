/*
 * Builds and immediately shows an AlertDialog holding a 24-hour TimePicker started at an "H:m"
 * string. The class listens to the picker, keeps the chosen hour and minute, and on confirm passes
 * them to the TimeChangedListener as zero-padded "HH:mm" and as seconds since midnight. Because
 * the dialog is already showing when the constructor returns, setOnTimeChangedListener only has to
 * be called before the user taps confirm.
 */
package com.lorsato.w.components;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TimePicker;

import com.lorsato.w.R;

import java.util.ArrayList;
import java.util.List;

public class DisturbTimePickerDialog implements TimePicker.OnTimeChangedListener {
	private AlertDialog ad;
	private String initTime;
	private TimePicker timePicker;
	private Context context;
	/**
	 * Starts from the values parsed out of initTime, is overwritten by onTimeChanged, and is read
	 * when confirm is tapped.
	 */
	private int hour;
	private int minute;	
	
	private TimeChangedListener timeChangedListener;
 
	public DisturbTimePickerDialog(Context context,String initTime) {
		this.context=context;
		this.initTime = initTime;

		// initTime must hold two integers around a colon. Without a colon, params[1] throws
		// ArrayIndexOutOfBoundsException, and a non-numeric part throws NumberFormatException.
		String[] params = initTime.split(":");
		this.hour = Integer.parseInt(params[0]);
		this.minute = Integer.parseInt(params[1]);
		context.setTheme(R.style.AppBaseTheme);
		// Shows the dialog at once. The returned AlertDialog is also stored in ad.
		timePicKDialog();
	}

	@SuppressLint("InflateParams")
	public AlertDialog timePicKDialog() {
		View timePickerView = LayoutInflater.from(context).inflate(R.layout.me_disturb_time_picker_layout, null);

		timePicker = (TimePicker) timePickerView.findViewById(R.id.disturb_timepicker);
		// Stops the child views of the picker from taking focus.
		timePicker.setDescendantFocusability(TimePicker.FOCUS_BLOCK_DESCENDANTS);
		init(timePicker);
		resizePiker(timePicker);
		timePicker.setIs24HourView(true);
		// Registered after init, so only later user changes reach onTimeChanged.
		timePicker.setOnTimeChangedListener(this);
		ad = new AlertDialog.Builder(context)
				.setView(timePickerView)
				.setPositiveButton(context.getString(R.string.confirm),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int whichButton) {
								if(timeChangedListener!=null){
									String timeStr="";
									// Hour 7 and minute 5 give "07:05" with a timestamp of
									// 7*3600+5*60 = 25500.
									if(hour<10){
										timeStr=timeStr+"0"+hour;
									}else{
										timeStr=timeStr+hour;
									}
									timeStr=timeStr+":";
									if(minute<10){
										timeStr=timeStr+"0"+minute;
									}else{
										timeStr=timeStr+minute;
									}
									// Computed as an int and widened to long. The largest value is
									// 23*3600+59*60 = 86340.
									timeChangedListener.onTimeChangedListener(timeStr,hour*3600+minute*60);
								}
							
							}
						})
				.setNegativeButton(context.getString(R.string.cancel), null)
				.show();
		return ad;
	}
	

	/**
	 * Parses initTime again under the same format rules as the constructor.
	 */
	public void init(TimePicker _timePicker) {
		String[] params = initTime.split(":");
		timePicker.setCurrentHour(Integer.parseInt(params[0]));
		timePicker.setCurrentMinute(Integer.parseInt(params[1]));
	}
	
	/**
	 * 重新设置timepicker的大小
	 * @param tp
	 */
	private void resizePiker(FrameLayout tp) {
		// 调整timePickerDialog的数字大小
		List<NumberPicker> npList = findNumberPicker(tp);
		for (NumberPicker np : npList) {
			resizeNumberPicker(np);
		}
	}

	private List<NumberPicker> findNumberPicker(ViewGroup viewGroup) {
		List<NumberPicker> npList = new ArrayList<>();
		View child = null;
		// A null viewGroup gives an empty list.
		if (null != viewGroup) {
			for (int i = 0; i < viewGroup.getChildCount(); i++) {
				child = viewGroup.getChildAt(i);
				if (child instanceof NumberPicker) {
					npList = findNumberPicker((NumberPicker) child);
					if (npList.size() > 0) {
						break;
					}
				}
			}
		}
		return npList;
	}

	private void resizeNumberPicker(NumberPicker np) {
		// Sizes are raw pixels: 80 px wide with 10 px side margins, and they are not scaled by
		// screen density.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(80, LinearLayout.LayoutParams.WRAP_CONTENT);
		params.setMargins(10, 0, 10, 0);
		np.setLayoutParams(params);
	}
	
	@Override
	public void onTimeChanged(TimePicker view, int _hourOfDay, int _minute) {
		this.hour=_hourOfDay;
		this.minute = _minute;
	}
	
	
	public void setOnTimeChangedListener(TimeChangedListener timeChangedListener){
		this.timeChangedListener=timeChangedListener;
	}

	/**
	 * Receives the confirmed time as "HH:mm" and as seconds since midnight.
	 */
	public static interface TimeChangedListener{
		
		public void onTimeChangedListener(String timeStr,long timeStamp);
	}
}
