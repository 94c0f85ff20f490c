package com.lordanex.utils;

import android.content.Context;

import java.util.regex.Pattern;

public class StringUtils
{
	private static final Pattern MAIL = Pattern.compile("^[^@\\s]+@[^@\\s]+\\.[^@\\s]+$");

	public static String getString(Context context, int id, Object... args)
	{
		return context.getString(id, args);
	}

	public static boolean isEmpty(String value)
	{
		return value == null || value.length() == 0;
	}

	/**
	 * True only when every value has text.
	 */
	public static boolean isNotEmpty(String... values)
	{
		for (String value : values)
		{
			if (isEmpty(value))
			{
				return false;
			}
		}
		return true;
	}

	public static boolean isEquals(String one, String two)
	{
		return one == null ? two == null : one.equals(two);
	}

	/**
	 * Checks a mail address.
	 */
	public static boolean validate(String mail)
	{
		return mail != null && MAIL.matcher(mail).matches();
	}

	/**
	 * The text that SecurityService signs: the values one after another, a null as nothing.
	 */
	public static String build(Object... values)
	{
		StringBuilder result = new StringBuilder();
		for (Object value : values)
		{
			if (value != null)
			{
				result.append(value);
			}
		}
		return result.toString();
	}
}
