/*
 * Serializes a file into a type-2 message, all big-endian through DataOutputStream: a 2-byte type
 * code, an 8-byte path length and the path bytes, then an 8-byte file length and the raw content.
 * Before writing the path, writeTo opens the file read-write and waits for an exclusive lock on
 * its channel, so the content is read while the lock is held. On an I/O failure or interruption
 * the destination stream is closed and the error printed; the finally block closes the file in
 * every case.
 */
package net.lorrinex;

import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;

public class FilePdu extends Pdu {
    public File file;

    public FilePdu(File file) {
        this.file = file;
        setType((short) 2);
    }

    public void writeTo(OutputStream stream) {

        RandomAccessFile randomAccessFile = null;
        try {
            byte[] buffer = new byte[1024];
             DataOutputStream os = new DataOutputStream(stream);
            os.writeShort(mType);

             // Opened "rw" because FileChannel.tryLock takes an exclusive lock, which needs a
             // writable channel.
             randomAccessFile = new RandomAccessFile(file, "rw");
             FileChannel channel = randomAccessFile.getChannel();
             FileLock lock = null;
             long filePathLen = 0;
             int ret = 0;

             // Retries every 200 ms for as long as tryLock throws or returns null, with no attempt limit.
             while (true) {
                 try {
                    lock = channel.tryLock();
                    if (lock != null) {
                        break;
                    }
                 } catch (Exception e) {
                 }
                 Thread.sleep(200);
             }

            //file path, preceded by its length
            byte[] pathBytes = file.getPath().getBytes();
            // The path uses the platform default charset. Example: "a/b.txt" gives length 7, so
            // the message so far is 2 + 8 + 7 = 17 bytes.
            filePathLen = pathBytes.length;
            os.writeLong(filePathLen);
            os.write(pathBytes);

            //file length, then file content
            os.writeLong(file.length());
            // Copies in chunks of up to 1024 bytes with a 10 ms pause before each one; ret is the
            // count actually read, so the last chunk may be shorter.
            while ((ret = randomAccessFile.read(buffer)) != -1) {
                Thread.sleep(10);
                os.write(buffer, 0, ret);
            }

            os.flush();
            lock.release();
            channel.close();
            randomAccessFile.close();
        } catch (IOException exi) {
            exi.getMessage();

            try {
                stream.close();
            }
            catch (IOException ioexc) {
                ioexc.printStackTrace();
            }

            exi.printStackTrace();
        } catch (InterruptedException exi) {
            // Restores the interrupt flag, which catching InterruptedException cleared, so callers
            // can still see it.
            Thread.currentThread().interrupt();
            try {
                stream.close();
            }
            catch (IOException ioexc) {
                ioexc.printStackTrace();
            }
            exi.printStackTrace();
        } finally {
            if (randomAccessFile != null) {
                try {
                    randomAccessFile.close();
                } catch (IOException ioexc) {
                    ioexc.printStackTrace();
                }
            }
        }
    }
}
