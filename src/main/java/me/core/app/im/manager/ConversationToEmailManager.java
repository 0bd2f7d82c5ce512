package me.core.app.im.manager;


import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import app.callhistory.db.MessageDbQuery;
import app.conversation.Conversation;
import me.core.app.im.event.TransformConversation2EmailEvent;
import me.core.app.im.util.NougatTools;
import me.elrania.app.im.core.R;
import me.syvovik.app.im.datatype.message.DTMessage;
import me.syvovik.app.im.log.TZLog;

/** Writes a conversation's messages into a text file to be sent as an email attachment. */
public class ConversationToEmailManager {
	public void transformConversationToEmail(Conversation conversation) {
		DTApplication app = DTApplication.getInstance();
		String me = DtAppInfo.getInstance().getUserIdValue();
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
		File file = new File(app.getCacheDir(), "chat_" + conversation.getConversationId() + ".txt");
		TransformConversation2EmailEvent event = new TransformConversation2EmailEvent();
		try (Writer out = new OutputStreamWriter(new FileOutputStream(file), "UTF-8")) {
			for (DTMessage message : MessageDbQuery.getMessageListByConversation(conversation.getConversationId())) {
				String sender = message.getSenderId() != null && message.getSenderId().equals(me)
						? app.getString(R.string.conversation_email_me) : message.getSenderId();
				out.write(format.format(new Date(message.getMsgTimestamp())) + " " + sender + ": "
						+ MessageUtil.getMessageDisplayContent(message) + "\n");
			}
			event.emailTitle = app.getString(R.string.conversation_email_title);
			event.attachmentUri = NougatTools.formatFileProviderUri(app, file);
		} catch (Exception e) {
			TZLog.e("ConversationToEmailManager", "transformConversationToEmail " + e);
		}
		EventBus.getDefault().post(event);
	}
}
