package me.core.app.im.datatype.backup;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.InstanceCreator;

import java.util.ArrayList;

import app.conversation.ConversationMember;

/**
 * One conversation and its messages in the backup file format.
 */
public class ConversationForBackup {
	public String user_id;
	public String conversation_type;
	public String is_group;
	public String is_invalid;
	public String user_count;
	public String group_version;
	public String my_number;
	public String other_number;
	public ArrayList<ConversationMember> buddys;
	/**
	 * MessageForBackup JSON texts.
	 */
	public ArrayList<String> msgs;

	public String toJson() {
		return new Gson().toJson(this);
	}

	public void fromJson(String json) {
		new GsonBuilder().registerTypeAdapter(ConversationForBackup.class, (InstanceCreator<ConversationForBackup>) type -> this).create().fromJson(json, ConversationForBackup.class);
	}
}
