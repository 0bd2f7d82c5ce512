package me.core.app.im.invite;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.EditText;

import app.callhistory.db.ContactDbManager;
import app.dialog.FriendRequestDialog;
import follow.FollowListManager;
import me.core.app.im.activity.DTActivity;
import me.core.app.im.activity.InviteElraniaUserActivity;
import me.core.app.im.datatype.DTSetupBuddyPairCmd;
import me.core.app.im.layouts.LayoutVisibilityListener;
import me.core.app.im.manager.ContactManager;
import me.core.app.im.manager.DtAppInfo;
import me.core.app.im.manager.MyProfileManager;
import me.core.app.im.tpevent.TpClient;
import me.core.app.im.util.GlobalForIntent;
import me.core.app.im.util.SpecialCharacterUtil;
import me.core.app.im.util.ToolsForAll;
import me.core.app.im.util.ToolsForCountryCode;
import me.elrania.app.im.core.R;
import me.syvovik.app.im.datatype.DTFollowerInfo;
import me.syvovik.app.im.datatype.DTUserItem;
import me.syvovik.app.im.datatype.message.DtAgreeToBeFriendMessage;
import me.syvovik.app.im.datatype.message.DtMessageSenderInfo;
import me.syvovik.app.im.datatype.message.DtRequestToBeFriendMessage;
import me.syvovik.app.im.datatype.message.DTMessage;
import me.syvovik.app.im.util.TZBase64;

/**
 * Friend requests between app users: sending a request (message 268) or an acceptance (269),
 * pairing two users as buddies, and the screens and dialogs around it.
 */
public class InviteFriendUtil {
	private static String pendingInviteKey = "";

	public static void setPendingInviteKey(String key) {
		pendingInviteKey = key;
	}

	/** The public id of a user who follows this one, or 0. */
	public static long getFriendUserId(long userId) {
		DTFollowerInfo follower = FollowListManager.getInstance().findFollower(userId);
		return follower == null ? 0 : follower.elraniaID;
	}

	private static String myEncodedName() {
		String name = MyProfileManager.getProfile().getFullName();
		return new String(TZBase64.encode((name == null ? "" : name).getBytes(), 2));
	}

	private static void send(DTMessage message, int type, String userId) {
		String me = DtAppInfo.getInstance().getUserId();
		message.setMsgType(type);
		message.setSenderId(me);
		message.setConversationId(userId);
		message.setConversationUserId(userId);
		message.setGroupChat(false);
		message.setMsgId(String.valueOf(TpClient.getInstance().allocMessageId()));
		TpClient.getInstance().sendMessage(message);
	}

	public static void sendFriendRequest(String userId, boolean autoInvite, String sayHello) {
		DtRequestToBeFriendMessage request = new DtRequestToBeFriendMessage();
		request.setName(myEncodedName());
		request.setSayHelloMsg(sayHello == null ? "" : sayHello);
		send(request, 268, userId);
	}

	public static void sendAgreeToBeFriend(String userId, boolean autoInvite) {
		DtAgreeToBeFriendMessage agree = new DtAgreeToBeFriendMessage();
		agree.setName(myEncodedName());
		agree.setElraniaId(ToolsForAll.parseLong(DtAppInfo.getInstance().getElraniaId()));
		send(agree, 269, userId);
	}

	public static void inviteFriendDirect(Activity activity, long userId, boolean fromFollowList, String sayHello, boolean finish) {
		sendFriendRequest(String.valueOf(userId), false, sayHello);
		if (finish && activity != null) {
			activity.finish();
		}
	}

	/** The inviter found by the invite link becomes a friend without asking; a code that names no inviter asks nobody. */
	public static void sendRequestFriendAuto(InviterInfoFromWeb inviter) {
		if (ToolsForAll.parseLong(inviter.getUserId()) <= 0) {
			return;
		}
		sendFriendRequest(inviter.getUserId(), true, null);
		setupBuddyPair2(new DTUserItem(ToolsForAll.parseLong(inviter.getUserId()), ToolsForAll.parseLong(inviter.getElraniaId()),
				inviter.getDisplayName()));
	}

	public static void setupBuddyPair2(DTUserItem buddy) {
		DTSetupBuddyPairCmd cmd = new DTSetupBuddyPairCmd();
		cmd.buddy = buddy;
		TpClient.getInstance().setupBuddyPair(cmd);
		ContactManager.downloadUserProfile(buddy.userID);
	}

	public static void openInviteElraniaUser(Activity activity, long userId, boolean fromFollowList) {
		Intent intent = new Intent(activity, InviteElraniaUserActivity.class);
		intent.putExtra(GlobalForIntent.INVITE_ELRANIA_USER_USER_INFO_USERID, userId);
		intent.putExtra(GlobalForIntent.INVITE_ELRANIA_USER_USER_INFO_IS_FOLLOW_LIST, fromFollowList);
		activity.startActivity(intent);
	}

	public static void startInviteElraniaUserActivity(Activity activity, long userId, boolean fromFollowList, long publicId,
			int countryCode, String displayName) {
		Intent intent = new Intent(activity, InviteElraniaUserActivity.class);
		intent.putExtra(GlobalForIntent.INVITE_ELRANIA_USER_USER_INFO_USERID, userId);
		intent.putExtra(GlobalForIntent.INVITE_ELRANIA_USER_USER_INFO_IS_FOLLOW_LIST, fromFollowList);
		intent.putExtra(GlobalForIntent.INVITE_ELRANIA_USER_USER_INFO_PUBLICID, publicId);
		intent.putExtra(GlobalForIntent.INVITE_ELRANIA_USER_USER_INFO_COUNTRYCODE, countryCode);
		intent.putExtra(GlobalForIntent.INVITE_ELRANIA_USER_USER_INFO_DISPLAY_NAME, displayName);
		activity.startActivity(intent);
	}

	public static void showFriendRequestDialog(DTActivity activity, DtRequestToBeFriendMessage request) {
		if (activity == null || activity.isFinishing()) {
			return;
		}
		long userId = ToolsForAll.parseLong(request.getSenderId());
		// The requester's Elrania ID and country come with the request, in its sender info.
		DtMessageSenderInfo sender = request.getMessageSenderInfo();
		new FriendRequestDialog(activity, request.getName(), userId, sender == null ? 0 : sender.getElraniaId(),
				sender == null ? null : ToolsForCountryCode.GetIsoCodeForCountryCode(String.valueOf(sender.getCountryCode())), request.getSayHelloMsg()).show();
	}

	/** Asks for the user's name first; the listener runs once a name is saved. */
	public static void showAddNameDialogWithCallback(Activity activity, final LayoutVisibilityListener listener) {
		final EditText input = new EditText(activity);
		new AlertDialog.Builder(activity).setTitle(R.string.activated_account_elrania_name_unset).setView(input)
				.setNegativeButton(R.string.cancel, null)
				.setPositiveButton(R.string.ok, (dialog, which) -> {
					String name = input.getText().toString().trim();
					if (name.isEmpty()) {
						return;
					}
					// A name the other name pages refuse (special characters, over 64 bytes) gets their
					// warning, and its close asks for the name again; the whole name counts as typed.
					if (!name.equals(SpecialCharacterUtil.CheckIsContainsSpecialCharactersAndGreatThanNum(name, activity,
							() -> showAddNameDialogWithCallback(activity, listener), 0, name.length()))) {
						return;
					}
					MyProfileManager.getProfile().fullName = name;
					ContactDbManager.saveDtUserProfileAsync(MyProfileManager.getProfile());
					ContactManager.uploadMyProfile2();
					listener.onHidden();
				}).show();
	}

	/** Confirms, then opens the text app with the invite to the contact's number. */
	public static void showInviteConfirmDialog(final Activity activity, long inviteId, final String contact) {
		final String link = DtAppInfo.getInstance().getInviteUrlFromReplace(1) + DtAppInfo.getInstance().getActivatedDeviceId();
		new AlertDialog.Builder(activity).setMessage(activity.getString(R.string.invite_sms_content, link))
				.setNegativeButton(R.string.cancel, null)
				.setPositiveButton(R.string.ok, (dialog, which) -> {
					Intent sms = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + (TextUtils.isEmpty(contact) ? "" : contact)));
					sms.putExtra("sms_body", activity.getString(R.string.invite_sms_content, link));
					activity.startActivity(sms);
				}).show();
	}
}
