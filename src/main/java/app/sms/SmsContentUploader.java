/*
 * Uploads a message's media in three stages, one after another, on a pool thread: the small clip
 * (thumbnail), then the big clip (content), then an HTML page built from an asset template that
 * embeds the content URL. A stage is skipped when the message already holds its URL, so a later
 * run starts after the stages that already succeeded. Each successful stage writes its URL to the
 * message and to the database. The uploader field holds only the current stage's transfer, which
 * cancelUpload stops. Progress, cancel and completion reach the listener through a Handler, and
 * uploadState stops a second start.
 */
package app.sms;

import android.os.Handler;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.Locale;

import apptype.UrlConstants;
import me.core.app.im.cdn.NewS3FileUploader;
import me.core.app.im.datatype.message.DTSmsMmsMessage;
import me.core.app.im.manager.AccountManager2;
import me.core.app.im.manager.DTApplication;
import me.core.app.im.manager.MyProfileManager;
import me.core.app.im.tpevent.TpClient;
import me.core.app.im.util.AsyncTask;
import me.core.app.im.util.SDCardUtil;
import me.elrania.app.im.core.R;
import me.syvovik.app.im.log.TZLog;
import me.syvovik.app.im.util.Preconditions;
import org.apache.commons.lang.exception.ExceptionUtils;
import app.callhistory.db.DatabaseHelper;

public class SmsContentUploader {

    /**
     * Created with no looper argument, so it binds to the looper of the thread that constructs the
     * uploader. Every listener callback runs on that thread, so that thread must have a looper.
     */
    public Handler handler = new Handler();
    public DTSmsMmsMessage message;

    private static final String TAG = "SMSContentUploader";
    public UploadListener listener ;

    private static final int STATE_INIT = 0;// upload not started
    private static final int STATE_ING = 1; // upload is in progress
    private static final int STATE_CANCELED2 = 2; // upload is canceled
    private static final int STATE_COMPLETED = 3; // upload is completed
    /**
     * startUpload returns early in STATE_ING and STATE_COMPLETED. STATE_INIT and STATE_CANCELED2
     * let it start a new run, which skips any stage whose URL is already set.
     */
    public int uploadState = STATE_INIT;

    /**
     * Set to the transfer of the stage in progress and read by cancelUpload from another thread.
     * uploadThumbnail resets and clears it in a finally block. uploadContent and uploadHtmlFile do
     * so only after a stage that did not fail.
     */
    public NewS3FileUploader uploader;

    /**
     * All three callbacks are posted through handler. onProgress receives an overall percentage
     * across all stages, not a per-stage one.
     */
    public interface UploadListener{
        void onProgress(DTSmsMmsMessage msg,int progress);
        void onComplete(DTSmsMmsMessage msg);
        void onCanceled(DTSmsMmsMessage msg);
    }

    /**
     * Denominator for overall progress: small clip size plus big clip size plus template size,
     * rebuilt at the start of doUpload. The progress handlers divide by it as a float, so a total
     * of 0 gives NaN or infinity before the int cast rather than an exception.
     */
    public int totalSize ;
    /**
     * Byte count from available() on the template asset stream, used as the weight of the HTML
     * stage. If the asset cannot be opened it keeps its previous value, which starts at 0.
     */
    public int templateSize = 0;
    public SmsContentUploader(DTSmsMmsMessage msg)
    {
        setMessage(msg);
    }

    public DTSmsMmsMessage getMessage() {
        return message;
    }

    public void setListener(UploadListener listener)
    {
        this.listener = listener;
    }

    public void setMessage(DTSmsMmsMessage message) {
        this.message = message;
    }

    /**
     * The state is set before the task is queued, so a second call made before the task begins
     * also returns early. The closing log line marks only the hand-off to the pool; the work
     * continues in doUpload.
     */
    public void startUpload()
    {
        TZLog.i(TAG,"start upload messageId = "+message.getMsgId()+ " user = "+message.getConversationUserId() + " type = "+message.getMsgType() + " uploadState = "+getUploadState());
        if (getUploadState() == STATE_ING || getUploadState() == STATE_COMPLETED) {
            return;
        }

        setUploadState(STATE_ING);
        UploadTask task = new UploadTask();
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        TZLog.i(TAG,"finish upload");
    }

    /**
     * Runs doUpload on the thread pool. The outcome reaches the listener through doUpload's own
     * posts, not through this task's Boolean result.
     */
    public class UploadTask extends AsyncTask<Void,Void,Boolean>
    {

        @Override
        public Boolean doInBackground(Void... params) {
            return doUpload();
        }
    }

    public void cancelUpload()
    {
        TZLog.i(TAG,"cancelUpload messageId = "+message.getMsgId()+ " user = "+ message.getConversationUserId()+" type = "+message.getMsgType());
        // Only the transfer of the current stage is canceled; that stage then reports failure and
        // doUpload posts onCanceled. Between stages uploader is null and this call does nothing.
        NewS3FileUploader current = uploader;
        // The field is copied to a local first, so the worker thread clearing uploader between the
        // check and the call cannot cause a null dereference.
        if (current != null){
            current.cancelTransfer();
        }
    }

    /**
     * Maps build type 1 to "0" and every other value to "1". buildHtmlContent writes the result
     * into the page as the product flag.
     */
    public String getBuildTypeFlag()
    {
        if (TpClient.getBuildType() == 1) {
            return "0";
        } else {
            return "1";
        }
    }

    /**
     * Second stage: uploads the big clip under the message key with suffix "_1", but only when no
     * content URL is stored yet. isFailed is read right after startUpload, so the code uses that
     * call as blocking until the transfer ends; on success the listener has already stored the
     * URL. Returns false only when the transfer failed, which includes a cancel.
     */
    public boolean uploadContent()
    {
        TZLog.i(TAG,"begin upload content url = "+message.getContentUrl());
        if (message.getContentUrl().isEmpty()) {
            TZLog.i(TAG,"doUpload start upload content path = "+message.getBigClipPath());
            uploader = new NewS3FileUploader(message.getBigClipPath(),false);
            String remoteKey = SmsUtil.getSmsMessageKey(message) + "_1";
            uploader.setRemoteKey(remoteKey);
            uploader.setTransferMode(32);
            uploader.setTransferFlags(6);
            uploader.setListener(new NewS3FileUploader.UploadListener() {
                @Override
                public void onSuccess(String fileUrl) {
                    TZLog.i(TAG,"onComplete content url = "+fileUrl);
                    // The URL is set on the message before processContentUrlSignature receives the
                    // message, and the database write comes after it, so the saved row reflects
                    // whatever that step changes.
                    message.setContentUrl(fileUrl);
                    SmsUtil.processContentUrlSignature(message);
                    DatabaseHelper.getInstance().updateMmsMessageUrls(message);
                }

                @Override
                public void onProgress(int progress) {
                    TZLog.d(TAG,"onUpdateProgress content progress = "+progress);
                    // Counts the thumbnail as already sent. Example: small 100, big 800, template
                    // 100, total 1000. Stage progress 50 gives 400 + 100 = 500 bytes, which is 50
                    // percent overall.
                    int hasDownloadSize = (int)((progress / 100.0) * message.getBigClipSize());
                    hasDownloadSize +=message.getSmallClipSize();
                    progress = (int)(((float)hasDownloadSize / (float)totalSize) * 100);
                    notifyProgress(progress);
                }

                @Override
                public void onCanceled() {
                    TZLog.i(TAG,"onCanceled content canceled");
                }
            });
            uploader.startUpload();
            if (uploader.isFailed())
            {
                TZLog.i(TAG,"User canceled upload content");
                return false;
            }
            uploader.reset();
            uploader = null;
        }

        TZLog.i(TAG,"end upload content url = "+message.getContentUrl());
        return true;
    }

    public boolean uploadThumbnail()
    {
        TZLog.i(TAG,"begin upload thumbnail url = "+message.getThumbnailUrl());
        if (message.getThumbnailUrl().isEmpty())
        {
            TZLog.i(TAG,"doUpload start upload thumbnail path = "+ message.getSmallClipPath());
            uploader = new NewS3FileUploader(message.getSmallClipPath(),false);
            String remoteKey = SmsUtil.getSmsMessageKey(message) + "_0";
            uploader.setRemoteKey(remoteKey);
            uploader.setTransferMode(32);
            uploader.setTransferFlags(6);
            uploader.setListener(new NewS3FileUploader.UploadListener() {
                @Override
                public void onSuccess(String fileUrl) {
                    TZLog.i(TAG,"onComplete thumbnail url = "+fileUrl);
                    message.setThumbnailUrl(fileUrl);
                    DatabaseHelper.getInstance().updateMmsMessageUrls(message);
                }

                @Override
                public void onProgress(int progress) {
                    TZLog.d(TAG,"onUpdateProgress thumbnial progress = "+progress);
                    // The thumbnail is the first stage, so only its own share counts. With small
                    // 100 and total 1000, stage progress 50 gives 50 bytes, which is 5 percent.
                    // The int cast inside the float drops the fraction before the final cast.
                    int hasDownloadSize = (int)(((double)progress / 100.0) * message.getSmallClipSize());
                    float value =(int)(((float)hasDownloadSize/(float)totalSize) * 100);
                    notifyProgress ((int)(value));
                }

                @Override
                public void onCanceled() {
                    TZLog.i(TAG,"onCanceled thumbnial canceled");
                }
            });
            // The finally block resets and clears the uploader on both the failed path and the
            // successful path, so after this stage cancelUpload finds nothing to cancel.
            try {
                uploader.startUpload();
                if (uploader.isFailed()){
                    TZLog.i(TAG,"User canceled upload thumbnail");
                    return false;
                }
            }
            finally {
                uploader.reset();
                uploader = null;
            }
            TZLog.i(TAG,"doUpload end upload thumbnail ");
        }

        TZLog.i(TAG,"end upload thumbnail url = "+message.getThumbnailUrl());
        return true;
    }

    /**
     * Fills the template with String.format in a fixed order: type code, escaped sender name,
     * timestamp, content URL, escaped width, escaped height, token, product flag and the extra
     * parameter, so the template's format specifiers must match that order and count. Width and
     * height are the fourth and fifth '#'-separated fields of the content; with fewer than five
     * fields both are "0". The "{SERVER}" placeholder is replaced literally after formatting, not
     * by the format step.
     */
    public String buildHtmlContent(String htmlTpl)
    {
        String content = message.getContent();
        String[] sections = content.split("#");
        String width = "0";
        String height ="0";
        if (sections.length >=5){
            width = sections[3];
            height = sections[4];
        }

        int msgType = SmsUtil.toContentTypeCode(message.getMsgType());
        String fromName = MyProfileManager.getProfile().getFullName();
        // A null or empty profile name falls back to the localized id label joined with the
        // account's id.
        if (TextUtils.isEmpty(fromName)){
            fromName = DTApplication.getInstance().getResources().getString(R.string.elrania_id)+ AccountManager2.getInstance().getElraniaId();
        }

        String content_url = SmsUtil.getBigContentUrl(message);
        String prod_type = getBuildTypeFlag();
        String server_url = SmsUtil.getServerUrl();
        String sender = SmsUtil.getConversationId(message);

        String mmsToken = sender;
        // messages from this sender number carry no mms token
        if ("140800000000".equals(message.getFromPhoneNumber())) {
            mmsToken = "";
        }

        String result = String.format(Locale.US,htmlTpl, msgType+"" , TextUtils.htmlEncode(fromName), message.getMsgTimestamp()+"",content_url,TextUtils.htmlEncode(width),TextUtils.htmlEncode(height),mmsToken,prod_type,UrlConstants.TEMPLATE_EXTRA_PARAM);
        result = result.replace("{SERVER}",server_url);

        // keep the token that was written into the html
        message.setMmsToken(mmsToken);
        return result;
    }

    /**
     * Uses the app's external files directory when a card is reported present and that directory
     * is available; otherwise it uses the internal files directory. The HTML file is written here
     * before upload.
     */
    public final String getStorageDir()
    {
        String storageDir = null;
        File tmpDirFile = null;
        if (SDCardUtil.hasSDCard()) {
            tmpDirFile = DTApplication.getInstance().getExternalFilesDir(null);
        }
        if (tmpDirFile == null) {
            tmpDirFile = DTApplication.getInstance().getFilesDir();
        }
        storageDir = tmpDirFile.getAbsolutePath();
        return storageDir;
    }

    /**
     * Maps the message type to its file name under sms_template in the assets. For any other type
     * it fails the state check and, if that check does not stop execution, returns an empty name.
     */
    public final String getTemplateName(int msgType)
    {
        if (msgType == 17){
            return "sms_image_template.html";
        }
        else if (msgType == 19){
            return "sms_video_template.html";
        }
        else if (msgType == 18){
            return "sms_map_template.html";
        }
        else if (msgType == 336){
            return "sms_voice_template.html";
        }
        else
        {
            Preconditions.checkState("unknown msg type",false);
            return "";
        }
    }

    /**
     * Third stage, run only when no HTML URL is stored. It reads the template, fills it through
     * buildHtmlContent, writes it to a file named by timestamp, then uploads that file with public
     * access under a generated name. Any exception while building the file is logged and gives
     * false, which doUpload reports as a cancel. The local file is deleted only in the success
     * listener.
     */
    public final boolean uploadHtmlFile()
    {
        TZLog.i(TAG,"begin upload html file url = "+message.getHtmlfileUrl());
        if(message.getHtmlfileUrl().isEmpty())
        {
            TZLog.i(TAG,"start upload html ");
            String templateName = getTemplateName(message.getMsgType());
            long currentTime = System.currentTimeMillis();
            final String filePath = getStorageDir()+"/"+currentTime+"_"+templateName;
            BufferedReader bufferedReader = null;
            BufferedWriter bufferedWriter = null;
            try {

                InputStream is = DTApplication.getInstance().getAssets().open("sms_template/"+templateName);
                // The buffer is sized from available() and filled by one read. The string is cut
                // to the count actually read, so a read returning -1 gives an empty template
                // instead of an exception.
                char[] input = new char[is.available()];
                bufferedReader = new BufferedReader(new InputStreamReader(is));
                int len = bufferedReader.read(input);
                String htmlTemplate = new String(input, 0, Math.max(len, 0));
                FileOutputStream fileOutputStream = new FileOutputStream(filePath);
                OutputStreamWriter outputStreamWriter = new OutputStreamWriter(fileOutputStream);
                bufferedWriter = new BufferedWriter(outputStreamWriter);

                htmlTemplate = buildHtmlContent(htmlTemplate);
                char[] htmlData = htmlTemplate.toCharArray();
                // The writer is flushed only by close in the finally block below. That runs before
                // the upload starts, so the uploaded file holds the full page.
                bufferedWriter.write(htmlData);
            }
            catch (Throwable e)
            {
                TZLog.e(TAG,"generate template file exception = "+ ExceptionUtils.getStackTrace(e));
                return false;
            }
            finally {
                if (bufferedReader != null) {
                    try {
                        bufferedReader.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                if (bufferedWriter != null){
                    try {
                        bufferedWriter.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            TZLog.i(TAG, "begin upload html template file "+ filePath);
            uploader = new NewS3FileUploader(filePath,false);
            String remoteKey = SmsUtil.generateHtmlFileName() ;
            uploader.setRemoteKey(remoteKey);
            uploader.setTransferMode(1);
            uploader.setTransferFlags(1);
            uploader.setPublicAccess(true);
            uploader.setListener(new NewS3FileUploader.UploadListener() {
                @Override
                public void onSuccess(String fileUrl) {
                    TZLog.i(TAG,"on complete upload html file url = "+fileUrl);
                    // Only the first "https" occurrence is replaced, and this happens before the
                    // host checks below run.
                    String newUrl = fileUrl.replaceFirst("https","http");
                    // other packages serve the page from the alternate host
                    if (!isStandardPackage())
                    {
                        // Because "ndl.alpha.example" contains "dl.alpha.example", this
                        // replacement also turns that host into "ndl.beta.example".
                        if (newUrl.contains("dl.alpha.example")) {
                            newUrl = newUrl.replace("dl.alpha.example", "dl.beta.example");
                        }
                    }

                    if (!isStandardPackage())
                    {
                        if (newUrl.contains("ndl.alpha.example") && !newUrl.startsWith("https")) {
                            newUrl = newUrl.replace("ndl.alpha.example", "ndl.beta.example");
                        }
                    }

                    message.setHtmlfileUrl(newUrl);
                    DatabaseHelper.getInstance().updateMmsMessageUrls(message);
                    // The local copy is removed only after the URL is saved. File.delete reports
                    // failure by returning false, so the catch handles only errors that are
                    // thrown.
                    try {
                        File f = new File(filePath);
                        f.delete();
                    } catch (Throwable ex)
                    {
                        Preconditions.checkState("delete file failed "+filePath, false);
                    } }

                @Override
                public void onProgress(int progress) {
                    TZLog.d(TAG,"on update html file progress = "+progress);
                    // Counts the thumbnail and content as done. Example: small 100, big 800,
                    // template 100, total 1000. Stage progress 40 gives 40 + 100 + 800 = 940
                    // bytes, which is 94 percent.
                    int hasUpdateSize = (int)(((double)progress/100.0) * templateSize);
                    hasUpdateSize += message.getSmallClipSize();
                    hasUpdateSize += message.getBigClipSize();
                    float value = (int)(((float)hasUpdateSize/(float)totalSize) * 100);
                    notifyProgress((int)(value));
                }

                @Override
                public void onCanceled() {
                    TZLog.i(TAG,"on canceled upload html file canceled");
                }
            });

            // As in the content stage, on failure the method returns with uploader still holding
            // this stage's transfer.
            uploader.startUpload();
            if (uploader.isFailed())
            {
                TZLog.i(TAG,"User canceled upload html file");
                return false;
            }

            uploader.reset();
            uploader = null;
            TZLog.i(TAG, "end upload html template file ");
         }

        TZLog.i(TAG,"end upload template url = "+message.getHtmlfileUrl());
        return true;
    }


    /**
     * Runs the stages in order and stops at the first that returns false, posting onCanceled for
     * it, so a failed transfer and a user cancel reach the listener the same way. totalSize counts
     * all stages, including those skipped because their URL exists, so the progress of a resumed
     * run starts above zero.
     */
    public final boolean doUpload()
    {
        TZLog.i(TAG,"Begin doUpload");
        totalSize = message.getSmallClipSize() + message.getBigClipSize();
        String templateName = getTemplateName(message.getMsgType());
        // If the template asset cannot be opened, the trace is printed and the total holds only
        // the two clip sizes.
        try {
            InputStream is = DTApplication.getInstance().getAssets().open("sms_template/" + templateName);
            templateSize = is.available();
            totalSize += templateSize;
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        TZLog.d(TAG,"upload total size = "+totalSize);
        if (!uploadThumbnail()){
            notifyCanceled();
            return false;
        }

        if (!uploadContent()){
            notifyCanceled();
            return false;
        }

        if (!uploadHtmlFile())
        {
            notifyCanceled();
            return false;
        }

        // Posted only after all three stages succeed. The state becomes STATE_COMPLETED only if a
        // listener is attached when the post runs. Without one, a later startUpload runs again and
        // skips every stage.
        handler.post(new Runnable() {
            @Override
            public void run() {
                UploadListener listener = SmsContentUploader.this.listener;
                if (listener != null){
                    listener.onComplete(message);
                    setUploadState(STATE_COMPLETED);
                }
            }
        });

        TZLog.i(TAG,"End doUpload");
        return true;
    }

    public final int getUploadState() {
        return uploadState;
    }

    public final void setUploadState(int uploadState) {
        this.uploadState = uploadState;
    }

    /**
     * The listener field is read when the post runs, not when this is called, so a listener set or
     * cleared in between decides who gets the value.
     */
    public final void notifyProgress(final int progress)
    {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null){
                    listener.onProgress(message,progress);
                }
            }
        });
    }

    /**
     * Goes through the same handler as progress, so it arrives after any progress posts already
     * queued.
     */
    public final void notifyCanceled()
    {
        TZLog.d(TAG,"notify upload canceled");
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null){
                    listener.onCanceled(message);
                }
                // Unlike on completion, the state changes even when no listener is attached.
                setUploadState(STATE_CANCELED2);
            }
        });
    }

    /**
     * Compares the running app's package name with a fixed name. The HTML upload listener uses the
     * result to decide whether to rewrite the host.
     */
    public final boolean isStandardPackage() {
        return "me.core.app.im".equals(DTApplication.getInstance()
                .getApplicationInfo().packageName);
    }

}
