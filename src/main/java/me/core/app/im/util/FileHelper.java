package me.core.app.im.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Folder and whole-file helpers.
 */
public class FileHelper {

    public static boolean createDirectory(String path) {
        File dir = new File(path);
        return dir.isDirectory() || dir.mkdirs();
    }

    /** Deletes a folder with all it holds, or a single file. */
    public static boolean deleteDirectory(String path) {
        return path != null && FileUtil.delete(path);
    }

    public static InputStream readFile(String path) throws FileNotFoundException {
        return new FileInputStream(path);
    }

    public static byte[] readAll(InputStream in) throws IOException {
        return ToolsForImage.ReadStream(in);
    }

    public static void writeFile(String path, String text) {
        SDCardUtil.makeDirs(path);
        FileUtil.save(text, path);
    }
}
