/*
 * Static helpers for call recordings: formatting durations as mm:ss, building per-session
 * directories and file paths under SDCardUtil.RecordingPath, choosing a caller display name, and
 * downloading an encrypted recording. downloadToFile chains readStream, AesCipher.decrypt and
 * saveBytesToFile. getRecordingFilePath builds on getRecordingDir, which creates the directory as
 * a side effect. allFilesExist checks that every segment file of an item is on disk.
 */
package callrecording;

import com.zhy.http.okhttp.OkHttpUtils;

import org.apache.commons.lang.exception.ExceptionUtils;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import me.core.app.im.call.recording.CallRecordingItem;
import me.core.app.im.call.recording.RecordingModel;
import me.core.app.im.manager.ContactNameCache;
import me.core.app.im.manager.DTApplication;
import me.core.app.im.util.Global;
import me.core.app.im.util.SDCardUtil;
import me.elrania.app.im.core.R;
import me.syvovik.app.im.log.TZLog;

public abstract class RecordingUtil {
    public static String TAG = "RecordingUtil";

    /**
     * Minutes are taken modulo 60, so whole hours are dropped: 3725 seconds gives 62 minutes and 5
     * seconds, shown as "02:05".
     */
    public static String formatDuration(int durationSeconds) {
        int minutes = durationSeconds / 60;
        int seconds = durationSeconds % 60;
        return String
                .format(Locale.US, "%02d:%02d", minutes % 60, seconds);
    }

    /**
     * Returns the path with a trailing slash and creates the directory if absent. mkdirs also
     * creates parents, so the second check normally finds the parent present. mkdirs reports
     * failure by returning false, which is ignored, so the path is returned even if creation
     * failed.
     */
    public static String getRecordingDir(String sessionId){
        String file_path = SDCardUtil.RecordingPath + sessionId + "/";
        File dir = new File(file_path);

        if (!dir.exists()) {
            TZLog.d(TAG, "GetDownloadPathForVoice...!file.exists()");

            try {
                dir.mkdirs();
            } catch (Exception e) {
                TZLog.e("Exception", "GetDownloadPathForVoice:" + e);
            }
        }
        if (!dir.getParentFile().exists()) {
            TZLog.d(TAG, "GetDownloadPathForVoice...!file.getParentFile().exists()");
            try {
                dir.getParentFile().mkdirs();
            } catch (Exception e) {
                TZLog.e("Exception", "GetDownloadPathForVoice:" + e);
            }
        }
        return file_path;
    }

    /**
     * Names the file "<sessionId>-<1 for outgoing, 0 otherwise>-<timeCreate>.mp3": session "abc",
     * outgoing, time "123" gives "abc-1-123.mp3" inside that session's directory.
     */
    public static String getRecordingFilePath(String sessionId, boolean isOutCall, String timeCreate){
        String fileID = String.format("%s-%s-%s", sessionId, String.valueOf((isOutCall ? 1 : 0)), timeCreate);
        return getRecordingDir(sessionId) + fileID + ".mp3";
    }

    /**
     * A cached contact name yields "Name(peer)". A peer name equal to the literal below becomes
     * the localized unknown-number text when the application instance exists; otherwise the peer
     * name is returned unchanged.
     */
    public static String getCallerDisplayName(Long mContactIdForPhoneNumber, String mPeerDisplayName) {
        String contactNameFromCache = ContactNameCache.getInstance().getName(mContactIdForPhoneNumber);
        if (contactNameFromCache != null && !contactNameFromCache.isEmpty()) {
            return String.format("%s(%s)", contactNameFromCache, mPeerDisplayName);
        }
        if ("99999999999".equals(mPeerDisplayName) && DTApplication.getInstance() != null) {
            return DTApplication.getInstance().getString(R.string.unknown_phone_number);
        }
        return mPeerDisplayName;
    }

    /**
     * Replaces any existing file at the path. Returns false for null data or on
     * FileNotFoundException or IOException; other runtime exceptions propagate.
     */
    public static boolean saveBytesToFile(String filePath, byte[] data){
        try {
            if (data == null) {
                TZLog.i(TAG, "SaveByteInFile...data == null");
                return false;
            }
            File file = new File(filePath);
            if (file.exists()) {
                TZLog.i(TAG, "SaveByteInFile...file.exists() true");
                file.delete();
            }
            file.createNewFile();
            TZLog.i(TAG, "SaveByteInFile...createNewFile ok");

            FileOutputStream fos = new FileOutputStream(file);
            OutputStream bos = new BufferedOutputStream(fos);
            try {
                bos.write(data);
                // Closing the buffered stream writes out its buffer and closes fos; the finally
                // closes fos as well when write throws.
                bos.close();
                fos.flush();
            } finally {
                fos.close();
            }

            TZLog.i(TAG, "SaveByteInFile...success...picPath = " + filePath);
            return true;
        } catch (FileNotFoundException e) {
            TZLog.i(TAG, "SaveByteInFile...FileNotFoundException...");
            e.printStackTrace();
        } catch (IOException e) {
            TZLog.i(TAG, "SaveByteInFile...IOException...");
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Reads in 100-byte chunks until read returns a non-positive count (end of stream gives -1),
     * closes the input stream even on failure, and returns all bytes read.
     */
    public static byte[] readStream(InputStream inStream) throws IOException {
        ByteArrayOutputStream outSteam = new ByteArrayOutputStream();
        byte[] buffer = new byte[100];
        int len = 0;
        try {
            while( (len=inStream.read(buffer, 0, buffer.length)) > 0 ){
                outSteam.write(buffer, 0, len);
            }
        } finally {
            inStream.close();
        }
        outSteam.close();
        return outSteam.toByteArray();
    }

    /**
     * Performs a blocking GET through OkHttp with connect and read timeouts of Global.TimeOut, so
     * on Android it must run off the main thread. Any exception, including network, decryption or
     * a null body, is logged and turns into false.
     */
    public static boolean downloadToFile(String uri, String filePath, byte[] aesKey){
        try{
            InputStream stream = OkHttpUtils.get()
                    .url(uri)
                    .build()
                    .connTimeOut(Global.TimeOut * 1)
                    .readTimeOut(Global.TimeOut * 1)
                    .execute().body().byteStream();
            if(stream != null){
                byte[] showBytes=readStream(stream);
                TZLog.i(TAG, "SaveFileForUrl...data.length="+showBytes.length);

                // The whole body is held in memory and decrypted with aesKey before anything is
                // written.
                byte[] resultBytes = AesCipher.decrypt(aesKey, showBytes);
                TZLog.i(TAG, "SaveFileForUrl...result.length="+resultBytes.length);

                return RecordingUtil.saveBytesToFile(filePath, resultBytes);
            } else{
                TZLog.i(TAG, "SaveFileForUrl...stream==null");
            }
        } catch(Exception e){
            TZLog.e(TAG, "SaveFileForUrl...Exception..." + ExceptionUtils.getStackTrace(e));
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Zero or negative durations give "00:00", the same text formatDuration produces for 0.
     */
    public static String formatDurationOrDefault(int duration) {
        if(duration > 0){
            return formatDuration(duration);
        }else{
            return "00:00";
        }
    }

    /**
     * True only when the item is non-null, has at least one segment, and every segment file
     * exists. It returns false at the first missing file. Null segments or segments with empty
     * paths are not counted, so they also make it false: three segments with one empty path give
     * temp 2, not 3.
     */
    public static boolean allFilesExist(CallRecordingItem item) {
        if (item == null) {
            TZLog.d(TAG, "isShowBtnLayout...item == null");
            return false;
        }

        // Iterates a copy of the item's segment list rather than the item's own list.
        List<RecordingModel> modelList = new ArrayList<RecordingModel>();
        if (item.getModelList() != null && item.getModelList().size() != 0) {
            synchronized(modelList) {
                modelList.addAll(item.getModelList());
            }
        }

        int size = modelList.size();
        if (size == 0) {
            TZLog.d(TAG, "isShowBtnLayout...modelList size == 0");
            return false;
        } else {
            int temp = 0;
            Iterator iterator = modelList.iterator();

            while(iterator.hasNext()) {
                RecordingModel mFilePath = (RecordingModel)iterator.next();
                if (mFilePath != null) {
                    String mFilePath1 = mFilePath.getFilePath();
                    if (mFilePath1 != null && !"".equals(mFilePath1)) {
                        File file = new File(mFilePath1);
                        if (file.exists()) {
                            ++temp;
                        } else {
                            boolean flag = false;
                            TZLog.d(TAG, "isShowBtnLayout...!file.exists()");
                            return flag;
                        }
                    }
                }
            }

            if (size == temp) {
                return true;
            } else {
                TZLog.d(TAG, "isShowBtnLayout...size=" + size + "; temp=" + temp);
                return false;
            }
        }
    }

}
