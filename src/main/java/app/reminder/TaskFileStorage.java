package app.reminder;

import android.content.Context;
import android.util.Base64;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import me.core.app.im.manager.DTApplication;
import me.syvovik.app.im.log.TZLog;

/** Task progress files of promoted apps, stored Base64-encoded in the app's files directory. */
public class TaskFileStorage {
    public static final String externalDir = dir();

    private static String dir() {
        File dir = DTApplication.getInstance().getExternalFilesDir(null);
        return (dir != null ? dir : DTApplication.getInstance().getFilesDir()).getAbsolutePath();
    }

    public static boolean writeBase64File(String content, Context context, String path) {
        try (FileOutputStream out = new FileOutputStream(path)) {
            out.write(Base64.encode(content.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP));
            return true;
        } catch (IOException e) {
            TZLog.e("TaskFileStorage", "write " + path + " failed: " + e.getMessage());
            return false;
        }
    }

    /** The decoded content, or null when the file is missing or unreadable. */
    public static String readBase64File(String path) {
        try {
            byte[] bytes = Files.readAllBytes(new File(path).toPath());
            return new String(Base64.decode(bytes, Base64.NO_WRAP), StandardCharsets.UTF_8);
        } catch (IOException | IllegalArgumentException e) {
            return null;
        }
    }
}
