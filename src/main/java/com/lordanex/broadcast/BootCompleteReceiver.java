/*
 * Runs when the device finishes booting and reschedules notifications through the shared
 * GlobalServices instance, but only if the boolean "notify" property is true.
 */
package com.lordanex.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lordanex.global.GlobalServices;
import com.lordanex.log.Log;

public class BootCompleteReceiver extends BroadcastReceiver{
	
	private static final String TAG = BootCompleteReceiver.class.getSimpleName();
	private GlobalServices globalServices;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		globalServices = GlobalServices.getInstance(context);
		
		// Any other action reaching this receiver is ignored.
		if(intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)) {
			boolean notificationEnabled = globalServices.getPropertyManager().getBoolean("notify");
			Log.i(TAG, "Booting device! Schedule nitification services: " + notificationEnabled);
			
			if(notificationEnabled) {
				globalServices.getServiceScheduler().scheduleNotification();
			}
		}
	}
	

}
