/*
 * Sends the app's log messages to a native logger and manages the files it writes. initLog zips
 * older files in the background, chooses a new file, can derive two keys for it, and passes the
 * path and keys to native code. It then replays messages that v, d, i, w and e cached before the
 * logger was ready. All state is static and shared by every caller.
 */
package me.syvovik.app.im.log;

import android.os.AsyncTask;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import me.syvovik.app.im.LogPaths;
import me.syvovik.app.im.TZTaskCacheEr;
import me.syvovik.app.im.util.LogEncryptor;
import me.syvovik.app.im.util.LogFileUtils;
import me.syvovik.app.im.util.LogStringConverter;

public class TZLog {
    /**
     * 5 * 1024 * 1024 = 5,242,880 bytes; checkLogFileSize starts a new file only when the current
     * one is strictly larger.
     */
    public static final long FILE_LIMIT_SIZE = 1024 * 1024 * 5;


    /**
     * If either flag is set, each level method looks up the caller's stack frame before it logs.
     */
    public static boolean DBG;
    public static boolean needTestLog;
    /**
     * Stays false until initLog has called nativeSetLogPath; while it is false, level methods
     * cache their messages and FlushLog does nothing.
     */
    private static boolean sNativeLogInitialized;

    /**
     * Levels 2 to 6 use the same values as android.util.Log and go straight to nativeLog.
     */
    public static final int VERBOSE = 2;
    public static final int DEBUG = 3;

    public static final int INFO = 4;

    public static final int WARN = 5;

    public static final int ERROR = 6;


    /**
     * The directory and encryption flag from the last initLog are kept so that checkLogFileSize
     * can rotate with the same settings.
     */
    private static String mLogPath = "";

    private static boolean sLogEncrypted;


    public static String m_currentLogFile = "";

    /**
     * Before initLog, m_currentLogFile is empty, so no such file exists and nothing happens.
     */
    public static void checkLogFileSize() {
        File logFile = new File(m_currentLogFile);
        if (logFile.exists() && logFile.length() > FILE_LIMIT_SIZE) {
            initLog(mLogPath,sLogEncrypted);
        }

    }

    /**
     * A file with a dot gets a zip beside it named from the part before the last dot, so
     * /logs/a.b.log becomes /logs/a.b.zip. Files without a dot are skipped, and a null list does
     * nothing.
     */
    public static void zipFile(ArrayList<File> files, boolean deleteOriginal) {
        if (files != null) {
            for (File f : files) {
                String fileName = f.getName();
                int index = fileName.lastIndexOf('.');
                if (index > -1 && index < fileName.length()) {
                    String fname = fileName.substring(0, index);
                    LogFileUtils.zip(f.getParent() + File.separator + fname + ".zip", new File[]{f});
                    if (deleteOriginal) {
                        f.delete();
                    }
                }
            }
        }
    }

    /**
     * Runs zipFile on an AsyncTask worker so that zipping stays off the calling thread.
     */
    public static class ZipFilesTask extends AsyncTask<Void, Void, Void> {
        public ArrayList files;
        public boolean deleteSource;

        public ZipFilesTask(ArrayList files, boolean deleteSource) {
            this.files = files;
            this.deleteSource = deleteSource;
        }

        @Override
        public Void doInBackground(Void... params) {
            zipFile(files, deleteSource);
            return null;
        }
    }


    /**
     * Zips what LogFileUtils.listFiles returns for the "log" argument, either on the thread pool
     * or inline. It returns early for a missing path, a non-directory or a null listing.
     */
    public static void zipPreviousLogs(String logPath, boolean deleteOrigin, boolean runInBackground) {
        File logDir = new File(logPath);
        if (!logDir.exists() || !logDir.isDirectory()) {
            return;
        }

        File[] files = LogFileUtils.listFiles(logPath, "log");
        if (files == null) {
            return;
        }

        ArrayList<File> filesToZip = new ArrayList<>();
        for (File f : files) {
            filesToZip.add(f);
        }

        if (runInBackground) {
            new ZipFilesTask(filesToZip,deleteOrigin).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            zipFile(filesToZip, deleteOrigin);
        }

    }


    /**
     * Previous logs are zipped and deleted in the background, so that work may still be running
     * while the new file is set up.
     */
    public static void initLog(String logDirPath, boolean encrypted) {

        zipPreviousLogs(logDirPath,true,true);

        sLogEncrypted = encrypted;

        mLogPath = logDirPath;

        File logDir = new File(mLogPath);
        if (!logDir.exists()) {
            logDir.mkdirs();
        }

        String newLog = LogPaths.createLogFileName( encrypted);

        // The file name is appended with no separator added, so logDirPath needs its own trailing
        // separator.
        m_currentLogFile = mLogPath + newLog;

        // When encryption is on, each key comes from the new file name plus a different salt
        // string. A key whose derivation is skipped or throws stays an empty string.
        String decodeKey = "";
        String endCodeKey = "";
        if (encrypted) {
            try {
                decodeKey = LogEncryptor.encrypt(newLog + "<log-salt-1>");
                endCodeKey = LogEncryptor.encrypt(newLog + "<log-salt-2>");
            } catch (Exception e) {

            }
        }

        nativeSetLogPath(m_currentLogFile, decodeKey, endCodeKey);

        // The flag is set before the cache is replayed, so level calls from this point log
        // directly instead of being cached.
        sNativeLogInitialized = true;

        // Replays the tasks that the level methods queued under the "TZLog" key.
        TZTaskCacheEr.runCachedTasks("TZLog");

    }

    public static String getLogFilePath() {
        return m_currentLogFile;
    }

    public static String getLogDirPath() {
        return mLogPath;
    }


    public static void setDbg(boolean z) {
        DBG = z;
    }

    public static boolean isDbg() {
        return DBG;
    }


    private static String getAutoJumpLogInfos() {

        String[] infos = {"", "", ""};
        StackTraceElement[] sts = Thread.currentThread().getStackTrace();

        if (sts.length < 5) {
            return "";
        }

        infos[0] = sts[4].getClassName().substring(
                sts[4].getClassName().lastIndexOf(".") + 1);
        infos[1] = sts[4].getMethodName() + "()";
        infos[2] = " at (" + sts[4].getClassName() + ".java:_MethodName:"
                + infos[1] + sts[4].getLineNumber() + ")";
        String strB = "" + sts[4].getLineNumber() + "";

        strB = "L/" + strB + " === ";

        return strB;
    }

    /**
     * Reads frame 5 without checking the length, so a stack of five or fewer frames throws
     * ArrayIndexOutOfBoundsException.
     */
    private static int getLineNumber() {
        StackTraceElement[] sts = Thread.currentThread().getStackTrace();
        return sts[5].getLineNumber();

    }


    private static native void nativeSetLogPath(String path, String key, String path2);

    private static native void nativeFlush();

    private static native int nativeLog(int level, String tag, String msg);

    /**
     * Before initLog this returns without doing anything.
     */
    public static void FlushLog() {
        if (sNativeLogInitialized) {
            nativeFlush();
        }
    }

    /**
     * Splits msg into pieces of size characters, with the remainder last. For length 1500 and size
     * 700, 1500/700 = 2, which gives pieces of 700, 700 and 100. An exact multiple such as 1400
     * ends with an empty piece. size must be positive because it is a divisor.
     */
    public static List<String> getMessageSplits(String msg, int size) {
        List<String> list = new ArrayList<String>();

        int smallBlockCount = msg.length() / size;
        for (int i = 0; i < smallBlockCount + 1; i++) {
            if (i == smallBlockCount) {
                list.add(msg.substring(i * size));
            } else {
                list.add(msg.substring(i * size, i * size + size));
            }
        }

        return list;
    }

    /**
     * Encoding happens before the '%' characters are removed, so the removal applies to the
     * encoded text.
     */
    private static int noneMissingLogToNative(int level, String tag, String msg,
                                              boolean encrypted) {
        if (encrypted) {
            msg = LogStringConverter.encode(msg);
        }

        // As a regex, "%" matches a literal percent sign, so every one is removed.
        if (msg.contains("%")) {
            msg = msg.replaceAll("%", "");
        }

        // A single write returns the native result; a chunked write returns 0.
        if (msg.length() <= 700) {
            return nativeLog(level, tag, msg);
        }

        // long messages are written in chunks of 700 characters
        List<String> list = getMessageSplits(msg, 700);
        for (String str : list) {
            nativeLog(level, tag, str);
        }

        return 0;
    }

    /**
     * The two-argument form never encodes.
     */
    public static int v(String tag, String msg) {
        return v(tag, msg, false);
    }

    /**
     * Returns 0 for a null msg, the write result for "tag::msg" once the logger is ready, and -1
     * when the message is cached. The parameters are final so the cached task can capture them.
     */
    public static int v(final String tag, final String msg, final boolean encrypted) {

        if (DBG || needTestLog) {
            getAutoJumpLogInfos();
        }
        if (msg == null) {
            return 0;
        }

        if (sNativeLogInitialized) {
            return noneMissingLogToNative(VERBOSE, tag, tag + "::" + msg,
                    encrypted);
        } else {
            // When replayed, the cached task writes "cache_tag::msg" at the same level.
            TZTaskCacheEr.cacheTask(new TZTaskCacheEr.CachedTask("TZLog", "v") {

                public void run() {
                    noneMissingLogToNative(VERBOSE, tag, "cache_" + tag + "::" + msg,
                            encrypted);
                }
            });

            return -1;
        }
    }

    public static int d(String tag, String msg) {
        return d(tag, msg, false);
    }

    /**
     * Follows the same flow as v, at DEBUG level.
     */
    public static int d(final String tag, final String msg,
                        final boolean encrypted) {

        if (DBG || needTestLog) {
            getAutoJumpLogInfos();
        }
        if (msg == null) {
            return 0;
        }

        if (sNativeLogInitialized) {
            return noneMissingLogToNative(DEBUG, tag, tag + "::" + msg,
                    encrypted);
        } else {
            TZTaskCacheEr.cacheTask(new TZTaskCacheEr.CachedTask("TZLog", "d") {

                public void run() {
                    noneMissingLogToNative(DEBUG, tag, "cache_" + tag + "::" + msg,
                            encrypted);
                }
            });

            return -1;
        }

    }

    public static int i(String tag, String msg) {
        return i(tag, msg, false);
    }

    /**
     * Follows the same flow as v, at INFO level.
     */
    public static int i(final String tag, final String msg,
                        final boolean encrypted) {

        if (DBG || needTestLog) {
            getAutoJumpLogInfos();
        }
        if (msg == null) {
            return 0;
        }

        if (sNativeLogInitialized) {
            return noneMissingLogToNative(INFO, tag, tag + "::" + msg,
                    encrypted);
        } else {
            TZTaskCacheEr.cacheTask(new TZTaskCacheEr.CachedTask("TZLog", "i") {

                public void run() {
                    noneMissingLogToNative(INFO, tag, "cache_" + tag + "::" + msg,
                            encrypted);
                }
            });

            return -1;
        }
    }

    public static int w(String tag, String msg) {
        return w(tag, msg, false);
    }

    /**
     * Follows the same flow as v, at WARN level.
     */
    public static int w(final String tag, final String msg,
                        final boolean encrypted) {

        if (DBG || needTestLog) {
            getAutoJumpLogInfos();
        }
        if (msg == null) {
            return 0;
        }

        if (sNativeLogInitialized) {
            return noneMissingLogToNative(WARN, tag, tag + "::" + msg,
                    encrypted);
        } else {
            TZTaskCacheEr.cacheTask(new TZTaskCacheEr.CachedTask("TZLog", "w") {

                public void run() {
                    noneMissingLogToNative(WARN, tag, "cache_" + tag + "::" + msg,
                            encrypted);
                }
            });

            return -1;
        }
    }

    public static int e(String tag, String msg) {
        return e(tag, msg, false);
    }

    /**
     * Follows the same flow as v, at ERROR level.
     */
    public static int e(final String tag, final String msg,
                        final boolean encrypted) {

        if (DBG || needTestLog) {
            getAutoJumpLogInfos();
        }
        if (msg == null) {
            return 0;
        }

        if (sNativeLogInitialized) {
            return noneMissingLogToNative(ERROR, tag, tag + "::" + msg,
                    encrypted);
        } else {
            TZTaskCacheEr.cacheTask(new TZTaskCacheEr.CachedTask("TZLog", "e") {

                public void run() {
                    noneMissingLogToNative(ERROR, tag, "cache_" + tag + "::" + msg,
                            encrypted);
                }
            });

            return -1;
        }
    }
}
