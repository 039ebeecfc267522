/*
 * Writes debug-level messages to logcat, using the caller string as the tag.
 */
package app.util;

import android.util.Log;

public class DebugLog {
	public static void log(String caller, String msg){
		Log.d(caller, msg);
	}
}
