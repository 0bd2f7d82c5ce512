/*
 * Keeps per-number counts of dialed calls that did not connect, as one small JSON file per
 * destination number under a per-user folder in the app's private files directory. Each public
 * method looks up the number's file with getRecordFile, which creates an empty file if none
 * exists. It then reads the file into a DialNotConnectedRecord with Gson, changes one of its two
 * counters, and overwrites the whole file. Counters are read back as 0 whenever the file is empty
 * or cannot be parsed, so a fresh or reset number starts from zero.
 */
package me.core.app.im.util;

import com.google.gson.Gson;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;

import me.core.app.im.manager.AccountManager2;
import me.core.app.im.manager.DTApplication;
import me.syvovik.app.im.log.TZLog;

/**
 * 未接通号码的记录
 *
 */

public class DialNotConnectedRecorder {
    // 记录文件目录 ，作为私有文件夹存于机器
    private String TAG = "DialNotConnectedRecorder";
    /**
     * Relative path "DialRecord/<userId>", so each logged-in user gets a separate set of record
     * files.
     */
    private String dirPath;
    private File recordDir;
    private Gson gson;

    /**
     * The user id is read once here, so an instance stays bound to the account that was active
     * when it was built; mkdirs ensures the folder exists before any file is listed or created in
     * it.
     */
    public DialNotConnectedRecorder() {
        dirPath = "DialRecord/" + AccountManager2.getInstance().getUserIdValue();
        recordDir = new File(DTApplication.getInstance().getFilesDir(), dirPath);
        recordDir.mkdirs();
        gson = new Gson();
    }

    /**
     * Always yields an empty file under recordDir. Any existing file of that name is removed
     * first, and an IOException is only printed, so the returned File may not exist on disk.
     */
    private File createNewRecordFile(String fileName) {
        File file = new File(recordDir, fileName);
        file.delete(); // 删除原文件
        try {
            file.createNewFile(); // 创建新文件
        } catch (IOException e) {
            e.printStackTrace();
        }
        return file;
    }

    /**
     * Falls back to a new, default record when the file is empty or unreadable, so callers can set
     * a counter without checking for a parse failure.
     */
    private DialNotConnectedRecord getDialNotConnectedRecord(String destinationPhoneNumber) {
        File recordFile = getRecordFile(destinationPhoneNumber);
        if (recordFile != null) {
            DialNotConnectedRecord dialNotConnectedRecord = readNotConnectedRecordFromFile(recordFile);
            if (null == dialNotConnectedRecord) {
                dialNotConnectedRecord = new DialNotConnectedRecord();
            }
            return dialNotConnectedRecord;
        } else {
            TZLog.i(TAG, "destinationPhoneNumber plus one not connected After Ring 20 Seconds record failed for can't get file ");
            return null;
        }

    }

    // 找出对应的文件 ，
    // 如果没有找到 ，返回一个新建的文件
    private File getRecordFile(String destinationPhoneNumber) {
        // File names are the raw destination numbers, so only an exact string match counts as that
        // number's record.
        File[] files = recordDir.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String filename) {
                return filename.equals(destinationPhoneNumber);
            }
        });
        // A null listing (folder not readable) is handled like "no file yet" and a fresh empty
        // file is created.
        if (files == null) {
            return createNewRecordFile(destinationPhoneNumber);
        } else if (files.length > 1) {
            throw new IllegalStateException("一个文件夹下同时存在两个同名文件，文件名：" + destinationPhoneNumber);
        } else if (files.length == 0) {
            return createNewRecordFile(destinationPhoneNumber);
        } else {
            File recordFile = files[0];
            return recordFile;
        }
    }

    /**
     * Serialises the whole record, so both counters are written back even when only one changed;
     * write errors are logged and dropped.
     */
    private void overWriteNotConnectedRecordIntoFile(DialNotConnectedRecord notConnectedRecord, File fileToWrite) {
        String record = gson.toJson(notConnectedRecord);
        try {
            FileUtil.write(fileToWrite.getAbsolutePath(), record);
        } catch (IOException e) {
            TZLog.e(TAG, "Write not connected record from file failed " + e.getMessage());
        }
    }

    /**
     * Any read or Gson failure is logged and turned into null, which callers treat as "no record".
     */
    private DialNotConnectedRecord readNotConnectedRecordFromFile(File file) {
        String readString;
        try {
            readString = FileUtil.read(file.getAbsolutePath());
            DialNotConnectedRecord record = gson.fromJson(readString, DialNotConnectedRecord.class);
            return record;
        } catch (Exception e) {
            TZLog.e(TAG, "Read not connected record from file failed" + e.getMessage());
            return null;
        }
    }


    /**
     * 读取某个文件名对应的文件中记录的响铃超过20s后未接通的次数
     *
     */
    public int getCurrentNotConnectedAfterRing20SecondsRecordTimes(String destinationPhoneNumber) {
        // Returns the after-20-seconds-ring counter, or 0 when the file has no usable record;
        // calling it also creates the file if missing.
        File recordFile = getRecordFile(destinationPhoneNumber);
        if (recordFile != null) {
            DialNotConnectedRecord line = readNotConnectedRecordFromFile(recordFile);
            if(line != null) {
                int currentTimes = line.getNotConnectedCountsAfterRing20s();
                return currentTimes;
            }else{
                return 0;
            }
        } else {
            TZLog.i(TAG, "destinationPhoneNumber get not connected After Ring 20 Seconds record failed for can't get file ");
            return 0;
        }
    }

    /**
     * 读取某个文件名对应的文件中记录的未接通的次数
     *
     */
    public int getCurrentNotConnectedRecordTimes(String destinationPhoneNumber) {
        File recordFile = getRecordFile(destinationPhoneNumber);
        if (recordFile != null) {
            DialNotConnectedRecord line = readNotConnectedRecordFromFile(recordFile);
            if (line != null) {
                int currentTimes = line.getNotConnectedCounts();
                return currentTimes;
            } else {
                return 0;
            }
        } else {
            TZLog.i(TAG, "destinationPhoneNumber get not connected record failed for can't get file ");
            return 0;
        }
    }

    /**
     * Sets only the after-ring counter to Integer.MIN_VALUE and writes it back; the other counter
     * keeps its stored value.
     */
    public void makeNotConnectedAfterRing20SecondsTimesRecordInvalid(String destinationPhoneNumber) {
        DialNotConnectedRecord dialNotConnectedRecord = getDialNotConnectedRecord(destinationPhoneNumber);

        // Later plus-one calls start from this value, e.g. MIN_VALUE + 1 = -2147483647, so the
        // counter stays far below any real count.
        dialNotConnectedRecord.setNotConnectedCountsAfterRing20s(Integer.MIN_VALUE); // 当成未接通的次数不可能这么高

        overWriteNotConnectedRecordIntoFile(dialNotConnectedRecord, getRecordFile(destinationPhoneNumber));
    }

    /**
     * 记录未接通次数无效化到文件中
     *
     */
    public void makeNotConnectedTimesRecordInvalid(String destinationPhoneNumber) {
        DialNotConnectedRecord dialNotConnectedRecord = getDialNotConnectedRecord(destinationPhoneNumber);

        dialNotConnectedRecord.setNotConnectedCounts(Integer.MIN_VALUE); // 当成未接通的次数不可能这么高

        overWriteNotConnectedRecordIntoFile(dialNotConnectedRecord, getRecordFile(destinationPhoneNumber));
    }

    /**
     * 把某个文件名对应的文件中记录的响铃超过20s后未接通的次数加一，如果没有对应的文件，则创建
     *
     */
    public void recordNotConnectedAfterRing20SecondsTimesPlusOne(String destinationPhoneNumber) {
        // Read, add one, overwrite: e.g. a file holding notConnectedCountsAfterRing20s = 2 is
        // rewritten with 3. An empty new file parses to a default record, which is then
        // incremented.
        File recordFile = getRecordFile(destinationPhoneNumber);
        if (recordFile != null) {
            DialNotConnectedRecord dialNotConnectedRecord = readNotConnectedRecordFromFile(recordFile);

            if (null == dialNotConnectedRecord) {
                dialNotConnectedRecord = new DialNotConnectedRecord();
            }
            dialNotConnectedRecord.setNotConnectedCountsAfterRing20s(dialNotConnectedRecord.getNotConnectedCountsAfterRing20s() + 1);
            overWriteNotConnectedRecordIntoFile(dialNotConnectedRecord, recordFile);
        } else {
            TZLog.i(TAG, "destinationPhoneNumber plus one not connected After Ring 20 Seconds record failed for can't get file ");
        }
    }

    /**
     * 把某个文件名对应的文件中记录的未接通的次数加一，如果没有对应的文件，则创建
     *
     */
    public void recordNotConnectedTimesPlusOne(String destinationPhoneNumber) {
        File recordFile = getRecordFile(destinationPhoneNumber);
        if (recordFile != null) {
            DialNotConnectedRecord dialNotConnectedRecord = readNotConnectedRecordFromFile(recordFile);

            if (null == dialNotConnectedRecord) {
                dialNotConnectedRecord = new DialNotConnectedRecord();
            }
            dialNotConnectedRecord.setNotConnectedCounts(dialNotConnectedRecord.getNotConnectedCounts() + 1);
            overWriteNotConnectedRecordIntoFile(dialNotConnectedRecord, recordFile);
        } else {
            TZLog.i(TAG, "destinationPhoneNumber plus one not connected record failed for can't get file ");
        }
    }

    /**
     * 清空目标号码文件的记录
     *
     */
    public void resetRecord(String destinationPhoneNumber) {
        // getRecordFile creates the file if absent, so this always ends with no file for the
        // number; the next read then starts from an empty file and yields 0.
        File recordFile = getRecordFile(destinationPhoneNumber);
        recordFile.delete();
    }
}
