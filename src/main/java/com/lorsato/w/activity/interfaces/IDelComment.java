/*
 * Callback for deleting a comment; it gets the story id, the comment id, a user id and the comment
 * text.
 */
package com.lorsato.w.activity.interfaces;

/**
 * 删除评论接口
 */
public interface IDelComment {
    void onDeleteComment (long storyId,long id,long userId,String comment);
}
