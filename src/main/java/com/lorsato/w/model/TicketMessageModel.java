/*
 * Holds one ticket message: its id and time, text and image content, a status, and a response with
 * its own time. The class has only the implicit no-argument constructor, so every value arrives
 * through a setter.
 */
package com.lorsato.w.model;

public class TicketMessageModel {
	/**
	 * The id and time start at 0, timeResponse at 0 by default, and all three strings start null.
	 */
	private long ticketMsgId = 0;
	private long time = 0;
	private String contentTxt;
	private String contentImg;
	private int status;
	private String response;
	/**
	 * timeResponse is separate from time, so setting one never changes the other.
	 */
	private long timeResponse;

	public long getTicketMsgId() {
		return ticketMsgId;
	}

	public void setTicketMsgId(long ticketMsgId) {
		this.ticketMsgId = ticketMsgId;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public String getContentTxt() {
		return contentTxt;
	}

	public void setContentTxt(String contentTxt) {
		this.contentTxt = contentTxt;
	}

	public String getContentImg() {
		return contentImg;
	}

	public void setContentImg(String contentImg) {
		this.contentImg = contentImg;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getResponse() {
		return response;
	}

	public void setResponse(String response) {
		this.response = response;
	}

	public long getTimeResponse() {
		return timeResponse;
	}

	public void setTimeResponse(long timeResponse) {
		this.timeResponse = timeResponse;
	}

}
