/*
 * Holds one meeting member: the member's account and meeting, timestamps, flags, purchase count,
 * invoice and card fields, and display data. It can be built field by field through setters,
 * through one of four constructors that each fill a different subset, or from a JSON string by
 * joson2bean. joson2bean reads each JSON value into a local and hands all of them to the
 * 19-argument constructor, so only the fields that constructor sets come from JSON. id, name,
 * avatarVersion, timeAttend, bNeedCheckIn, sumViews, sumBuys and both relation types keep their
 * defaults after parsing and must be set afterwards through setters.
 */
package com.lorsato.w.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 会议成员：会议id ,参会时间 ,屏蔽会议消息 ,签单id ,发票标题(作为名片的标题), 发票姓名(作为名片的姓名) ,
 * 发票电话(作为名片的电话) ,发票邮箱(作为名片的邮箱) ,发票公司(作为名片的公司) ,会议参加时间 , 操作人
 */
public class MeetingMemberModel implements Serializable{
	/*数据库id*/
	private long id;										
	/** 参与人员在w平台中的Id*/
	private long accountId;									
	/*会议成员id*/
	private long meetingMemberId;							
	/**会议id*/
	private long meetingId;								
	/**参会时间 */
	private long joinTime;									
	/**屏蔽会议消息*/
	private boolean bSilent; 								
	/**最后查看时间*/
	private long timeLastView;								
	/**购买时间*/
	private long timePurchase; 							
	/**发票邮箱*/
	private String fmEmail; 								
	/**签单id*/
	private String receipt; 								
	/**发票标题(作为名片的标题)*/
	private String fmTitle;	
	/**发票姓名(作为名片的姓名)*/
	private String fmName;		
	/**发票电话*/
	private String fmPhone; 								
	/**发票公司*/
	private String fmCompany;								
	/**
	 * fmCV1 and fmCV2 are filled only by the 19-argument and 7-argument constructors and by their
	 * setters; joson2bean copies them from the JSON keys of the same names.
	 */
	private String fmCV1;									
	private String fmCV2;									
	/** 是否活跃*/
	private boolean bActive;
	
	/**购票数量*/
	private int nBought;	

	/**是否签到*/
	private boolean bNeedCheckIn = false;				
	/**操作人*/
	private boolean bOperator; 		
	/**会议参加时间*/						
	private long timeAttend; 								
	/**昵称*/
	private String name;									
	/**头像更新版本号*/
	private int avatarVersion; 		
	
	/**
	 * sumViews and sumBuys are set only through their setters; no constructor and not joson2bean
	 * fills them, so they start at 0.
	 */
	private int sumViews;
	private int sumBuys;
	
	/**本关系对方的关系状态*/
	private int oppositeRelationType;
	/**本关系自己的关系状态*/
	private int relationType;
	/** meeting_relate中的 level **/
	private int level =1 ;
	/** how many this member referred (MeetingRecommendRankingActivity ranks by it); nothing fills it yet */
	private int referrerCount;
	
	/**
	 * Leaves every long at 0, every string null, level at 1 and bNeedCheckIn false.
	 */
	public MeetingMemberModel() {
	}
	
	
	/**
	 * Fills the meeting, account, avatar version, bought count, nickname, attend time and check-in
	 * flag; id, meetingMemberId and every invoice field keep their defaults. The parameter
	 * timeAtend is stored in timeAttend.
	 */
	public MeetingMemberModel(long meetingId, long accountId, int avatarVersion, int nBought, String name,
			long timeAtend, boolean bNeedCheckIn) {
		this.meetingId = meetingId;
		this.accountId = accountId;
		this.avatarVersion = avatarVersion;
		this.nBought = nBought;
		this.name = name;
		this.timeAttend = timeAtend;
		this.bNeedCheckIn = bNeedCheckIn;
	}

	/**
	 * Sets only the database id with the meeting and account; meetingMemberId stays 0.
	 */
	public MeetingMemberModel(long id,long meetingId,long accountId){
		this.id = id;
		this.meetingId = meetingId;
		this.accountId = accountId;
	}

	/**
	 * joson2bean builds its result with this constructor. It sets meetingMemberId but never id,
	 * stores bSlient in bSilent, and replaces the default level of 1 with the value passed in.
	 */
	public MeetingMemberModel(long meetingMemberId,long meetingId, long accountId, long joinTime,
			long timeLastView, long timePurchase, boolean bSlient,
			boolean bActive, int nBought, String receipt, String fmCV1, String fmCV2,
			String fmName, String fmPhone, String fmEmail, String fmCompany,
			String fmTitle,boolean bOperator,int level) {
		super();
		this.meetingId = meetingId;
		this.accountId = accountId;
		this.joinTime = joinTime;
		this.timeLastView = timeLastView;
		this.timePurchase = timePurchase;
		this.bSilent = bSlient;
		this.bActive = bActive;
		this.nBought = nBought;
		this.receipt = receipt;
		this.fmCV1 = fmCV1;
		this.fmCV2 = fmCV2;
		this.fmName = fmName;
		this.fmPhone = fmPhone;
		this.fmEmail = fmEmail;
		this.fmCompany = fmCompany;
		this.fmTitle = fmTitle;
		this.meetingMemberId = meetingMemberId;
		this.bOperator = bOperator;
		this.level=level;
	}

	/**
	 * Fills only the seven invoice and card strings; all ids stay 0 and level stays 1.
	 */
	public MeetingMemberModel(String fmName,String fmPhone,String fmEmail, String fmCompany,
			String fmTitle, String fmCV1,String fmCV2) {
		super();
		this.fmName = fmName;
		this.fmPhone = fmPhone;
		this.fmEmail = fmEmail;
		this.fmCompany = fmCompany;
		this.fmTitle = fmTitle;
		this.fmCV1 = fmCV1;
		this.fmCV2 = fmCV2;
	}

	/**
	 * joson2bean never sets this database id. The JSON "id" value goes to meetingMemberId, so a
	 * parsed member returns 0 here.
	 */
	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}
	
	public long getMeetingMemberId() {
		return meetingMemberId;
	}
	
	public void setMeetingMemberId(long meetingMemberId) {
		this.meetingMemberId = meetingMemberId;
	}

	public long getMeetingId() {
		return meetingId;
	}

	public void setMeetingId(long meetingId) {
		this.meetingId = meetingId;
	}

	public long getAccountId() {
		return accountId;
	}

	public void setAccountId(long accountId) {
		this.accountId = accountId;
	}

	public long getJoinTime() {
		return joinTime;
	}

	public void setJoinTime(long joinTime) {
		this.joinTime = joinTime;
	}

	public long getTimeLastView() {
		return timeLastView;
	}

	public void setTimeLastView(long timeLastView) {
		this.timeLastView = timeLastView;
	}

	public long getTimePurchase() {
		return timePurchase;
	}

	public void setTimePurchase(long timePurchase) {
		this.timePurchase = timePurchase;
	}

	public boolean isSilent() {
		return bSilent;
	}

	public void setSilent(boolean bSilent) {
		this.bSilent = bSilent;
	}

	public boolean isActive() {
		return bActive;
	}

	public void setActive(boolean bActive) {
		this.bActive = bActive;
	}
	
	public boolean isOperator() {
		return bOperator;
	}

	public void setOperator(boolean bOperator) {
		this.bOperator = bOperator;
	}

	/**
	 * joson2bean fills this count from the JSON key "numBought".
	 */
	public int getNumBought() {
		return nBought;
	}

	public void setNumBought(int nBought) {
		this.nBought = nBought;
	}

	public String getReceipt() {
		return receipt;
	}

	public void setReceipt(String receipt) {
		this.receipt = receipt;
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

	public String getFmCV1() {
		return fmCV1;
	}

	public void setFmCV1(String fmCV1) {
		this.fmCV1 = fmCV1;
	}

	public String getFmCV2() {
		return fmCV2;
	}

	public void setFmCV2(String fmCV2) {
		this.fmCV2 = fmCV2;
	}
	
	public long getTimeAttend() {
		return timeAttend;
	}

	public void setTimeAttend(long timeAttend) {
		this.timeAttend = timeAttend;
	}
	
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
	
	public int getAvatarVersion() {
		return avatarVersion;
	}

	public void setAvatarVersion(int avatarVersion) {
		this.avatarVersion = avatarVersion;
	}
	
	public boolean isNeedCheckIn() {
		return bNeedCheckIn;
	}

	public void setNeedCheckIn(boolean bNeedCheckIn) {
		this.bNeedCheckIn = bNeedCheckIn;
	}	
	
	public int getSumBuys() {
		return sumBuys;
	}

	public void setSumBuys(int sumBuys) {
		this.sumBuys = sumBuys;
	}

	public int getSumViews() {
		return sumViews;
	}

	public void setSumViews(int sumViews) {
		this.sumViews = sumViews;
	}

	public int getOppositeRelationType() {
		return oppositeRelationType;
	}

	public void setOppositeRelationType(int oppositeRelationType) {
		this.oppositeRelationType = oppositeRelationType;
	}

	public int getRelationType() {
		return relationType;
	}

	public void setRelationType(int relationType) {
		this.relationType = relationType;
	}
	
	/**
	 * Returns 1 unless the 19-argument constructor or the setter supplied another level.
	 */
	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public int getReferrerCount() {
		return referrerCount;
	}

	/**
	 * joson字符串转成会议成员bean对象
	 * @param meetingMemberData 会议成员json字符串
	 * @return MeetingMemberModel，解析失败或输入为空时返回null
	 */
	public static MeetingMemberModel joson2bean(String meetingMemberData){
		
		// Stays null unless every read below succeeds, so a null result stands for empty input or
		// a parse failure.
		MeetingMemberModel meetingMemberModel = null;
		
		// A null or empty string skips parsing entirely and returns null.
		if(meetingMemberData != null && !"".equals(meetingMemberData)){
			try {
				JSONObject jsonObject = new JSONObject(meetingMemberData);
				// id, meetingId and accountId are required. A missing key or a value that is not a
				// number throws JSONException, which the catch below turns into a null result.
				long meetingMemberId = jsonObject.getLong("id");
				long meetingId = jsonObject.getLong("meetingId");
				long lorsatoAccountId = jsonObject.getLong("accountId");
				long joinTime = 0;
				// Optional timestamp. org.json's get still throws when the key is absent, so the
				// key must exist. A JSON null comes back as JSONObject.NULL, whose string form is
				// "null", so {"joinTime":null} leaves joinTime at 0.
				if(jsonObject.get("joinTime") != null && !"null".equals(jsonObject.get("joinTime").toString())){
					joinTime = jsonObject.getLong("joinTime");
				}
				long timeLastView = 0;
				if(jsonObject.get("timeLastView") != null && !"null".equals(jsonObject.get("timeLastView").toString())){
					timeLastView = jsonObject.getLong("timeLastView");
				}
				
				long timePurchase = 0;
				if(jsonObject.get("timePurchase") != null && !"null".equals(jsonObject.get("timePurchase").toString())){
					timePurchase = jsonObject.getLong("timePurchase");
				}
				
				// silent and active are required booleans; either one missing makes the whole
				// parse return null.
				boolean bSlient =jsonObject.getBoolean("silent");
				boolean bActive = jsonObject.getBoolean("active");
			
				int nBought =jsonObject.getInt("numBought") ;
				
				// receipt is read with no null check, unlike the invoice strings below.
				String receipt = jsonObject.getString("receipt");
				
				// Each invoice string uses the same rule as the timestamps: the key must be
				// present, and a JSON null leaves the field null instead of the text "null".
				String fmName = null;
				if(jsonObject.get("fmName") != null && !"null".equals(jsonObject.get("fmName").toString())){
					fmName = jsonObject.getString("fmName");
				}
				String fmPhone = null;
				if(jsonObject.get("fmPhone") != null && !"null".equals(jsonObject.get("fmPhone").toString())){
					fmPhone = jsonObject.getString("fmPhone");
				}
				
				String fmEmail = null;
				if(jsonObject.get("fmEmail") != null && !"null".equals(jsonObject.get("fmEmail").toString())){
					fmEmail = jsonObject.getString("fmEmail");
				}
				
				String fmCompany = null;
				if(jsonObject.get("fmCompany") != null && !"null".equals(jsonObject.get("fmCompany").toString())){
					fmCompany = jsonObject.getString("fmCompany");
				}
				
				String fmTitle = null;
				if(jsonObject.get("fmTitle") != null && !"null".equals(jsonObject.get("fmTitle").toString())){
					fmTitle = jsonObject.getString("fmTitle");
				}
				
				String fmCV1 = null;
				if(jsonObject.get("fmCV1") != null && !"null".equals(jsonObject.get("fmCV1").toString())){
					fmCV1 = jsonObject.getString("fmCV1");
				}
				
				String fmCV2 = null;
				if(jsonObject.get("fmCV2") != null && !"null".equals(jsonObject.get("fmCV2").toString())){
					fmCV2 = jsonObject.getString("fmCV2");
				}
				// operator and level are required like silent and active.
				boolean bOperator = jsonObject.getBoolean("operator");
				int level=jsonObject.getInt("level");
				// The JSON accountId lands in accountId, and the JSON id lands in meetingMemberId.
				meetingMemberModel = new MeetingMemberModel(meetingMemberId,meetingId, lorsatoAccountId, joinTime, timeLastView, timePurchase,bSlient, bActive, nBought, receipt, fmCV1, fmCV2,
						fmName, fmPhone, fmEmail, fmCompany, fmTitle,bOperator,level);
			} catch (JSONException e) {
				// Parse errors are only printed; the caller just gets null.
				e.printStackTrace();
			}
		}
		return meetingMemberModel;
	}

}
