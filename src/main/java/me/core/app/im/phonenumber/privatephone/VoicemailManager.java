/*
 * Manages local voicemail audio for private phone numbers: the shared wake-up recording, the
 * default greeting and each number's custom greeting. Check methods look for files in the SD-card
 * voicemail folder. When a file is missing they start an AsyncTask that streams the URL to disk
 * through writeStreamToFile and posts a result event on EventBus from onPostExecute. Custom
 * greeting paths are cached in a synchronized map keyed by phone number plus the greeting's file
 * name; successful greeting downloads also store into that map. The class also sends voicemail
 * order and free-trial commands through TpClient, and is reached as a lazy singleton via
 * getInstance.
 */
package me.core.app.im.phonenumber.privatephone;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import app.stats.GaTracker;
import apptype.UrlConstants;
import org.greenrobot.eventbus.EventBus;
import me.core.app.im.call.recording.RecordingModel;
import me.core.app.im.chat.voicemail.DtSmsVoicemailMessage;
import me.core.app.im.datatype.DTCanFreeTrialVoiceMailCmd;
import me.core.app.im.datatype.DTOrderVoiceMailCmd;
import me.core.app.im.manager.DTApplication;
import me.core.app.im.manager.DtAppInfo;
import me.core.app.im.secretary.SecretaryDataMgr;
import me.core.app.im.secretary.UtilSecretary;
import me.core.app.im.tpevent.TpClient;
import me.core.app.im.util.AsyncTask;
import me.core.app.im.util.BroadcastAction;
import me.core.app.im.util.SDCardUtil;
import me.core.app.im.util.ToolsForAll;
import me.core.app.im.util.ToolsForConnect;
import me.core.app.im.util.ToolsForImage;
import me.syvovik.app.im.datatype.PrivatePhoneItemOfMine;
import me.syvovik.app.im.log.TZLog;

import org.json.JSONObject;

public class VoicemailManager {
    public static String TAG = "VoicemailMgr";
    /**
     * Volatile so that a thread passing the unlocked null check in getInstance sees a fully built
     * instance.
     */
    public static volatile VoicemailManager instance;
    public static String defaultGreetingUrlEn = "http://cdn-one.example/10000/vm_default_greeting_EN_1.mp3";
    public static String defaultGreetingPathEn = SDCardUtil.VoicemailPath + "/vm_default_greeting_EN_1.mp3";
    public static String defaultGreetingUrlCn = "http://cdn-one.example/10000/vm_default_greeting_CN_1.mp3";
    public static String defaultGreetingPathCn = SDCardUtil.VoicemailPath + "/vm_default_greeting_CN_1.mp3";
    public static final String userWakeupPathAlt = SDCardUtil.VoicemailPath + "UserWakeupKeepEnjoy.mp3";
    public static final String userWakeupPath = SDCardUtil.VoicemailPath + "UserWakeupKeepEnjoy.mp3";
    /**
     * Keys come from buildGreetingKey as phoneNumber + "#" + file name; values are local file
     * paths. It is synchronized because download tasks write to it from background threads.
     */
    public Map greetingPaths = Collections.synchronizedMap(new HashMap());

    public static String getTag() {
        return TAG;
    }

    /**
     * Double-checked locking: the second null check inside the lock stops two racing threads from
     * each creating an instance.
     */
    public static VoicemailManager getInstance() {
        if (instance == null) {
            synchronized (VoicemailManager.class) {
                if (instance == null) {
                    instance = new VoicemailManager();
                }
            }
        }
        return instance;
    }

    public boolean hasWakeupFile() {
        String wakeupPath = getWakeupPath();
        return fileExists(wakeupPath);
    }

    /**
     * Null or empty paths give false without touching the file system; otherwise the result is
     * File.exists, which is also true for a directory.
     */
    public boolean fileExists(String wakeupPath) {
        if (wakeupPath == null || wakeupPath.isEmpty()) {
            return false;
        }
        File file = new File(wakeupPath);
        if (!file.exists()) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Returns true only when the wake-up file is already on disk, and then sets the message state
     * to 2. When the file is missing it sets state 1, starts an async download that carries the
     * message, and returns false; the download task later moves the message to 2 or 3.
     */
    public boolean checkWakeUpRecordDownloaded(DtSmsVoicemailMessage message) {
        if (message == null) {
            TZLog.e(TAG, "downloadDefaultUserWakeUpRecord...msg == null");
            return false;
        }
        if (message.getMsgType() != DtSmsVoicemailMessage.MSG_TYPE) {
            TZLog.e(TAG, "downloadDefaultUserWakeUpRecord...type err:=" + message.getMsgType());
            return false;
        }
        // A message already in state 2 is rejected before any file check, so calling this again
        // after a successful download returns false.
        if (message.getMsgState() == 2) {
            TZLog.e(TAG, "downloadDefaultUserWakeUpRecord...MsgState err:=" + message.getMsgState());
            return false;
        }

        String localSavePath = getWakeupPath();
        TZLog.i(TAG, " localSavePath = " + localSavePath);

        if (!fileExists(localSavePath)) {
            TZLog.i(TAG, "checkFileIsExist...");
            message.setMsgState(1);
            startDefaultFileDownload(getWakeupUrl(), localSavePath, message);
            return false;
        } else {
            message.setMsgState(2);
            return true;
        }
    }

    /**
     * Checks the default greeting file and downloads it again when it is missing or too short.
     */
    public boolean checkDefaultGreeting() {

        String defaultGreetingPath = getDefaultGreetingPath();
        boolean isDefaultExist = fileExists(defaultGreetingPath);
        TZLog.i(TAG, "getDefaultImgStatus, isDefaultExist:" + isDefaultExist);

        // Starts as true so that a missing file always leads to a download; only an existing file
        // can clear it.
        boolean downloadFile = true;
        if (isDefaultExist) {
            //check the duration; a file shorter than 8 seconds is downloaded again.
            MediaPlayer player = new MediaPlayer();
            try {
                player.setDataSource(defaultGreetingPath);
                player.prepare();
                long duration = player.getDuration();
                // getDuration is in milliseconds: a 7500 ms file is downloaded again, while an
                // 8000 ms file is kept.
                if (duration >= 8000) {
                    downloadFile = false;
                }
            } catch (Exception e) {
                e.printStackTrace();
                // When the existing file cannot be prepared, it is kept and no download is
                // started.
                downloadFile = false;
            } finally {
                player.release();
            }
        }
        TZLog.i(TAG, "getDefaultImgStatus, downloadFile:" + downloadFile);
        if (downloadFile) {
            String defaultGreetingUrl = getDefaultGreetingUrl();
            downloadDefaultFile(defaultGreetingUrl, defaultGreetingPath);
        }
        // Reports whether the file existed before this call, not the download outcome, because the
        // download finishes asynchronously.
        return isDefaultExist;
    }

    public void downloadDefaultFile(String url, String localSavePath) {
        startDefaultFileDownload(url, localSavePath, null);
    }

    /**
     * The message is optional; downloads started here run on THREAD_POOL_EXECUTOR, unlike
     * downloadGreetingAsync, which uses execute().
     */
    public void startDefaultFileDownload(String url, String localSavePath, DtSmsVoicemailMessage msg) {
        DownloadDefaultFileTask downloadDefaultFileTask = new DownloadDefaultFileTask(url, localSavePath, msg);
        downloadDefaultFileTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public class DownloadDefaultFileTask extends AsyncTask<Void, Void, Boolean> {
        public String url = null;
        public String localPath = null;
        public DtSmsVoicemailMessage message = null;

        public DownloadDefaultFileTask(String url, String localSavePath, DtSmsVoicemailMessage msg) {
            this.url = url;
            this.localPath = localSavePath;
            this.message = msg;
        }

        @Override
        public Boolean doInBackground(Void... params) {
            TZLog.d(TAG, "DownloadVoicemailDefaultFileAsyncTask, begin download.");
            InputStream in = null;
            try {
                in = ToolsForImage.UrlAsByte(this.url);
                if (in == null) {
                    TZLog.i(TAG, "DownloadVoicemailDefaultFileAsyncTask...InputStream==null");
                    return false;
                } else {
                    // Passes through the write result; the input stream is closed in finally
                    // whether or not the write succeeds.
                    return writeStreamToFile(this.localPath, in);
                }
            } catch (Exception e) {
                TZLog.i(TAG, "DownloadVoicemailDefaultFileAsyncTask...Exception...");
                e.printStackTrace();
                return false;
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }
        }

        @Override
        public void onPostExecute(Boolean result) {
            TZLog.i(TAG, "DownloadVoicemailDefaultFileAsyncTask...exit");
            DefaultFileDownloadEvent defaultFileDownloadEvent = new DefaultFileDownloadEvent();
            defaultFileDownloadEvent.setSuccess(result);
            if (message != null) {
                if (result) {
                    message.setMsgState(2);
                    RecordingModel model = message.getRecordingModel();
                    model.setDuration(getRecordingDuration(getWakeupPath()));
                } else {
                    message.setMsgState(3);
                }
                TZLog.i(TAG, "state = " + message.getMsgState());
                defaultFileDownloadEvent.setMessage(message);
            }
            EventBus.getDefault().post(defaultFileDownloadEvent);
        }
    }

    /**
     * Posted on EventBus after each default-file download.
     */
    public static class DefaultFileDownloadEvent {
        public boolean success;
        public DtSmsVoicemailMessage message;

        public DtSmsVoicemailMessage getMessage() {
            return message;
        }

        public boolean isSuccess() {
            return success;
        }

        public void setMessage(DtSmsVoicemailMessage message) {
            this.message = message;
        }

        public void setSuccess(boolean success) {
            this.success = success;
        }
    }

    /**
     * Chosen by the same created-count test as getWakeupUrl, so the download URL and the save path
     * stay paired.
     */
    public String getWakeupPath() {
        String path = null;
        if (DtAppInfo.getInstance().getCreatedCount() == 1) {
            path = userWakeupPathAlt;
        } else {
            path = userWakeupPath;
        }
        return path;
    }


    public final String getWakeupUrl() {
        if (DtAppInfo.getInstance().getCreatedCount() == 1) {
            return UrlConstants.local("https://cdn-two.example/indicate/UserWakeupKeepEnjoy.mp3");
        } else {
            return UrlConstants.local("https://cdn-one.example/indicate/UserWakeupKeepEnjoy.mp3");
        }
    }

    public String getDefaultGreetingPath() {
        // A ring state of 86 selects the Cn file; getDefaultGreetingUrl uses the same test, so the
        // URL and the local path always match.
        if (DtAppInfo.getInstance().getRingState() == 86) {
            return defaultGreetingPathCn;
        }
        return defaultGreetingPathEn;
    }

    public String getDefaultGreetingUrl() {
        if (DtAppInfo.getInstance().getRingState() == 86) {
            return UrlConstants.local(defaultGreetingUrlCn);
        }
        return UrlConstants.local(defaultGreetingUrlEn);
    }


    public boolean isDefaultGreetingExist() {
        String path = getDefaultGreetingPath();
        boolean isDefaultExist = fileExists(path);
        return isDefaultExist;
    }

    /**
     * Checks whether the custom greeting file of the item exists locally.
     */
    public boolean hasCustomGreetingFile(PrivatePhoneItemOfMine item) {
        // Returns false for a null item, an empty voicemail id, or an id equal to the default
        // greeting URL. Otherwise it resolves the path from the item field or the greeting map,
        // caches it on the item, rejects default-greeting paths, and reports whether the file
        // exists. It never starts a download.
        if (item == null) {
            TZLog.i(TAG, "getRecordImgStatus...item == null");
            return false;
        }
        String voiceId = item.getVoicemailId();
        if (voiceId == null || voiceId.isEmpty()) {
            TZLog.i(TAG, "getRecordImgStatus...voiceId == null or empty");
            return false;
        }

        if (voiceId.equals(getDefaultGreetingUrl())) {
            TZLog.i(TAG, "getRecordImgStatus...voiceId equals DefaultEnUrl");
            return false;
        }

        String path = item.voicemailGreetingPath;
        if (path == null) {
            path = getGreetingPath(item.getPhoneNumber(), item.getVoicemailId());
            TZLog.i(TAG, "getRecordImgStatus...getPathFormUrlMap...path=" + path);
            if (path == null) {
                return false;
            }
            // Caching on the item lets later calls skip the map lookup.
            item.voicemailGreetingPath = path;
        }
        TZLog.i(TAG, "getRecordImgStatus...path=" + path);

        if (isDefaultGreetingPath(path)) {
            TZLog.i(TAG, "getRecordImgStatus...path is default greeting, ignore");
            // The item field is cleared only when it held this default path, so a later call
            // resolves the path from the map again.
            if (path.equals(item.voicemailGreetingPath)) {
                item.voicemailGreetingPath = null;
            }
            return false;
        }

        boolean isExist = fileExists(path);
        TZLog.i(TAG, "getRecordImgStatus...isExist=" + isExist);
        return isExist;
    }

    public String getRecordingFilePath(PrivatePhoneItemOfMine item) {
        if (item == null) {
            TZLog.i(TAG, "getRecordingFilePath...item == null");
            return null;
        }
        String phoneNumber = item.getPhoneNumber();
        if (phoneNumber == null || phoneNumber.isEmpty()) {
            return null;
        }
        // For example, phone "5551234" gives VoicemailPath + "5551234_voicemail_record.pcm".
        return SDCardUtil.VoicemailPath + phoneNumber + "_voicemail_record" + ".pcm";
    }

    public String getOkRecordingPath(String phoneNumber) {
        if (phoneNumber == null || phoneNumber.isEmpty()) {
            return null;
        }
        return SDCardUtil.VoicemailPath + phoneNumber + "_voicemail_record_ok" + ".pcm";
    }

    public boolean isDefaultGreetingPath(String path) {
        if (path == null || path.isEmpty()) {
            return false;
        }
        // Matches the exact current-language default path, or any path containing the default
        // file-name marker, so both language variants are treated as default.
        return path.equals(getDefaultGreetingPath()) || path.contains("vm_default_greeting_");
    }

    /**
     * Replaces any previous ok file with a copy of the raw recording, then deletes the source. The
     * source is removed only if the copy threw no IOException, and okPath is returned even when
     * copying failed.
     */
    public String copyRecordingToOk(String recordingFilePath, String phoneNumber) {
        if (recordingFilePath == null || phoneNumber == null) {
            return null;
        }

        File sourceFile = new File(recordingFilePath);
        String okPath = getOkRecordingPath(phoneNumber);
        File destFile = new File(okPath);
        if (destFile.exists()) {
            destFile.delete();
        }
        try {
            destFile.createNewFile();
            ToolsForAll.CopyFile(sourceFile, destFile);
            if (sourceFile.exists()) {
                sourceFile.delete();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return okPath;
    }

    public void orderVoicemail(Activity activity, PrivatePhoneItemOfMine item) {
        if (item == null) {
            return;
        }
        // Without a logged-in network connection nothing is tracked, broadcast or sent.
        boolean b = ToolsForConnect.CheckNetworkStatusForLogined(activity);
        if (!b) {
            return;
        }
        TZLog.i(TAG, "orderVoiceMail...PhoneNumber=" + item.getPhoneNumber());
        GaTracker.getInstance().sendEvent("private_phone", "private_phone_voicemail_order_cmd", null, 0L);

        Intent intent = new Intent(BroadcastAction.VOICEMAIL_ORDER_START);
        DTApplication.getInstance().sendBroadcast(intent);

        DTOrderVoiceMailCmd cmd = new DTOrderVoiceMailCmd();
        cmd.phoneNumber = item.getPhoneNumber();
        cmd.countryCode = item.getCountryCode();
        cmd.areaCode = item.getAreaCode();
        // The order command always requests one paid year.
        cmd.payYears = 1;
        TpClient.getInstance().orderVoiceMail(cmd);

        int serviceCredit = 100;
        // Records a deducted-credits secretary entry of 100 under the per-number voicemail key,
        // with type 10024.
        UtilSecretary.createSecretaryForDeductedCredits(SecretaryDataMgr.getInstance().getMapKeyForDeductedCreditsEnableVoicemail(item.getPhoneNumber()), String.valueOf(serviceCredit), 10024);
    }

    /**
     * Returns an empty string, not null, when the helper yields no JSON object.
     */
    public String toJsonString(PrivatePhoneItemOfMine item) {
        JSONObject jsonObject = VoicemailJsonHelper.toJsonObject(item);
        if (jsonObject != null) {
            return jsonObject.toString();
        } else {
            return "";
        }
    }

    public String getGreetingPath(String phoneNumber, String voicemailId) {
        // Returns null when no path has been stored under this number and file name.
        String key = buildGreetingKey(phoneNumber, voicemailId);
        return (String) greetingPaths.get(key);
    }

    public String buildGreetingKey(String phoneNumber, String voicemailId) {
        TZLog.d(TAG, "getKey...phoneNumber=" + phoneNumber
                + "; voicemailId=" + voicemailId);
        // An empty id maps every number to the same "" key.
        if (voicemailId == null || voicemailId.isEmpty()) {
            return "";
        }
        String voiceId = extractFileName(voicemailId);
        TZLog.i(TAG, "getKey...phoneNumber=" + phoneNumber
                + "; voiceId=" + voiceId);
        // For example, phone "555" with id "a/b/greet.mp3?t=1" gives the key "555#greet.mp3", so
        // any URL ending in the same file name reuses the cached path.
        return phoneNumber + "#" + voiceId;
    }

    public void putGreetingPath(String phoneNumber, String voicemailId, String path) {
        String key = buildGreetingKey(phoneNumber, voicemailId);
        greetingPaths.put(key, path);
    }

    public void putAllGreetingPaths(Map paths) {
        greetingPaths.putAll(paths);
    }


    /**
     * Posted after each greeting download; path is null when the download or write failed.
     */
    public static class GreetingDownloadResult {
        public String path;

        public String getPath() {
            return path;
        }

        public void setPath(String path) {
            this.path = path;
        }
    }

    public String extractFileName(String voicemailId) {
        String fileName = "";
        if (voicemailId == null || voicemailId.isEmpty()) {
            return fileName;
        }

        // For "a/b/greet.mp3?t=1", the last "/" is at 3 and "?" is at 13, so substring(4, 13) is
        // "greet.mp3". With no "/" the start is -1 and the name begins at index 0.
        int start = voicemailId.lastIndexOf("/");
        int end = voicemailId.lastIndexOf("?");
        if (end < 0) {
            end = voicemailId.length();
        }
        fileName = voicemailId.substring(start + 1, end);
        TZLog.d(TAG, "fileNameInTheUrl fileName = " + fileName);
        return fileName;
    }


    public boolean checkGreetingFileCallback(PrivatePhoneItemOfMine item) {
        // Resolves the greeting the same way as hasCustomGreetingFile, but when the file is
        // missing it starts a download into the number's ok recording path. The result arrives
        // later as a GreetingDownloadResult event, and the return value is the existence check
        // made before that download.
        if (item == null) {
            TZLog.i(TAG, "getRecordImgStatus Callback...item == null");
            return false;
        }
        String voiceId = item.getVoicemailId();
        if (voiceId == null || voiceId.isEmpty()) {
            TZLog.i(TAG, "getRecordImgStatus Callback...voiceId == null or empty");
            return false;
        }

        if (voiceId.equals(getDefaultGreetingUrl())) {
            TZLog.i(TAG, "getRecordImgStatus Callback...voiceId equals DefaultEnUrl");
            return false;
        }

        String path = item.voicemailGreetingPath;
        // Unlike hasCustomGreetingFile, a null lookup does not return early. The null path then
        // fails the default and existence checks, which leads to a download.
        if (path == null) {
            path = getGreetingPath(item.getPhoneNumber(), item.getVoicemailId());
            TZLog.i(TAG, "getRecordImgStatus Callback...getPathFormUrlMap...path=" + path);
            if (path != null) {
                item.voicemailGreetingPath = path;
            }
        }

        TZLog.i(TAG, "getRecordImgStatus Callback...path=" + path);

        if (isDefaultGreetingPath(path)) {
            TZLog.i(TAG, "getRecordImgStatus Callback...path is default greeting, ignore");
            if (path.equals(item.voicemailGreetingPath)) {
                item.voicemailGreetingPath = null;
            }
            return false;
        }

        boolean isExist = fileExists(path);
        boolean needDownload = !isExist;
        if (needDownload) {
            if (item.getVoicemailId() != null) {
                TZLog.i(TAG, "getRecordImgStatus Callback...!isExist");
                // The download target is the same _voicemail_record_ok.pcm file that
                // copyRecordingToOk writes, so a downloaded greeting replaces a local recording.
                String localPath = getOkRecordingPath(item.getPhoneNumber());
                if (localPath == null || localPath.isEmpty()) {
                    return isExist;
                }
                downloadGreetingAsync(item, localPath);
            }
        }
        return isExist;
    }

    /**
     * Returns whole seconds, truncated: a 12750 ms file gives 12. An empty path or an IOException
     * gives 0, while other exceptions propagate. The player is released in every case.
     */
    public int getRecordingDuration(String recordingPath) {
        if (TextUtils.isEmpty(recordingPath)) {
            return 0;
        }

        int duration = 0;

        MediaPlayer player = new MediaPlayer();
        try {
            player.setDataSource(recordingPath);
            player.prepare();
            double totaltime = player.getDuration() * 1.0;
            TZLog.i(TAG, "duration = " + totaltime);
            duration = (int) (totaltime / 1000);
        } catch (IOException e) {
        } finally {
            player.release();
        }
        return duration;
    }

    public boolean isDefaultRadioChecked(PrivatePhoneItemOfMine item) {
        // Returns true for a null item, a positive defaultGreetings flag, a null id, or an id
        // equal to the current default URL. An empty but non-null id falls through to false.
        if (item == null) {
            TZLog.i(TAG, "getDefaultRadioCheckedInit...item == null");
            return true;
        }

        if (VoicemailUtils.isPositive(item.defaultGreetings)) {
            TZLog.d(TAG, "getDefaultRadioCheckedInit...isDefault == true");
            return true;
        }

        String voicemailId = item.getVoicemailId();
        if (voicemailId == null) {
            TZLog.d(TAG, "getDefaultRadioCheckedInit...voicemailId == null");
            return true;
        }

        if (voicemailId.equals(getDefaultGreetingUrl())) {
            TZLog.d(TAG, "getDefaultRadioCheckedInit...voicemailId equals DefaultEnUrl");
            return true;
        }

        TZLog.d(TAG, "getDefaultRadioCheckedInit...voicemailId !equals DefaultEnUrl");
        return false;
    }


    /**
     * 主动获取是否可以免费试用语音信箱
     */
    public void requestFreeTrial() {
        // Sends the command without fields set here and returns at once; this class keeps no state
        // for the reply.
        DTCanFreeTrialVoiceMailCmd cmd = new DTCanFreeTrialVoiceMailCmd();
        TpClient.getInstance().canFreeTrialVoiceMail(cmd);
    }


    public void downloadGreetingAsync(PrivatePhoneItemOfMine item, String targetPath) {
        TZLog.d(TAG, "downloadVoicemailGreetingFileAsync...start");
        // Incomplete input is ignored silently, so no GreetingDownloadResult is posted.
        if (item == null
                || item.getPhoneNumber() == null
                || item.getVoicemailId() == null
                || targetPath == null || targetPath.isEmpty()) {
            return;
        }
        DownloadGreetingFileTask downloadTask = new DownloadGreetingFileTask();
        // Phone number and voicemail id travel as a single "#"-joined parameter, which
        // doInBackground splits again; the target path is the second parameter.
        downloadTask.execute(item.getPhoneNumber() + "#" + item.getVoicemailId(), targetPath);

    }

    public class DownloadGreetingFileTask extends AsyncTask<String, Void, String> {
        @Override
        public String doInBackground(String... params) {
            InputStream in = null;
            try {
                String phoneNumberAndVoicemailId = params[0];
                if (phoneNumberAndVoicemailId == null) {
                    return null;
                }
                // The first part is the phone number and the second is the voicemail URL that is
                // downloaded.
                String[] split = phoneNumberAndVoicemailId.split("#");
                String phoneNumber = split[0];
                String voicemailId = split[1];
                String path = params[1];
                TZLog.d(TAG, "url=" + voicemailId + "...path" + path);
                in = ToolsForImage.UrlAsByte(voicemailId);
                if (in == null) {
                    TZLog.i(TAG, "DownloadVoicemailGreetingFileAsyncTask...InputStream==null");
                    return null;
                } else if (writeStreamToFile(path, in)) {
                    // Stored with the full URL, which buildGreetingKey reduces to its file name,
                    // so later lookups with the same id find this path. It is also saved to the
                    // database.
                    putGreetingPath(phoneNumber, voicemailId, path);
                    PrivatePhoneDbUtil.saveVoicemailInfo(phoneNumber, voicemailId, path);
                    return path;
                } else {
                    return null;
                }
            } catch (Exception e) {
                TZLog.i(TAG, "DownloadVoicemailGreetingFileAsyncTask...Exception...");
                e.printStackTrace();
                return null;
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        @Override
        public void onPostExecute(String result) {
            TZLog.d(TAG, "DownloadVoicemailGreetingFileAsyncTask...exit...result=" + result);
            GreetingDownloadResult greetingDownloadResult = new GreetingDownloadResult();
            greetingDownloadResult.setPath(result);
            // Posted for success and failure alike; listeners tell the two apart by a null path.
            EventBus.getDefault().post(greetingDownloadResult);
        }
    }

    public static boolean writeStreamToFile(String destinationPath, InputStream is) {
        // Empty or null destinations fail before any file is touched.
        if (destinationPath == null || destinationPath.length() < 1) {
            return false;
        }
        FileOutputStream fos = null;
        try {
            File file = new File(destinationPath);
            // Any existing file is deleted first, so the output never keeps stale bytes past the
            // new length.
            if (file.exists()) {
                file.delete();
            }
            // A failed create returns false, and a missing parent folder makes createNewFile
            // throw, which the catch also turns into false.
            if (!file.createNewFile()) {
                return false;
            }
            fos = new FileOutputStream(file);
            int size = 1024;
            byte[] buf = new byte[size];
            // Copies in 1 KB chunks until read returns -1. The input stream is not closed here;
            // callers close it in their own finally blocks.
            int read = is.read(buf);
            while (-1 != read) {
                fos.write(buf, 0, read);
                read = is.read(buf);
            }
            fos.flush();
            fos.close();
        } catch (Exception e) {
            TZLog.e(TAG, "writeFile:" + e.toString());
            e.printStackTrace();
            return false;
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return true;
    }
}
