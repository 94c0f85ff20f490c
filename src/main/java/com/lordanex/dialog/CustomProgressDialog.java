/*
 * A progress dialog that cannot be cancelled, yet still closes on Back because onBackPressed
 * dismisses it.
 */
package com.lordanex.dialog;

import android.app.ProgressDialog;
import android.content.Context;

public class CustomProgressDialog extends ProgressDialog {

	public CustomProgressDialog(Context context) {
		super(context);
		this.setCancelable(false);
	}

	@Override
    public void onBackPressed() {
        dismiss();
    }
	
}
