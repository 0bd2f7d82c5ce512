/*
 * Caches three sets of phone numbers stored in the call-history database (one general set, one
 * tagged type 0, one tagged type 1) and answers membership questions on them. The single instance
 * starts a background thread on creation that copies all three sets into synchronized maps and
 * then raises mLoadCompleted. Until that flag is set, lookups query the database directly. Inserts
 * update both the map and the database, so either path gives the same answer. Every method ignores
 * numbers that are null or fail ToolsForAll.IsNumeric.
 */
package me.core.app.im.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import app.callhistory.db.DatabaseHelper;
import me.syvovik.app.im.log.TZLog;

public class DupCDPhoneNumberMgr {
    private static final String TAG= "DupCDPhoneNumberMgr";
    /**
     * Maps are used as sets: key and value are the same number. They are synchronized because the
     * loader thread fills them while callers may insert.
     */
    private Map<String, String> mDupCDPhoneNumberMap = Collections.synchronizedMap(new HashMap<String, String>());
    private Map<String, String> mMexicoPhoneNumberWithout1Map = Collections.synchronizedMap(new HashMap<String, String>());
    private Map<String, String> mArgentinaPhoneNumberWithout9Map = Collections.synchronizedMap(new HashMap<String, String>());
    /**
     * Volatile so a caller thread sees the flag, and the map contents written before it, as soon
     * as the loader sets it.
     */
    private volatile boolean mLoadCompleted  = false;
    
    /**
     * The holder class is initialised on the first call, so the instance and its database load
     * start lazily and only once.
     */
    public static DupCDPhoneNumberMgr getInstance() {
        return DupCDPhoneNumberMgr.DupCDPhoneNumberMgrHolder.getInstance();
    }
    
    public static final class DupCDPhoneNumberMgrHolder {
        private static final DupCDPhoneNumberMgr INSTANCE = new DupCDPhoneNumberMgr();
        
        private DupCDPhoneNumberMgrHolder() {}
        
        public static DupCDPhoneNumberMgr getInstance() {
            return DupCDPhoneNumberMgr.DupCDPhoneNumberMgrHolder.INSTANCE;
        }
    }
    
    private void readAllDupCDPhoneNumberFromDB( ) 
    {
        // Runs off the calling thread so creating the instance does not block on three database
        // queries.
        new Thread(new Runnable(){

            @Override
            public void run() {
                
                ArrayList<String> dupCDPhoneNumberList = DatabaseHelper.getInstance().getDupCdPhoneNumbers();
                for (String phoneNumber : dupCDPhoneNumberList) {
                    mDupCDPhoneNumberMap.put( phoneNumber, phoneNumber);
                }
                
                // type 0: Mexico numbers without 1
                ArrayList<String> mexicoPhoneNumberWithout1List = DatabaseHelper.getInstance().getDupCdPhoneNumbersByType(0);
                for (String phoneNumber : mexicoPhoneNumberWithout1List) {
                    mMexicoPhoneNumberWithout1Map.put(phoneNumber, phoneNumber);
                }
                
                // type 1: Argentina numbers without 9
                ArrayList<String> argentinaPhoneNumberWithout9List = DatabaseHelper.getInstance().getDupCdPhoneNumbersByType(1);
                for (String phoneNumber : argentinaPhoneNumberWithout9List) {
                    mArgentinaPhoneNumberWithout9Map.put(phoneNumber, phoneNumber);
                }
                
                // Set only after all three maps are filled, so a true flag means the maps are
                // complete.
                mLoadCompleted = true;
            }}).start();
     }
     
    
    private DupCDPhoneNumberMgr() {
        mDupCDPhoneNumberMap.clear();
        mMexicoPhoneNumberWithout1Map.clear();
        readAllDupCDPhoneNumberFromDB();       
     }

    /**
     * Type 0 lookup: the in-memory map once loaded, otherwise a direct database check of type 0.
     */
    public  boolean isMexicoPhoneNumberWithout1Exist(String destinationPhoneNumber) {
        if(destinationPhoneNumber == null || !ToolsForAll.IsNumeric(destinationPhoneNumber)) {
            return false;
        }
        
        if(mLoadCompleted ) {
            TZLog.i(TAG, "mexicoPhoneNumber load completed");
            return mMexicoPhoneNumberWithout1Map.containsKey(destinationPhoneNumber);
        }else{
            TZLog.i(TAG, "mexicoPhoneNumber load not completed");
            return DatabaseHelper.getInstance().isDupCdPhoneNumberOfType(destinationPhoneNumber, 0);
        }
    }
    
    /**
     * The map is updated first, so a lookup right after this call finds the number even if the
     * database write lags.
     */
    public  void insertMexicoPhoneNumberWithout1(String destinationPhoneNumber){
        if(destinationPhoneNumber == null || !ToolsForAll.IsNumeric(destinationPhoneNumber)) {
            return;
        }
        
        mMexicoPhoneNumberWithout1Map.put(destinationPhoneNumber, destinationPhoneNumber);
        DatabaseHelper.getInstance().addDupCdPhone(destinationPhoneNumber, 0);
    }
    
    public boolean isArgentinaPhoneNumberWithout9Exist(String destinationPhoneNumber) {
        if(destinationPhoneNumber == null || !ToolsForAll.IsNumeric(destinationPhoneNumber)) {
            return false;
        }
        
        if(mLoadCompleted) {
            TZLog.i(TAG, "ArgentinaPhoneNumber load completed");
            return mArgentinaPhoneNumberWithout9Map.containsKey(destinationPhoneNumber);
        }else{
            TZLog.i(TAG, "ArgentinaPhoneNumber load not completed");
            return DatabaseHelper.getInstance().isDupCdPhoneNumberOfType(destinationPhoneNumber, 1);
        }
    }
    
    public  void insertArgetinaPhoneNumberWithout9(String destinationPhoneNumber){
        if(destinationPhoneNumber == null || !ToolsForAll.IsNumeric(destinationPhoneNumber)) {
            return;
        }
        
        mArgentinaPhoneNumberWithout9Map.put(destinationPhoneNumber, destinationPhoneNumber);
        DatabaseHelper.getInstance().addDupCdPhone(destinationPhoneNumber, 1);
    }
     
    /**
     * Checks the general set, which is loaded with getDupCdPhoneNumbers rather than by type.
     */
    public boolean isDupCDPhoneNumberExist(String destinationPhoneNumber) {
        if(destinationPhoneNumber == null || !ToolsForAll.IsNumeric(destinationPhoneNumber)) {
            return false;
        }
        
        if(mLoadCompleted ) {
            TZLog.i(TAG, "isDupCDPhoneNumberExist load completed");
            return mDupCDPhoneNumberMap.containsKey(destinationPhoneNumber);
        }else{
            TZLog.i(TAG, "isDupCDPhoneNumberExist load not completed");
            return DatabaseHelper.getInstance().isDupCdPhoneNumber(destinationPhoneNumber);
        }
    }
    
    /**
     * Stores into the general set and its table via insertDupCdPhoneNumber, separate from the
     * typed addDupCdPhone used above.
     */
    public  void insertDupCdPhoneNumber(String destinationPhoneNumber){
        if(destinationPhoneNumber == null || !ToolsForAll.IsNumeric(destinationPhoneNumber)) {
            return;
        }
        
        mDupCDPhoneNumberMap.put(destinationPhoneNumber, destinationPhoneNumber);
        DatabaseHelper.getInstance().insertDupCdPhoneNumber(destinationPhoneNumber);
    }

}
