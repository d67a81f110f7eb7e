/*
 * Declares one callback, completeHandler, that receives a chat group id.
 */
package com.lorsato.w.services.chat;

public interface IGenerateChatGroupAvatarHandler {

	public void completeHandler(long currChatGroupId);
}
