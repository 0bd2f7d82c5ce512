package me.core.app.im.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.callhistory.db.MainLooperThread;
import app.talk.TalkManager;
import apptype.UrlConstants;
import me.core.app.im.StartHarness;
import me.core.app.im.manager.DtAppInfo;
import me.core.app.im.tpevent.TpClient;
import me.elrania.app.im.core.R;
import me.syvovik.app.im.datatype.message.DTMessage;
import me.syvovik.app.im.datatype.message.DtVoiceEndMessage;
import me.syvovik.app.im.datatype.message.DtVoiceMessage;
import me.syvovik.app.im.tp.SecondAccount;

/** A friend's walkie-talkie invitation shows on the main screen; its voice panel gives her notes' seconds and counts them down. */
@RunWith(RobolectricTestRunner.class)
public class TalkInviteMsgDialogTest {

    @Test
    public void panelCountsDownTheReceivedNotes() throws Exception {
        Activity main = StartHarness.tap(StartHarness.boot(new Intent(RuntimeEnvironment.getApplication(), UrlConstants.activationActivityClass)), "welcome_signup_btn");
        String me = DtAppInfo.getInstance().getUserIdValue();
        SecondAccount ana = SecondAccount.activate("ana-phone", "");
        // Ana invites this user to a talk, then says a 3 s note and a 2 s note (each end, 279, gives its length) while the invitation shows.
        DTMessage invite = new DTMessage();
        invite.setMsgType(298);
        invite.setContent("{\"Talk\":\"" + ana.userId + "\",\"Attach\":\"" + ana.userId + "\",\"DtId\":\"" + ana.publicId + "\",\"name\":\"Ana\"}");
        List<DTMessage> messages = new ArrayList<>(List.of(invite));
        for (int ms : new int[] {3000, 2000}) {
            DtVoiceMessage voice = new DtVoiceMessage();
            voice.setMsgType(9);
            voice.setVoiceObjectId(ana.upload(getClass().getResourceAsStream("/cdn/greeting.mp3").readAllBytes()));
            DtVoiceEndMessage end = new DtVoiceEndMessage();
            end.setMsgType(279);
            end.setVoiceDuration(ms);
            messages.add(voice);
            messages.add(end);
        }
        for (int i = 0; i < messages.size(); i++) {
            DTMessage message = messages.get(i);
            message.setConversationId(me);
            message.setConversationUserId(me);
            if (message instanceof DtVoiceEndMessage) {
                ((DtVoiceEndMessage) message).setVoiceMessageId(Long.parseLong(messages.get(i - 1).getMsgId()));
            }
            ana.send(message);
            TpClient.getInstance().requestAllOfflineMessage();
            main = StartHarness.follow(main);
            CountDownLatch stored = new CountDownLatch(1);
            MainLooperThread.getInstance().post(stored::countDown);
            assertTrue(stored.await(10, TimeUnit.SECONDS));
            shadowOf(Looper.getMainLooper()).idle();
        }
        TalkInviteMsgDialog dialog = TalkManager.getInstance().inviteDialog;
        assertTrue(dialog.isShowing());
        assertEquals("5''", dialog.voiceTimeText.getText().toString());
        // A finger on its play icon: a second later 4 s are left.
        StartHarness.tap(dialog.findViewById(R.id.iv_voice_play));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals("4''", dialog.voiceTimeText.getText().toString());
    }
}
