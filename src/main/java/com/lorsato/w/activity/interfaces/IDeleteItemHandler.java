/*
 * Callback for deleting a list item, given the item's id and its position in the list.
 */
package com.lorsato.w.activity.interfaces;

/**
 * 该接口主要用于弹出层里的列表删除时的处理接口
 */
public interface IDeleteItemHandler {
    void deleteCurrentItem(long id, int position);
}
