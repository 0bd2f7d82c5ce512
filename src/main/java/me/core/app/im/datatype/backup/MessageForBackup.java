package me.core.app.im.datatype.backup;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.InstanceCreator;

/**
 * One message in the backup file format.
 */
public class MessageForBackup {
	public String msg_id;
	public String msg_type;
	public String chat_type;
	public String conversation_type;
	public String sequence_id;
	public String target_user_id;
	public String sent_user_id;
	public String from_number;
	public String to_number;
	public String is_group;
	public String is_read;
	public String is_sync;
	public String msg_state;
	public String create_time;
	public String read_time;
	public String text;
	public String broadcast_receive_info;
	public String small_clip_object_id;
	public String small_clip_object_path;
	public String small_clip_object_size;
	public String big_clip_object_id;
	public String big_clip_object_path;
	public String big_clip_object_size;
	public String sms_thumbnail_url;
	public String sms_content_url;
	public String sms_html_link_url;
	public String voice_mail_call_session_id;
	public String voice_msg_object_id;
	public String voice_duration;

	public String toJson() {
		return new Gson().toJson(this);
	}

	public void fromJson(String json) {
		new GsonBuilder().registerTypeAdapter(MessageForBackup.class, (InstanceCreator<MessageForBackup>) type -> this).create().fromJson(json, MessageForBackup.class);
	}
}
