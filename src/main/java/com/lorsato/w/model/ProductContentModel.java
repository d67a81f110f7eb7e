/*
 * Holds one piece of product content and converts it in both directions. json2bean parses a JSON
 * array into a list of these models, and getAsPDUDataBlock packs a single model into positional
 * PDUDataBlock entries. The two directions use different id fields: json2bean stores the JSON "id"
 * in productContentId, while getAsPDUDataBlock sends the id field. A parsed model therefore sends
 * 0 as its id unless setId is called.
 */
package com.lorsato.w.model;

import com.lorsato.w.global.ProductGlobal;
import com.lorsato.w.pdu.PDUDataBlock;
import com.lorsato.w.utils.ByteArrayUtil;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductContentModel implements Serializable {
	private static final long serialVersionUID = 1L;
	private long productContentId;
	private long id;
	private long productId;
	private byte type;
	private String content;
	/**
	 * Starts as "0x0" for models built with the no-argument constructor; json2bean always replaces
	 * it with the JSON "imageSize" value.
	 */
	private String imageSize = "0x0";

	public ProductContentModel() {
	}

	/**
	 * The argument order is id first and productContentId second, which differs from the field
	 * declaration order, so callers must not swap them.
	 */
	public ProductContentModel(long id, long productContentId, long prodcutId, byte type, String content, String imageSize) {
		this.id = id;
		this.productContentId = productContentId;
		this.productId = prodcutId;
		this.type = type;
		this.content = content;
		this.imageSize = imageSize;
	}

	/**
	 * Builds three blocks in a fixed order with no labels: the id as a decimal string, then the
	 * type as a decimal string, then the content. imageSize and productId are not included.
	 */
	public ArrayList<PDUDataBlock> getAsPDUDataBlock() {
		ArrayList<PDUDataBlock> datas = new ArrayList<PDUDataBlock>(0);
		datas.add(new PDUDataBlock(Long.toString(id)));
		datas.add(new PDUDataBlock(Byte.toString(type)));
		// For text content, the string itself is sent. For any other type, content is treated as a
		// file path and the file's bytes are sent, so content must hold a path to a readable file.
		if (type == ProductGlobal.PRODUCT_CONTENT_TYPE_TEXT) {
			datas.add(new PDUDataBlock(content));
		} else {
			datas.add(new PDUDataBlock(ByteArrayUtil.file2Byte(new File(content))));
		}

		return datas;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	/**
	 * getProdcutId and getProductId read the same field, and their setters write the same field,
	 * so either spelling can be used.
	 */
	public long getProdcutId() {
		return productId;
	}

	public void setProdcutId(long prodcutId) {
		this.productId = prodcutId;
	}

	public byte getType() {
		return type;
	}

	public void setType(byte type) {
		this.type = type;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public long getProductContentId() {
		return productContentId;
	}

	public void setProductContentId(long productContentId) {
		this.productContentId = productContentId;
	}

	public long getProductId() {
		return productId;
	}

	public void setProductId(long productId) {
		this.productId = productId;
	}

	public String getImageSize() {
		return imageSize;
	}

	public void setImageSize(String imageSize) {
		this.imageSize = imageSize;
	}

	/**
	 * json字符串转换为对象 ArrayList<ProductContentModel>
	 * 
	 * @param productContentData
	 * @return
	 */
	public static ArrayList<ProductContentModel> json2bean(String productContentData) {
		// Null or empty input yields null rather than an empty list, while the input "[]" yields
		// an empty list.
		if (productContentData == null || "".equals(productContentData)) {
			return null;
		}
		ArrayList<ProductContentModel> productContents = new ArrayList<ProductContentModel>(0);
		try {
			JSONArray jsonArray = new JSONArray(productContentData);
			for (int i = 0; i < jsonArray.length(); ++i) {
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				long id = jsonObject.getLong("id");
				long productId = jsonObject.getLong("productId");
				// The int is narrowed to a byte, so values outside -128..127 wrap; for example,
				// 300 becomes 44.
				byte type = (byte) jsonObject.getInt("type");
				// Content stays null for every non-text type. A parsed non-text model needs
				// setContent with a file path before getAsPDUDataBlock, because new File(null)
				// throws a NullPointerException.
				String content = null;
				if (type == ProductGlobal.PRODUCT_CONTENT_TYPE_TEXT) {
					content = jsonObject.getString("strContent");
				}
				// The "imageSize" key is required even for text content; if it is missing,
				// getString throws and the whole list is discarded.
				String imageSize = jsonObject.getString("imageSize");
				ProductContentModel contentModel = new ProductContentModel();
				contentModel.setProductContentId(id);
				contentModel.setProdcutId(productId);
				contentModel.setType(type);
				contentModel.setContent(content);
				contentModel.setImageSize(imageSize);
				productContents.add(contentModel);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			productContents = null;
		}
		return productContents;
	}
}
