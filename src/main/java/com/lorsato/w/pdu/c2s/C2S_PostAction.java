/*
 * Builds the client-to-server post action request as one C2S_POST_ACTION PDU. Each constructor
 * packs an action code and the ids it needs into string fields, and getPDU hands the result to the
 * sender. The server can tell the forms apart by field count: two for a post, three with a comment
 * id, four with a forward time and account, and five or more for a poll choice. Both send
 * callbacks do nothing, and isAutoResend answers true.
 */
package com.lorsato.w.pdu.c2s;

import com.lorsato.w.pdu.C2S_PDU;
import com.lorsato.w.pdu.IC2S_PDU;
import com.lorsato.w.pdu.PDU;

import java.util.ArrayList;

public class C2S_PostAction extends C2S_PDU implements IC2S_PDU {

	private PDU pdu;
	
	
	/**按照指定操作处理指定贴*/
	public C2S_PostAction(byte _type,long _postId) 
	{
		// String.valueOf on a byte widens it to int, so TYPE_THUMB_UP on post 42 sends the fields
		// "3" and "42".
		pdu = new PDU(PDU.C2S_POST_ACTION, new String[] {
				String.valueOf(_type), String.valueOf(_postId)
		});
	}
	
	
	/**按照指定操作处理指定贴子评论*/
	public C2S_PostAction(byte _type, long _postId, long _commentId)
	{
		pdu = new PDU(PDU.C2S_POST_ACTION, new String[] {
				String.valueOf(_type), String.valueOf(_postId),String.valueOf(_commentId)
		});
		
	}
	
	/**
	 *  C2S_PostAction(byte _type,long _postId,long _actionTime, long _actionAccountId)
	 *  转发贴子时，贴子操作
	 *  @param _actionTime 转发时间
	 *  @param _actionAccountId 转发者ID
	 *  */
	public C2S_PostAction(byte _type, long _postId, long _actionTime, long _actionAccountId)
	{
		pdu = new PDU(PDU.C2S_POST_ACTION, new String[] {
				String.valueOf(_type), String.valueOf(_postId),String.valueOf(_actionTime),String.valueOf(_actionAccountId)
		});
	}

	/**
	 * 选项改变
	 * @param _postId
	 * @param _postContentId
	 * @param _questionId
	 * @param _totalAnswerSize
	 * @param _answerAndStatus
	 * */
	public C2S_PostAction(byte _type, long _postId, long _postContentId, long _questionId,int _totalAnswerSize, ArrayList<String> _answerAndStatus)
	{
		// The list holds the five fixed fields followed by each answer entry in its given order,
		// so two entries give a seven-field PDU; _answerAndStatus must not be null, since addAll
		// would throw.
		ArrayList<String> data = new ArrayList<>(0);
		data.add(Integer.toString(_type));
		data.add(Long.toString(_postId));
		data.add(Long.toString(_postContentId));
		data.add(Long.toString(_questionId));
		data.add(Integer.toString(_totalAnswerSize));
		data.addAll(_answerAndStatus);
		pdu = new PDU(PDU.C2S_POST_ACTION, data.toArray(new String[data.size()]));
	}
	
	//删除贴子
	public static final byte TYPE_DEL_POST = 1;
	
	//删除评论
	public static final byte TYPE_DEL_COMMENT = 2;
	
	//赞贴
	public static final byte TYPE_THUMB_UP = 3;
	
	//踩贴
	public static final byte TYPE_THUMB_DOWN = 4; 
	
	//取消赞贴
	public static final byte TYPE_DEL_THUMB_UP = 6;
	
	//取消踩贴
	public static final byte TYPE_DEL_THUMB_DOWN = 7;
	
	//转发贴子
	public static final byte TYPE_FORWARD_POST = 8;
	
	//取消转发
	public static final byte TYPE_DEL_FORWARD = 9;
	
	//投票选项
	public static final byte TYPE_POST_POLL_CHOICE = 11;
	@Override
	public PDU getPDU() {
		return pdu;
	}

	@Override
	public void didSendSuccess() {
	}

	@Override
	public void didSendFailed() {

	}
	
	@Override
	public boolean isAutoResend() {
		return true;
	}
}
