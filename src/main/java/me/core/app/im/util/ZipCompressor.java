/*
 * Writes files and directory trees into one zip archive at the path given to the constructor,
 * overwriting it on each call. The public compress methods open the output through a CRC32-checked
 * stream and pass each source to the private compress. That method sends a directory to
 * compressDirectory, which walks its children with a longer name prefix, and a file to
 * compressFile, which copies its bytes as an entry. Any exception is rethrown as a
 * RuntimeException.
 */
package me.core.app.im.util;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.zip.CRC32;
import java.util.zip.CheckedOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ZipCompressor {
    /**
     * Bytes copied per read.
     */
    static final int BUFFER = 8192;
    private File zipFile;

    public ZipCompressor(String pathName)  {
        zipFile = new File(pathName);
    }

    /**
     * Each level adds its name to the prefix: a file a.txt inside a root directory named logs
     * becomes the entry "logs/a.txt". A missing directory adds nothing, and an empty one produces
     * no entry.
     */
    private void compressDirectory(File dir, ZipOutputStream out, String basePath) {
        if (!dir.exists())
            return;
        File[] files = dir.listFiles();
        for (int i = 0; i < files.length; i++) {
            compress(files[i], out, basePath + dir.getName() + "/");
        }
    }

    private void compressFile(File file, ZipOutputStream out, String basePath) {
        if (!file.exists()) {
            return;
        }
        try (BufferedInputStream bis = new BufferedInputStream(
                    new FileInputStream(file))) {
            ZipEntry entry = new ZipEntry(basePath + file.getName());
            // putNextEntry closes the previous entry, and out.close finishes the last one.
            out.putNextEntry(entry);
            int count;
            byte data[] = new byte[BUFFER];
            while ((count = bis.read(data, 0, BUFFER)) != -1) {
                out.write(data, 0, count);
            }
            bis.close();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Each path becomes a top-level entry, and a path that does not exist is skipped. A call with
     * a single String goes to the overload below, which throws on a missing path instead.
     */
    public void compress(String... pathName){
        ZipOutputStream out;
        try (FileOutputStream fileOutputStream = new FileOutputStream(zipFile)) {
            CheckedOutputStream cos = new CheckedOutputStream(fileOutputStream,
                    new CRC32());
            out = new ZipOutputStream(cos);
            for (int i = 0; i < pathName.length; i++) {
                File file = new File(pathName[i]);
                compress(file, out, "");
            }
            out.close();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }


    /**
     * Throws before the archive file is opened when the source does not exist.
     */
    public void compress(String srcPathName){
        File file = new File(srcPathName);
        if (!file.exists())
            throw new RuntimeException(srcPathName + "不存在！");
        try (FileOutputStream fileOutputStream = new FileOutputStream(zipFile)) {
            CheckedOutputStream cos = new CheckedOutputStream(fileOutputStream,
                    new CRC32());
            ZipOutputStream out = new ZipOutputStream(cos);
            String basedir = "";
            compress(file, out, basedir);
            out.close();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Prints each entry path to standard output before writing it.
     */
    private void compress(File file, ZipOutputStream out, String basedir) {
        if (file.isDirectory()) {
            System.out.println("压缩：" + basedir + file.getName());
            this.compressDirectory(file, out, basedir);
        } else {
            System.out.println("压缩：" + basedir + file.getName());
            this.compressFile(file, out, basedir);
        }
    }


}
