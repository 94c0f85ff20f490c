/*
 * Pairs a time value with a running karma total. addKarma adds a signed amount, so 3 followed by
 * -5 leaves -2.
 */
package com.lordanex.dto;

public class ActivityLog {

	private Long time;
	private Integer karma;
	
	public ActivityLog(Long date, int karma) {
		this.time = date;
		this.karma = karma;
	}

	public Integer getKarma() {
		return karma;
	}

	public void setKarma(Integer karma) {
		this.karma = karma;
	}

	public Long getTime() {
		return time;
	}

	public void setTime(Long time) {
		this.time = time;
	}
	
	public void addKarma(int amount) {
		this.karma = this.karma+amount;
	}
	
}
