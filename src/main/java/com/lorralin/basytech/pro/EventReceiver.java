/*
 * Relays every broadcast it receives to FilterService as one start request. The broadcast's own
 * action is dropped, so screen, boot and package events all get the same handling.
 */
package com.lorralin.basytech.pro;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * FilterService registers this for screen, boot and package broadcasts. Each one asks the service
 * to follow the stored filter state (event 30000, handled by toggleFilter).
 */
public class EventReceiver extends BroadcastReceiver {
	
	@Override
	public void onReceive(Context context, Intent intent) {
		Intent filterIntent = new Intent(context, FilterService.class);
		filterIntent.putExtra("actionEvent", 30000);
		context.startService(filterIntent);
	}
}
