package com.lordanex.dto;

/**
 * The part of the GeoNames timezone answer that the app reads.
 */
public class GeoTimezone {
	private String timezoneId;

	public String getTimezoneId() {
		return timezoneId;
	}
}
