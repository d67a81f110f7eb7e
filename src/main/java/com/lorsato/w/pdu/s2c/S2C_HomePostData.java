/*
 * Decodes home page post data: block 0 is stored as totalSize, block 1 is the number of posts, and
 * each post spans six blocks that become one HomePostModel, appended in wire order. A wrong type
 * or missing data is logged and leaves the list empty.
 */
package com.lorsato.w.pdu.s2c;

import com.lorsato.w.model.HomePostModel;
import com.lorsato.w.pdu.PDU;
import com.lorsato.w.pdu.PDUDataBlock;
import com.lorsato.w.pdu.PDUUtil;
import com.lorsato.w.utils.Validator;

import java.util.ArrayList;
import java.util.logging.Logger;

/**首页帖子数据**/
public class S2C_HomePostData 
{
	private static Logger logger = Logger.getLogger(S2C_HomePostData.class.getName());
	/**总数量*/
	public long totalSize;
	/**首页帖子数据*/
	public ArrayList<HomePostModel> homePostModels = new ArrayList<HomePostModel>(0);
	
	public S2C_HomePostData(PDU pdu) 
	{
		if (pdu.getPduType() != PDU.S2C_HOME_POST_DATA)
		{
			logger.severe("invalid PDU type: " + pdu.getPduType());
		}
		else if (pdu.getPduData() == null || pdu.getPduData().length < 1)
		{
			logger.severe("no arguments or wrong number of arguments");
		} 
		else 
		{
			this.totalSize = PDUUtil.getLong(pdu.getPduData()[0]);
			// This count, not totalSize, decides how many posts are read; zero or below parses
			// none.
			int length = PDUUtil.getInt(pdu.getPduData()[1]);
			if(length > 0)
			{
				int len = pdu.getPduData().length;
				// Skipping both header blocks puts post i at datas[6*i]; three posts use
				// datas[0..17].
				PDUDataBlock[] datas = new PDUDataBlock[len-2];
				if (len > 2){
					System.arraycopy(pdu.getPduData(), 2, datas, 0, len - 2);
				}
				int index = 0;
				for (int i = 0; i < length; i++) 
				{
					long postId = PDUUtil.getLong(datas[index++]);
					String title = PDUUtil.getString(datas[index++]);
					// Only the part before the first underscore is kept, as an int: "12_7" gives
					// 12, and when Validator.isEmpty reports the string empty idInt stays 0; a
					// non-numeric first part makes Integer.parseInt throw NumberFormatException
					// out of the constructor.
					String ids = PDUUtil.getString(datas[index++]);
					int idInt=0;
					if(!Validator.isEmpty(ids))
					{
						String[] temp = ids.split("_");
						idInt = Integer.parseInt(temp[0]);
					}
					long timeCreate = PDUUtil.getLong(datas[index++]);
					int replyCount = PDUUtil.getInt(datas[index++]);
					boolean bonus = PDUUtil.getBoolean(datas[index++]);
					this.homePostModels.add(new HomePostModel(postId, title, idInt, timeCreate, replyCount, bonus));
				}
			}
		}

	}
}
