/*
 * Holds one logged deed as the server lists it, with author, date, signed value, note and rating
 * counts; listFromJSON reads a JSON array of them through GsonParser.
 */
package com.lordanex.dto;

import com.google.gson.reflect.TypeToken;
import com.lordanex.global.GsonParser;

import java.util.List;

public class Message implements BaseDto {
	private Long id;
	private String author;
	/**
	 * "yyyy-MM-dd HH:mm:ss", as DateUtils.reformat reads it.
	 */
	private String msgDate;
	/**
	 * Signed: BalanceTest expects a bad deed of 3 to be queued as -3 and a good deed of 2 as 2.
	 */
	private Integer value;
	private String text;
	/**
	 * The author's karma.
	 */
	private Integer karma;
	private Integer likes;
	private Integer dislikes;

	/**
	 * The anonymous TypeToken subclass keeps List<Message> at run time, so Gson builds Message
	 * objects rather than maps.
	 */
	public static List<Message> listFromJSON(String json) {
		return new GsonParser().fromJson(json, new TypeToken<List<Message>>() {}.getType());
	}

	public Long getId() {
		return id;
	}

	public String getAuthor() {
		return author;
	}

	public String getMsgDate() {
		return msgDate;
	}

	public Integer getValue() {
		return value;
	}

	public void setValue(Integer value) {
		this.value = value;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public Integer getKarma() {
		return karma;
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
}
