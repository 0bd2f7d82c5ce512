package me.elrania.s3library;

/**
 * Callbacks for a transfer's success, failure, cancellation and byte progress.
 */
public interface TransferListener2 {
    void onSuccess(String result);

    void onFailure(Exception exception);

    void onCanceled();

    void onProgress(long bytesCurrent, long bytesTotal);
}
