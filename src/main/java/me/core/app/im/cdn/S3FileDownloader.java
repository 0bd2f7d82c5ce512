/*
 * Downloads one remote file to a local path and reports through DownloadListener2. With an access
 * key the transfer goes to the native client in one blocking call; otherwise the presigned URL is
 * fetched over HttpURLConnection in 10 KB chunks on the calling thread. stopDownload may come from
 * another thread: it reports onDownloadCanceled itself and sets a flag that the loop checks after
 * each read. Failures are also reported as onDownloadCanceled, and a listener must be set before
 * either startDownload or stopDownload is called.
 */
package me.core.app.im.cdn;

import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import me.core.app.im.tpevent.TpClient;
import me.syvovik.app.im.cdn.TZContentDownloaderForJNI;
import me.syvovik.app.im.log.TZLog;

public class S3FileDownloader {
    private static final String TAG = "S3FileDownloader";
    /**
     * Written by stopDownload and release and read by the download loop. It is volatile so that a
     * stop from another thread is seen.
     */
    private volatile boolean mIsCanceled = false;
    private String mPresignedUrl;
    private String mDownloadFilePath;
    private String mKey;

    private DownloadListener2 mListener;

    /** Downloads from the user's storage space: presignedUrl is its root url, accessKey the key. */
    public S3FileDownloader(String downloadFilePath, String presignedUrl, String accessKey, String serectKey){
        this.mDownloadFilePath = downloadFilePath;
        this.mPresignedUrl = presignedUrl;
        this.mKey = accessKey;
    }

    /**
     * Without a key, startDownload takes the HTTP path.
     */
    public S3FileDownloader(String downloadFilePath, String presignedUrl){
        this.mDownloadFilePath = downloadFilePath;
        this.mPresignedUrl = presignedUrl;
    }

    private void closeIO(InputStream in, OutputStream out){
        try {
            if ( in != null){
                in.close();
            }
            if ( out != null){
                out.close();
            }
        }catch (IOException ex){
            TZLog.e(TAG, Log.getStackTraceString(ex));
        }
    }
    public boolean isCanceled(){
        return mIsCanceled;
    }

    public void release() {
        // Clears an earlier stop, so that another startDownload can run to the end.
        mIsCanceled = false;
    }

    public void setDownloaderListener(DownloadListener2 listener){
        this.mListener = listener;
    }

    public void startDownload(){
        // A file of the storage space comes through the core's storage, at once.
        if (mKey != null) {
            boolean downloaded = new TZContentDownloaderForJNI().nativeDownloadFile(TpClient.getInstance().getNativeClientPtr(), mPresignedUrl, mKey, mDownloadFilePath);
            if (isCanceled()) {
                return; // stopped meanwhile: as in the read loop below, the listener hears no more
            }
            if (downloaded) {
                mListener.onDownloadComplete();
            } else {
                mListener.onDownloadCanceled();
            }
            return;
        }
        FileOutputStream fileOutput = null;
        InputStream inputStream = null;
        HttpURLConnection urlConnection = null;
        try {
            URL url = new URL(mPresignedUrl);
            urlConnection = (HttpURLConnection) url.openConnection();
            // Connect and each read wait at most 30 seconds, after which an IOException ends the
            // download.
            urlConnection.setReadTimeout(30000); //milliseconds
            urlConnection.setConnectTimeout(30000); //milliseconds
            urlConnection.connect();
            // This is -1 when the server sends no length. Progress then stays 0 and is never
            // reported.
            long fileSize = urlConnection.getContentLength();
            {
                byte[] buffer = new byte[1024*10];
                int bufferLength = 0; //used to store a temporary size of the buffer
                File file = new File(mDownloadFilePath);
                fileOutput = new FileOutputStream(file);
                inputStream = urlConnection.getInputStream();
                long total = 0; // download size counter
                int downloadProgressBeforeNotify = 0; // the counter of progress, only notify change
                while ((bufferLength = inputStream.read(buffer)) != -1) {
                    // The check comes after a read, so a stop discards the chunk just read and
                    // returns without any listener call.
                    if ( isCanceled() )
                    {
                        closeIO(inputStream, fileOutput);
                        return;
                    }
                    fileOutput.write(buffer, 0, bufferLength);
                    total += bufferLength;
                    int currentCompleteProgress = fileSize > 0 ? (int)((total * 100)/fileSize) : 0; // the percent of file download, int only
                    // Only multiples of 10 that differ from the previous chunk's percent are
                    // reported. Example: with fileSize 102400, a total of 10240 gives 10 and is
                    // reported, while a chunk moving from 25 to 35 reports nothing.
                    if (currentCompleteProgress % 10 == 0 && currentCompleteProgress != downloadProgressBeforeNotify) {
                        TZLog.d(TAG, "onDownloadProgress progress = " + currentCompleteProgress + " file size :" + fileSize + " download size: " + total + " read buffer size is " + bufferLength);
                        mListener.onDownloadProgress(currentCompleteProgress);
                    }
                    // This is updated every chunk, so a percent that repeats over several chunks
                    // is reported once.
                    downloadProgressBeforeNotify = currentCompleteProgress;
                } // end while
                closeIO(inputStream, fileOutput);
            }
            TZLog.d(TAG, "onDownloadComplete, downloaded file size is " + (new File(mDownloadFilePath)).length());
            mListener.onDownloadComplete();
        }catch(IOException ex){
            TZLog.e(TAG, Log.getStackTraceString(ex));
            closeIO(inputStream, fileOutput);
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
            // Any I/O failure, such as a refused connection or a timeout, reaches the listener as
            // a cancel.
            mListener.onDownloadCanceled();
        }
    }

    public void stopDownload()
    {
        TZLog.d(TAG, "onDownloadCanceled");
        // The listener hears the cancel at once, before a running loop notices the flag.
        mListener.onDownloadCanceled();
        mIsCanceled = true;
    }

    public interface DownloadListener2{
        public void onDownloadComplete();
        public void onDownloadProgress(int currentProgress); // currentProgress value is 0 - 100
        public void onDownloadCanceled();
    }
}
