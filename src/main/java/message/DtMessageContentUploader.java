package message;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import app.callhistory.db.DatabaseHelper;
import me.core.app.im.cdn.NewS3FileUploader;
import me.syvovik.app.im.datatype.message.DtSharingContentMessage;
import me.syvovik.app.im.log.TZLog;

/**
 * Uploads a message's thumbnail (small clip) and then its content (big clip) to storage, each
 * only while its url is still missing. The urls are stored on the message and in the database;
 * the listener hears progress, completion or cancellation on the main thread.
 */
public class DtMessageContentUploader {
    private static final String TAG = "DtMessageContentUploader";
    public final DtSharingContentMessage message;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private UploadListener listener;
    private volatile NewS3FileUploader uploader;
    private volatile boolean canceled;
    private boolean running;

    public interface UploadListener {
        void onUploadProgress(DtSharingContentMessage message, int progress);

        void onUploadComplete(DtSharingContentMessage message);

        void onCanceled(DtSharingContentMessage message);
    }

    public DtMessageContentUploader(DtSharingContentMessage message) {
        this.message = message;
    }

    public void setListener(UploadListener listener) {
        this.listener = listener;
    }

    public void startUpload() {
        if (running) {
            return;
        }
        running = true;
        canceled = false;
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                final boolean done = uploadThumbnail() && uploadContent();
                running = false;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener == null) {
                            return;
                        }
                        if (done) {
                            listener.onUploadComplete(message);
                        } else {
                            listener.onCanceled(message);
                        }
                    }
                });
            }
        });
    }

    /** Stops the transfer now running; the upload then reports canceled. */
    public void cancelUpload() {
        canceled = true;
        NewS3FileUploader current = uploader;
        if (current != null) {
            current.cancelTransfer();
        }
    }

    public boolean uploadThumbnail() {
        if (message.getS3ThumbnailUrl() != null && !message.getS3ThumbnailUrl().isEmpty()) {
            return true;
        }
        String url = upload(message.getSmallClipPath(), "_0", 0, 50);
        if (url == null) {
            return false;
        }
        message.setS3ThumbnailUrl(url);
        DatabaseHelper.getInstance().updateSharingContentUrls(message);
        return true;
    }

    public boolean uploadContent() {
        if (message.getS3ContentUrl() != null && !message.getS3ContentUrl().isEmpty()) {
            return true;
        }
        String url = upload(message.getBigClipPath(), "_1", 50, 50);
        if (url == null) {
            return false;
        }
        message.setS3ContentUrl(url);
        DatabaseHelper.getInstance().updateSharingContentUrls(message);
        return true;
    }

    /** The uploaded file's url, or null when the upload failed or was canceled. */
    private String upload(String path, String keySuffix, final int progressBase, final int progressShare) {
        final String[] url = new String[1];
        uploader = new NewS3FileUploader(path, false);
        uploader.setRemoteKey(message.getSenderId() + "_" + message.getMsgId() + keySuffix);
        uploader.setListener(new NewS3FileUploader.UploadListener() {
            @Override
            public void onSuccess(String fileURL) {
                url[0] = fileURL;
            }

            @Override
            public void onProgress(final int percent) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onUploadProgress(message, progressBase + percent * progressShare / 100);
                        }
                    }
                });
            }

            @Override
            public void onCanceled() {
                TZLog.i(TAG, "upload canceled msgId=" + message.getMsgId());
            }
        });
        if (canceled) {
            uploader = null;
            return null;
        }
        uploader.startUpload();
        boolean failed = uploader.isFailed();
        uploader = null;
        return failed ? null : url[0];
    }
}
