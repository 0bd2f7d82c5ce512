package me.core.app.im.util;

import net.lingala.zip4j.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.model.enums.EncryptionMethod;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import me.syvovik.app.im.log.TZLog;

/**
 * Zip archives: plain ones of log files and password-protected ones for backups.
 */
public class ZipUtil {

    /** Adds the file or folder at source to the archive dest, encrypted with password; throws if it cannot. */
    public static void zip(String source, String dest, String password) throws ZipException {
        ZipFile zip = new ZipFile(dest, password.toCharArray());
        ZipParameters params = new ZipParameters();
        params.setEncryptFiles(true);
        params.setEncryptionMethod(EncryptionMethod.ZIP_STANDARD);
        File f = new File(source);
        try {
            if (f.isDirectory()) {
                zip.addFolder(f, params);
            } else {
                zip.addFile(f, params);
            }
        } catch (ZipException e) {
            TZLog.e("ZipUtil", "zip " + source + ": " + e);
            throw e;
        }
    }

    /** Extracts the password-protected archive into its own folder. */
    public static void unzip(String path, String password) throws ZipException {
        new ZipFile(path, password.toCharArray()).extractAll(new File(path).getParent());
    }

    public static void zipFiles(String dest, File[] files) {
        new File(dest).delete();
        try {
            new ZipFile(dest).addFiles(Arrays.asList(files));
        } catch (ZipException e) {
            TZLog.e("ZipUtil", "zipFiles " + dest + ": " + e);
        }
    }

    /** Extracts a zip stream into destDir. */
    public static void unzipInputStream(InputStream in, String destDir) throws IOException {
        try (ZipInputStream zin = new ZipInputStream(in)) {
            ZipEntry entry;
            byte[] buf = new byte[8192];
            while ((entry = zin.getNextEntry()) != null) {
                File out = new File(destDir, entry.getName());
                if (!out.getCanonicalPath().startsWith(new File(destDir).getCanonicalPath() + File.separator)) {
                    continue;
                }
                if (entry.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                out.getParentFile().mkdirs();
                try (OutputStream os = new FileOutputStream(out)) {
                    int n;
                    while ((n = zin.read(buf)) > 0) {
                        os.write(buf, 0, n);
                    }
                }
            }
        }
    }
}
