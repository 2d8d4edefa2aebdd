/*
 * Writes SDK log lines under the tag "V-<SDK_VERSION>-<TAG>", choosing the detailed dbgLog text
 * when LTConstants.DEBUG_MODE is on and releaseLog otherwise. In debug mode it also broadcasts the
 * text as a timestamped status intent, through the PushServices instance or directly through a
 * Context.
 */
package com.sydefen.utils;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.sydefen.LTConstants;
import com.sydefen.LTPushConfigure;
import com.sydefen.service.PushServices;

import java.util.Calendar;

public class LogUtil {

	public static void print(PushServices service, String TAG, String dbgLog, String releaseLog) {
		if (LTConstants.DEBUG_MODE) {
			Log.i("V-" + LTPushConfigure.SDK_VERSION + "-" + TAG, dbgLog);
			// A null service still logs but sends no broadcast.
			if(service!=null){
				service.sendStatusBroadcast(dbgLog);
			}
		} else {
			Log.i("V-" + LTPushConfigure.SDK_VERSION + "-" + TAG, releaseLog);
		}
	}

	public static void print2(Context context, String TAG, String dbgLog, String releaseLog) {
		if (LTConstants.DEBUG_MODE) {
			Log.i("V-" + LTPushConfigure.SDK_VERSION + "-" + TAG, dbgLog);
			sendStatusBroadcast(context, dbgLog);
		} else {
			Log.i("V-" + LTPushConfigure.SDK_VERSION + "-" + TAG, releaseLog);
		}
	}
	
	public static void sendStatusBroadcast(Context context, String status) {
		Intent intent = new Intent("com.sydefen.service.GPushStatus");
		Calendar calendar = Calendar.getInstance();
		// Fields are not zero-padded: 09:05:03.042 becomes "9:5:3:42 -- " followed by the status.
		intent.putExtra(LTConstants.STATUS_KEY, 
				+ calendar.get(Calendar.HOUR_OF_DAY) + ":"
				+ calendar.get(Calendar.MINUTE) + ":"
				+ calendar.get(Calendar.SECOND) + ":" 
				+ calendar.get(Calendar.MILLISECOND) + " -- " + status);
		context.sendBroadcast(intent);
	}
}
