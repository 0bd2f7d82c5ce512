package me.dt.libok.download;

import java.io.File;

/**
 * Progress of a {@link DownloadTask}, on the main thread; task_id is the task's URL.
 */
public interface DownloadTaskListener {
    void onStart(String task_id, long total_len, long downloaded_len);

    void onProgress(String task_id, long total_len, long downloaded_len);

    void onFinish(String task_id, File file);

    void onPause(String task_id, long total_len, long downloaded_len);

    void onFailure(String task_id, String error_msg);
}
