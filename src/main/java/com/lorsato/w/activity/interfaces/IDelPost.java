package com.lorsato.w.activity.interfaces;

/**
 * 删除动态接口
 */
public interface IDelPost {
    /**
     * A whole post is identified by its story id alone.
     */
    void onDeletePost (long storyId);
    /**
     * A forward needs its action time as well as the story and user ids.
     */
    void onDeleteForward (long storyId,long actionTime,long userId);
}
