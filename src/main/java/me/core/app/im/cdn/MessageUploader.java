/*
 * Uploads the content of one sharing message, which may be a small clip, a big clip or both,
 * through DTContentUploader instances whose callbacks return here. Clip sizes are read from the
 * local files at construction, and progress is reported over their sum. For a clip whose id is 0,
 * the upload begins only in onObjectCreated, where the new id is saved on the message and
 * persisted; a clip with a known id starts at once. With two clips the small one goes first, and
 * STATE_SMALL_CLIP_DONE is stored so a later startUpload2 goes straight to the big clip.
 */
package me.core.app.im.cdn;

import java.io.File;

import me.core.app.im.manager.UiEventDispatcher;
import me.syvovik.app.im.datatype.message.DtSharingContentMessage;
import me.syvovik.app.im.log.TZLog;

import app.callhistory.db.DatabaseHelper;

public class MessageUploader implements DTContentUploader.ContentUploaderListener {
	public static String TAG = "MessageUploader";
	public DTContentUploader smallClipUploader;
	public DTContentUploader bigClipUploader;
	public DtSharingContentMessage message;
	public long totalSize;
	public long uploadedSize;
	public MessageUploadListener listener;
	public int uploadState;
	
	public MessageUploader(DtSharingContentMessage message) {
		this.message = message;
		// This restored state decides in startUpload2 whether the small clip is skipped.
		this.uploadState = MessageTransferStateStore.getInstance().getUploadState(message);
		totalSize = 0;
		
		if (message.getSmallClipPath() != null) {
			File toUpload = new File(this.message.getSmallClipPath());
			// The stored clip size is overwritten with the file length cast to int, and a missing
			// file gives 0.
			this.message.setSmallClipSize((int) toUpload.length());
			
			totalSize += this.message.getSmallClipSize();
		}
		
		if (message.getBigClipPath() != null) {
			File toUpload = new File(this.message.getBigClipPath());
			this.message.setBigClipSize((int) toUpload.length());
			
			totalSize += this.message.getBigClipSize();
		}
		uploadedSize = 0;
		TZLog.i(TAG, "MessageUploader totalSize " + totalSize);
	}
	public DtSharingContentMessage getMessage() {
		return message;
	}
	
	public final int getUploadState() {
		return uploadState;
	}
	
	public void setListener(MessageUploadListener listener) {
		this.listener = listener;
	}
	
	public final void setUploadState(int state) {
		TZLog.d(TAG, String.format("setUploadState %d", state));
		this.uploadState = state;
		MessageTransferStateStore.getInstance().putUploadState(message, state);
	}
	
	public void startUpload2() throws UploadCreateFailedException { // start uploading
		TZLog.i(TAG, String.format("start uploading messageId(%s)", message.getMsgId()));
		
		// With neither path set, no uploader is made and the call does nothing.
		if (message.getSmallClipPath() != null && message.getBigClipPath() != null) {
			if (getUploadState() == MessageTransferStateStore.STATE_NONE) {
				createSmallClipUploader();
			}
			else if (getUploadState() == MessageTransferStateStore.STATE_SMALL_CLIP_DONE) {
				// When resuming after the small clip, its bytes count as uploaded so progress
				// starts there. Example: clips of 200 and 800 bytes resume at 20%.
				uploadedSize = message.getSmallClipSize();
				createBigClipUploader();
			}
			else {
				TZLog.e(TAG, String.format("unknown state(%d)", getUploadState()));
			}
		}
		else if (message.getSmallClipPath() != null && message.getBigClipPath() == null) {
			createSmallClipUploader();
		}
		else if (message.getSmallClipPath() == null && message.getBigClipPath() != null) {
			createBigClipUploader();
		}
		
	}

	/**
	 * Unlike onUploadFailed, this stores state 2 and notifies the UI dispatcher for the
	 * conversation instead of the listener.
	 */
	public void failUpload()
	{
		if (smallClipUploader!= null)
			smallClipUploader.cancelUpload();

		if(bigClipUploader != null)
			bigClipUploader.cancelUpload();

		message.setMsgState(2);

		DatabaseHelper.getInstance().updateMessageStateByIds(message.getMsgId(), message.getSenderId(), message.getMsgState());
		UiEventDispatcher.getInstance().notifyNewMessage(message.getConversationUserId(), message);
	}

	public final void createSmallClipUploader() throws UploadCreateFailedException {
		TZLog.i(TAG,
				String.format("createSmallClipUploader sSclipId(%d)", message.getSmallClipId()));

		// With id 0 the upload waits for onObjectCreated to supply an id. Otherwise the known id
		// is passed in and the upload starts now.
		if (message.getSmallClipId() == 0) { // New uploader
			smallClipUploader = new DTContentUploader(
					message.getSmallClipPath());
			smallClipUploader.setUploaderListener(this);
		} else // Old uploader
		{
			smallClipUploader = new DTContentUploader(
					message.getSmallClipPath(), message.getSmallClipId());
			smallClipUploader.setUploaderListener(this);
			smallClipUploader.startUpload();
		}
	}

	public final void createBigClipUploader() throws UploadCreateFailedException 
	{ 
		TZLog.i(TAG, String.format("createBigClipUploader big clipId(%d)", message.getBigClipId()));

		if (message.getBigClipId() == 0) {
			bigClipUploader = new DTContentUploader(
					message.getBigClipPath());
			bigClipUploader.setUploaderListener(this);
		} else {
			bigClipUploader = new DTContentUploader(
					message.getBigClipPath(), message.getBigClipId());
			bigClipUploader.setUploaderListener(this);
			bigClipUploader.startUpload();
		}

	}

	// //////////////implements ContentUploaderListener//////////////////////
	@Override
	public void onObjectCreated(long id) {
		TZLog.i(TAG, String.format("onCreateContentUploader objectId(%d)", id));

		// Callbacks are matched to a clip by object id, and an id matching neither uploader is
		// ignored.
		if (smallClipUploader != null && smallClipUploader.getObjectId() == id) {
			TZLog.d(TAG, "small clip object created");
			message.setSmallClipId(id);
			// Field codes 2 here and 3 below persist the new small and big clip ids before any
			// data is sent.
			DatabaseHelper.getInstance().updateMessageField(message, 2);
			smallClipUploader.startUpload();
		} else if (bigClipUploader != null && bigClipUploader.getObjectId() == id)
		{
			TZLog.d(TAG, "big clip ojbect created");
			message.setBigClipId(id);
			DatabaseHelper.getInstance().updateMessageField(message, 3);
			bigClipUploader.startUpload();
		}
	}

	@Override
	public void onUploadComplete(long id) {
		if (smallClipUploader != null && smallClipUploader.getObjectId() == id) {
			TZLog.d(TAG,
					String.format("small clip object finished uploading id(%d)", id));

			// Whether a big clip follows is decided by the message's big clip name, not by its
			// path.
			if (message.getBigClipName() != null && message.getBigClipName().length() > 0)
			{
				smallClipUploader.closeUpload();

				smallClipUploader = null;
				// The state is saved before the big uploader is created, so a restart from here on
				// resumes at the big clip.
				setUploadState(MessageTransferStateStore.STATE_SMALL_CLIP_DONE);
				try {
					createBigClipUploader();
				} catch (UploadCreateFailedException bigClipFailedEx) {
					bigClipFailedEx.printStackTrace();
					// A failure to create the big uploader is reported as a failure under the
					// small clip's id.
					onUploadFailed(id);
				}
			} else {
				if (listener != null) {
					listener.onUploadComplete(this);
				}
			}
			return;
		} else if (bigClipUploader != null && bigClipUploader.getObjectId() == id) 
		{
			TZLog.d(TAG, String.format("big clip object upload complete %d", id));

			// The listener hears of completion before the big uploader is closed and cleared.
			if (listener != null) {
				listener.onUploadComplete(this);
			}

			{
				bigClipUploader.closeUpload();

				bigClipUploader = null;
			}

			return;
		}

		return;
	}

	@Override
	public void onUploadConfirm(long id, long size)
	{
		// Confirmed bytes from either clip add to one counter, the same one that onUploadStarted
		// adds to.
		uploadedSize += size;
		int progress = (int) ((float) uploadedSize / totalSize * 100);
		if (listener != null) {
			listener.onUploadProgress(this, progress);
		}

	}

	@Override
	public void onUploadStarted(long id, long length)
	{
		// Adds the starting length without a progress event, and the next onUploadConfirm includes
		// it.
		uploadedSize += length;
	}

	@Override
	public void onUploadFailed(long id)
	{
		TZLog.i(TAG, " onUpload failed objectId = " + id + " msgType = " + message.getMsgType() + " msgid = " + message.getMsgId());
		// Cancels both uploaders whichever id failed, then stores state 3.
		if (smallClipUploader != null)
			smallClipUploader.cancelUpload();

		if(bigClipUploader != null)
			bigClipUploader.cancelUpload();

		message.setMsgState(3);

		DatabaseHelper.getInstance().updateMessageStateByIds(message.getMsgId(), message.getSenderId(), message.getMsgState());
		
		if (listener != null)
			listener.onUploadFailed(this);
	}


	public static interface MessageUploadListener {
		public void onUploadComplete(MessageUploader uploader);

		public void onUploadProgress(MessageUploader uploader, int progress);

		public void onUploadFailed(MessageUploader uploader);
	}

}
