/*
 * Wraps a caller-supplied content view in a popup that closes when the user touches outside it or
 * presses back.
 */
package com.lorsato.w.components;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.PopupWindow;

/**
 * 菜单弹出框：显示调用方给的内容视图，点击外部或返回键时关闭。
 */
public class MenuPopup extends PopupWindow {

    /**
     * Size and focusability pass straight through to PopupWindow.
     */
    public MenuPopup(View _contentView, int _width, int _height, boolean _focusable) {
        super(_contentView, _width, _height, _focusable);
        // 有背景时外部点击和返回键才会关闭弹出框
        setBackgroundDrawable(new ColorDrawable());
        setOutsideTouchable(true);
    }
}
