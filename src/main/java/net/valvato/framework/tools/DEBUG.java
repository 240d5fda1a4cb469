package net.valvato.framework.tools;

import android.util.Log;

/**
 * Every method checks showDebug first, so setting it to false silences all four log levels.
 */
public class DEBUG {
	
	// change DEBUG parameter to true to enabled it.
	private static Boolean showDebug = true;

	/**
	 * default workflow debug.
	 * @param debugStr
	 */
	public static void i(String debugStr){
		// showDebug is a boxed Boolean, so a null value would throw when unboxed here.
		if(showDebug){
			Log.i("DEBUG(I):",debugStr);
		}
	}
	
	/**
	 * debug workflow error.
	 * @param debugStr
	 */
	public static void e(String debugStr){
		if(showDebug){
			Log.e("DEBUG(E)",debugStr);
		}
	}

	/**
	 * debug application error.
	 * @param debugStr
	 * @param tr
	 */
	public static void e(String debugStr, Throwable tr){
		if(showDebug){
			Log.e("DEBUG(E)",debugStr, tr);
		}
	}
	
	/**
	 * debug workflow start.
	 * @param debugStr
	 */
	public static void d(String debugStr){
		if(showDebug){
			Log.d("DEBUG(D)",debugStr);
		}
	}
}
