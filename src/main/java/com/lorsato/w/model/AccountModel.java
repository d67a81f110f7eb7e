/*
 * Mutable, serializable and sortable record of one account: profile text, relation and
 * friend-request state, device info, VIP and certification flags, and the fm contact fields. Each
 * constructor fills a different subset of fields and leaves the rest at their initial values of 0,
 * false or null. Three constructors chain to another constructor and then set a few extra fields.
 * Accounts sort by remark through compareTo, and plain getters and setters cover every field.
 */
package com.lorsato.w.model;

import android.annotation.SuppressLint;

import java.io.Serializable;

public class AccountModel  implements Serializable, Comparable<AccountModel>
{
    /**
     * Explicit stream version checked by Java serialization; a stored instance written under a
     * different value is rejected, while fields added or removed under the same value are read
     * with defaults.
     */
    private static final long serialVersionUID = 1L;
    private long accountId;
    private String phone;
    private String source;
    private String signature;
    private String name;
    private String remark;
    private String city;
    /**
     * These int flags start at 0, and constructors that do not take them leave that 0 in place, so
     * an account built from a partial constructor reports 0 here.
     */
    private int relationType =0;
    private int bAddFriend =0;
    private String requestAddFriendMsg;
    private long date;
    private int sex=0;
    private int avatarVersion;
    private int bCertified=0;
    private int funsNum;
    private String appVersion;
    /**
     * isIOSDevice treats 1 as its device and isAndroidDevice treats 2; the initial 0, or any other
     * value, makes both return false.
     */
    private int deviceType=0;
    private int bSendFriendRequest;
    private long friendRequestSendTime;
    /**
     * No constructor assigns this, so only setMeetingId changes it; the same holds for date and
     * city.
     */
    private long meetingId;
    private int bPostVip=0;
    private int oppositeRelationType;//对方和我的关系
    
    private String fmName;//牵线人姓名
    private String fmPhone;//牵线人电话
    private String fmEmail;//牵线人邮箱
    private String fmCompany;//牵线人公司
    private String fmTitle;//牵线人职位
    /** the account code; shown by MeetingRecommendRankingActivity when there is no name */
    private String account;
    /**
     * Set only through setChecked; being non-transient, it is serialized along with the profile
     * fields.
     */
    private boolean bChecked;
    
    /**
     * Leaves every field at its initial value: ids, counters and flags 0, strings null, bChecked
     * false.
     */
    public AccountModel(){}
    
    /**
     * Sets only the id and avatar version, the same pair that AccountAvatarInfoModel carries.
     */
    public AccountModel(long _accountId, int _avatarVersion)
    {
        this.accountId = _accountId;
        this.avatarVersion = _avatarVersion;
    }



    
	/**
	 * Fullest constructor, with each argument assigned to its field in order, _requestAddFriend to
	 * bAddFriend and _postVip to bPostVip; only date, city, funsNum, meetingId, account and
	 * bChecked keep their initial values. Many adjacent parameters share a type, so a swapped pair
	 * still compiles.
	 */
	@SuppressLint("DefaultLocale")
	public AccountModel(long _accountId, int _relationType, int _requestAddFriend, int _sex, String _source,int _avatarVersion,String _signature, String _name,
			String _remarks,String _requestAddFriendMsg, String _phone, int _bCertified, String _appVersion, int _deviceType,
			int _bSendFriendRequest, long _friendRequestSendTime, int _postVip, String fmName, String fmPhone, String fmEmail, String fmCompany, String fmTitle, int oppositeRelationType) {
		super();
		this.accountId = _accountId;
		this.relationType = _relationType;
		this.bAddFriend = _requestAddFriend;
		this.sex = _sex;
		this.source = _source;
		this.avatarVersion = _avatarVersion;
		this.signature = _signature;
		this.name = _name;
		this.remark = _remarks;
		this.requestAddFriendMsg = _requestAddFriendMsg;
		this.phone = _phone;
		this.bCertified = _bCertified;
		this.appVersion = _appVersion;
		this.deviceType = _deviceType;
		this.bSendFriendRequest = _bSendFriendRequest;
		this.friendRequestSendTime = _friendRequestSendTime;
		this.bPostVip = _postVip;
		this.fmName=fmName;
		this.fmPhone=fmPhone;
		this.fmEmail=fmEmail;
		this.fmCompany=fmCompany;
		this.fmTitle=fmTitle;
		this.oppositeRelationType=oppositeRelationType;
	}
    
    
    /**
     * Ten-argument form used by the _oppositeRelationType constructor and the _phone constructor
     * further down; it sets no phone, source, friend-request fields or bPostVip, so those stay at
     * their initial values.
     */
    public AccountModel(long _accountId, int _relationType, int _sex,
			int _avatarVersion, String _signature, String _name,
			String _remark, int _bCertified, String _appVersion,
			int _deviceType) 
    {
    	super();
		this.accountId = _accountId;
		this.relationType = _relationType;
		this.sex = _sex;
		this.avatarVersion = _avatarVersion;
		this.signature = _signature;
		this.name = _name;
		this.remark = _remark;
		this.bCertified = _bCertified;
		this.appVersion = _appVersion;
		this.deviceType = _deviceType;
	}

	
    /**
     * Sets source, requestAddFriendMsg, friendRequestSendTime and bPostVip, but not signature,
     * phone, appVersion or deviceType, so isIOSDevice and isAndroidDevice both return false on the
     * result.
     */
    public AccountModel(long _accountId, int _relationType, int _sex, String _source,
			int _avatarVersion,String _name, String _remarks, String _requestAddFriendMsg, int _bCertified, long _friendRequestSendTime, int _postVip) {
		super();
		this.accountId = _accountId;
		this.relationType = _relationType;
		this.sex = _sex;
		this.source = _source;
		this.avatarVersion = _avatarVersion;
		this.name = _name;
		this.remark = _remarks;
		this.requestAddFriendMsg = _requestAddFriendMsg;
		this.bCertified = _bCertified;
		this.friendRequestSendTime = _friendRequestSendTime;
		this.bPostVip = _postVip;
	}
    
    /**
     * Only this constructor and the next one set funsNum; they differ only by the trailing
     * postVip, which stays 0 here.
     */
    public AccountModel(long accountId, int relationType, int avatarVersion, String signature, String name, int funsNum) {
        this.accountId = accountId;
        this.relationType = relationType;
        this.avatarVersion = avatarVersion;
        this.signature = signature;
        this.name = name;
        this.funsNum = funsNum;
    }
    
    public AccountModel(long accountId, int relationType, int avatarVersion, String signature, String name, int funsNum, int postVip) {
        this.accountId = accountId;
        this.relationType = relationType;
        this.avatarVersion = avatarVersion;
        this.signature = signature;
        this.name = name;
        this.funsNum = funsNum;
        this.bPostVip = postVip;
        
    }

    /**
     * Twelve-argument form that the constructor adding _bPostVip and friendRequestSendTime runs
     * first; the request flag comes second and _relationType ninth, unlike the ten-argument form,
     * where relation type is second.
     */
    public AccountModel(long _accountId, int _requestAddFriend, int _sex, String _signature,
            String _name, String _remark,String _requestAddFriendMsg,int _avatarVersion,int _relationType, int _bCertified, String _appVersion, int _deviceType) {
        super();
        this.accountId = _accountId;
        this.bAddFriend = _requestAddFriend;
        this.sex = _sex;
        this.signature = _signature;
        this.name = _name;
        this.remark = _remark;
        this.requestAddFriendMsg = _requestAddFriendMsg;
        this.avatarVersion = _avatarVersion;
        this.relationType =_relationType;
        this.bCertified = _bCertified;
        this.appVersion = _appVersion;
        this.deviceType = _deviceType;
    }
    
    /**
     * Sets id, avatar version and name only; relationType and every flag stay 0.
     */
    public AccountModel(long accountId, int avatarVersion, String name)
    {
        this.accountId = accountId;
        this.avatarVersion = avatarVersion;
        this.name = name;
    }
    
    /**
     * Adds both relation directions to the id, avatar and name triple, in the order relationType,
     * then oppositeRelationType.
     */
    public AccountModel(long _accountId,  int _avatarVersion,String _name, int _relationType, int _oppositeRelationType)
    {
        this.accountId = _accountId;
        this.avatarVersion = _avatarVersion;
        this.name = _name;
        this.relationType = _relationType;
        this.oppositeRelationType = _oppositeRelationType;
    }


    /**
     * Exposes bAddFriend as a raw int flag; it is 0 unless a constructor or setIsRequestAddFriend
     * set it.
     */
    public int getIsRequestAddFriend()
    {
        return bAddFriend;
    }

    public void setIsRequestAddFriend(int requestAddFriend)
    {
        this.bAddFriend = requestAddFriend;
    }


    public String getRequestAddFriendMsg()
    {
        return requestAddFriendMsg;
    }

    public void setRequestAddFriendMsg(String requestAddFriendMsg)
    {
        this.requestAddFriendMsg = requestAddFriendMsg;
    }

    public long getDate()
    {
        return date;
    }

    public void setDate(long date)
    {
        this.date = date;
    }


    public int getSex()
    {
        return sex;
    }

    public void setSex(int sex)
    {
        this.sex = sex;
    }

    public long getAccountId()
    {
        return accountId;
    }

    public void setAccountId(long accountId)
    {
        this.accountId = accountId;
    }

    public String getPhone()
    {
        return this.phone;
    }

    public void setPhone(String _phone)
    {
        this.phone = _phone;
    }

    public String getSource()
    {
        return source;
    }

    public void setSource(String source)
    {
        this.source = source;
    }

    public String getSignature()
    {
        return signature;
    }

    public void setSignature(String signature)
    {
        this.signature = signature;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getRemark()
    {
        return remark;
    }

    public void setRemark(String remarks)
    {
        this.remark = remarks;
    }

    public int getRelationType()
    {
        return relationType;
    }

    public void setRelationType(int relationType)
    {
        this.relationType = relationType;
    }
    
    public int getAvatarVersion()
    {
        return avatarVersion;
    }

    public void setAvatarVersion(int avatarVersion)
    {
        this.avatarVersion = avatarVersion;
    }

	/**
	 * Certification is kept as an int here, whereas ChatGroupMemberInfoModel keeps it as a
	 * boolean.
	 */
	public int getCertified() {
		return bCertified;
	}

	public void setCertified(int _idVerifyStatus) {
		this.bCertified = _idVerifyStatus;
	}

    public int getFunsNum()
    {
        return funsNum;
    }

    public void setFunsNum(int funsNum)
    {
        this.funsNum = funsNum;
    }

    public String getAppVersion()
    {
        return appVersion;
    }

    public void setAppVersion(String appVersion)
    {
        this.appVersion = appVersion;
    }

    public int getDeviceType()
    {
        return deviceType;
    }

    public void setDeviceType(int deviceType)
    {
        this.deviceType = deviceType;
    }

    public boolean isIOSDevice()
    {
        return deviceType==1;
    }
    public boolean isAndroidDevice()
    {
        return deviceType==2;
    }

	@Override
	public int compareTo(AccountModel another) {
		return getRemark().compareTo(another.getRemark());
	}

    public String getCity()
    {
        return city;
    }

    public void setCity(String city)
    {
        this.city = city;
    }

    public String getFmName() {
        return fmName;
    }

    public void setFmName(String fmName) {
        this.fmName = fmName;
    }

    public String getFmPhone() {
        return fmPhone;
    }

    public void setFmPhone(String fmPhone) {
        this.fmPhone = fmPhone;
    }

    public String getFmEmail() {
        return fmEmail;
    }

    public void setFmEmail(String fmEmail) {
        this.fmEmail = fmEmail;
    }

    public String getFmCompany() {
        return fmCompany;
    }

    public void setFmCompany(String fmCompany) {
        this.fmCompany = fmCompany;
    }

    public String getFmTitle() {
        return fmTitle;
    }

    public void setFmTitle(String fmTitle) {
        this.fmTitle = fmTitle;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    /**
     * Raw int read from bSendFriendRequest, which only the fullest constructor and
     * setSendFriendRequest assign.
     */
    public int getSendFriendRequest()
    {
        return bSendFriendRequest;
    }

    public void setSendFriendRequest(int sendFriendRequest)
    {
        this.bSendFriendRequest = sendFriendRequest;
    }

    public long getFriendRequestSendTime()
    {
        return friendRequestSendTime;
    }

    public void setFriendRequestSendTime(long friendRequestSendTime)
    {
        this.friendRequestSendTime = friendRequestSendTime;
    }

    public long getMeetingId() {
        return meetingId;
    }

    public void setMeetingId(long meetingId) {
        this.meetingId = meetingId;
    }

    public int getPostVip() {
        return bPostVip;
    }

    public void setPostVip(int _postVip) {
        this.bPostVip = _postVip;
    }
    
    public int getOppositeRelationType() {
        return oppositeRelationType;
    }

    public void setOppositeRelationType(int oppositeRelationType) {
        this.oppositeRelationType = oppositeRelationType;
    }

    public boolean isChecked()
    {
        return bChecked;
    }

    public void setChecked(boolean checked) {
        this.bChecked = checked;
    }
    
    
    /**
     * Runs the twelve-argument constructor first, then fills friendRequestSendTime and bPostVip,
     * which that constructor leaves at 0.
     */
    public AccountModel(long _accountId, String _account, int _requestAddFriend,
            int _sex, String _signature, String _name, String _remark,
            String _requestAddFriendMsg, int _avatarVersion, int _relationType, int _bCertified,
            String _appVersion, int _deviceType, int _bPostVip, long friendRequestSendTime) {
        this(_accountId,_requestAddFriend,_sex,_signature,_name,_remark,_requestAddFriendMsg,
                    _avatarVersion, _relationType, _bCertified, _appVersion, _deviceType);
        this.friendRequestSendTime = friendRequestSendTime;
        this.bPostVip = _bPostVip;
    }

    /**
     * Runs the ten-argument constructor, then sets bPostVip and oppositeRelationType on top of its
     * fields.
     */
    public AccountModel(long _accountId, String _account, int _relationType,
            int _sex, int _avatarVersion, String _signature, String _name,
            String _remark, int _bCertified, String _appVersion,
            int _deviceType, int _postVip, int _oppositeRelationType) {
        this(_accountId, _relationType, _sex, _avatarVersion, _signature, _name, _remark, _bCertified,_appVersion,_deviceType);
        this.bPostVip = _postVip;
        this.oppositeRelationType = _oppositeRelationType;
    }

    public AccountModel(long _accountId, int _relationType,
            int _sex, int _avatarVersion, String _signature, String _name,
            String _remark, int _idVerifyStatus, String _phone) {
        // Chains with appVersion null and deviceType 0, so both device checks return false, and
        // _idVerifyStatus lands in bCertified; phone is set afterwards because the target
        // constructor does not take it.
        this(_accountId, _relationType, _sex, _avatarVersion, _signature, _name, _remark, _idVerifyStatus,(String)null,0);
        this.phone = _phone;
    }
}
