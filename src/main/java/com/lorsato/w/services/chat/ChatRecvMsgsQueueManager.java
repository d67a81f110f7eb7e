/*
 * Runs received chat-message handlers one at a time, in arrival order, on a single background
 * thread. addMsg appends to an unbounded LinkedBlockingQueue. The worker started in the
 * constructor takes each handler and calls its run, printing any exception and carrying on.
 * release interrupts the worker so its loop ends.
 */
package com.lorsato.w.services.chat;

import com.lorsato.w.pdu.IChatMsgPduHandler;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class ChatRecvMsgsQueueManager 
{
	// 聊天消息队列
	private final BlockingQueue<IChatMsgPduHandler> msgQueue;
	
	// 聊天消息处理队列线程
	private Thread thread = null;
	
	// 单例
	private static ChatRecvMsgsQueueManager instance = null;
	
	public static ChatRecvMsgsQueueManager getInstance()
	{
		if (instance == null)
		{
			instance = new ChatRecvMsgsQueueManager();
		}
		return instance;
	}
	
	public ChatRecvMsgsQueueManager()
	{
		msgQueue = new LinkedBlockingQueue<IChatMsgPduHandler>();
		
		if (thread == null)
		{
			thread = new Thread(new HandleMsgPduThread());
			// The worker starts as soon as the instance exists, so handlers added at any time are
			// run.
			thread.start();
		}
	}
	
	/**
	 * 将聊天消息pdu包处理者handle放入队列中
	 * @param _handle
	 */
	public void addMsg(IChatMsgPduHandler _handle)
	{
		msgQueue.add(_handle);
	}
	
	/**
	 * 释放资源
	 */
	public void release()
	{
		if (thread != null)
		{
			try {
				thread.interrupt();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	private class HandleMsgPduThread implements Runnable
	{
		private IChatMsgPduHandler handle;
		
		@Override
		public void run() 
		{
			// Thread.interrupted clears the flag as it reads it; when take is interrupted, the
			// catch sets the flag again so this check ends the loop. Handlers still queued at that
			// point are not run.
			while (!Thread.interrupted())
			{
				try {
					// 从消息队列取一个消息handle，如果没有则阻塞等待
					handle = msgQueue.take();
					// Handlers run on this worker thread, not on the main thread.
					handle.run();
				} catch (InterruptedException e) {
					e.printStackTrace();
					// 恢复中断标记，使循环结束
					Thread.currentThread().interrupt();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
}
