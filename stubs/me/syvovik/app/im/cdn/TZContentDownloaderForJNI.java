// Stand-in for the content downloader of the native core libtzim: reads back the objects the
// uploader stand-in keeps and answers through the callback on the main thread, a while after the
// request as a fetch over the network takes, and the files of a user's storage space.
package me.syvovik.app.im.cdn;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;

public class TZContentDownloaderForJNI {
	public interface NativeCallback {
		void onDownloadData(byte[] data);

		void onDownloadComplete();

		void onDownloadFailed(int result);
	}

	/** How long an object takes to come after its request: a round trip to the content server and the transfer. */
	static final long DOWNLOAD_MS = 1000;

	private NativeCallback mCallback;
	private volatile boolean mClosed;

	public void setNativeCallback(NativeCallback callback) {
		mCallback = callback;
	}

	public void nativeStartDownload(long clientPtr, long objectId, final long offset) {
		mClosed = false;
		final byte[] object = TZContentUploaderForJNI.sObjects.get(objectId);
		TZContentUploaderForJNI.sMain.postDelayed(() -> {
			if (mClosed) {
				return;
			}
			if (object == null || offset > object.length) {
				mCallback.onDownloadFailed(-1);
				return;
			}
			mCallback.onDownloadData(Arrays.copyOfRange(object, (int) offset, object.length));
			mCallback.onDownloadComplete();
		}, DOWNLOAD_MS);
	}

	public void nativeCloseDownloader() {
		mClosed = true;
	}

	/** Copies the object of the storage space under the key into a local file, at once; false when there is none. */
	public boolean nativeDownloadFile(long clientPtr, String spaceUrl, String key, String filePath) {
		try {
			Files.copy(TZContentUploaderForJNI.storageFile(spaceUrl, key).toPath(), new File(filePath).toPath(), StandardCopyOption.REPLACE_EXISTING);
			return true;
		} catch (IOException e) {
			return false;
		}
	}
}
