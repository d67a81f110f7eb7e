/*
 * Holds the summary of one lucky-money send: sender, total amount, description, and how many parts
 * were taken out of how many. It also parses the JSON array of individual claims into
 * LuckyMoneyPartModel objects. The parser reads none of this object's fields, so any instance can
 * do the parsing. Accessors are plain field reads and writes with no validation.
 */
package com.lorsato.w.model;

import com.lorsato.w.utils.Validator;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LuckyMoneyResultModel implements Serializable {
	private static final long serialVersionUID = 1L;
	private long senderId;
	private int avatarVersion; 
	/**
	 * Stored as an int with no unit conversion. Any scaling is up to the callers.
	 */
	private int totalAmount;
	private String senderName;
	private String desString;
	/**
	 * nTaken and nParts are independent counts. Nothing here checks that nTaken is at most nParts.
	 */
	private int nTaken;
	private int nParts;
	
	
	public LuckyMoneyResultModel(long _senderId, int _avatarVersion, int _totalAmount, String _senderName, String _desString, int _nTaken, int _nParts) {
		this.senderId = _senderId;
		this.avatarVersion = _avatarVersion;
		this.totalAmount = _totalAmount;
		this.senderName = _senderName;
		this.desString = _desString;
		this.nTaken     = _nTaken;
		this.nParts     = _nParts;
	}
	public long getSenderId() {
		return senderId;
	}
	public void setSenderId(long senderId) {
		this.senderId = senderId;
	}
	public int getTotalAmount() {
		return totalAmount;
	}
	public void setTotalAmount(int totalAmount) {
		this.totalAmount = totalAmount;
	}
	public String getSenderName() {
		return senderName;
	}
	public void setSenderName(String senderName) {
		this.senderName = senderName;
	}
	public String getDesString() {
		return desString;
	}
	public void setDesString(String desString) {
		this.desString = desString;
	}
	public int getnTaken() {
		return nTaken;
	}
	public void setnTaken(int nTaken) {
		this.nTaken = nTaken;
	}
	public int getnParts() {
		return nParts;
	}
	public void setnParts(int nParts) {
		this.nParts = nParts;
	}
	public int getAvatarVersion() {
		return avatarVersion;
	}
	public void setAvatarVersion(int avatarVersion) {
		this.avatarVersion = avatarVersion;
	}
	
	/**
	 * Turns a JSON array string into one part per array element, keeping the array's order. A null
	 * or empty string gives an empty list. Any JSON error, such as malformed text or an element
	 * that is not an object, makes the method print the stack trace and return null, and any parts
	 * already built are discarded. Callers must therefore handle both an empty list and null.
	 */
	public ArrayList<LuckyMoneyPartModel> jonsStrToObj(String _str) {
		try {
			ArrayList<LuckyMoneyPartModel> list = new ArrayList<LuckyMoneyPartModel>();
			// Checking first avoids handing an empty string to JSONArray, which would throw and
			// turn an ordinary "no parts" case into a null result.
			if (!Validator.isEmpty(_str)) {
				JSONArray arr = new JSONArray(_str);
				// These are declared once outside the loop and reset for each entry, so a key that is
				// missing or null gets its default value. For example,
				// [{"winnerId":5,"amount":3},{"winnerId":6}] gives the second part an amount of 0.
				long winnerId = 0;
				long time = 0;
				int amount = 0;
				int avatarVersion = 0;
				String name = null;
				for (int i = 0; i < arr.length(); i++) {
					winnerId = 0;
					time = 0;
					amount = 0;
					avatarVersion = 0;
					name = null;
					// Throws JSONException if element i is not an object. That exception leaves
					// the loop and the method returns null.
					JSONObject obj = arr.getJSONObject(i);
					if (!obj.isNull("winnerId")) {
						winnerId = obj.getLong("winnerId");
					}
					if (!obj.isNull("timeTaken")) {
						time = obj.getLong("timeTaken");
					}
					if (!obj.isNull("name")) {
						name = obj.getString("name");
					}
					if (!obj.isNull("avatarVersion")) {
						avatarVersion = obj.getInt("avatarVersion");
					}
					if (!obj.isNull("amount")) {
						amount = obj.getInt("amount");
					}
					// Arguments go in the order winnerId, time, amount, name, avatarVersion, which
					// differs from the order the keys are read above.
					LuckyMoneyPartModel part = new LuckyMoneyPartModel(winnerId, time, amount, name, avatarVersion);
					list.add(part);
				}
			}
			return list;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		// Reached only from the catch block. A successful parse always returns from inside the
		// try.
		return null;
	}

}
