package me.core.app.im.activity;

import static me.core.app.im.activity.MessageChatActivityTest.awaitDb;
import static me.core.app.im.activity.MessageChatActivityTest.laidOut;
import static me.core.app.im.activity.MessageChatActivityTest.row;
import static me.core.app.im.activity.MessageChatActivityTest.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.conversation.ConversationMgr;
import app.talk.TalkManager;
import apptype.UrlConstants;
import me.core.app.im.StartHarness;
import me.core.app.im.datatype.DTAddGroupCmd;
import me.core.app.im.datatype.message.DtImageMessage;
import me.core.app.im.manager.ChatMgr;
import me.core.app.im.manager.DtAppInfo;
import me.core.app.im.manager.MessageUtil;
import me.core.app.im.tpevent.TpClient;
import me.core.app.im.util.ToolsForMessage;
import me.elrania.app.im.core.R;
import me.syvovik.app.im.datatype.DTAddGroupResponse;
import me.syvovik.app.im.datatype.DTGroupContact;
import me.syvovik.app.im.datatype.message.DTMessage;
import me.syvovik.app.im.datatype.message.DtGroupCommonMessage;
import me.syvovik.app.im.datatype.message.DtVoiceEndMessage;
import me.syvovik.app.im.datatype.message.DtVoiceMessage;
import me.syvovik.app.im.tp.SecondAccount;

/**
 * What another account sends arrives as what it is: its photo and voice note show in the chat (the note shows playing and
 * counts down while it plays, then reads its whole length), and its group with this user shows with its name, members,
 * notices and text; only its owner deletes it, and this user leaves it; its walkie-talkie invitation in the chat joins its talk.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageChatActivityReceiveTest {

    @Test
    public void photoVoiceNoteAndGroupFromAnotherAccountShow() throws Exception {
        Activity main = StartHarness.tap(StartHarness.boot(new Intent(RuntimeEnvironment.getApplication(), UrlConstants.activationActivityClass)), "welcome_signup_btn");
        String me = DtAppInfo.getInstance().getUserIdValue();
        SecondAccount ana = SecondAccount.activate("ana-phone", "");
        SecondAccount ben = SecondAccount.activate("ben-phone", "");
        // Her app uploads the picture and the recording, then sends the messages that name them.
        ByteArrayOutputStream picture = new ByteArrayOutputStream();
        Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, picture);
        DtImageMessage photo = new DtImageMessage();
        photo.setMsgType(2);
        photo.setContent(picture.size() + "#64#48");
        photo.setSmallClipId(ana.upload(picture.toByteArray()));
        photo.setSmallClipName("image1_s.jpg");
        photo.setSmallClipSize(picture.size());
        photo.setBigClipId(ana.upload(picture.toByteArray()));
        photo.setBigClipName("image1_b.jpg");
        photo.setBigClipSize(picture.size());
        DtVoiceMessage voice = new DtVoiceMessage();
        voice.setMsgType(9);
        voice.setVoiceObjectId(ana.upload(getClass().getResourceAsStream("/cdn/greeting.mp3").readAllBytes()));
        DtVoiceEndMessage end = new DtVoiceEndMessage();
        end.setMsgType(279);
        end.setVoiceDuration(3000);
        // She makes a group with this user and Ben, tells the new members, then texts the group.
        DTAddGroupCmd create = new DTAddGroupCmd();
        create.groupName = "Hiking";
        create.groupType = 6;
        create.subUsers = new ArrayList<>();
        create.subUsers.add(new DTGroupContact());
        create.subUsers.get(0).userID = Long.parseLong(me);
        create.subUsers.add(new DTGroupContact());
        create.subUsers.get(1).userID = ben.userId;
        String group = String.valueOf(((DTAddGroupResponse) ana.call(261, create)).groupID);
        DtGroupCommonMessage joined = new DtGroupCommonMessage();
        joined.setMsgType(1028);
        joined.setContent("{\"group\":" + group + ",\"users\":[\"" + me + "\",\"" + ben.userId + "\"]}");
        for (DTMessage message : new DTMessage[] {photo, voice, end, joined}) {
            message.setConversationId(me);
            message.setConversationUserId(me);
            if (message == end) {
                end.setVoiceMessageId(Long.parseLong(voice.getMsgId()));
            }
            ana.send(message);
        }
        ana.send(MessageUtil.createTextMessage("trail at 8am sunday", true, group));

        TpClient.getInstance().requestAllOfflineMessage();
        StartHarness.follow(main);
        awaitDb();
        ChatMgr.getInstance().changeViewToChat(String.valueOf(ana.userId), main);
        Activity chat = laidOut(StartHarness.follow(main));
        // The picture's thumbnail was fetched and is drawn; the note shows its length.
        Drawable thumbnail = ((ImageView) chat.findViewById(R.id.chat_img)).getDrawable();
        assertEquals(64, thumbnail.getIntrinsicWidth());
        assertEquals(48, thumbnail.getIntrinsicHeight());
        assertTrue(StartHarness.describe(chat), shows(chat.findViewById(R.id.pulltorefresh_listview_holder), "0:03"));
        ArrayList<View> length = new ArrayList<>();
        chat.findViewById(R.id.pulltorefresh_listview_holder).findViewsWithText(length, "0:03", View.FIND_VIEWS_WITH_TEXT);
        assertTrue(length.get(0).getWidth() > 0);
        // A finger on the note plays it: while it plays, its row shows the pause icon and the audio toggle.
        View note = row(chat, "0:03");
        note.findViewById(R.id.chatting_bg_pop).performClick();
        assertEquals(R.drawable.icon_voice_receive_pause, shadowOf(((ImageView) note.findViewById(R.id.chat_voice_img)).getDrawable()).getCreatedFromResId());
        assertTrue(((ViewGroup) note.findViewById(R.id.voice_button_layout)).getChildAt(0).isShown());
        // Its row counts down while it plays, and played to its end reads its whole length again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertTrue(StartHarness.describe(chat), shows(laidOut(chat).findViewById(R.id.pulltorefresh_listview_holder), "0:02"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(StartHarness.describe(chat), shows(laidOut(chat).findViewById(R.id.pulltorefresh_listview_holder), "0:03"));

        StartHarness.tap(chat, "chat_head_back");
        assertTrue(ConversationMgr.getInstance().getConversation(group).isGroup());
        ChatMgr.getInstance().changeViewToChat(group, main);
        chat = laidOut(StartHarness.follow(main));
        assertTrue(StartHarness.describe(chat), shows(chat.findViewById(R.id.pulltorefresh_listview_holder), "trail at 8am sunday"));
        // Ana's notice of who joined reads as a notice row.
        String joinedNames = ToolsForMessage.GetNameForUserId(Long.valueOf(me)) + ", " + ToolsForMessage.GetNameForUserId(ben.userId);
        assertTrue(StartHarness.describe(chat), shows(chat.findViewById(R.id.pulltorefresh_listview_holder), chat.getString(R.string.group_users_joined, joinedNames)));
        // The group comes with its name and its members besides this user: Ana, its owner, and Ben.
        assertTrue(StartHarness.describe(chat), shows(chat.findViewById(R.id.chat_head_name), "Hiking"));
        Activity settings = StartHarness.tap(chat, "tap_to_setting_activity");
        assertTrue(StartHarness.describe(settings), ((TextView) settings.findViewById(R.id.chat_setting_group_members_num)).getText().toString().endsWith("(2)"));

        // The group is Ana's: Leave Group quits it, and Ben is told.
        StartHarness.tap(settings, "chat_setting_delete_group");
        assertTrue(AccountSteps.dialogText(), AccountSteps.dialogText().contains(settings.getString(R.string.quit_group_confirm)));
        AccountSteps.showing().findViewById(R.id.button1).performClick();
        StartHarness.follow(settings);
        JSONObject server = AccountSteps.server();
        assertEquals("[" + ben.userId + "]", server.getJSONObject("groups").getJSONObject(group).getJSONArray("members").toString());
        assertTrue(server.getJSONObject("inbox").getJSONArray(String.valueOf(ben.userId)).toString().contains("\"msgType\":1027"));

        // She invites this user to a walkie-talkie talk: her chat shows the invitation, and its voice icon joins her talk.
        DTMessage invite = new DTMessage();
        invite.setMsgType(298);
        invite.setContent("{\"Talk\":\"" + ana.userId + "\",\"Attach\":\"" + ana.userId + "\",\"DtId\":\"" + ana.publicId + "\",\"name\":\"Ana\"}");
        invite.setConversationId(me);
        invite.setConversationUserId(me);
        ana.send(invite);
        TpClient.getInstance().requestAllOfflineMessage();
        StartHarness.follow(settings);
        awaitDb();
        ChatMgr.getInstance().changeViewToChat(String.valueOf(ana.userId), main);
        chat = laidOut(StartHarness.follow(main));
        ArrayList<View> found = new ArrayList<>();
        chat.findViewById(R.id.pulltorefresh_listview_holder).findViewsWithText(found,
                chat.getString(R.string.talk_invitaion_notification, "").trim(), View.FIND_VIEWS_WITH_TEXT);
        View row = found.get(0);
        while (!(row.getParent() instanceof ListView)) {
            row = (View) row.getParent();
        }
        View icon = row.findViewById(R.id.chatting_voice);
        assertTrue(icon.getWidth() > 0 && icon.getHeight() > 0);
        icon.performClick();
        assertTrue(StartHarness.follow(chat) instanceof TalkMainActivity);
        assertEquals(String.valueOf(ana.userId), TalkManager.getInstance().getCurrentSession().getSessionId());
    }
}
