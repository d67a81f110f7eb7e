/*
 * Declares a single callback, onSelectContacts, for when contacts are selected.
 */
package com.lorsato.w.activity.interfaces;

/**
 * 检查是否有选择联系人
 */
public interface ICheckSelectContactsStatus {
    void onSelectContacts();
}
