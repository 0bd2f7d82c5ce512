/*
 * Persists new-offer records as JSON text in three files: a list of cached offers, one handling
 * offer and one offer waiting for reactivation. The paths are computed once, in the constructor,
 * from getSaveDirectory, which prefers external app storage. Reads are synchronous and turn text
 * into records through NewOfferManager.createCachedOffer. Handling and reactivate writes are
 * posted to SuperOfferwallMgr's background thread, while the cached list is written on the
 * caller's thread. Each write replaces the whole file, and writing an empty string makes the
 * matching getter return null.
 */
package me.core.app.im.ad;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;

import app.stats.GaTracker;
import me.core.app.im.manager.DTApplication;
import me.core.app.im.superofferwall.SuperOfferwallMgr;
import me.core.app.im.util.SDCardUtil;
import me.syvovik.app.im.log.TZLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewOfferStorage {

    public String newOfferPath;

    public String handlingPath;

    public String reactivatePath;

    /**
     * INSTANCE is created when getInstance first touches this holder class, and the JVM's class
     * initialization makes that creation happen once.
     */
    public abstract static class InstanceHolder {
        public static final NewOfferStorage INSTANCE = new NewOfferStorage(null);
    }

    /**
     * The marker is ignored. The holder passes null to this constructor and it simply delegates to
     * the no-arg constructor.
     */
    public NewOfferStorage(AdMarker marker) {
        this();
    }

    public static String getHandlingPath(NewOfferStorage storage) {
        return storage.handlingPath;
    }

    public static String getReactivatePath(NewOfferStorage storage) {
        return storage.reactivatePath;
    }

    public static NewOfferStorage getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * If no directory is found, all three paths stay null. writeFile then skips writing, and the
     * readers pass null to new File, which throws NullPointerException.
     */
    public NewOfferStorage() {
        String dir = getSaveDirectory();
        if (dir == null) {
            return;
        }
        newOfferPath = dir + "/newoffer_data.txt";
        handlingPath = dir + "/newoffer_handling.txt";
        reactivatePath= dir + "/newoffer_reactivate.txt";
        TZLog.d("NewOfferSaveManager", "mSaveNewOfferPath:" + newOfferPath);
    }

    /**
     * Reads line by line and appends "\n" after each line, including the last, so the text "a\nb"
     * comes back as "a\nb\n". Returns null on any IOException, including a missing file, and an
     * empty string for an empty file.
     */
    public String readFile(File file) {
        BufferedReader reader = null;
        String fileText = null;
        try {
            reader = new BufferedReader(new FileReader(file));
            StringBuffer buffer = new StringBuffer();
            String item;
            while ((item = reader.readLine()) != null) {
                buffer.append(item + "\n");
            }
            fileText = buffer.toString();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return fileText;
    }

    /**
     * Expects {"cachedNewOffers":["<record json>", ...]}. It returns null for a missing, empty or
     * malformed file, and an empty list for an empty array.
     */
    public ArrayList getCachedNewOfferList() {
        TZLog.d("NewOfferSaveManager", "getCachedNewOfferData");
        File file = new File(newOfferPath);
        if (!file.exists()) {
            return null;
        }

        String fileText = readFile(file);

        if (fileText == null || fileText.isEmpty()) {
            return null;
        }

        ArrayList<NewOfferManager.NewOfferRecord> list = new ArrayList<>();
        try {
            JSONObject root = new JSONObject(fileText);
            JSONArray newOfferArray = root.getJSONArray("cachedNewOffers");
            for (int i = 0; i < newOfferArray.length(); i++) {
                // Each element must be a JSON string, matching how updateCachedNewOfferList stores
                // records. Any other element type throws an uncaught ClassCastException.
                String s = (String) newOfferArray.get(i);
                NewOfferManager.NewOfferRecord record = NewOfferManager.getInstance().createCachedOffer(s);
                list.add(record);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }

        return list;
    }

    /**
     * Falls back to the internal files directory when there is no SD card, when
     * getExternalFilesDir throws, or when it returns null. A flag goes to GaTracker only if both
     * directories are null.
     */
    public final String getSaveDirectory() {
        File dir = null;
        if (SDCardUtil.hasSDCard()) {
            try {
                dir = DTApplication.getInstance().getExternalFilesDir(null);
            } catch (Exception e) {
                // falls back to the internal files directory below
            }
        }

        if (dir == null) {
            dir = DTApplication.getInstance().getFilesDir();
        }

        if (dir != null) {
            return dir.getAbsolutePath();
        } else {
            GaTracker.getInstance().setFlag("ContactsDataCollection permission_errfile path is null", false);
            return null;
        }
    }

    public  NewOfferManager.NewOfferRecord getHandlingNewOffer() {
        TZLog.d("NewOfferSaveManager", "getHandlingNewOfferData");
        File file = new File(handlingPath);
        if (!file.exists()) {
            return null;
        }

        String fileText = readFile(file);

        if (fileText == null || fileText.isEmpty()) {
            return null;
        }

        // The whole file text, including the trailing newline added by readFile, is parsed as one
        // record.
        NewOfferManager.NewOfferRecord record = NewOfferManager.getInstance().createCachedOffer(fileText);
        return record;
    }

    public  NewOfferManager.NewOfferRecord getReactivateNewOffer() {
        TZLog.d("NewOfferSaveManager", "getWartingForReactivateNewOffer");
        File file = new File(reactivatePath);
        if (!file.exists()) {
            return null;
        }

        String fileText = readFile(file);

        if (fileText == null || fileText.isEmpty()) {
            return null;
        }

        NewOfferManager.NewOfferRecord record = NewOfferManager.getInstance().createCachedOffer(fileText);
        return record;
    }

    /**
     * FileOutputStream without append truncates the file first. Any Throwable is swallowed,
     * including a NullPointerException from a null record, so a failed write can leave an empty or
     * partial file.
     */
    public void writeFile(String record, String path) {
        if (path == null || path.isEmpty()) {
            return;
        }
        DataOutputStream dos = null;
        try {
            dos = new DataOutputStream(new FileOutputStream(path));
            dos.write(record.getBytes());
            dos.flush();
        } catch (Throwable e) {
            // write failures are ignored
        } finally {
            try {
                if (dos != null) {
                    dos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }


    }

    /**
     * The write happens later on the background thread, so a getHandlingNewOffer call right after
     * this may still read the old contents. A null record clears the file.
     */
    public void updateHandlingNewOffer(final NewOfferManager.NewOfferRecord record) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                TZLog.d("NewOfferSaveManager", "updateHandlingNewOffer");
                if (record == null) {
                    writeFile("", handlingPath);
                } else {
                    writeFile(record.toJsonString(), handlingPath);
                }
            }
        };
        SuperOfferwallMgr.getInstance().postOnBackgroundThread(runnable);
    }

    public void setReactivateNewOffer(final NewOfferManager.NewOfferRecord record) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                TZLog.d("NewOfferSaveManager", "setWartingForReactivateNewOffer");
                if (record == null) {
                    writeFile("", reactivatePath);
                } else {
                    writeFile(record.toJsonString(), reactivatePath);
                }
            }
        };

        SuperOfferwallMgr.getInstance().postOnBackgroundThread(runnable);
    }

    public void updateCachedNewOfferList(ArrayList<NewOfferManager.NewOfferRecord> list) {
        TZLog.d("NewOfferSaveManager", "updateCachedNewOfferList");
        // A null list leaves the file untouched. An empty list writes {"cachedNewOffers":[]}.
        if (list == null) {
            return;
        }

        JSONObject root = new JSONObject();
        try {
            JSONArray newOfferArray = new JSONArray();
            for (NewOfferManager.NewOfferRecord record : list) {
                // Each record is stored as a string element holding its own JSON, not as a nested
                // object.
                newOfferArray.put(record.toJsonString());
            }
            root.put("cachedNewOffers",newOfferArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        writeFile(root.toString(), newOfferPath);
    }



}
