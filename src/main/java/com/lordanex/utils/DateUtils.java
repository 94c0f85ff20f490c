/*
 * Converts between Date and fixed-pattern strings: "MM/dd/yyyy" for requests, "yyyy-MM-dd
 * HH:mm:ss" for responses and two display patterns, with parse failures logged and turned into
 * null.
 */
package com.lordanex.utils;

import com.lordanex.log.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtils
{
	/**
	 * These are shared static instances and SimpleDateFormat keeps mutable state, so every method
	 * that uses one is synchronized.
	 */
	private final static SimpleDateFormat restRequestFormat = new SimpleDateFormat("MM/dd/yyyy");
	private final static SimpleDateFormat displayFormat = new SimpleDateFormat("EEE, dd MMM");
	private final static SimpleDateFormat restResponseFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	private final static SimpleDateFormat notificationFormat = new SimpleDateFormat("dd MMMM");
	
	public synchronized static String format(final Date date)
	{
		return displayFormat.format(date);
	}
	
	public synchronized static String formatForNotification(final Date date)
	{
		return notificationFormat.format(date);
	}

	public synchronized static String dateForRest(final Date date)
	{
		return date == null ? null : restRequestFormat.format(date);
	}

	public synchronized static Date dateFromRest(final String date)
	{
		try
		{
			return restResponseFormat.parse(date);
		}
		catch (ParseException e)
		{
			Log.e(DateUtils.class.getSimpleName(), "Can't convert to date: "+e.toString());
			return null;
		}
	}

	/**
	 * True when less than 86,400,000 ms, a full 24 hours, have passed since the timestamp, not
	 * when it falls on today's calendar date: 23 hours ago gives true, 25 hours false, and a
	 * future time true.
	 */
	public static boolean isToday(Long date)
	{
		return (date != null && System.currentTimeMillis() - date < 24 * 60 * 60 * 1000);
	}

	/**
	 * Parses a response string and shows it with the display pattern; the nested synchronized
	 * format takes the same class lock, which Java lets this thread reenter.
	 */
	public synchronized static String reformat(final String date)
	{
		try
		{
			return format(restResponseFormat.parse(date));
		}
		catch (ParseException e)
		{
			Log.e(DateUtils.class.getSimpleName(), "Can't convert to date: "+e.toString());
			return null;
		}
	}
}
