/*
 * Describes one phone address-book contact and the W account it may be bound to. It holds a local
 * database id, the phone contact id, a name, a phone number, a section, an avatar bitmap or Uri,
 * and the bound account's id and nickname. mRelationState starts at the value returned by
 * getRelationNotLorsatoUser. The static getters supply the fixed codes -1 and 1 to compare with
 * getmRelationState. Three constructors fill different subsets, and toString prints only the name,
 * phone number and section.
 */
package com.lorsato.w.model;

import android.graphics.Bitmap;
import android.net.Uri;

/**
 * 
 * 手机联系人实体类：
 * 内容：昵称  手机号  头像  绑定的W平台联系人Id
 *
 */
public class PhoneContactModel {
	/**
	 * A public field that no constructor sets, so it is false until a caller assigns it.
	 */
	public boolean isNeedShowIndex;
	//本地数据库数据,ID
	private long id;
	//手机通讯录联系人ID
	private long phoneContactId;
	private String mName;
	private String mPhoneNumber;
	/**
	 * section is filled only by the 10-argument constructor or setSection.
	 */
	private String section;
	private Bitmap mAvatar;
	private Uri avatarUri;
	private int avatarVersion;
	/**
	 * Defaults to -1, the value getRelationNotLorsatoUser() returns, so contacts built without a
	 * relation count as not a W user.
	 */
	private int mRelationState = -1;
	//W联系人Id
	private long lorsatoAccountId;
	//W联系人昵称
	private String mLorsatoName;
	private int isInvited;
	
	/**
	 * Returns the same -1 that mRelationState starts with, so it can be compared with
	 * getmRelationState.
	 */
	public static int getRelationNotLorsatoUser() {
		return -1;
	}

	public PhoneContactModel() {
		super();
	}
	
	/**
	 * Sets only the name, phone number and avatar bitmap; the ids stay 0 and the relation stays
	 * -1.
	 */
	public PhoneContactModel(String _name, String _phone, Bitmap _avatar) {
		super();
		this.mName = _name;
		this.mPhoneNumber = _phone;
		this.mAvatar = _avatar;
	}
	
	/**
	 * The account id and W nickname come before the phone name and number. _relationType is stored
	 * in mRelationState, and _id is the local database id.
	 */
	public PhoneContactModel(long _accountId, String _accountName, String _phoneName, String _phone, 
			int _avatarVersion, int _relationType, String _section,
			long _phoneContactId,long _id,int _isInvited) {
		super();
		this.lorsatoAccountId = _accountId;
		this.mLorsatoName = _accountName;
		this.mName = _phoneName;
		this.mPhoneNumber = _phone;
		this.avatarVersion = _avatarVersion;
		this.mRelationState = _relationType;
		this.section = _section;
		this.id = _id;
		this.isInvited = _isInvited;
		this.phoneContactId = _phoneContactId;
	}

	public long getLorsatoAccountId() {
		return lorsatoAccountId;
	}

	public void setLorsatoAccountId(long lorsatoAccountId) {
		this.lorsatoAccountId = lorsatoAccountId;
	}

	public int getAvatarVersion() {
		return avatarVersion;
	}

	public void setAvatarVersion(int avatarVersion) {
		this.avatarVersion = avatarVersion;
	}

	public String getSection() {
		return section;
	}

	public void setSection(String section) {
		this.section = section;
	}

	/**
	 * Returns the fixed code 1, for comparing with getmRelationState.
	 */
	public static int getRelationFriend() {
		return 1;
	}
	
	public Uri getAvatarUri() {
		return avatarUri;
	}

	public void setAvatarUri(Uri avatarUri) {
		this.avatarUri = avatarUri;
	}


	public long getId() {
		return id;
	}

	public void setId(long _id) {
		this.id = _id;
	}

	public String getmName() {
		return mName;
	}

	public void setmName(String mName) {
		this.mName = mName;
	}

	public String getmPhoneNumber() {
		return mPhoneNumber;
	}

	public void setmPhoneNumber(String mPhoneNumber) {
		this.mPhoneNumber = mPhoneNumber;
	}

	public Bitmap getmAvatar() {
		return mAvatar;
	}

	public void setmAvatar(Bitmap mAvatar) {
		this.mAvatar = mAvatar;
	}

	public int getmRelationState() {
		return mRelationState;
	}

	public void setmRelationState(int mRelationState) {
		this.mRelationState = mRelationState;
	}
	
	public String getmLorsatoName() {
		return mLorsatoName;
	}

	public void setmLorsatoName(String mLorsatoName) {
		this.mLorsatoName = mLorsatoName;
	}

	public int getIsInvited() {
		return isInvited;
	}

	public void setIsInvited(int isInvited) {
		this.isInvited = isInvited;
	}

	public long getPhoneContactId() {
		return phoneContactId;
	}

	public void setPhoneContactId(long phoneContactId) {
		this.phoneContactId = phoneContactId;
	}

	/**
	 * Leaves out the ids, avatar, relation and invitation state.
	 */
	@Override
	public String toString() {
		return "PhoneContactModel [mName=" + mName + ", mPhoneNumber="
				+ mPhoneNumber + ", section=" + section + "]";
	}

}
