/*
 * Downloads the content of one sharing message in up to two parts, a small clip and then a big
 * clip, each through its own DTContentDownloader whose callbacks come back here. Both parts share
 * one byte counter, downloadSize, which is compared with the summed clip sizes for progress and
 * completion. A clip whose name is already stored on the message is a resume: its file length
 * counts as downloaded, and no downloader is made once that file is full size. Callers construct
 * this object, call setListener2 and then startDownload. Message states and clip names are
 * persisted through DatabaseHelper.
 */
package me.core.app.im.cdn;

import java.io.File;
import java.io.FileNotFoundException;

import me.core.app.im.manager.DTApplication;
import me.core.app.im.util.SharedPreferenceUtilVariousStatus;
import me.core.app.im.util.ToolsForAll;
import me.core.app.im.util.ToolsForConnect;
import me.syvovik.app.im.datatype.message.DtSharingContentMessage;
import me.syvovik.app.im.log.TZLog;

import app.callhistory.db.DatabaseHelper;

public class MessageDownloader implements DTContentDownloader.ContentDownloaderListener {
	/**
	 * Each downloader field stays null when its clip id is 0 or its file is already full size, and
	 * is set back to null after that clip is closed on completion.
	 */
	public DTContentDownloader smallClipDownloader;
	public DTContentDownloader bigClipDownloader;
	public DtSharingContentMessage message;
	public MessageDownloadListener listener;
	/**
	 * Bytes held so far across both clips, including file lengths found on disk by the create
	 * methods.
	 */
	public long downloadSize;
	/**
	 * Sum of the two stored clip sizes, fixed at construction.
	 */
	public long totalSize;
	
	public MessageDownloader(DtSharingContentMessage message) throws FileNotFoundException {
		this.message = message;
		this.totalSize = message.getSmallClipSize() + message.getBigClipSize();
		this.downloadSize = 0;

		TZLog.i("MessageDownloader",
				"MessageDownloader() smallClipSize = " + message.getSmallClipSize()
						+ " smallClipId = " + message.getSmallClipId()
						+ " bigClipSize = " + message.getBigClipSize()
						+ " bigClipId = " + message.getBigClipId()
						+ " msgId = " + message.getMsgId()
						+ " senderId = " + message.getSenderId());

		// Branches on which clip ids are non-zero. When both are 0 no downloader is made, and
		// startDownload only logs an error.
		if (message.getBigClipId() != 0 && message.getSmallClipId() != 0) {
			createSmallClipDownloader();
			createBigClipDownloader();
		} else if (message.getSmallClipId() != 0 && message.getBigClipId() == 0) {
			createSmallClipDownloader();
		} else if (message.getBigClipId() != 0 && message.getSmallClipId() == 0) {
			createBigClipDownloader();
		}
	}

	public final void createSmallClipDownloader() throws FileNotFoundException {
		// A missing or empty small clip name means a fresh download: the downloader picks the file
		// name, which is saved on the message and persisted as field 4 so a later run takes the
		// resume branch.
		if ((message.getSmallClipName() != null && message.getSmallClipName().length() == 0) || message.getSmallClipName() == null) {
			smallClipDownloader = new DTContentDownloader(message.getSmallClipId(), message.getSmallClipSize(), ToolsForAll.GetDownloadPathOfMessage(message.getConversationUserId()), ToolsForAll.GetSmallClipFileTypeOfMessage(message), false);
			message.setSmallClipName(smallClipDownloader.getFileName());
			smallClipDownloader.setListener(this);
			TZLog.i("MessageDownloader", String.format("createSmallClipDownloader clipId(%d) clipName(%s)", message.getSmallClipId(), message.getSmallClipName()));
			DatabaseHelper.getInstance().updateMessageField(message, 4);

		}
		else//已经下载一部分
		{
				// Resume case: the partial file sits in the conversation's download folder under
				// the saved name. Example: a 1000-byte clip with 400 bytes on disk adds 400 to
				// downloadSize and gets a downloader; with 1000 bytes on disk it adds 1000 and
				// leaves smallClipDownloader null.
				String clipPath = ToolsForAll.GetDownloadPathOfMessage(message.getConversationUserId()) + message.getSmallClipName();
				File clip = new File(clipPath);
				//设置已下载了的字节数（即上次已下载文件的大小）
				downloadSize += clip.length();

				if (clip.length() >= message.getSmallClipSize()) {
					//如果已下载字节数已经大于要下载的总字节数，则认为已完整的下载文件
					TZLog.i("MessageDownloader", String.format("small clip download already"));
				} else {
					// Passes the saved clip name, where the fresh case passes a file type.
					smallClipDownloader = new DTContentDownloader(message.getSmallClipId(), message.getSmallClipSize(),
							ToolsForAll.GetDownloadPathOfMessage(message.getConversationUserId()),
							message.getSmallClipName());
					smallClipDownloader.setListener(this);
					TZLog.i("MessageDownloader", String.format("createSmallClipDownloader clipId(%d) clipName(%s)", message.getSmallClipId(), message.getSmallClipName()));

				}
			}
	}
	
	public final void createBigClipDownloader() throws FileNotFoundException {
		message.getMsgType();
		// A stored, non-empty big clip name takes the resume path, as for the small clip. If no
		// file exists under that name, File.length gives 0 and nothing is added.
		if (!((message.getBigClipName() != null && message.getBigClipName().length() == 0) || message.getBigClipName() == null)) {
			String clipPath = ToolsForAll.GetDownloadPathOfMessage(message.getConversationUserId()) + message.getBigClipName();
			File clip = new File(clipPath);
			//设置已下载了的字节数（即上次已下载文件的大小） 如果有big clip 则要在small clip下载完成后才能下载big clip
			downloadSize += clip.length();

			if (clip.length() >= message.getBigClipSize()) {
				//如果已下载字节数已经大于要下载的总字节数，则认为已完整的下载文件
				TZLog.i("MessageDownloader", String.format("big clip download already"));
			} else {
				bigClipDownloader = new DTContentDownloader(message.getBigClipId(), message.getBigClipSize(),
						ToolsForAll.GetDownloadPathOfMessage(message.getConversationUserId()),
						message.getBigClipName());
				bigClipDownloader.setListener(this);
				TZLog.i("MessageDownloader", String.format("createBigClipDownloader clipId(%d) clipName(%s)", message.getBigClipId(), message.getBigClipName()));

			}
		}
		else
		{
			// Fresh big clip: the new file name is saved on the message and persisted as field 5.
			bigClipDownloader = new DTContentDownloader(message.getBigClipId(),
					message.getBigClipSize(),
					ToolsForAll.GetDownloadPathOfMessage(message.getConversationUserId()),
					ToolsForAll.GetDownloadFileTypeOfMessage(message), false);
			bigClipDownloader.setListener(this);
			message.setBigClipName(bigClipDownloader.getFileName());
			DatabaseHelper.getInstance().updateMessageField(message, 5);
			TZLog.i("MessageDownloader", String.format("createBigClipDownloader clipId(%d)", message.getBigClipId()));

		}
	}
	
	public DtSharingContentMessage getMessage() {
		return message;
	}

	/**
	 * True once the counted bytes reach the summed sizes, so with both sizes 0 it is true from the
	 * start.
	 */
	public boolean isComplete() {
		return downloadSize >= totalSize;
	}

	/**
	 * False when there is nothing to fetch, for example when both clip files are already full size
	 * on disk.
	 */
	public boolean hasDownloader() {
		return smallClipDownloader != null || bigClipDownloader != null;
	}
	public void cancelDownload() {
		TZLog.d("MessageDownloader", "cancelDownload");
		if (smallClipDownloader!= null)
			smallClipDownloader.cancelDownload();

		if(bigClipDownloader != null)
			bigClipDownloader.cancelDownload();
		
		// The listener hears of the cancel before the message state is set to 9 and persisted.
		if (listener != null) {
			listener.onDownloadCancelled(this);
		}

		message.setMsgState(9);

		DatabaseHelper.getInstance().updateMessageStateByIds(message.getMsgId(), message.getSenderId(), message.getMsgState());
	}
	
	public void setListener2(MessageDownloadListener listener) {
		this.listener = listener;
	}
	
	/**
	 * Only one clip starts here. When both exist the small one goes first, and the big one is
	 * started from onDownloadComplete.
	 */
	public void startDownload() {
		if (smallClipDownloader != null) {
			smallClipDownloader.startDownload();
		}
		else if (bigClipDownloader != null) {
			bigClipDownloader.startDownload();
		}else {
			TZLog.e("MessageDownloader", "small clip downloader and big clip downloader are null invliad");
		}
	}


	////////////implements ContentDownloaderListener/////////////////////
	@Override
	public void onDownloadComplete(long id) 		//on finished
	{
		TZLog.i("MessageDownloader", String.format("onDownloadComplete objectId(%d)", id));
		// The small clip's completion is recognised by object id. It is closed and dropped before
		// the big clip may start.
		if (smallClipDownloader != null && smallClipDownloader.getObjectId() == id) 
		{
			smallClipDownloader.closeDownload();
			
			smallClipDownloader = null;
			int msgType = message.getMsgType();

			// For message types 6 and 19, with the auto-download-on-3G setting off and a connected
			// type of 0, the state becomes 12, which holds back the big clip below.
			if (msgType == 6 || msgType == 19)
			{
				if(!SharedPreferenceUtilVariousStatus.getAutoDownloadVideoOn3GStatus() && ToolsForConnect.GetConnectedType(DTApplication.getInstance().getBaseContext()) == 0)
				{
					message.setMsgState(12);
					DatabaseHelper.getInstance().updateMessageStateByIds(message.getMsgId(), message.getSenderId(), message.getMsgState());
				}
			}

			if (listener != null)
				listener.onClipDownloaded(this);
			// Starts the big clip unless the message is in state 12, whether set just now or
			// earlier.
			if (bigClipDownloader != null && message.getMsgState() != 12)
				bigClipDownloader.startDownload();
		}

		// Completion is judged by byte count, not by which id finished. Example: with clips of 100
		// and 900 bytes, the small clip alone leaves 100 of 1000, so only the big clip's finish
		// reaches this branch.
		if (this.isComplete()) {
			TZLog.i("MessageDownloader", "Download complete");
			message.setMsgState(11);
			DatabaseHelper.getInstance().updateMessageStateByIds(message.getMsgId(), message.getSenderId(), message.getMsgState());

			if (listener != null) {
				listener.onDownloadComplete(this);
			}

			if (bigClipDownloader != null) {
				bigClipDownloader.closeDownload();
				
				bigClipDownloader = null;
			}
		}
	}

	@Override
	public void onDownloadDataReceived(long id, int size) 		//on data received
	{
		// The id is ignored, so bytes from either clip add to the shared counter. Example: 250 of
		// 1000 bytes gives progress 25.
		downloadSize += size;
		int progress = (int) ((float) downloadSize / totalSize * 100);
		if (listener != null) {
			listener.onDownloadProgress(this, progress);
		}

		TZLog.d("MessageDownloader", String.format("onDownloadDataReceived progress(%d) downloadSize(%d) totalSize(%d)",
				progress, downloadSize, totalSize));
	}

	@Override
	public void onDownloadFailed(long id)
	{
		TZLog.e("MessageDownloader", String.format("onDownloadFailed objectId(%d)", id));
		
		// A failure of either clip marks the whole message with state 10 before the listener is
		// told.
		message.setMsgState(10);
		DatabaseHelper.getInstance().updateMessageStateByIds(message.getMsgId(), message.getSenderId(), message.getMsgState());
		
		if (listener != null) {
			listener.onDownloadFailed(this);
		}
	}
	
	public static interface MessageDownloadListener {
		public void onDownloadComplete(MessageDownloader downloader);
		public void onDownloadCancelled(MessageDownloader downloader);
		public void onDownloadProgress(MessageDownloader downloader, int progress);
		public void onDownloadFailed(MessageDownloader downloader);
		// small clip download complete, but big clip is not
		public void onClipDownloaded(MessageDownloader downloader);
	}
}
