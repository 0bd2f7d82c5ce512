package me.core.app.im.manager;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import apptype.UrlConstants;
import me.core.app.im.util.Global;

/**
 * The chat backgrounds downloaded so far: background index to local file. A stored entry that
 * starts with KEY_SEPARATOR, like a missing one, means the file is not here yet.
 */
public class ChatBackgroundManager {
	private static final ChatBackgroundManager INSTANCE = new ChatBackgroundManager();

	public static final String KEY_SEPARATOR = "#";
	public static final String keySeparator = KEY_SEPARATOR;
	public static final float textSizeNormal = 16.0f;
	public static final float textSizeMiddle = 18.0f;
	public static final float textSizeLarge = 20.0f;

	private final Map<Integer, String> backgrounds = new HashMap<>();

	private ChatBackgroundManager() {
		for (Map.Entry<String, ?> e : prefs().getAll().entrySet()) {
			backgrounds.put(Integer.valueOf(e.getKey()), String.valueOf(e.getValue()));
		}
	}

	public static ChatBackgroundManager getInstance() {
		return INSTANCE;
	}

	private static SharedPreferences prefs() {
		return DTApplication.getInstance().getSharedPreferences("chat_background", Context.MODE_PRIVATE);
	}

	public synchronized String getBackground(int index) {
		return backgrounds.get(index);
	}

	public synchronized void setBackground(int index, String path) {
		backgrounds.put(index, path);
	}

	public synchronized void saveBackgroundMap() {
		SharedPreferences.Editor editor = prefs().edit().clear();
		for (Map.Entry<Integer, String> e : backgrounds.entrySet()) {
			editor.putString(String.valueOf(e.getKey()), e.getValue());
		}
		editor.apply();
	}

	/** Where the background files for this screen width are served; the file name follows. */
	public String getBackgroundUrlForScreen() {
		return UrlConstants.SERVER + "/chatbg/" + Global.WidthPixels + "/";
	}

	public String getBackgroundFilePath(String id) {
		File dir = new File(DTApplication.getInstance().getFilesDir(), "chatbg");
		dir.mkdirs();
		return new File(dir, id + ".jpg").getAbsolutePath();
	}
}
