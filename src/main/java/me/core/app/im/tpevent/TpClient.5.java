package me.core.app.im.tpevent;
import android.text.TextUtils;

import com.core.adlibrary.ad.scheme.watchvideo.VideoInterstitialConfig;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import app.stats.GaTracker;
import app.conversation.ConversationMgr;
import me.core.app.im.ad.AdConfig;
import me.core.app.im.ad.NonIncentiveAdListManager;
import me.core.app.im.datatype.DTConferenceCallDetailResponse;
import me.core.app.im.datatype.DTConferenceCallListResponse;
import me.core.app.im.datatype.DTConferenceCallModifyResponse;
import me.core.app.im.datatype.DTGetGroupHdImageResponse;
import me.core.app.im.datatype.DTGetGwebInfoBusResponse;
import me.core.app.im.datatype.DTGetNumberPriceResponse;
import me.core.app.im.datatype.DTGetPstnInfoBusResponse;
import me.core.app.im.datatype.DTGetSpaceUrlResponse;
import me.core.app.im.datatype.DTGetUserHdImageResponse;
import me.core.app.im.datatype.DTTelbeZoCheckCountryResponse;
import me.core.app.im.datatype.DTTelbeZoCheckUserEnableResponse;
import me.core.app.im.datatype.DTTelbeZoChooseProductResponse;
import me.core.app.im.datatype.DTTelbeZoGetChargeHistoryResponse;
import me.core.app.im.datatype.DTTelbeZoGetProductListResponse;
import me.core.app.im.datatype.DTModifyPasswordResponse;
import me.core.app.im.datatype.DTPurchaseAdvancedPlanResponse;
import me.core.app.im.datatype.DTQueryAreaCodeByIpResponse;
import me.core.app.im.datatype.DTUserCallMode;
import me.core.app.im.event.ConferenceDetailResponseEvent;
import me.core.app.im.event.ConferenceListResponseEvent;
import me.core.app.im.event.ConferenceModifyResponseEvent;
import me.core.app.im.event.GetSpaceUrlEvent;
import me.core.app.im.event.QueryPrivateNumberByAreaCodeEvent;
import me.core.app.im.invite.InviteFriendMgr;
import me.core.app.im.manager.DTApplication;
import me.core.app.im.manager.UnreadManager;
import me.core.app.im.manager.UsageManager;
import me.core.app.im.manager.UserSettingManager;
import me.core.app.im.mvp.modules.ad.test.QATestChangeConfigurationsActivity;
import me.core.app.im.phonenumber.buy.model.PhoneNumberOptimizeConfigHelper;
import me.core.app.im.phonenumber.privatephone.PrivatePhoneNumberManager;
import me.core.app.im.util.SharedPreferenceUtilVariousStatus;
import me.syvovik.app.im.datatype.DTGetAppUpgradeInfoResponse;
import me.syvovik.app.im.datatype.DTGetConfigVersionCodeListResponse;
import me.syvovik.app.im.datatype.DTGetDailyCheckinUserInfoResponse;
import me.syvovik.app.im.datatype.DTGetDeviceAppVersionOfUsersResponse;
import me.syvovik.app.im.datatype.DTGetDeviceListResponse;
import me.syvovik.app.im.datatype.DTGetElraniaProductListResponse;
import me.syvovik.app.im.datatype.DTGetDoDailyCheckinResponse;
import me.syvovik.app.im.datatype.DTGetFollowListInfoResponse;
import me.syvovik.app.im.datatype.DTGetGroupOwnerResponse;
import me.syvovik.app.im.datatype.DTGetInviteLinkResponse;
import me.syvovik.app.im.datatype.DTGetMyBalanceResponse;
import me.syvovik.app.im.datatype.DTGetNameListForCheckCompletedOfferResponse;
import me.syvovik.app.im.datatype.DTGetNewProductOrderResponse;
import me.syvovik.app.im.datatype.DTGetOfferNameListResponse;
import me.syvovik.app.im.datatype.DTGetPrivateNumberListResponse;
import me.syvovik.app.im.datatype.DTGetSMSGatewayResponse;
import me.syvovik.app.im.datatype.DTGetUserCallRecordingsResponse;
import me.syvovik.app.im.datatype.DTGetVirtualProductListResponse;
import me.syvovik.app.im.datatype.DTGetWebOfflineMessageResponse;
import me.syvovik.app.im.datatype.DTGiftSendResponse;
import me.syvovik.app.im.datatype.DTLoginResponse;
import me.syvovik.app.im.datatype.DTOrderPrivateNumberResponse;
import me.syvovik.app.im.datatype.DTOrderVoicemailResponse;
import me.syvovik.app.im.datatype.DTPrepareLocalCallInfoResponse;
import me.syvovik.app.im.datatype.DTQueryBindedEmailResponse;
import me.syvovik.app.im.datatype.DTQueryCallerNumberResponse;
import me.syvovik.app.im.datatype.DTQueryEmailValidatedResponse;
import me.syvovik.app.im.datatype.DTQueryPSTNCallRecordResponse;
import me.syvovik.app.im.datatype.DTRestCallBase;
import me.syvovik.app.im.datatype.message.DTMessage;
import me.syvovik.app.im.log.TZLog;
import me.syvovik.app.im.tp.TpClientForJNI;
import me.syvovik.app.im.util.DTTimer;
import me.syvovik.im.core.connect.Connector;

import org.apache.commons.lang.f_2;

/**
 * Receives server responses from the native layer and timer events. Most callbacks pass the
 * response straight to mTpEventHandler. A few unpack bundled responses, or post an event on the
 * bus instead.
 */
public class TpClient implements DTTimer.TimerListener, TpClientForJNI.TpClientCallback {
    private static String tag = "TpClient";
    /**
     * Message ids are kept here as decimal strings, because the ack callback looks them up as
     * messageId + "". Each id is tracked once and removed on its first ack, so a repeated ack
     * sends no second analytics event.
     */
    Set<String> lastSendMsgIdSet = new HashSet<>();

    private TpEventHandler mTpEventHandler;
    private DeliverFailedMessageCache mMessageDeliverMgr;

    @Override
    public final void onGetDailyCheckinUserInfoResponse(DTGetDailyCheckinUserInfoResponse response) {
        mTpEventHandler.onGetDailyCheckinUserInfoResponse(response);
    }

    @Override
    public final void onGetDeviceAppVersionOfUsersResponse(DTGetDeviceAppVersionOfUsersResponse response) {
        mTpEventHandler.onGetDeviceAppVersionOfUsersResponse(response);
    }

    @Override
    public final void onGetDeviceListResponse(DTGetDeviceListResponse response) {
        mTpEventHandler.onGetDeviceListResponse(response);
    }

    @Override
    public final void onGetElraniaProductListResponse(DTGetElraniaProductListResponse response) {
        mTpEventHandler.onGetElraniaProductListResponse(response);
    }

    @Override
    public final void onGetDoDailyCheckinResponse(DTGetDoDailyCheckinResponse response) {
        mTpEventHandler.onGetDoDailyCheckinResponse(response);
    }

    @Override
    public final void onGetFollowListInfoResponse(DTGetFollowListInfoResponse response) {
        mTpEventHandler.onGetFollowListInfoResponse(response);
    }

    public void onGetFreeChanceResponse(DTRestCallBase response) {
        mTpEventHandler.onGetFreeChanceResponse(response);
    }

    public final void onGetGroupHdImageResponse(DTGetGroupHdImageResponse response) {
        mTpEventHandler.onGetGroupHdImageResponse(response);
    }

    @Override
    public final void onGetGroupOwnerResponse(DTGetGroupOwnerResponse response) {
        mTpEventHandler.onGetGroupOwnerResponse(response);
    }

    public final void onGetGwebInfoBusResponse(DTGetGwebInfoBusResponse response) {

        // These ad settings are stored before the ad lists are rebuilt below, so the reload sees
        // them.
        AdConfig.getInstance().setBlackAdTypes(response.blackAdTypes);
        AdConfig.getInstance().setInRiskRegion(response.AW_isInRiskRegion);
        AdConfig.getInstance().setLocationReward(response.mLocationReward);

        if (null != response.getAppUpgradeInfoResponse){
            // The bundled upgrade info goes through the generic rest-call path with command 557,
            // the same path a standalone upgrade response would use.
            onRestCallResponse(557, response.getAppUpgradeInfoResponse);
        }

        if (null != response.getConfigVersionCodeListResponse){
            onGetConfigVersionCodeListResponse(response.getConfigVersionCodeListResponse);
        }

        // Forwarded on every response, including failed ones. The handler gets the error code
        // along with the block version.
        mTpEventHandler.onGetBlockVersionCodeResponse(response.getErrCode(), response.blockVersionCode);

        // Blacklisted ad types are only logged and counted here. Types 17, 22 and 28 get an
        // analytics label; any other type is only logged.
        if (null != response.blackAdTypes && response.blackAdTypes.length > 0) {

            for (int i = 0; i < response.blackAdTypes.length; i++) {
                int adType = response.blackAdTypes[i];
                TZLog.i(tag, "ad type is " + adType);
                String adKey = null;
                switch (adType) {
                    case 17:
                        adKey = "black_ad_mediabrix";
                        break;
                    case 22:
                        adKey = "black_ad_flurry_native";
                        break;
                    case 28:
                        adKey = "black_ad_admob";
                        break;
                    default:
                        break;
                }

                if (adKey != null) {
                    GaTracker.getInstance().sendEvent("ad_black_list", adKey, null, 0L);
                }
            }
        }

        if (null != response.msgListPageADList) {
            AdConfig.getInstance().getNonIncentiveAdList().initMsgListPageAdList(response.msgListPageADList);
        }

        if (null != response.callEndADList) {
            AdConfig.getInstance().getNonIncentiveAdList().initCallEndAdList(response.callEndADList);
        }

        TZLog.i(tag, "onGetGwebInfoBusResponse dynamicADList = " + response.dynamicADList);
        // dynamicADList is skipped when null or empty. The two lists above are skipped only when
        // null.
        if (null != response.dynamicADList && response.dynamicADList.length() > 0) {
            AdConfig.getInstance().getNonIncentiveAdList().initDynamicAdList(response.dynamicADList);
        }

        if (!TextUtils.isEmpty(response.dynamicVideoAdList)) {
            VideoInterstitialConfig.getInstance().setDynamicVideoAdList(response.dynamicVideoAdList);
            // The raw string is also kept for the QA configuration screen.
            QATestChangeConfigurationsActivity.etConfiguration_dynamic_video_list_origin = response.dynamicVideoAdList;
        }
        // Runs after all lists from this response have been set. Moving it above them would reload
        // the previous values.
        NonIncentiveAdListManager.getInstance().reloadAdLists();
        if (!f_2.j(response.inviteStepForBonus)) {
            InviteFriendMgr.getInstance().setInviteStep(response.inviteStepForBonus);
        }
        // Set on every response, even when adKPI is absent.
        AdConfig.getInstance().setSuperNativeOfferAdKpi(response.adKPI);
    }

    @Override
    public final void onGetInviteLinkResponse(DTGetInviteLinkResponse response) {
        mTpEventHandler.onGetInviteLinkResponse(response);
    }

    public final void onGetLotteryListResponse(DTRestCallBase response) {
        mTpEventHandler.onGetLotteryListResponse(response);
    }

    @Override
    public final void onGetMyBalanceResponse(DTGetMyBalanceResponse response) {
        mTpEventHandler.onGetMyBalanceResponse(response);
    }

    @Override
    public final void onGetNameListForCheckCompletedOfferResponse(DTGetNameListForCheckCompletedOfferResponse response) {
        mTpEventHandler.onGetNameListForCheckCompletedOfferResponse(response);
    }

    public final void onGetNewProductOrderResponse(DTGetNewProductOrderResponse responses) {
        mTpEventHandler.onGetNewProductOrderResponse(responses);
    }

    public final void onGetNumberPrice(DTGetNumberPriceResponse response) {
        mTpEventHandler.onGetNumberPriceResponse(response);
    }

    @Override
    public final void onGetOfferNameListResponse(DTGetOfferNameListResponse response) {
        mTpEventHandler.onGetOfferNameListResponse(response);
    }

    @Override
    public final void onGetPrivateNumberListResponse(DTGetPrivateNumberListResponse response) {
        mTpEventHandler.onGetPrivateNumberListResponse(response);
    }

    public final void onGetPstnInfoResponse(DTGetPstnInfoBusResponse response) {
        TZLog.i(tag, "onGetPstnInfoResponse ");
        // Each bundled sub-response is forwarded only when present. A missing one leaves its
        // handler uncalled.
        if (null != response.freeSMSInfoResponse) {
            TZLog.i(tag, "onGetPstnInfoResponse freeSMSInfoResponse " + response.freeSMSInfoResponse.toString());
            mTpEventHandler.onRequestFreeSMSInfoResponse(response.freeSMSInfoResponse);
        }

        if (null != response.getGroupServiceResponse) {
            TZLog.i(tag, "onGetPstnInfoResponse getGroupServiceResponse " + response.getGroupServiceResponse.toString());
            mTpEventHandler.onGetGroupServiceResponse(response.getGroupServiceResponse);
        }

        ArrayList supportBicsCountries = response.supportBicsCountryList;
        // Called even when the list is null. The null check below only changes what is logged.
        PrivatePhoneNumberManager.getInstance().updateSupportBics(supportBicsCountries);
        if (null != supportBicsCountries) {
            TZLog.i(tag, "onGetPstnInfoResponse supportBicsCountryList:" + supportBicsCountries.toString());
        } else {
            TZLog.i(tag, "onGetPstnInfoResponse supportBicsCountryList: null.");
        }
        // The user settings are fetched again only when the server version is strictly newer than
        // the stored one. Equal versions skip the request.
        if (response.userSettingVersionId > SharedPreferenceUtilVariousStatus.GetUserSettingVersionId()) {
            UserSettingManager.getInstance().requestUserSetting();
        }

        PhoneNumberOptimizeConfigHelper.INSTANCE.setNewPaySwitchStatus(response.newPaySwitchStatus);
        PhoneNumberOptimizeConfigHelper.INSTANCE.setShowCashPay(response.isCashPay);

        // The call mode is forwarded only when the response carries one. Otherwise the handler
        // keeps its current mode.
        DTUserCallMode userCallMode = response.userCallMode;
        if (null != userCallMode) {
            mTpEventHandler.onGetUserCallModeResponse(userCallMode);
        }

    }

    @Override
    public final void onGetSMSGatewayResponse(DTGetSMSGatewayResponse response) {
        mTpEventHandler.onGetSMSGatewayResponse(response);
    }

    public void onGetSpaceUrl(DTGetSpaceUrlResponse response) {
        GetSpaceUrlEvent event = new GetSpaceUrlEvent();
        event.response = response;
        jb.c_2.c().l(event);
    }

    @Override
    public final void onGetUserCallRecordingsResponse(DTGetUserCallRecordingsResponse response) {
        mTpEventHandler.onGetUserCallRecordingsResponse(response);
    }

    public final void onGetUserHdImageResponse(DTGetUserHdImageResponse response) {
        mTpEventHandler.onGetUserHdImageResponse(response);
    }

    /**
     * The user-setting response has no dedicated handler and goes through the generic command
     * path.
     */
    public void onGetUserSettingResponse(DTRestCallBase response) {
        mTpEventHandler.onCommandResponse(response);
    }

    @Override
    public final void onGetVirtualProductListResponse(DTGetVirtualProductListResponse response) {
        mTpEventHandler.onGetVirtualProductListResponse(response);
    }

    @Override
    public final void onGetWebOfflineMessage(DTGetWebOfflineMessageResponse response) {
        mTpEventHandler.onGetWebOfflineMessageResponse(response);
    }

    @Override
    public final void onGiftSendResponse(DTGiftSendResponse response) {
        mTpEventHandler.onGiftSendResponse(response);
    }

    @Override
    public final void onGroupChangeIndication(long gid, int clientIndication) {
        mTpEventHandler.onGroupChangeIndication(gid, clientIndication);
    }

    public void onTelbeZoCheckCountryResponse(DTTelbeZoCheckCountryResponse response) {
        mTpEventHandler.onTelbeZoCheckCountryResponse(response);
    }

    public void onTelbeZoCheckUserEnableResponse(DTTelbeZoCheckUserEnableResponse response) {
        mTpEventHandler.onTelbeZoCheckUserEnableResponse(response);
    }

    public void onTelbeZoChooseProductResponse(DTTelbeZoChooseProductResponse response) {
        mTpEventHandler.onTelbeZoChooseProductResponse(response);
    }

    public void onTelbeZoGetChargeHistoryResponse(DTTelbeZoGetChargeHistoryResponse response) {
        mTpEventHandler.onGetChargeHistoryResponse(response);
    }

    public void onTelbeZoGetProductListResponse(DTTelbeZoGetProductListResponse response) {
        mTpEventHandler.onTelbeZoGetProductListResponse(response);
    }

    public void onTelbeZoReportFailedCardInfoResponse(DTRestCallBase response) {
        mTpEventHandler.onTelbeZoBaseResponse(response);
    }

    @Override
    public final void onLockSelectedNumberResponse(DTRestCallBase response) {
        mTpEventHandler.onLockSelectedNumberResponse(response);
    }

    @Override
    public final void onLoginResponse(DTLoginResponse response) {
        // Every login attempt is tracked with its error code and the server address it connected
        // to.
        GaTracker.getInstance().trackServerResponseWithLabel("dt_login", "", "" + response.errCode, "connectingServerAddr:" + Connector.INSTANCE.getServerAddress());

        // The connecting timer is stopped on every login response, success or failure.
        destoryConnectingTimer();

        // Failed messages are resent only after a successful login (errCode 0) and only if a
        // deliver cache has been set.
        if (response.errCode == 0 && mMessageDeliverMgr != null) {
            mMessageDeliverMgr.resendFailedMessages();
        }

        if (mTpEventHandler != null){
            mTpEventHandler.onLoginResponse(response);
        }
    }

    public final void onLotteryWinShareResponse(DTRestCallBase response) {
        mTpEventHandler.onShareSupportLotteryResponse(response);
    }

    @Override
    public final void onMessageDeliverAckConfirm(long messageId, boolean delivered) {

        // Only ids recorded at send time produce a delivery analytics event.
        if (lastSendMsgIdSet.contains(messageId + "")) {
            GaTracker.getInstance().trackServerResponseWithLabel("dt_msg", "delivered", delivered + "", Connector.INSTANCE.getServerAddress());
            lastSendMsgIdSet.remove(messageId + "");
        }

        TZLog.i(tag, "onMessageDeliverAckConfirm messageId = " + messageId + " delivered = " + delivered);

        // An acked id is searched first among messages still in flight, then among failed
        // messages.
        DTMessage message = mMessageDeliverMgr.findDeliveringMessage(String.valueOf(messageId));

        if (null == message) {
            TZLog.d(tag, String.format("onMessageDeliverAckConfirm can't find delivering message msgId(%d) ", messageId));
            message = mMessageDeliverMgr.findFailedMessage(String.valueOf(messageId));
            if (null != message){
                if (delivered) {
                    // A failed message leaves the failed cache only when it was delivered. A
                    // negative ack leaves it there and continues to the resend check below.
                    mMessageDeliverMgr.removeFailedMessage(String.valueOf(messageId));
                }
            }else{
                TZLog.e(tag, "onMessageDeliverAckConfirm can't found in deliver failed message");
            }
        }

        if (null != message){
            // A matched message is always dropped from the in-flight set, whether or not it is
            // about to be sent again.
            mMessageDeliverMgr.removeDeliveringMessage(String.valueOf(messageId));
            // Resend only on a negative ack, and only for messages that ask to be resent.
            if (!delivered && message.needResentIfDeliverFailed()) {
                TZLog.w(tag, String.format("onMessageDeliverAckConfirm deliver message type(%d) msgId(%s) failed", message.getMsgType(), message.getMsgId()));
                sendMessage(message);
            }
        }

        // The handler is told when the message was found in one of the caches. It is also told
        // when no conversation holds the id. An id unknown to the caches but present in a
        // conversation is dropped silently.
        if (null == message && ConversationMgr.getInstance().containsMessage(String.valueOf(messageId))) {
            return;
        }

        mTpEventHandler.onMessageDelivered(messageId, delivered);
    }

    /**
     * Offline messages are spaced out by this step. The value is read once, when the field is
     * initialised.
     */
    private long delayTimeSec = getMessagePatchDelayTime();
    /**
     * Running delay in milliseconds for the next offline message. It starts at 200 and grows by
     * delayTimeSec for each offline message. With a step of 100, the first message is posted at
     * 300 ms and the second at 400 ms. Nothing in this class resets it, so later batches start
     * from where the last one stopped.
     */
    private long delayTime = 200;

    @Override
    public final void onMessageIn(final DTMessage message) {

        if (message.isOffline()) {
            TZLog.d(tag, "isOffline");

            long lastLogoutTime = UnreadManager.getInstance().getLastLogoutTime();

            if (message.getMsgTime() < lastLogoutTime) {
                TZLog.d(tag, "set notify flag for message " + message.getMsgId());
                // Offline messages older than the last logout get read flag 3. This happens before
                // the message is posted, so the handler already sees the flag when the delayed
                // task runs.
                message.setIsReadFlag(3);
            }

            // Offline messages are handed on one after another with a growing delay.
            DTApplication.getInstance().getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The handler is looked up when the delayed task runs, not when it is posted.
                    getTpEventHandler(TpClient.this).onMessageIn(message);
                    UsageManager.getInstance().recordMessageSent(message);
                }
            }, delayTime += delayTimeSec);
        } else {
            TZLog.d(tag, "not is Offline");

            mTpEventHandler.onMessageIn(message);
            UsageManager.getInstance().recordMessageSent(message);
        }
    }

    public final void onModifyConferenceCall(DTConferenceCallModifyResponse response) {
        TZLog.i(tag, "conference modify eoorCode..." + response.getErrCode());
        // Counted as complete only when errCode is 0 and result is 1. Error 2503 has its own
        // label. Any other outcome, including errCode 0 with another result, is tracked as failed
        // with the code attached. The event is posted in every case.
        if (response.getErrCode() == 0 && response.getResult() == 1) {
            GaTracker.getInstance().sendRoutedEvent("conference", "conference_modify_complete", null, 0L);
        } else if (response.getErrCode() == 2503) {
            GaTracker.getInstance().sendRoutedEvent("conference", "conference_modify_failed_max_attendees", null, 0L);
        } else {
            GaTracker.getInstance().sendRoutedEvent("conference", "conference_modify_failed", String.valueOf(response.getErrCode()), 0L);
        }
        ConferenceModifyResponseEvent event = new ConferenceModifyResponseEvent();
        event.setResponse(response);
        jb.c_2.c().l(event);
    }

    public final void onModifyPassword(DTModifyPasswordResponse response) {
        mTpEventHandler.onModifyPasswordResponse(response);
    }

    @Override
    public final void onOrderPrivateNumberResponse(DTOrderPrivateNumberResponse response) {
        mTpEventHandler.onOrderPrivateNumberResponse(response);
    }

    @Override
    public final void onOrderVoicemailResponse(DTOrderVoicemailResponse response) {
        mTpEventHandler.onOrderVoicemailResponse(response);
    }

    public void onPayPortoutCreditsResponse(DTRestCallBase response) {
        TZLog.i(tag, "onPayPortoutCreditsResponse");
        mTpEventHandler.onPayPortoutCreditsResponse(response);
    }

    @Override
    public final void onPostMyPositonResponse(DTRestCallBase response) {
        mTpEventHandler.onPostMyPositionResponse(response);
    }

    @Override
    public final void onPrepareLocalCallInfoResponse(DTPrepareLocalCallInfoResponse response) {
        mTpEventHandler.onPrepareLocalCallInfoResponse(response);
    }

    @Override
    public final void onPrivateNumberSettingResponse(DTRestCallBase response) {
        mTpEventHandler.onPrivateNumberSettingResponse(response);
    }

    public final void onPurchaseAdvancedPlanProductResponse(DTPurchaseAdvancedPlanResponse response) {
        mTpEventHandler.onPurchaseAdvancedPlanProductResponse(response);
    }

    public final void onPurchaseTicketsResponse(DTRestCallBase response) {
        TZLog.i(tag, "onPurchaseTicketsResponse");
        mTpEventHandler.onPurchaseTicketsResponse(response);
    }

    public final void onQueryAreaCodeByIp(DTQueryAreaCodeByIpResponse response){
        QueryPrivateNumberByAreaCodeEvent event = new QueryPrivateNumberByAreaCodeEvent();
        TZLog.i(tag, "onQueryAreaCodeByIp" + response.result);
        // An event is always posted. City and region are filled only when result is 1 and the city
        // passes the check, so listeners must handle an empty event.
        if (response.result == 1 && !f_2.j(response.city)){
            event.cityName = response.city;
            event.region = response.region;
            jb.c_2.c().l(event);
        }else{
            jb.c_2.c().l(event);
        }
    }

    @Override
    public final void onQueryBindedEmailResponse(DTQueryBindedEmailResponse response) {
        mTpEventHandler.onQueryBindedEmailResponse(response);
    }

    @Override
    public final void onQueryCallerNumberResponse(DTQueryCallerNumberResponse response) {
        mTpEventHandler.onQueryCallerNumberResponse(response);
    }

    public final void onQueryConferenceCallDetail(DTConferenceCallDetailResponse response) {
        ConferenceDetailResponseEvent event = new ConferenceDetailResponseEvent();
        event.setResponse(response);
        jb.c_2.c().l(event);
    }

    public final void onQueryConferenceCallList(DTConferenceCallListResponse response) {
        ConferenceListResponseEvent event = new ConferenceListResponseEvent();
        event.setResponse(response);
        jb.c_2.c().l(event);

    }

    @Override
    public final void onQueryEmailValidatedResponse(DTQueryEmailValidatedResponse response) {
        mTpEventHandler.onQueryEmailValidatedResponse(response);
    }

    public final void onQueryLotteryCurrentStatisticResponse(DTRestCallBase response) {
        TZLog.i(tag, "onQueryLotteryCurrentStatisticResponse");
        mTpEventHandler.onQueryLotteryCurrentStatisticResponse(response);
    }

    public final void onQueryLotteryPrizeStatisticResponse(DTRestCallBase response) {
        mTpEventHandler.onQueryLotteryPrizeStatisticResponse(response);
    }

    public final void onQueryLotteryStatusResponse(DTRestCallBase response) {
        mTpEventHandler.onQueryLotteryStatusResponse(response);
    }

    @Override
    public final void onQueryPSTNCallRecordResponse(DTQueryPSTNCallRecordResponse response) {
        mTpEventHandler.onQueryPSTNCallRecordResponse(response);
    }

}
