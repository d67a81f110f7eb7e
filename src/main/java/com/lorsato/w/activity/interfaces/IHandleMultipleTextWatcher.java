/*
 * Text-change callback with an added index, so one handler can serve several text fields.
 */
package com.lorsato.w.activity.interfaces;

/**
 * 用于处理多个EditText
 **/
public interface IHandleMultipleTextWatcher {
    void onTextChangedHandle(int index, CharSequence s, int start, int before, int count);
}
