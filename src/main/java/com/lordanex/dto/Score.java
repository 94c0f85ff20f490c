/*
 * Holds good and bad counts along with a score date, a sync date, a locale and a timezone, and
 * works out karma from the two counts. newScore starts both counts at zero and sets both dates to
 * now. The five-argument constructor turns a millisecond time into the score date and leaves sync
 * null.
 */
package com.lordanex.dto;

import java.util.Date;

public class Score {
	private Integer good;
	private Integer bad;
	private Date scoreDate;
	private Date sync;
	private String locale;
	private String timezone;
	
	public Score() {
		
	}
	
	public static Score newScore() {
		Score score = new Score();
		score.setGood(0);
		score.setBad(0);
		score.setScoreDate(new Date(System.currentTimeMillis()));
		score.setSync(new Date(System.currentTimeMillis()));
		return score;
	}

	public Date getSync() {
		return sync;
	}

	public void setSync(Date sync) {
		this.sync = sync;
	}

	public Date getScoreDate() {
		return scoreDate;
	}

	public void setScoreDate(Date scoreDate) {
		this.scoreDate = scoreDate;
	}

	public Integer getGood() {
		return good;
	}

	public void setGood(Integer good) {
		this.good = good;
	}

	public Integer getBad() {
		return bad;
	}

	public void setBad(Integer bad) {
		this.bad = bad;
	}

	public String getLocale() {
		return locale;
	}

	public void setLocale(String locale) {
		this.locale = locale;
	}

	public String getTimezone() {
		return timezone;
	}

	public void setTimezone(String timezone) {
		this.timezone = timezone;
	}

	public Score(Integer good, Integer bad, String locale, String timezone, Long time) {
		this.good = good;
		this.bad = bad;
		this.locale = locale;
		this.timezone = timezone;
		scoreDate = new Date(time);
	}
	
	/**
	 * A null count is treated as zero: good 5 and bad 2 give 3, null and 4 give -4, and both null
	 * give 0.
	 */
	public Integer getKarma() {
		Integer karma = 0;
		
		if(good == null && bad == null) {
			karma = 0;
		} else if(good != null && bad == null) {
			karma = good;
		} else if(good == null && bad != null) {
			karma = -bad;
		} else {
			karma = good - bad;
		}
		
		return karma;
	}
}
