package me.core.app.im.util;

import android.content.Context;

import me.syvovik.app.im.log.TZLog;

/**
 * Converts a received video the player cannot play. No converter is built into this app, so the
 * file is kept as it came and false is returned.
 */
public class Ffmpeg {

    public static boolean doTransferAndReplaceVideo(Context context, String path) {
        TZLog.w("Ffmpeg", "no video converter; keeping " + path);
        return false;
    }
}
