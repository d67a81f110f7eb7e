/*
 * Records one account's membership in a product: referral count, join and last-view times,
 * opinion, three status flags, relation types and level. A model is built through a constructor,
 * or parsed from a single JSON object by joson2bean, which returns null on any parsing failure.
 */
package com.lorsato.w.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class ProductMemberModel implements Serializable {
	/**
	 * id and productMemberId are separate fields. The four-argument constructor sets only id,
	 * while the long constructor and joson2bean set only productMemberId.
	 */
	private long id;
	private long productMemberId;
	private long productId;
	private long accountId;
	private int referrerCount = 0;
	private long joinTime;
	private long lastViewTime;
	/**
	 * opinion starts at -1 and level at 1, and the four-argument constructor keeps both defaults.
	 */
	private int opinion = -1;
	private boolean bSilent = false;
	private boolean bActive = false;
	private boolean bBought = false;
	/**
	 * Neither relation type is set by a constructor or by joson2bean, so both stay 0 until their
	 * setters are called.
	 */
	private byte relationType = 0;
	private byte oppositRelationType = 0;
	private int level = 1; // 该用户的等级

	public ProductMemberModel() {
	}

	/**
	 * Leaves joinTime and lastViewTime at 0, opinion at -1, level at 1, and all three flags false.
	 */
	public ProductMemberModel(long _id, long _productId, long _accountId, int _referrer) {
		this.id = _id;
		this.productId = _productId;
		this.accountId = _accountId;
		this.referrerCount = _referrer;
	}

	public ProductMemberModel(long _productMemberId, long _productId, long _accountId, int _referrer, long _joinTime,
			long _lastViewTime, int _opinion, boolean _bSilent, boolean _bActive, boolean bBought, int level) {
		this.productMemberId = _productMemberId;
		this.productId = _productId;
		this.accountId = _accountId;
		this.referrerCount = _referrer;
		this.joinTime = _joinTime;
		this.lastViewTime = _lastViewTime;
		this.opinion = _opinion;
		this.bSilent = _bSilent;
		this.bActive = _bActive;
		this.bBought = bBought;
		this.level = level;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public long getProductMemberId() {
		return productMemberId;
	}

	public void setProductMemberId(long productMemberId) {
		this.productMemberId = productMemberId;
	}

	public long getProductId() {
		return productId;
	}

	public void setProductId(long productId) {
		this.productId = productId;
	}

	public long getAccountId() {
		return accountId;
	}

	public void setAccountId(long accountId) {
		this.accountId = accountId;
	}

	public int getReferrerCount() {
		return referrerCount;
	}

	public void setReferrerCount(int referrerCount) {
		this.referrerCount = referrerCount;
	}

	public long getJoinTime() {
		return joinTime;
	}

	public void setJoinTime(long joinTime) {
		this.joinTime = joinTime;
	}

	public long getLastViewTime() {
		return lastViewTime;
	}

	public void setLastViewTime(long lastViewTime) {
		this.lastViewTime = lastViewTime;
	}

	public int getOpinion() {
		return opinion;
	}

	public void setOpinion(int opinion) {
		this.opinion = opinion;
	}

	public boolean isActive() {
		return bActive;
	}

	public void setActive(boolean bActive) {
		this.bActive = bActive;
	}

	public boolean isSilent() {
		return bSilent;
	}

	public void setSilent(boolean bSilent) {
		this.bSilent = bSilent;
	}

	public boolean isBought() {
		return bBought;
	}

	public void setBought(boolean bBought) {
		this.bBought = bBought;
	}

	public byte getRelationType() {
		return relationType;
	}

	public void setRelationType(byte relationType) {
		this.relationType = relationType;
	}

	public byte getOppositRelationType() {
		return oppositRelationType;
	}

	public void setOppositRelationType(byte oppositRelationType) {
		this.oppositRelationType = oppositRelationType;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public static ProductMemberModel joson2bean(String productMemberData) {
		// Null or empty input returns null without attempting to parse.
		if (productMemberData == null || "".equals(productMemberData)) {
			return null;
		}

		ProductMemberModel model = null;

		try {
			JSONObject jsonObject = new JSONObject(productMemberData);
			long productMemberId = jsonObject.getLong("id");
			long productId = jsonObject.getLong("productId");
			long accountId = jsonObject.getLong("accountId");
			int referrer = jsonObject.getInt("referrer");
			long joinTime = 0;
			// A JSON null arrives as JSONObject.NULL, whose toString is "null", so it leaves
			// joinTime at 0. A missing key still throws from get and makes the whole method return
			// null; lastViewTime below follows the same rule.
			if (jsonObject.get("joinTime") != null && !"null".equals(jsonObject.get("joinTime").toString())) {
				joinTime = jsonObject.getLong("joinTime");
			}
			long lastViewTime = 0;
			if (jsonObject.get("lastViewTime") != null && !"null".equals(jsonObject.get("lastViewTime").toString())) {
				lastViewTime = jsonObject.getLong("lastViewTime");
			}
			// Narrowed to a byte before being widened back to int by the constructor, so an input
			// of 255 is stored as -1.
			byte opinion = (byte) jsonObject.getInt("opinion");
			// The keys "silent", "active", "bought" and "level" are all required; any of them
			// missing ends in the catch block.
			boolean bSilent = jsonObject.getBoolean("silent");
			boolean bActive = jsonObject.getBoolean("active");
			boolean bBought = jsonObject.getBoolean("bought");
			int level = jsonObject.getInt("level");
			model = new ProductMemberModel(productMemberId, productId, accountId, referrer, joinTime, lastViewTime,
					opinion, bSilent, bActive, bBought, level);
		} catch (JSONException e) {
			e.printStackTrace();
			model = null;
		}

		return model;
	}
}
