package me.core.app.im.util;

import android.os.Build;
import android.os.Environment;

import java.io.File;

import me.core.app.im.manager.DTApplication;

/**
 * The app's folders on external storage, all under the app's external files folder.
 */
public class SDCardUtil {
    public static final String RootDirPathOnSdcard = root();
    public static final String DefaultPath = RootDirPathOnSdcard;
    public static final String BackupPath = RootDirPathOnSdcard + "backup/";
    public static final String BossPushImagePath = RootDirPathOnSdcard + "bosspush/";
    public static final String COVER_PATH = RootDirPathOnSdcard + "cover/";
    public static final String FLAT_DIR = RootDirPathOnSdcard + "flag/";
    public static final String MEDIA_PATH = RootDirPathOnSdcard + "media/";
    public static final String MessagePath = RootDirPathOnSdcard + "message/";
    public static final String RecordingPath = RootDirPathOnSdcard + "recording/";
    public static final String SUPPORT_PATH = RootDirPathOnSdcard + "support/";
    public static final String VoicemailPath = RootDirPathOnSdcard + "voicemail/";
    public static final String POSTER_IMAGE_FILE_PATH = RootDirPathOnSdcard + "poster/";
    public static final String POSTER_IMAGE_NO_MEDIA_PATH = POSTER_IMAGE_FILE_PATH + ".nomedia";
    public static final String POSTER_WALLET_NEW_PATH = POSTER_IMAGE_FILE_PATH + "wallet_new.jpg";
    public static final String POSTER_WALLET_SHARE_PATH = POSTER_IMAGE_FILE_PATH + "wallet_share.jpg";
    public static final String POSTER_CHECK_IN_PATH = POSTER_IMAGE_FILE_PATH + "check_in.jpg";
    private static final String REGISTER_FLAG_FILE = RootDirPathOnSdcard + "register_flag";

    private static String root() {
        File dir = DTApplication.getInstance() == null ? null : DTApplication.getInstance().getExternalFilesDir(null);
        if (dir == null) {
            dir = new File(Environment.getExternalStorageDirectory(), "elrania");
        }
        return dir.getAbsolutePath() + "/";
    }

    public static boolean hasSDCard() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static boolean needAdaptAndroidQ() {
        return Build.VERSION.SDK_INT >= 29;
    }

    public static void createFile2SDCard() {
        for (String dir : new String[]{BackupPath, BossPushImagePath, COVER_PATH, FLAT_DIR, MEDIA_PATH, MessagePath,
                RecordingPath, SUPPORT_PATH, VoicemailPath, POSTER_IMAGE_FILE_PATH}) {
            new File(dir).mkdirs();
        }
    }

    /** Creates the folders of a path; a path not ending in "/" names a file, whose folder is made. */
    public static void makeDirs(String path) {
        File f = new File(path);
        File dir = path.endsWith("/") ? f : f.getParentFile();
        if (dir != null) {
            dir.mkdirs();
        }
    }

    public static boolean checkFileExist(String dir, String name) {
        return new File(dir + name).exists();
    }

    public static boolean isRegisterFlagFileExist() {
        return new File(REGISTER_FLAG_FILE).exists();
    }

    public static String getCameraPath() {
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath() + "/Camera/";
    }
}
