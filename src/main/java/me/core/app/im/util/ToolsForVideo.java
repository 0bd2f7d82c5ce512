package me.core.app.im.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** Names for recorded videos, like ToolsForImage.getPhotoFileName for photos. */
public class ToolsForVideo {
    public static String getVideoFileName() {
        return "VID_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date()) + ".mp4";
    }
}
