// Stand-in for the content uploader of the native core libtzim: keeps the uploaded objects in
// memory (TZContentDownloaderForJNI reads them back) and answers through the callback on the main
// thread; files put into a user's storage space (the backup) are kept in the app's storage.
package me.syvovik.app.im.cdn;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import me.syvovik.app.im.tp.TpClientForJNI;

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

	/** An object of a storage space: a file of the app's storage, under the space url's host and path, then its key. */
	public static File storageFile(String spaceUrl, String key) {
		Uri space = Uri.parse(spaceUrl);
		File root = new File(TpClientForJNI.INSTANCE.applicationContext.getFilesDir(), "tzim_space");
		return new File(new File(root, space.getHost() + space.getPath()), key);
	}

	/** Puts a local file into the storage space under the key, at once; false when it can't be copied. */
	public boolean nativeUploadFile(long clientPtr, String spaceUrl, String key, String filePath) {
		File object = storageFile(spaceUrl, key);
		object.getParentFile().mkdirs();
		try {
			Files.copy(new File(filePath).toPath(), object.toPath(), StandardCopyOption.REPLACE_EXISTING);
			return true;
		} catch (IOException e) {
			return false;
		}
	}
}
