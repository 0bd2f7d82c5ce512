/*
 * Counts how many times each phone number has been submitted for binding within a window of
 * resetPeriodMillis that opens at the first submission, and uses those counts to cap how many
 * distinct numbers may be tried. State lives in phoneNumberCounts and bindStartTime, is loaded
 * from a file under the document home folder at construction, and is written back as a JSON string
 * after changes. The add, check and count methods first call checkIfNeedReset, which empties both
 * fields once the window has passed. Saves are numbered through saveSeq, and a write carrying a
 * lower number than one already written is dropped.
 */
package app.activation;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;

import me.core.app.im.util.AsyncTask;
import me.core.app.im.util.DTSystemContext;
import me.core.app.im.util.DtUtil;
import me.syvovik.app.im.log.TZLog;

import org.apache.commons.lang.exception.ExceptionUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class BindingPhoneNumberManager {
    /**
     * Raw map from String numbers to Integer counts; getPhoneNumberCounts hands out this same
     * instance.
     */
    public HashMap phoneNumberCounts = new HashMap();//phone number and count of try binding
    /**
     * Epoch milliseconds of the first submission in the current window; 0 means no window is open,
     * and checkIfNeedReset then reports nothing to reset.
     */
    public long bindStartTime;
    public static String bindTimeKey = "bind_time_key";
    public static String bindPhoneMapKey = "bind_phone_map";
    public String storagePath;
    /**
     * Issues increasing numbers to saves; writtenSeq holds the last number actually written and is
     * only touched inside the synchronized writeInfoString.
     */
    private final AtomicLong saveSeq = new AtomicLong();
    private long writtenSeq;
    /**
     * 24 * 3600 * 1000 gives 86,400,000 ms, which fits in an int.
     */
    public static int resetPeriodMillis = 24 * 3600 * 1000;

    public BindingPhoneNumberManager() {
        this.storagePath = DTSystemContext.getDocumentHomeFolder() + "/bind_info";
        readSavedInfo();
        boolean ret = checkIfNeedReset();
        if (ret) {
            saveInfoAsync();
        }
    }

    /**
     * Example: the first add of "5551234567" at time T sets bindStartTime to T and its count to 1.
     * A second add within the window makes the count 2, while an add more than 86,400,000 ms after
     * T clears the map first and starts a new window at count 1. Every add is saved
     * asynchronously.
     */
    public void addBindPhoneNumber(String phoneNumber) {
        TZLog.d("ActivaitonBindingPhoneNumberManager", "add binding phone number : " + phoneNumber);
        if (bindStartTime > 0) {
            long time = System.currentTimeMillis();
            if (time - bindStartTime > resetPeriodMillis) {
                TZLog.d("ActivaitonBindingPhoneNumberManager", "addBindPhoneNumber the bind period exceed one day clear the bind info");
                clearBindInfo();
            }
        }

        // If the block above cleared the state, bindStartTime is now 0 and this returns false; the
        // empty map then restarts the window below.
        checkIfNeedReset();
        if (phoneNumberCounts.size() == 0) {
            TZLog.d("ActivaitonBindingPhoneNumberManager", "addBindingPhoneNumber map size is 0");
            bindStartTime = System.currentTimeMillis();
        }

        Integer count = (Integer)(phoneNumberCounts.get(phoneNumber));
        if (count == null) {//first time to add
            TZLog.d("ActivaitonBindingPhoneNumberManager", "first time to add");
            phoneNumberCounts.put(phoneNumber, 1);
        } else {//add exist phone number
            TZLog.d("ActivaitonBindingPhoneNumberManager", "apply access code times : " + count);
            phoneNumberCounts.put(phoneNumber, count + 1);
        }

        saveInfoAsync();
    }

    /**
     * Returns true while fewer than three pure-digit numbers are stored; after that, only numbers
     * already present may bind. With "111", "222" and "333" stored, "222" gives true and "444"
     * gives false. Keys that are not pure digits don't count toward the three.
     */
    public boolean canBindPhoneNumber(String phoneNumber) {
        boolean ret = checkIfNeedReset();
        if (ret) {
            saveInfoAsync();
        }

        if (phoneNumberCounts.size() <= 0) {
            return true;
        }

        int haveNumberCount = 0;
        Set<String> sets = phoneNumberCounts.keySet();
        Iterator<String> iterator = sets.iterator();
        while (iterator.hasNext()) {
            String phone = iterator.next();
            if (DtUtil.isPureDigital(phone)) {
                haveNumberCount++;
            }
        }

        if (haveNumberCount < 3) {
            return true;
        }

        Integer count = (Integer)(phoneNumberCounts.get(phoneNumber));
        if (count == null) {
            TZLog.d("ActivaitonBindingPhoneNumberManager", "canBindingPhoneNumber phone number is new");
            return false;
        } else {
            TZLog.d("ActivaitonBindingPhoneNumberManager", "canBindingPhoneNumber phone number is old");
            return true;
        }
    }

    /**
     * Returns true, after clearing, only when a window is open and more than resetPeriodMillis
     * have passed since it began; saving is left to the caller.
     */
    public final boolean checkIfNeedReset() {
        if (bindStartTime <= 0) {
            return false;
        }

        long time = System.currentTimeMillis();
        if (time - bindStartTime <= resetPeriodMillis) {//current binding info still valid
            return false;
        }

        TZLog.d("ActivaitonBindingPhoneNumberManager", "checkIfNeedReset the bind period exceed one day clear the bind info");
        clearBindInfo();
        return true;
    }

    /**
     * Clears memory only; reset and the callers of checkIfNeedReset decide whether to save
     * afterwards.
     */
    public final void clearBindInfo() {
        TZLog.d("ActivaitonBindingPhoneNumberManager", "clear");
        phoneNumberCounts.clear();
        bindStartTime = 0;
    }

    public int getAccessCodeTimes(String phoneNumber) {
        checkIfNeedReset();

        Integer count = (Integer)phoneNumberCounts.get(phoneNumber);
        if (count == null) {
            return 0;
        } else {
            return count.intValue();
        }
    }

    public HashMap getPhoneNumberCounts() {
        return phoneNumberCounts;
    }

    /**
     * Reads one UTF string holding JSON with the start time and an optional map of counts; the map
     * is optional because buildInfoString leaves it out when no numbers are stored. A missing file
     * leaves the defaults in place. On any error the failure is logged, and whatever was read
     * before it stays in the fields.
     */
    public final void readSavedInfo() {
        TZLog.d("ActivaitonBindingPhoneNumberManager", "read saved path = " + storagePath);
        ObjectInputStream inputStream = null;
        try {
            File file = new File(storagePath);
            if (!file.exists()) {
                TZLog.d("ActivaitonBindingPhoneNumberManager", "file not exist path = " + storagePath);
                return;
            }

            inputStream = new ObjectInputStream(new FileInputStream(this.storagePath));
            String jsonString = inputStream.readUTF();
            JSONObject infoJson = new JSONObject(jsonString);
            // A missing start time throws here, and the outer catch then leaves the map empty.
            bindStartTime = infoJson.getLong(bindTimeKey);
            JSONObject countsJson = null;
            try {
                countsJson = infoJson.getJSONObject(bindPhoneMapKey);
            } catch (JSONException e) {
                countsJson = null;
            }

            if (countsJson != null) {
                Iterator<String> iterator = countsJson.keys();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    int times = countsJson.getInt(key);
                    phoneNumberCounts.put(key, times);
                    TZLog.d("ActivaitonBindingPhoneNumberManager", "times = " + times + " key = " + key);
                }
            }
        } catch (Throwable throwable) {
            TZLog.e("ActivaitonBindingPhoneNumberManager", "XXX excepttion = " + ExceptionUtils.getStackTrace(throwable));
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public void reset() {
        TZLog.d("ActivaitonBindingPhoneNumberManager", "reset");
        clearBindInfo();
        saveInfoAsync();
    }

    /**
     * Writes on the calling thread; the sequence number is taken only after the snapshot is built.
     */
    public void saveInfo() {
        writeInfoString(buildInfoString(), saveSeq.incrementAndGet());
    }

    private String buildInfoString() {
        JSONObject infoJson = new JSONObject();

        try {
            infoJson.put(bindTimeKey, bindStartTime);
            if (phoneNumberCounts.size() > 0) {
                JSONObject countsJson = new JSONObject();
                Set<Map.Entry> set = phoneNumberCounts.entrySet();
                Iterator<Map.Entry> iterator = set.iterator();
                while (iterator.hasNext()) {
                    Map.Entry entry = iterator.next();
                    countsJson.put((String) entry.getKey(), entry.getValue());
                }
                infoJson.put(bindPhoneMapKey, countsJson);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        String infoString = infoJson.toString();
        TZLog.d("ActivaitonBindingPhoneNumberManager", "save jsonString = " + infoString);
        return infoString;
    }

    /**
     * Synchronized so file writes don't overlap. A call whose seq is below the last one written
     * returns without writing, so a late background task cannot replace newer data with an older
     * snapshot. Write failures are ignored.
     */
    private synchronized void writeInfoString(String infoString, long seq) {
        if (seq < writtenSeq) {
            return;
        }
        writtenSeq = seq;
        ObjectOutputStream outputStream = null;
        try {
            outputStream = new ObjectOutputStream(new FileOutputStream(this.storagePath));
            outputStream.writeUTF(infoString);
        } catch (Throwable e) {

        } finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * The snapshot and its sequence number are taken on the calling thread, so the JSON reflects
     * the state at this call even if the map changes before the background write runs.
     */
    public void saveInfoAsync() {
        final String infoString = buildInfoString();
        final long seq = saveSeq.incrementAndGet();
        new AsyncTask<Void, Void, Void>() {
            @Override
            public Void doInBackground(Void... voids) {
                writeInfoString(infoString, seq);
                return null;
            }
        }.execute();
    }
}
