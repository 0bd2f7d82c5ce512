package localcall;

import me.syvovik.app.im.datatype.DTQueryCallerNumberResponse;
import me.syvovik.app.im.datatype.DTPrepareLocalCallInfoResponse;
import me.syvovik.app.im.datatype.message.DTMessage;
import me.syvovik.app.im.log.TZLog;

/** What the server said last about local calls (calls placed through a local access number). */
public class LocalCallManager {
	public static DTPrepareLocalCallInfoResponse preparedInfo;
	public static String callerNumber;
	public static boolean callerNumberBound;

	public static void onLocalCallMessage(DTMessage message) {
		TZLog.i("LocalCallManager", "local call message " + message.getContent());
	}

	public static void onPrepareLocalCallInfoResponse(DTPrepareLocalCallInfoResponse response) {
		if (response.getErrCode() == 0) {
			preparedInfo = response;
		}
	}

	public static void onQueryCallerNumberResponse(DTQueryCallerNumberResponse response) {
		if (response.getErrCode() == 0) {
			callerNumber = response.callerNumber;
			callerNumberBound = response.isBindingCallerNumber;
		}
	}
}
