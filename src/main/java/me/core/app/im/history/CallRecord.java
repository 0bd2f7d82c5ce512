package me.core.app.im.history;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;

import me.core.app.im.chat.voicemail.DtSmsVoicemailMessage;
import me.core.app.im.util.ToolsForAll;
import me.core.app.im.util.ToolsForMessage;
import me.syvovik.app.im.datatype.DTCallRecording;

/**
 * One row of the call history: who was called or called (callId: a user id for call type 0, else
 * a phone number), when, how it went, and what is attached to it.
 */
public class CallRecord implements Serializable {
	private String callId;
	private String callSessionId;
	private String toPrivatePhoneNumber;
	private String transactionId;
	private String forwardCallToNumber;
	private CallMotion callMotion = CallMotion.UNDEFINED;
	private int callType;
	private int phoneType;
	private int isRead;
	private int recordingCount;
	private long startTime;
	private long endTime;
	private long durationTime;
	private boolean groupCall;
	private boolean voiceMail;
	private ArrayList<CallParticipantRecord> callParticipantRecords;
	private transient DtSmsVoicemailMessage voicemailMessage;
	private transient ArrayList<DTCallRecording> callRecordingItemList;

	public String getCallId() { return callId; }
	public void setCallId(String callId) { this.callId = callId; }
	public String getCallSessionId() { return callSessionId; }
	public void setCallSessionId(String callSessionId) { this.callSessionId = callSessionId; }
	public String getToPrivatePhoneNumber() { return toPrivatePhoneNumber; }
	public void setToPrivatePhoneNumber(String number) { toPrivatePhoneNumber = number; }
	public String getTransactionId() { return transactionId; }
	public void setTransactionId(String transactionId) { this.transactionId = transactionId; }
	public String getForwardCallToNumber() { return forwardCallToNumber; }
	public void setForwardCallToNumber(String number) { forwardCallToNumber = number; }
	public CallMotion getCallMotion() { return callMotion; }
	public void setCallMotion(CallMotion callMotion) { this.callMotion = callMotion; }
	public int getCallType() { return callType; }
	public void setCallType(int callType) { this.callType = callType; }
	public int getPhoneType() { return phoneType; }
	public void setPhoneType(int phoneType) { this.phoneType = phoneType; }
	public int getIsRead() { return isRead; }
	public void setIsRead(int isRead) { this.isRead = isRead; }
	public int getRecordingCount() { return recordingCount; }
	public void setRecordingCount(int count) { recordingCount = count; }
	public long getStartTime() { return startTime; }
	public void setStartTime(long startTime) { this.startTime = startTime; }
	public long getEndTime() { return endTime; }
	public void setEndTime(long endTime) { this.endTime = endTime; }
	public long getDurationTime() { return durationTime; }
	public void setDurationTime(Long durationTime) { this.durationTime = durationTime; }
	public boolean isGroupCall() { return groupCall; }
	public void setGroupCall(boolean groupCall) { this.groupCall = groupCall; }
	public boolean hasVoiceMail() { return voiceMail; }
	public void setVoiceMail(boolean voiceMail) { this.voiceMail = voiceMail; }
	public ArrayList<CallParticipantRecord> getCallParticipantRecords() { return callParticipantRecords; }
	public void setmCallParticipantRecords(ArrayList<CallParticipantRecord> records) { callParticipantRecords = records; }
	public DtSmsVoicemailMessage getVoicemailMessage() { return voicemailMessage; }
	public void setVoicemailMessage(DtSmsVoicemailMessage message) { voicemailMessage = message; }
	public ArrayList<DTCallRecording> getCallRecordingItemList() { return callRecordingItemList; }
	public void setCallRecordingItemList(ArrayList<DTCallRecording> list) { callRecordingItemList = list; }

	/** The name shown for the record: the user's name for an app call, else the number. */
	public String getTitle() {
		if (callType == 0 && !groupCall && callId != null && callId.matches("\\d+")) {
			return ToolsForMessage.GetTitleNameForHistory(ToolsForAll.parseLong(callId));
		}
		return callId;
	}

	public JSONObject jsonRepresentation() {
		JSONObject json = new JSONObject();
		try {
			json.put("callId", callId).put("callSessionId", callSessionId).put("callType", callType)
					.put("callMotion", callMotion.ordinal()).put("startTime", startTime).put("endTime", endTime)
					.put("isGroupCall", groupCall).put("toPrivatePhoneNumber", toPrivatePhoneNumber);
		} catch (JSONException e) {
			// put only fails on a non-finite number, which none of these is.
		}
		return json;
	}
}
