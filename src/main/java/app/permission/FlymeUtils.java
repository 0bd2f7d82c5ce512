/*
 * Decides whether the device runs Flyme by running the getprop shell command for the build display
 * id and checking whether its first output line contains "flyme" in any letter case.
 * getSystemProperty returns that line, or null when the process cannot start or prints nothing,
 * and isFlyme treats null or empty as not Flyme.
 */
package app.permission;

import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * 检测 魅族手机 的方式
 */
public abstract class FlymeUtils {

    public static boolean isFlyme() {
        String displayId = getSystemProperty("ro.build.display.id");
        if (TextUtils.isEmpty(displayId)) {
            return false;
        }
        return displayId.contains("flyme") || displayId.toLowerCase().contains("flyme");
    }

    public static String getSystemProperty(String propName) {
        Process proc = null;
        BufferedReader reader = null;
        String line = null;
        try {
            proc = Runtime.getRuntime().exec("getprop " + propName);
            reader = new BufferedReader(new InputStreamReader(proc.getInputStream()), 1024);
            // Only the first output line is kept; an IOException from exec or the read leaves line
            // null.
            line = reader.readLine();
        } catch (IOException e) {
        } finally {
            try {
                if (null != reader) {
                    reader.close();
                }
            } catch (IOException e) {
            }
            if (null != proc) {
                proc.destroy();
            }
        }
        return line;
    }
}
