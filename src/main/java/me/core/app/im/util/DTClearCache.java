/*
 * Finds, measures and deletes ad-network cache folders and webview data in the app's storage, and
 * deletes log files. checkAdCache and clearAdsCache do their work on background tasks. The first
 * calls clearAdCache, which drops each of three folders once it is older than a configured day
 * count or larger than a configured number of megabytes. The second calls handleClearAdsCache,
 * which deletes per-network paths either outright or by size, weighed against how recently that
 * network's video was shown, and then deletes the webview entries. The integer codes 4, 36 and 327
 * select folders through getCachePathsByAdType and getExternalFilesByAdType, and
 * getTemporaryFilesSize totals the same paths that cleanTemporaryFiles deletes unconditionally.
 */
package me.core.app.im.util;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;

import me.core.app.im.ad.ShowcaseAdDisplayManager;
import me.core.app.im.manager.AppConfig;
import me.core.app.im.manager.DTApplication;
import me.syvovik.app.im.log.TZLog;

public class DTClearCache {
    
    public static final String ACTION_CLEAR_AD_CACHE = "actionClearAdCache";

    public static final String  tag  = "DTClearCacheTask";

    private static final String AD_CACHE_SUPERSONICADS = "supersonicads";
    
    /**
     * Folder name under the external cache directory, used by clearAdCache and by ad type 327.
     */
    private static final String AD_CACHE_UNITYADS = "UnityAdsCache";

    /**
     * Placed under the external files directory in clearAdCache, but under the external cache
     * directory for ad type 36 in getCachePathsByAdType.
     */
    private static final String AD_CACHE_APPLOVIN = "al";
    
    private static final String AD_CACHE_ADCOLONY = "adc";
    
    private static final String AD_CACHE_TAYJOY = "Tapjoy";
    
    //2 days
    private static final long AD_CACHE_CLEAR_INTERVAL = 2 * 24 * 3600 * 1000L;
    
    /***
     * Clears outdated or oversized ad cache folders in the background.
     * */
    public static void checkAdCache() {
        // The work happens in doInBackground, which returns null, and no completion step is
        // overridden, so the caller gets no signal when cleaning ends.
        new AsyncTask<Void, Void, Void>() {
            @Override
            public Void doInBackground(Void... params) {

                long beginTime = System.currentTimeMillis();
                TZLog.d(tag, "clearCache, clear begin");
                try {

                    // clearAdCache calls methods on both directories without null checks, so the
                    // task stops here when either is unavailable, and the end log is not written.
                    if (DTApplication.getInstance().getExternalFilesDir("") == null
                            || DTApplication.getInstance().getExternalCacheDir() == null) {
                        return null;
                    }
                    // An exception from any folder is caught below, so the remaining folders are
                    // skipped and the timing log is not written.
                    clearAdCacheNow();
                    TZLog.d(tag, "clearCache, clear end, spend time:" + (System.currentTimeMillis() - beginTime));
                } catch (Exception e) {

                    e.printStackTrace();
                }

                return null;
            }
        }.execute();
    }
    
    /**
     * Runs clearAdCache on the caller's thread with no null guard on the storage directories, so
     * callers other than checkAdCache must check those directories first.
     */
    public static void clearAdCacheNow() {
        clearAdCache();
    }
    
    /**
     * Synchronous form of clearAdsCache: runs handleClearAdsCache on the caller's thread and lets
     * its exceptions propagate.
     */
    public static void handleAdsCache(boolean force) {
        handleClearAdsCache(force);
    }

    // false mean no need to delete
    private static boolean checkFileUpdateTime(String fileName) {

        boolean isClear = false;
        File file = new File(fileName);
        if (file.exists()) {
            long time = file.lastModified();
            Date date = new Date(time);
            long time1 = System.currentTimeMillis() - date.getTime();
            // age in days
            long time2 = time1 / 86400000L;
            // A limit of 0 or less marks every existing path. A lastModified in the future
            // truncates to an age of 0 or less, so it matches only such limits.
            if (time2 >= AppConfig.getInstance().getAppCommonConfig().clearAdCacheDays) {
                isClear = true;
            }
        }
        return isClear;
    }
    
    /**
     * Each folder is judged on its own by clearCache. The AD_CACHE_APPLOVIN folder sits under the
     * external files directory and the other two under the external cache directory.
     */
    private static void clearAdCache(){

        String applovinPath = FileUtil.linkPath(DTApplication.getInstance().getExternalFilesDir("").getAbsolutePath(), AD_CACHE_APPLOVIN);
        String supersonicAdsPath = FileUtil.linkPath(DTApplication.getInstance().getExternalCacheDir().getAbsolutePath(), AD_CACHE_SUPERSONICADS);
        String unityAdsCachePath = FileUtil.linkPath(DTApplication.getInstance().getExternalCacheDir().getAbsolutePath(), AD_CACHE_UNITYADS);
        
        clearCache(applovinPath);
        clearCache(supersonicAdsPath);
        clearCache(unityAdsCachePath);
    }
    
    /**
     * Runs handleAdsCache on the thread-pool executor, so it can overlap other background tasks.
     * An exception stops the remaining deletions and is logged without its stack trace.
     */
    public static void clearAdsCache(final boolean force) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            public Void doInBackground(Void... params) {

                try {
                    handleAdsCache(force);
                } catch (Exception e) {
                    TZLog.e(tag, "clearAdsCache clear failed");
                }

                return null;
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Applies two independent rules to one path: delete it when checkFileUpdateTime says it is
     * stale, then delete it when it holds at least clearAdCacheSize megabytes.
     */
    public static void clearCache(String fileName) {
        TZLog.d(tag, "clearCache filePath  = " + fileName);

        boolean isClear = checkFileUpdateTime(fileName);
        TZLog.d(tag, "clearCache checkFileUpdateTime more than 3 days = " + isClear);

        // Measured only for the log; the size rule below measures again.
        long size = getFolderSize(new File(fileName));

        TZLog.d(tag, "clearCache getFolderSize  = " + size);

        if (isClear) {
            FileUtil.delete(fileName);
        }

        // The folder is measured again after the age rule, so a folder just removed for age reads
        // 0 and, with any positive limit, is not deleted a second time. Example: clearAdCacheSize
        // 50 gives 50 × 1024 × 1024 = 52,428,800 bytes, so a 60 MB folder is removed.
        if (getFolderSize(new File(fileName)) >= (AppConfig.getInstance().getAppCommonConfig().clearAdCacheSize * 1024 * 1024)) {
            FileUtil.delete(fileName);
        }
    }

    /**
     * Deletes every path in filesPath through deleteFiles.
     */
    private static void clearWebviewCache(ArrayList<String> filesPath) {
        deleteFiles(new ArrayList<String>());
        deleteFiles(filesPath);
    }

    /**
     * A null or empty list is a no-op. Each path goes to FileUtil.delete, and a failure is only
     * logged, so later paths are still tried.
     */
    public static void deleteFiles(ArrayList<String> files) {
        if (files == null || files.size() == 0) {
            return;
        }

        for (String filePath : files) {
            TZLog.i(tag, "deleteFiles, will delete:" + filePath);
            boolean result = FileUtil.delete(filePath);
            TZLog.d(tag, "deleteFiles, delete " + (result ? "OK" : "Failed"));
        }
    }

    /**
     * Scans only the direct children of path and collects the absolute paths of those whose
     * lowercased name contains partName. partName itself is not lowercased, so it must be given in
     * lower case to match; for example, "webview" matches a child named "app_WebView". A missing
     * path, or one that listFiles cannot read, yields an empty list.
     */
    public static ArrayList<String> findSimilarPath(String path, String partName) {

        ArrayList<String> result = new ArrayList<String>();

        File file = new File(path);
        if (file.exists()) {
            File[] fileList = file.listFiles();

            if (fileList != null) {
                for (File childFile : fileList) {
                    if (childFile.getName().toLowerCase().indexOf(partName) != -1) {
                        result.add(childFile.getAbsolutePath());
                    }
                }
            }
        }

        return result;
    }
    
    /**
     * Maps an ad-type code to at most one path under the external cache directory: 4 to
     * AD_CACHE_ADCOLONY, 327 to AD_CACHE_UNITYADS and 36 to AD_CACHE_APPLOVIN. Any other code, or
     * an unavailable application or directory, gives an empty list. The path is not checked for
     * existence, and getFilesSize counts a missing one as 0.
     */
    private static ArrayList<String> getCachePathsByAdType(int adType){
        ArrayList<String> result = new ArrayList<String>();
        
        if (DTApplication.getInstance() == null || DTApplication.getInstance().getExternalCacheDir() == null) {
            return result;
        }

        String cacheDirPath  = DTApplication.getInstance().getExternalCacheDir().getAbsolutePath();
        if (org.apache.commons.lang.StringUtils.isEmpty(cacheDirPath)) {
            return result;
        }
        
        switch (adType) {
            case 4:
                result.add(FileUtil.linkPath(cacheDirPath, AD_CACHE_ADCOLONY));
                break;
            case 327:
                result.add(FileUtil.linkPath(cacheDirPath, AD_CACHE_UNITYADS));
                break;
            case 36:
                result.add(FileUtil.linkPath(cacheDirPath, AD_CACHE_APPLOVIN));
                break;
            default:
                break;
        }
        
        return result;
        
    }
    
    /**
     * Only code 36 yields an entry: the "al" folder under the external files directory, added only
     * when it exists. Any exception is swallowed and leaves the list empty.
     */
    private static ArrayList<String> getExternalFilesByAdType(int adType){
        ArrayList<String> result = new ArrayList<String>();
        
        switch (adType) {
            case 36:
                try{
                    File applovinExternalDir = DTApplication.getInstance().getExternalFilesDir("al");
                    if(applovinExternalDir != null && applovinExternalDir.exists()){
                        result.add(applovinExternalDir.toString());
                    }
                } catch (Exception e) {
                }
                break;
            default:
                break;
        }
        
        return result;
        
    }

    /**
     * Regular files are sized through FileUtil.getFileSizes and directories through
     * FileUtil.getFileSize, while paths that do not exist add 0. Null or empty input returns 0.
     */
    public static long getFilesSize(ArrayList<String> filesPath) {
        long totalSize = 0;

        if (filesPath == null || filesPath.size() == 0) {
            return totalSize;
        }

        for (String path : filesPath) {
            TZLog.d(tag, "getFilesSize filesPath = " + filesPath);
            File file = new File(path);
            if (file.isFile()) {
                totalSize += FileUtil.getFileSizes(file);
            } else if (file.isDirectory()) {
                totalSize += FileUtil.getFileSize(file);
            }
        }
        TZLog.d(tag, "getFilesSize totalSize = " + totalSize);
        return totalSize;
    }

    /**
     * Recursively adds up file lengths under dir, and a missing dir gives 0. If dir is a plain
     * file, listFiles returns null, the loop throws, and the catch returns 0. An unreadable
     * subfolder therefore adds 0 and the parent's sum continues.
     */
    private static long getFolderSize(File dir) {
        long size = 0;

        if (!dir.exists()) {
            return size;
        }

        try {
            for (File file : dir.listFiles()) {
                size = file.isDirectory() ? size + getFolderSize(file) : size + file.length();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return size;
    }

    /**
     * Totals five groups: the cache folders for codes 4, 36 and 327, the external "al" folder, and
     * the webview entries. These are the same groups that cleanTemporaryFiles deletes.
     */
    public static long getTemporaryFilesSize() {
        
        ArrayList<String> cachePath = getCachePathsByAdType(4);
        long adcolonyCacheSize = getFilesSize(cachePath);
        
        cachePath = getCachePathsByAdType(36);
        long applovinCacheSize = getFilesSize(cachePath);
        
        ArrayList<String> externalCachePath = getExternalFilesByAdType(36);
        long applovinExternalCacheSize = getFilesSize(externalCachePath);

        ArrayList<String> webviewCachePath = getWebviewCachePath();
        long otherAdsCacheSize = getFilesSize(webviewCachePath);
        
        cachePath = getCachePathsByAdType(327);
        long unityAdsCacheSize = getFilesSize(cachePath);
        

        TZLog.i(tag, "adcolonyCacheSize is " + adcolonyCacheSize + " applovinCacheSize is " + applovinCacheSize + " otherAdsCacheSize is " + otherAdsCacheSize + " applovinExternalCacheSize is " + applovinExternalCacheSize + "  unityAdsCacheSize is " + unityAdsCacheSize );

        return adcolonyCacheSize  + otherAdsCacheSize + applovinCacheSize + applovinExternalCacheSize + unityAdsCacheSize ;
    }
    
    /**
     * Looks in three places for direct children whose name contains "webview": the parent of the
     * cache directory, the cache directory itself, and the directory that would hold "Elrania.db".
     * getDatabasePath only builds that path, so the database file need not exist.
     */
    public static ArrayList<String> getWebviewCachePath(){
        ArrayList<String> webviewCachePath = new ArrayList<String>();

        File cachePath = DTApplication.getInstance().getCacheDir();
        File databasesDir = DTApplication.getInstance().getDatabasePath("Elrania.db");

        String fileParentDirPath = cachePath.getParentFile().getAbsolutePath();
        String fileDirPath1 = cachePath.getAbsolutePath();
        String fileDirPath2 = databasesDir.getParentFile().getAbsolutePath();

        webviewCachePath.addAll(findSimilarPath(fileParentDirPath, "webview"));
        webviewCachePath.addAll(findSimilarPath(fileDirPath1, "webview"));
        webviewCachePath.addAll(findSimilarPath(fileDirPath2, "webview"));
        
        return webviewCachePath;
    }

    
    /**
     * Deletes the five groups that getTemporaryFilesSize measures, with no age or size check and
     * on the caller's thread, then calls clearShowcase on ShowcaseAdDisplayManager.
     */
    public static void cleanTemporaryFiles(){
        
        ArrayList<String> adcolonyPath = getCachePathsByAdType(4);
        ArrayList<String> applovinPath = getCachePathsByAdType(36);
        
        ArrayList<String> applovinExternalPath = getExternalFilesByAdType(36);
        
        ArrayList<String> otherAdsPath = getWebviewCachePath();
        ArrayList<String> unityAdsCachePath = getCachePathsByAdType(327);
        
        deleteFiles(adcolonyPath);
        deleteFiles(applovinPath);
        deleteFiles(applovinExternalPath);
        deleteFiles(otherAdsPath);
        deleteFiles(unityAdsCachePath);
        
        ShowcaseAdDisplayManager.getInstance().clearShowcase();
    }
    
    /**
     * With forceClear, deletes the code 4, 36 and 327 cache folders and the external "al" folder
     * without measuring them. Otherwise, a group is deleted when its network was last shown more
     * than AD_CACHE_CLEAR_INTERVAL ago and its size exceeds SIZE_1M. It is also deleted when the
     * network was shown within that interval and its size exceeds twenty times SIZE_1M.
     */
    private static void handleClearAdsCache(boolean forceClear) {
        long adcolonyPlayedTime = SharedPreferencesUtilForAd.getLastTimeShowVideoAd(4);
        long applovinPlayedTime = SharedPreferencesUtilForAd.getLastTimeShowVideoAd(36);
        long unityAdsPlayedTime = SharedPreferencesUtilForAd.getLastTimeShowVideoAd(327);
        
        TZLog.i(tag, "handleClearAdsCache, forceClear:" + forceClear);
        TZLog.i(tag, "handleClearAdsCache, applovinPlayedTime:" + ToolsForTime.getTimeAsString(applovinPlayedTime));
        TZLog.i(tag, "handleClearAdsCache, unityAdsPlayedTime:" + ToolsForTime.getTimeAsString(unityAdsPlayedTime));
        TZLog.i(tag, "handleClearAdsCache, currentTime:" + ToolsForTime.getTimeAsString(System.currentTimeMillis()));
        
        ArrayList<String> adcolonyCachePath = getCachePathsByAdType(4);
        
        ArrayList<String> applovinCachePath = getCachePathsByAdType(36);
        ArrayList<String> applovinExternalCachePath = getExternalFilesByAdType(36);
        
        ArrayList<String> unityAdsCachePath = getCachePathsByAdType(327);
        
        TZLog.i(tag, "handleClearAdsCache, adcolonyCachePath:" + adcolonyCachePath);
        TZLog.i(tag, "handleClearAdsCache, applovinExternalCachePath:" + applovinExternalCachePath);
        TZLog.i(tag, "handleClearAdsCache, unityAdsCachePath:" + unityAdsCachePath);


        // Scratch value reused in turn for each group's measured size.
        long adcloneySize = 0;

        if(forceClear) {
            // delete files
            deleteFiles(adcolonyCachePath);
            deleteFiles(applovinCachePath);
            deleteFiles(applovinExternalCachePath);
            deleteFiles(unityAdsCachePath);
          
        } else {
            // delete when not played in the last 2 days and bigger than 1M, or played and bigger than 20M
            adcloneySize = getFilesSize(adcolonyCachePath);
            // AD_CACHE_CLEAR_INTERVAL is 2 × 24 × 3600 × 1000 = 172,800,000 ms. A video shown 30
            // hours ago (108,000,000 ms) counts as played, so only the larger limit applies.
            boolean playedIn2Days = (System.currentTimeMillis() - adcolonyPlayedTime) < AD_CACHE_CLEAR_INTERVAL;
            TZLog.i(tag, "handleClearAdsCache, adcolonyCacheSize:" + FileUtil.FormetFileSize(adcloneySize) + "; adcolonyPlayedIn2Days:" + playedIn2Days);
            boolean notPlayedAndOver1M = playedIn2Days ? false : adcloneySize > Global.SIZE_1M;
            boolean playedAndOver20M = playedIn2Days ? adcloneySize > Global.SIZE_1M * 20L  : false;
            TZLog.i(tag, "handleClearAdsCache, adcoloney not cached in the post 2 days, and bigger than 1M :" + notPlayedAndOver1M);
            TZLog.i(tag, "handleClearAdsCache, adcoloney has cached in the post 2 days, and bigger than 20M :" + playedAndOver20M);
                    
            if (notPlayedAndOver1M || playedAndOver20M){
                deleteFiles(adcolonyCachePath);
            }
            
            // Same test for the external "al" folder, against the time stored for code 36.
            adcloneySize = getFilesSize(applovinExternalCachePath);
            playedIn2Days = (System.currentTimeMillis() - applovinPlayedTime) < AD_CACHE_CLEAR_INTERVAL;
            TZLog.i(tag, "handleClearAdsCache, applovinExternalCacheSize:" + FileUtil.FormetFileSize(adcloneySize) + "; applovinPlayedIn2Days:" + playedIn2Days);
            notPlayedAndOver1M = playedIn2Days ? false : adcloneySize > Global.SIZE_1M;
            playedAndOver20M = playedIn2Days ? adcloneySize > Global.SIZE_1M * 20L  : false;
            TZLog.i(tag, "handleClearAdsCache, applovin external not cached in the post 2 days, and bigger than 1M :" + notPlayedAndOver1M);
            TZLog.i(tag, "handleClearAdsCache, applovin external has cached in the post 2 days, and bigger than 20M :" + playedAndOver20M);
                    
            if (notPlayedAndOver1M || playedAndOver20M){
                deleteFiles(applovinExternalCachePath);
            }
            
            // There is no new time test here: playedIn2Days still holds the code 36 result
            // computed above, so this block must stay after the external-folder block.
            adcloneySize = getFilesSize(applovinCachePath);
            TZLog.i(tag, "handleClearAdsCache, applovinCacheSize:" + FileUtil.FormetFileSize(adcloneySize) + "; applovinPlayedIn2Days:" + playedIn2Days);
            notPlayedAndOver1M = playedIn2Days ? false : adcloneySize > Global.SIZE_1M;
            playedAndOver20M = playedIn2Days ? adcloneySize > Global.SIZE_1M * 20L  : false;
            TZLog.i(tag, "handleClearAdsCache, applovin not cached in the post 2 days, and bigger than 1M :" + notPlayedAndOver1M);
            TZLog.i(tag, "handleClearAdsCache, applovin has cached in the post 2 days, and bigger than 20M :" + playedAndOver20M);
                    
            if (notPlayedAndOver1M || playedAndOver20M){
                deleteFiles(applovinCachePath);
            }
            
            // Code 327 gets its own time test, and its size is logged in raw bytes rather than
            // formatted.
            adcloneySize = getFilesSize(unityAdsCachePath);
            playedIn2Days = (System.currentTimeMillis() - unityAdsPlayedTime) < AD_CACHE_CLEAR_INTERVAL;
            TZLog.i(tag, "handleClearAdsCache, unityAdsCacheSize:" + adcloneySize);
            notPlayedAndOver1M = playedIn2Days ? false : adcloneySize > Global.SIZE_1M;
            playedAndOver20M = playedIn2Days ? adcloneySize > Global.SIZE_1M * 20L  : false;
            TZLog.i(tag, "handleClearAdsCache, unityAd not cached in the post 2 days, and bigger than 1M :" + notPlayedAndOver1M);
            TZLog.i(tag, "handleClearAdsCache, unityAd has cached in the post 2 days, and bigger than 20M :" + playedAndOver20M);
                    
            if (notPlayedAndOver1M || playedAndOver20M){
                deleteFiles(unityAdsCachePath);
            }

        }

        // delete webview cache anyway
        clearWebviewCache(getWebviewCachePath());
    }
    
    /**
     * On a background task, optionally deletes log.zip, then passes the files that
     * FileUtil.findSDCardFile returns for the extensions data and zip in the log directory to
     * FileUtil.removeOldLogFiles. Any exception is logged with its full stack trace and ends the
     * task.
     */
    public static void removeLogs(final boolean removeLogZip) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            public Void doInBackground(Void... params) {
                try{
                    TZLog.d(tag, "remove logs");
                    ArrayList<String> fileExtensions = new ArrayList<String>();
                    fileExtensions.add("data");
                    fileExtensions.add("zip");

                    if (removeLogZip) {
                        String zipLogName = "log.zip";
                        // The name is appended with no separator, so this reaches the log
                        // directory only when getLogDirPath ends with one.
                        String zipName = TZLog.getLogDirPath() + zipLogName;
                        new File(zipName).delete();
                    }

                    FileUtil.removeOldLogFiles(FileUtil.findSDCardFile(TZLog.getLogDirPath(), fileExtensions));
                }catch(Exception e) {
                    TZLog.d(tag, "removeLogs exception:" + org.apache.commons.lang.exception.ExceptionUtils.getStackTrace(e));
                }

                return null;
            }
        }.execute();
    }
}
