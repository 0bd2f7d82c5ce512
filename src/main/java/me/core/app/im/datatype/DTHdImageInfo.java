package me.core.app.im.datatype;

import me.core.app.im.headimg.HeadImgMgr;
import me.core.app.im.manager.HdImageManager;

/**
 * One HD head image of a user or group being fetched, downloaded or uploaded.
 * category: 3 user, 4 group, 5 followed user. imageSize: 1 big, 2 small.
 */
public class DTHdImageInfo {
	public long userOrGroupId;
	public int category;
	public int imageSize;
	public HeadImgMgr.HeaderType headerType;
	public int hdVer;
	public String smallImage;
	public String bigImage;
	public String uploadSmallImage;
	public String uploadBigImage;
	public String downloadTmpFilePath;
	public String downloadTrueFilePath;
	public HdImageManager.DownloadListener2 mDownloaderListener;
	public HdImageManager.UploadListener mUploaderListener;

	public DTHdImageInfo() {
	}

	public DTHdImageInfo(int category) {
		this.category = category;
	}

	public DTHdImageInfo(int category, long userOrGroupId) {
		this.category = category;
		this.userOrGroupId = userOrGroupId;
	}

	public DTHdImageInfo(int category, long userOrGroupId, int imageSize, HeadImgMgr.HeaderType headerType) {
		this(category, userOrGroupId);
		this.imageSize = imageSize;
		this.headerType = headerType;
	}

	public static String descCategory(int category) {
		switch (category) {
		case 3:
			return "user";
		case 4:
			return "group";
		case 5:
			return "follower";
		default:
			return "unknown(" + category + ")";
		}
	}

	public static String descImageSize(int imageSize) {
		return imageSize == 1 ? "big" : imageSize == 2 ? "small" : "unknown(" + imageSize + ")";
	}

	/**
	 * The URL of the image of the current imageSize.
	 */
	public String getUrl() {
		return imageSize == 1 ? bigImage : smallImage;
	}

	public void setUrl(String url) {
		if (imageSize == 1) {
			bigImage = url;
		} else {
			smallImage = url;
		}
	}

	/**
	 * Records the local file uploaded for the current imageSize.
	 */
	public void setUploadImage(String path) {
		if (imageSize == 1) {
			uploadBigImage = path;
		} else {
			uploadSmallImage = path;
		}
	}

	@Override
	public String toString() {
		return "userOrGroupId=" + userOrGroupId + " category=" + descCategory(category) + " imageSize="
				+ descImageSize(imageSize) + " hdVer=" + hdVer + " smallImage=" + smallImage + " bigImage=" + bigImage;
	}
}
