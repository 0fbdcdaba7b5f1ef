/*
 * Wraps android.util.Log so release builds log nothing. Each method checks BuildConfig.DEBUG
 * before writing, and String.valueOf turns a null message into the text "null".
 */
package wellelin.ble.util;

import android.util.Log;

import taiwan.wellelin.ble.BuildConfig;

/**
 * Writes to the Android log only in a debug build.
 */
public class UtilLog {

	public static void d(String tag, String msg) {
		if (BuildConfig.DEBUG) {
			Log.d(tag, String.valueOf(msg));
		}
	}

	public static void i(String tag, String msg) {
		if (BuildConfig.DEBUG) {
			Log.i(tag, String.valueOf(msg));
		}
	}

	public static void w(String tag, String msg) {
		if (BuildConfig.DEBUG) {
			Log.w(tag, String.valueOf(msg));
		}
	}

	public static void e(String tag, String msg) {
		if (BuildConfig.DEBUG) {
			Log.e(tag, String.valueOf(msg));
		}
	}

	public static void e(String tag, String msg, Throwable tr) {
		if (BuildConfig.DEBUG) {
			Log.e(tag, String.valueOf(msg), tr);
		}
	}
}
