/*
 * Uploads a byte array or a file to a content object through a native uploader, sending it in
 * blocks and resuming from the size the server has already acknowledged. The native side calls
 * back through NativeCallback: onCreateObject supplies the id of a new object, onStartUpload gives
 * the acknowledged size to resume from, and each onUploadConfirm both counts confirmed bytes and
 * sends the next block. A repeating watchdog timer, started by the first block sent, closes and
 * recreates the native uploader after a stall. Failed starts and early closes take the same retry
 * path, up to two times, before the listener hears onUploadFailed. uploadOffset tracks bytes
 * handed to the native side and uploadedSize tracks bytes confirmed, so completion waits on
 * confirmations rather than on sends.
 */
package me.core.app.im.cdn;

import android.os.Handler;

import me.core.app.im.manager.AppConnectionManager;
import me.core.app.im.tpevent.TpClient;
import me.core.app.im.util.DTExceptionUtil;
import me.syvovik.app.im.cdn.TZContentUploaderForJNI;
import me.syvovik.app.im.log.TZLog;
import me.syvovik.app.im.util.BatchTimer;
import me.syvovik.app.im.util.DTTimer;
import app.stats.GaTracker;
import org.apache.commons.lang.exception.ExceptionUtils;

public class DTContentUploader implements DTTimer.TimerListener, TZContentUploaderForJNI.NativeCallback {
    /**
     * STOP means no native start is in effect and the next startUpload issues one; PAUSE keeps the
     * native uploader open, but uploadBlockData refuses to send.
     */
    public enum UploadState {
        START,
        PAUSE,
        STOP
    }
    
    /**
     * onUploadConfirm passes on the size of one acknowledgement, not the running total, and
     * onUploadStarted passes the size the server already holds.
     */
    public interface ContentUploaderListener {
        void onObjectCreated(long objectId);
        void onUploadStarted(long objectId, long uploadSize);
        void onUploadComplete(long objectId);
        void onUploadFailed(long objectId);
        void onUploadConfirm(long objectId, long ackedSize);
    }
    
    private static String tag = "DTContentUploader";

    /**
     * Holds the native handle read through getmPtr; 0 means no native uploader, and close, create
     * and uploadBlockData check it first.
     */
    private TZContentUploaderForJNI dtContentUploaderJNI = new TZContentUploaderForJNI();
    
    /**
     * Measures seconds since the last confirmation or since the watchdog started; onTimer compares
     * it with 60.
     */
    private BatchTimer mTickCount;
    /**
     * Watchdog created by the first block sent after it was last destroyed; null means no stall
     * check is running.
     */
    private DTTimer mTimer;
    
    private ContentUploaderListener contentUploaderListener;
    
    /**
     * Created in initialize with no looper argument, so delayed resends run on the looper of the
     * thread that built this object, and that thread must have one.
     */
    private Handler mHandler;
    /**
     * Retries used since the last startUpload or successful onCreateObject; checkAndRetryUpload
     * gives up once it reaches 2.
     */
    private int mRetryTimes;
    
    /**
     * Bytes confirmed by the server; compared with contentLength to decide completion.
     */
    long uploadedSize;
    long uploadBlockSize;
    /**
     * Next source position to hand to the native side; it can run ahead of uploadedSize by the
     * blocks still in flight.
     */
    long uploadOffset;
    long contentLength;
    /**
     * 0 until an object exists; a new-object upload learns its id in onCreateObject.
     */
    long contentObjectId;
    UploadState uploadState;
    
    /**
     * Read forward by each block and seeked back whenever the native side takes fewer bytes than
     * were read.
     */
    private SeekableSource inStream;
    
    /**
     * Tears down the native uploader and either builds a new one or gives up. With mRetryTimes
     * starting at 0, the first and second failures retry and raise it to 1 and then 2, and the
     * third reports onUploadFailed.
     */
    private void checkAndRetryUpload() {
        TZLog.i(tag, "checkAndRetryUpload retryTimes = " + mRetryTimes + " contentObjectId = " + contentObjectId);
        // Closing first clears the timer and the native handle, so createContentUploader below
        // starts from no native uploader.
        closeContentUploader();
        if (mRetryTimes >= 2) {
            if (contentUploaderListener != null) {
                contentUploaderListener.onUploadFailed(contentObjectId);
            }
            return;
        }
        
        // A lost server connection fails at once without using a retry.
        if (AppConnectionManager.getInstance().isConnected()) {
            mRetryTimes ++;
            // A new uploader of an existing object is started at once; a new object is started
            // by the listener once onCreateObject reports its id.
            createContentUploader();
            if (contentObjectId != 0) {
                dtContentUploaderJNI.nativeStartUpload(dtContentUploaderJNI.getmPtr());
                uploadState = UploadState.START;
            }
        } else {
            TZLog.e(tag, "checkAndRetryUpload is disconnected with server objectId = " + contentObjectId);
            if (contentUploaderListener != null) {
                contentUploaderListener.onUploadFailed(contentObjectId);
            }
        }
    }
    
    /**
     * STOP is set before anything else, so uploadBlockData sends nothing more, including a resend
     * already posted to the Handler. cleanPtr follows the native close so that the old handle is
     * not used again.
     */
    private void closeContentUploader() {
        TZLog.i(tag, String.format("close Content Uploader %d", contentObjectId));
        uploadState = UploadState.STOP;
        destroyTimer();
        if (dtContentUploaderJNI.getmPtr() == 0) {
            return;
        }
        dtContentUploaderJNI.nativeCloseUploader(dtContentUploaderJNI.getmPtr());
        dtContentUploaderJNI.cleanPtr();
    }
    
    /**
     * Does nothing while a native uploader exists. Without an object id the native side creates a
     * new object and reports it through onCreateObject; with an id it reopens that object for
     * resuming.
     */
    private void createContentUploader() {
        TZLog.i(tag, String.format("create content uploader %d", contentObjectId));
        if (dtContentUploaderJNI.getmPtr() != 0) {
            TZLog.i(tag, "createContentUploader mPtr is not equal to 0");
            return;
        }
        if (contentObjectId == 0) {
            dtContentUploaderJNI.nativeCreateUploader(TpClient.getInstance().getNativeClientPtr(), contentLength);
            // Only the new-object path checks the handle; a failed create leaves it 0, and
            // uploadBlockData then sends nothing.
            if (dtContentUploaderJNI.getmPtr() == 0) {
                TZLog.e(tag, "create native content uploader failed");
            }
        } else {
            dtContentUploaderJNI.nativeCreateUploader(TpClient.getInstance().getNativeClientPtr(), contentObjectId, contentLength);
        }
    }
    
    private void destroyTimer() {
        TZLog.i(tag, String.format("destroyTimer objectId(%d) timer is null(%b)", contentObjectId, (mTimer == null)));
        if (mTimer != null) {
            mTimer.stopTimer();
            mTimer = null;
        }
    }
    
    /**
     * Uploads the whole array as a new object; the callback is registered before the native create
     * so that onCreateObject can reach this instance.
     */
    public DTContentUploader(byte[] content ) {
        dtContentUploaderJNI.setNativeCallback(this);
        mRetryTimes = 0;
        initialize();
        inStream = new ByteArrayInputSource(content, 0, content.length);
        contentLength = content.length;
        createContentUploader();
    }
    
    /**
     * Uploads the array to the object with the given id; onStartUpload later reports how much of
     * it the server already holds.
     */
    public DTContentUploader(byte[] content, long objectId ) {
        dtContentUploaderJNI.setNativeCallback(this);
        mRetryTimes = 0;
        initialize();
        inStream = new ByteArrayInputSource(content, 0, content.length);
        contentLength = content.length;
        contentObjectId = objectId;
        createContentUploader();
    }
    
    /**
     * A file that cannot be opened is reported to the tracker with its path and becomes
     * UploadCreateFailedException, as does a failure to read its length; no native uploader is
     * created in either case.
     */
    public DTContentUploader(String fileName ) throws UploadCreateFailedException {
        dtContentUploaderJNI.setNativeCallback(this);
        mRetryTimes = 0;
        initialize();
        try {
			inStream = new FileInputSource(fileName);
		} catch (FileInputStreamCreateException e) {
			String desc = DTExceptionUtil.getExceptionDescription(e);
			String errMsg = desc + " file=" + fileName;
			GaTracker.getInstance().setFlag(errMsg, false);
			throw new UploadCreateFailedException("Create file stream failed");
			
		}
        try {
            contentLength = inStream.length();
        } catch (RuntimeException e) {
            throw new UploadCreateFailedException("Read file length failed");
        }
        createContentUploader();
    }
    
    /**
     * Works like the file constructor, but the object id is set before the create so that the
     * native side reopens that object.
     */
    public DTContentUploader(String fileName, long objectId ) throws UploadCreateFailedException {
        dtContentUploaderJNI.setNativeCallback(this);
        mRetryTimes = 0;
        initialize();
        try {
			inStream = new FileInputSource(fileName);
		} catch (FileInputStreamCreateException e) {
			String desc = ExceptionUtils.getFullStackTrace(e);
			String errMsg = desc + " file=" + fileName;
			GaTracker.getInstance().setFlag(errMsg, false);
			throw new UploadCreateFailedException("Create file stream failed");
			
		}
        try {
            contentLength = inStream.length();
        } catch (RuntimeException e) {
            throw new UploadCreateFailedException("Read file length failed");
        }
        contentObjectId = objectId;
        createContentUploader();
    }
    
    /**
     * Shared by all constructors: 4096-byte blocks and STOP, so the first startUpload issues the
     * native start.
     */
    private void initialize() {
        uploadedSize = 0;
        uploadOffset = 0;
        uploadBlockSize = 4096;
        uploadState = UploadState.STOP;
        mTickCount = new BatchTimer();
        mHandler = new Handler();
    }
    
    /**
     * Completion rests on confirmed bytes; an empty source has contentLength 0 and counts as
     * complete from the start.
     */
    private boolean isUploadingCompleted() {
        return (uploadedSize >= contentLength);
    }
    
    /**
     * Sends up to 8 blocks, 32768 bytes with the default block size, to fill the pipeline; from
     * then on each confirmation sends one more block.
     */
    private void uploadBatchBlocksData() {
        int batchBlockSize = 8;
        for (int i = 0; i < batchBlockSize; ++i) {
            uploadBlockData();
        }
    }
    
    /**
     * Sends at most one block from uploadOffset. It returns without sending when there is no
     * native uploader, when everything has been handed over or confirmed, or when the state is not
     * START.
     */
    private void uploadBlockData() {
        if (dtContentUploaderJNI.getmPtr() == 0) {
            TZLog.e(tag, String.format("uploadBlockData objectId(%d) mPtr is 0", contentObjectId));
            return;
        }
        
        if (uploadOffset >= contentLength){
            TZLog.i(tag, String.format("upload offset(%d) >= contentLength(%d)", uploadOffset, contentLength));
            return;
        }
        if(isUploadingCompleted()) {
            TZLog.d(tag, String.format("uploadBlockData objectId(%d) has complete already", contentObjectId));
            return;
        }
        
        if (uploadState != UploadState.START) {
            TZLog.e(tag, String.format("uploadBlockData objectId(%d) send data when state(%s) given start state expected", contentObjectId, uploadState.toString()));
            return;
        }
        
        // The block is the smaller of uploadBlockSize and what remains: with contentLength 10000
        // and uploadOffset 8192 it is 1808 bytes.
        int uploadSizeOnce = (uploadBlockSize > (contentLength - uploadOffset)) ? (int)(contentLength - uploadOffset) : (int)uploadBlockSize;
        byte[] blockData = new byte[uploadSizeOnce];
        int byteRead;
        try {
            byteRead = inStream.read(blockData, 0, uploadSizeOnce);
        } catch (RuntimeException e) {
            failOnSourceError(e);
            return;
        }
        // byteRead, not uploadSizeOnce, is passed, so a short read sends only the bytes that were
        // actually read.
        int byteSent = dtContentUploaderJNI.nativeUploadData(dtContentUploaderJNI.getmPtr(), (int)uploadOffset, blockData, byteRead);
        // Zero or less means the native buffer took nothing. The read has already moved the source
        // forward, so it is seeked back to uploadOffset and the same block is tried again 2000 ms
        // later through the Handler.
        if (byteSent <= 0) {
            TZLog.e(tag, String.format("TP Content transfer buffer has full objectId(%d) byteSent(%d)", contentObjectId, byteSent));
            if (!seekSource(uploadOffset)) {
                return;
            }
            final DTContentUploader self = this;
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    DTContentUploader.runUploadBlock(self);
                }
            }, 2000);
            
            return;
        }
        
        // Advancing by bytes sent, not bytes read, keeps uploadOffset at the first byte the native
        // side has not accepted.
        uploadOffset += (long)byteSent;
        
        // On a partial send the source is moved back to the new offset so the unsent tail is read
        // again: reading 4096 bytes at offset 0 with 1000 accepted leaves both the offset and the
        // source at 1000.
        if (byteSent < byteRead) {
            TZLog.e(tag, String.format("byte sent(%d) < size to sent(%d)", byteSent, byteRead));
            if (!seekSource(uploadOffset)) {
                return;
            }
        }
        
        // The watchdog starts with the first accepted block and the tick count is reset, so a
        // stall is measured from this send; pausing or closing destroys the watchdog, and the next
        // send starts it again.
        if (mTimer == null) {
            mTimer = new DTTimer(30000, true, this);
            mTimer.startTimer();
            mTickCount.reset();
        }
    }
    
    /**
     * Seeks the source. An I/O error of the source fails the upload, since a retry would read the
     * same source again.
     */
    private boolean seekSource(long offset) {
        try {
            inStream.seek((int)offset);
            return true;
        } catch (RuntimeException e) {
            failOnSourceError(e);
            return false;
        }
    }

    /**
     * Ends the upload for good, without a retry, and reports onUploadFailed.
     */
    private void failOnSourceError(RuntimeException e) {
        TZLog.e(tag, String.format("read source failed objectId(%d) %s", contentObjectId, e));
        destroyTimer();
        closeContentUploader();
        if (contentUploaderListener != null) {
            contentUploaderListener.onUploadFailed(contentObjectId);
        }
    }

    /**
     * Static entry point used by the delayed resend posted in uploadBlockData.
     */
    public static void runUploadBlock(DTContentUploader which) {
        which.uploadBlockData();
    }

    /**
     * cancelUpload and closeUpload both only close the native uploader and set STOP; neither one
     * notifies the listener.
     */
    public void cancelUpload() {
        TZLog.i(tag, String.format("cancel upload %d", contentObjectId));
        closeContentUploader();
    }

    public void closeUpload() {
        TZLog.i(tag, String.format("closeUpload %d", contentObjectId));
        closeContentUploader();
    }

    /**
     * Returns 0 for a new object until onCreateObject has stored its id.
     */
    public long getObjectId() {
        return contentObjectId;
    }
    
    /**
     * Called when the native uploader closes. A close after every byte was confirmed is ignored;
     * any other close is treated as a failure and goes through the retry path.
     */
    @Override
    public void onCloseUpload(long transferedPos, long length) {
        TZLog.e(tag, String.format("OnCloseUpload %d", contentObjectId));
        TZLog.e(tag, "onCloseUpload objectId = " + contentObjectId + " transerPos = " + transferedPos + 
                " length = " + length + " retryTimes = " + mRetryTimes);
        destroyTimer();
        if (isUploadingCompleted()) {
            TZLog.i(tag, String.format("onCloseUpload objectId(%d) upload complete already", contentObjectId));
            return;
        }
        
        checkAndRetryUpload();
    }

    /**
     * On success the retry budget is reset because the object now exists, and the listener is
     * expected to call startUpload. On failure contentObjectId is still 0, so the retry creates a
     * new object again.
     */
    @Override
    public void onCreateObject(int result, long objectId) {
        TZLog.i(tag, String.format("onCreateObject result(%d) objectId(%d)", result, objectId));
        if (result == 0) {
            mRetryTimes = 0;
            contentObjectId = objectId;
            if (contentUploaderListener != null) {
                contentUploaderListener.onObjectCreated(objectId);
            }
        } else {
            checkAndRetryUpload();
        }
    }

    /**
     * Both counters restart from the server's acknowledged size so stored bytes are not resent,
     * and the source is seeked there. Completion is checked before the result, so an object
     * already held in full reports onUploadComplete even for a non-zero result: with contentLength
     * 5000 and ackedSize 5000, no data is sent.
     */
    @Override
    public void onStartUpload(int result, long ackedSize, String path) {
        TZLog.i(tag, String.format("onStartUplaod objectId(%d) ackedLength(%d) result(%d)", contentObjectId, ackedSize, result));
        uploadedSize = ackedSize;
        uploadOffset = ackedSize;
        if (inStream != null) {
            //Seek to the confirmed postion
            if (!seekSource(ackedSize)) {
                return;
            }
        }
        
        if (isUploadingCompleted()) {
            TZLog.i(tag, String.format("The object(%d) has complete upload already", contentObjectId));
            if (contentUploaderListener != null) {
                contentUploaderListener.onUploadComplete(contentObjectId);
            }
            return;
        }
        
        if (result == 0) {
            if (contentUploaderListener != null) {
                contentUploaderListener.onUploadStarted(contentObjectId, ackedSize);
            }
            
            uploadBatchBlocksData();
        } else {
            checkAndRetryUpload();
        }
    }

    /**
     * The tick count is reset on each confirmation and when the watchdog starts, so more than 60
     * seconds without a confirmation closes the uploader and retries.
     */
    @Override
    public void onTimer(DTTimer timer) {
        if (mTickCount.elapsedSeconds() > 60) {
            TZLog.e(tag, String.format("At least 60 seconds have not receive the data confirm objectId(%d)", contentObjectId));
            destroyTimer();
            checkAndRetryUpload();
        }
    }

    /**
     * ackedSize is added, so each call carries only the newly confirmed bytes: confirmations of
     * 4096 and 904 on 5000-byte content complete it. Each confirmation that does not complete the
     * upload sends one more block, which keeps the number of blocks in flight steady.
     */
    @Override
    public void onUploadConfirm(long offset, long ackedSize) {
        TZLog.d(tag, String.format("onUploadConfirm objectId(%d) offset(%d) ackedSize(%d)", contentObjectId, offset, ackedSize));
        mTickCount.reset();
        uploadedSize += ackedSize;
        
        if (contentUploaderListener != null) {
            contentUploaderListener.onUploadConfirm(contentObjectId, ackedSize);
        }
        
        if (isUploadingCompleted()) {
            TZLog.i(tag, String.format("complete upload uploadedSize(%d", uploadedSize));
            destroyTimer();
            if (contentUploaderListener != null) {
                contentUploaderListener.onUploadComplete(contentObjectId);
            }
        } else {
            uploadBlockData();
        }
    }

    @Override
    public void onUploadReady() {
        TZLog.i(tag, String.format("onUploadReady objectId(%d", contentObjectId));
    }
    
    /**
     * Only a started upload can pause. The watchdog is destroyed so that no stall is detected
     * while paused, and the native uploader stays open for startUpload to resume on.
     */
    public void pauseUpload() {
        if(uploadState != UploadState.START) {
            TZLog.e(tag, String.format("Uplaod state is not in start state,%s gived", uploadState.toString()));
        } else {
            uploadState = UploadState.PAUSE;
            destroyTimer();
        }
    }
    
    public void setUploaderListener(ContentUploaderListener listener) {
        contentUploaderListener = listener;
    }
    
    /**
     * Resets the retry budget. The native start is issued only from STOP; a paused upload goes on
     * sending from where it stopped.
     */
    public void startUpload() {
        mRetryTimes = 0;
        TZLog.i(tag, String.format("startUpload state(%s) objectId(%d)", uploadState.toString(), contentObjectId));
        if (uploadState == UploadState.STOP) {
            dtContentUploaderJNI.nativeStartUpload(dtContentUploaderJNI.getmPtr());
            uploadState = UploadState.START;
        } else if (uploadState == UploadState.PAUSE) {
            uploadState = UploadState.START;
            uploadBatchBlocksData();
        }
    }
}
