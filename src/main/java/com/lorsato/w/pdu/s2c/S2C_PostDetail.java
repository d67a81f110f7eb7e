/*
 * Decodes one post together with its content items. The first fourteen blocks form a fixed header
 * that becomes a PostModel. Before the model is built, PostDao.updateAccountAvatarVersion is
 * called with the author's id and avatar version. If the header announces content, the blocks
 * after it are split into equal strides, and the first four blocks of each stride become a
 * PostContentModel. A wrong type or fewer than fourteen blocks only logs a message, leaving
 * postModel null and contents empty.
 */
package com.lorsato.w.pdu.s2c;

import com.lorsato.w.dao.PostDao;
import com.lorsato.w.global.PostGlobal;
import com.lorsato.w.model.PostContentModel;
import com.lorsato.w.model.PostModel;
import com.lorsato.w.pdu.PDU;
import com.lorsato.w.pdu.PDUDataBlock;
import com.lorsato.w.pdu.PDUUtil;
import com.lorsato.w.utils.Validator;

import java.util.ArrayList;
import java.util.logging.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * S2C
 *
 */
public class S2C_PostDetail
{
	private static Logger logger = Logger.getLogger(S2C_PostDetail.class.getName());
	
	public final static int TYPE_GET_POST_DETAIL = 0x01;
	public final static int TYPE_COMMENT_DETAIL = 0x02;
	
	public PostModel postModel;
	public ArrayList<PostContentModel> contents = new ArrayList<>(0);
	
	public int type;
	
	
	/**
	 * Constructor
	 */
	public S2C_PostDetail(PDU _pdu)
	{
		if (_pdu.getPduType() != PDU.S2C_POST_DETAIL)
			logger.severe("invalid PDU type: " + _pdu.getPduType());
		else if (_pdu.getPduData() == null || _pdu.getPduData().length < 14)
			logger.severe("no arguments or wrong number of arguments");
		else
		{
			int index = 0;
			int baseLen = _pdu.getPduData().length;
			
			type = PDUUtil.getInt(_pdu.getPduData()[index++]);			
			long postId = PDUUtil.getLong(_pdu.getPduData()[index++]);
			long accountId = PDUUtil.getLong(_pdu.getPduData()[index++]);
			String accountName = PDUUtil.getString(_pdu.getPduData()[index++]);
			int accountAvatarVersion = PDUUtil.getInt(_pdu.getPduData()[index++]);
			long postTime = PDUUtil.getLong(_pdu.getPduData()[index++]);
			
			int viewCount = PDUUtil.getInt(_pdu.getPduData()[index++]);
			int thumbUpCount = PDUUtil.getInt(_pdu.getPduData()[index++]);
			int thumbDownCount = PDUUtil.getInt(_pdu.getPduData()[index++]);
			int commentCount = PDUUtil.getInt(_pdu.getPduData()[index++]);
			int opinion = PDUUtil.getInt(_pdu.getPduData()[index++]);
			int bSharedFixed = PDUUtil.getInt(_pdu.getPduData()[index++]);
			
			int contentSize = PDUUtil.getInt(_pdu.getPduData()[index++]);
			boolean bonus = PDUUtil.getBoolean(_pdu.getPduData()[index++]);
			
			// This call runs for every decoded header, even when no content follows, so parsing
			// has this DAO side effect.
			PostDao.updateAccountAvatarVersion(accountId, accountAvatarVersion);
			// The counters are passed in a different order than they were read: commentCount comes
			// before thumbUpCount and thumbDownCount. The text and image arguments are null, and
			// content is held separately in contents.
			postModel = new PostModel(0, postId, accountId, accountName, accountAvatarVersion, 
					0, postTime, viewCount, commentCount, thumbUpCount, thumbDownCount, 
					null, null, opinion, bSharedFixed, bonus);
			
			// content
			if (contentSize > 0)
			{
				PDUDataBlock[] postContentListData = new PDUDataBlock[baseLen - index];
				System.arraycopy(_pdu.getPduData(), index, postContentListData, 0, baseLen - index);
				
				// With 8 remaining blocks and contentSize 2, step is 4 and items start at 0 and 4;
				// any extra blocks inside a stride are skipped.
				int step = postContentListData.length / contentSize;
				for(int i=0; i<contentSize; i++)
				{
					int start_index = i * step;
					if (start_index + 4 > postContentListData.length)
						break;
					long contentId = PDUUtil.getLong(postContentListData[start_index]);
					long contentPostId = PDUUtil.getLong(postContentListData[start_index + 1]);
					// This local type shadows the field, so the field keeps the header's type
					// value.
					int type = PDUUtil.getInt(postContentListData[start_index + 2]);
					String content = PDUUtil.getString(postContentListData[start_index + 3]);
					
					// content type 3 carries shared JSON content
					if (type == PostGlobal.POST_CONTENT_TYPE_EMBED && !Validator.isEmpty(content))
					{
						try
						{
							JSONObject jsonObject = new JSONObject(content);
							// The id is added as a string, and the rewritten JSON replaces content
							// for this item only.
							jsonObject.put("shareContentId", Long.toString(contentId));
							content = jsonObject.toString();
						}
						catch (JSONException e)
						{
							// On a parse failure, content keeps the original string and the item
							// is still added.
							e.printStackTrace();
						}
					}
					PostContentModel postContentModel = new PostContentModel(contentId, contentPostId, type, content);
					
					contents.add(postContentModel);														
				}			
			}			
		}
	}
}
