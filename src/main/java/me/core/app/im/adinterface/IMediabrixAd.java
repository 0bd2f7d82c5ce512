/*
 * Contract for an ad wrapper set up once through initizlie with a Context, a string key map and a
 * MediabrixEventListener. After that, load and show calls take the current Activity, showTarget
 * takes a target string, and the lifecycle hooks mirror the Activity's start, stop, resume, pause
 * and destroy.
 */
package me.core.app.im.adinterface;

import android.app.Activity;
import android.content.Context;

import java.util.HashMap;

public interface IMediabrixAd {
	public void initizlie(Context context,HashMap<String, String> map,MediabrixEventListener listener);
	public void loadRewards(Activity activity);

	public void loadViews(Activity activity);
	public void showRewards(Activity activity);
	public void showViews(Activity activity);
	public void showTarget(Activity activity,String target);
	public void onStart(Activity activity);

	public void onStop(Activity activity);

	public void onResume(Activity activity);

	public void onPause(Activity activity);

	public void onDestroy(Activity activity);
}
