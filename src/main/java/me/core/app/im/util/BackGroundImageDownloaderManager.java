package me.core.app.im.util;

import java.io.FileOutputStream;
import java.io.OutputStream;

import app.conversation.Conversation;
import app.conversation.ConversationMgr;
import me.core.app.im.manager.ChatBackgroundManager;
import me.core.app.im.manager.DTApplication;
import me.syvovik.app.im.log.TZLog;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Fetches a conversation's background image off the main thread into the chat background folder.
 * On success the conversation's background (its reserved string) names the local file, so the
 * chat shows it when it next applies its settings.
 */
public class BackGroundImageDownloaderManager {
    private static final BackGroundImageDownloaderManager INSTANCE = new BackGroundImageDownloaderManager();
    private final OkHttpClient client = new OkHttpClient();

    public static BackGroundImageDownloaderManager getInstance() {
        return INSTANCE;
    }

    public void downloadBackgroundImage(final BackGroundImageDownloaderItem item) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String path = ChatBackgroundManager.getInstance().getBackgroundFilePath("con_" + item.getConUserId());
                try (Response response = client.newCall(new Request.Builder().url(item.getImageUrl()).build()).execute()) {
                    if (!response.isSuccessful() || response.body() == null) {
                        TZLog.e("BackGroundImageDownloader", "download failed " + response.code());
                        return;
                    }
                    byte[] data = response.body().bytes();
                    try (OutputStream out = new FileOutputStream(path)) {
                        out.write(data);
                    }
                } catch (Exception e) {
                    TZLog.e("BackGroundImageDownloader", "download " + e);
                    return;
                }
                DTApplication.getInstance().executeInMainthread(new Runnable() {
                    @Override
                    public void run() {
                        Conversation conversation = ConversationMgr.getInstance().getConversation(item.getConUserId());
                        if (conversation != null) {
                            conversation.setReservedString(path);
                        }
                    }
                });
            }
        }).start();
    }
}
