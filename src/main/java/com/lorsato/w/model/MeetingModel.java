/*
 * Carries one meeting in three ways: the full constructor for a complete record, the list
 * constructor that fills only summary fields plus participantedCount, and the empty constructor
 * with setters. getAsPDUDataBlock writes out the create or edit parameters in a fixed order and
 * reads the title image file from disk. getPriceNew works out a price for one member from price
 * and bonus. childMeetingId, maxParticipants, maxCompanions, participantedCount and formFields
 * start at -1 and keep it until a constructor or setter overwrites it.
 */
package com.lorsato.w.model;

import com.lorsato.w.pdu.PDUDataBlock;
import com.lorsato.w.utils.ByteArrayUtil;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;

/**
 * 会议（约见），对应 meeting 表。
 * 初值为 -1 的字段表示未设置：MeetingDao.updateMeetingByMeetingId 不改那一列。
 */
public class MeetingModel implements Serializable {
	/** 本地数据库 id */
	private long id;
	private long meetingId;
	private long parentMeetingId;
	/**
	 * Neither constructor sets this, so it stays -1 unless setChildMeetingId is called.
	 */
	private long childMeetingId = -1;
	/** 主持人 accountId */
	private long hostId;
	private long timeStart;
	private long timeEnd;
	/** 报名截止时间 */
	private long timeClose;
	private String country;
	/** 省 */
	private String state;
	private String city;
	private String address;
	/**
	 * Coordinates are kept as strings and sent unchanged, so no number formatting or rounding
	 * happens here.
	 */
	private String longitude;
	private String latitude;
	private String title;
	/** 本地标题图片路径 */
	private String titleImagePath;
	private int titleImageVersion;
	/** 标题图片尺寸 */
	private String titleImageSize;
	private String refundPolicy;
	/**
	 * price and bonus are doubles sent with Double.toString, so a price of 20 goes out as "20.0".
	 */
	private double price;
	/** 推荐奖金 */
	private double bonus;
	/**
	 * Both non-empty constructors overwrite this, so -1 survives only on objects built with the
	 * empty constructor.
	 */
	private int maxParticipants = -1;
	/** 每人可带同伴数 */
	private int maxCompanions = -1;
	/** 已报名人数 */
	private int participantedCount = -1;
	private int status;
	private boolean bPublic;
	/** 报名表需填的项（位标志） */
	private int formFields = -1;
	/** 报名表自定义项的名称 */
	private String formCN1;
	private String formCN2;
	/**
	 * Starts at 1 whichever constructor is used; only setValid changes it, and it is not among the
	 * parameters that get sent.
	 */
	private int valid = 1;
	/**
	 * Both constructors set this, but getAsPDUDataBlock does not send it.
	 */
	private int viewCount;

	public MeetingModel() {
	}

	/**
	 * Leaves id, childMeetingId, titleImageSize, participantedCount and valid at their initial
	 * values. titleImageSize has to come from its setter before sending; otherwise a null goes
	 * into the size block.
	 */
	public MeetingModel(long _meetingId, long _parentMeetingId, long _hostId, long _timeStart, long _timeEnd,
			long _timeClose, String _country, String _state, String _city, String _address, String _longitude,
			String _latitude, String _title, String _titleImagePath, int _titleImageVersion, String _refundPolicy,
			double _price, double _bonus, int _maxParticipants, int _maxCompanions, int _status, boolean _bPublic,
			int _formFields, String _formCN1, String _formCN2, int _viewCount) {
		this.meetingId = _meetingId;
		this.parentMeetingId = _parentMeetingId;
		this.hostId = _hostId;
		this.timeStart = _timeStart;
		this.timeEnd = _timeEnd;
		this.timeClose = _timeClose;
		this.country = _country;
		this.state = _state;
		this.city = _city;
		this.address = _address;
		this.longitude = _longitude;
		this.latitude = _latitude;
		this.title = _title;
		this.titleImagePath = _titleImagePath;
		this.titleImageVersion = _titleImageVersion;
		this.refundPolicy = _refundPolicy;
		this.price = _price;
		this.bonus = _bonus;
		this.maxParticipants = _maxParticipants;
		this.maxCompanions = _maxCompanions;
		this.status = _status;
		this.bPublic = _bPublic;
		this.formFields = _formFields;
		this.formCN1 = _formCN1;
		this.formCN2 = _formCN2;
		this.viewCount = _viewCount;
	}

	/**
	 * 列表用的简要信息
	 */
	public MeetingModel(long _meetingId, long _timeStart, long _timeClose, long _timeEnd, String _title, double _price,
			int _titleImageVersion, int _maxParticipants, int _participantedCount, int _status, String _city,
			boolean _bPublic, int _viewCount) {
		this.meetingId = _meetingId;
		this.timeStart = _timeStart;
		this.timeClose = _timeClose;
		this.timeEnd = _timeEnd;
		this.title = _title;
		this.price = _price;
		this.titleImageVersion = _titleImageVersion;
		this.maxParticipants = _maxParticipants;
		this.participantedCount = _participantedCount;
		this.status = _status;
		this.city = _city;
		this.bPublic = _bPublic;
		this.viewCount = _viewCount;
	}

	/**
	 * 新建/编辑会议时发送的参数：id(本地), parentMeetingId, hostId, timeStart, timeEnd, timeClose, country,
	 * state, city, address, longitude, latitude, title, 标题图片(文件内容，无图时为空块), titleImageVersion,
	 * titleImageSize, refundPolicy, price, bonus, maxParticipants, maxCompanions, bPublic(1/0), formFields,
	 * formCN1, formCN2
	 */
	public ArrayList<PDUDataBlock> getAsPDUDataBlock() {
		ArrayList<PDUDataBlock> data = new ArrayList<PDUDataBlock>(0);
		// The local database id is sent, not meetingId; meetingId is not one of these parameters.
		data.add(new PDUDataBlock(Long.toString(id)));
		data.add(new PDUDataBlock(Long.toString(parentMeetingId)));
		data.add(new PDUDataBlock(Long.toString(hostId)));
		data.add(new PDUDataBlock(Long.toString(timeStart)));
		data.add(new PDUDataBlock(Long.toString(timeEnd)));
		data.add(new PDUDataBlock(Long.toString(timeClose)));
		// String fields are passed as they are and may be null when the object came from the empty
		// or list constructor.
		data.add(new PDUDataBlock(country));
		data.add(new PDUDataBlock(state));
		data.add(new PDUDataBlock(city));
		data.add(new PDUDataBlock(address));
		data.add(new PDUDataBlock(longitude));
		data.add(new PDUDataBlock(latitude));
		data.add(new PDUDataBlock(title));
		// A null or empty path still adds one empty block, so the position of every later
		// parameter does not move; otherwise the whole file is read into the block.
		if (titleImagePath == null || "".equals(titleImagePath)) {
			data.add(new PDUDataBlock());
		} else {
			data.add(new PDUDataBlock(ByteArrayUtil.file2Byte(new File(titleImagePath))));
		}
		// The version is its own block, placed straight after the image bytes.
		data.add(new PDUDataBlock(Integer.toString(titleImageVersion)));
		data.add(new PDUDataBlock(titleImageSize));
		data.add(new PDUDataBlock(refundPolicy));
		data.add(new PDUDataBlock(Double.toString(price)));
		data.add(new PDUDataBlock(Double.toString(bonus)));
		data.add(new PDUDataBlock(Integer.toString(maxParticipants)));
		data.add(new PDUDataBlock(Integer.toString(maxCompanions)));
		// The boolean goes out as the text "1" or "0".
		data.add(new PDUDataBlock(bPublic ? "1" : "0"));
		// Sent even when it is still -1.
		data.add(new PDUDataBlock(Integer.toString(formFields)));
		data.add(new PDUDataBlock(formCN1));
		data.add(new PDUDataBlock(formCN2));
		return data;
	}

	/**
	 * 该成员的价格：等级大于 1 的成员（经推荐而来）少付四分之一的推荐奖金，不低于 0
	 */
	public double getPriceNew(MeetingMemberModel _member) {
		// Example: price 100 and bonus 40 give 100 - 10 = 90, while price 5 with the same bonus
		// gives -5, which is raised to 0. A null member, a level of 0 or 1, or a bonus of 0 or
		// less returns price unchanged.
		if (_member != null && _member.getLevel() > 1 && bonus > 0) {
			return Math.max(0, price - bonus / 4.0);
		}
		return price;
	}

	public long getId() {
		return id;
	}

	public void setId(long _id) {
		this.id = _id;
	}

	public long getMeetingId() {
		return meetingId;
	}

	public void setMeetingId(long _meetingId) {
		this.meetingId = _meetingId;
	}

	public long getParentMeetingId() {
		return parentMeetingId;
	}

	public long getChildMeetingId() {
		return childMeetingId;
	}

	public void setChildMeetingId(long _childMeetingId) {
		this.childMeetingId = _childMeetingId;
	}

	public long getHostId() {
		return hostId;
	}

	public void setHostId(long _hostId) {
		this.hostId = _hostId;
	}

	public long getTimeStart() {
		return timeStart;
	}

	public long getTimeEnd() {
		return timeEnd;
	}

	public long getTimeClose() {
		return timeClose;
	}

	public String getCountry() {
		return country;
	}

	public String getState() {
		return state;
	}

	public String getCity() {
		return city;
	}

	public String getAddress() {
		return address;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String _title) {
		this.title = _title;
	}

	public String getTitleImagePath() {
		return titleImagePath;
	}

	public int getTitleImageVersion() {
		return titleImageVersion;
	}

	public void setTitleImageVersion(int _titleImageVersion) {
		this.titleImageVersion = _titleImageVersion;
	}

	public String getTitleImageSize() {
		return titleImageSize;
	}

	public void setTitleImageSize(String _titleImageSize) {
		this.titleImageSize = _titleImageSize;
	}

	public String getRefundPolicy() {
		return refundPolicy;
	}

	public double getPrice() {
		return price;
	}

	public double getBonus() {
		return bonus;
	}

	public void setBonus(double _bonus) {
		this.bonus = _bonus;
	}

	public int getMaxParticipants() {
		return maxParticipants;
	}

	public int getMaxCompanions() {
		return maxCompanions;
	}

	public void setMaxCompanions(int _maxCompanions) {
		this.maxCompanions = _maxCompanions;
	}

	public int getParticipantedCount() {
		return participantedCount;
	}

	public void setParticipantedCount(int _participantedCount) {
		this.participantedCount = _participantedCount;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int _status) {
		this.status = _status;
	}

	public boolean isPublic() {
		return bPublic;
	}

	public int getFormFields() {
		return formFields;
	}

	public String getFormCN1() {
		return formCN1;
	}

	public String getFormCN2() {
		return formCN2;
	}

	public int getValid() {
		return valid;
	}

	public void setValid(int _valid) {
		this.valid = _valid;
	}

	public int getViewCount() {
		return viewCount;
	}
}
