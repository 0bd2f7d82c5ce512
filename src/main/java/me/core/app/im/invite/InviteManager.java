package me.core.app.im.invite;

import android.content.Intent;

import me.core.app.im.entity.FriendRequestData;
import me.core.app.im.manager.DTApplication;
import me.core.app.im.tpevent.TpClient;
import me.core.app.im.util.BroadcastAction;
import me.core.app.im.util.ToolsForAll;
import me.core.app.im.util.ToolsForNotification;
import me.syvovik.app.im.datatype.DTValidateInviteBonusResponse;
import me.syvovik.app.im.datatype.message.DTMessage;
import me.syvovik.app.im.datatype.message.DtRequestToBeFriendMessage;
import me.syvovik.app.im.util.TZBase64;

/** Invite traffic from the server: friend requests, invite results and invite bonuses. */
public class InviteManager {

	/** A friend request (message 268): stored for the friend request list and notified. */
	public static void onInviteMessage(DTMessage message) {
		DtRequestToBeFriendMessage request = (DtRequestToBeFriendMessage) message;
		byte[] name = TZBase64.decode(request.getName(), 0);
		if (name != null) {
			request.setName(new String(name));
		}
		FriendRequestData data = new FriendRequestData();
		data.userId = ToolsForAll.parseLong(request.getSenderId());
		data.publicId = request.getMessageSenderInfo() == null ? 0 : request.getMessageSenderInfo().getElraniaId();
		data.name = request.getName();
		data.isShowDialog = true;
		InviteFriendMgr.getInstance().addFriendRequest(data, null);
		DTApplication.getInstance().sendBroadcast(new Intent(BroadcastAction.REFRESH_FRIEND_REQUEST_LIST));
		ToolsForNotification.showNotification(DTApplication.getInstance(), 11, request.getName(), request);
	}

	/** An invited contact answered (message 309): the invite lists refresh. */
	public static void onInviteResultMessage(DTMessage message) {
		DTApplication.getInstance().sendBroadcast(new Intent(BroadcastAction.REFRESH_INVITE_SMS_OR_EMAIL_LIST));
	}

	/** The user who invited this one is asked to become a friend. */
	public static void onInviterInfoReceived(InviterInfoFromWeb inviter) {
		InviteFriendUtil.sendRequestFriendAuto(inviter);
	}

	/** A granted invite bonus changes the balance, so it is read again. */
	public static void onValidateInviteBonusResponse(DTValidateInviteBonusResponse response) {
		if (response != null && response.getErrCode() == 0) {
			TpClient.getInstance().getMyBalance();
		}
	}

	/** The inviter was added as a friend automatically: the invite lists refresh. */
	public static void onAutoInviteSuccess() {
		DTApplication.getInstance().sendBroadcast(new Intent(BroadcastAction.REFRESH_INVITE_SMS_OR_EMAIL_LIST));
	}
}
