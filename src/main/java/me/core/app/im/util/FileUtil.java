package me.core.app.im.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

/**
 * File helpers: read, write, copy, delete, sizes, finding files, and splitting a file into parts
 * and joining them back.
 */
public class FileUtil {
    private static final long DAY = 24L * 3600 * 1000;
    /** Files changed in this many days count as the latest. */
    private static final int LATEST_DAYS = 3;
    /** Log files older than this many days are removed. */
    private static final int KEEP_LOG_DAYS = 7;

    public static String linkPath(String dir, String name) {
        return dir.endsWith(File.separator) ? dir + name : dir + File.separator + name;
    }

    public static boolean exists(String path) {
        return path != null && new File(path).exists();
    }

    public static boolean delete(String path) {
        File f = new File(path);
        return f.isDirectory() ? deleteDirectory(path) : f.delete();
    }

    public static boolean deleteFile(String path) {
        return path != null && new File(path).delete();
    }

    public static boolean deleteDirectory(String path) {
        File dir = new File(path);
        File[] files = dir.listFiles();
        if (files != null) {
            for (File f : files) {
                if (f.isDirectory()) {
                    deleteDirectory(f.getAbsolutePath());
                } else {
                    f.delete();
                }
            }
        }
        return dir.delete();
    }

    public static void copy(File source, File dest) throws IOException {
        try (InputStream in = new FileInputStream(source); OutputStream out = new FileOutputStream(dest)) {
            pipe(in, out);
        }
    }

    private static void pipe(InputStream in, OutputStream out) throws IOException {
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
    }

    public static String read(String path) {
        return fileToString(new File(path));
    }

    public static String fileToString(File file) {
        return ToolsForAll.fileToString(file);
    }

    /** Appends text to the file. */
    public static void write(String path, String text) throws IOException {
        try (OutputStream out = new FileOutputStream(path, true)) {
            out.write(text.getBytes("UTF-8"));
        }
    }

    /** Replaces the file's content with text. */
    public static void save(String text, String path) {
        ToolsForAll.save(text, path);
    }

    public static long getFileSize(File file) {
        return file.length();
    }

    /** Size of a folder and all it holds. */
    public static long getFileSizes(File dir) {
        long size = 0;
        File[] files = dir.listFiles();
        if (files != null) {
            for (File f : files) {
                size += f.isDirectory() ? getFileSizes(f) : f.length();
            }
        }
        return size;
    }

    public static String FormetFileSize(long size) {
        return ToolsForAll.FormatFileSize(size);
    }

    /** Files in dir whose names end with one of the suffixes. */
    public static File[] findSDCardFile(String dir, final ArrayList<String> suffixes) {
        File[] files = new File(dir).listFiles();
        ArrayList<File> found = new ArrayList<>();
        if (files != null) {
            for (File f : files) {
                for (String s : suffixes) {
                    if (f.isFile() && f.getName().endsWith(s)) {
                        found.add(f);
                        break;
                    }
                }
            }
        }
        return found.toArray(new File[0]);
    }

    public static File[] getLatestDaysOfFiles(File[] files) {
        ArrayList<File> latest = new ArrayList<>();
        long since = System.currentTimeMillis() - LATEST_DAYS * DAY;
        for (File f : files) {
            if (f.lastModified() >= since) {
                latest.add(f);
            }
        }
        return latest.toArray(new File[0]);
    }

    public static void removeOldLogFiles(File[] files) {
        long before = System.currentTimeMillis() - KEEP_LOG_DAYS * DAY;
        for (File f : files) {
            if (f.lastModified() < before) {
                f.delete();
            }
        }
    }

    /** Cuts the file into parts of partSize bytes named "<name>_partNNN.dat" beside it. */
    public static void splitBySize(String path, int partSize) throws IOException {
        String base = path.endsWith(".dat") ? path.substring(0, path.length() - 4) : path;
        byte[] buf = new byte[partSize];
        try (InputStream in = new FileInputStream(path)) {
            int index = 0;
            int n;
            while ((n = readFully(in, buf)) > 0) {
                try (OutputStream out = new FileOutputStream(String.format(Locale.US, "%s_part%03d.dat", base, index++))) {
                    out.write(buf, 0, n);
                }
            }
        }
    }

    private static int readFully(InputStream in, byte[] buf) throws IOException {
        int total = 0;
        int n;
        while (total < buf.length && (n = in.read(buf, total, buf.length - total)) > 0) {
            total += n;
        }
        return total;
    }

    /** Joins the "_partNNN" files in dir that end with suffix, in name order, into outPath. */
    public static void mergePartFiles(String dir, String suffix, int partSize, String outPath) throws IOException {
        File[] parts = new File(dir).listFiles();
        if (parts == null) {
            throw new IOException("no folder " + dir);
        }
        Arrays.sort(parts);
        try (OutputStream out = new FileOutputStream(outPath)) {
            for (File part : parts) {
                if (part.getName().contains("_part") && part.getName().endsWith(suffix)) {
                    try (InputStream in = new FileInputStream(part)) {
                        pipe(in, out);
                    }
                }
            }
        }
    }
}
