/*
 * Callback for a friend request; it gets a handling type code, the user id, the request message
 * and a name.
 */
package com.lorsato.w.activity.interfaces;

/**
 * 同意或者删除好友请求
 */
public interface IHandleFriendRequest {
    void onHandleFriendRequest(int typeHandle,long userId,String requestMsg, String name);
}
