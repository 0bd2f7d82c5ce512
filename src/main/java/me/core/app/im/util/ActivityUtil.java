/*
 * Finds the app's foreground activity, either from the application's own tracking or from the
 * system's running-task list.
 */
package me.core.app.im.util;

import android.app.Activity;
import android.app.ActivityManager;

import java.util.List;

import me.core.app.im.manager.DTApplication;

public class ActivityUtil {

	/**
	 * Prefers the current activity and falls back to the main activity; the result is null only if
	 * both are.
	 */
	public static Activity getActivity() {
		Activity activity = DTApplication.getInstance().getCurrentActivity();
		if (activity == null) {
			activity = DTApplication.getInstance().getMainActivity();
		}
		return activity;
	}

	/**
	 * Check if the name of the activity currently on top contains the given name
	 */
	public static boolean isTopActivity(String activityName) {
		// "activity" is the value of Context.ACTIVITY_SERVICE; only the single most recent task is
		// requested.
		ActivityManager activityManager = (ActivityManager) DTApplication.getInstance().getApplicationContext().getSystemService("activity");
		List localList = activityManager.getRunningTasks(1);
		if (localList == null || localList.isEmpty()) {
			return false;
		}
		ActivityManager.RunningTaskInfo taskInfo = (ActivityManager.RunningTaskInfo) localList.get(0);
		if (taskInfo == null || taskInfo.topActivity == null) {
			return false;
		}
		String str = taskInfo.topActivity.toString();
		if (str == null) {
			return false;
		}
		// Substring match on the ComponentName string, so a bare class name such as "MainActivity"
		// matches any top component whose name contains it.
		return str.contains(activityName);
	}
}
