package com.syrira.android.utils;

import android.util.Log;

public class L {

	/**
	 * Null messages are skipped, not logged as "null".
	 */
	public static void d(Object messsage) {
		if (messsage == null)
			return;
		Log.d("CASS_TAG", messsage.toString());
	}

	public static void d(String TAG, Object messsage) {
		if (messsage == null)
			return;
		Log.d(TAG, messsage.toString());
	}
}
