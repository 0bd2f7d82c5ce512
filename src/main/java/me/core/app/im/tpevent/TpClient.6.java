package me.core.app.im.tpevent;
import android.text.TextUtils;
import me.core.app.im.datatype.DTConferenceCallRemindResponse;
import me.core.app.im.datatype.DTFreeSMSInfoResponse;
import me.core.app.im.datatype.DTGPPurchaseFailedResponse;
import me.core.app.im.datatype.DTGetRewardInvitationResponse;
import me.core.app.im.datatype.DTRecoverPasswordResponse;
import me.core.app.im.datatype.DTReportOfferEventResponse;
import me.core.app.im.datatype.DTReportValidResponse;
import me.core.app.im.datatype.DTSetSpaceUrlResponse;
import me.core.app.im.datatype.DTSetupPasswordResponse;
import me.core.app.im.datatype.DTUpdateClientLinkResponse;
import me.core.app.im.datatype.DTUpdateGroupHdImageResponse;
import me.core.app.im.event.ConferenceRemindResponseEvent;
import me.core.app.im.event.SetSpaceUrlEvent;
import me.core.app.im.manager.AppConnectionManager;
import me.core.app.im.manager.DtAppInfo;
import me.core.app.im.util.SPUtilReportOfferEvent;
import me.core.app.im.util.SPUtilRewardInvite;
import me.syvovik.app.im.datatype.DTAdRewardResponse;
import me.syvovik.app.im.datatype.DTAddFavoriteUserResponse;
import me.syvovik.app.im.datatype.DTCheckActivatedUserResponse;
import me.syvovik.app.im.datatype.DTCheckAdPlacementInfoResponse;
import me.syvovik.app.im.datatype.DTCheckGoogleVoiceNumberPortStatusResponse;
import me.syvovik.app.im.datatype.DTCheckGoogleVoiceNumberResponse;
import me.syvovik.app.im.datatype.DTCommonRestCallResponse;
import me.syvovik.app.im.datatype.DTDeleteFavoriteUserResponse;
import me.syvovik.app.im.datatype.DTGetAdOfferwallResponse;
import me.syvovik.app.im.datatype.DTGetAdPlacementInfoResponse;
import me.syvovik.app.im.datatype.DTGetAppIDConfigListResponse;
import me.syvovik.app.im.datatype.DTGetAppUpgradeInfoResponse;
import me.syvovik.app.im.datatype.DTGetCheckinLevelResponse;
import me.syvovik.app.im.datatype.DTGetDeviceConfigResponse;
import me.syvovik.app.im.datatype.DTGetFavoriteUserListResponse;
import me.syvovik.app.im.datatype.DTGetGroupServiceResponse;
import me.syvovik.app.im.datatype.DTGetNewOfferConversationRateResponse;
import me.syvovik.app.im.datatype.DTGetNewOfferDetailInfoResponse;
import me.syvovik.app.im.datatype.DTGetOWTipConfigResponse;
import me.syvovik.app.im.datatype.DTGetOfferPackageNameResponse;
import me.syvovik.app.im.datatype.DTGetPhoneNumberPriceListResponse;
import me.syvovik.app.im.datatype.DTGetPurchaseQuotaResponse;
import me.syvovik.app.im.datatype.DTGetSMSGatewayExResponse;
import me.syvovik.app.im.datatype.DTGetUserCheckinHistoryResponse;
import me.syvovik.app.im.datatype.DTLoginResponse;
import me.syvovik.app.im.datatype.DTNotifyAdServerPrepareOfferwallResponse;
import me.syvovik.app.im.datatype.DTPrepareAdPlacementInfoResponse;
import me.syvovik.app.im.datatype.DTQueryHasMadeCallResponse;
import me.syvovik.app.im.datatype.DTQueryHasPurchasedCreditsResponse;
import me.syvovik.app.im.datatype.DTQueryRateInfoResponse;
import me.syvovik.app.im.datatype.DTQueryRegistedPhoneNumberResponse;
import me.syvovik.app.im.datatype.DTQueryRtcServerListResponse;
import me.syvovik.app.im.datatype.DTQuerySocialContactsResponse;
import me.syvovik.app.im.datatype.DTQuerySystemContactsResponse;
import me.syvovik.app.im.datatype.DTQuitGroupResponse;
import me.syvovik.app.im.datatype.DTRegisterPhoneNumberResponse;
import me.syvovik.app.im.datatype.DTRegisterResponse;
import me.syvovik.app.im.datatype.DTReplaceRegisterPrimaryPhoneNumberResponse;
import me.syvovik.app.im.datatype.DTRequestDialInNumberResponse;
import me.syvovik.app.im.datatype.DTRequestElraniaIDResponse;
import me.syvovik.app.im.datatype.DTRequestFriendListResponse;
import me.syvovik.app.im.datatype.DTRequestFriendsPresenceResponse;
import me.syvovik.app.im.datatype.DTRequestNXXListResponse;
import me.syvovik.app.im.datatype.DTRequestPrivateNumberResponse;
import me.syvovik.app.im.datatype.DTRequestSpecialNumberListResponse;
import me.syvovik.app.im.datatype.DTResignCallRecordingURLResponse;
import me.syvovik.app.im.datatype.DTRestCallBase;
import me.syvovik.app.im.datatype.DTSearchUserResponse;
import me.syvovik.app.im.datatype.DTSetGroupBackgrounImageUrlResponse;
import me.syvovik.app.im.datatype.DTSetupBuddyPairResponse;
import me.syvovik.app.im.datatype.DTUpdateGroupNameResponse;
import me.syvovik.app.im.datatype.DTUpdateMemberAddUserSettingResponse;
import me.syvovik.app.im.datatype.DTUpdateSystemContactsResponse;
import me.syvovik.app.im.log.TZLog;
import me.syvovik.app.im.tp.TpClientForJNI;
import me.syvovik.app.im.util.DTTimer;
import app.adreport.AdReportingManager;
import app.stats.GaTracker;

/**
 * Receives native callbacks and timer ticks and routes them, mostly one-to-one, to
 * mTpEventHandler. Those forwarding methods use mTpEventHandler without a null check, so it must
 * be assigned before any callback or timer tick arrives.
 */
public class TpClient implements DTTimer.TimerListener, TpClientForJNI.DttApiTpClientCallback{
	
	private TpEventHandler mTpEventHandler;
	private static String tag = "TpClient";
	private DTTimer mConnectingTimer;
	/**
	 * Passed along with every offer-wall response (action type 2089). The value in this field when
	 * the response arrives is the one used, so setting it per request only works if requests don't
	 * overlap.
	 */
	private int mPlacementType = 0;
	/**
	 * Number of offer-event reports still waiting for a response. onReportOfferEventsResponse
	 * decrements it once per response.
	 */
	private int requestCount = 0;
	
	@Override
	public final void onQueryRegistedPhoneNumberResponse(DTQueryRegistedPhoneNumberResponse resp){
		mTpEventHandler.onQueryRegistedPhoneNumberResponse(resp);
	}
	@Override
	public final void onQuerySocialContactsResponse(DTQuerySocialContactsResponse resp){
		mTpEventHandler.onQuerySocialContactsResponse(resp);
	}
	@Override
	public final void onQuerySystemContactsResponse(DTQuerySystemContactsResponse resp){
		mTpEventHandler.onQuerySystemContactsResponse(resp);
	}
	@Override
	public final void onQuitGroupResponse(DTQuitGroupResponse resp) {
		mTpEventHandler.onQuitGroupResponse(resp);
	}
	public final void onReceiveLotteryPrizeResponse(DTRestCallBase resp) {
		mTpEventHandler.onReceiveLotteryPrizeResponse(resp);
	}
	public final void onRecoverPassword(DTRecoverPasswordResponse resp) {
		mTpEventHandler.onRecoverPasswordResponse(resp);
	}
	/**
	 * A deferred email registration goes to the activation-status handler, not to
	 * onRegisterEmailResponse.
	 */
	@Override
	public final void onRegisterEmailLaterResponse(DTRestCallBase resp){
		mTpEventHandler.onActivationStatusResponse(resp);
	}
	@Override
	public final void onRegisterEmailReplaceResponse(DTRestCallBase resp){
		mTpEventHandler.onEmailReplaceResponse(resp);
	}
	@Override
	public final void onRegisterEmailResponse(DTRestCallBase resp) {
		mTpEventHandler.onRegisterEmailResponse(resp);
	}
	@Override
	public final void onRegisterPhoneNumberResponse(DTRegisterPhoneNumberResponse resp){
		mTpEventHandler.onRegisterPhoneNumberResponse(resp);
	}
	@Override
	public final void onRegisterPrimaryPhoneNumberResponse(DTRegisterPhoneNumberResponse resp){
		mTpEventHandler.onRegisterPrimaryPhoneNumberResponse(resp);
	}
	@Override
	public final void onRegisterPushToken(DTRestCallBase resp) {
		mTpEventHandler.onRegisterPushToken(resp);
	}
	@Override
	public final void onRegisterResponse(DTRegisterResponse resp) {
		mTpEventHandler.onRegisterResponse(resp);
	}
	/**
	 * This result bypasses mTpEventHandler and is wrapped in an event passed to jb.c_2.c().l.
	 */
	public final void onRemindConferenceCallUsers(DTConferenceCallRemindResponse response) {
		ConferenceRemindResponseEvent responseEvent = new ConferenceRemindResponseEvent();
		responseEvent.setResponse(response);
		jb.c_2.c().l(responseEvent);
	}
	
	@Override
	public final void onReplaceRegisterPrimaryPhoneNumberResponse(DTReplaceRegisterPrimaryPhoneNumberResponse resp){
		mTpEventHandler.onReplaceRegisterPrimaryPhoneNumberResponse(resp);
	}
	public final void onReportGPPurchaseFailedResponse(DTGPPurchaseFailedResponse resp) {
		mTpEventHandler.onGPPurchaseFailedResponse(resp);
	}
	/**
	 * The count is decremented on every response, whatever its result. The uploading list is
	 * cleared only when this response brings the count to exactly zero and its own result is 1. A
	 * failing last response, or any earlier response, leaves the list in place.
	 */
	public void onReportOfferEventsResponse(DTReportOfferEventResponse response) {
		TZLog.i(tag, "report offer events response json : " + response.toString());
		if(--requestCount == 0) {
			if(response.getResult() == 1) {
				SPUtilReportOfferEvent.cleanUploadingEventList();
			}
		}
	}
	/**
	 * Runs the follow-up only on the first successful validation. The flag is saved before
	 * validateRewardCode is called, so a repeated success response does not redeem the stored code
	 * a second time.
	 */
	public final void onReportValid(DTReportValidResponse response) {
		TZLog.i(tag, "onReportValid:" + response.toString());
		if (response.getResult() == 1 && !SPUtilRewardInvite.readIsValidatedUser()) {
			SPUtilRewardInvite.saveIsValidatedUser(true);
			String validateCode = SPUtilRewardInvite.readInputInviteCode();
			// With no stored invite code, the user is still marked as validated, but nothing is
			// redeemed.
			if (!TextUtils.isEmpty(validateCode)) {
				GaTracker.getInstance().sendEvent("get_credits", "get_credits_redeem_auto_valid", null, 0L);
				validateRewardCode(validateCode);
			}
		}
	}

	/**
	 * The error is only logged and flagged to GaTracker. Nothing is forwarded to the event
	 * handler.
	 */
	@Override
	public void onReportVoiceEngineErrorInfo(int errorType, String errorInfo) {
		TZLog.i(tag, "onReportErrorInfo errorType = " + errorType + " errorInfo = " + errorInfo);
		String msg = "Voice engine report error type = " + errorType + " errorInfo = " + errorInfo;
		GaTracker.getInstance().setFlag(msg, false);
	}

	@Override
	public final void onRequestAllFriendsPresnece(DTRequestFriendsPresenceResponse resp) {
		mTpEventHandler.onRequestAllFriendsPresenceResponse(resp);
	}
	@Override
	public final void onRequestDialInNumberResponse(DTRequestDialInNumberResponse resp) {
		mTpEventHandler.onRequestDialInNumberResponse(resp);
	}
	@Override
	public final void onRequestElraniaIDResponse(DTRequestElraniaIDResponse resp){
		mTpEventHandler.onRequestElraniaIDResponse(resp);
	}
	public final void onRequestFreeSMSInfoResponse(DTFreeSMSInfoResponse resp) {
		mTpEventHandler.onRequestFreeSMSInfoResponse(resp);
	}
	@Override
	public final void onRequestFriendListResponse(DTRequestFriendListResponse resp){
		mTpEventHandler.onRequestFriendListResponse(resp);
	}
	/**
	 * Routed to the generic "advanced" handler rather than a rate-specific one.
	 */
	public void onRequestMultiRatesRateLevelAreaResponse(DTRestCallBase resp) {
		mTpEventHandler.onAdvancedRestResponse(resp);
	}
	@Override
	public final void onRequestNXXList(DTRequestNXXListResponse resp){
		mTpEventHandler.onRequestNXXListResponse(resp);
	}
	/**
	 * Routed to the generic dispatch handler, which picks the consumer.
	 */
	public void onRequestPhoneNumberInfoResponse(DTRestCallBase resp) {
		mTpEventHandler.onRestResponseDispatch(resp);
	}
	@Override
	public final void onRequestPrivateNumberResponse(DTRequestPrivateNumberResponse resp){
		mTpEventHandler.onRequestPrivateNumberResponse(resp);
	}
	@Override
	public final void onRequestSpecialNumberList(DTRequestSpecialNumberListResponse resp){
		mTpEventHandler.onRequestSpecialNumberListResponse(resp);
	}
	@Override
	public final void onResignCallRecordURLResponse(DTResignCallRecordingURLResponse response) {
		mTpEventHandler.onResignCallRecordURLResponse(response);
	}
	
	/**DTRestCall 添加新的RestCall一定要在此添加调用后面的实现*/
	@Override
	public final void onRestCallResponse(int actionType, final DTRestCallBase resp) {
		// A null response is dropped without logging, so no handler sees it.
		if(resp == null) {
			return;
		}
		TZLog.d(tag, "onRestCallResponse type " + actionType);
		// Each action type is cast to one response class. If native code sends a different class
		// for a type, the cast throws. Action types not listed here are ignored.
		if (actionType == 543) {
			mTpEventHandler.onCheckActivatedUserResponse((DTCheckActivatedUserResponse)resp);
		} else if(actionType == 2132) {
			mTpEventHandler.onDeletePrivateNumberResponse(resp);
		} else if(544 == actionType){
			mTpEventHandler.onDeactivateSpecifiedDeviceResponse(resp);
		} else if(546 == actionType) {
			mTpEventHandler.onGetPurchaseQuotaResponse((DTGetPurchaseQuotaResponse)resp);
		} else if(547 == actionType) {
			mTpEventHandler.onUpdateMemberAddUserSettingResponse((DTUpdateMemberAddUserSettingResponse)resp);
		} else if(548 == actionType) {
			mTpEventHandler.onCheckGoogleVoiceNumberResponse((DTCheckGoogleVoiceNumberResponse)resp);
		} else if(549 == actionType) {
			mTpEventHandler.onPortGoogleVoiceNumberResponse(resp);
		} else if(550 == actionType) {
			mTpEventHandler.onCancelPortGoogleVoiceNumberResponse(resp);
		} else if(551 == actionType) {
			mTpEventHandler.onCheckGoogleVoiceNumberPortStatusResponse((DTCheckGoogleVoiceNumberPortStatusResponse)resp);
		} else if(552 == actionType) {
			mTpEventHandler.onReactivateGoogleVoiceNumberResponse(resp);
		} else if(553 == actionType) {
			mTpEventHandler.onMarkGoogleVoiceNumberUsedResponse(resp);
		} else if(2087 == actionType) {
			mTpEventHandler.onGetAppIDConfigListResponse((DTGetAppIDConfigListResponse)resp);
		} else if(555 == actionType) {
			mTpEventHandler.onGetOWTipConfigResponse((DTGetOWTipConfigResponse)resp);
		} else if(556 == actionType) {
			mTpEventHandler.onGetDeviceConfigResponse((DTGetDeviceConfigResponse)resp);
		} else if(557 == actionType) {	
			mTpEventHandler.onGetAppUpgradeInfoResponse((DTGetAppUpgradeInfoResponse)resp);
		} else if(2133 == actionType) {
			mTpEventHandler.onQueryHasPurchasedCredits((DTQueryHasPurchasedCreditsResponse)resp);
		} else if(2134 == actionType) {
			mTpEventHandler.onQueryHasMadeCall((DTQueryHasMadeCallResponse)resp);
		} else if(558 == actionType) {
			mTpEventHandler.onGetGroupServiceResponse((DTGetGroupServiceResponse)resp);
		} else if(560 == actionType) {
			mTpEventHandler.onGetSMSGatewayExResponse((DTGetSMSGatewayExResponse)resp);
		} else if(2135 == actionType) {
			mTpEventHandler.onGetCheckinLevelResponse((DTGetCheckinLevelResponse)resp);
		} else if(2136 == actionType) {
			mTpEventHandler.onGetUserCheckinHistoryResponse((DTGetUserCheckinHistoryResponse)resp);
		} else if(2088 == actionType) {
			mTpEventHandler.onNotifyAdServerPrepareOfferwallResponse((DTNotifyAdServerPrepareOfferwallResponse)resp);
		} else if(2089 == actionType) {
			mTpEventHandler.onGetAdOfferWallResponse((DTGetAdOfferwallResponse)resp, mPlacementType);
		} else if(2096 == actionType) {
			mTpEventHandler.onCheckAdPlacementInfoResponse((DTCheckAdPlacementInfoResponse)resp);
		} else if(2097 == actionType) {
			mTpEventHandler.onPrepareAdPlacementInfoResponse((DTPrepareAdPlacementInfoResponse)resp);
		} else if(2098 == actionType) {
			mTpEventHandler.onGetAdPlacementInfoResponse((DTGetAdPlacementInfoResponse)resp);
		} else if(2099 == actionType) {
			mTpEventHandler.onGetNewOfferDetailInfoResponse((DTGetNewOfferDetailInfoResponse)resp);
		} else if(2100 == actionType) {
			mTpEventHandler.onOfferwallResponse(resp);
		} else if(2137 == actionType) {
			mTpEventHandler.onGetOfferPackageNameResponse((DTGetOfferPackageNameResponse)resp);
		} else if(2101 == actionType) {
			mTpEventHandler.onGetNewOfferConversationRateResponse((DTGetNewOfferConversationRateResponse)resp);
		} else if(561 == actionType) {
			mTpEventHandler.onBlockSearchMeResponse(resp);
		} else if(2144 == actionType) {
			mTpEventHandler.onAddFavoriteUserResponse((DTAddFavoriteUserResponse)resp);
		} else if(2145 == actionType) {
			mTpEventHandler.onDeleteFavoriteUserResponse((DTDeleteFavoriteUserResponse)resp);
		} else if(2146 == actionType) {
			mTpEventHandler.onGetFavoriteUserListResponse((DTGetFavoriteUserListResponse)resp);
		} else if(2147 == actionType) {
			mTpEventHandler.onUploadSimInfoResponse(resp);
		} else if(2148 == actionType) {
			mTpEventHandler.onUploadFacebookInfoResponse(resp);
		} else if(2149 == actionType) {
			mTpEventHandler.onUploadPackageInfoResponse(resp);
		} else if(563 == actionType) {
			mTpEventHandler.onGetPhoneNumberPriceListResponse((DTGetPhoneNumberPriceListResponse)resp);
		} else if(564 == actionType) {
			mTpEventHandler.onSetGroupBackgroundImageUrlResponse((DTSetGroupBackgrounImageUrlResponse)resp);
		} else if(2150 == actionType) {
			mTpEventHandler.onQueryRateInfoResponse((DTQueryRateInfoResponse)resp);
		} else if(2304 == actionType) {
			onCommonRestCallResponse((DTCommonRestCallResponse)resp);
		} else if(566 == actionType) {
			mTpEventHandler.onRtcServerListUpdated((DTQueryRtcServerListResponse)resp);
		} else if(567 == actionType) {
			mTpEventHandler.onRtcServerListChanged((DTQueryRtcServerListResponse)resp);
		}
	}
	@Override
	public final void onRewardAd(DTAdRewardResponse adReward) {
		TZLog.i(tag, "DTAdRewardResponse:" + adReward.toString());
		mTpEventHandler.onRewardAdResponse(adReward);
	}
	public final void onRewardInvitationCode(DTGetRewardInvitationResponse response) {
		TZLog.i(tag, "onRewardInvitationCode:" + response.toString());
		// The code is stored only when the result is 1, the code is non-empty and not just
		// whitespace, and the response belongs to the current user. A response for another user id
		// is discarded.
		if(response.getResult() == 1) {
			if (!TextUtils.isEmpty(response.InvitationCode) && response.InvitationCode.trim().length() > 0 
					&& response.UserId.equals(DtAppInfo.getInstance().getUserIdValue())) {
				SPUtilRewardInvite.saveInviteCode(response.InvitationCode);
			}
		}
	}
	public final void onSMSReportResponse(DTRestCallBase resp) {
		mTpEventHandler.onMiscRestResponse(resp);
	}
	@Override
	public final void onSearchUserResponse(DTSearchUserResponse resp){
		mTpEventHandler.onSearchUserResponse(resp);
	}
	/**
	 * Unlike most callbacks here, this one tolerates null: it logs and returns.
	 */
	public final void onSendAppWallReport(DTRestCallBase resp) {
		if(resp == null){
			TZLog.i("AppWallActivity", "appwall upload impression response = null");
			return;
		}
		TZLog.i("AppWallActivity", "appwall upload impression response = " + resp.toString());
		AdReportingManager.getInstance().onUploadImpressionResponse(resp);
	}
	@Override
	public final void onSendEmailInviteResponse(DTRestCallBase resp) {
		mTpEventHandler.onSendEmailInviteResponse(resp);
	}
	/**
	 * The handler runs before logging. resp is dereferenced here and in the GaTracker call, so a
	 * null response fails in both places.
	 */
	public final void onSendLoveResponse(DTRestCallBase resp) {
		mTpEventHandler.onVoidRestResponse(resp);
		TZLog.i(tag, "send_love_response errorcode: "+ resp.getErrCode() + "reson" + resp.getReason());
		GaTracker.getInstance().sendRoutedEvent("send_love_by_new_dialog", "send_love_success_get_credit_result", resp.getErrCode() + "", 0L);
	}
	@Override
	public final void onSendToInviteeResponse(DTRestCallBase resp) {
		mTpEventHandler.onSendToInviteeResponse(resp);
	}
	@Override
	public final void onSetPushNotificationSettingResponse(DTRestCallBase resp) {
		mTpEventHandler.onSetPushNotificationSettingResponse(resp);
	}
	/**
	 * Like the conference reminder, this result goes through jb.c_2.c().l instead of the handler.
	 */
	public void onSetSpaceUrl(DTSetSpaceUrlResponse response) {
		SetSpaceUrlEvent event = new SetSpaceUrlEvent();
		event.response = response;
		jb.c_2.c().l(event);
	}
	public void onSetUserSettingResponse(DTRestCallBase genericResp) {
		mTpEventHandler.onSimpleRestResponse(genericResp);
	}
	@Override
	public final void onSetupBuddyPairResponse(DTSetupBuddyPairResponse resp) {
		mTpEventHandler.onSetupBuddyPairResponse(resp);
	}
	public final void onSetupPassword(DTSetupPasswordResponse resp) {
		mTpEventHandler.onSetupPasswordResponse(resp);
	}
	@Override
	public final void onShareElraniaToSocial(DTRestCallBase resp) {
		mTpEventHandler.onShareElraniaToSocialResponse(resp);
	}
	
	/**
	 * The label is "auto" when isAdvance is true, otherwise "manual". On failure the label and the
	 * server reason are joined by a space, for example "manual " plus the reason.
	 */
	public final void onSowOfferAdvanceResponse(DTRestCallBase resp, boolean isAdvance) {
		TZLog.e("sowOfferAdvance", resp.toString());
		if (resp.getResult() == 1) {
			GaTracker.getInstance().sendRoutedEvent("sowOfferAdvance", "advance_response_success", isAdvance ? "auto" : "manual", 0L);
		} else {
			GaTracker.getInstance().sendRoutedEvent("sowOfferAdvance", "advance_response_failed", (isAdvance ? "auto " : "manual ") + resp.getReason(), 0L);
		}
	}
	public void onSuperNativeOfferReportResponse(DTRestCallBase resp){
		mTpEventHandler.onSuperNativeOfferReportResponse(resp);
	}
	public void onSupportInviteResponse(DTRestCallBase resp) {
		mTpEventHandler.onGenericRestResponse(resp);
	}
	@Override
	public final void onSystemContactUpdateResponse(
			DTUpdateSystemContactsResponse resp) {
		mTpEventHandler.onSystemContactUpdateResponse(resp);
	}
	
	/**
	 * Only the connecting timer is handled here. Ticks from any other DTTimer are ignored.
	 */
	@Override
	public void onTimer(DTTimer dtt) {
		if (dtt.equals(mConnectingTimer)) {
			AppConnectionManager.ConnectionStatus connectionStatus = AppConnectionManager.getInstance().getConnectionStatus();
			TZLog.d(tag, String.format("connecting time out connect status(%s)", connectionStatus.toString()));
			// Still CONNECTING at timeout: the connect is reported as failed first, then a
			// reconnect is scheduled. Reversing these two calls would schedule the reconnect while
			// the status still shows an attempt in progress.
			if (connectionStatus == AppConnectionManager.ConnectionStatus.CONNECTING) {
				AppConnectionManager.getInstance().onConnectFailed();
				AppConnectionManager.getInstance().scheduleReconnect();
			} else if (connectionStatus == AppConnectionManager.ConnectionStatus.LOGING) {
				DTLoginResponse resp = new DTLoginResponse();
				resp.errCode = -3;
				mTpEventHandler.onLoginResponse(resp);
			}
		}
	}
	@Override
	public final void onUDPPingConfirm(int callType, int duration,
			long timeSinceStartup, long timeSinceReboot) {
		// The upper 16 bits of duration select the protocol. For example, 0x00010005 gives
		// protocol 1 and is dropped, while 0x00000005 gives protocol 0 and is forwarded. A
		// negative duration has its top bits set, so it is always dropped.
		int protocol = (duration >> 16) & 0xFFFF;
		
		if (protocol != 0) {
			return; 
		}
		
		// Because the upper half is zero at this point, the value forwarded is always between 0
		// and 65535.
		mTpEventHandler.onTransferProgress(duration, timeSinceStartup, timeSinceReboot);
	}
	@Override
	public final void onUnregisterEmailResponse(DTRestCallBase resp) {
		mTpEventHandler.onUnregisterEmailResponse(resp);
	}
	@Override
	public final void onUnregisterSecondPhoneNumberResponse(DTRestCallBase resp) {
		mTpEventHandler.onUnregisterSecondPhoneNumberResponse(resp);
	}
	public final void onUpdateClientLink(DTUpdateClientLinkResponse response) {
		mTpEventHandler.onUpdateClientLinkResponse(response);
	}
	@Override
	public final void onUpdateContactNameResponse(DTRestCallBase resp){
		mTpEventHandler.onUpdateContactNameResponse(resp);
	}
	@Override
	public final void onUpdateDeviceAppVerionResponse(DTRestCallBase resp){
		mTpEventHandler.onUpdateDeviceAppVersionResponse(resp);
	}
	@Override
	public final void onUpdateFriendNameResponse(DTRestCallBase resp) {
		mTpEventHandler.onUpdateFriendNameResponse(resp);
	}
	public final void onUpdateGroupHdImageResponse(DTUpdateGroupHdImageResponse response) {
		mTpEventHandler.onUpdateGroupHdImageResponse(response);
	}
	@Override
	public final void onUpdateGroupNameResponse(DTUpdateGroupNameResponse response) {
		mTpEventHandler.onUpdateGroupNameResponse(response);
	}
}
