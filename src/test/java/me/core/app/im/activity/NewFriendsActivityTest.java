package me.core.app.im.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import apptype.UrlConstants;
import me.core.app.im.StartHarness;
import me.core.app.im.entity.FriendRequestData;
import me.core.app.im.manager.DtAppInfo;
import me.core.app.im.tpevent.TpClient;
import me.elrania.app.im.core.R;
import me.syvovik.app.im.datatype.message.DtRequestToBeFriendMessage;
import me.syvovik.app.im.tp.SecondAccount;
import me.syvovik.app.im.util.TZBase64;

/**
 * A friend request from another account arrives with her name, Elrania ID and country, is accepted from the requests list, and
 * both are friends on the server. Cancelled at the prompt for the user's own name, an accept sends nothing and ends in no server error.
 */
@RunWith(RobolectricTestRunner.class)
public class NewFriendsActivityTest {

    @Test
    public void friendRequestArrivesAndIsAccepted() throws Exception {
        Activity main = StartHarness.tap(StartHarness.boot(new Intent(RuntimeEnvironment.getApplication(), UrlConstants.activationActivityClass)), "welcome_signup_btn");
        String me = DtAppInfo.getInstance().getUserIdValue();
        SecondAccount sofia = SecondAccount.activate("sofia-phone", "");
        DtRequestToBeFriendMessage request = new DtRequestToBeFriendMessage();
        request.setMsgType(268);
        request.setConversationId(me);
        request.setConversationUserId(me);
        request.setName(new String(TZBase64.encode("Sofia Marin".getBytes(), 2)));
        request.setSayHelloMsg("Hi, Sofia from the climbing club");
        sofia.send(request);
        TpClient.getInstance().requestAllOfflineMessage();
        StartHarness.follow(main);

        // The request's notification opens the requests with its dialog: her Elrania ID and country, as her row shows the ID.
        Notification notice = shadowOf((NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
        main.startActivity(shadowOf(notice.contentIntent).getSavedIntent());
        Activity requests = StartHarness.follow(main);
        String dialog = AccountSteps.dialogText();
        assertTrue(dialog, dialog.contains(String.valueOf(sofia.publicId)) && dialog.contains("United States"));
        ListView list = requests.findViewById(R.id.request_list);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Sofia Marin", ((TextView) row.findViewById(R.id.friend_request_item_name)).getText().toString());
        assertTrue(((TextView) row.findViewById(R.id.friend_request_item_id)).getText().toString().endsWith(String.valueOf(sofia.publicId)));
        // Accepting asks this user's name first (none is set yet).
        row.findViewById(R.id.friend_request_item_accept).performClick();
        AlertDialog askName = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) AccountSteps.firstEdit(askName.getWindow().getDecorView())).setText("Maya Lind");
        askName.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StartHarness.follow(requests);

        assertTrue(ShadowToast.showedToast(requests.getString(R.string.friend_accept_success)));
        assertEquals("accepted", 2, ((FriendRequestData) list.getAdapter().getItem(0)).inviteStatus);
        JSONObject users = AccountSteps.server().getJSONObject("users");
        assertEquals(sofia.userId, users.getJSONObject(me).getJSONArray("friends").getLong(0));
        assertEquals(me, users.getJSONObject(String.valueOf(sofia.userId)).getJSONArray("friends").getString(0));
    }

    @Test
    public void acceptCancelledAtTheNamePromptShowsNoServerError() throws Exception {
        Activity main = StartHarness.tap(StartHarness.boot(new Intent(RuntimeEnvironment.getApplication(), UrlConstants.activationActivityClass)), "welcome_signup_btn");
        DtRequestToBeFriendMessage request = new DtRequestToBeFriendMessage();
        request.setMsgType(268);
        request.setConversationId(DtAppInfo.getInstance().getUserIdValue());
        request.setConversationUserId(DtAppInfo.getInstance().getUserIdValue());
        request.setName(new String(TZBase64.encode("Sofia Marin".getBytes(), 2)));
        SecondAccount.activate("sofia-phone", "").send(request);
        TpClient.getInstance().requestAllOfflineMessage();
        StartHarness.follow(main);
        Notification notice = shadowOf((NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
        main.startActivity(shadowOf(notice.contentIntent).getSavedIntent());
        Activity requests = StartHarness.follow(main);
        ListView list = requests.findViewById(R.id.request_list);

        // Accept asks this user's name first; he cancels, so nothing is sent and no wait ends in a server error.
        list.getAdapter().getView(0, null, list).findViewById(R.id.friend_request_item_accept).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16));
        assertFalse(ShadowToast.showedToast(requests.getString(R.string.server_response_unreached)));
    }
}
