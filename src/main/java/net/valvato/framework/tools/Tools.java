/*
 * Holds stateless helpers used across the app: MD5 hashing, device and package information,
 * soft-keyboard control, relative-time text, a blocking update check and opening a URL.
 */
package net.valvato.framework.tools;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.security.MessageDigest;
import java.util.HashMap;

import net.valvato.emuch.api.ApiFactory;
import net.valvato.emuch.model.UpdateCheckModel;

public class Tools {

	public static String md5(String text) {
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			StringBuilder sb = new StringBuilder();
			for (byte b : digest.digest(text.getBytes("UTF-8"))) {
				// The mask removes sign extension from Java's signed bytes, so each byte becomes
				// two lowercase hex digits and the digest becomes 32 characters.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			// MD5 and UTF-8 are always available on the platform, so this path is not reached in
			// practice.
			throw new IllegalStateException(e);
		}
	}

	public static String getCachePath(Context context) {
		return context.getCacheDir().getPath();
	}

	public static String getIMEI(Context context) {
		// Returns the secure ANDROID_ID setting.
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	public static int getVersionCode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			DEBUG.e("No package info", e);
			// A 0 here means the version could not be read, not a real version code.
			return 0;
		}
	}

	public static boolean stringIsNullOrEmpty(String text) {
		return text == null || text.length() == 0;
	}

	public static void showSoftInput(Activity activity, View view) {
		view.requestFocus();
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
	}

	public static void hideSoftInput(Activity activity, View view) {
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	/**
	 * Unix seconds to the time since then, in the largest whole unit.
	 */
	public static String calculateLastTime(long time) {
		// Compares seconds with seconds. A time ahead of the device clock gives a negative gap,
		// which falls into the first branch.
		long timeGap = System.currentTimeMillis() / 1000 - time;
		if (timeGap < 60) {
			return timeGap + "秒前";
		} else if (timeGap < 3600) {
			// Integer division rounds down, so a gap of 125 seconds gives "2分钟前" and a gap of 3599
			// gives "59分钟前".
			return timeGap / 60 + "分钟前";
		} else if (timeGap < 86400) {
			return timeGap / 3600 + "小时前";
		}
		return timeGap / 86400 + "天前";
	}

	/**
	 * Blocks on the update check; null when it fails.
	 */
	public static UpdateCheckModel getUpdateCheckModel(int versionCode) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("versionId", versionCode);
		try {
			// Runs on the calling thread, so it must not be called from the main thread.
			UpdateCheckModel model = ApiFactory.getInstance().getUpdateCheckApi().syncRequest(params);
			// A code of 0 is the only answer treated as a valid update check; any other code gives
			// null, as a failure does.
			return model != null && model.getCode() == 0 ? model : null;
		} catch (Exception e) {
			DEBUG.e("Update check failed.", e);
			return null;
		}
	}

	/**
	 * Opens the url in the external web view; an activity gets a result when that page returns.
	 */
	public static void gotoUrlByWebView(Context context, String url) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		if (context instanceof Activity) {
			((Activity) context).startActivityForResult(intent, 0);
		} else {
			// Starting an activity from a context that is not an activity requires a new task.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
	}
}
