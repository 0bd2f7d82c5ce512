package me.core.app.im.manager;

import me.core.app.im.datatype.DTUploadCallAndSmsRecordsResponse;
import me.syvovik.app.im.log.TZLog;

/** The window after activation in which new texts are watched, kept by SMSContentObserverMgr. */
public class CallSmsRecordUploader {
	private static final CallSmsRecordUploader INSTANCE = new CallSmsRecordUploader();

	public static CallSmsRecordUploader getInstance() {
		return INSTANCE;
	}

	public void startObserverTimer(long millis) {
		SMSContentObserverMgr.getInstance().startObserverTimer(millis);
	}

	public void onUploadResponse(DTUploadCallAndSmsRecordsResponse response) {
		TZLog.i("CallSmsRecordUploader", "upload records errCode = " + response.getErrCode());
	}
}
