package me.core.app.im.call;

import android.app.Activity;

import org.json.JSONArray;

import java.util.ArrayList;

import app.dialog.CallFailedDialogHelper;
import app.dialog.CustomDialog;
import me.core.app.im.datatype.DTPSTNEndCallReportCmd;
import me.core.app.im.datatype.DTPstnCallRequestCmd;
import me.core.app.im.entity.ContactListItemModel;
import me.core.app.im.manager.DTApplication;
import me.core.app.im.manager.DtAppInfo;
import me.core.app.im.tpevent.TpClient;
import me.core.app.im.util.DialNotConnectedRecorder;
import me.core.app.im.util.DTSystemContext;
import me.core.app.im.util.DtUtil;
import me.elrania.app.im.core.R;
import me.syvovik.app.im.datatype.DTPstnCallRequestResponse;
import me.syvovik.app.im.datatype.PGSInfo;
import me.syvovik.app.im.datatype.PstnPhoneNumber;
import me.syvovik.app.im.datatype.message.DtPstnCallEndMessage;
import me.syvovik.app.im.datatype.message.DtPstnCallRequestMessage;
import me.syvovik.app.im.datatype.message.DtPstnCallRequestResponseMessage;
import me.syvovik.app.im.log.TZLog;
import me.syvovik.app.im.util.DTTimer;

/**
 * A call to a phone number through a PSTN gateway (PGS). startCall asks the server for the
 * gateways of the number; the request then goes to the first gateway, and to the backups in turn
 * while a gateway refuses or does not answer.
 */
public abstract class PSTNCallBase {
	private static final String TAG = "PSTNCall";
	private static final long REQUEST_TIMEOUT_MS = 15000L;

	public enum PSTNCallType {
		INTERNET_CALL, CALLBACK_CALL, POST_CALL
	}

	public enum PSTNCallState {
		PSTN_CALL_INIT, PSTN_CAlL_REQUEST_TO_PGS, PSTN_CALL_WAITTING_FOR_CALL_RESULT_OR_RINGTONE, PSTN_CALL_GET_RINGTONE,
		PSTN_CALL_GET_RESULT, PSTN_CALL_END
	}

	/** Answer of the user to an anti-spam dialog shown before the call goes on. */
	public interface AntispamDialogCallback {
		void onContinue();

		void onWait();
	}

	public int callId;
	public long transactionId;
	public String continueApply;
	public PstnPhoneNumber phoneNumberInfo;
	public ContactListItemModel contactItem;
	public DTPstnCallRequestResponse applyCallerIdFor;
	public PGSInfo currentPgs;
	public int pgsIndex;
	public int preferredId;
	public int rateLevelCount;
	public int rateLevelId;
	public DTTimer ringTimer;
	public DTTimer requestTimer;
	public ArrayList<Integer> eventIds = new ArrayList<>();
	public DialNotConnectedRecorder notConnectedRecorder = new DialNotConnectedRecorder();
	private PSTNCallState state = PSTNCallState.PSTN_CALL_INIT;
	private PSTNCallType callType;
	private String callerNumber;
	private String callerId;
	private String dtmfPattern;
	private boolean conferenceCall;

	public PSTNCallBase(ContactListItemModel contactItem, String number) {
		this.contactItem = contactItem;
		this.continueApply = number;
		this.phoneNumberInfo = parsePhoneNumber(number);
	}

	public abstract DTPstnCallRequestCmd createRequestCmd();

	public abstract void onRequestResponseMessage(DtPstnCallRequestResponseMessage msg);

	/** Ends the call at the given step (0 ended, 3 failed, 4 busy, 7 busy tone). */
	public abstract void onCallStep(int step);

	public PSTNCallState getState() {
		return state;
	}

	public void setState(PSTNCallState state) {
		TZLog.i(TAG, "state " + this.state + " -> " + state + " transactionId=" + transactionId);
		this.state = state;
		eventIds.add(state.ordinal());
	}

	public PSTNCallType getCallType() {
		return callType;
	}

	public void setCallType(PSTNCallType callType) {
		this.callType = callType;
	}

	public int getCallId() {
		return callId;
	}

	public void setCallId(int callId) {
		this.callId = callId;
	}

	public long getTransactionId() {
		return transactionId;
	}

	public void setCallerNumber(String callerNumber) {
		this.callerNumber = callerNumber;
	}

	public String getCallerId() {
		return callerId;
	}

	public void setCallerId(String callerId) {
		this.callerId = callerId;
	}

	public String getDtmfPattern() {
		return dtmfPattern;
	}

	public void setDtmfPattern(String dtmfPattern) {
		this.dtmfPattern = dtmfPattern;
	}

	public boolean isConferenceCall() {
		return conferenceCall;
	}

	public void setConferenceCall(boolean conferenceCall) {
		this.conferenceCall = conferenceCall;
	}

	public String getPhoneNumber() {
		return continueApply;
	}

	public String getCountryCode() {
		return phoneNumberInfo == null ? null : phoneNumberInfo.countryCode;
	}

	/** The digits of the number shown to the callee, or null for the default one. */
	public String getCallerIdDigits() {
		return callerNumber == null ? null : callerNumber.replaceAll("\\D", "");
	}

	/** The caller number with its country code; "9|9999999999" (anonymous) when none is set. */
	public String createFormattedCallerNumber() {
		String digits = getCallerIdDigits();
		if (digits == null || digits.isEmpty()) {
			return "9|9999999999";
		}
		return DtUtil.getCountryCodeByPhoneNumber(digits).isEmpty() ? DTSystemContext.getCountryCode() + digits : digits;
	}

	/** Splits a whole number into country code and the rest; null for an empty number. */
	public PstnPhoneNumber parsePhoneNumber(String number) {
		if (number == null || number.replaceAll("\\D", "").isEmpty()) {
			return null;
		}
		PstnPhoneNumber phoneNumber = new PstnPhoneNumber();
		phoneNumber.fullNumber = number.replaceAll("\\D", "");
		phoneNumber.countryCode = DtUtil.getCountryCodeByPhoneNumber(phoneNumber.fullNumber);
		phoneNumber.destCode = phoneNumber.countryCode;
		phoneNumber.remainNum = phoneNumber.fullNumber.substring(phoneNumber.countryCode.length());
		return phoneNumber;
	}

	/** The country code written twice, as in 1 1 555 ... */
	public boolean hasDuplicateCountryCode() {
		return phoneNumberInfo != null && !phoneNumberInfo.countryCode.isEmpty()
				&& phoneNumberInfo.remainNum.startsWith(phoneNumberInfo.countryCode);
	}

	/** A code telling which message reported the error, for the end-call report. */
	public int offsetReasonCode(int msgType, int errorCode) {
		return errorCode == 0 ? 0 : msgType * 10000 + errorCode;
	}

	public boolean startCall() {
		if (phoneNumberInfo == null) {
			showWrongNumberDialog();
			return false;
		}
		transactionId = TpClient.getInstance().allocMessageId();
		setState(PSTNCallState.PSTN_CALL_INIT);
		TpClient.getInstance().applyPstnCall(createRequestCmd());
		return true;
	}

	/** The server's gateways for this number: the request goes to the first of them. */
	public void onApplyResponse(DTPstnCallRequestResponse response) {
		if (response.getErrCode() != 0 || response.pgsList == null || response.pgsList.isEmpty()) {
			onCallResult(offsetReasonCode(0, response.getErrCode() != 0 ? response.getErrCode() : 9999));
			if (response.getErrCode() == -2) {
				showNoBalanceDialog();
			} else {
				showCallFailedDialog(continueApply, response.getErrCode(), -1);
			}
			onCallStep(3);
			return;
		}
		applyCallerIdFor = response;
		pgsIndex = 0;
		requestPgs(response.pgsList.get(0));
	}

	private void requestPgs(PGSInfo pgs) {
		currentPgs = pgs;
		TpClient.getInstance().sendMessage(createRequestMessage(pgs));
		setState(PSTNCallState.PSTN_CAlL_REQUEST_TO_PGS);
		stopRequestTimer();
		requestTimer = new DTTimer(REQUEST_TIMEOUT_MS, false, timer -> {
			requestTimer = null;
			if (getState() == PSTNCallState.PSTN_CAlL_REQUEST_TO_PGS && !tryBackupPgs()) {
				onCallResult(9997);
				showCallFailedDialog(continueApply, 9997, -1);
				onCallStep(3);
			}
		});
		requestTimer.start();
	}

	public DtPstnCallRequestMessage createRequestMessage(PGSInfo pgsInfo) {
		DtPstnCallRequestMessage msg = new DtPstnCallRequestMessage();
		msg.setMsgId(String.valueOf(TpClient.getInstance().allocMessageId()));
		msg.setSenderId(DtAppInfo.getInstance().getUserIdValue());
		msg.setConversationUserId(pgsInfo.agentId);
		msg.setGroupChat(false);
		msg.setTransactionId(transactionId);
		msg.setCallType(2);
		msg.setCalleePhoneNumber(phoneNumberInfo.destCode + "|" + phoneNumberInfo.remainNum);
		return msg;
	}

	public boolean isPrimaryPgs() {
		return pgsIndex == 0;
	}

	/** Sends the request to the next backup gateway; false when none is left. */
	public boolean tryBackupPgs() {
		if (applyCallerIdFor == null || pgsIndex + 1 >= applyCallerIdFor.pgsList.size()) {
			return false;
		}
		pgsIndex++;
		requestPgs(applyCallerIdFor.pgsList.get(pgsIndex));
		return true;
	}

	public void stopRequestTimer() {
		if (requestTimer != null) {
			requestTimer.stop();
			requestTimer = null;
		}
	}

	/** The gateway ended the call. */
	public void onCallEndMessage(DtPstnCallEndMessage msg) {
		onCallResult(offsetReasonCode(msg.getMsgType(), msg.getSipErrorCode()));
		onCallStep(msg.getSipErrorCode() == 486 ? 4 : 0);
		cleanUpCall(0);
	}

	/** Reports how the call ended to the server. */
	public void onCallResult(int endStatusCode) {
		DTPSTNEndCallReportCmd cmd = new DTPSTNEndCallReportCmd();
		cmd.setCommandCookie(callId);
		cmd.transactionId = transactionId;
		cmd.statusCode = endStatusCode;
		cmd.targetPhoneNumber = continueApply;
		cmd.clientReportDetail = toEventJson();
		TpClient.getInstance().reportPstnCallEndStatusCode(cmd);
	}

	/** The states the call went through, for the end-call report. */
	public String toEventJson() {
		return new JSONArray(eventIds).toString();
	}

	public void cleanUpCall(int reason) {
		stopRequestTimer();
		if (ringTimer != null) {
			ringTimer.stop();
			ringTimer = null;
		}
	}

	/** The callee did not answer while it rang: remembered to warn on the next calls. */
	public void onRinging() {
		if (phoneNumberInfo != null) {
			notConnectedRecorder.recordNotConnectedTimesPlusOne(phoneNumberInfo.fullNumber);
		}
	}

	private void showMessage(int titleRes, String message) {
		Activity activity = DTApplication.getInstance().getCurrentActivity();
		if (activity != null) {
			CustomDialog.createOneButtonDialog(activity, activity.getString(titleRes), message, null,
					activity.getString(R.string.ok), (dialog, which) -> dialog.dismiss());
		}
	}

	public void showBalanceNotEnoughDialog() {
		showMessage(R.string.iap_out_of_balance, DTApplication.getInstance().getString(R.string.pstn_call_balance_not_enough));
	}

	public void showNoBalanceDialog() {
		showBalanceNotEnoughDialog();
	}

	public void showWrongNumberDialog() {
		showMessage(R.string.keypad_wrong_number_dialog_title,
				DTApplication.getInstance().getString(R.string.keypad_wrong_number_dialog_content, continueApply));
	}

	public void showDuplicateCountryCodeDialog() {
		showMessage(R.string.keypad_wrong_number_dialog_title, DTApplication.getInstance().getString(R.string.phone_number_duplicate_country_code));
	}

	/** The gateway could not connect the call: busy ends it quietly, anything else is explained. */
	public void endCallAndShowDialog(String phoneNumber, int sipStatusCode, int reasonCode, int sipErrorCode) {
		if (sipStatusCode == 486 || sipStatusCode == 600) {
			onCallStep(4);
			return;
		}
		showCallFailedDialog(phoneNumber, reasonCode, sipErrorCode);
		onCallStep(3);
	}

	public void showCallFailedDialog(String phoneNumber, int errorCode, int sipErrorCode) {
		TZLog.i(TAG, "call failed number=" + phoneNumber + " errorCode=" + errorCode + " sipErrorCode=" + sipErrorCode);
		Activity activity = DTApplication.getInstance().getCurrentActivity();
		if (activity != null) {
			CallFailedDialogHelper.showCallFailedDialog(activity, phoneNumber);
		}
	}
}
