package me.core.app.im.activity;
import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.PopupMenu;
import java.util.ArrayList;

import app.conversation.Conversation;
import app.conversation.GroupConversation;
import app.dialog.CustomDialog;
import app.sms.SmsUtil;
import app.stats.GaTracker;
import me.core.app.im.ad.AdConfig;
import me.core.app.im.adapter.MessageChatListAdapter;
import me.core.app.im.call.DTCall;
import me.core.app.im.dialog.PrivatePhoneExpiredDialog;
import me.core.app.im.googleplay.upgrade.SubUpgradeHelper;
import me.core.app.im.googleplay.upgrade.ftplan.FTPlanSubUpgradeDialog;
import me.core.app.im.manager.CallingPlanManager;
import me.core.app.im.manager.ChatMgr;
import me.core.app.im.manager.DTApplication;
import me.core.app.im.manager.DtAppInfo;
import me.core.app.im.manager.FreeSmsManager;
import me.core.app.im.manager.FreeTrialPeriodGuidePaymentManager;
import me.core.app.im.manager.NewVideoRecordUtil;
import me.core.app.im.manager.UiEventListener;
import me.core.app.im.manager.VoiceMessageListener;
import me.core.app.im.phonenumber.buy.model.PrivatePhoneNumberBuyMethodModel;
import me.core.app.im.phonenumber.privatephone.PrivatePhoneDataManager;
import me.core.app.im.phonenumber.privatephone.PrivatePhoneNumberManager;
import me.core.app.im.phonenumberadbuy.event.TZEventForAdBuy;
import me.core.app.im.util.DialogUtil;
import me.core.app.im.util.DtUtil;
import me.core.app.im.util.SDCardUtil;
import me.core.app.im.util.SharedPreferenceUtilChatPointSurpriseRateConfig;
import me.core.app.im.util.SharedPreferencesUtilSMS;
import me.core.app.im.util.ToolsForConnect;
import me.core.app.im.view.recordbutton.RecordButton;
import me.elrania.app.im.core.R;
import me.elrania.app.permission.PermissionManager;
import me.syvovik.app.im.datatype.PrivatePhoneItemOfMine;
import me.syvovik.app.im.datatype.message.DTMessage;
import me.syvovik.app.im.log.TZLog;

/**
 * Chat screen that decides whether a message may be sent, shows the cost and balance dialogs, and
 * drives the call button, video capture and ad choices.
 */
public class MessageChatActivity extends DTActivity implements UiEventListener, View.OnClickListener, View.OnTouchListener,VoiceMessageListener, PopupMenu.OnMenuItemClickListener,RecordButton.RecordButtonListener{

    private Conversation conversation;
    private EditText edit;
    private DTActivity mActivity;
    private MessageChatListAdapter messageAdapter;
    /**
     * canSendSms clears this after showing the low-balance dialog once at exactly ten credits.
     */
    private boolean needShowBalanceNotEnoughtDialogWhenCreditEqualToTen = false;
    /**
     * Once this is set, canSendSms does not show the under-ten dialog for non-US users again.
     */
    private boolean mShowDialogWhenCreditSmallThan10Credits = false;
    private boolean mIsSendSMSBetweenPrivateNumber = false;

    /**
     * Returns true when the SMS may be sent now. Most refusals show a dialog before returning
     * false, but the final fall-through after the credit check does not.
     */
    private boolean canSendSms() {

        // Only type 3 conversations can send here. The casts to GroupConversation below depend on
        // this check.
        if (conversation.getType() != 3) {
            return false;
        }
        if (!canSendSMSWhenNotBind()) {
            return false;
        }

        GroupConversation gc = (GroupConversation) conversation;
        PrivatePhoneItemOfMine privatePhone = PrivatePhoneDataManager.getInstance().getItemByPhoneNumber(gc.getOwnerId());
        // Sending is blocked when the owner's number is expired and the conversation is not
        // system-owned. It is also blocked when no item is found for the owner id and that id is
        // not the literal string. In both cases the dialog offers the user's numbers with the same
        // country code, and the method returns false.
        if ((privatePhone != null && privatePhone.getIsExpire() == 1 && !gc.isSystemOwner()) ||
            (privatePhone == null && !"140800000000".equals(gc.getOwnerId()))) {

            final PrivatePhoneExpiredDialog dialog = new PrivatePhoneExpiredDialog(MessageChatActivity.this, R.style.KeyPadWarningDialog);
            String expiredMsg = null,btnMsg = null;
            String cpnNumber = DtUtil.getFormatedPhoneNumber(gc.getOwnerId());
            final ArrayList<String> contactNumbers = gc.getPhoneNumbers();
            // The owner id's country code must be numeric text, because parseInt throws otherwise.
            // Code 1 later decides which search screen the continue button opens.
            final int countryCode = Integer.parseInt(DtUtil.getCountryCodeByPhoneNumber(gc.getOwnerId()));

            // The message and button text depend on whether any number with that country code is
            // found. The same list fills the dialog, so a clicked position indexes numberList
            // directly.
            final ArrayList<PrivatePhoneItemOfMine> list = PrivatePhoneNumberManager.getInstance().filterPhoneList(countryCode);
            if (list != null && list.size() > 0) {
                expiredMsg = getString(R.string.private_phone_expired_when_send_message_another,cpnNumber);
                btnMsg = getString(R.string.get_new_private_phone_number);
            } else {
                expiredMsg = getString(R.string.private_phone_expired_when_send_message_new,cpnNumber);
                btnMsg = getString(R.string.btn_continue);
            }

            final ArrayList<String> numberList = new ArrayList<>();
            for (PrivatePhoneItemOfMine item : list) {
                numberList.add(item.getPhoneNumber());
            }

            dialog.setNumbers(numberList);
            dialog.setExpiredText(expiredMsg);
            dialog.show();
            dialog.getCloseView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.getContinueButton().setText(btnMsg);
            // The chat activity finishes and the dialog closes whether or not the network check
            // passes. A search screen opens only when it passes.
            dialog.getContinueButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (ToolsForConnect.CheckNetworkStatusForLogined(getActivity(MessageChatActivity.this))) {
                        if (countryCode == 1) {
                            Intent intent = new Intent(getDtActivity(MessageChatActivity.this), PrivatePhoneAreaCodeSearchActivity.class);
                            intent.putExtra("from_phone_expired_dialog", true);
                            getDtActivity(MessageChatActivity.this).startActivity(intent);
                            
                            GaTracker.getInstance().trackLoadView("PrivatePhoneAreaCodeSearchActivity",
                                    "4");
                            
                        } else {
                            Intent intent = new Intent(getDtActivity(MessageChatActivity.this), PrivatePhoneSearchActivity.class);
                            intent.putExtra("from_phone_expired_dialog", true);
                            getDtActivity(MessageChatActivity.this).startActivity(intent);
                        }
                    }
                    getDtActivity(MessageChatActivity.this).finish();
                    dialog.dismiss();
                }
            });

            // This chat finishes before the new one starts, so the new chat is launched from the
            // main activity. It keeps the same contact numbers.
            dialog.getNumberList().setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    getDtActivity(MessageChatActivity.this).finish();
                    dialog.dismiss();
                    Activity activity = DTApplication.getInstance().getMainActivity();
                    SmsUtil.queryGatewayAndStartChat(activity, numberList.get(i),contactNumbers);
                }
            });

            return false;
        } else if (privatePhone != null && privatePhone.getIsExpire() == 0 && privatePhone.isSuspendFlag()) {
            //suspend situation
            Object[] formatArgs = new Object[1];
            formatArgs[0] = DtUtil.getFormatedPrivatePhoneNumber(privatePhone.getPhoneNumber());
            String message = getString(R.string.sms_cannot_send_cause_phone_number_suspend, formatArgs);
            CustomDialog.createOneButtonDialog(MessageChatActivity.this, getString(R.string.warning), message, null, getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });

            return false;
        }

        // Because of the first check, privatePhone is null here only when the owner id equals the
        // literal string compared there. If a pending item has that number, the unsupported-number
        // dialog shows instead of a send.
        if (privatePhone == null) {
            ArrayList<PrivatePhoneItemOfMine> allItems = PrivatePhoneDataManager.getInstance().getPendingItems();
            if (allItems != null && allItems.size() > 0) {
                boolean isWebsiteRegistration = false;
                for (PrivatePhoneItemOfMine item : allItems) {
                    if (gc.getOwnerId() != null && gc.getOwnerId().equals(item.getPhoneNumber())) {
                        isWebsiteRegistration = true;
                    }
                }
                if (isWebsiteRegistration) {
                    DialogUtil.showUnsupportPrivatePhone(mActivity, gc.getOwnerId());
                    return false;
                }
            }
        }

        String privatePhoneNumber = ((GroupConversation) conversation).getOwnerId();
        TZLog.i("MessageChatActivity", "privatePhone = " + privatePhoneNumber);
        // For package numbers, a single recipient is checked against the free-trial limit first.
        // More than one recipient is allowed with no limit check. Zero recipients, or one
        // recipient whose country code is not 1, fall through to the checks below.
        if (PrivatePhoneNumberBuyMethodModel.INSTANCE.isPackageNumber(privatePhoneNumber)) {
            ArrayList<String> lstContacts = ((GroupConversation) conversation).getPhoneNumbers();
            int contactCount = lstContacts == null ? 0 : lstContacts.size();

            if (contactCount == 1) {
                String targetPhone = ((GroupConversation) conversation).getPhoneNumbers().get(0);
                TZLog.i("MessageChatActivity", "canSendSms targetPhone = " + targetPhone);
                boolean isSMSRestrict = FreeTrialPeriodGuidePaymentManager.INSTANCE.shouldBlockSendSms(privatePhoneNumber, targetPhone);
                if (isSMSRestrict) {
                    // The send is refused whatever the dialog result is. After a purchase only the
                    // message list is reloaded, and nothing here resends the message.
                    SubUpgradeHelper.INSTANCE.showFTPlanSubUpgradeDialog(this, privatePhoneNumber, FTPlanSubUpgradeDialog.SceneType.SMS_LIMIT, isBuyed -> {
                        if (isBuyed) {
                            TZEventForAdBuy.MultiSMSContactGuideSubPay();
                            getMessageAdapter(MessageChatActivity.this).setMessages(ChatMgr.getInstance().getSortedMessages());
                            getMessageAdapter(MessageChatActivity.this).notifyDataSetChanged();
                        }
                        return null;
                    });
                    return false;
                }
                String areaCode = DtUtil.getCountryCodeByPhoneNumber(targetPhone);
                if (areaCode.equals("1")) {
                    return true;
                }
            }
            if (contactCount >1) {
                return true;
            }
        }

        // Free or bandwidth-supported conversations, and sends between private numbers, skip the
        // credit checks entirely.
        if (FreeSmsManager.getInstance().isFreeOrBandwidthSupported(conversation)) {
            TZLog.i("MessageChatActivity", "canSendSms isConversationFree");
            return true;
        }

        if (mIsSendSMSBetweenPrivateNumber) {
            TZLog.i("MessageChatActivity", "canSendSms isSendSMSBetweenPrivateNumber");
            return true;
        }

        float credits = DtAppInfo.getInstance().getScale();
        int creditValue = (int) credits;
        // Credits are cut to a whole number before any comparison, so 10.9 credits count as 10 and
        // take the exactly-ten branch. Above ten, the whole credits must be at least the
        // conversation's user count. For example, 15 credits with 20 users opens the low-balance
        // dialog and blocks the send.
        if(creditValue > 10) {
            if(creditValue >= gc.getUserCount()){
                return true;
            } else {
                DialogUtil.showLowBalanceForSMSDialogForNew(MessageChatActivity.this, conversation);
                return false;
            }

        } else if(creditValue == 10) {
            if(needShowBalanceNotEnoughtDialogWhenCreditEqualToTen) {
                DialogUtil.showLowBalanceForSMSDialogForNew(MessageChatActivity.this, conversation);
                mShowDialogWhenCreditSmallThan10Credits = true;
                needShowBalanceNotEnoughtDialogWhenCreditEqualToTen = false;
            }
            return true;
        } else {
            if (!DtUtil.isUSUser()) {
                if (!mShowDialogWhenCreditSmallThan10Credits) {
                    DialogUtil.showLowBalanceForSMSDialogForNew(MessageChatActivity.this, conversation);
                    mShowDialogWhenCreditSmallThan10Credits = true;
                }
            }

            // getSmsCreditDisplay must return numeric text, because Float.parseFloat throws
            // otherwise. Below that displayed cost the dialog shows every time, even if the
            // one-time dialog above has just shown. Passing the cost check still needs whole
            // credits of at least the user count. For example, 9.5 credits with a cost of 0.5 and
            // 12 users falls through to false with no dialog.
            if (credits < Float.parseFloat(CallingPlanManager.getInstance().getSmsCreditDisplay(gc))) {
                DialogUtil.showLowBalanceForSMSDialogForNew(MessageChatActivity.this, conversation);
                return false;
            } else {
                if(creditValue >= gc.getUserCount()){
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Only type 4 conversations consult the ad blacklist, and any one of the listed ad types
     * blocks the interstitial. Every other conversation type allows it.
     */
    private boolean canShowInterstitialInSecretary() {
        if (conversation != null && conversation.getType() == 4) {
            if (AdConfig.getInstance().isBlackAdType(39)
                    || AdConfig.getInstance().isBlackAdType(28)
                    || AdConfig.getInstance().isBlackAdType(34)
                    || AdConfig.getInstance().isBlackAdType(22)
                    || AdConfig.getInstance().isBlackAdType(33)
                    || AdConfig.getInstance().isBlackAdType(3)) {
                TZLog.i("MessageChatActivity", "canShowInterstitialInSecretary is ad in blacklist");
                return false;
            } else {
                TZLog.i("MessageChatActivity", "canShowInterstitialInSecretary is ad not in blacklist");
                return true;
            }
        }
        TZLog.i("MessageChatActivity", "canShowInterstitialInSecretary is ad not in blacklist");
        return true;

    }

    /**
     * Returns 1 when callOfType is 0, 2 when callOfType is 3 in a high-value country, and 3 when
     * callOfType is 3 elsewhere. Returns 0 when the daily limit is reached, when the bucket misses
     * the ratio, or for any other callOfType.
     */
    private int canShowRightBottomChatTopTaskType(int callOfType) {
        if (callOfType == 0) {
            int limitTimes = me.core.app.im.manager.AppConfig.getInstance()
                    .getAppCommonConfig()
                    .walletConfig
                    .getChatPointSurpriseRateConfige()
                    .getNormalLimitTime();
            int alreadyShowTimes = SharedPreferenceUtilChatPointSurpriseRateConfig.getFreeMsgShowTimesForOneDays();
            double showRatio = me.core.app.im.manager.AppConfig.getInstance()
                    .getAppCommonConfig()
                    .walletConfig
                    .getChatPointSurpriseRateConfige()
                    .getNormalRate();
            // The id must be numeric text, or parseLong throws.
            long elraniaId = Long.parseLong(DtAppInfo.getInstance().getElraniaId());
            // the last two digits of the user id pick the user's percentile bucket
            int bucket = (int) (elraniaId % 100);
            TZLog.i("MessageChatActivity", "RightBottomChatTopTask, limitTimes = " + limitTimes + ",alreadyShowTimes = " + alreadyShowTimes + ",showRatio = " + showRatio + ",elraniaId = " + elraniaId);
            // For a non-negative id the bucket runs from 0 to 99, and it passes when it is at most
            // the ratio times 100. A ratio of 0.2 admits buckets 0 to 20, which is 21 of 100. A
            // ratio of 0 still admits bucket 0.
            if (alreadyShowTimes < limitTimes && bucket <= (showRatio * 100)) {
                return 1;
            }
        } else if (callOfType == 3) {
            boolean isHighValueCountry = me.core.app.im.manager.AppConfig.getInstance()
                    .isHighValueCountry();
            TZLog.i("MessageChatActivity", "isHighValueCountry = " + isHighValueCountry);
            if (isHighValueCountry) {
                int limitTimes = me.core.app.im.manager.AppConfig.getInstance()
                        .getAppCommonConfig()
                        .walletConfig
                        .getChatPointSurpriseRateConfige()
                        .getPstnMsg()
                        .getHighValueCountry()
                        .getLimitTime();
                int alreadyShowTimes = SharedPreferenceUtilChatPointSurpriseRateConfig.getPstnMsgHighValueCountryShowTimesForOneDay();
                double showRatio = 0;
                if (alreadyShowTimes < limitTimes) {
                    // Whether a banner ad has shown decides between the ad and noAd config. In
                    // either one, the high rate applies when its configured highRateTime is below
                    // limitTimes. The count already shown plays no part in that choice.
                    if (hasShowBannerAd()) {
                        int limitTimes2 = me.core.app.im.manager.AppConfig.getInstance()
                                .getAppCommonConfig()
                                .walletConfig
                                .getChatPointSurpriseRateConfige()
                                .getPstnMsg()
                                .getHighValueCountry()
                                .getAd()
                                .getHighRateTime();
                        if (limitTimes2 < limitTimes) {
                            showRatio = me.core.app.im.manager.AppConfig.getInstance()
                                    .getAppCommonConfig()
                                    .walletConfig
                                    .getChatPointSurpriseRateConfige()
                                    .getPstnMsg()
                                    .getHighValueCountry()
                                    .getAd()
                                    .getHighRate();
                        } else {
                            showRatio = me.core.app.im.manager.AppConfig.getInstance()
                                    .getAppCommonConfig()
                                    .walletConfig
                                    .getChatPointSurpriseRateConfige()
                                    .getPstnMsg()
                                    .getHighValueCountry()
                                    .getAd()
                                    .getNormalRate();
                        }
                        long elraniaId = Long.parseLong(DtAppInfo.getInstance().getElraniaId());
                        int bucket = (int) (elraniaId % 100);
                        TZLog.i("MessageChatActivity", "RightBottomChatTopTask, limitTimes = " + limitTimes + ",alreadyShowTimes = " + alreadyShowTimes + ",highRatelimitTimes = " + limitTimes2 + ",showRatio = " + showRatio + ",elraniaId = " + elraniaId);
                        if (bucket <= (showRatio * 100)) {
                            return 2;
                        }
                    } else {
                        int limitTimes2 = me.core.app.im.manager.AppConfig.getInstance()
                                .getAppCommonConfig()
                                .walletConfig
                                .getChatPointSurpriseRateConfige()
                                .getPstnMsg()
                                .getHighValueCountry()
                                .getNoAd()
                                .getHighRateTime();
                        if (limitTimes2 < limitTimes) {
                            showRatio = me.core.app.im.manager.AppConfig.getInstance()
                                    .getAppCommonConfig()
                                    .walletConfig
                                    .getChatPointSurpriseRateConfige()
                                    .getPstnMsg()
                                    .getHighValueCountry()
                                    .getNoAd()
                                    .getHighRate();
                        } else {
                            showRatio = me.core.app.im.manager.AppConfig.getInstance()
                                    .getAppCommonConfig()
                                    .walletConfig
                                    .getChatPointSurpriseRateConfige()
                                    .getPstnMsg()
                                    .getHighValueCountry()
                                    .getNoAd()
                                    .getNormalRate();
                        }
                        long elraniaId = Long.parseLong(DtAppInfo.getInstance().getElraniaId());
                        int bucket = (int) (elraniaId % 100);
                        TZLog.i("MessageChatActivity", "RightBottomChatTopTask, limitTimes = " + limitTimes + ",alreadyShowTimes = " + alreadyShowTimes + ",highRatelimitTimes = " + limitTimes2 + ",showRatio = " + showRatio + ",elraniaId = " + elraniaId);
                        if (bucket <= (showRatio * 100)) {
                            return 2;
                        }
                    }
                }
            } else {
                int limitTimes = me.core.app.im.manager.AppConfig.getInstance()
                        .getAppCommonConfig()
                        .walletConfig
                        .getChatPointSurpriseRateConfige()
                        .getPstnMsg()
                        .getLowValueCountry()
                        .getLimitTime();
                int alreadyShowTimes = SharedPreferenceUtilChatPointSurpriseRateConfig.getPstnMsgLowValueCountryShowTimesForOneDay();
                double showRatio = 0;
                if (alreadyShowTimes < limitTimes) {
                    // This follows the same rule as the high-value branch, using the low-value
                    // config and its own daily counter.
                    if (hasShowBannerAd()) {
                        int limitTimes2 = me.core.app.im.manager.AppConfig.getInstance()
                                .getAppCommonConfig()
                                .walletConfig
                                .getChatPointSurpriseRateConfige()
                                .getPstnMsg()
                                .getLowValueCountry()
                                .getAd()
                                .getHighRateTime();
                        if (limitTimes2 < limitTimes) {
                            showRatio = me.core.app.im.manager.AppConfig.getInstance()
                                    .getAppCommonConfig()
                                    .walletConfig
                                    .getChatPointSurpriseRateConfige()
                                    .getPstnMsg()
                                    .getLowValueCountry()
                                    .getAd()
                                    .getHighRate();
                        } else {
                            showRatio = me.core.app.im.manager.AppConfig.getInstance()
                                    .getAppCommonConfig()
                                    .walletConfig
                                    .getChatPointSurpriseRateConfige()
                                    .getPstnMsg()
                                    .getLowValueCountry()
                                    .getAd()
                                    .getNormalRate();
                        }
                        long elraniaId = Long.parseLong(DtAppInfo.getInstance().getElraniaId());
                        int bucket = (int) (elraniaId % 100);
                        TZLog.i("MessageChatActivity", "RightBottomChatTopTask, limitTimes = " + limitTimes + ",alreadyShowTimes = " + alreadyShowTimes + ",highRatelimitTimes = " + limitTimes2 + ",showRatio = " + showRatio + ",elraniaId = " + elraniaId);
                        if (bucket <= (showRatio * 100)) {
                            return 3;
                        }
                    } else {
                        int limitTimes2 = me.core.app.im.manager.AppConfig.getInstance()
                                .getAppCommonConfig()
                                .walletConfig
                                .getChatPointSurpriseRateConfige()
                                .getPstnMsg()
                                .getLowValueCountry()
                                .getNoAd()
                                .getHighRateTime();
                        if (limitTimes2 < limitTimes) {
                            showRatio = me.core.app.im.manager.AppConfig.getInstance()
                                    .getAppCommonConfig()
                                    .walletConfig
                                    .getChatPointSurpriseRateConfige()
                                    .getPstnMsg()
                                    .getLowValueCountry()
                                    .getNoAd()
                                    .getHighRate();
                        } else {
                            showRatio = me.core.app.im.manager.AppConfig.getInstance()
                                    .getAppCommonConfig()
                                    .walletConfig
                                    .getChatPointSurpriseRateConfige()
                                    .getPstnMsg()
                                    .getLowValueCountry()
                                    .getNoAd()
                                    .getNormalRate();
                        }
                        long elraniaId = Long.parseLong(DtAppInfo.getInstance().getElraniaId());
                        int bucket = (int) (elraniaId % 100);
                        TZLog.i("MessageChatActivity", "RightBottomChatTopTask, limitTimes = " + limitTimes + ",alreadyShowTimes = " + alreadyShowTimes + ",highRatelimitTimes = " + limitTimes2 + ",showRatio = " + showRatio + ",elraniaId = " + elraniaId);
                        if (bucket <= (showRatio * 100)) {
                            return 3;
                        }
                    }
                }
            }
        }
        return 0;
    }

    /**
     * Returns true when the cost dialog was shown, in which case sending waits for the dialog's
     * send button. False means no dialog was shown.
     */
    private boolean canshowSmsCountTipShowDialog() {
        if (conversation.getType() == 3 || conversation.getType() == 6
                || conversation.getType() == 5) {
            int count = getSmsCount(edit.getText().toString().trim());
            // A count below three never warns. From three to nine, the warning shows until
            // never-ask-again is saved. At ten or more it always shows, and the never-ask setting
            // is not consulted.
            if (count < 3) {
                return false;
            }
            int messageResId;
            CompoundButton.OnCheckedChangeListener onCheckedChangeListener = null;
            if (count < 10) {
                boolean isChecked = SharedPreferencesUtilSMS.getNeverAskAgain();
                TZLog.d("MessageChatActivity", "save neverAskAgain = " + isChecked);
                if (isChecked) {
                    return false;
                }

                messageResId = R.string.more_cost_introduce_key;
                onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                        SharedPreferencesUtilSMS.saveNeverAskAgain(b);
                        TZLog.d("MessageChatActivity", "isChecked = " + b);
                    }
                };
            } else {
                messageResId = R.string.sms_split_10_times_higher_than_cost_key;
            }

            GaTracker.getInstance().trackStatus("sms_split", count + "");

            CustomDialog.Builder builder = new CustomDialog.Builder(this)
                    .setCheckedChangeListener(onCheckedChangeListener);
            builder.setTitle(R.string.more_cost_title_key);
            builder.setMessage(messageResId);
            builder.setNegativeButton(R.string.cancel,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
            builder.setPositiveButton(R.string.send,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Only this button sends. Cancel, or dismissing the cancelable dialog,
                            // does not send.
                            callSendForClick(MessageChatActivity.this);

                            GaTracker.getInstance().trackClickAction("sms_split", count+"");
                        }
                    });
            CustomDialog customDialog = builder.createAndShow();
            customDialog.setCancelable(true);
            return true;
        }

        return false;
    }

    private void captureVideo() {
        // Without an SD card, capture silently does nothing.
        if (!SDCardUtil.hasSDCard()) {
            return;
        }

        final String[] permissions;
        // From Android 13 the broad storage permissions no longer cover media, so only the camera
        // and microphone are requested.
        if (PermissionManager.isAndroid13OrLater()) {
            permissions = new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};
        } else {
            permissions = new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO};
        }
        // When runWithPermission returns true, recording starts below right away. A later grant
        // goes through callCaptureVideo instead, and a denial does nothing.
        if (runWithPermission("pick_video", true, permissions, new PermissionManager.ResultCallback() {
            @Override
            public void onSuccess(PermissionManager.PermissionResult result) {
                callCaptureVideo(MessageChatActivity.this);
            }

            @Override
            public void onFail(PermissionManager.PermissionResult result, boolean noPrompt) {

            }
        })) {
            try {
                if (NewVideoRecordUtil.isNewVideoRecordEnabled()) {
                    useNewVideoRecord();
                } else {
                    useOldVideoRecord();
                }
            } catch (Exception e) {
                GaTracker.getInstance().setFlag("MessageChatActivity...ACTION_VIDEO_CAPTURE...video...ActivityNotFoundException", false);
            }
        }
    }

    private void changeCallButtonState() {

        if (conversation == null)
            return;

        DTCall call = getCurrentCall();
        if(call != null) {

            TZLog.i("MessageChatActivity", "currentCall is " + call.getCallState());

            // An incoming call gets the same button state as no call. Any state other than calling
            // or incoming refreshes the call time before switching to state 2.
            if (call.getCallState() == DTCall.CallState.CALLING) {
                setCallButtonState(1);
            } else if(call.getCallState() == DTCall.CallState.INCOMING) {
                setCallButtonState(0);
            } else {
                updateCallTime(call.getCallDurationSec());
                setCallButtonState(2);
            }
        }else{
            setCallButtonState(0);
        }
    }

    private void changeListDataWithHoldPosition() {
        // Item 0 decides the reload path: that message type goes through changeUnreadListData
        // instead of the plain sorted list. The adapter is notified before
        // restorePositionInListView so the restore applies to the new data.
        DTMessage tm = (DTMessage) messageAdapter.getItem(0);
        if (tm != null && tm.getMsgType() == 1048590) {
            changeUnreadListData();
        } else {
            messageAdapter.setMessages(ChatMgr.getInstance().getSortedMessages());
        }
        messageAdapter.notifyDataSetChanged();
        restorePositionInListView();
    }

}
