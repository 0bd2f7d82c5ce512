package me.core.app.im.util;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.widget.ToggleButton;

import java.util.ArrayList;

import app.dialog.CustomDialog;
import app.group.GroupServiceManager;
import app.talk.TalkGroupCreator;
import grouptype.GroupTypeUtil;
import me.core.app.im.activity.GetCreditsActivity;
import me.core.app.im.activity.LinkSecondPhoneActivity;
import me.core.app.im.activity.PurchaseActivity;
import me.core.app.im.call.CallStarter;
import me.core.app.im.entity.ContactListItemModel;
import me.core.app.im.entity.GroupModel;
import me.core.app.im.manager.ContactGroupEditManager;
import me.core.app.im.manager.DTApplication;
import me.core.app.im.manager.DtAppInfo;
import me.core.app.im.manager.GroupMgr;
import me.core.app.im.phonenumber.privatephone.PrivatePhoneDataManager;
import me.core.app.im.datatype.DTConferenceCallDeleteCmd;
import me.core.app.im.datatype.DTConferenceCallModifyCmd;
import me.core.app.im.datatype.DTConferenceCallRemindCmd;
import me.core.app.im.datatype.conference.Conference;
import me.core.app.im.datatype.conference.ElraniaUser;
import me.core.app.im.datatype.conference.EmailUser;
import me.core.app.im.datatype.conference.PhoneUser;
import me.core.app.im.tpevent.TpClient;
import me.elrania.app.im.core.R;

/**
 * The app's standard dialogs: each builds a CustomDialog with its texts and buttons and shows it.
 * A null activity, or one that is finishing, shows nothing.
 */
public class DialogUtil {

    private static final DialogInterface.OnClickListener DISMISS = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
        }
    };

    private static boolean gone(Context c) {
        return c == null || (c instanceof Activity && ((Activity) c).isFinishing());
    }

    private static String str(Context c, int id, Object... args) {
        return c.getString(id, args);
    }

    /** One button, "OK", that runs listener or just closes. */
    private static CustomDialog info(Context c, CharSequence title, CharSequence message, DialogInterface.OnClickListener listener) {
        if (gone(c)) {
            return null;
        }
        return CustomDialog.createOneButtonDialog(c, title, message, null, c.getString(R.string.ok), listener == null ? DISMISS : listener);
    }

    private static CustomDialog info(Context c, int title, CharSequence message) {
        return gone(c) ? null : info(c, c.getString(title), message, null);
    }

    /** "Cancel" closes; the positive button runs action, then closes. */
    private static CustomDialog confirm(Context c, CharSequence title, CharSequence message, CharSequence positive, final Runnable action) {
        if (gone(c)) {
            return null;
        }
        return CustomDialog.createTwoButtonDialog(c, title, message, null, c.getString(R.string.cancel), DISMISS, positive,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (action != null) {
                            action.run();
                        }
                    }
                });
    }

    private static CustomDialog confirm(Context c, CharSequence title, CharSequence message, DialogInterface.OnClickListener positive) {
        if (gone(c)) {
            return null;
        }
        return CustomDialog.createTwoButtonDialog(c, title, message, null, c.getString(R.string.cancel), DISMISS, c.getString(R.string.ok), positive);
    }

    private static Runnable open(final Context c, final Intent intent) {
        return new Runnable() {
            @Override
            public void run() {
                try {
                    c.startActivity(intent);
                } catch (Exception e) {
                    me.syvovik.app.im.log.TZLog.e("DialogUtil", "open " + e);
                }
            }
        };
    }

    // ---- general ----

    public static CustomDialog showDialog(Activity activity, String title, String message, String note, String button,
                                          DialogInterface.OnClickListener listener) {
        return gone(activity) ? null : CustomDialog.createOneButtonDialog(activity, title, message, note, button, listener);
    }

    public static CustomDialog showDialog(Activity activity, int title, int message, int button, DialogInterface.OnClickListener listener) {
        return gone(activity) ? null : showDialog(activity, activity.getString(title), activity.getString(message), null, activity.getString(button), listener);
    }

    public static CustomDialog showMessageDialog(Activity activity, Object message) {
        return gone(activity) ? null : info(activity, activity.getString(R.string.tips), String.valueOf(message), null);
    }

    public static void showInviteRewardWarning(Activity activity, String content, String title) {
        info(activity, title, content, null);
    }

    // ---- network ----

    public static CustomDialog ShowDialogForNetworkError(Activity activity) {
        return info(activity, R.string.network_error_title, activity == null ? "" : activity.getString(R.string.network_error_text));
    }

    public static CustomDialog ShowDialogForNetworkNoData(Activity activity) {
        if (gone(activity)) {
            return null;
        }
        return confirm(activity, activity.getString(R.string.network_no_data_title), activity.getString(R.string.network_no_data_text),
                activity.getString(R.string.go_to_set_network), open(activity, new Intent(Settings.ACTION_WIRELESS_SETTINGS)));
    }

    public static CustomDialog ShowDialogForNetworkException() {
        return ShowDialogForNetworkError(DTApplication.getInstance().getCurrentActivity());
    }

    public static void showServerMaintenanceDialog(int remainMinutes) {
        Activity a = DTApplication.getInstance().getCurrentActivity();
        if (!gone(a)) {
            info(a, R.string.warning, str(a, R.string.server_maintenance_text, remainMinutes));
        }
    }

    // ---- account and binding ----

    public static void showAccountExistDialog(int messageId, String account) {
        Activity a = DTApplication.getInstance().getCurrentActivity();
        if (!gone(a)) {
            info(a, R.string.warning, str(a, messageId, account));
        }
    }

    public static void showDevicesActivateTipDialog(Activity activity, String deviceNames, DialogInterface.OnClickListener deactivateOthers,
                                                    DialogInterface.OnClickListener ok) {
        if (!gone(activity)) {
            CustomDialog.createTwoButtonDialog(activity, activity.getString(R.string.tips), deviceNames, null,
                    activity.getString(R.string.more_deactivate), deactivateOthers, activity.getString(R.string.ok), ok);
        }
    }

    /**
     * Shows the linked main number; Change opens the link-phone screen, which replaces it with the number verified there, and
     * closes this screen, which shows the numbers anew when opened again.
     */
    public static void ShowChangeLinkPhoneNumDialog(final Activity activity, String phone, boolean first) {
        if (!gone(activity)) {
            final Intent intent = new Intent(activity, LinkSecondPhoneActivity.class).putExtra("TypeLinkPhone", 1).putExtra("TypeLinkPhone_Replace", true);
            confirm(activity, activity.getString(R.string.tips), str(activity, R.string.change_link_phone_number_tip, DtUtil.getFormatedPhoneNumber(phone)),
                    activity.getString(R.string.numbers_change), new Runnable() {
                        @Override
                        public void run() {
                            activity.startActivity(intent);
                            activity.finish();
                        }
                    });
        }
    }

    public static void showFacebookAlreadyBindedDialog(Activity activity) {
        if (!gone(activity)) {
            info(activity, R.string.tips, activity.getString(R.string.facebook_already_binded));
        }
    }

    public static CustomDialog ShowDialogInInfoForUserDeactive(Activity activity) {
        return gone(activity) ? null : info(activity, R.string.info, activity.getString(R.string.presence_deactivated));
    }

    // ---- input checks ----

    public static void showContainsSpeicalCharDialog(Activity activity, DialogInterface.OnClickListener listener) {
        if (!gone(activity)) {
            info(activity, activity.getString(R.string.warning), activity.getString(R.string.contains_special_char), listener);
        }
    }

    public static void showGreatThanNumbyteDialog(Activity activity, String message, DialogInterface.OnClickListener listener) {
        if (!gone(activity)) {
            info(activity, activity.getString(R.string.warning), message, listener);
        }
    }

    public static void showIncorrectPhoneNumberDialog(Activity activity, String number) {
        if (!gone(activity)) {
            info(activity, R.string.warning, str(activity, R.string.sms_incorrect_format_phone_number, number));
        }
    }

    public static void showIncorrectPhoneNumberListDialog(Activity activity, ArrayList<String> numbers) {
        if (!gone(activity)) {
            info(activity, R.string.warning, str(activity, R.string.sms_incorrect_format_phone_number, android.text.TextUtils.join(", ", numbers)));
        }
    }

    public static void showIncorrectPhoneNumberAndContinueDialog(Activity activity, ArrayList<String> numbers, Runnable onContinue) {
        if (!gone(activity)) {
            confirm(activity, activity.getString(R.string.warning),
                    str(activity, R.string.sms_incorrect_format_phone_numbers_continue, android.text.TextUtils.join(", ", numbers)),
                    activity.getString(R.string.btn_continue), onContinue);
        }
    }

    public static void showFeedbackNoTypeDialog(Activity activity) {
        if (!gone(activity)) {
            info(activity, R.string.tips, activity.getString(R.string.more_feedback_type_select));
        }
    }

    public static void showMaxAttendeesDialog(Context context) {
        if (!gone(context)) {
            info(context, context.getString(R.string.tips), context.getString(R.string.conference_call_schedule_max_attendees_response), null);
        }
    }

    // ---- friends, groups and conferences ----

    public static void showBlockFriendTipDialog(Activity activity, DialogInterface.OnClickListener listener) {
        if (!gone(activity)) {
            confirm(activity, activity.getString(R.string.tips), activity.getString(R.string.block_friend_alert_dialog_content), listener);
        }
    }

    public static void showDeleteFriendTipDialog(Activity activity, DialogInterface.OnClickListener listener) {
        if (!gone(activity)) {
            confirm(activity, activity.getString(R.string.tips), activity.getString(R.string.delete_friend_alert_dialog_content), listener);
        }
    }

    public static void ShowDeleteGroupMemberWarningDialog(Activity activity, DialogInterface.OnClickListener listener) {
        if (!gone(activity)) {
            confirm(activity, activity.getString(R.string.warning), activity.getString(R.string.delete_group_member_warning), listener);
        }
    }

    public static void showQuitGroupDialog(Activity activity, final long groupId, final int groupType) {
        if (!gone(activity)) {
            confirm(activity, activity.getString(R.string.group_edit_btn_quit), activity.getString(R.string.quit_group_confirm),
                    activity.getString(R.string.group_edit_btn_quit), new Runnable() {
                        @Override
                        public void run() {
                            if (GroupTypeUtil.isHybridGroupType(groupType)) {
                                GroupServiceManager.getInstance().leaveGroup(groupId);
                            } else {
                                GroupMgr.getInstance().quitGroup2(groupId);
                            }
                        }
                    });
        }
    }

    public static void showDeletePSTNGroupDialog(Activity activity, final long groupId) {
        if (!gone(activity)) {
            confirm(activity, activity.getString(R.string.delete), activity.getString(R.string.delete_group_confirm),
                    activity.getString(R.string.delete), new Runnable() {
                        @Override
                        public void run() {
                            if (GroupTypeUtil.isHybridGroupType(GroupTypeUtil.getGroupType(groupId))) {
                                GroupServiceManager.getInstance().dismissGroup(groupId);
                            } else {
                                GroupMgr.getInstance().quitGroup2(groupId);
                            }
                        }
                    });
        }
    }

    public static void ShowDialogForGroupAddError(Activity activity, String groupName) {
        if (!gone(activity)) {
            info(activity, R.string.error, str(activity, R.string.group_add_member_error, groupName));
        }
    }

    /** Groups with phone-book contacts need text messages; on OK the prepared intent is started. */
    public static void showDialogForGroupContainsSystemContact(Activity activity, String phoneNumbers, long groupId, boolean isOwner,
                                                               Intent intent) {
        if (!gone(activity)) {
            confirm(activity, activity.getString(R.string.tips), str(activity, R.string.group_contains_system_contact, phoneNumbers),
                    activity.getString(R.string.ok), open(activity, intent));
        }
    }

    public static void showInviteConfirmDialog(Activity activity, final ToggleButton toggle, final GroupModel groupModel) {
        if (gone(activity)) {
            return;
        }
        CustomDialog.createTwoButtonDialog(activity, activity.getString(R.string.tips), activity.getString(R.string.group_invite_confirm_tip), null,
                activity.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        toggle.setChecked(false);
                    }
                }, activity.getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (GroupTypeUtil.isHybridGroupType(groupModel.getGroupType())) {
                            GroupServiceManager.getInstance().setAllowMemberAddMember(false, groupModel.getGroupId());
                        } else {
                            ContactGroupEditManager.getInstance().updateMemberAddUserDisabled(groupModel.getGroupId(), true, null);
                        }
                    }
                });
    }

    public static void ShowConferenceDeleteDialog(Activity activity, final String conferenceId) {
        if (!gone(activity)) {
            confirm(activity, activity.getString(R.string.conference_call_delete), activity.getString(R.string.conference_call_delete_confirm),
                    activity.getString(R.string.delete), new Runnable() {
                        @Override
                        public void run() {
                            DTConferenceCallDeleteCmd cmd = new DTConferenceCallDeleteCmd();
                            cmd.conferenceId = conferenceId;
                            TpClient.getInstance().deleteConferenceCall(cmd);
                        }
                    });
        }
    }

    /**
     * Reminds every attendee of the conference (remindAll: remind type 1, the attendees kept with the
     * conference but the user) or the one attendee remindObject (an ElraniaUser, PhoneUser or EmailUser: type 0);
     * the question tells how many are reminded. The server's answer (606) is shown by the screen.
     */
    public static void ShowConferenceRemindDialog(Activity activity, String conferenceId, boolean remindAll, Object remindObject) {
        if (gone(activity)) {
            return;
        }
        Conference attendees = new Conference();
        if (remindAll) {
            String info = SharedPreferencesUtilForConferenceCall.getConferenceInfo(conferenceId);
            if (info != null && !info.isEmpty()) {
                attendees.parseJson(info);
            }
            // the server lists the host among the app users; the host reminds the others
            if (attendees.elraniaUsers != null) {
                attendees.elraniaUsers.removeIf(u -> DtAppInfo.getInstance().getUserIdValue().equals(u.userId));
            }
        } else if (remindObject instanceof ElraniaUser) {
            attendees.elraniaUsers.add((ElraniaUser) remindObject);
        } else if (remindObject instanceof PhoneUser) {
            attendees.phoneUsers.add((PhoneUser) remindObject);
        } else if (remindObject instanceof EmailUser) {
            attendees.emailUsers.add((EmailUser) remindObject);
        }
        final DTConferenceCallRemindCmd cmd = new DTConferenceCallRemindCmd();
        cmd.conferenceId = conferenceId;
        cmd.remindType = remindAll ? 1 : 0;
        cmd.fromCountryCode = DTSystemContext.getISOCode();
        cmd.attendees = DTConferenceCallModifyCmd.toJsonRep(attendees.elraniaUsers, attendees.phoneUsers, attendees.emailUsers);
        int count = StrUtils.size(attendees.elraniaUsers) + StrUtils.size(attendees.phoneUsers) + StrUtils.size(attendees.emailUsers);
        confirm(activity, activity.getString(R.string.conference_call_remind), str(activity, R.string.conference_call_remind_attendees, count),
                activity.getString(R.string.conference_call_remind), new Runnable() {
                    @Override
                    public void run() {
                        TpClient.getInstance().remindConferenceCallUsers(cmd);
                    }
                });
    }

    public static void showRemindDialog(Activity activity) {
        if (!gone(activity)) {
            info(activity, R.string.conference_call_remind, activity.getString(R.string.conference_call_remind_success));
        }
    }

    // ---- calls and talk ----

    public static void ShowDialogInCallForVoiceOrVideo(Activity activity, int type) {
        if (!gone(activity)) {
            info(activity, R.string.tips, activity.getString(type == 1 ? R.string.in_call_cannot_send_video : R.string.in_call_cannot_send_voice));
        }
    }

    public static void ShowDialogForUnknownChatFreeCall(Activity activity, Long userId) {
        if (!gone(activity)) {
            info(activity, R.string.tips, activity.getString(R.string.unknown_chat_free_call_tip));
        }
    }

    public static void ShowDialogForUnknownChatWalkieTalkie(Activity activity, Long userId) {
        if (!gone(activity)) {
            info(activity, R.string.tips, activity.getString(R.string.unknown_chat_walkie_talkie_tip));
        }
    }

    public static void ShowDialogForUnknownChat_ClickTalkBtn(Activity activity, Long userId) {
        ShowDialogForUnknownChatWalkieTalkie(activity, userId);
    }

    public static void createWalkieTalkieDialog(Activity activity) {
        if (!gone(activity)) {
            info(activity, R.string.messages_walkie_talkie_dialog_title, activity.getString(R.string.messages_walkie_talkie_dialog_text));
        }
    }

    public static void showTalkExitDialog(final Activity activity) {
        if (!gone(activity)) {
            confirm(activity, activity.getString(R.string.talk_exit), activity.getString(R.string.talk_exit_confirm), activity.getString(R.string.talk_exit),
                    new Runnable() {
                        @Override
                        public void run() {
                            activity.finish();
                        }
                    });
        }
    }

    public static void showTalkJoinFailedDialog(Activity activity) {
        if (!gone(activity)) {
            info(activity, R.string.error, activity.getString(R.string.talk_join_failed));
        }
    }

    public static void showTalkKickedOutDialog(Activity activity) {
        if (!gone(activity)) {
            info(activity, R.string.tips, activity.getString(R.string.talk_kicked_out));
        }
    }

    public static void showTalkKickoutByOtherDevice(Activity activity) {
        if (!gone(activity)) {
            info(activity, R.string.tips, activity.getString(R.string.talk_kicked_out_by_other_device));
        }
    }

    public static void showTalkCannotJoinByKickedOutDialog(Activity activity, long ownerId) {
        showTalkKickedOutDialog(activity);
    }

    public static void showTalkNoOneInTalkDialog(Activity activity) {
        if (!gone(activity)) {
            info(activity, R.string.tips, activity.getString(R.string.talk_no_one_in_talk));
        }
    }

    public static void showTalkJoinGroupDialog(Activity activity, Object session) {
        if (!gone(activity)) {
            info(activity, R.string.talk_group_dialog_title, activity.getString(R.string.talk_invitation_group));
        }
    }

    public static void showTalkSendGroupInvitationDialog(Activity activity, Object session) {
        if (!gone(activity)) {
            info(activity, R.string.talk_group_dialog_title, activity.getString(R.string.talk_invite_msg));
        }
    }

    /** On retry the callback gets the failed operation again. */
    public static void showCreateTalkGroupErrorDialog(Activity activity, final String groupId, final ArrayList members, final int type,
                                                      final TalkGroupCreator.GroupOperationCallback callback) {
        if (!gone(activity)) {
            confirm(activity, activity.getString(R.string.error), activity.getString(R.string.talk_create_group_failed), activity.getString(R.string.retry),
                    new Runnable() {
                        @Override
                        public void run() {
                            callback.onResult(type, groupId, members);
                        }
                    });
        }
    }

    public static void showCallerIdSelectDialog(final Activity activity, final String[] callerIds, final String wholePhoneNumber,
                                                final ContactListItemModel contact, Object unused, int checked, boolean cancelable,
                                                final CallStarter.CallCompletionCallback callback) {
        if (gone(activity)) {
            return;
        }
        if (callerIds == null || callerIds.length == 0) { // no caller ID to pick: the call goes out anonymous
            CallStarter.dialWithPermission(activity, wholePhoneNumber, contact);
            return;
        }
        CustomDialog.Builder builder = new CustomDialog.Builder(activity);
        builder.setTitle(R.string.caller_id_select_title);
        builder.setSingleChoiceItems(callerIds, checked, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                ToolsForCallerIdSetting.setCallerIdToMap(wholePhoneNumber, callerIds[which]);
                CallStarter.startCheapCallProcess(activity, wholePhoneNumber, contact, callback);
            }
        });
        builder.createAndShow().setCancelable(cancelable);
    }

    public static void showStandCallQualityCallFailedDialog(Activity activity, String rate) {
        if (!gone(activity)) {
            info(activity, R.string.tips, str(activity, R.string.call_quality_call_failed_tip, rate));
        }
    }

    public static void ShowSubmitFeedbackDialogForCallTest(Object callRecord) {
        Activity a = callRecord instanceof Activity ? (Activity) callRecord : DTApplication.getInstance().getCurrentActivity();
        if (!gone(a)) {
            info(a, R.string.tips, a.getString(R.string.subbessfully_submit));
        }
    }

    // ---- keypad, numbers and texts ----

    /** When the user has not bound a phone or email, says so and returns true. */
    public static boolean isShowDialogForKeyPadWhenNotBind(Activity activity, String number) {
        if (me.core.app.im.manager.DtAppInfo.getInstance().getBindType() != BindType.UNBIND || gone(activity)) {
            return false;
        }
        info(activity, R.string.tips, activity.getString(R.string.keypad_bind_before_call));
        return true;
    }

    public static void gotoKeyPadForUnbindUserIfNeed(Activity activity) {
        if (me.core.app.im.manager.DtAppInfo.getInstance().getBindType() == BindType.UNBIND) {
            activity.startActivity(new Intent(activity, apptype.UrlConstants.MAIN_ACTIVITY_CLASS).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        }
    }

    public static void ShowDialogForKeypadVerifyPhone(Activity activity) {
        if (!gone(activity)) {
            info(activity, R.string.tips, activity.getString(R.string.keypad_verify_phone_tip));
        }
    }

    public static void isShowDialogFOrKeypadVerifyCallback(Context context) {
        if (!gone(context)) {
            info(context, context.getString(R.string.tips), context.getString(R.string.keypad_verify_callback_tip), null);
        }
    }

    public static void isShowDialogFOrKeypadVerifyLocalDailIn(Context context) {
        if (!gone(context)) {
            info(context, context.getString(R.string.tips), context.getString(R.string.keypad_verify_local_dial_in_tip), null);
        }
    }

    /** Without a private number, texting a phone needs one: says so and returns true. */
    public static boolean shouldShowSendSmsNotifyDialog(Activity activity, String number) {
        if (gone(activity) || !PrivatePhoneDataManager.getInstance().getUsablePhoneNumbers().isEmpty()) {
            return false;
        }
        info(activity, R.string.tips, activity.getString(R.string.sms_need_private_number_tip));
        return true;
    }

    public static void ShowDialogForSMS(Activity activity, DialogInterface.OnClickListener send) {
        if (!gone(activity)) {
            confirm(activity, activity.getString(R.string.tips), activity.getString(R.string.sms_send_confirm_tip), send);
        }
    }

    public static void showSMSDeliverFailedDialog(Activity activity, String message) {
        if (!gone(activity)) {
            info(activity, activity.getString(R.string.error), message, null);
        }
    }

    public static void ShowDialogForwardSameFromPrivateNumber(Activity activity) {
        if (!gone(activity)) {
            info(activity, R.string.warning, activity.getString(R.string.forward_number_same_as_private_number));
        }
    }

    public static void showUnavailablePhoneNumberDialog(Activity activity, String number) {
        if (!gone(activity)) {
            info(activity, R.string.private_phone_dialog_unavailable, str(activity, R.string.private_phone_dialog_unavailable_text, number));
        }
    }

    public static void showUnsupportPrivatePhone(Activity activity, String number) {
        if (!gone(activity)) {
            info(activity, R.string.tips, str(activity, R.string.private_phone_unsupported, number));
        }
    }

    public static void showMessageForwardUnsupportDialog(Activity activity, int msgType) {
        if (!gone(activity)) {
            info(activity, R.string.tips, activity.getString(R.string.message_forward_failed));
        }
    }

    public static void showLowBalanceForSMSDialogForNew(final Activity activity, Object conversation) {
        if (!gone(activity)) {
            confirm(activity, activity.getString(R.string.sendtext_low_balance_credit), str(activity, R.string.sendtext_low_balance_des,
                    "" + ToolsForCallRate.GetCreditFloatForCallRate(Math.max(0, DtAppInfo.getInstance().getBalance()))),
                    activity.getString(R.string.ok), open(activity, new Intent(activity, GetCreditsActivity.class)));
        }
    }

    // ---- chat modes and plans ----

    public static void showChangeModeToFree(Activity activity) {
        if (!gone(activity)) {
            info(activity, R.string.tips, activity.getString(R.string.change_mode_to_free_tip));
        }
    }

    public static void showChangeModeToFreeUnable(Activity activity) {
        if (!gone(activity)) {
            info(activity, R.string.tips, activity.getString(R.string.change_mode_to_free_unable_tip));
        }
    }

    public static void showChangeModeToPayment(Activity activity) {
        if (!gone(activity)) {
            info(activity, R.string.tips, activity.getString(R.string.change_mode_to_payment_tip));
        }
    }

    public static void showPurchaseUnlimitedTextPlan(Activity activity) {
        if (!gone(activity)) {
            confirm(activity, activity.getString(R.string.tips), activity.getString(R.string.purchase_unlimited_text_plan_tip),
                    activity.getString(R.string.ok), open(activity, new Intent(activity, PurchaseActivity.class)));
        }
    }

    // ---- credits, gifts and offers ----

    public static void createSelectGetCreditView(Activity activity) {
        if (!gone(activity)) {
            activity.startActivity(new Intent(activity, GetCreditsActivity.class));
        }
    }

    public static void ShowDialogForGiftNoPaid(Activity activity) {
        if (!gone(activity)) {
            info(activity, R.string.tips, activity.getString(R.string.more_gift_need_purchase));
        }
    }

    public static void ShowDialogForGiftReceiverOk(Activity activity, String userName, String gift) {
        if (!gone(activity)) {
            info(activity, R.string.tips, str(activity, R.string.more_gift_chat_message_receiver, userName, gift));
        }
    }

    public static void showReceivedGiftDialog(Activity activity, String sender, String credits) {
        if (!gone(activity)) {
            info(activity, R.string.tips, str(activity, R.string.more_gift_chat_message_receiver, sender, credits));
        }
    }

    public static void showInviteSuccessDialog(Activity activity) {
        if (!gone(activity)) {
            info(activity, R.string.tips, activity.getString(R.string.invite_success));
        }
    }

    public static void showOfferCantClickDialog(Activity activity) {
        if (!gone(activity)) {
            info(activity, R.string.offer_unavailable_title, activity.getString(R.string.offer_unavailable_info));
        }
    }

    public static void showAppNotInstalledDailog(final Activity activity, String appName, String downloadUrl) {
        if (!gone(activity)) {
            confirm(activity, activity.getString(R.string.tips), str(activity, R.string.app_not_installed, appName),
                    activity.getString(R.string.remind_page_action_download), open(activity, new Intent(Intent.ACTION_VIEW, Uri.parse(downloadUrl))));
        }
    }

    // ---- VPN ----

    public static void showDisableVPNDialog(Activity activity, final Runnable onCancel) {
        if (gone(activity)) {
            return;
        }
        CustomDialog.createTwoButtonDialog(activity, activity.getString(R.string.tips), activity.getString(R.string.vpn_disable_tip), null,
                activity.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (onCancel != null) {
                            onCancel.run();
                        }
                    }
                }, activity.getString(R.string.ok), DISMISS);
    }

    public static void showOpenVPNSettingDialog(Activity activity) {
        if (!gone(activity)) {
            confirm(activity, activity.getString(R.string.tips), activity.getString(R.string.vpn_open_setting_tip), activity.getString(R.string.ok),
                    open(activity, new Intent(Settings.ACTION_VPN_SETTINGS)));
        }
    }

    public static void showVPNHasConnectedDialog(Activity activity) {
        if (!gone(activity)) {
            info(activity, R.string.tips, activity.getString(R.string.vpn_has_connected));
        }
    }

    public static void showVPNHasNotConnectedDialog(Activity activity) {
        if (!gone(activity)) {
            info(activity, R.string.tips, activity.getString(R.string.vpn_has_not_connected));
        }
    }

    public static void showVPNNotDonwalodedDialog(Activity activity) {
        if (!gone(activity)) {
            info(activity, R.string.tips, activity.getString(R.string.vpn_not_downloaded));
        }
    }

    // ---- chat background ----

    public static CustomDialog ShowDialogForDownChatBg(Activity activity) {
        return gone(activity) ? null : CustomDialog.createTwoButtonDialog(activity, activity.getString(R.string.tips), activity.getString(R.string.chat_bg_downloading),
                null, activity.getString(R.string.cancel), DISMISS, activity.getString(R.string.ok), DISMISS);
    }

    public static CustomDialog ShowDialogForDownChatBgFailed(Activity activity) {
        return gone(activity) ? null : info(activity, R.string.error, activity.getString(R.string.chat_bg_download_failed));
    }
}
