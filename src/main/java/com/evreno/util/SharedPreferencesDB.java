/*
 * Stores a few app settings (an init flag, a group id and a first-run marker) in one private
 * SharedPreferences file, through a single static reference shared by all the static methods.
 * wrapPreference fetches that reference from the given Context the first time it is needed, so
 * every getter and setter works even if init was never called. Each write is committed
 * synchronously before the method returns.
 */
package com.evreno.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

/**
 * config user sharedpreferences management
 * 
 */
public class SharedPreferencesDB {

	/**
	 * Name of the preferences file; every method reads and writes this same file.
	 */
	public static final String AOTATA_SET_SHAREDPREFENENCES = "cyranor";
	public static final String AOTATA_SET_INIT_FLAG = "init_flag";
	public static final String AOTATA_SET_GROUPID_FLAG = "init_groupId";
	public static final String AOTATA_SET_ISFRIST = "init_is_frist";
	/**
	 * Shared by all methods; null until init, clear or wrapPreference first assigns it.
	 */
	private static SharedPreferences sharedPreferences;

	/**
	 * app start init
	 * 
	 */
	public static void init(Context context) {
		// Always fetches the reference again, replacing any earlier one.
		createReference(context);
		if (sharedPreferences == null) {
			Log.i("error", "sharedPreferences is null.");
		}
	}

	/**
	 * constructs a SharePreferences via context of Activity
	 * 
	 * @param context
	 */
	private static void createReference(Context context) {
		int mode = Context.MODE_PRIVATE;
		sharedPreferences = context.getSharedPreferences(
				AOTATA_SET_SHAREDPREFENENCES, mode);
	}

	/**
	 * clear the file
	 * @param context
	 */
	public static void clear(Context context) {
		int mode = Context.MODE_PRIVATE;
		sharedPreferences = context.getSharedPreferences(
				AOTATA_SET_SHAREDPREFENENCES, mode);
		// Removes every key, including the first-run marker, so the next isFrist call returns true
		// again.
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.clear();
		editor.commit();
	}

	/**
	 * Fetches the reference only while it is still null; later calls reuse it and ignore the
	 * Context passed in.
	 */
	public static void wrapPreference(Context context) {
		if (sharedPreferences == null) {
			createReference(context);
		}
	}

	public static void setInitFlag(int flag, Context context) {
		wrapPreference(context);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putInt(AOTATA_SET_INIT_FLAG, flag);
		editor.commit();
	}

	/**
	 * stored init flag, 0 when none has been set
	 * 
	 */
	public static int getInitFlag(Context context) {
		wrapPreference(context);
		int flag = sharedPreferences.getInt(AOTATA_SET_INIT_FLAG, 0);
		return flag;
	}
	
	/**
	 * Returns true only when the marker is missing or 0, and stores 1 before returning, so the
	 * first call after install or clear returns true and every later call returns false.
	 */
	public static boolean isFrist(Context context) {
		wrapPreference(context);
		int flag = sharedPreferences.getInt(AOTATA_SET_ISFRIST, 0);
		if (flag == 0) {
			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.putInt(AOTATA_SET_ISFRIST, 1);
			editor.commit();
			return true;
		}
		return false;
	}

	public static void setGroupId(String groupId, Context context) {
		wrapPreference(context);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString(AOTATA_SET_GROUPID_FLAG, groupId);
		editor.commit();
	}

	public static String getGroupId(Context context) {
		wrapPreference(context);
		// Falls back to Constant.PUBLICGROUPID when no group id has been stored.
		String groupId = sharedPreferences.getString(AOTATA_SET_GROUPID_FLAG,
				Constant.PUBLICGROUPID);
		return groupId;
	}

}
