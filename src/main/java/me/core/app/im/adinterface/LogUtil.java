/*
 * A static logging facade: each level method passes the tag and message straight on to TZLog, and
 * i_bigString splits long text into several info entries.
 */
package me.core.app.im.adinterface;

import me.syvovik.app.im.log.TZLog;

public class LogUtil {
    public static void e(String tag, String msg) {
        TZLog.e(tag, msg);
    }

    public static void i(String tag, String msg) {
        TZLog.i(tag, msg);
    }

    public static void v(String tag, String msg) {
        TZLog.v(tag, msg);
    }

    public static void d(String tag, String msg) {
        TZLog.d(tag, msg);
    }

    public static void w(String tag, String msg) {
        TZLog.w(tag, msg);
    }

    /**
     * The number of chunks is length/600 + 1. For a 1300-character string that gives 3 entries
     * covering 0-600, 600-1200 and 1200-1300, each starting with a newline. A null string logs
     * nothing.
     */
    public static void i_bigString(String tag, String str) {
        if (str != null) {//超过600个字符则换行输出，每行最多显示600个字符
            for (int i = 0; i < str.length() / 600 + 1; i++) {
                // A full 600-character chunk is logged when it fits. Otherwise the else branch
                // logs what remains up to the end of the string.
                if ((i * 600 + 600) <= str.length()) {
                    TZLog.i(tag, "\n" + str.substring(i * 600, i * 600 + 600));
                } else {
                    try {
                        TZLog.i(tag, "\n" + str.substring(i * 600, str.length()));
                    } catch (Exception e) {
                        TZLog.e(tag, "" + e.getMessage());
                    }
                }
            }
        }
    }

}
