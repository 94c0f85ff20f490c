/*
 * Caps how many characters an EditText accepts; setting the filters replaces any filters it
 * already had.
 */
package com.lordanex.utils;

import android.text.InputFilter;
import android.widget.EditText;

public class WidgetUtils
{
	public static void restrictLength(EditText editText, int length)
	{
		editText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(length) });
	}
}
