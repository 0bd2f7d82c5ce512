/*
 * Manages up to four profile cover images through one shared instance. It builds cover items from
 * the profile's comma-separated remote URL list and the comma-separated local path list kept in
 * preferences, pairing the two lists by index, so the stored local list must follow the profile
 * list's order. Downloads run on a background executor. An upload sends a cover's cropped file and
 * then notifies the single callback held in a shared field.
 */
package app.profile2;

import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import me.core.app.im.cdn.NewS3FileUploader;
import me.core.app.im.cdn.S3FileDownloader;
import me.core.app.im.manager.DTApplication;
import me.core.app.im.manager.MyProfileManager;
import me.core.app.im.util.SDCardUtil;
import me.core.app.im.util.SPUtils;
import me.syvovik.app.im.log.TZLog;

/**
 * @Desc 1.获取到服务器的列表, 然后回填到 bean 中
 * 2.获取到本地的列表, 然后回填到其中
 */
public class CoverManager {
	private static final String TAG = "CoverManager";
	/**
	 * Created on the first download and reused afterwards; as a single-thread executor it runs
	 * queued downloads one at a time, in the order they were submitted.
	 */
	public ExecutorService executor;

	public String coverPath;
	public CoverUploadCallback uploadListener;

	public abstract static class CoverManagerHolder {
		public static CoverManager instance = new CoverManager();

		public static CoverManager getInstance() {
			return instance;
		}
	}

	public static CoverManager getInstance() {
		return CoverManagerHolder.getInstance();
	}

	/**
	 * Does nothing for a null or empty URL. Each download writes to a new file under the cover
	 * directory, named by the current time in milliseconds. The downloader is released in a
	 * finally block even when the download throws.
	 */
	public void downloadCover(String remoteUlr,
			S3FileDownloader.DownloadListener2 downloadListener) {
		if (TextUtils.isEmpty(remoteUlr)) {
			return;
		}
		if (executor == null) {
			executor = Executors.newSingleThreadExecutor();
		}
		File coverFile = new File(SDCardUtil.COVER_PATH);
		if (!coverFile.exists()) {
			coverFile.mkdirs();
		}
		final S3FileDownloader downloader = new S3FileDownloader(SDCardUtil.COVER_PATH + System.currentTimeMillis() + ".jpg", remoteUlr);
		downloader.setDownloaderListener(downloadListener);
		executor.execute(new Runnable() {
			@Override
			public void run() {
				try {
					downloader.startDownload();
				} finally {
					TZLog.d(TAG, "release thumbnail downloader obj");
					downloader.release();
				}
			}
		});
	}

	public CoverItem newCoverInfo() {
		return new CoverItem();
	}

	/**
	 * 如果本地有已下载的背景图, 则回填到对应的 index
	 */
	public List getDefaultCovers() {
		// Pairs the lists by position and stops at four items. For example, three online URLs and
		// one local path give three items, and only the first has a local path. A fifth online URL
		// would be dropped.
		List<String> onlineList = getInstance().splitPaths(MyProfileManager.getProfile().bgPhotoList);
		List<String> localList = getInstance().splitPaths(getInstance().getLocalCoverPath());
		List<CoverItem> coverList = new ArrayList<>();
		int SIZE = onlineList.size();
		for (int i = 0; i < SIZE && i < 4; i++) {
			CoverItem coverItem = new CoverItem();
			coverItem.setRemoteUrl(onlineList.get(i));
			if (i < localList.size()) {
				coverItem.setLocalPath(localList.get(i));
			}
			coverList.add(coverItem);
		}
		return coverList;
	}

	/**
	 * Uses the same four-item cap as getDefaultCovers, but fills in only remote URLs.
	 */
	public List buildCoversFrom(String path) {
		List<String> paths = getInstance().splitPaths(path);
		List<CoverItem> coverList = new ArrayList<>();
		int SIZE = paths.size();
		for (int i = 0; i < SIZE && i < 4; i++) {
			CoverItem coverItem = new CoverItem();
			coverItem.setRemoteUrl(paths.get(i));
			coverList.add(coverItem);
		}
		return coverList;
	}

	/**
	 * String.split drops trailing empty parts but keeps inner ones, so "a,,b," yields a, an empty
	 * string and b. A null or empty input gives an empty list, never null.
	 */
	public List splitPaths(String path) {
		List<String> coverList = new ArrayList<>();
		if (!TextUtils.isEmpty(path)) {
			String[] split = null;
			try {
				split = path.split(",");
			} catch (Exception e) {}
			if (split != null && split.length > 0) {
				coverList.addAll(Arrays.asList(split));
			}
		}
		return coverList;
	}

	public String clipPath;

	public String getClipPath() {
		return this.clipPath;
	}

	public String getCoverPath() {
		return this.coverPath;
	}

	/**
	 * Reads the comma-separated local path list from preferences, falling back to an empty string,
	 * which splitPaths turns into an empty list.
	 */
	public final String getLocalCoverPath() {
		return (String) SPUtils.get("local_cover_path", "local_cover_path_key", "");
	}

	public void setLocalCoverPath(String path) {
		SPUtils.put("local_cover_path", "local_cover_path_key", path);
	}

	/**
	 * Only builds the path string, using internal storage when the external files directory is
	 * unavailable; the clip directory itself is not created here.
	 */
	public void createClipPath() {
		File outDir = DTApplication.getInstance().getExternalFilesDir("");
		if (outDir == null) {
			outDir = DTApplication.getInstance().getFilesDir();
		}
		clipPath = outDir.getAbsolutePath() + "/clip/" + "cover_clip_" + System.currentTimeMillis() + ".JPG";
	}

	public void setCoverPath(String filePath) {
		coverPath = filePath;
	}

	public static class CoverItem {
		public String remoteUrl;
		public String localPath;
		public String cropPath;

		public void deleteLocal() {
			File file = new File(localPath);
			file.delete();
		}

		/**
		 * Uses the local file when it exists as a regular file, and the remote URL otherwise.
		 */
		public String getDisplayPath() {
			return isLocalFileValid() ? localPath : remoteUrl;
		}

		public String getLocalPath() {
			return localPath;
		}

		public String getCropPath() {
			return cropPath;
		}

		public String getRemoteUrl() {
			return remoteUrl;
		}

		public boolean isLocalFileValid() {
			if (TextUtils.isEmpty(localPath)) {
				return false;
			} else {
				File file = new File(localPath);
				return file.isFile() && file.exists();
			}
		}

		public void setLocalPath(String s) {
			localPath = s;
		}

		public void setCropPath(String s) {
			cropPath = s;
		}

		public void setRemoteUrl(String s) {
			remoteUrl = s;
		}
	}

	public interface CoverUploadCallback {
		public void onUploadCancel();

		public void onUploadFinish();
	}

	/**
	 * Uploads the crop path, not the local path, and returns quietly when no crop path is set. On
	 * success the item takes the returned URL and the uploader's file path. The callback is read
	 * from the shared field at that moment, so a later uploadCover call receives the result of an
	 * earlier upload.
	 */
	public final void startUpload(final CoverItem coverItem) {
		final String toUploadPath = coverItem.getCropPath();
		if (TextUtils.isEmpty(toUploadPath)) {
			return;
		}
		final NewS3FileUploader uploader = new NewS3FileUploader(toUploadPath, true);
		uploader.setTransferMode(64);
		uploader.setTransferFlags(7);
		uploader.setRemoteKey("profile_cover_" + System.currentTimeMillis());
		uploader.setListener(new NewS3FileUploader.UploadListener() {
			@Override
			public void onProgress(int progress) {
				TZLog.d(TAG, "s3onUpdateProgress progress = " + progress);
			}

			@Override
			public void onSuccess(String url) {
				TZLog.d(TAG, "uploadFileToS3 onComplete url = " + url);
				String _uriPath = uploader.getFilePath();
				if (_uriPath != null && url != null) {
					coverItem.setRemoteUrl(url);
					coverItem.setLocalPath(_uriPath);
				}
				uploader.reset();
				CoverUploadCallback uploadListener = CoverManager.this.uploadListener;
				if (uploadListener != null) {
					uploadListener.onUploadFinish();
				}
			}

			@Override
			public void onCanceled() {
				uploader.reset();
				CoverUploadCallback uploadListener = CoverManager.this.uploadListener;
				if (uploadListener != null) {
					uploadListener.onUploadCancel();
				}
			}
		});
		uploader.startUpload();
	}

	/**
	 * Replaces the shared callback before starting, so only the latest caller hears about finish
	 * or cancel.
	 */
	public void uploadCover(CoverItem coverItem, CoverUploadCallback uploadListener) {
		this.uploadListener = uploadListener;
		startUpload(coverItem);
	}
}
