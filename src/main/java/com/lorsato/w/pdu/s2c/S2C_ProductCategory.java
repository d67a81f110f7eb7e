/*
 * Decodes a server-to-client category PDU into a result code and a flat list of
 * ProductCategoryModel entries. The constructor checks the PDU type and that data is present. If
 * either check fails it logs and leaves the list empty. Otherwise it reads block 0 as the result
 * and walks the remaining blocks in groups of six.
 */
package com.lorsato.w.pdu.s2c;

import com.lorsato.w.model.ProductCategoryModel;
import com.lorsato.w.pdu.PDU;
import com.lorsato.w.pdu.PDUDataBlock;
import com.lorsato.w.pdu.PDUUtil;

import java.util.ArrayList;
import java.util.logging.Logger;

public class S2C_ProductCategory
{
    private static Logger logger = Logger.getLogger(S2C_ProductCategory.class.getName());

    public int result;
    public int type;
    public ArrayList<ProductCategoryModel> categorys;

    public S2C_ProductCategory(PDU _pdu)
    {
        this.categorys = new ArrayList<ProductCategoryModel>();

        if (_pdu.getPduType() != PDU.S2C_CATEGORY)
        {
            logger.severe("invalid PDU type: " + _pdu.getPduType());
        }
        else if (_pdu.getPduData() == null || _pdu.getPduData().length < 1)
        {
            logger.severe("no arguments or wrong number of arguments");
        }
        else
        {
            this.result = PDUUtil.getInt(_pdu.getPduData()[0]);

            int categoryNum = _pdu.getPduData().length;
            // Copies every block after the result block; when only the result block is present the
            // array has length zero and the loop below does nothing.
            PDUDataBlock[] categorys = new PDUDataBlock[categoryNum - 1];
            if (categoryNum > 1)
            {
                System.arraycopy(_pdu.getPduData(), 1, categorys, 0, categoryNum - 1);
            }

            // Each category takes six consecutive blocks: category, parent, grand and root ids,
            // then name and fee ratio; for example 13 data blocks leave 12 after the result,
            // giving 2 categories.
            for (int i = 0; i < categorys.length; i += 6)
            {
                long categoryId = PDUUtil.getLong(categorys[i]);
                long parentId = PDUUtil.getLong(categorys[i+1]);
                long grandId = PDUUtil.getLong(categorys[i+2]);
                long rootId = PDUUtil.getLong(categorys[i+3]);

                String name = PDUUtil.getString(categorys[i+4]);
                float feeRatio = PDUUtil.getFloat(categorys[i+5]);
                ProductCategoryModel category = new ProductCategoryModel(categoryId, parentId, grandId, rootId, name, feeRatio);

                this.categorys.add(category);
            }
        }
    }
}
