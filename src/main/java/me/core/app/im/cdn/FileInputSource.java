/*
 * Reads a file on disk through a read-only RandomAccessFile and exposes it as a SeekableSource. If
 * opening fails, the stack trace and path are sent to GaTracker and a
 * FileInputStreamCreateException is thrown, so no instance exists without an open file. Read, seek
 * and length print any IOException and rethrow it as an unchecked RuntimeException.
 */
package me.core.app.im.cdn;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

import app.stats.GaTracker;

public class FileInputSource implements SeekableSource {

    public RandomAccessFile file;

    public FileInputSource(String filePath) throws FileInputStreamCreateException {

        try {
            file = new RandomAccessFile(filePath, "r");
        }catch(FileNotFoundException ex){

            String fullTrace = org.apache.commons.lang.exception.ExceptionUtils.getStackTrace(ex);
            GaTracker.getInstance().setFlag(fullTrace + " fileName=" + filePath, false);
        }
        catch(IllegalArgumentException illegalAEx)
        {
            String fullTrace = org.apache.commons.lang.exception.ExceptionUtils.getStackTrace(illegalAEx);
            GaTracker.getInstance().setFlag(fullTrace + " fileName=" + filePath, false);
        }
        // Both caught cases leave file null, and this check turns them into the one checked
        // exception that callers handle.
        if ( file == null )
            throw new FileInputStreamCreateException("file stream created failed");
    }
    @Override
    public int read(byte[] data, int offset, int size) {
        try {
            // I/O errors are raised as unchecked exceptions. The end of the file still gives -1.
            return file.read(data, offset, size);
        } catch (IOException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    @Override
    public void seek(int offset) {
        try {
            // A position past the end of the file is accepted, and later reads there return -1. A
            // negative position fails with IOException.
            file.seek(offset);
        } catch (IOException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    @Override
    public long length() {
        try {
            // Errors are raised as unchecked exceptions, so they are not mistaken for an empty file.
            return file.length();
        } catch (IOException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }
}
