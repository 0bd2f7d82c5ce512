package me.core.app.im.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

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
import app.talk.TalkDbUtil;
import app.talk.TalkManager;
import apptype.UrlConstants;
import me.core.app.im.StartHarness;
import me.core.app.im.fragment.TalkTalkingFragment;
import me.core.app.im.manager.DtAppInfo;
import me.core.app.im.tpevent.TpClient;
import me.elrania.app.im.core.R;
import me.syvovik.app.im.datatype.message.DTMessage;
import me.syvovik.app.im.datatype.message.DtVoiceEndMessage;
import me.syvovik.app.im.datatype.message.DtVoiceMessage;
import me.syvovik.app.im.tp.SecondAccount;

/** A friend's walkie-talkie invitation shows on the main screen; its voice panel, and the talk screen's missed-voice panel, give her notes' seconds and count them down. */
@RunWith(RobolectricTestRunner.class)
public class TalkInviteMsgDialogTest {

    @Test
    public void panelCountsDownTheReceivedNotes() throws Exception {
        Activity main = StartHarness.tap(StartHarness.boot(new Intent(RuntimeEnvironment.getApplication(), UrlConstants.activationActivityClass)), "welcome_signup_btn");
        String me = DtAppInfo.getInstance().getUserIdValue();
        SecondAccount ana = SecondAccount.activate("ana-phone", "");
        // Ana invites this user to a talk, then says a 3 s note and a 2 s note (each end, 279, gives its length) while the invitation shows.
        List<DTMessage> messages = new ArrayList<>(List.of(invitation(ana)));
        messages.addAll(note(ana, 3000));
        messages.addAll(note(ana, 2000));
        main = deliver(ana, me, main, messages);
        TalkInviteMsgDialog dialog = TalkManager.getInstance().inviteDialog;
        assertTrue(dialog.isShowing());
        assertEquals("5''", dialog.voiceTimeText.getText().toString());
        // A finger on its play icon: a second later 4 s are left.
        StartHarness.tap(dialog.findViewById(R.id.iv_voice_play));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals("4''", dialog.voiceTimeText.getText().toString());
    }

    @Test
    public void playTapDuringTheSecondNotePausesIt() throws Exception {
        Activity main = StartHarness.tap(StartHarness.boot(new Intent(RuntimeEnvironment.getApplication(), UrlConstants.activationActivityClass)), "welcome_signup_btn");
        SecondAccount ana = SecondAccount.activate("ana-phone", "");
        List<DTMessage> messages = new ArrayList<>(List.of(invitation(ana)));
        messages.addAll(note(ana, 3000));
        messages.addAll(note(ana, 2000));
        deliver(ana, DtAppInfo.getInstance().getUserIdValue(), main, messages);
        TalkInviteMsgDialog dialog = TalkManager.getInstance().inviteDialog;
        // Play; the first note (3 s of sound) ends and the second plays. A second tap pauses it: the seconds stand still.
        View play = dialog.findViewById(R.id.iv_voice_play);
        StartHarness.tap(play);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3500));
        String left = dialog.voiceTimeText.getText().toString();
        StartHarness.tap(play);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(left, dialog.voiceTimeText.getText().toString());
    }

    static DTMessage invitation(SecondAccount ana) {
        DTMessage invite = new DTMessage();
        invite.setMsgType(298);
        invite.setContent("{\"Talk\":\"" + ana.userId + "\",\"Attach\":\"" + ana.userId + "\",\"DtId\":\"" + ana.publicId + "\",\"name\":\"Ana\"}");
        return invite;
    }

    /** A note (9) and its end (279), which gives its length. */
    static List<DTMessage> note(SecondAccount ana, int ms) throws Exception {
        DtVoiceMessage voice = new DtVoiceMessage();
        voice.setMsgType(9);
        voice.setVoiceObjectId(ana.upload(TalkInviteMsgDialogTest.class.getResourceAsStream("/cdn/greeting.mp3").readAllBytes()));
        DtVoiceEndMessage end = new DtVoiceEndMessage();
        end.setMsgType(279);
        end.setVoiceDuration(ms);
        return List.of(voice, end);
    }

    /** Ana's messages in order (each 279 ends the 9 before it), fetched as the app fetches, one by one. */
    static Activity deliver(SecondAccount ana, String me, Activity screen, List<DTMessage> messages) throws Exception {
        for (int i = 0; i < messages.size(); i++) {
            DTMessage message = messages.get(i);
            message.setConversationId(me);
            message.setConversationUserId(me);
            if (message instanceof DtVoiceEndMessage) {
                ((DtVoiceEndMessage) message).setVoiceMessageId(Long.parseLong(messages.get(i - 1).getMsgId()));
            }
            ana.send(message);
            TpClient.getInstance().requestAllOfflineMessage();
            screen = StartHarness.follow(screen);
            settle();
        }
        return screen;
    }

    /** The app's database work posted so far is done, and what it hands back to the main thread has run. */
    static void settle() throws Exception {
        CountDownLatch stored = new CountDownLatch(1);
        MainLooperThread.getInstance().post(stored::countDown);
        assertTrue(stored.await(10, TimeUnit.SECONDS));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Ana's invitation, accepted by a finger: the talk screen. */
    static FragmentActivity acceptedTalk(SecondAccount ana, String me, Activity main) throws Exception {
        main = deliver(ana, me, main, List.of(invitation(ana)));
        StartHarness.tap(TalkManager.getInstance().inviteDialog.findViewById(R.id.btn_accept));
        return (FragmentActivity) StartHarness.follow(main);
    }

    @Test
    public void missedNoteCountsDownToZeroAcrossAPause() throws Exception {
        Activity main = StartHarness.tap(StartHarness.boot(new Intent(RuntimeEnvironment.getApplication(), UrlConstants.activationActivityClass)), "welcome_signup_btn");
        String me = DtAppInfo.getInstance().getUserIdValue();
        SecondAccount ana = SecondAccount.activate("ana-phone", "");
        FragmentActivity talk = acceptedTalk(ana, me, main);
        // In the talk, her 3 s note is kept as missed (as TalkManager keeps one whose end comes offline): the panel shows it.
        List<DTMessage> note = note(ana, 3000);
        deliver(ana, me, talk, note);
        TalkDbUtil.saveMissVoiceMessage(String.valueOf(ana.userId), note.get(0).getMsgId(), String.valueOf(ana.userId));
        TalkManager.getInstance().loadMissVoiceMessages();
        settle();
        TalkTalkingFragment panel = (TalkTalkingFragment) talk.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof TalkTalkingFragment).findFirst().get();
        assertEquals("3''", panel.voiceTimeText.getText().toString());
        // Play, pause at 1.5 s, play on: the seconds still reach 0''.
        View play = panel.voiceUnreadLayout.findViewById(R.id.iv_voice_play);
        for (int ms : new int[] {1500, 1000, 2000}) {
            StartHarness.tap(play);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        }
        assertEquals("0''", panel.voiceTimeText.getText().toString());
    }

    @Test
    public void notesSentWhileTheAppWasAwayShowAsMissedInTheTalk() throws Exception {
        Activity main = StartHarness.tap(StartHarness.boot(new Intent(RuntimeEnvironment.getApplication(), UrlConstants.activationActivityClass)), "welcome_signup_btn");
        String me = DtAppInfo.getInstance().getUserIdValue();
        SecondAccount ana = SecondAccount.activate("ana-phone", "");
        FragmentActivity talk = acceptedTalk(ana, me, main);
        // In the talk, Home: 11 minutes on, the app's offline timer has dropped its connection. Ana says a 3 s note and a 2 s
        // note; the user comes back to the talk screen (the app connects and logs in again): her invitation, accepted, isn't shown.
        StartHarness.away(true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(11));
        List<DTMessage> notes = new ArrayList<>(note(ana, 3000));
        notes.addAll(note(ana, 2000));
        deliver(ana, me, talk, notes);
        StartHarness.away(false);
        settle();
        assertFalse(TalkManager.getInstance().inviteDialog.isShowing());
        TalkTalkingFragment panel = (TalkTalkingFragment) talk.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof TalkTalkingFragment).findFirst().get();
        assertEquals("2 unread voice messages. Tap to play.", panel.listenTipText.getText().toString());
        assertEquals("5''", panel.voiceTimeText.getText().toString());
        // A finger on the play icon plays both (3 s of sound each, each second counted down to 0''); the panel then hides.
        StartHarness.tap(panel.voiceUnreadLayout.findViewById(R.id.iv_voice_play));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
        assertEquals("0''", panel.voiceTimeText.getText().toString());
        assertFalse(panel.voiceUnreadLayout.isShown());
    }
}
