/*
 * Holds the values for one meeting entry, with a constructor that takes all eight fields and a
 * plain getter and setter for each. Neither the constructor nor the setters check their input, so
 * a null title or address, a negative count or any start time is stored exactly as given and
 * returned unchanged.
 */
package com.lorsato.w.model;

public class HomeMeetingModel {
	private long meetingId;
	private String title; 
	private int titleImageVersion;
	private long timeStart;
	private int maxParticipant;
	private int paidQuantity;
	private String address;
	private double bonus;
	
	/**
	 * Arguments map one-to-one onto fields in declaration order. The two int counts sit side by
	 * side (maxParticipant, then paidQuantity), so passing them swapped still compiles and
	 * silently stores them in the wrong fields.
	 */
	public HomeMeetingModel(long meetingId, String title, int titleImageVersion, long timeStart, int maxParticipant, int paidQuantity, String address,double bonus) {
		this.meetingId = meetingId;
		this.title = title;
		this.titleImageVersion = titleImageVersion;
		this.timeStart = timeStart;
		this.maxParticipant = maxParticipant;
		this.paidQuantity = paidQuantity;
		this.address = address;
		this.bonus = bonus;
	}

	public long getMeetingId() {
		return meetingId;
	}

	public void setMeetingId(long meetingId) {
		this.meetingId = meetingId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getTitleImageVersion() {
		return titleImageVersion;
	}

	public void setTitleImageVersion(int titleImageVersion) {
		this.titleImageVersion = titleImageVersion;
	}

	public long getTimeStart() {
		return timeStart;
	}

	public void setTimeStart(long timeStart) {
		this.timeStart = timeStart;
	}

	public int getMaxParticipant() {
		return maxParticipant;
	}

	public void setMaxParticipant(int maxParticipant) {
		this.maxParticipant = maxParticipant;
	}

	public int getPaidQuantity() {
		return paidQuantity;
	}

	public void setPaidQuantity(int paidQuantity) {
		this.paidQuantity = paidQuantity;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public double getBonus() {
		return bonus;
	}

	public void setBonus(double bonus) {
		this.bonus = bonus;
	}

}
