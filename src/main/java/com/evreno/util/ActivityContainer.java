/*
 * Keeps a static list of registered activities so that a single call can finish all of them and
 * empty the list.
 */
package com.evreno.util;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * @ClassName: ActivityContainer
 * @Description:保存打开过的Activity，退出时统一关闭
 */
public class ActivityContainer {
	private static List<Activity> activityList = new ArrayList<Activity>();

	public static void addActivity(Activity activity) {
		// Duplicates are not filtered, and entries stay in the list until invalidContainer clears
		// it.
		activityList.add(activity);
	}

	/*
	 * 关闭所有保存的Activity并清空列表
	 */
	public static void invalidContainer() {
		for (Activity activity : activityList) {
			activity.finish();
		}
		activityList.clear();
	}
}
