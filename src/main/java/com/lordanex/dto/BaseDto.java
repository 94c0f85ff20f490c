/*
 * Contract for data objects that expose a Long identifier.
 */
package com.lordanex.dto;

public interface BaseDto {
	Long getId();
}
