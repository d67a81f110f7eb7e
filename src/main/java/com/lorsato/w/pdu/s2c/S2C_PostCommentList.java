/*
 * Decodes a page of comments under one post into PostModel objects. The PDU needs at least two
 * blocks: the parent post id, then the comment count. The remaining blocks are split into equal
 * strides of length divided by count, and the first seven blocks of each stride form one comment.
 */
package com.lorsato.w.pdu.s2c;

import com.lorsato.w.model.PostModel;
import com.lorsato.w.pdu.PDU;
import com.lorsato.w.pdu.PDUDataBlock;
import com.lorsato.w.pdu.PDUUtil;

import java.util.ArrayList;
import java.util.logging.Logger;

/**
 * S2C
 *
 */
public class S2C_PostCommentList
{
	private static Logger logger = Logger.getLogger(S2C_PostCommentList.class.getName());
	
	public ArrayList<PostModel> postEntities = new ArrayList<PostModel>(0);
	
	/**
	 * Constructor
	 */
	public S2C_PostCommentList(PDU _pdu)
	{
		if (_pdu.getPduType() != PDU.S2C_POST_COMMENT_LIST)
			logger.severe("invalid PDU type: " + _pdu.getPduType());
		else if (_pdu.getPduData() == null || _pdu.getPduData().length < 2)
			logger.severe("no arguments or wrong number of arguments");
		else
		{
			int index = 0;
			
			long parentPostId = PDUUtil.getLong(_pdu.getPduData()[index]);
			index++;
			
			int size = PDUUtil.getInt(_pdu.getPduData()[index]);
			index++;
			
			if (size > 0)
			{				
				PDUDataBlock[] commentListData = new PDUDataBlock[_pdu.getPduData().length - 2];
				System.arraycopy(_pdu.getPduData(), 2, commentListData, 0, _pdu.getPduData().length - 2);
				
				// comment list
				int step = commentListData.length / size;
				index = 0;
				
				if (size > 0)
				{
					for(int i=0; i<size; i++)
					{
						index = i * step;
						// Stops once a comment's seven blocks would run past the end of the array.
						if (index + 7 > commentListData.length)
							break;
						long commentID = PDUUtil.getLong(commentListData[index]);						
						long accountID = PDUUtil.getLong(commentListData[index + 1]);
						long commentTime = PDUUtil.getLong(commentListData[index + 2]);
						String accountName = PDUUtil.getString(commentListData[index + 3]);
						int accountAvatarVersion = PDUUtil.getInt(commentListData[index + 4]);
						String commentText = PDUUtil.getString(commentListData[index + 5]);
						String imageIds = PDUUtil.getString(commentListData[index + 6]);
						
						// Every comment gets parentPostId from the PDU header, which links it to
						// its post; the four values after commentTime are passed as zero.
						PostModel postEntity = new PostModel( 0, commentID, 
								accountID, accountName, accountAvatarVersion, parentPostId,
								commentTime, 0, 0, 0, 0,
								commentText, imageIds, -1, 0, false);
						
						postEntities.add(postEntity);
					}
				}																
			}
		}
	}
}
