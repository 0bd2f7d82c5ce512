package me.core.app.im.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.time.Duration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import apptype.UrlConstants;
import callrecording.RecordingUtil;
import me.core.app.im.StartHarness;
import me.core.app.im.call.CallManager;
import me.core.app.im.call.DTCall;
import me.core.app.im.call.FreeCallConnectionInfo;
import me.core.app.im.datatype.DTGetUserCallRecordingsCmd;
import me.core.app.im.dialog.CallQualityFeedbackDialog;
import me.core.app.im.manager.ChatMgr;
import me.core.app.im.manager.ContactNameCache;
import me.core.app.im.manager.DTApplication;
import me.core.app.im.manager.DtAppInfo;
import me.core.app.im.manager.MessageUtil;
import me.core.app.im.tpevent.TpClient;
import me.core.app.im.view.KeypadNumberTextView;
import me.elrania.app.im.core.R;
import me.syvovik.app.im.datatype.message.DTCallSignalMessage;
import me.syvovik.app.im.datatype.message.DTVoiceMailPickupCallMessage;
import me.syvovik.app.im.datatype.message.DtMessageSenderInfo;
import me.syvovik.app.im.tp.SecondAccount;
import me.syvovik.app.im.tp.ServerStandIn;

/**
 * Calls: an app-to-app call invite (message type 8) that the core hands in rings, is answered (the caller named), and a second one asks what to do
 * (declined on another of the user's devices, its screen here closes);
 * made a speaker, the user's Listen Only shows the listener's controls again; the user hangs up and the caller's chat shows the call ended;
 * the user's call from that chat, answered by the friend, names her, and its hang-up leaves the call's length there;
 * a call made while the app was away (disconnected) does not ring when it logs in again, and the text sent then shows in the chat;
 * the call test finds the network good; the call quality report shows every control at the default size and a finger's Submit sends it; two phone calls recorded from the call screen are listed on the recordings screen with their lengths;
 * an unpaid recording's Forward buys it with credits, and then opens the forward page, whose Send has the server mail it.
 */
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
        Activity main = StartHarness.tap(screen, "welcome_signup_btn");
        ContactNameCache.getInstance().putName(7770001L, "Wanjiru");

        TpClient.getInstance().onMessageIn(invite("7770001", 424242));
        screen = StartHarness.follow(main);
        assertTrue(screen instanceof CallActivity);
        assertEquals(DTCall.CallState.INCOMING, CallManager.getInstance().getCurrentCall().getCallState());

        int before = ServerStandIn.received.size();
        screen = StartHarness.tap(screen, "call_in_answer");
        assertEquals(DTCall.CallState.CONNECTED, CallManager.getInstance().getCurrentCall().getCallState());
        assertTrue(ServerStandIn.received.subList(before, ServerStandIn.received.size()).toString().contains("conversationUserId=7770001"));
        assertEquals("Wanjiru", ((TextView) screen.findViewById(R.id.call_top_name)).getText().toString());

        // Made a speaker (signal 25), the user takes the dialog's Listen Only: the screen is a listener's again.
        DTCallSignalMessage promote = invite("7770001", 424242);
        promote.setSignalType(25);
        promote.setMsgId("7770001-424242-25");
        TpClient.getInstance().onMessageIn(promote);
        StartHarness.follow(screen);
        ShadowDialog.getLatestDialog().findViewById(R.id.button1).performClick();
        StartHarness.follow(screen);
        assertTrue(screen.findViewById(R.id.call_wantospeak_layout).isShown());

        TpClient.getInstance().onMessageIn(invite("7770002", 535353));
        Activity second = StartHarness.follow(screen);
        assertTrue(second instanceof NewIncomingCallActivity);

        // The second caller ignored, the user hangs up: the friend's chat keeps the call as ended.
        screen = StartHarness.tap(second, "call_newcall_top_button");
        main = StartHarness.tap(screen, "call_out_end");
        ChatMgr.getInstance().changeViewToChat("7770001", main);
        Activity chat = StartHarness.follow(main);
        String rows = StartHarness.describe(chat);
        assertTrue(rows, rows.contains("\"Call ended\""));

        // From her chat the user calls her; her answer (signal 4) connects the screen, which names her; the user's hang-up
        // leaves the call's length in her chat.
        screen = StartHarness.tap(chat, "chat_call_btn");
        DTCallSignalMessage answer = invite("7770001", CallManager.getInstance().getCurrentCall().getSessionId2());
        answer.setSignalType(4);
        answer.setMsgId(answer.getMsgId() + "-4");
        TpClient.getInstance().onMessageIn(answer);
        screen = StartHarness.follow(screen);
        assertEquals("Wanjiru", ((TextView) screen.findViewById(R.id.call_top_name)).getText().toString());
        Thread.sleep(3000);
        rows = StartHarness.describe(StartHarness.tap(screen, "call_out_end"));
        // 3 s or more: a loaded machine can take longer.
        Matcher length = Pattern.compile("\"Call ended\"\\s+TextView #call_item_time \"(\\d+):(\\d\\d)\"").matcher(rows);
        int seconds = -1;
        while (length.find()) { // the last row is this call's
            seconds = Integer.parseInt(length.group(1)) * 60 + Integer.parseInt(length.group(2));
        }
        assertTrue(rows, seconds >= 3);
    }

    @Test
    public void secondCallDeclinedOnAnotherOfTheUsersDevicesStopsRingingHere() throws Exception {
        Activity main = StartHarness.tap(StartHarness.boot(new Intent(RuntimeEnvironment.getApplication(), UrlConstants.activationActivityClass)), "welcome_signup_btn");
        TpClient.getInstance().onMessageIn(invite("7770001", 424242));
        Activity screen = StartHarness.tap(StartHarness.follow(main), "call_in_answer");
        TpClient.getInstance().onMessageIn(invite("7770002", 535353));
        Activity second = StartHarness.follow(screen);
        assertTrue(second instanceof NewIncomingCallActivity);

        // The user declines the second call on another of his devices (signal 5 from his own id): its screen here closes, the first call goes on.
        DTCallSignalMessage decline = invite(DtAppInfo.getInstance().getUserIdValue(), 535353);
        decline.setSignalType(5);
        TpClient.getInstance().onMessageIn(decline);
        screen = StartHarness.follow(second);
        assertTrue(screen instanceof CallActivity);
        assertEquals(DTCall.CallState.CONNECTED, CallManager.getInstance().getCurrentCall().getCallState());
        StartHarness.tap(screen, "call_out_end");
    }

    @Test
    public void callPickedUpFromTheVoicemailGreetingShowsTheVoicemailControls() throws Exception {
        Activity main = StartHarness.tap(StartHarness.boot(new Intent(RuntimeEnvironment.getApplication(), UrlConstants.activationActivityClass)), "welcome_signup_btn");
        TpClient.getInstance().onMessageIn(invite("7770001", 424242));
        Activity screen = StartHarness.follow(main);
        assertTrue(screen instanceof CallActivity);

        // Unanswered, the call reaches the voicemail greeting (message type 594); the user's answer then picks it up.
        DTVoiceMailPickupCallMessage pickup = new DTVoiceMailPickupCallMessage();
        pickup.setMsgType(594);
        pickup.setSenderId("7770001");
        pickup.setMsgId("7770001-424242-594");
        ReflectionHelpers.setField(pickup, "callSessionId", CallManager.getInstance().getCurrentCall().getSessionId2());
        TpClient.getInstance().onMessageIn(pickup);
        StartHarness.follow(screen);
        assertTrue(CallManager.getInstance().getCurrentCall().isVoicemailGreeting());
        screen = StartHarness.tap(screen, "call_in_answer");
        assertTrue(StartHarness.describe(screen), screen.findViewById(R.id.call_menu_voicemail_speaker).isShown());
        StartHarness.tap(screen, "call_in_end");
    }

    @Test
    public void callMadeWhileTheAppWasAwayDoesNotRingAtTheNextLogin() throws Exception {
        Activity main = StartHarness.tap(StartHarness.boot(new Intent(RuntimeEnvironment.getApplication(), UrlConstants.activationActivityClass)), "welcome_signup_btn");
        String me = DtAppInfo.getInstance().getUserIdValue();
        SecondAccount ana = SecondAccount.activate("ana-phone", "");
        // The app loses its connection; Ana calls, then texts; the app connects and logs in again.
        TpClient.getInstance().disconnect();
        DTCallSignalMessage call = invite(String.valueOf(ana.userId), 424242);
        call.setConversationUserId(me);
        ana.send(call);
        ana.send(MessageUtil.createTextMessage("called you, ring me back", false, me));
        DTApplication.redoConnect();
        Activity screen = StartHarness.follow(main);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        screen = StartHarness.follow(screen);
        assertFalse(StartHarness.describe(screen), screen instanceof CallActivity);
        ChatMgr.getInstance().changeViewToChat(String.valueOf(ana.userId), screen);
        String rows = StartHarness.describe(StartHarness.follow(screen));
        assertTrue(rows, rows.contains("\"called you, ring me back\""));
    }

    @Test
    public void callTestFindsTheNetworkGood() throws Exception {
        Activity screen = StartHarness.tap(StartHarness.boot(new Intent(RuntimeEnvironment.getApplication(), UrlConstants.activationActivityClass)), "welcome_signup_btn");
        // The keypad's #102 opens it; its 200 pings take 8 s, the last replies 1 s more.
        Activity test = StartHarness.boot(new Intent(screen, CallTestActivity.class));
        Thread.sleep(9500);
        StartHarness.follow(test);
        assertEquals(test.getString(R.string.call_test_result_good_text), ((TextView) test.findViewById(R.id.call_test_result_text)).getText().toString());
    }

    @Test
    public void qualityReportShowsItsControlsAndSubmitSendsIt() throws Exception {
        Activity main = StartHarness.tap(StartHarness.boot(new Intent(RuntimeEnvironment.getApplication(), UrlConstants.activationActivityClass)), "welcome_signup_btn");
        CallQualityFeedbackDialog feedback = new CallQualityFeedbackDialog(main, R.style.dialog_new, 2);
        feedback.setFreeCallInfo(new FreeCallConnectionInfo());
        feedback.showReportCallQualityDialog(2);
        StartHarness.follow(main);
        Dialog report = ShadowDialog.getLatestDialog();
        // Its title and the reasons' heading are labelled.
        assertTrue(((TextView) report.findViewById(R.id.tv_title)).length() > 0 && ((TextView) report.findViewById(R.id.tv_select_option)).length() > 0);
        // Other's box shows only while Other, the last reason, is ticked.
        View box = report.findViewById(R.id.et_user_report);
        LinearLayout reasons = report.findViewById(R.id.ll_select_options);
        assertFalse(box.isShown());
        // A finger on Other's circle ticks it, and a second one unticks it.
        View other = reasons.getChildAt(reasons.getChildCount() - 1).findViewById(R.id.radio_button);
        StartHarness.tap(other);
        assertTrue(box.isShown());
        StartHarness.tap(other);
        assertFalse(box.isShown());
        // The send-log row and Submit are scrolled to inside the window, and a finger on Submit hands the report to a mail app.
        View root = report.getWindow().getDecorView();
        for (int id : new int[] {R.id.cl_send_log_container, R.id.btn_submit}) {
            View v = report.findViewById(id);
            v.requestRectangleOnScreen(new Rect(0, 0, v.getWidth(), v.getHeight()), true);
            shadowOf(Looper.getMainLooper()).idle();
            int[] at = new int[2];
            v.getLocationInWindow(at);
            assertTrue(v.getHeight() + " high at " + at[1], v.getHeight() > 0 && at[1] >= 0 && at[1] + v.getHeight() <= root.getHeight());
            if (id == R.id.btn_submit) {
                long t = SystemClock.uptimeMillis();
                root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, at[0] + v.getWidth() / 2f, at[1] + v.getHeight() / 2f, 0));
                root.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, at[0] + v.getWidth() / 2f, at[1] + v.getHeight() / 2f, 0));
                shadowOf(Looper.getMainLooper()).idle();
            }
        }
        assertFalse(report.isShowing());
        Intent mail = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT), mail.getStringExtra(Intent.EXTRA_SUBJECT).startsWith(main.getString(R.string.report_free_call_quality_subject, "").trim()));
    }

    @Test
    public void recordedCallIsListed() throws Exception {
        Activity main = StartHarness.tap(StartHarness.boot(new Intent(RuntimeEnvironment.getApplication(), UrlConstants.activationActivityClass)), "welcome_signup_btn");
        SharedPreferences server = PrivatePhoneChooseActivityTest.server();
        JSONObject db = new JSONObject(server.getString("db", "{}"));
        db.getJSONObject("users").getJSONObject(DtAppInfo.getInstance().getUserIdValue()).put("balance", 10);
        server.edit().putString("db", db.toString()).commit();
        main = StartHarness.tap(main, "KeypadLayout");
        main.findViewById(R.id.keypad_first_top_country_text).performClick();
        Intent countries = shadowOf(main).getNextStartedActivity();
        shadowOf(main).receiveResult(countries, Activity.RESULT_OK, new Intent()
                .putExtra(SelectCountryActivity.COUNTRY_CODE, "1").putExtra(SelectCountryActivity.COUNTRY_NAME, "United States"));
        ((KeypadNumberTextView) main.findViewById(R.id.keypad_first_top_contact_num)).setTextAndHideCursor("4155550123");
        main.findViewById(R.id.keypad_call_btn_big_img).performClick();
        Activity call = StartHarness.follow(main);
        assertEquals(DTCall.CallState.CONNECTED, CallManager.getInstance().getCurrentCall().getCallState());

        StartHarness.tap(call, "call_add_layout");
        ShadowDialog.getLatestDialog().findViewById(R.id.button1).performClick();
        StartHarness.follow(call);
        StartHarness.tap(call, "call_out_end");
        main = StartHarness.back();

        // The next call records at once, the notice agreed to, and its Stop asks the gateway to stop.
        ((KeypadNumberTextView) main.findViewById(R.id.keypad_first_top_contact_num)).setTextAndHideCursor("4155550124");
        main.findViewById(R.id.keypad_call_btn_big_img).performClick();
        call = StartHarness.follow(main);
        int before = ServerStandIn.received.size();
        StartHarness.tap(call, "call_add_layout");
        StartHarness.tap(call, "call_add_layout");
        String sent = ServerStandIn.received.subList(before, ServerStandIn.received.size()).toString();
        assertTrue(sent, sent.contains("msgType=524 ") && sent.contains("msgType=526 "));
        StartHarness.tap(call, "call_out_end");
        main = StartHarness.back();

        // Both are listed finished, each with its length, once their files are fetched.
        Activity recordings = StartHarness.tap(StartHarness.tap(main, "FindLayout"), "call_recording");
        for (int i = 0; i < 20 && StartHarness.describe(recordings).contains(recordings.getString(R.string.call_recordings_processing)); i++) {
            Thread.sleep(200);
            recordings = StartHarness.follow(recordings);
        }
        JSONArray kept = new JSONObject(server.getString("db", "{}")).getJSONObject("users").getJSONObject(DtAppInfo.getInstance().getUserIdValue())
                .getJSONArray("recordings");
        String list = StartHarness.describe(recordings);
        for (int i = 0; i < 2; i++) {
            assertTrue(list, list.contains("#item_name \"1415555012" + (3 + i) + "\""));
            assertTrue(list, list.contains("#item_play_time \"00:00 / " + RecordingUtil.formatDuration(kept.getJSONObject(i).getInt("duration")) + "\""));
        }
    }

    @Test
    public void recordingIsBoughtThenForwarded() throws Exception {
        Activity main = StartHarness.tap(StartHarness.boot(new Intent(RuntimeEnvironment.getApplication(), UrlConstants.activationActivityClass)), "welcome_signup_btn");
        // The server keeps an unpaid recording of 2 credits, and 3 credits on the balance.
        SharedPreferences server = PrivatePhoneChooseActivityTest.server();
        JSONObject db = new JSONObject(server.getString("db", "{}"));
        db.getJSONObject("users").getJSONObject(DtAppInfo.getInstance().getUserIdValue()).put("balance", 3).put("recordings", new JSONArray().put(new JSONObject()
                .put("recordingId", 7001).put("transactionId", 1).put("phoneNum", "14155550123").put("createTime", System.currentTimeMillis() / 1000)
                .put("duration", 5).put("price", 2).put("recordType", DTGetUserCallRecordingsCmd.RECORDING_TYPE_CALLRECORDING).put("status", 1).put("key", "00".repeat(16))));
        server.edit().putString("db", db.toString()).commit();

        // The row's Forward offers to buy it first; Buy takes the price, and Forward then opens the forward page.
        Activity recordings = StartHarness.tap(StartHarness.tap(main, "FindLayout"), "call_recording");
        StartHarness.tap(recordings, "item_msg_layout");
        TextView buy = ShadowDialog.getLatestDialog().findViewById(R.id.button1);
        assertEquals(recordings.getString(R.string.record_dialog_purchase), buy.getText().toString());
        buy.performClick();
        StartHarness.follow(recordings);
        ShadowDialog.getLatestDialog().findViewById(R.id.button3).performClick();
        Activity forward = StartHarness.tap(recordings, "item_msg_layout");
        assertTrue(StartHarness.describe(forward), forward instanceof CallRecordingsForwardActivity);
        StartHarness.tap(forward, "forward_editText=ana@example.org");
        StartHarness.tap(forward, "forward_title=The plumber");
        StartHarness.tap(forward, "forward_send");
        ShadowDialog.getLatestDialog().findViewById(R.id.button3).performClick();
        StartHarness.follow(recordings);

        JSONObject me = new JSONObject(server.getString("db", "{}")).getJSONObject("users").getJSONObject(DtAppInfo.getInstance().getUserIdValue());
        assertEquals(1, me.getDouble("balance"), 0);
        JSONObject sent = me.getJSONArray("forwards").getJSONObject(0);
        assertEquals("7001 ana@example.org The plumber", sent.getLong("recordingId") + " " + sent.getString("mails") + " " + sent.getString("title"));
    }
}
