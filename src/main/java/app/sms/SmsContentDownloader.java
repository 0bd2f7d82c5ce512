/*
 * Downloads the files of one SMS/MMS message: the thumbnail first, then the main content. The
 * files go into the conversation's download folder, and their paths and names are written back to
 * the message and to the database. startDownload runs doDownload on an AsyncTask thread pool.
 * Progress and the final outcome are posted through a Handler to the listener, and the posted code
 * also records the state. The listener must be set before any result is posted, because the posted
 * runnables call it without a null check.
 */
package app.sms;

import android.os.Handler;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import app.callhistory.db.DatabaseHelper;
import me.core.app.im.cdn.NewS3FileUploader;
import me.core.app.im.cdn.S3FileDownloader;
import me.core.app.im.datatype.message.DTSmsMmsMessage;
import me.core.app.im.manager.DTApplication;
import me.core.app.im.util.AsyncTask;
import me.core.app.im.util.SharedPreferenceUtilVariousStatus;
import me.core.app.im.util.ToolsForAll;
import me.core.app.im.util.ToolsForConnect;
import me.syvovik.app.im.log.TZLog;

public class SmsContentDownloader {

    /**
     * Supplies the URLs, type and ids, and gets the local paths and names written back on
     * completion.
     */
    public DTSmsMmsMessage message;
    
    public DownloadListener listener;

    /**
     * Set to downloading on the caller's thread; outcome states are set later on the handler's
     * thread.
     */
    public int downloadState = DOWNLOAD_STATE_NOTHING;

    /**
     * Holds the active downloader only while one step runs; it is null between and after steps.
     */
    public S3FileDownloader downloader;
    
    /**
     * Bound to the Looper of the thread that constructs this object, so every listener callback
     * runs on that thread.
     */
    public Handler handler = new Handler();

    /**
     * Runs the whole download chain off the caller's thread.
     */
    public class DownloadTask2 extends AsyncTask<Void, Void, Boolean> {
        @Override
        public Boolean doInBackground(Void... params) {
            return doDownload();
        }
    }
    
    // download state
    private static final int DOWNLOAD_STATE_NOTHING = 0;
    private static final int DOWNLOAD_STATE_DOWNLOADING = 1;
    private static final int DOWNLOAD_STATE_FAILED = 2;
    private static final int DOWNLOAD_STATE_COMPLETED = 3;
    private static final int DOWNLOAD_STATE_AUTO_DOWNLOAD_BLOCKED = 4;
    
    
    /**
     * All four callbacks are delivered on the handler's thread.
     */
    public interface DownloadListener {
        void onDownloadComplete(DTSmsMmsMessage message);

        void onDownloadFailed(DTSmsMmsMessage message);

        void onAutoDownloadBlocked(DTSmsMmsMessage message);
        
        void onDownloadProgress(DTSmsMmsMessage message, int progress);
    }

    public SmsContentDownloader(DTSmsMmsMessage message) {
        setMessage(message);
    }

    public void startDownload() {
        TZLog.i("SMSContentDownloader", "startDownload downloadState = " + getDownloadState());

        // A new run starts only from the nothing, failed or blocked state, so a finished or
        // running download is never repeated. The state is set before the task is queued, so a
        // second call in between starts nothing.
        if (getDownloadState() != DOWNLOAD_STATE_DOWNLOADING && getDownloadState() != DOWNLOAD_STATE_COMPLETED) {
            updateDownloadState(DOWNLOAD_STATE_DOWNLOADING);
            new DownloadTask2().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }
    
    public void cancelDownload() {
        TZLog.i("SMSContentDownloader", "cancelDownload ");
        // A local copy is taken because the worker nulls the field in its finally blocks. If the
        // stopped downloader then reports isCanceled, the current step returns false and
        // doDownload posts a failure.
        S3FileDownloader current = downloader;
        if (current != null) {
            current.stopDownload();
        }
    }

    /**
     * Steps run in order: thumbnail, then the network check, then content. Each early exit posts
     * exactly one outcome.
     */
    public final boolean doDownload() {
        TZLog.i("SMSContentDownloader", "doDownload begin");
        // download thumbnail first
        if (!downloadThumbnail()) {
            notifyFailed();
            return false;
        }

        // This check runs only when the auto-download setting is off. For type 19 messages without
        // the continue flag, a connected type of 0 stops before the content step and posts
        // blocked; the thumbnail is already saved.
        if (!SharedPreferenceUtilVariousStatus.getAutoDownloadVideoOn3GStatus()) {
            int currentNetType = ToolsForConnect.GetConnectedType(DTApplication.getInstance().getBaseContext());
            if (currentNetType == 0) {
                // video messages are not downloaded automatically unless allowed
                if (message != null && !message.getBContinueBy3G() && message.getMsgType() == 19) {
                    notifyAutoDownloadBlocked();
                    return false;
                }
            }
        }

        // download big clip
        if (!downloadContent()) {
            notifyFailed();
            return false;
        }

        notifyComplete();
        
        TZLog.i("SMSContentDownloader", "doDownload end");
        return true;
    }

    public final boolean downloadContent() {
        TZLog.i("SMSContentDownloader", "downloadContent begin content url = " + NewS3FileUploader.urlDecode(message.getContentUrl()));

        // A missing URL, or a big clip name already recorded from an earlier run, counts as
        // success with no network work.
        if (message.getContentUrl() == null)
            return true;
        if (message.getContentUrl().isEmpty())
            return true;
        if (message.getBigClipName() != null && !message.getBigClipName().isEmpty())
            return true;

        // The extension comes from the message type: 19 gives "_b.mp4", 336 gives "_b.mp3", and
        // any other type keeps "_b.jpg".
        String extNameString = "_b.jpg";
        if (message.getMsgType() == 19) {
            extNameString = "_b.mp4";
        }

        if (message.getMsgType() == 336) {
            extNameString = "_b.mp3";
        }

        final String fileName = buildFileName(extNameString);
        final String downloadFilePath = ToolsForAll.GetDownloadPathOfMessage(message.getConversationId())
                + fileName;
        TZLog.d("SMSContentDownloader", "downloadContent downloadFilePath " + downloadFilePath);
        downloader = new S3FileDownloader(downloadFilePath, message.getContentUrl());
        downloader.setDownloaderListener(new S3FileDownloader.DownloadListener2() {
            @Override
            public void onDownloadProgress(int progress) {
                postProgress(progress);
            }

            @Override
            public void onDownloadComplete() {
                TZLog.d("SMSContentDownloader", "onDownload content complete ");
                // Recording the name here is what makes the skip check above pass on a later run.
                // Type 336 also stores the voice path and updates field 6 instead of 5.
                message.setBigClipPath(downloadFilePath);
                message.setBigClipName(fileName);
                if (message.getMsgType() == 336) {
                    message.setVoicePath(downloadFilePath);
                    DatabaseHelper.getInstance().updateMessageField(message, 6);
                } else {
                    DatabaseHelper.getInstance().updateMessageField(message, 5);
                }
            }

            @Override
            public void onDownloadCanceled() {
                TZLog.d("SMSContentDownloader", "onDownload content canceled ");
            }
        });

        // This runs on the worker thread. The check after startDownload turns a cancellation into
        // a failed step. The finally block releases the downloader and clears the field, even when
        // an exception is thrown.
        try {
            downloader.startDownload();
            if (downloader.isCanceled()) {
                return false;
            }
        } finally {
            TZLog.d("SMSContentDownloader", "release content downloader obj");
            downloader.release();
            downloader = null;
        }
        return true;
    }

    // download small clip
    public final boolean downloadThumbnail() {
        // Follows the same skip, name and release rules as downloadContent, using the thumbnail
        // URL, the small clip name and "_s.jpg". Progress is not forwarded, and completion updates
        // field 4.
        TZLog.i("SMSContentDownloader", "downloadThumbnail begin thumbnail url = " + NewS3FileUploader.urlDecode(message.getThumbnailUrl()));

        if (message.getThumbnailUrl() == null)
            return true;
        if (message.getThumbnailUrl().isEmpty())
            return true;
        if (message.getSmallClipName() != null && !message.getSmallClipName().isEmpty())
            return true;

        final String fileName = buildFileName("_s.jpg");
        TZLog.d("SMSContentDownloader", "downloadThumbnail downloadFilePath " + fileName);
        final String downloadFilePath = ToolsForAll.GetDownloadPathOfMessage(message.getConversationId()) + fileName;
        downloader = new S3FileDownloader(downloadFilePath, message.getThumbnailUrl());
        downloader.setDownloaderListener(new S3FileDownloader.DownloadListener2() {
            @Override
            public void onDownloadProgress(int progress) {
                
            }

            @Override
            public void onDownloadComplete() {
                TZLog.d("SMSContentDownloader", "onDownload thumbnail complete ");
                message.setSmallClipPath(downloadFilePath);
                message.setSmallClipName(fileName);
                DatabaseHelper.getInstance().updateMessageField(message, 4);
            }

            @Override
            public void onDownloadCanceled() {
                TZLog.d("SMSContentDownloader", "onDownload thumbnail canceled ");
            }
        });

        try {
            downloader.startDownload();
            if (downloader.isCanceled()) {
                return false;
            }
        } finally {
            TZLog.d("SMSContentDownloader", "release thumbnail downloader obj");
            downloader.release();
            downloader = null;
        }
        return true;
    }

    /**
     * The name is the message id, a dash, and a timestamp to the second formatted with Locale.US
     * for ASCII digits. For example, id 42 gives "42-" followed by the timestamp and the
     * extension.
     */
    public final String buildFileName(String extName) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss", Locale.US);
        Date date = new Date();
        String fileName = message.getMsgId() + "-" + dateFormat.format(date);
        return fileName + extName;
    }
    
    public void setListener(DownloadListener listener) {
        this.listener = listener;
    }

    public void setMessage(DTSmsMmsMessage message) {
        this.message = message;
    }
    
    public final int getDownloadState() {
        return downloadState;
    }
    
    public final void updateDownloadState(int downloadState) {
        this.downloadState = downloadState;
    }
    
    public final void notifyFailed() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The listener runs before the state changes, so inside the callback
                // getDownloadState still reports downloading.
                listener.onDownloadFailed(message);
                updateDownloadState(DOWNLOAD_STATE_FAILED);
            }
        });
    }
    
    public final void notifyComplete() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onDownloadComplete(message);
                updateDownloadState(DOWNLOAD_STATE_COMPLETED);
            }
        });
    }
    
    public final void notifyAutoDownloadBlocked() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onAutoDownloadBlocked(message);
                updateDownloadState(DOWNLOAD_STATE_AUTO_DOWNLOAD_BLOCKED);
            }
        });
    }
    
    public final void postProgress(final int progress) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Progress is only forwarded; the download state is left unchanged.
                listener.onDownloadProgress(message, progress);
            }
        });
    }

}
