package me.core.app.im.cdn;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import me.core.app.im.tpevent.TpClient;
import me.syvovik.app.im.cdn.TZContentDownloaderForJNI;
import me.syvovik.app.im.log.TZLog;

/**
 * Downloads one content object through the native downloader into a file of the given folder,
 * appending to what an earlier attempt left there.
 */
public class DTContentDownloader implements TZContentDownloaderForJNI.NativeCallback {
	public interface ContentDownloaderListener {
		void onDownloadComplete(long id);

		void onDownloadDataReceived(long id, int size);

		void onDownloadFailed(long id);
	}

	private static final String tag = "DTContentDownloader";
	private final TZContentDownloaderForJNI downloaderJNI = new TZContentDownloaderForJNI();
	private final long objectId;
	private final long contentSize;
	private final String fileName;
	private final File file;
	private ContentDownloaderListener listener;
	private boolean failed;

	/** A new download into a new file named after the object; append keeps any existing bytes. */
	public DTContentDownloader(long objectId, long size, String dir, String fileType, boolean append) throws FileNotFoundException {
		this(objectId, size, dir, objectId + "_" + System.currentTimeMillis() + fileType);
		if (!append) {
			file.delete();
		}
	}

	/** Resumes the download into an existing file. */
	public DTContentDownloader(long objectId, long size, String dir, String fileName) throws FileNotFoundException {
		if (!new File(dir).isDirectory()) {
			throw new FileNotFoundException(dir);
		}
		this.objectId = objectId;
		this.contentSize = size;
		this.fileName = fileName;
		this.file = new File(dir, fileName);
	}

	public String getFileName() {
		return fileName;
	}

	public long getObjectId() {
		return objectId;
	}

	public void setListener(ContentDownloaderListener listener) {
		this.listener = listener;
	}

	public void startDownload() {
		TZLog.i(tag, "startDownload objectId=" + objectId + " offset=" + file.length() + " size=" + contentSize);
		failed = false;
		downloaderJNI.setNativeCallback(this);
		downloaderJNI.nativeStartDownload(TpClient.getInstance().getNativeClientPtr(), objectId, file.length());
	}

	public void cancelDownload() {
		downloaderJNI.nativeCloseDownloader();
	}

	public void closeDownload() {
		downloaderJNI.nativeCloseDownloader();
	}

	@Override
	public void onDownloadData(byte[] data) {
		try (FileOutputStream out = new FileOutputStream(file, true)) {
			out.write(data);
		} catch (IOException e) {
			TZLog.e(tag, "write failed objectId=" + objectId + " " + e);
			onDownloadFailed(-1);
			return;
		}
		if (listener != null) {
			listener.onDownloadDataReceived(objectId, data.length);
		}
	}

	@Override
	public void onDownloadComplete() {
		if (!failed && listener != null) {
			listener.onDownloadComplete(objectId);
		}
	}

	@Override
	public void onDownloadFailed(int result) {
		TZLog.e(tag, "onDownloadFailed objectId=" + objectId + " result=" + result);
		failed = true;
		if (listener != null) {
			listener.onDownloadFailed(objectId);
		}
	}
}
