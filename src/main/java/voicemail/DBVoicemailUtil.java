/*
 * Saves a voicemail's downloaded recording into its stored message row. updateVoicemailData posts
 * the work to the MainLooperThread. There, the message's RecordingModel supplies a file path and a
 * duration, which are written with message state 2 to the dt_message row whose msgId and senderId
 * match the message.
 */
package voicemail;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import app.callhistory.db.DatabaseHelper;
import app.callhistory.db.MainLooperThread;
import me.core.app.im.call.recording.RecordingModel;
import me.core.app.im.chat.voicemail.DtSmsVoicemailMessage;
import me.syvovik.app.im.log.TZLog;

/**
 * Writes voicemail download results to the message table.
 */
public abstract class DBVoicemailUtil
{
    public static void updateVoicemailData(final DtSmsVoicemailMessage voicemailMessage)
    {
        if (voicemailMessage == null)
            return;

        MainLooperThread looper = MainLooperThread.getInstance();
        // The database write runs later on this looper, so the recording path and duration are
        // read when the task runs, not when this method is called.
        looper.post(new Runnable()
        {
            @Override
            public void run()
            {
                String body;
                int bImgSize;

                RecordingModel record = voicemailMessage.getRecordingModel();

                // Without a recording model or file path the row is still updated, with an empty
                // path and a duration of zero.
                if (record != null) {
                    body = "";
                    if (record.getFilePath() != null)
                        body = record.getFilePath();
                    bImgSize = record.getDuration();
                } else {
                    body = "";
                    bImgSize = 0;
                }

                TZLog.d("DBChatVoicemailUtil","updateChatVoicemailData...recordingId=" + voicemailMessage.getRecordingId() + "; filePath=" + body + "; duration=" + bImgSize);

                SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabaseSafe();

                ContentValues values = new ContentValues();

                // The file path is stored in bImgPath and the duration in bImgSize; state 2 is the
                // value downloadVoicemail refuses to download again.
                values.put("bImgPath", body);
                values.put("bImgSize", bImgSize);
                values.put("msgState", 2);

                // Both msgId and senderId must match, and when no row matches nothing is written.
                db.update("dt_message", values, "msgId = ? and senderId = ?" , new String[]{voicemailMessage.getMsgId(), voicemailMessage.getSenderId()});
            }
        });
    }

}
