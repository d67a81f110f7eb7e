/*
 * Decodes home page product data: block 0 is stored as totalSize, block 1 gives the product count,
 * and each product spans six blocks that become one HomeProductModel, appended in wire order. A
 * PDU of a type other than PDU.S2C_HOME_PRODUCT_DATA, or one without data, is only logged.
 */
package com.lorsato.w.pdu.s2c;

import com.lorsato.w.model.HomeProductModel;
import com.lorsato.w.pdu.PDU;
import com.lorsato.w.pdu.PDUDataBlock;
import com.lorsato.w.pdu.PDUUtil;

import java.util.ArrayList;
import java.util.logging.Logger;

/**产品数据*/
public class S2C_HomeProductData {
	private static Logger logger = Logger.getLogger(S2C_HomeProductData.class.getName());
	/**总数量*/
	public long totalSize;
	/**产品首页数据*/
	public ArrayList<HomeProductModel> homeProductModels = new ArrayList<HomeProductModel>(0);
	
	public S2C_HomeProductData(PDU pdu) 
	{
		if (pdu.getPduType() != PDU.S2C_HOME_PRODUCT_DATA)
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
			int length = PDUUtil.getInt(pdu.getPduData()[1]);
			if(length > 0)
			{
				int len = pdu.getPduData().length;
				// With the two header blocks removed, product i starts at datas[6*i]; two products
				// read datas[0..11].
				PDUDataBlock[] datas = new PDUDataBlock[len-2];
				if (len > 2){
					System.arraycopy(pdu.getPduData(), 2, datas, 0, len - 2);
				}
				int index = 0;
				for (int i = 0; i < length; i++) {
					long productId = PDUUtil.getLong(datas[index++]);
					String title = PDUUtil.getString(datas[index++]);
					int titleImageVersion = PDUUtil.getInt(datas[index++]);
					int memberCount = PDUUtil.getInt(datas[index++]);
					double price = PDUUtil.getDouble(datas[index++]);
					double bonus = PDUUtil.getDouble(datas[index++]);
					// The constructor takes price before memberCount, the reverse of their order
					// on the wire.
					HomeProductModel homeProductModel = new HomeProductModel(productId, title, titleImageVersion, price, memberCount, bonus);
					this.homeProductModels.add(homeProductModel);
				}
			}
		}

	}

}
