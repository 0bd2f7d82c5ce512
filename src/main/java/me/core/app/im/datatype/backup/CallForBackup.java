package me.core.app.im.datatype.backup;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.InstanceCreator;

import java.util.ArrayList;

import me.core.app.im.history.CallParticipantRecord;

/**
 * One call history record in the backup file format.
 */
public class CallForBackup {
	public String call_record_type;
	public String phone_type;
	public String caller_id;
	public String target_id;
	public String call_session_id;
	public String transaction_id;
	public String start_time;
	public String end_time;
	public String is_group_call;
	public String is_read;
	public String has_voicemail;
	public String recording_count;
	public ArrayList<CallParticipantRecord> participaints;

	public String toJson() {
		return new Gson().toJson(this);
	}

	public void fromJson(String json) {
		new GsonBuilder().registerTypeAdapter(CallForBackup.class, (InstanceCreator<CallForBackup>) type -> this).create().fromJson(json, CallForBackup.class);
	}
}
