/*
 * Downloads one sharing message's thumbnail and then its main content on a pool thread, saves each
 * file in the conversation's download folder, and writes the new paths, names and sizes to the
 * database. startDownload runs doDownload through DownloadTask2, and for video over mobile data
 * doDownload can stop before the content step. Outcomes and progress are posted through a Handler
 * to the listener, and those posted runnables also update downloadState. The downloader field
 * holds the current S3 download only while a step runs, which is how cancelDownload reaches it.
 */
package message;

import android.os.Handler;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import app.callhistory.db.DatabaseHelper;
import me.core.app.im.cdn.NewS3FileUploader;
import me.core.app.im.cdn.S3FileDownloader;
import me.core.app.im.manager.UiEventDispatcher;
import me.core.app.im.manager.DTApplication;
import me.core.app.im.manager.MessageFactory;
import me.core.app.im.util.AsyncTask;
import me.core.app.im.util.Ffmpeg;
import me.core.app.im.util.SharedPreferenceUtilVariousStatus;
import me.core.app.im.util.ToolsForAll;
import me.core.app.im.util.ToolsForConnect;
import me.syvovik.app.im.datatype.message.DtS3VideoMessage;
import me.syvovik.app.im.datatype.message.DtSharingContentMessage;
import me.syvovik.app.im.log.TZLog;

/**
 * 消息内容下载器
 */
public class DtMessageContentDownloader {
    /**
     * Its url, name and path fields decide which steps are skipped, and the completion callbacks
     * write new values into them.
     */
    public DtSharingContentMessage message;
    /**
     * Non-null only while a download step is running; cancelDownload stops the download through
     * this field.
     */
    public S3FileDownloader downloader;
    /**
     * Must be set before any notify method runs, because the posted runnables call it without a
     * null check.
     */
    public DownloadListener listener;
    /**
     * 0 after construction and 1 while running. The notify runnables then set it to 2 for failed,
     * 3 for complete and 4 for blocked.
     */
    public int downloadState;
    /**
     * Created in the constructor, so it posts to the constructing thread's Looper, and that thread
     * must have one.
     */
    public Handler handler;

    public interface DownloadListener {
        void onDownloadFailed(DtSharingContentMessage message);

        void onDownloadComplete(DtSharingContentMessage message);

        void onDownloadProgress(DtSharingContentMessage message, int progress);

        void onDownloadBlocked(DtSharingContentMessage message);
    }

    public DtMessageContentDownloader(DtSharingContentMessage message) {
        this.downloadState = 0;
        this.handler = new Handler();
        this.setMessage(message);
    }

    public void startDownload() {
        TZLog.i("DtMessageContentDownloader", "startDownload downloadState = " + this.getDownloadState());
        // Ignored while running (1) or after completion (3), so failed (2) and blocked (4)
        // downloads can be started again. The state is set to 1 before the task is queued.
        if (this.getDownloadState() != 1 && this.getDownloadState() != 3) {
            this.setDownloadState(1);
            new DownloadTask2().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
        }
    }

    public void cancelDownload() {
        TZLog.i("DtMessageContentDownloader", "cancelDownload ");
        // Read once into a local because the worker thread nulls the field when a step ends.
        S3FileDownloader current = this.downloader;
        if (current != null) {
            current.stopDownload();
        }
    }

    /**
     * Returns true when there is nothing to fetch (no content url, or a big clip name already set)
     * or when the download ends without being cancelled. It returns false only on cancel.
     */
    public final boolean downloadContent() {
        TZLog.i("DtMessageContentDownloader", "downloadContent begin content url = " + NewS3FileUploader.urlDecode(this.message.getS3ContentUrl()));
        if (this.message.getS3ContentUrl() == null) {
            return true;
        } else if (this.message.getS3ContentUrl().isEmpty()) {
            return true;
        } else if (this.message.getBigClipName() != null && !this.message.getBigClipName().isEmpty()) {
            return true;
        } else {
            // Type 92 content is saved with the _b.mp4 suffix, and every other type with _b.jpg.
            String downloadFileName = String.valueOf(this.message.getMsgType() == 92 ? "_b.mp4" : "_b.jpg");
            String downloadFilePath = this.buildFileName(downloadFileName);
            // The full path is the conversation's download folder followed by the msgId, timestamp
            // and suffix from buildFileName.
            final String filePath = ToolsForAll.GetDownloadPathOfMessage(this.message.getConversationId()) + downloadFilePath;
            TZLog.d("DtMessageContentDownloader", "downloadContent downloadFilePath " + filePath);
            this.downloader = new S3FileDownloader(filePath, this.message.getS3ContentUrl());
            this.downloader.setDownloaderListener(new S3FileDownloader.DownloadListener2() {

                @Override
                public void onDownloadCanceled() {
                    TZLog.d("DtMessageContentDownloader", "onDownload content canceled ");
                }

                @Override
                public void onDownloadComplete() {
                    TZLog.d("DtMessageContentDownloader", "onDownload content complete ");
                    String path = filePath;
                    // video message: convert the file if it cannot be played as is
                    if (message.getMsgType() == 92) {
                        if (!MessageFactory.canPlayMedia(path)) {
                            Ffmpeg.doTransferAndReplaceVideo(DTApplication.getInstance(), path);
                        }
                    }

                    // Path and name are stored after any conversion and written as field 5. Type
                    // 94 also gets its file size written as field 8.
                    message.setBigClipPath(path);
                    message.setBigClipName(new File(path).getName());
                    DatabaseHelper.getInstance().updateMessageField(message, 5);
                    if (message.getMsgType() == 94) {
                        message.setBigClipSize(ToolsForAll.GetFileSize(path));
                        DatabaseHelper.getInstance().updateMessageField(message, 8);
                    }
                }

                @Override
                public void onDownloadProgress(int progress) {
                    notifyUpdateProgress(progress);
                }

            });
            // The cancel flag is read before release. The finally block releases and clears
            // downloader even if startDownload throws, so cancelDownload never reaches a released
            // downloader.
            boolean bCanceled = false;
            try {
                downloader.startDownload();
                bCanceled = downloader.isCanceled();
            } finally {
                TZLog.d("DtMessageContentDownloader", "release content downloader obj");
                downloader.release();
                downloader = null;
            }

            if(bCanceled){
                return false;
            }

            return true;
        }
    }

    /**
     * Follows the same pattern as downloadContent, but the step is skipped only when the small
     * clip name is set and its file still exists, so a deleted thumbnail is fetched again.
     */
    public final boolean downloadThumbnail() {
        TZLog.i("DtMessageContentDownloader", "downloadThumbnail begin thumbnail url = " + NewS3FileUploader.urlDecode(this.message.getS3ThumbnailUrl()));
        if (this.message.getS3ThumbnailUrl() == null) {
            return true;
        } else if (this.message.getS3ThumbnailUrl().isEmpty()) {
            return true;
        } else if (this.message.getSmallClipName() != null && !this.message.getSmallClipName().isEmpty() &&
                this.message.getSmallClipPath() != null && new File(this.message.getSmallClipPath()).exists()) {
            return true;
        } else {
            String downloadFileName = "_s.jpg";
            // Final because the completion callback stores it as the small clip name, while the
            // small clip path gets the full folder path.
            final String downloadFilePath = this.buildFileName(downloadFileName);
            TZLog.d("DtMessageContentDownloader", "downloadThumbnail downloadFilePath " + downloadFilePath);
            final String filePath = ToolsForAll.GetDownloadPathOfMessage(this.message.getConversationId()) + downloadFilePath;
            this.downloader = new S3FileDownloader(filePath, this.message.getS3ThumbnailUrl());
            this.downloader.setDownloaderListener(new S3FileDownloader.DownloadListener2() {

                @Override
                public void onDownloadProgress(int progress) {
                }

                @Override
                public void onDownloadComplete() {
                    TZLog.d("DtMessageContentDownloader", "onDownload thumbnail complete ");
                    message.setSmallClipPath(filePath);
                    message.setSmallClipName(downloadFilePath);
                    DatabaseHelper.getInstance().updateMessageField(message, 4);
                    // After the path and name are written as field 4, type 91 notifies the UI of
                    // the message, and type 93 also writes the thumbnail size as field 7.
                    switch (message.getMsgType()) {
                        case 91: {
                            UiEventDispatcher.getInstance().notifyNewMessage(message.getConversationUserId(), message);
                            break;
                        }
                        case 93: {
                            message.setSmallClipSize(ToolsForAll.GetFileSize(filePath));
                            DatabaseHelper.getInstance().updateMessageField(message, 7);
                            break;
                        }
                    }
                }

                @Override
                public void onDownloadCanceled() {
                    TZLog.d("DtMessageContentDownloader", "onDownload thumbnail canceled ");
                }

            });

            boolean bCanceled = false;
            try {
                downloader.startDownload();
                bCanceled = downloader.isCanceled();
            } finally {
                TZLog.d("DtMessageContentDownloader", "release thumbnail downloader obj");
                downloader.release();
                downloader = null;
            }

            if(bCanceled){
                return false;
            }

            return true;
        }
    }

    /**
     * Returns true only when both steps finish, and each call notifies exactly one of blocked,
     * complete or failed.
     */
    public final boolean doDownload() {
        TZLog.i("DtMessageContentDownloader", "doDownload begin");
        boolean ret = false;
        // A cancelled thumbnail fails the whole download. The blocking test is evaluated left to
        // right, so the cast to DtS3VideoMessage happens only after the type 92 check.
        if (this.downloadThumbnail()) {
            // video content is not downloaded automatically over mobile data unless allowed
            if (!SharedPreferenceUtilVariousStatus.getAutoDownloadVideoOn3GStatus() && ToolsForConnect.GetConnectedType(DTApplication.getInstance().getBaseContext()) == 0 &&
                    this.message != null && this.message.getMsgType() == 92 &&
                    !((DtS3VideoMessage) this.message).getBContinueBy3G()) {
                // The content is not fetched here; state 4 lets startDownload run again once the
                // setting or the message's continue flag allows it.
                this.notifyDownloadBlocked();
            } else if (this.downloadContent()) {
                ret = true;
                this.notifyDownloadComplete();
                TZLog.i("DtMessageContentDownloader", "doDownload end");
            } else {
                this.notifyDownloadFailed();
            }
        } else {
            this.notifyDownloadFailed();
        }
        return ret;
    }

    /**
     * Builds the msgId, a dash, the time formatted with US-locale digits down to the second, and
     * the suffix; message 42 with _s.jpg gives 42-, then the formatted time, then _s.jpg. Two
     * calls within the same second with the same suffix give the same name.
     */
    public final String buildFileName(String suffixName) {
        DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss", Locale.US);
        String stringDate = formatter.format(new Date());
        String fileName = message.getMsgId() + "-" + stringDate;
        String downloadFilePath = fileName + suffixName;
        return downloadFilePath;
    }

    public final int getDownloadState() {
        return this.downloadState;
    }

    public final void setDownloadState(int downloadState) {
        this.downloadState = downloadState;
    }

    public void setListener(DownloadListener listener) {
        this.listener = listener;
    }

    public void setMessage(DtSharingContentMessage message) {
        this.message = message;
    }

    /**
     * Runs doDownload off the calling thread; outcomes reach the listener through the handler
     * posts.
     */
    public class DownloadTask2 extends AsyncTask<Void, Void, Boolean> {

        public DownloadTask2() {
        }

        @Override
        public Boolean doInBackground(Void... params) {
            TZLog.i("DtMessageContentDownloader", "DownloadTask doInBackground");
            return DtMessageContentDownloader.this.doDownload();
        }
    }
    
    /**
     * The state changes inside the posted runnable after the listener call, so it stays 1 until
     * the handler thread runs it.
     */
    public final void notifyDownloadFailed() {
        handler.post(new Runnable() {

            @Override
            public void run() {
                listener.onDownloadFailed(message);
                setDownloadState(2);
            }

        });
    }

    public final void notifyDownloadComplete() {
        handler.post(new Runnable() {

            @Override
            public void run() {
                listener.onDownloadComplete(message);
                setDownloadState(3);
            }

        });
    }

    public final void notifyDownloadBlocked() {
        handler.post(new Runnable() {

            @Override
            public void run() {
                listener.onDownloadBlocked(message);
                setDownloadState(4);
            }

        });
    }

    /**
     * Called from the content download only, because the thumbnail step ignores progress.
     */
    public final void notifyUpdateProgress(final int progress) {
        TZLog.i("DtMessageContentDownloader", "notifyUpdateProgress progress = " + progress);
        handler.post(new Runnable() {

            @Override
            public void run() {
                TZLog.i("DtMessageContentDownloader", "notifyUpdateProgress listener progress = " + progress);
                listener.onDownloadProgress(message, progress);
            }

        });
    }
}
