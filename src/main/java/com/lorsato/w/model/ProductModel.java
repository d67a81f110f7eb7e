/*
 * Product card model that carries identity, category, captain and parent/child product ids, a
 * title and a title image path. It also holds counters, grades, bonus and display fields.
 * getAsPDUDataBlock packs a fixed subset of these fields into positional blocks, reading the title
 * image file from disk when a path is set. Every other member is a plain accessor.
 */
package com.lorsato.w.model;

import com.lorsato.w.pdu.PDUDataBlock;
import com.lorsato.w.utils.ByteArrayUtil;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;

/**
 * 产品卡片
 * 
 */
public class ProductModel implements Serializable {
	/**
	 * id and productId are separate: the constructor sets only productId, while getAsPDUDataBlock
	 * sends only id, so id must be set with setId before packing.
	 */
	private long id;
	private long productId;
	private long categoryId;
	private long captainId;
	/**
	 * childProductId starts at -1, and no constructor or packing step uses it.
	 */
	private long childProductId = -1;
	private long parentProductId;
	private String category;
	private String title;
	private String titleImage;
	private int titleImageVersion;
	private int memberCount = 0;
	private int newCommentMsg2CheckSize = 0;
	/**
	 * Both thumb counts start at -1, so a fresh model reports -1 until a setter is called.
	 */
	private int numThumbUp = -1;
	private int numThumbDown = -1;
	/**
	 * valid and bPublic are ints that start at 1; bPublic is sent as its decimal string, for
	 * example "1".
	 */
	private int valid = 1;
	private int bPublic = 1;
	private String shipRegion;
	private String refundPolicy;
	private float gradeProduct;
	private float gradeShipping;
	private float gradeCaptain;
	private long time;
	private int viewCount;
	private double bonus;
	private String titleImageSize;

	public ProductModel() {
	}

	/**
	 * Leaves id at 0, bonus at 0.0 and titleImageSize null; each of these is still sent by
	 * getAsPDUDataBlock.
	 */
	public ProductModel(long productId, long categoryId, long captainId, long parentProductId, String title,
			String titleImage, int titleImageVersion, String shipRegion, String refundPolicy) {
		this.productId = productId;
		this.categoryId = categoryId;
		this.captainId = captainId;
		this.parentProductId = parentProductId;
		this.title = title;
		this.titleImage = titleImage;
		this.titleImageVersion = titleImageVersion;
		this.shipRegion = shipRegion;
		this.refundPolicy = refundPolicy;
	}

	/**
	 * Emits eleven unlabelled blocks in this order: id, categoryId, captainId, parentProductId,
	 * title, bPublic, the title image bytes, shipRegion, refundPolicy, bonus and titleImageSize.
	 * Only their position tells them apart, so adding or moving a block shifts every later one.
	 */
	public ArrayList<PDUDataBlock> getAsPDUDataBlock() {
		ArrayList<PDUDataBlock> data = new ArrayList<PDUDataBlock>(0);
		data.add(new PDUDataBlock(Long.toString(id)));
		data.add(new PDUDataBlock(Long.toString(categoryId)));
		data.add(new PDUDataBlock(Long.toString(captainId)));
		data.add(new PDUDataBlock(Long.toString(parentProductId)));
		data.add(new PDUDataBlock(title));
		data.add(new PDUDataBlock(Integer.toString(bPublic)));

		// A null or empty titleImage still produces a block, so the count stays at eleven. That
		// block is a zero-length byte array from "".getBytes(); otherwise titleImage is read as a
		// file path.
		if (titleImage == null || "".equals(titleImage)) {
			data.add(new PDUDataBlock("".getBytes()));
		} else {
			data.add(new PDUDataBlock(ByteArrayUtil.file2Byte(new File(titleImage))));
		}

		data.add(new PDUDataBlock(shipRegion));
		data.add(new PDUDataBlock(refundPolicy));
		// Double.toString writes the bonus in its shortest form, for example 5 becomes "5.0" and
		// 0.1 becomes "0.1".
		data.add(new PDUDataBlock(Double.toString(bonus)));
		// titleImageSize is passed as is and stays null unless setTitleImageSize was called.
		data.add(new PDUDataBlock(titleImageSize));
		return data;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public long getProductId() {
		return productId;
	}

	public void setProductId(long productId) {
		this.productId = productId;
	}

	public long getCategoryId() {
		return categoryId;
	}

	public void setCategoryId(long categoryId) {
		this.categoryId = categoryId;
	}

	public long getCaptainId() {
		return captainId;
	}

	public void setCaptainId(long captainId) {
		this.captainId = captainId;
	}

	public long getParentProductId() {
		return parentProductId;
	}

	public void setParentProductId(long parentProductId) {
		this.parentProductId = parentProductId;
	}

	public long getChildProductId() {
		return childProductId;
	}

	public void setChildProductId(long childProductId) {
		this.childProductId = childProductId;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTitleImage() {
		return titleImage;
	}

	public void setTitleImage(String titleImage) {
		this.titleImage = titleImage;
	}

	public int getTitleImageVersion() {
		return titleImageVersion;
	}

	public void setTitleImageVersion(int titleImageVersion) {
		this.titleImageVersion = titleImageVersion;
	}

	public String getShipRegion() {
		return shipRegion;
	}

	public void setShipRegion(String shipRegion) {
		this.shipRegion = shipRegion;
	}

	public String getRefundPolicy() {
		return refundPolicy;
	}

	public void setRefundPolicy(String refundPolicy) {
		this.refundPolicy = refundPolicy;
	}

	public int getMemberCount() {
		return memberCount;
	}

	public void setMemberCount(int memberCount) {
		this.memberCount = memberCount;
	}

	public int getNewCommentMsg2CheckSize() {
		return newCommentMsg2CheckSize;
	}

	public void setNewCommentMsg2CheckSize(int newCommentMsg2CheckSize) {
		this.newCommentMsg2CheckSize = newCommentMsg2CheckSize;
	}

	public int getNumThumbUp() {
		return numThumbUp;
	}

	public void setNumThumbUp(int numThumbUp) {
		this.numThumbUp = numThumbUp;
	}

	public int getNumThumbDown() {
		return numThumbDown;
	}

	public void setNumThumbDown(int numThumbDown) {
		this.numThumbDown = numThumbDown;
	}

	public int getValid() {
		return valid;
	}

	public void setValid(int valid) {
		this.valid = valid;
	}

	public float getGradeProduct() {
		return gradeProduct;
	}

	public void setGradeProduct(float gradeProduct) {
		this.gradeProduct = gradeProduct;
	}

	public float getGradeShipping() {
		return gradeShipping;
	}

	public void setGradeShipping(float gradeShipping) {
		this.gradeShipping = gradeShipping;
	}

	public float getGradeCaptain() {
		return gradeCaptain;
	}

	public void setGradeCaptain(float gradeCaptain) {
		this.gradeCaptain = gradeCaptain;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public int getViewCount() {
		return viewCount;
	}

	public void setViewCount(int viewCount) {
		this.viewCount = viewCount;
	}

	/**
	 * getPublic and setPublic read and write the bPublic field, which the packer sends as the
	 * sixth block.
	 */
	public int getPublic() {
		return bPublic;
	}

	public void setPublic(int bPublic) {
		this.bPublic = bPublic;
	}

	public double getBonus() {
		return bonus;
	}

	public void setBonus(double bonus) {
		this.bonus = bonus;
	}

	public String getTitleImageSize() {
		return titleImageSize;
	}

	public void setTitleImageSize(String titleImageSize) {
		this.titleImageSize = titleImageSize;
	}
}
