// Stand-in for the content uploader of the native core libtzim: keeps the uploaded objects in
// memory (TZContentDownloaderForJNI reads them back) and answers through the callback on the main
// thread.
package me.syvovik.app.im.cdn;

import android.os.Handler;
import android.os.Looper;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public class TZContentUploaderForJNI {
	public interface NativeCallback {
		void onCreateObject(int result, long objectId);

		void onStartUpload(int result, long ackedSize, String path);

		void onUploadConfirm(long offset, long ackedSize);

		void onUploadReady();

		void onCloseUpload(long transferedPos, long length);
	}

	static final Map<Long, byte[]> sObjects = new ConcurrentHashMap<>();
	private static final Map<Long, Long> sAcked = new ConcurrentHashMap<>();
	private static final AtomicLong sNextId = new AtomicLong(1000);
	static final Handler sMain = new Handler(Looper.getMainLooper());

	private NativeCallback mCallback;
	private long mPtr;

	public void setNativeCallback(NativeCallback callback) {
		mCallback = callback;
	}

	public long getmPtr() {
		return mPtr;
	}

	public void cleanPtr() {
		mPtr = 0;
	}

	public void nativeCreateUploader(long clientPtr, long length) {
		final long objectId = sNextId.getAndIncrement();
		nativeCreateUploader(clientPtr, objectId, length);
		sMain.post(() -> mCallback.onCreateObject(0, objectId));
	}

	public void nativeCreateUploader(long clientPtr, long objectId, long length) {
		if (!sObjects.containsKey(objectId)) {
			sObjects.put(objectId, new byte[(int) length]);
			sAcked.put(objectId, 0L);
		}
		mPtr = objectId;
	}

	public void nativeStartUpload(long ptr) {
		final long acked = sAcked.containsKey(ptr) ? sAcked.get(ptr) : 0L;
		sMain.post(() -> mCallback.onStartUpload(0, acked, ""));
	}

	public int nativeUploadData(long ptr, final int offset, byte[] data, final int length) {
		byte[] object = sObjects.get(ptr);
		if (object == null || length <= 0) {
			return 0;
		}
		System.arraycopy(data, 0, object, offset, length);
		sAcked.put(ptr, (long) offset + length);
		sMain.post(() -> mCallback.onUploadConfirm(offset, length));
		return length;
	}

	public void nativeCloseUploader(long ptr) {
	}
}
