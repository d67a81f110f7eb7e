/*
 * Builds a date picker and a 24-hour time picker set from a millisecond time and shows them in an
 * AlertDialog from the constructor. Only OK leads anywhere: onConfirm rebuilds a time from both
 * pickers and hands the listener its formatted text and milliseconds.
 */
package com.lorsato.w.components;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TimePicker;

import com.lorsato.w.R;
import com.lorsato.w.utils.DateFormatUtil;

import java.util.Calendar;

/**
 * 日期时间选择对话框：构造时即以给定时间（毫秒）显示，确定后把所选时间回调给监听器。
 */
public class DateTimePickDialog {

    /** 选定时间的回调：格式化后的时间文字和毫秒值 */
    public interface DateChagedListener {
        void onDateChagedListener(String timeStr, long time);
    }

    private Activity mActivity;
    private DatePicker mDatePicker;
    private TimePicker mTimePicker;
    private DateChagedListener mListener;

    /**
     * The dialog is already showing when the constructor returns. setOnDateChagedListener can
     * still be called afterwards, because the listener is read only when OK is pressed.
     */
    public DateTimePickDialog(Activity _activity, long _timeMillis) {
        mActivity = _activity;
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(_timeMillis);

        LinearLayout layout = new LinearLayout(_activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        mDatePicker = new DatePicker(_activity);
        mDatePicker.setCalendarViewShown(false);
        // Calendar months are zero-based like DatePicker's, so the month passes through unchanged;
        // no change listener is attached.
        mDatePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH), null);
        mTimePicker = new TimePicker(_activity);
        mTimePicker.setIs24HourView(true);
        mTimePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
        mTimePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));
        layout.addView(mDatePicker);
        layout.addView(mTimePicker);

        // Cancel has a null listener, so it only closes the dialog.
        new AlertDialog.Builder(_activity)
                .setView(layout)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        onConfirm();
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    public void setOnDateChagedListener(DateChagedListener _listener) {
        mListener = _listener;
    }

    private void onConfirm() {
        if (mListener == null) {
            // Without a listener the choice is dropped and nothing is formatted.
            return;
        }
        Calendar calendar = Calendar.getInstance();
        // clear() zeroes every field and seconds are set to 0, so picking 14:30 gives a time with
        // zero seconds and milliseconds.
        calendar.clear();
        calendar.set(mDatePicker.getYear(), mDatePicker.getMonth(), mDatePicker.getDayOfMonth(),
                mTimePicker.getCurrentHour(), mTimePicker.getCurrentMinute(), 0);
        long time = calendar.getTimeInMillis();
        // The format pattern is read from a string resource each time OK is pressed.
        String timeStr = DateFormatUtil.getDateTime(time,
                mActivity.getString(R.string.meeting_add_or_edit_date_format), mActivity);
        mListener.onDateChagedListener(timeStr, time);
    }
}
