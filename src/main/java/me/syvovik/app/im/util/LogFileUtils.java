package me.syvovik.app.im.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Log files: listing them and packing them into a zip.
 */
public class LogFileUtils {

    /** The files in dir whose names end with "." + extension; null when dir cannot be read. */
    public static File[] listFiles(String dir, final String extension) {
        return new File(dir).listFiles(f -> f.isFile() && f.getName().endsWith("." + extension));
    }

    /** Packs the files into dest; false when it could not be written. */
    public static boolean zip(String dest, File[] files) {
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(dest))) {
            byte[] buf = new byte[8192];
            for (File f : files) {
                out.putNextEntry(new ZipEntry(f.getName()));
                try (InputStream in = new FileInputStream(f)) {
                    int n;
                    while ((n = in.read(buf)) > 0) {
                        out.write(buf, 0, n);
                    }
                }
                out.closeEntry();
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
