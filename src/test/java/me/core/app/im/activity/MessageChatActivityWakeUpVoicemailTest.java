package me.core.app.im.activity;

import static me.core.app.im.activity.MessageChatActivityTest.laidOut;
import static me.core.app.im.activity.MessageChatActivityTest.shows;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import me.core.app.im.StartHarness;
import me.core.app.im.phonenumber.privatephone.VoicemailManager;
import me.core.app.im.view.pulltorefresh.PullToRefreshListView;
import me.elrania.app.im.core.R;

/** The second day's wake-up voicemail, its downloaded recording gone from storage since, shows it failed with a retry when tapped. (A class of its own, as MessageChatActivityWakeUpTest: the wake-up is sent once per process.) */
@RunWith(RobolectricTestRunner.class)
public class MessageChatActivityWakeUpVoicemailTest {

    @Test
    public void tappingTheWakeUpVoicemailWhoseRecordingIsGoneOffersARetry() throws Exception {
        Activity chat = MessageChatActivityWakeUpTest.openSecondDayWakeUpChat();
        ListView rows = ((PullToRefreshListView) chat.findViewById(R.id.pulltorefresh_listview_holder)).getRefreshableView();
        String retry = chat.getString(R.string.dialog_disconnected_retry);
        assertFalse(StartHarness.describe(chat), shows(rows, retry));

        // The greeting's file is deleted; a tap on the voicemail's bubble then finds no recording to play.
        assertTrue(new File(VoicemailManager.getInstance().getWakeupPath()).delete());
        View bubble = rows.findViewById(R.id.chat_voice_text);
        while (bubble.getId() != R.id.chatting_bg_pop) {
            bubble = (View) bubble.getParent();
        }
        StartHarness.tap(bubble);
        chat = laidOut(StartHarness.follow(chat));
        assertTrue(StartHarness.describe(chat), shows(rows, retry));
    }
}
