package voicemail;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import me.core.app.im.call.recording.RecordingModel;
import me.core.app.im.chat.voicemail.DtSmsVoicemailMessage;
import me.core.app.im.event.DownloadVoicemailCompleteEvent;
import me.syvovik.app.im.log.TZLog;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;

/**
 * Downloads a voicemail's audio from its url into the conversation's download folder, stores the
 * path on the message and in the database, and posts DownloadVoicemailCompleteEvent.
 */
public class VoicemailDownloadMgr {
    private static final VoicemailDownloadMgr INSTANCE = new VoicemailDownloadMgr();
    private final OkHttpClient client = new OkHttpClient();

    public static VoicemailDownloadMgr getInstance() {
        return INSTANCE;
    }

    public void download(final DtSmsVoicemailMessage message, final AdConfigParam param) {
        if (message == null || message.getUrl() == null || message.getUrl().isEmpty()) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                String path = VoicemailUtil.getSaveFilePath(message.getConversationUserId(), String.valueOf(message.getRecordingId()));
                for (int attempt = 0; attempt <= param.retries; attempt++) {
                    if (fetch(message.getUrl(), path)) {
                        RecordingModel recording = message.getRecordingModel();
                        if (recording == null) {
                            recording = new RecordingModel();
                            message.setRecordingModel(recording);
                        }
                        recording.setFilePath(path);
                        message.setMsgState(2);
                        DBVoicemailUtil.updateVoicemailData(message);
                        EventBus.getDefault().post(new DownloadVoicemailCompleteEvent(message));
                        return;
                    }
                }
            }
        }).start();
    }

    private boolean fetch(String url, String path) {
        try (Response response = client.newCall(new Request.Builder().url(url).build()).execute()) {
            if (!response.isSuccessful() || response.body() == null) {
                return false;
            }
            try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(new File(path))) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
            }
            return true;
        } catch (IOException | IllegalArgumentException e) {
            TZLog.e("VoicemailDownloadMgr", "download " + url + " failed: " + e.getMessage());
            return false;
        }
    }
}
