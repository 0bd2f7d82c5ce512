/*
 * Downloads a push image from a URL and stores it under SDCardUtil.BossPushImagePath, keyed by the
 * last path segment of the URL. The usual entry is checkAndDownloadImage, which runs
 * ImgDownloadTask on the AsyncTask thread pool. That task tries the S3FileDownloader route up to
 * two times. After the second failure it falls back to a plain HttpURLConnection download. The S3
 * route first writes the raw bytes to a file named without its extension, then decodes them and
 * saves the bitmap under the full image name. Each stage reports its progress to GaTracker under
 * the "boss_push" category.
 */
package me.core.app.im.manager;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import app.stats.GaTracker;
import me.core.app.im.cdn.S3FileDownloader;
import me.core.app.im.util.AsyncTask;
import me.core.app.im.util.SDCardUtil;
import me.core.app.im.util.ToolsForImage;
import me.syvovik.app.im.log.TZLog;
import org.apache.commons.lang.StringUtils;

public abstract class BossPushImageDownloadMgr {

	public static boolean downloadImage(String imageUrl) {
		return downloadImageFromS3(imageUrl);
	}

	public static void convertFileToImage(String imageName, String fileName) {
		convertFileToImageAndSave(imageName, fileName);
	}

	public static void startDownload(String imageUrl) {
		downloadAndSaveImage(imageUrl);
	}

	/**
	 * Creates the target folder when it is missing. Exceptions are swallowed and the result of
	 * mkdirs is ignored, so callers' own try blocks never see a failure from here.
	 */
	public static void createBossPushImageDirectory() {
		File fileChat = new File(SDCardUtil.BossPushImagePath);
		if (!fileChat.exists()) {
			try {
				fileChat.mkdirs();
				TZLog.i("BossPushImageDownloadMgr", "createBossPushImageFile mkdirs BossPushImagePath");
			} catch (Exception e) {
				e.toString();
			}
		}
	}

	// 通过URLConnection获取网络图片
	public static Bitmap downloadBitmapViaHttp(String imageurl) {
		// Fallback path that skips the S3 downloader. It returns the decoded Bitmap, or null if
		// the connection, the stream or the decoding fails. Nothing is written to disk here;
		// saveImage does that.
		TZLog.i("BossPushImageDownloadMgr", "downLoadImageUseHttpUrlConnection");
		Bitmap bitmap = null;
		try {
			createBossPushImageDirectory();
		} catch (Exception e) {
			TZLog.i("BossPushImageDownloadMgr", "downloadBackgroundImg Exception " + e.toString());
			return null;
		}
		HttpURLConnection conn = null;
        InputStream is = null;
        try {
            URL url = new URL(imageurl);
            conn = (HttpURLConnection) url.openConnection();
            // Only the connect phase is bounded, at 8 seconds.
            conn.setConnectTimeout(8000);
            conn.setDoInput(true);
            conn.setUseCaches(false);
            is = conn.getInputStream();
            bitmap = BitmapFactory.decodeStream(is);
        } catch (Exception e) {
        	TZLog.i("BossPushImageDownloadMgr", "downLoadImageUseHttpUrlConnection"+" e = "+e.toString());
            e.printStackTrace();
        	return bitmap;
        } finally {
        	// Runs on success and on failure alike, so the stream and connection are released
        	// before either return.
        	try {
        		if(is != null){
        			is.close();
        		}
        		if(conn != null) {
        			conn.disconnect();
        		}
        	} catch (IOException e) {
        		e.printStackTrace();
        	}
        }
        return bitmap;
	}

	// 通过S3FileDownloader获取网络图片
	public static boolean downloadImageFromS3(String imageUrl) {
		TZLog.i("BossPushImageDownloadMgr", " downloadBackgroundImg start imageUrl = " + imageUrl);
		GaTracker.getInstance().sendRoutedEvent("boss_push", "download_push_start_download", imageUrl, 0L);
		// For a URL ending in "/img/pic.png", imageName is "pic.png" and fileName below is "pic".
		// Raw bytes go to BossPushImagePath + "pic", and the decoded image is later saved as
		// BossPushImagePath + "pic.png".
		final String imageName = getImageNameFromUrl(imageUrl);
		if (TextUtils.isEmpty(imageName)) {
			return false;
		}

		// Names without an extension are rejected here, and so is a name like ".png", whose
		// fileName would be empty.
		if (!imageName.contains(".")) {
			return false;
		}
		final String fileName = imageName.substring(0, imageName.lastIndexOf('.'));
		if (TextUtils.isEmpty(fileName)) {
			return false;
		}
		try {
			createBossPushImageDirectory();
		} catch (Exception e) {
			TZLog.i("BossPushImageDownloadMgr", "downloadBackgroundImg Exception " + e.toString());
			return false;
		}
		
		S3FileDownloader mS3FileDownloader = new S3FileDownloader(SDCardUtil.BossPushImagePath + fileName, imageUrl);
		mS3FileDownloader.setDownloaderListener(new S3FileDownloader.DownloadListener2() {
			@Override
			public void onDownloadProgress(int progress) {

			}

			@Override
			public void onDownloadComplete() {
				GaTracker.getInstance().sendRoutedEvent("boss_push", "download_push_download_complete", null, 0);
				convertFileToImage(imageName, fileName);
			}

			@Override
			public void onDownloadCanceled() {
				TZLog.d("BossPushImageDownloadMgr", "onDownload group bakcground image canceled ");
				GaTracker.getInstance().sendRoutedEvent("boss_push", "download_push_download_cancel", null, 0);
			}
		});
		boolean res = true;
		try {
			mS3FileDownloader.startDownload();
			TZLog.i("BossPushImageDownloadMgr", "mS3FileDownloader startDownload imageUrl  " + imageUrl + " version = " + fileName + " SDCardUtil.BossPushImagePath "
					+ SDCardUtil.BossPushImagePath);
			// The return value is true whenever the downloader does not report cancellation after
			// startDownload. The downloader is released in every case, even if startDownload
			// throws.
			res = mS3FileDownloader.isCanceled();
			if (res) {
				res = false;
				TZLog.i("BossPushImageDownloadMgr", "mS3FileDownloader isCanceled");
			} else {
				res = true;
			}
		} finally {
			mS3FileDownloader.release();
			TZLog.i("BossPushImageDownloadMgr", "mS3FileDownloader release");
		}
		return res;
	}

	public static void checkAndDownloadImage(String imageUrl) {
		if (StringUtils.isEmpty(imageUrl)) {
			TZLog.i("BossPushImageDownloadMgr", "checkNeedToDownloadImage null return");
			return;
		}

		ImgDownloadTask imgDownloadTask = new ImgDownloadTask(imageUrl);
		// Runs on the shared pool, so the network work never happens on the caller's thread.
		imgDownloadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	public static void convertFileToImageAndSave(String imgaName, String fileName) {
		TZLog.i("BossPushImageDownloadMgr", "file2ImageAndSave");
		File fileChat = new File(SDCardUtil.BossPushImagePath + fileName);
		// A missing or zero-length raw file ends the conversion without logging or tracking.
		if (fileChat.exists() && fileChat.length() > 0) {
			Uri takePhotoUri = Uri.fromFile(fileChat);
			if (takePhotoUri != null) {
				TZLog.i("BossPushImageDownloadMgr", "takePhotoUri " + takePhotoUri.toString());
				try {
					byte[] data = ToolsForImage.ReadStream(DTApplication.getInstance().getContentResolver().openInputStream(takePhotoUri));
					if (data != null) {
						Bitmap bmp = ToolsForImage.GetPicFromBytes(data);
						String path = SDCardUtil.BossPushImagePath + imgaName;
						TZLog.i("BossPushImageDownloadMgr", "file2ImageAndSave path " + path);
						if (bmp != null) {
							TZLog.i("BossPushImageDownloadMgr", "file2ImageAndSave SaveBitmapInFile " + path);
							if (ToolsForImage.SaveBitmapInFileForBossPush(path, bmp)) {
								TZLog.i("BossPushImageDownloadMgr", "file2ImageAndSave SaveBitmapInFile success");
								GaTracker.getInstance().sendRoutedEvent("boss_push", "image_download_success", "", 0);
							} else {
								TZLog.i("BossPushImageDownloadMgr", "file2ImageAndSave SaveBitmapInFile fail");
								GaTracker.getInstance().sendRoutedEvent("boss_push", "image_download_fail", "", 0);
							}
						}
					}
				} catch (Exception e) {
					GaTracker.getInstance().sendRoutedEvent("boss_push", "download_push_download_save_exception", null, 0);
					TZLog.e("BossPushImageDownloadMgr", "downloadBackgroundImg Exception " + e.toString());
				}
			}
		}
	}

	/**
	 * Returns everything after the last '/'. With no slash, lastIndexOf gives -1, so the whole
	 * string is returned. A null URL throws inside the try, and the method returns "".
	 */
	public static String getImageNameFromUrl(String imageUrl) {
		String rtnStr = "";
		try {
			rtnStr = imageUrl.substring(imageUrl.lastIndexOf('/') + 1);
		} catch (Exception e) {
			TZLog.e("BossPushImageDownloadMgr", e.getMessage());
		}
		return rtnStr;
	}

	public static void saveImage(final String imageName, Bitmap bitmap) {
		TZLog.i("BossPushImageDownloadMgr", "saveImage");
		String path = SDCardUtil.BossPushImagePath + imageName;
		TZLog.i("BossPushImageDownloadMgr", "saveImage file2ImageAndSave SaveBitmapInFile " + path);
		if (ToolsForImage.SaveBitmapInFileForBossPush(path, bitmap)) {
			TZLog.i("BossPushImageDownloadMgr", "saveImage file2ImageAndSave SaveBitmapInFile success");
			GaTracker.getInstance().sendRoutedEvent("boss_push", "image_download_success", "saveImage", 0);
		} else {
			TZLog.i("BossPushImageDownloadMgr", "saveImage file2ImageAndSave SaveBitmapInFile fail");
			GaTracker.getInstance().sendRoutedEvent("boss_push", "image_download_fail", "saveImage", 0);
		}
	}

	public static void downloadAndSaveImage(String imageUrl) {
		String imageName = getImageNameFromUrl(imageUrl);
		if (!TextUtils.isEmpty(imageName)) {
			String fileName = "";
			try {
				// For a name with no '.', lastIndexOf is -1 and substring(0, -1) throws. The catch
				// leaves fileName as "", so the download below is skipped. For "photo.", fileName
				// is "photo".
				fileName = imageName.substring(0, imageName.lastIndexOf('.'));
			} catch (IndexOutOfBoundsException obe) {
				TZLog.e("BossPushImageDownloadMgr", "err : " + obe.getMessage() + " imageName is : " + imageName);
			}

			if (!TextUtils.isEmpty(fileName)) {
				Bitmap bitmap = downloadBitmapViaHttp(imageUrl);
				if (bitmap != null) {
					saveImage(imageName, bitmap);
				} else {
					TZLog.i("BossPushImageDownloadMgr", "startDownload bitmap = null");
				}
			}
		}
	}

	public static class ImgDownloadTask extends AsyncTask<Void, Void, Void> {
		public String imageUrl;

		public ImgDownloadTask(String imgUrl) {
			this.imageUrl = imgUrl;
		}

		@Override
		public Void doInBackground(Void... params) {
			// i = 0 and i = 1 are the two S3 attempts. On i = 1, a failed attempt also triggers
			// the HTTP fallback before the loop ends. A success on either attempt breaks out
			// before the fallback.
			for (int i = 0; i < 2; i++) {
				TZLog.i("BossPushImageDownloadMgr", "ImgDownloadTask downloadBackgroundImg retry = " + i);
				if (downloadImage(imageUrl)) {
					TZLog.i("BossPushImageDownloadMgr", "ImgDownloadTask downloadBackgroundImg success " + i);
					break;
				}
				if (i == 1) {
					TZLog.i("BossPushImageDownloadMgr", "ImgDownloadTask downLoadImageUseHttpUrlConnection  " + i);
					startDownload(imageUrl);
				}
			}
			return null;
		}
	}
}
