package me.core.app.im.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import apptype.UrlConstants;
import me.core.app.im.StartHarness;
import me.core.app.im.call.CallManager;
import me.core.app.im.call.DTCall;
import me.core.app.im.tpevent.TpClient;
import me.syvovik.app.im.datatype.message.DTCallSignalMessage;
import me.syvovik.app.im.datatype.message.DtMessageSenderInfo;
import me.syvovik.app.im.tp.ServerStandIn;

/** An app-to-app call invite (message type 8) that the core hands in rings, is answered, and a second one asks what to do. */
@RunWith(RobolectricTestRunner.class)
public class CallActivityTest {

    private static DTCallSignalMessage invite(String sender, long session) {
        DTCallSignalMessage msg = new DTCallSignalMessage();
        DtMessageSenderInfo info = new DtMessageSenderInfo();
        info.setUserId(Long.parseLong(sender));
        msg.setMessageSenderInfo(info);
        msg.setMsgType(8);
        msg.setSignalType(1);
        msg.setSenderId(sender);
        msg.setSessionId(session);
        msg.setMsgId(sender + "-" + session);
        return msg;
    }

    @Test
    public void incomingCallRingsAndIsAnswered() throws Exception {
        Activity screen = StartHarness.boot(new Intent(RuntimeEnvironment.getApplication(), UrlConstants.activationActivityClass));
        screen = StartHarness.tap(screen, "welcome_signup_btn");

        TpClient.getInstance().onMessageIn(invite("7770001", 424242));
        screen = StartHarness.follow(screen);
        assertTrue(screen instanceof CallActivity);
        assertEquals(DTCall.CallState.INCOMING, CallManager.getInstance().getCurrentCall().getCallState());

        int before = ServerStandIn.received.size();
        screen = StartHarness.tap(screen, "call_in_answer");
        assertEquals(DTCall.CallState.CONNECTED, CallManager.getInstance().getCurrentCall().getCallState());
        assertTrue(ServerStandIn.received.subList(before, ServerStandIn.received.size()).toString().contains("conversationUserId=7770001"));

        TpClient.getInstance().onMessageIn(invite("7770002", 535353));
        assertTrue(StartHarness.follow(screen) instanceof NewIncomingCallActivity);
    }
}
