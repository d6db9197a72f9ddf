/* Stand-in for the AR SDK's debug log: writes to android.util.Log. */
package com.metaio.sdk;

import android.util.Log;

public class MetaioDebug {
	private static final String TAG = "MetaioSDK";

	public static void log(String message) {
		Log.d(TAG, message);
	}

	public static void printStackTrace(int level, Exception e) {
		Log.println(level, TAG, Log.getStackTraceString(e));
	}
}
