/*
 * Callback that receives the chosen amount, the good flag and the typed description.
 */
package com.lordanex.dialog.interfaces;

public interface IActionListener {
		void onAction(Integer amount, boolean good, String description);
	}
