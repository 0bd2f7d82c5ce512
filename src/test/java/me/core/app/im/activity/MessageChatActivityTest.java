package me.core.app.im.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import app.callhistory.db.MainLooperThread;
import app.callhistory.db.MessageDbQuery;
import apptype.UrlConstants;
import me.core.app.im.StartHarness;
import me.core.app.im.manager.ChatMgr;
import me.elrania.app.im.core.R;
import me.syvovik.app.im.datatype.message.DTMessage;
import me.syvovik.app.im.tp.ServerStandIn;

/** A one-to-one text typed in the chat screen goes to the server, is acknowledged and is kept as delivered. */
@RunWith(RobolectricTestRunner.class)
public class MessageChatActivityTest {
    private static final String PEER = "1999";

    @Test
    public void sentTextIsAcknowledgedAndStoredAsDelivered() throws Exception {
        Activity screen = StartHarness.boot(new Intent(RuntimeEnvironment.getApplication(), UrlConstants.activationActivityClass));
        screen = StartHarness.tap(screen, "welcome_signup_btn");
        ChatMgr.getInstance().changeViewToChat(PEER, screen);
        Activity chat = StartHarness.follow(screen);
        assertTrue(chat.getClass().getName(), chat instanceof MessageChatActivity);

        ((EditText) chat.findViewById(R.id.chat_foot_edit)).setText("hello there");
        int before = ServerStandIn.received.size();
        StartHarness.tap(chat, "chat_foot_send");
        awaitDbThread();
        shadowOf(Looper.getMainLooper()).idle();
        awaitDbThread();

        assertTrue(ServerStandIn.received.toString(), ServerStandIn.received.stream().skip(before).anyMatch(r -> r.startsWith("message ") && r.contains("hello there")));
        List<DTMessage> stored = MessageDbQuery.getMessageListByConversation(PEER);
        assertEquals(1, stored.size());
        assertEquals("hello there", stored.get(0).getContent());
        assertEquals(7, stored.get(0).getMsgState());
        assertEquals("", ((EditText) chat.findViewById(R.id.chat_foot_edit)).getText().toString());
    }

    /** Database writes run on the app's database thread: wait until what was posted before has run. */
    private static void awaitDbThread() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        MainLooperThread.getInstance().post(done::countDown);
        assertTrue(done.await(10, TimeUnit.SECONDS));
    }
}
