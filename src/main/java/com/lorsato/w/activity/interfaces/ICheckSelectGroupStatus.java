/*
 * Declares a single callback, onSelectGroup, for when a group is selected.
 */
package com.lorsato.w.activity.interfaces;

/**
 * 检查是否有选择群组
 */
public interface ICheckSelectGroupStatus {
    void onSelectGroup () ;
}
