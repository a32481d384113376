/*
 * Debug logging helpers that skip null messages and log toString() under either a given tag or a
 * fixed default tag.
 */
package com.syrira.android.utils;

import android.util.Log;

public class L {

	public static void d(Object message) {
		if (message == null)
			return;
		Log.d("CASS_TAG", message.toString());
	}

	public static void d(String tag, Object message) {
		if (message == null)
			return;
		Log.d(tag, message.toString());
	}
}
