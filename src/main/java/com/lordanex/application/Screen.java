/*
 * Names the four screens MainActivity shows; a navigation extra must match one exactly.
 */
package com.lordanex.application;

public enum Screen
{
	WELCOME_SCREEN, BALANCE_SCREEN, MESSAGES_SCREEN, SETTINGS_SCREEN
}
