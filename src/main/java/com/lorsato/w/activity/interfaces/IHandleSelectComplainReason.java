/*
 * Callback taking the integer code of the chosen complaint or report reason.
 */
package com.lorsato.w.activity.interfaces;

/**
 * 选择投诉或举报理由
 */
public interface IHandleSelectComplainReason {
    void onSelectComplainReason(int _code) ;
}
