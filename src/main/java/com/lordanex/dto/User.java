/*
 * Holds the user as the register call returns it and the app stores it: identity, salt, locale,
 * timezone, good and bad totals, like counts and last sync time; getKarma turns the two totals
 * into one score.
 */
package com.lordanex.dto;

import java.util.Date;

public class User {
	private Long id;
	private String nick;
	private String mail;
	/**
	 * When the stored salt is not the one the server knows, the app's signed requests are refused,
	 * as MessagesTest checks.
	 */
	private String salt;
	private String locale;
	private String timezone;
	private Integer good;
	private Integer bad;
	private Integer likes;
	private Integer dislikes;
	private Date sync;

	public Long getId() {
		return id;
	}

	public String getNick() {
		return nick;
	}

	public void setNick(String nick) {
		this.nick = nick;
	}

	public String getMail() {
		return mail;
	}

	public void setMail(String mail) {
		this.mail = mail;
	}

	public String getSalt() {
		return salt;
	}

	public String getLocale() {
		return locale;
	}

	public String getTimezone() {
		return timezone;
	}

	public void setTimezone(String timezone) {
		this.timezone = timezone;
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

	public Integer getLikes() {
		return likes;
	}

	public void setLikes(Integer likes) {
		this.likes = likes;
	}

	public Integer getDislikes() {
		return dislikes;
	}

	public void setDislikes(Integer dislikes) {
		this.dislikes = dislikes;
	}

	public void setSync(Date sync) {
		this.sync = sync;
	}

	/**
	 * Good less bad, as Score.getKarma counts it: a null count counts as zero.
	 */
	public Integer getKarma() {
		// Example: good 250 and bad 40 give 210; good null and bad 40 give -40.
		return (good == null ? 0 : good) - (bad == null ? 0 : bad);
	}
}
