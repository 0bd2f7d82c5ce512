/*
 * Fronts a native messaging client for the rest of the app and is used as one shared instance.
 * Requests leave in one of two ways: tpClientJNI.nativeRestCall with a numeric action type and the
 * native client pointer, or RestCallSender.send with its own action number. Native events return
 * through the TpClientCallback methods, and some results also arrive through public on* methods.
 * Most results are forwarded to mTpEventHandler; a few go to EventBus, AdConfig or other managers
 * instead. Outgoing chat messages are tracked in a DeliverFailedMessageCache so that delivery
 * acks, a missing login and a later successful login can retry them. init must run after the
 * static block has loaded the native library, and login arms a 60-second timer that the login
 * response cancels.
 */
package me.core.app.im.tpevent;

import android.content.Context;
import android.media.AudioManager;
import android.os.Build;

import java.io.File;
import java.util.HashSet;
import java.util.Set;
import me.core.app.im.datatype.BillingKeyInfoCmd;
import me.core.app.im.datatype.DTActivateEmailLaterCmd;
import me.core.app.im.datatype.DTActivatePhoneNumberCmd;
import me.core.app.im.datatype.DTActivatePrimaryPhoneNumberWithFacebookOrDevice;
import me.core.app.im.datatype.DTActivateReplacePrimaryPhoneNumberCmd;
import me.core.app.im.datatype.DTActivationCmd;
import me.core.app.im.datatype.DTActivationEmailDirectlyCmd;
import me.core.app.im.datatype.DTActivationPasswardCmd;
import me.core.app.im.datatype.DTAddGroupCmd;
import me.core.app.im.datatype.DTAddToFriendListCmd;
import me.core.app.im.datatype.DTApplyPortoutNumberCmd;
import me.core.app.im.datatype.DTBindEmailWithFacebookCmd;
import me.core.app.im.datatype.DTBindSocialAccountCmd;
import me.core.app.im.datatype.DTBlockSearchMeCmd;
import me.core.app.im.datatype.DTBlockUserCmd;
import me.core.app.im.datatype.DTBrainTreePurchaseCmd;
import me.core.app.im.datatype.DTBuyUserCallRecordingCmd;
import me.core.app.im.datatype.DTCancelPortGoogleVoiceNumberCmd;
import me.core.app.im.datatype.DTChangeFreeSMSModeCmd;
import me.core.app.im.datatype.DTChangeFriendNicknameCmd;
import me.core.app.im.datatype.DTCheckActivatedUserCmd;
import me.core.app.im.datatype.DTCheckAdPlacementInfoCmd;
import me.core.app.im.datatype.DTCheckBLADTypesCmd;
import me.core.app.im.datatype.DTCheckGoogleVoiceNumberPortStatusCmd;
import me.core.app.im.datatype.DTCheckNumberStatusCmd;
import me.core.app.im.datatype.DTConferenceCallCancelCmd;
import me.core.app.im.datatype.DTGetPrivateNumberListCmd;
import me.core.app.im.datatype.DTPstnCallRequestCmd;
import me.core.app.im.datatype.DTSendToInviteeCmd;
import me.core.app.im.datatype.DTUploadAdDataCmd;
import me.core.app.im.datatype.DTUploadFacebookInfoCmd;
import me.core.app.im.datatype.DTUploadPackageInfoCmd;
import me.core.app.im.datatype.DTUploadSimInfoCmd;
import me.core.app.im.datatype.DTValidateInviteBonusCmd;
import me.core.app.im.datatype.DtActivateAccountKitCmd;
import me.core.app.im.datatype.LocationCheckRskCmd;
import me.core.app.im.datatype.RequestPhoneNumberInfoCmd;
import me.core.app.im.manager.DTApplication;
import me.core.app.im.manager.AccountManager2;
import me.core.app.im.restcall.RestCallSender;
import me.core.app.im.util.DTSystemContext;
import me.core.app.im.util.DtUtil;
import me.core.app.im.util.FileUtil;
import me.core.app.im.util.SharedPreferencesUtilNeverClear;
import me.syvovik.app.im.NativeLoader;
import me.syvovik.app.im.datatype.DTAddFavoriteUserCmd;
import me.syvovik.app.im.datatype.DTDeleteFavoriteUserCmd;
import me.syvovik.app.im.datatype.DTGetFavoriteUserListCmd;
import me.syvovik.app.im.datatype.DTRestCallBase;
import me.syvovik.app.im.log.TZLog;
import me.syvovik.app.im.tp.TpClientForJNI;
import me.syvovik.app.im.util.DTTimer;

import app.stats.GaTracker;
import app.im.tp.TpEventHandlerFactory;
import apptype.UrlConstants;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.exception.ExceptionUtils;
import android.net.Uri;
import app.voip.DeviceConfigManager;
import com.google.gson.Gson;
import me.core.app.im.datatype.DTCheckUserActivateCmd;
import me.core.app.im.datatype.DTChooseDialInNumberCmd;
import me.core.app.im.datatype.DTClaimMissingCreditCmd;
import me.core.app.im.datatype.DTCleanClickedOfferCmd;
import me.core.app.im.datatype.DTConferenceCallCreateCmd;
import me.core.app.im.datatype.DTConferenceCallDeleteCmd;
import me.core.app.im.datatype.DTDeactivateSpecifiedDeviceCmd;
import me.core.app.im.datatype.DTDeactiveOthers;
import me.core.app.im.datatype.DTDeactiveSelf;
import me.core.app.im.datatype.DTDelGroupCmd;
import me.core.app.im.datatype.DTDelWebOfflineMessageByTimeCmd;
import me.core.app.im.datatype.DTDeleteCallRecordingCmd;
import me.core.app.im.datatype.DTDeleteFriendList;
import me.core.app.im.datatype.DTDeleteFriends;
import me.core.app.im.datatype.DTDeleteMyHeadImgCmd;
import me.core.app.im.datatype.DTDeletePrivateNumberCmd;
import me.core.app.im.datatype.DTDeletePstnCallRecordCmd;
import me.core.app.im.datatype.DTDownloadGroupCmd;
import me.core.app.im.datatype.DTDownloadHeadImgCmd;
import me.core.app.im.datatype.DTDownloadProfileCmd;
import me.core.app.im.datatype.DTFindNearbyFriendsCmd;
import me.core.app.im.datatype.DTFindNearbyUsersCmd;
import me.core.app.im.datatype.DTForwardCallRecordingCmd;
import me.core.app.im.datatype.DTGPCreateInAppOrderCmd;
import me.core.app.im.datatype.DTGPCreateSubsOrderCmd;
import me.core.app.im.datatype.DTGPDeliverPurchaseCmd;
import me.core.app.im.datatype.DTGetAdListCmd;
import me.core.app.im.datatype.DTGetAdOfferwallCmd;
import me.core.app.im.datatype.DTGetAdPlacementInfoCmd;
import me.core.app.im.datatype.DTLotteryCompleteADCmd;
import me.core.app.im.datatype.DTPstnCallQualityFeedbackCmd;
import me.core.app.im.datatype.New3CommonRewardCmd;
import me.core.app.im.superofferwall.DTSuperOfferWallObject;
import me.syvovik.app.im.datatype.DTCommonRestCallCmd;
import me.syvovik.app.im.datatype.DTDeleteContactCmd;
import me.syvovik.app.im.datatype.backup.BackupFileInfo;
import me.syvovik.app.im.util.DeviceUtil;
import me.syvovik.app.im.util.Preconditions;
import me.syvovik.im.core.edgehttp.DtBaseModel;
import me.syvovik.im.core.edgehttp.DtHttpUtil;
import me.syvovik.im.core.edgehttp.DtRequestCallBack;
import me.syvovik.im.core.edgehttp.DtRequestParams;
import java.util.ArrayList;
import app.billing.BillingMgr;
import me.core.app.im.datatype.DTCouponCmd;
import me.core.app.im.datatype.DTFreeChanceCmd;
import me.core.app.im.datatype.DTGPSubsStatusCmd;
import me.core.app.im.datatype.DTGetConfigPropertyListCmd;
import me.core.app.im.datatype.DTGetCouponListCmd;
import me.core.app.im.datatype.DTGetCreditForWakeUpCmd;
import me.core.app.im.datatype.DTGetDeviceAppVersionOfUsersCmd;
import me.core.app.im.datatype.DTGetDeviceConfigCmd;
import me.core.app.im.datatype.DTGetElraniaProductListCmd;
import me.core.app.im.datatype.DTGetDoDailyCheckinCmd;
import me.core.app.im.datatype.DTGetFollowListInfoCmd;
import me.core.app.im.datatype.DTGetGroupHdImageCmd;
import me.core.app.im.datatype.DTGetGroupOwnerCmd;
import me.core.app.im.datatype.DTGetGroupServiceCmd;
import me.core.app.im.datatype.DTGetGwebInfoBusCmd;
import me.core.app.im.datatype.DTGetInviteLinkCmd;
import me.core.app.im.datatype.DTGetMyBalanceCmd;
import me.core.app.im.datatype.DTGetNameListForCheckCompletedOfferCmd;
import me.core.app.im.datatype.DTGetNetworkStats;
import me.core.app.im.datatype.DTGetNewOfferDetailInfoCmd;
import me.core.app.im.datatype.DTGetNewProductOrderCmd;
import me.core.app.im.datatype.DTGetNumberPrice;
import me.core.app.im.datatype.DTGetOWTipConfigCmd;
import me.core.app.im.datatype.DTGetOfferNamelistCmd;
import me.core.app.im.datatype.DTGetPhoneNumberPriceListCmd;
import me.core.app.im.datatype.DTGetPstnInfoBusCmd;
import me.core.app.im.datatype.DTGetRewardInvitationCodeCmd;
import me.core.app.im.datatype.DTGetSMSGatewayCmd;
import me.core.app.im.datatype.DTGetSMSGatewayExCmd;
import me.core.app.im.datatype.DTGetSpaceUrlCmd;
import me.core.app.im.datatype.DTGetSuperOfferwallAppIDConfigListCmd;
import me.core.app.im.datatype.DTGetUserCallRecordingsCmd;
import me.core.app.im.datatype.DTGetUserHdImageCmd;
import me.core.app.im.datatype.DTGetVirtualProductListCmd;
import me.core.app.im.datatype.DTGiftSendCmd;
import me.core.app.im.datatype.DTGroupInviteCmd;
import me.core.app.im.datatype.DTLotteryGetLotteryListCmd;
import me.core.app.im.datatype.DTQueryAreaCodeByIpCmd;
import me.core.app.im.datatype.DTRequestFriendListCmd;
import me.core.app.im.datatype.GetInfoBeforeLoginCmd;
import me.core.app.im.datatype.GetUserSettingCmd;
import me.core.app.im.datatype.GetWeChatAccessTokenCmd;
import me.core.app.im.datatype.enum_elrania_product_type;
import me.core.app.im.manager.DtAppInfo;
import me.core.app.im.util.ToolsForTime;
import me.syvovik.app.im.datatype.DTGetNewOfferConversationRateCmd;
import me.syvovik.app.im.datatype.DTGetOfferPackageNameCmd;
import me.syvovik.app.im.datatype.DTGetPurchaseQuotaCmd;
import me.syvovik.app.im.datatype.message.DTMessage;
import deviceinfo.MemoryInfoUtil;
import app.checkin.net.CheckinManager;
import me.core.app.im.ad.AdConfig;
import me.core.app.im.datatype.BillingKeyInfoResponse;
import me.core.app.im.datatype.CanFreeTrialVoiceMailResponse;
import me.core.app.im.datatype.DTApplyPortoutNumberResponse;
import me.core.app.im.datatype.DTBlockUserResponse;
import me.core.app.im.datatype.DTCheckBLADTypesResponse;
import me.core.app.im.datatype.DTClientInfoResponse;
import me.core.app.im.datatype.DTConferenceCallCancelResponse;
import me.core.app.im.datatype.DTConferenceCallCreateResponse;
import me.core.app.im.datatype.DTConferenceCallDeleteResponse;
import me.core.app.im.datatype.DTConferenceCallModifyCmd;
import me.core.app.im.datatype.DTFreeSMSInfoResponse;
import me.core.app.im.datatype.DTGPCreateInAppOrderResponse;
import me.core.app.im.datatype.DTGPDeliverPurchaseResponse;
import me.core.app.im.datatype.DTGetCreditForWakeUpResponse;
import me.core.app.im.datatype.DTTelbeZoCheckCountryCmd;
import me.core.app.im.datatype.DTTelbeZoCheckUserEnableCmd;
import me.core.app.im.datatype.DTTelbeZoChooseProductCmd;
import me.core.app.im.datatype.DTTelbeZoGetChargeHistoryCmd;
import me.core.app.im.datatype.DTTelbeZoGetProductListCmd;
import me.core.app.im.datatype.DTLockSelectedNumberCmd;
import me.core.app.im.datatype.DTLotteryShareCmd;
import me.core.app.im.datatype.DTMarkGoogleVoiceNumberUsedCmd;
import me.core.app.im.datatype.DTModifyPasswordCmd;
import me.core.app.im.datatype.DTNotifyAdserverPrepareOfferwallCmd;
import me.core.app.im.event.CanFreeTrialVoiceMailEvent;
import me.core.app.im.event.ConferenceCancelResponseEvent;
import me.core.app.im.event.ConferenceCreateResponseEvent;
import me.core.app.im.event.ConferenceDeleteResponseEvent;
import me.core.app.im.phonenumber.privatephone.ApplyPortoutNumberManager;
import me.core.app.im.util.SPUtilRewardInvite;
import me.core.app.im.util.SharedPreferenceUtilMoreSettings;
import me.core.app.im.util.SharedPreferencesUtil;
import me.core.app.im.util.ToolsForNotification;
import me.syvovik.app.im.datatype.DTActivateAccountKitResponse;
import me.syvovik.app.im.datatype.DTActivationResponse;
import me.syvovik.app.im.datatype.DTAddGroupResponse;
import me.syvovik.app.im.datatype.DTAddToFriendListResponse;
import me.syvovik.app.im.datatype.DTBrainTreePurchaseResponse;
import me.syvovik.app.im.datatype.DTBuyUserCallRecordingResponse;
import me.syvovik.app.im.datatype.DTCheckActivatedUserResponse;
import me.syvovik.app.im.datatype.DTCommonRestCallResponse;
import me.syvovik.app.im.datatype.DTDeactivResponse;
import me.syvovik.app.im.datatype.DTDelGroupResponse;
import me.syvovik.app.im.datatype.DTDeleteCallRecordingResponse;
import me.syvovik.app.im.datatype.DTDeleteFriendsResponse;
import me.syvovik.app.im.datatype.DTDeleteMyHeadImgResponse;
import me.syvovik.app.im.datatype.DTDownloadGroupResponse;
import me.syvovik.app.im.datatype.DTDownloadHeadImgResponse;
import me.syvovik.app.im.datatype.DTDownloadProfileResponse;
import me.syvovik.app.im.datatype.DTFindNearbyFriendsResponse;
import me.syvovik.app.im.datatype.DTFindNearbyUsersResponse;
import me.syvovik.app.im.datatype.DTForwardCallRecordingResponse;
import me.syvovik.app.im.datatype.DTGetAdListResponse;
import me.syvovik.app.im.datatype.DTGetAppFeatureListResponse;
import me.syvovik.app.im.datatype.DTGetAutoLaunchOfferListResponse;
import me.syvovik.app.im.datatype.DTGetBlockUserListResponse;
import me.syvovik.app.im.datatype.DTGetConfigPropertyListResponse;
import me.syvovik.app.im.datatype.DTGetConfigVersionCodeListResponse;
import me.syvovik.app.im.datatype.DTGetCouponListResponse;
import me.syvovik.app.im.datatype.DTGetDoDailyCheckinResponse;
import me.syvovik.app.im.datatype.DTLoginCmd;
import me.syvovik.app.im.datatype.DTPstnCallRequestResponse;
import me.syvovik.app.im.datatype.DtPstnCallDeleteRecordResponse;
import me.syvovik.im.core.connect.Connector;
import android.text.TextUtils;
import com.core.adlibrary.ad.scheme.watchvideo.VideoInterstitialConfig;
import app.conversation.ConversationMgr;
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
import me.core.app.im.manager.UnreadManager;
import me.core.app.im.manager.UsageManager;
import me.core.app.im.manager.UserSettingManager;
import me.core.app.im.mvp.modules.ad.test.QATestChangeConfigurationsActivity;
import me.core.app.im.phonenumber.buy.model.PhoneNumberOptimizeConfigHelper;
import me.core.app.im.phonenumber.privatephone.PrivatePhoneNumberManager;
import me.core.app.im.util.SharedPreferenceUtilVariousStatus;
import me.syvovik.app.im.datatype.DTGetAppUpgradeInfoResponse;
import me.syvovik.app.im.datatype.DTGetDailyCheckinUserInfoResponse;
import me.syvovik.app.im.datatype.DTGetDeviceAppVersionOfUsersResponse;
import me.syvovik.app.im.datatype.DTGetDeviceListResponse;
import me.syvovik.app.im.datatype.DTGetElraniaProductListResponse;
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
import org.apache.commons.lang.StringUtils;
import me.core.app.im.datatype.DTConferenceCallRemindResponse;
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
import me.core.app.im.util.SPUtilReportOfferEvent;
import me.syvovik.app.im.datatype.DTAdRewardResponse;
import me.syvovik.app.im.datatype.DTAddFavoriteUserResponse;
import me.syvovik.app.im.datatype.DTCheckAdPlacementInfoResponse;
import me.syvovik.app.im.datatype.DTCheckGoogleVoiceNumberPortStatusResponse;
import me.syvovik.app.im.datatype.DTCheckGoogleVoiceNumberResponse;
import me.syvovik.app.im.datatype.DTDeleteFavoriteUserResponse;
import me.syvovik.app.im.datatype.DTGetAdOfferwallResponse;
import me.syvovik.app.im.datatype.DTGetAdPlacementInfoResponse;
import me.syvovik.app.im.datatype.DTGetAppIDConfigListResponse;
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
import me.syvovik.app.im.datatype.DTSearchUserResponse;
import me.syvovik.app.im.datatype.DTSetGroupBackgrounImageUrlResponse;
import me.syvovik.app.im.datatype.DTSetupBuddyPairResponse;
import me.syvovik.app.im.datatype.DTUpdateGroupNameResponse;
import me.syvovik.app.im.datatype.DTUpdateMemberAddUserSettingResponse;
import me.syvovik.app.im.datatype.DTUpdateSystemContactsResponse;
import app.adreport.AdReportingManager;
import me.core.app.im.datatype.DTAdRewardCmd;
import me.core.app.im.datatype.DTAntiFraudResponse;
import me.core.app.im.datatype.DTConferenceCallDetailCmd;
import me.core.app.im.datatype.DTConferenceCallListCmd;
import me.core.app.im.datatype.DTConferenceCallRemindCmd;
import me.core.app.im.datatype.DTGPVerifyPurchaseDataResponse;
import me.core.app.im.datatype.DTTelbeZoGetPromotionCountryListResponse;
import me.core.app.im.datatype.DTLotteryPurchaseTicketsCmd;
import me.core.app.im.datatype.DTLotteryQueryCurrentStatisticCmd;
import me.core.app.im.datatype.DTLotteryQueryPrizeStatisticCmd;
import me.core.app.im.datatype.DTLotteryQueryStatusCmd;
import me.core.app.im.datatype.DTLotteryReceivePrizeCmd;
import me.core.app.im.datatype.DTLotteryUserTaskStatusCmd;
import me.core.app.im.datatype.DTOrderPrivateNumberCmd;
import me.core.app.im.datatype.DTOrderVoiceMailCmd;
import me.core.app.im.datatype.DTPayPortoutCreditsCmd;
import me.core.app.im.datatype.DTPortGoogleVoiceNumberCmd;
import me.core.app.im.datatype.DTPostMyPositonCmd;
import me.core.app.im.datatype.DTPrepareAdPlacementInfoCmd;
import me.core.app.im.datatype.DTPrepareLocalCallInfoCmd;
import me.core.app.im.datatype.DTPrivateNumberSettingCmd;
import me.core.app.im.datatype.DTPurchaseAdvancedPlanProductCmd;
import me.core.app.im.datatype.DTQueryBindedEmailCmd;
import me.core.app.im.datatype.DTQueryEmailValidatedCmd;
import me.core.app.im.datatype.DTQueryPSTNCallRecordCmd;
import me.core.app.im.datatype.DTQueryRegistedPhoneNumberCmd;
import me.core.app.im.datatype.DTQueryRtcServerListCmd;
import me.core.app.im.datatype.DTQuerySocialContactsCmd;
import me.core.app.im.datatype.DTQuerySystemContactsCmd;
import me.core.app.im.datatype.DTQuitGroupCmd;
import me.core.app.im.datatype.DTReactivateGoogleVoiceNumberCmd;
import me.core.app.im.datatype.DTRecoverPasswordCmd;
import me.core.app.im.datatype.DTRegisterCmd;
import me.core.app.im.datatype.DTRegisterEmailCmd;
import me.core.app.im.datatype.DTRegisterEmailLaterCmd;
import me.core.app.im.datatype.DTRegisterPhoneNumberCmd;
import me.core.app.im.datatype.DTRegisterPrimaryPhoneNumberWithFacebookOrDevice;
import me.core.app.im.datatype.DTRegisterPushToken;
import me.core.app.im.datatype.DTUpdateUserHdImageResponse;
import me.core.app.im.datatype.DTUploadAdDataResponse;
import me.core.app.im.datatype.DTUploadCallAndSmsRecordsResponse;
import me.core.app.im.datatype.DTUploadInstallAppsInfoResponse;
import me.core.app.im.datatype.DTUserPropertitesResponse;
import me.core.app.im.datatype.DTValidateRewardInviteCodeResponse;
import me.core.app.im.datatype.DTVerifyAccessCodeResponse;
import me.core.app.im.support.PrivatePhoneSupport;
import me.core.app.im.support.manager.SupportManager;
import me.core.app.im.util.DTAppsInfoCollectionUtil;
import me.core.app.im.util.SharedPreferencesUtilForInvite;
import me.core.app.im.util.TelephonyUtil;
import me.syvovik.app.im.datatype.DTQueryRateInfoCmd;
import me.syvovik.app.im.datatype.DTUpdateGroupUsersResponse;
import me.syvovik.app.im.datatype.DTUpdateMyHeadImgResponse;
import me.syvovik.app.im.datatype.DTUpdateSocialContactsResponse;
import me.syvovik.app.im.datatype.DTUploadLocalSuperOfferwallListResponse;
import me.syvovik.app.im.datatype.DTUploadMyProfileResponse;
import me.syvovik.app.im.datatype.DTValidateInviteBonusResponse;
import me.syvovik.app.im.datatype.DtWebMessage;
import app.elrivo.WebNotificationMessageManager;
import app.talk.TalkManager;
import com.google.gson.JsonObject;
import java.util.Locale;
import java.util.TimeZone;
import me.core.app.im.datatype.DTAppWallReportCmd;
import me.core.app.im.datatype.DTConferenceCallNotifyPushCmd;
import me.core.app.im.datatype.DTGPPurchaseFailedCmd;
import me.core.app.im.datatype.DTPSTNEndCallReportCmd;
import me.core.app.im.datatype.DTReplaceRegisterPrimaryPhoneNumberCmd;
import me.core.app.im.datatype.DTReportOfferEventCmd;
import me.core.app.im.datatype.DTReportValidCmd;
import me.core.app.im.datatype.DTRequestDialInNumberCmd;
import me.core.app.im.datatype.DTRequestElraniaID;
import me.core.app.im.datatype.DTRequestFreeSMSInfoCmd;
import me.core.app.im.datatype.DTRequestFriendsPresenceCmd;
import me.core.app.im.datatype.DTRequestNXXListCmd;
import me.core.app.im.datatype.DTRequestPrivateNumberCmd;
import me.core.app.im.datatype.DTRequestSpecialNumberListCmd;
import me.core.app.im.datatype.DTResetNetworkStats;
import me.core.app.im.datatype.DTResignCallRecordingURLCmd;
import me.core.app.im.datatype.DTSMSReportCmd;
import me.core.app.im.datatype.DTSearchAdReportResponse;
import me.core.app.im.datatype.DTSearchUsersCmd;
import me.core.app.im.datatype.DTSendEmailInviteCmd;
import me.core.app.im.datatype.DTSendLoveCmd;
import me.core.app.im.datatype.DTSetGroupBackgroudImageUrlCmd;
import me.core.app.im.datatype.MultiRatesGetRateLevelAreaCmd;
import me.core.app.im.datatype.SearchAdReportCmd;
import me.core.app.im.entity.OfferEvent;
import me.core.app.im.manager.MessageFactory;
import me.core.app.im.manager.MessageSendTimeOutMgr;
import me.core.app.im.util.SDCardUtil;
import me.core.app.im.util.SPUtils;
import me.syvovik.app.im.datatype.message.DTGroupBaseMessage;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import me.core.app.im.datatype.DTAntiClientInfoCmd;
import me.core.app.im.datatype.DTAntiFraudDataCmd;
import me.core.app.im.datatype.DTChangeCallModeCmd;
import me.core.app.im.datatype.DTCheckGoogleVoiceNumberCmd;
import me.core.app.im.datatype.DTGPVerifyPurchaseDataCmd;
import me.core.app.im.datatype.DTGPVerifySubsCmd;
import me.core.app.im.datatype.DTGetCallModeCmd;
import me.core.app.im.datatype.DTSetPresenceCmd;
import me.core.app.im.datatype.DTSetPushNotificationSettingCmd;
import me.core.app.im.datatype.DTSetSpaceUrlCmd;
import me.core.app.im.datatype.DTSetupBuddyPairCmd;
import me.core.app.im.datatype.DTSetupPasswordCmd;
import me.core.app.im.datatype.DTShareElraniaToSocialCmd;
import me.core.app.im.datatype.DTSuperNativeOfferReportCmd;
import me.core.app.im.datatype.DTSupportInviteCmd;
import me.core.app.im.datatype.DTUnbindFacebookAccountCmd;
import me.core.app.im.datatype.DTUnregisterEmailCmd;
import me.core.app.im.datatype.DTUnregisterSecondPhoneNumberCmd;
import me.core.app.im.datatype.DTUpdateClientLinkCmd;
import me.core.app.im.datatype.DTUpdateContactName;
import me.core.app.im.datatype.DTUpdateFriendName;
import me.core.app.im.datatype.DTUpdateGroupHdImageCmd;
import me.core.app.im.datatype.DTUpdateGroupNameCmd;
import me.core.app.im.datatype.DTUpdateGroupUsersCmd;
import me.core.app.im.datatype.DTUpdateMemberAddUserSettingCmd;
import me.core.app.im.datatype.DTUpdateMyHeadImgCmd;
import me.core.app.im.datatype.DTUpdateMyNotificationSettingCmd;
import me.core.app.im.datatype.DTUpdateSocialContactsCmd;
import me.core.app.im.datatype.DTUpdateSystemContactsCmd;
import me.core.app.im.datatype.DTUpdateUserHdImageCmd;
import me.core.app.im.datatype.DTUploadCallAndSmsRecordsCmd;
import me.core.app.im.datatype.DTUploadClickedOfferCmd;
import me.core.app.im.datatype.DTUploadCompletedOffersCmd;
import me.core.app.im.datatype.DTUploadContactDataCmd;
import me.core.app.im.datatype.DTUploadInstallAppsInfoCmd;
import me.core.app.im.datatype.DTUploadLocalSuperOfferwallListCmd;
import me.core.app.im.datatype.DTUploadMyProfileCmd;
import me.core.app.im.datatype.DTUserPropertitesCmd;
import me.core.app.im.datatype.DTValidateRewardInviteCodeCmd;
import me.core.app.im.datatype.DTVerifyAccessCodeCmd;
import me.core.app.im.datatype.DTWalletCommonCmd;
import me.core.app.im.datatype.LocationRewardCmd;
import me.core.app.im.datatype.OfferAdvanceCmd;
import me.core.app.im.datatype.SetUserSettingCmd;
import me.core.app.im.invite.InviteUtil;
import me.core.app.im.manager.MyProfileManager;
import me.syvovik.app.im.datatype.DTActivateFacebookResponse;
import me.syvovik.app.im.datatype.DTActivateWeChatResponse;

/**
 * Two roles meet here: as the DTTimer listener it receives the login timeout, and as the native
 * callback registered in the constructor it receives every event the native client raises. Because
 * getInstance creates only one instance, only one callback is registered with TpClientForJNI.
 */
public class TpClient implements DTTimer.TimerListener, TpClientForJNI.TpClientCallback {
    /**
     * Several methods take an int parameter that is also named tag. That parameter hides this
     * field, so those methods log with TpClient.tag to reach the real log tag.
     */
    private static String tag = "TpClient";

    /**
     * Sample rates in hertz. setCallInfo passes the literal 16000 unless the device config enables
     * the 44 kHz path; in that case it passes the config's own output rate, not
     * SAMPLE_RATE_HZ_44100.
     */
    public static final int SAMPLE_RATE_HZ_16000 = 16000;
    public static final int SAMPLE_RATE_HZ_44100 = 44100;

    /**
     * Message ids already counted by the "nativeSendMessage" analytics event, kept as decimal
     * strings, because the ack callback looks them up as messageId + "". Each id is tracked once
     * and removed on its first ack, so a repeated ack sends no second analytics event.
     */
    Set<String> lastSendMsgIdSet = new HashSet<>();
    /**
     * This is a field initializer, so it runs once per instance before the constructor body and
     * reads DTApplication's context through getMessagePatchDelayTime. DTApplication must therefore
     * exist before getInstance is first called. The value is the step in milliseconds that
     * onMessageIn adds for each offline message. For example, a device reporting 2200 MB falls in
     * the 2000–2500 band and gets 50.
     */
    private long delayTimeSec = getMessagePatchDelayTime();
    /**
     * Running delay in milliseconds for the next offline message. It starts at 200 and grows by
     * delayTimeSec for each offline message. With a step of 100, the first message is posted at
     * 300 ms and the second at 400 ms. Each delivered message takes its step back off, so once a
     * batch has been delivered the next one starts from 200 again.
     */
    private long delayTime = 200;
    /**
     * Counts offer-event uploads that were actually sent, not calls to reportOfferEvents.
     * onReportOfferEventsResponse decrements it once per response.
     */
    private int requestCount = 0;

    /**
     * Static accessor used by the delayed Runnable in onMessageIn. It returns whatever the
     * constructor stored, which is null when the application had no TpEventHandlerFactory.
     */
    public static TpEventHandler getTpEventHandler(TpClient tp) {
        return tp.mTpEventHandler;
    }

    public static String getTag() {
        return tag;
    }

    /**
     * Only setCallInfo changes this, and only when nativeSetCallInfo returns 0. A failed call
     * keeps the previous value, and the value starts at 0, so getVolumeMode and getAudioMode
     * report the Java mode until a call succeeds.
     */
    private static int mAudioMethodMode = 0;//1:JNI 0:java


    /**
     * Reports the result of NativeLoader.INSTANCE.init from the static block. init(String) does
     * nothing at all while this is false.
     */
    public static Boolean isLoaded() {
        return isLoaded;
    }

    public static int getAudioMethodMode() {
        return mAudioMethodMode;
    }

    /**
     * Maps the audio method to an AudioManager stream. Mode 0 gives STREAM_MUSIC, and any other
     * value, which setCallInfo only ever sets to 1, gives STREAM_VOICE_CALL.
     */
    public static int getVolumeMode() {
        return mAudioMethodMode == 0 ? AudioManager.STREAM_MUSIC : AudioManager.STREAM_VOICE_CALL;
    }

    /**
     * Reads the same field as getVolumeMode, so the two always switch together. Mode 0 gives
     * MODE_IN_COMMUNICATION and any other value gives MODE_IN_CALL.
     */
    public static int getAudioMode() {
        return mAudioMethodMode == 0 ? AudioManager.MODE_IN_COMMUNICATION : AudioManager.MODE_IN_CALL;
    }

    // Restores the core config file from its backup when it is missing or empty.
    private void checkJuCoreConfigFile() {
        // The restore runs only while AccountManager2 reports a connection; otherwise the method
        // returns without touching files. Both paths are built under DTSystemContext's document
        // home folder, and the backup file name has no extension.
        if (AccountManager2.getInstance().isConnected()) {
            try {
                String juCoreConfigFilePath = String.format("%s/coreconfigex.bin", DTSystemContext.getDocumentHomeFolder());
                String corConfigBackupPath = String.format("%s/coreconfigexbackup",
                        DTSystemContext.getDocumentHomeFolder());
                File corConfigBackup = new File(corConfigBackupPath);
                File juCoreConfigFile = new File(juCoreConfigFilePath);
                // A config file that exists and holds at least one byte ends the method at once. A
                // missing file, or one of length 0, falls through to the backup copy.
                if (!juCoreConfigFile.exists() || juCoreConfigFile.length() == 0) {
                    TZLog.e(tag, "juCoreConfigFile is empty or length is 0");
                } else {
                    return;
                }
                // The copy runs only when the backup itself has data. If both files are empty or
                // missing, the method only logs, and the config file stays as it was.
                if (corConfigBackup.exists() && corConfigBackup.length() > 0) {
                    FileUtil.copy(corConfigBackup, juCoreConfigFile);
                } else {
                    TZLog.e(tag, "back file length is 0");
                }
            } catch (Throwable e) {
                TZLog.e(tag, "exception e = " + ExceptionUtils.getStackTrace(e));
            }
        }
    }

    private void clearOldPingDir() {
        // The value held in userId comes from getAppVersion. A null or empty value skips the whole
        // cleanup, and the ping folder is left in place.
        String userId = AccountManager2.getInstance().getAppVersion();

        if (userId == null || "".equals(userId)) {
            return;
        }
        try {
            String pingDirPath = DTSystemContext.getDocumentHomeFolder() + "/ping";
            // Each non-digit character becomes a dot before the comparison. "5.2.1" is unchanged,
            // and "5.2.1b" becomes "5.2.1.". The result is compared by DtUtil.compareVersion, and
            // only a result below zero against UrlConstants.CLEAR_PING_DIR_VERSION leads on to the
            // delete.
            userId = userId.replaceAll("[^\\d]", ".");
            if (DtUtil.compareVersion(userId, UrlConstants.CLEAR_PING_DIR_VERSION) < 0) {
                // The preference flag makes the delete happen once. It is set only after the
                // folder existed and deleteDirectory was called. When the folder is absent the
                // flag stays unset, so the same check runs again on every later init.
                boolean hasForce = SharedPreferencesUtilNeverClear.getInstance(DTApplication.getInstance()).hasForceClearPingDir();
                if (!hasForce) {
                    File pingDir = new File(pingDirPath);
                    if (pingDir.exists()) {
                        FileUtil.deleteDirectory(pingDirPath);
                        SharedPreferencesUtilNeverClear.getInstance(DTApplication
                                .getInstance()).setForceClearPingDir(true);
                    }
                }
            }
        } catch (Throwable e) {
        }
    }

    /**
     * Both tests are case-insensitive substring matches through StringUtils.indexOfIgnoreCase, and
     * both must hit. A short pattern therefore matches longer names: model pattern "SM-N900" also
     * matches "SM-N9005" and "SM-N900T", and manufacturer "LG" also matches "LGE".
     */
    private boolean isDeviceUseJniMode(String manufacturer, String model) {
        return StringUtils.indexOfIgnoreCase(android.os.Build.MANUFACTURER, manufacturer) != -1
                && StringUtils.indexOfIgnoreCase(android.os.Build.MODEL,
                model) != -1;
    }

    /**
     * This declaration comes before the static block, so its false initializer runs first and the
     * block's result overwrites it. If the block were placed above this line, the initializer
     * would run after it and reset the flag to false.
     */
    private static Boolean isLoaded = false;

    static {
        // Runs when the class is first used, before NativeLoader init receives the DTApplication
        // instance. DTApplication.getInstance() must therefore already return the application when
        // TpClient is first touched.
        DTSystemContext.getInstance();
        isLoaded = NativeLoader.INSTANCE.init(DTApplication.getInstance());
    }

    /**
     * volatile makes the double-checked locking in getInstance work: a thread that sees a non-null
     * value also sees a fully built instance.
     */
    private static volatile TpClient sTpClient = null;
    /**
     * At most one login timeout exists at a time. scheduleConnectingTimer replaces it,
     * destoryConnectingTimer clears it, and onTimer acts only on the current one.
     */
    private DTTimer mConnectingTimer;
    /**
     * Bridge to the native client. Almost every call passes tpClientJNI.getmPtr() as the handle of
     * the native client instance.
     */
    private TpClientForJNI tpClientJNI = TpClientForJNI.INSTANCE;
    /**
     * Caches the value getNetworkID returns, so it is fetched from the native side at most once
     * while it is non-null.
     */
    private String mNetworkId;
    /**
     * Caches the device id. getDeviceId asks the native side again whenever this is still null or
     * empty.
     */
    private String mDeviceId;
    private Context mContext;
    // event handler
    private TpEventHandler mTpEventHandler;
    private DeliverFailedMessageCache mMessageDeliverMgr;
	/**
	 * Holds only the most recent placement type given to getAdOfferWall. onRestCallResponse passes
	 * it along with the 2089 result, so overlapping offer-wall requests all report the latest
	 * value.
	 */
	private int mPlacementType = 0;

    /**
     * Order inside the constructor: the handler comes from the app factory and stays null if there
     * is no factory. The message cache is created before this object is registered as a native
     * callback, so acks and logins that arrive early find the cache.
     */
    private TpClient() {
        TpEventHandlerFactory appFactory = DTApplication.getInstance().getAppFactory();
        if (appFactory != null) {
            mTpEventHandler = appFactory.createTpEventHandler();
        }

        mMessageDeliverMgr = new DeliverFailedMessageCache();
        tpClientJNI.addNativeCallback(this);
    }

    /**
     * Double-checked locking. The first null test avoids locking on every call, and the second
     * one, made under the class lock, stops two threads from each creating an instance.
     */
    public static TpClient getInstance() {
        if (sTpClient == null) {
            synchronized (TpClient.class) {
                if (sTpClient == null) {
                    sTpClient = new TpClient();
                }
            }
        }
        return sTpClient;
    }

    public static int getBuildType() {
        // Static, so it can be called before an instance exists. init, getPstnInfoBus,
        // isInDN1Environment and setUserSetting treat the value 1 specially.
        return TpClientForJNI.nativeGetBuildType();
    }

    public final long allocTrackCode(int count) {
        return tpClientJNI.nativeAllocTrackCode(tpClientJNI.getmPtr(), count);
    }

    public final long allocMessageId() {
        return tpClientJNI.nativeAllocMessageId(tpClientJNI.getmPtr());
    }

    /**
     * Any earlier timer is stopped first, so calling login again restarts the 60000 ms window
     * instead of leaving two timers running. When the timer fires, onTimer handles it.
     */
    private void scheduleConnectingTimer() {
        destoryConnectingTimer();
        TZLog.d(tag, "scheduleConnectingTimer");
        mConnectingTimer = new DTTimer(60000, false, this);
        mConnectingTimer.start();
    }

    /**
     * Setting the field to null after stop makes the equals test in onTimer fail for a stale
     * timer. Calling this when no timer exists does nothing.
     */
    private void destoryConnectingTimer() {
        if (mConnectingTimer != null) {
            TZLog.d(tag, "destoryConnectingTimer");
            mConnectingTimer.stop();
            mConnectingTimer = null;
        }
    }

    /**
     * A null command is replaced by a default DTGetPrivateNumberListCmd, so the request for action
     * 2051 is still sent.
     */
    public final void GetPrivateNumberList(DTGetPrivateNumberListCmd cmd) {
        if (cmd == null) {
            TZLog.w(tag, "GetPrivateNumberList: cmd is null, creating default cmd");
            cmd = new DTGetPrivateNumberListCmd();
        }
        TZLog.i(tag, "GetPrivateNumberList ");
        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 2051, cmd);
    }

    public final void SetDataUsageMonitorNetworkType(int type) {
        tpClientJNI.nativeSetDataUsageMonitorNetworkType(tpClientJNI.getmPtr(), type);
    }

    public final void ActivateReplacePrimaryPhoneNumber(DTActivateReplacePrimaryPhoneNumberCmd cmd) {
        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 2131, cmd);
    }

    public final void ValidateInviteBonus(DTValidateInviteBonusCmd cmd) {
        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 1286, cmd);
    }


    public final void UploadAdData(DTUploadAdDataCmd cmd) {
        RestCallSender.send(7, cmd);
    }

    public void RequestPhoneNumberInfo(RequestPhoneNumberInfoCmd cmd) {
        RestCallSender.send(651, cmd);

    }

    public final void SendToInvitee(DTSendToInviteeCmd cmd) {
        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 1034, cmd);
    }

    /**
     * The favorite-user requests use actions 2144, 2145 and 2146. Their results come back through
     * onRestCallResponse branches with the same numbers, cast to the add, delete and list response
     * types.
     */
    public void AddFavoriteDTUser(DTAddFavoriteUserCmd cmd) {
        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 2144, cmd);
    }

    public void DeleteFavoriteDTUser(DTDeleteFavoriteUserCmd cmd) {
        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 2145, cmd);
    }

    public void GetFavoriteUserList(DTGetFavoriteUserListCmd cmd) {
        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 2146, cmd);
    }

    /**
     * Actions 2148, 2149 and 2147 return through onRestCallResponse as plain DTRestCallBase
     * results, each to its own upload handler method.
     */
    public void UploadFacebookInfo(DTUploadFacebookInfoCmd cmd) {
        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 2148, cmd);
    }

    public void UploadPackageInfo(DTUploadPackageInfoCmd cmd) {
        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 2149, cmd);
    }

    public void UploadSimInfo(DTUploadSimInfoCmd cmd) {
        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 2147, cmd);
    }

    public final void activate(DTActivationCmd cmd) {
        // cmd.confirmCode is read here, so a null command throws before the native request for
        // action 257 is made.
        String.format("confirm Code(%d)", cmd.confirmCode);
        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 257, cmd);
    }

    public final void activateAccountKit(DtActivateAccountKitCmd cmd) {
        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 2307, cmd);
    }

    public final void activateDevice(DTActivationCmd cmd) {
        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 777, cmd);
    }

    public final void activateEmail(DTActivationCmd cmd) {
        // The whole command is written to the debug log through toString before it is sent as
        // action 774.
        TZLog.d(tag, "activateEmail : " + cmd.toString());
        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 774, cmd);
    }

    public final void activateEmailDirectly(DTActivationEmailDirectlyCmd cmd) {
        TZLog.d(tag, "activateEmailDirectly : " + cmd.toString());
        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 775, cmd);
    }

    public final void activateEmailLater(DTActivateEmailLaterCmd cmd) {
        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 780, cmd);
    }

    public final void activateEmailReplace(DTActivateEmailLaterCmd cmd) {
        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 2153, cmd);
    }

    public final void activatePassword(DTActivationPasswardCmd cmd) {
        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 565, cmd);
    }

    public final void activatePhoneNumber(DTActivatePhoneNumberCmd cmd) {
        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 525, cmd);
    }

    public final void activatePrimaryPhoneNumberWithFacebookOrDevice(DTActivatePrimaryPhoneNumberWithFacebookOrDevice device) {
        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 1026, device);
    }

    public final void addGroup(DTAddGroupCmd cmd) {
        // The group name, public key and type are read for the log first, so a null command fails
        // before action 261 is sent.
        TZLog.d(tag, String.format("addGroup groupName(%s) publicKey(%s) groupType(%d)", cmd.groupName,
                cmd.publicKey, cmd.groupType));
        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 261, cmd);
    }

    public final void addToFriendList(DTAddToFriendListCmd cmd) {
        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 518, cmd);
    }

    /**
     * Sent through RestCallSender. Its result method, onApplyPortoutNumber, passes the answer to
     * ApplyPortoutNumberManager instead of the event handler.
     */
    public void applyPortoutNumber(DTApplyPortoutNumberCmd cmd) {
        RestCallSender.send(700, cmd);
    }

    public final void applyPstnCall(DTPstnCallRequestCmd cmd) {
        // The command tag is forced to 1, replacing whatever tag the caller set, before the
        // request for action 784.
        cmd.setCommandTag(1);
        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 784, cmd);
    }

    public void billingKeyInfo(BillingKeyInfoCmd cmd) {
        RestCallSender.send(504, cmd);
    }

    public final void bindEmailWithFacebook(DTBindEmailWithFacebookCmd cmd) {
        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 781, cmd);
    }

    public final void bindSocialAccount(DTBindSocialAccountCmd cmd) {
        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 528, cmd);
    }

    /** WeChat is not part of this app (see WeChatManager), so there is no WeChat account to bind. */
    public void bindWeChat(String openId) {
        TZLog.w(tag, "bindWeChat: WeChat binding is not available");
    }

    public void blockSearchMe(boolean blocked) {
        // The command is built here from the flag. The result, action 561, returns through
        // onRestCallResponse to onBlockSearchMeResponse.
        DTBlockSearchMeCmd cmd = new DTBlockSearchMeCmd();
        cmd.blocked = blocked;
        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 561, cmd);
    }

    public final void blockUser(DTBlockUserCmd cmd) {
        TZLog.i(tag, "block user friendUserId = " + cmd.friendUserId);
        // blockUser, unBlockUser and deleteFriendRelationship all send action 305 and differ only
        // in newVersionFlg: 3 for block, 2 for unblock and 1 for deleting the relationship.
        cmd.newVersionFlg = 3;
        RestCallSender.send(305, cmd);
    }

    public final void buyUserCallRecording(DTBuyUserCallRecordingCmd cmd) {
        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 1537, cmd);
    }

    public void canFreeTrialVoiceMail(DTRestCallBase base) {
        RestCallSender.send(905, base);
    }

    public final void cancelConferenceCall(DTConferenceCallCancelCmd cmd) {
        // The conference requests are all sent through RestCallSender: list 600, detail 601,
        // create 602, cancel 603, delete 604, modify 605, remind 606 and notify push 608.
        RestCallSender.send(603, cmd);
    }

    public final void cancelPortGoogleVoiceNumber(String phoneNumber) {
        // Action 550. Its result comes back through onRestCallResponse to
        // onCancelPortGoogleVoiceNumberResponse.
        DTCancelPortGoogleVoiceNumberCmd cmd = new DTCancelPortGoogleVoiceNumberCmd();
        cmd.phoneNumber = phoneNumber;
        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 550, cmd);
    }

    public final void changeCallMode() {
    }

    public final void changeFreeSMSMode(DTChangeFreeSMSModeCmd cmd) {
        // The requested target mode becomes the analytics label, for example "2" for targetMode 2,
        // before action 101 is sent.
        GaTracker.getInstance().sendEvent("free_sms", "free_sms_send_change_mode_request", "" + cmd.targetMode, 0L);
        RestCallSender.send(101, cmd);
    }

    public final void changeFriendNickname(int commandTag, int commandCookie, long friendUserId, String friendNickname) {
        GaTracker.getInstance().sendEvent("contact", "change_friend_nick_name", null, 0L);
        // The command carries the caller's tag and cookie so the result in onChangeFriendNickname
        // can be matched to this request. The analytics event is sent before the request.
        DTChangeFriendNicknameCmd cmd = new DTChangeFriendNicknameCmd();
        cmd.setCommandCookie(commandCookie);
        cmd.setCommandTag(commandTag);
        cmd.friendUserId = friendUserId;
        cmd.friendNickname = friendNickname;
        TZLog.i(tag, "changeFriendNickname frinedUserId = " + cmd.friendUserId + " nickName = " + cmd.friendNickname);
        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 535, cmd);
    }

    public final void checkActivatedUser(int commandCookie, int commandTag, int conditionType, String firstCondition,
                                         String secondCondition, String thirdCondition) {
        // The three conditions and their type are packed into one JSON string by
        // DTCheckActivatedUserCmd.toJsonRep. The country code comes from DTSystemContext. The
        // result, action 543, comes back through onRestCallResponse.
        String jsonCondition = DTCheckActivatedUserCmd.toJsonRep(conditionType, firstCondition, secondCondition,
                thirdCondition);
        DTCheckActivatedUserCmd cmd = new DTCheckActivatedUserCmd();
        cmd.setCommandCookie(commandCookie);
        cmd.setCommandTag(commandTag);
        cmd.jsonCondition = jsonCondition;
        cmd.countryCode = DTSystemContext.getCountryCode();
        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 543, cmd);
    }

    public void checkAdPlacementInfo(DTCheckAdPlacementInfoCmd cmd) {
        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 2096, cmd);
    }

    public final void checkBLADTypes(DTCheckBLADTypesCmd cmd) {
        TZLog.i(tag, "checkBLADTypes ");
        // Action 106. onCheckBLADTypesResponse writes the answer into AdConfig.
        RestCallSender.send(106, cmd);
    }

    public final void checkGoogleVoiceNumber(String phoneNumber) {
        // Delegates to the three-argument overload with command tag 0 and cookie 0.
        checkGoogleVoiceNumber(0, 0, phoneNumber);
    }

    public final void checkGoogleVoiceNumberPortStatus(String phoneNumber) {
        // Action 551. The result is cast to DTCheckGoogleVoiceNumberPortStatusResponse in
        // onRestCallResponse.
        DTCheckGoogleVoiceNumberPortStatusCmd cmd = new DTCheckGoogleVoiceNumberPortStatusCmd();
        cmd.phoneNumber = phoneNumber;
        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 551, cmd);
    }

    public void checkLocationRsk() {
        // The device id comes from getDeviceId, so it may come from the native side if it is not
        // cached yet. The request is action 1700.
        LocationCheckRskCmd cmd = new LocationCheckRskCmd();
        cmd.userId = AccountManager2.getInstance().getUserId();
        cmd.deviceId = getDeviceId();
        cmd.clientVersion = DtUtil.getAppVersionName();
        RestCallSender.send(1700, cmd);
    }

    public final void checkNumberStatus(DTCheckNumberStatusCmd cmd) {
        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 2053, cmd);
    }

	/**
	 * Decides whether calls use the JNI audio path; setCallInfo turns the result into 1 or 0. The
	 * order of checks matters: the first check below overrides everything else, then the socket
	 * flag from the device config is the default, and the listed device pairs can only turn it on.
	 */
	public final boolean checkUseJNI() {
		// When DeviceUtil.isAi20 is true the answer is false, whatever the config or device model
		// says.
		boolean isAi20 = DeviceUtil.isAi20();
		if(isAi20){
			return false;
		}
		boolean useJNI = DeviceConfigManager.getInstance().isVoipSocketEnabled();;
		// These two device pairs force JNI mode whether or not a device config file exists.
		if (isDeviceUseJniMode("samsung", "T599")) {
			useJNI = true;
		} else if (isDeviceUseJniMode("LG", "D801")) {
			useJNI = true;
		} else {
			// Without a device config file, these known models are forced into JNI mode.
			if (!DeviceConfigManager.getInstance().hasConfigFile()) {
				if(isDeviceUseJniMode("samsung","SM-T210R")){
					useJNI = true;
				}else if(isDeviceUseJniMode("TCT", "ALCATEL ONE TOUCH Fierce")) {
					useJNI = true;
				} else if (isDeviceUseJniMode("TCT", "ALCATEL ONE TOUCH 5020T")) {
					useJNI = true;
				} else if (isDeviceUseJniMode("samsung", "SPH-M840")) {
					useJNI = true;
				} else if (isDeviceUseJniMode("samsung", "SPH-M830")) {
					useJNI = true;
				} else if (isDeviceUseJniMode("samsung", "SPH-L720")) {
					useJNI = true;
				} else if (isDeviceUseJniMode("samsung", "SPH-L710")) {
					useJNI = true;
				} else if (isDeviceUseJniMode("samsung", "SM-T217S")) {
					useJNI = true;
				} else if (isDeviceUseJniMode("samsung","SM-T210"))	{
					useJNI = true;
				} else if (isDeviceUseJniMode("samsung","SM-N900T")) {
					useJNI = true;
				} else if (isDeviceUseJniMode("samsung","SM-N900P")) {
					useJNI = true;
				} else if (isDeviceUseJniMode("samsung","SM-N9005")) {
					useJNI = true;
				} else if (isDeviceUseJniMode("samsung","SM-N900")) {
					useJNI = true;
				} else if (isDeviceUseJniMode("samsung","SGH-T999")) {
					useJNI = true;
				} else if (isDeviceUseJniMode("samsung","SGH-M919")) {
					useJNI = true;
				} else if (isDeviceUseJniMode("samsung","SM-N900T")) {
					useJNI = true;
				} else if (isDeviceUseJniMode("samsung","SCH-R740C")) {
					useJNI = true;
				} else if (isDeviceUseJniMode("samsung","SCH-I545")) {
					useJNI = true;
				} else if (isDeviceUseJniMode("samsung","SCH-I535")) {
					useJNI = true;
				} else if (isDeviceUseJniMode("samsung","SGH-I747")) {
					useJNI = true;
				} else if (isDeviceUseJniMode("motorola","XT1080")) {
					useJNI = true;
				} else if (isDeviceUseJniMode("motorola","XT1056")) {
					useJNI = true;
				} else if (isDeviceUseJniMode("LGE","VS415PP")) {
					useJNI = true;
				} else if (isDeviceUseJniMode("LGE","LG-VS450PP")) {
					useJNI = true;
				} else if (isDeviceUseJniMode("LGE","LG-P769")) {
					useJNI = true;
				} else if (isDeviceUseJniMode("LGE","LG-MS770")) {
					useJNI = true;
				} else if (isDeviceUseJniMode("LGE","LGMS769")) {
					useJNI = true;
				} else if (isDeviceUseJniMode("LGE","LG-LS980")) {
					useJNI = true;
				} else if (isDeviceUseJniMode("LGE","LG-LG730")) {
					useJNI = true;
				} else if (isDeviceUseJniMode("LGE","LG-D415")) {
					useJNI = true;
				} else if (isDeviceUseJniMode("kyocera","Event")) {
					useJNI = true;
				} else if (isDeviceUseJniMode("kyocera","C6522N")) {
					useJNI = true;
				} else if (isDeviceUseJniMode("kyocera","C5170")) {
					useJNI = true;
				}
			}
		}
		// Stays at the DeviceConfigManager socket value unless one of the device pairs above
		// matched.
		return useJNI;
	}

	public final void checkUserActivate(DTCheckUserActivateCmd cmd) {
		// Action 201. Its result method, onCheckUserActivate, forwards to the handler's
		// onCheckRegisteredUserResponse.
		RestCallSender.send(201, cmd);
	}

	public void checkin(DTRestCallBase cmd) {
		// checkin and checkinHistory use RestCallSender actions 1001 and 1003. getCheckinHistory
		// and getCheckinLevel use native actions 2136 and 2135 instead.
		RestCallSender.send(1001, cmd);
	}

	public void checkinHistory() {
		DTRestCallBase cmd = new DTRestCallBase();
		RestCallSender.send(1003, cmd);
	}

	public final void chooseDialInNumber(String countryCode, String areaCode, String phoneNumber, int option, int tag, int cookie)
	{
		// The tag parameter hides the field, so the log uses TpClient.tag. The option argument
		// becomes phoneType, and tag and cookie are set on the command for matching the reply.
		TZLog.d(TpClient.tag, "chooseDialInNumber countryCode = " + countryCode + " areaCode = " + areaCode + " phoneNumber = " + phoneNumber);
		DTChooseDialInNumberCmd cmd = new DTChooseDialInNumberCmd();
		cmd.setCommandTag(tag);
		cmd.setCommandCookie(cookie);
		cmd.countryCode = countryCode;
		cmd.areaCode = areaCode;
		cmd.phoneNumber = phoneNumber;
		cmd.phoneType = option;
		tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 793, (Object) cmd);
	}

	public final void claimMissingCredit(DTSuperOfferWallObject offerItem) {
		// The offer item is turned into a JSON string by DTClaimMissingCreditCmd.toJsonRep, and
		// that string is the only payload of action 2086.
		String session = DTClaimMissingCreditCmd.toJsonRep(offerItem);
		DTClaimMissingCreditCmd cmd = new DTClaimMissingCreditCmd();
		cmd.jsonRep = session;
		tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 2086, (Object) cmd);
	}

	public void cleanClickedOffer(DTCleanClickedOfferCmd cmd) {
		tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 2100, (Object) cmd);
	}

	public void clientInfo() {
		// Nothing is sent while the network monitor reports the network unreachable. The method
		// only logs, and it does not retry on its own.
		TZLog.i(tag, " apply  ClientInfo");
		if (DTApplication.getInstance().getNetworkMonitor().isReachable()) {
			DTRestCallBase cmd = new DTRestCallBase();
			RestCallSender.send(1004, cmd);
		} else {
			TZLog.i(tag, " apply  ClientInfo error");
		}
	}

	public void commonRestCall(DTCommonRestCallCmd cmd) {
		// Action 2304. The result comes back through onRestCallResponse, which passes it to
		// onCommonRestCallResponse and then to RestCallSender.onCommonRestCallResponse.
		tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 2304, (Object) cmd);
	}

	public void commonReward(New3CommonRewardCmd cmd) {
		RestCallSender.send(2001, cmd);
	}

	public final void completeAD(DTLotteryCompleteADCmd _cmd) {
		// Gson is used here only to write the command into the log. The request is action 852.
		// lotteryTaskComplete sends the same command type as action 3202.
		Gson gson = new Gson();
		TZLog.i("AppWallActivity", "completeAD cmd=" + gson.toJson(_cmd));
		RestCallSender.send(852, _cmd);
	}

	public final void createConferenceCall (DTConferenceCallCreateCmd cmd) {
		RestCallSender.send(602, cmd);
	}

	public final boolean createContentContentObject (int url_type, int tran_type, int request_version)
    {
		// Returns the native result at once; onContentObjectCreate reports the created object
		// through the callback.
		return tpClientJNI.nativeCreateContentObject(tpClientJNI.getmPtr(), url_type, tran_type, request_version);
    }

	public void createGPInAppOrder(DTGPCreateInAppOrderCmd cmd) {
		RestCallSender.send(3, cmd);
	}

	public void createGPSubsOrder(DTGPCreateSubsOrderCmd cmd) {
		RestCallSender.send(2102, cmd);
	}

	public BackupFileInfo[] createListRequest(String requestUrl, String requestMethod, String tagCookie) {
		// A synchronous native call: the array comes straight from the native side and is not
		// delivered through a callback.
		return tpClientJNI.nativeCreateListRequest(tpClientJNI.getmPtr(),requestUrl, requestMethod, tagCookie);
	}

	public String createStorageSpaceRootUrl(String hostApi) {
		return tpClientJNI.nativeCreateStorageSpaceRootUrl(tpClientJNI.getmPtr(),hostApi);
	}

	public final void deactivateSpecifiedDevice(int cookie, int tag, String deviceId) {
		// Action 544. The result comes back through onRestCallResponse to
		// onDeactivateSpecifiedDeviceResponse.
		DTDeactivateSpecifiedDeviceCmd cmd = new DTDeactivateSpecifiedDeviceCmd();
		cmd.setCommandCookie(cookie);
		cmd.setCommandTag(tag);
		cmd.deviceId = deviceId;
		tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 544, (Object) cmd);
	}

	public final void deactiveOthers(DTDeactiveOthers cmd) {
		tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 513, (Object) cmd);
	}

	public final void deactiveSelf(DTDeactiveSelf cmd) {
		tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 512, (Object) cmd);
	}

	public final void delWebOfflineMessageByTime(DTDelWebOfflineMessageByTimeCmd cmd) {
		tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 1793, (Object) cmd);
	}

	public final void deleteCallRecording(DTDeleteCallRecordingCmd cmd) {
		tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 1539, (Object) cmd);
	}

	public final void deleteConferenceCall (DTConferenceCallDeleteCmd cmd) {
		RestCallSender.send(604, cmd);
	}

	public final void deleteContact(DTDeleteContactCmd cmd) {
		tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 519, (Object) cmd);
	}

	public final boolean deleteContentObject (long contentHandle) {
		return tpClientJNI.nativeDeleteContentObject(tpClientJNI.getmPtr(), contentHandle);
	}

	public final void deleteFriendList(DTDeleteFriendList cmd) {
		tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 521, (Object) cmd);
	}

	public final void deleteFriendRelationship(int tag, int cookie, long friendUserId) {
		// Reuses DTBlockUserCmd with newVersionFlg 1 and action 305. The analytics event is sent
		// before the request.
		GaTracker.getInstance().sendEvent("contact", "delete_friend_relationship", null, 0L);
		TZLog.i(TpClient.tag, "deleteFriendRelationship friendUserId = " + friendUserId);
		DTBlockUserCmd cmd = new DTBlockUserCmd();
		cmd.setCommandCookie(cookie);
		cmd.setCommandTag(tag);
		cmd.friendUserId = friendUserId;
		cmd.newVersionFlg = 1;
		RestCallSender.send(305, cmd);
	}

	public final void deleteFriends(DTDeleteFriends cmd) {
		tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 262, (Object) cmd);
	}

	public final void deleteGroup(DTDelGroupCmd cmd) {
		tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 263, (Object) cmd);
	}

	public final void deleteMyHeadImg(DTDeleteMyHeadImgCmd cmd)
	{
		tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 533, (Object) cmd);
	}

	public final void deletePrivateNumber(DTDeletePrivateNumberCmd cmd)
	{
		// Goes through the generic restCall helper, which makes the same native call as the other
		// methods. The result returns in onRestCallResponse branch 2132.
		restCall(2132, cmd);
	}

	public final void deletePstnCallRecord(DTDeletePstnCallRecordCmd cmd)
	{
		// The transaction id list is passed to Preconditions.checkNotNull before the request for
		// action 786 is made.
		Preconditions.checkNotNull("delete Transaction list should not be null", cmd.cdrTransactionIdList);
		tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 786, (Object) cmd);
	}

	public boolean deleteStorageFiles(String fileUrl, String requestMethod, String tagCookie) {
		return tpClientJNI.nativeDeleteStorageFiles(tpClientJNI.getmPtr(),fileUrl, requestMethod, tagCookie);
	}

	public void deliverGPPurchase(DTGPDeliverPurchaseCmd cmd) {
		RestCallSender.send(6, cmd);
	}

	public final void disconnect() {
		tpClientJNI.nativeDisconnect(tpClientJNI.getmPtr());
	}

	public final void downloadGroup(DTDownloadGroupCmd cmd) {
		TZLog.i(TpClient.tag, "downloadGroup is called");
		tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 270, (Object) cmd);
	}

	public final void downloadHeadImg(DTDownloadHeadImgCmd cmd) {
		// cmd.userID is read for the log, so a null command fails before action 275 is sent.
		TZLog.d(TpClient.tag, "downloadHeadImg userId = " + cmd.userID);
		tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 275, (Object) cmd);
	}

	public final void downloadProfile(DTDownloadProfileCmd cmd) {
		TZLog.i(TpClient.tag, "downloadProfile userId = " + cmd.userID + " requestVersion = " + cmd.requestVer + " taskId = " + cmd.taskID );
		tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 276, (Object) cmd);
	}

	public final void enableSpeaker(boolean enable) {
		tpClientJNI.nativeEnableSpeaker(tpClientJNI.getmPtr(),enable);
	}

	public final void feedbackPstnCallQuality(DTPstnCallQualityFeedbackCmd cmd) {
		// Uses an HTTP edge request instead of the native client. The caller id and network id are
		// added to the PSTN quality text, which is URL-encoded with Uri.encode and sent as the
		// json parameter.
		String path = "/pstn/feedback";
		DtRequestParams params = new DtRequestParams();
		params.add("callerId",AccountManager2.getInstance().getUserIdValue());
		params.add("networkId",this.getNetworkID());
		String info = Uri.encode(cmd.pstnCallQualityInfo);
		params.add("json",info);
		TZLog.d(TpClient.tag, "networkId="+this.getNetworkID()+", pstnCallQualityInfo="+cmd.pstnCallQualityInfo);
		// The callback only logs the response on success. No other outcome is handled here.
		DtHttpUtil.INSTANCE.edgeRequest(path, params, new DtRequestCallBack<DtBaseModel<Object>>() {
			@Override
			public void onRequestSuccessful(DtBaseModel<Object> response) {
				TZLog.i(TpClient.getTag(), "feedbackPstnCallQuality response = "+ response);
			}
		});
	}

	@Override
	public void finalize() throws Throwable {
		// Destroys the native client when this object is finalized. The finally block makes sure
		// super.finalize still runs if nativeDestroy throws.
		try {
			tpClientJNI.nativeDestroy();
		} finally {
			super.finalize();
		}
	}

	public final void findNearbyFriends(DTFindNearbyFriendsCmd cmd) {
		tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 531, (Object) cmd);
	}

	public final void findNearbyUsers(DTFindNearbyUsersCmd cmd) {
		tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 532, (Object) cmd);
	}

	public final void forwardCallRecording(DTForwardCallRecordingCmd cmd) {
		tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 1540, (Object) cmd);
	}

	public final void getAdList() {
		TZLog.i(tag, "getAdList ");
		DTGetAdListCmd cmd = new DTGetAdListCmd();
		// DtUtil.getADCountryCode() is joined with "" to turn it into the string field. The VPN
		// check fills vpnConnected with 1 or 0, and the log line runs after the request for action
		// 788 has been sent.
		cmd.countryCode = DtUtil.getADCountryCode() + "";
		TZLog.i(tag, "getAdList current country code = " + cmd.countryCode);
		cmd.clientVersion = DtUtil.getAppVersionName();
		boolean isVPNConnection = DtUtil.checkVPNConnectionByNetworkInterface();
		if(isVPNConnection) {
			cmd.vpnConnected = 1;
		} else {
			cmd.vpnConnected = 0;
		}
		tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 788, (Object) cmd);
		TZLog.d(tag, "getAdList cmd = " + cmd.toString());
	}

	public void getAdOfferWall( DTGetAdOfferwallCmd cmd,int placementType){
		// The placement type is stored before the request so that onRestCallResponse branch 2089
		// can pass it back with the result.
		mPlacementType = placementType;
		tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 2089, (Object) cmd);
	}

	public void getAdPlacementInfo(DTGetAdPlacementInfoCmd cmd) {
		tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 2098, (Object) cmd);
	}

	public final void getAppFeaturelist(int cookie, int tag) {
		// The parameter order here is cookie, then tag, while getBlockUserList takes tag, then
		// cookie. Callers must follow each signature.
		TZLog.i(TpClient.tag, "getAppFeaturelist cookie " +  cookie + " tag = " + tag);
		DTRestCallBase cmd = new DTRestCallBase();
		cmd.setCommandCookie(cookie);
		cmd.setCommandTag(tag);
		tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 790, (Object) cmd);
	}

	public final void getAutoLaunchOfferList(int cookie, int tag) {
		DTRestCallBase cmd = new DTRestCallBase();
		cmd.setCommandCookie(cookie);
		cmd.setCommandTag(tag);
		tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 542, (Object) cmd);
	}

	public final void getBlockUserList(int tag, int cookie) {
		// Parameter order is tag, then cookie. The command carries both for action 540.
		DTRestCallBase cmd = new DTRestCallBase();
		cmd.setCommandCookie(cookie);
		cmd.setCommandTag(tag);
		tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 540, (Object) cmd);
	}

	public final void getCallMode() {
	}

	public void getCheckinHistory() {
		// Action 2136. The result is cast to DTGetUserCheckinHistoryResponse in
		// onRestCallResponse.
		DTRestCallBase cmd = new DTRestCallBase();
		tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 2136, (Object) cmd);
	}

	public void getCheckinLevel() {
		// Action 2135. The result is cast to DTGetCheckinLevelResponse in onRestCallResponse.
		DTRestCallBase cmd = new DTRestCallBase();
		tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 2135, (Object) cmd);

	}

	public void getCheckinLevelInfo() {
		RestCallSender.send(1002, new DTRestCallBase());
	}

    public final void getConfigPropertyList(String key, int groupType, int needSort) {
        // The country code field is filled from DtAppInfo.getFlagCount as a decimal string, so 1
        // becomes "1". The client version comes from DtUtil.
        DTGetConfigPropertyListCmd cmd = new DTGetConfigPropertyListCmd(key, groupType, needSort);
        cmd.setClientVersion(DtUtil.getAppVersionName());
        cmd.setCountryCode(String.valueOf(DtAppInfo.getInstance().getFlagCount()));
        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 789, cmd);
    }

    public final void getConfigVersionCodeList() {
        DTRestCallBase cmd = new DTRestCallBase();
        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 2084, cmd);
    }

    public int getConnectedEdgeZoneID() {
        return tpClientJNI.nativeGetConnectedEdgeZoneID(tpClientJNI.getmPtr());
    }

    public void getCouponInfo(DTCouponCmd dtCouponCmd) {
        RestCallSender.send(2200, dtCouponCmd);
    }

    public final void getCouponList(DTGetCouponListCmd cmd) {
        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 1285, cmd);
    }

    public final void getCreditForWakeUp(DTGetCreditForWakeUpCmd cmd) {
        RestCallSender.send(708, cmd);
    }

    public final void getDailyCheckinUserInfo() {
        DTRestCallBase cmd = new DTRestCallBase();
        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 2128, cmd);
    }

    public final void getDeviceAppVersionOfUsers(ArrayList<Long> userIds, int cookie, int tag) {
        // userIds.size() is logged first, so a null list throws before the command is built. The
        // list is set on the command as given.
        TZLog.d(TpClient.tag, "getDeviceAppVersionOfUsers size=" + userIds.size());
        DTGetDeviceAppVersionOfUsersCmd cmd = new DTGetDeviceAppVersionOfUsersCmd();
        cmd.setCommandCookie(cookie);
        cmd.setCommandTag(tag);
        cmd.userIds = userIds;
        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 791, cmd);
    }

    public final void getDeviceConfig(DTGetDeviceConfigCmd cmd) {
        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 556, cmd);
    }

    public final String getDeviceId() {
        // A non-empty cached id is returned as is. A null or empty value makes every call ask the
        // native side again until a non-empty id arrives.
        if (mDeviceId != null && !"".equals(mDeviceId)) {
            return mDeviceId;
        }
        mDeviceId = tpClientJNI.nativeGetDeviceId(tpClientJNI.getmPtr());
        return mDeviceId;
    }

    public final void getDeviceList() {
        DTRestCallBase cmd = new DTRestCallBase();
        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 1027, cmd);
    }

    public final void getElraniaProductList(int type) {
        DTGetElraniaProductListCmd cmd = new DTGetElraniaProductListCmd();
        // The country is chosen from the system country code: 86 gives "CN", and any other value,
        // such as 1, gives "US". The client info comes from BillingMgr, and the request is
        // RestCallSender action 102.
        cmd.appId = "me.elrania.im";
        cmd.bid = UrlConstants.bid;
        cmd.appVersion = DtUtil.getAppVersionName();
        cmd.productType = type;
        cmd.storeType = enum_elrania_product_type.enum_elrania_product_type_android_google_play;
        cmd.isoCountryCode = (DTSystemContext.getCountryCode() == 86) ? "CN" : "US";
        cmd.clientInfo = BillingMgr.buildEncodedClientInfo();
        TZLog.d(tag, "getElraniaProductList cmd = " + cmd.toString() + " clientInfo = " + cmd.clientInfo);
        RestCallSender.send(102, cmd);
    }

    public final void getDoDailyCheckin(DTGetDoDailyCheckinCmd cmd) {
        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 2129, cmd);
    }

    public final void getFollowListInfo(DTGetFollowListInfoCmd cmd) {
        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 1030, cmd);
    }

    public void getFreeChance(DTFreeChanceCmd cmd) {
        RestCallSender.send(801, cmd);
    }

    public final void getFriendList(DTRequestFriendListCmd cmd) {
        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 259, cmd);
    }

    public final void getGPPurchaseQuota() {
        TZLog.i(tag, "getGPPurchaseQuota");
        DTGetPurchaseQuotaCmd cmd = new DTGetPurchaseQuotaCmd();
        // Tag 2 and a single type 2 are set before action 546. The result is cast to
        // DTGetPurchaseQuotaResponse in onRestCallResponse.
        cmd.setCommandTag(2);
        cmd.types.add(2);
        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 546, cmd);
    }

    public void getGPSubsStatus(DTGPSubsStatusCmd cmd) {
        RestCallSender.send(2104, cmd);
    }

    public final void getGroupHdImage(DTGetGroupHdImageCmd cmd) {
        RestCallSender.send(303, cmd);
    }

    public final void getGroupOwner(DTGetGroupOwnerCmd cmd) {
        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 280, cmd);
    }

    public void getGroupService(int cookie, int tag, int groupType) {
        // Builds the command from its arguments and hands it to
        // getGroupService(DTGetGroupServiceCmd), which sends action 558.
        TZLog.i(TpClient.tag, "getGroupService groupType is " + groupType);
        DTGetGroupServiceCmd cmd = new DTGetGroupServiceCmd();
        cmd.setCommandCookie(cookie);
        cmd.setCommandTag(tag);
        cmd.groupServiceType = groupType;
        getGroupService(cmd);
    }

    public final void getGwebInfoBus() {
        // The fields come from UrlConstants, DTSystemContext and DtUtil, with fixed storeId and
        // adpostion of 2. The request is action 105, and onGetGwebInfoBusResponse handles the
        // result.
        DTGetGwebInfoBusCmd cmd = new DTGetGwebInfoBusCmd();
        cmd.appId = UrlConstants.gwebAppId;
        cmd.storeId = 2;
        cmd.countryCode = DTSystemContext.getCountryCode();
        cmd.clientVersion = DtUtil.getAppVersionName();
        cmd.isoCC = DtUtil.getRealCountryIso();
        cmd.adpostion = 2;
        RestCallSender.send(105, cmd);
    }

    @Deprecated
    public void getInfoBeforeLogin() {
        RestCallSender.send(3020, new GetInfoBeforeLoginCmd());
    }

    public final void getInviteLink(DTGetInviteLinkCmd cmd) {
        TZLog.i(tag, "getInviteLink ");
        RestCallSender.send(2, cmd);
    }

    public final String getLoginToken() {
        return tpClientJNI.nativeGetLoginToken(tpClientJNI.getmPtr());
    }

    public final void getLotteryList(DTLotteryGetLotteryListCmd cmd) {
        RestCallSender.send(851, cmd);
    }

    // Devices with less memory wait longer before patching messages
    public long getMessagePatchDelayTime() {

        // This local delayTime hides the field of the same name. The method only returns a step;
        // it never changes the running delay that onMessageIn uses.
        long delayTime = 0;
        // Total memory in MB.
        long totalMemSize = MemoryInfoUtil.getMemorySize(DTApplication.getInstance().getApplicationContext()) / 1024 / 1024;
        // The bands run downward from 800 ms at 500 MB or less, ending with 0 ms above 3000 MB.
        // For example, a total of 1200 MB falls in the band up to 1500 and returns 400.
        if (totalMemSize <= 500) {
            delayTime = 800;
        } else if (totalMemSize <= 1000) {
            delayTime = 600;
        } else if (totalMemSize <= 1500) {
            delayTime = 400;
        } else if (totalMemSize <= 2000) {
            delayTime = 100;
        } else if (totalMemSize <= 2500) {
            delayTime = 50;
        } else if (totalMemSize <= 3000) {
            delayTime = 20;
        } else {
            delayTime = 0;
        }

        TZLog.d(tag, " delayTime=" + delayTime);
        return delayTime;
    }

    public final void getMyBalance() {
        // Builds an empty command and delegates to getMyBalance(DTGetMyBalanceCmd), which sends
        // the analytics event and action 104.
        DTGetMyBalanceCmd cmd = new DTGetMyBalanceCmd();
        getMyBalance(cmd);
    }

    public final void getNameListForCheckCompletedOffer(DTGetNameListForCheckCompletedOfferCmd cmd) {
        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 2085, cmd);
    }

    public final long getNativeClientPtr() {
        return tpClientJNI.getmPtr();
    }

    public String getNetworkID() {
        // Any non-null cached value is kept, even an empty one. This differs from getDeviceId,
        // which asks again while its cached value is empty.
        if (mNetworkId != null) {
            return mNetworkId;
        }
        mNetworkId = tpClientJNI.nativeGetNetworkID(tpClientJNI.getmPtr());
        return mNetworkId;
    }

    public final void getNetworkUsage(DTGetNetworkStats cmd) {
        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 771, cmd);
    }

    public void getNewOfferConversationRate(DTGetNewOfferConversationRateCmd cmd) {
        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 2101, cmd);
    }

    public void getNewOfferDetailInfo(DTGetNewOfferDetailInfoCmd cmd) {
        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 2099, cmd);
    }

    public final void getNewProductOrder(DTGetNewProductOrderCmd cmd) {
        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 1281, cmd);
    }

    public final void getNumberPrice(DTGetNumberPrice cmd) {
        RestCallSender.send(706, cmd);
    }

    public final void getOfferNamelist(DTGetOfferNamelistCmd cmd) {
        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 2080, cmd);
    }

    public void getOfferPackageName(DTGetOfferPackageNameCmd cmd) {
        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 2137, cmd);
    }

    public final void getOfferWallTipConfig() {
        // The fields are gathered from DtAppInfo, DtUtil, the platform OS version and
        // ToolsForTime. The overload taking a command sends a prepared one instead. Both use
        // action 555, which onRestCallResponse passes to onGetOWTipConfigResponse.
        DTGetOWTipConfigCmd cmd = new DTGetOWTipConfigCmd();
        cmd.appVersion = DtUtil.getAppVersionName();

        cmd.registerCountryCode = DtAppInfo.getInstance().getRingState();
        cmd.locateCountryCode = DtUtil.getADCountryCode();
        cmd.osVersion = Build.VERSION.RELEASE;
        cmd.timeZone = ToolsForTime.getZoneOffSet();
        cmd.lang = DtUtil.getLocaleInfo();
        cmd.md5Key = DtAppInfo.getInstance().getInviteSource();
        TZLog.d(TpClient.tag, "getOfferWallTipConfig, cmd info:" + cmd.toString());
        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 555, cmd);
    }

    public void getPhoneNumberPriceList() {
        DTGetPhoneNumberPriceListCmd cmd = new DTGetPhoneNumberPriceListCmd();
        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 563, cmd);
    }

    public final void getPstnInfoBus() {
        DTGetPstnInfoBusCmd cmd = new DTGetPstnInfoBusCmd();
        // Build type 1 selects "DN1" and any other type selects "PN1". setUserSetting uses the
        // same rule.
        if (getBuildType() == 1) {
            cmd.networkId = "DN1";
        } else {
            cmd.networkId = "PN1";
        }
        cmd.clientVersion = DtUtil.getAppVersionName();
        RestCallSender.send(107, cmd);
    }

    public final void getQueryAreaCodeByIp(DTQueryAreaCodeByIpCmd cmd) {
        RestCallSender.send(707, cmd);
    }

    public final void getRewardInvitationCode() {
        TZLog.i(tag, "getRewardInvitationCode ");
        DTGetRewardInvitationCodeCmd cmd = new DTGetRewardInvitationCodeCmd();
        RestCallSender.send(951, cmd);
    }

    public final void getSMSGateway(ArrayList<String> phoneNumbers, int cookie, int tag) {
        DTGetSMSGatewayCmd cmd = new DTGetSMSGatewayCmd();
        cmd.setCommandCookie(cookie);
        cmd.setCommandTag(tag);
        // The phone number list is set on the command as given. Tag and cookie go with action 796
        // for matching the reply.
        cmd.phoneNumberList = phoneNumbers;
        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 796, cmd);
    }

    public final void getSMSGatewayEx(DTGetSMSGatewayExCmd cmd) {
        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 560, cmd);
    }

    public final String getSignedUrl(String url) {
        // expiry time in seconds
        long expire = System.currentTimeMillis() / 1000 + 38000;
        String signedUrl = tpClientJNI.nativeGetSignedUrl(tpClientJNI.getmPtr(), "GET", url, String.valueOf(expire));
        return signedUrl;
    }

    public void getSpaceUrl(DTGetSpaceUrlCmd cmd) {
        RestCallSender.send(702, cmd);
    }

    public final void getSuperOfferwallAppIDConfigList(DTGetSuperOfferwallAppIDConfigListCmd cmd) {
        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 2087, cmd);
    }

    public final void getUserCallRecordings() {
        DTGetUserCallRecordingsCmd cmd = new DTGetUserCallRecordingsCmd();
        // The recording type is also used as the command tag, so the result can be matched by
        // type.
        cmd.type = DTGetUserCallRecordingsCmd.RECORDING_TYPE_CALLRECORDING;
        cmd.setCommandTag(cmd.type);

        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 1536, cmd);
    }

    public final void getUserHdImage(DTGetUserHdImageCmd cmd) {
        RestCallSender.send(304, cmd);
    }

    public void getUserSetting(GetUserSettingCmd cmd) {
        RestCallSender.send(654, cmd);
    }

    public final void getVirtualProductList(int productType) {
        // The fields come from DTSystemContext and BillingMgr, and requireGP is always true. The
        // command is logged with its client info before action 1296 is sent.
        DTGetVirtualProductListCmd cmd = new DTGetVirtualProductListCmd();
        cmd.virtualProductType = productType;
        cmd.productType = enum_elrania_product_type.enum_elrania_product_type_android_google_play;
        cmd.isoCountryCode = DTSystemContext.getISOCode();
        cmd.clientInfo = BillingMgr.buildEncodedClientInfo();
        cmd.requireGP = true;
        TZLog.d(tag, "getVirtualProductList cmd = " + cmd.toString() + " clientInfo = " + cmd.clientInfo);
        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 1296, cmd);
    }

    public void getWeChatAccessToken(String wechatcode) {
        GetWeChatAccessTokenCmd cmd = new GetWeChatAccessTokenCmd();
        cmd.code = wechatcode;
        RestCallSender.send(1005, cmd);
    }

    public final void getWebOfflineMessage(DTRestCallBase cmd) {
        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 1792, cmd);
    }

    public final String getXipAddress() {
        // A synchronous native query; the address is logged before it is returned.
        String xip = tpClientJNI.nativeGetXipAddress(tpClientJNI.getmPtr());
        TZLog.d(TpClient.tag, " getXipAddress xip = " + xip);
        return xip;
    }

    public DeliverFailedMessageCache getmMessageDeliverMgr() {
        return mMessageDeliverMgr;
    }

    /** A card purchase; its answer goes to CreditCardManager. */
    public final void brainTreePurchase(DTBrainTreePurchaseCmd cmd) {
        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 1290, cmd);
    }

    public final void giftSend(DTGiftSendCmd cmd) {
        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 1287, cmd);
    }

    public final void groupInvite(DTGroupInviteCmd cmd) {
        TZLog.d(TpClient.tag, "LotteryOpt, groupInvite");
        RestCallSender.send(3203, cmd);
    }

    public final void handleAppEnterBackground() {
        tpClientJNI.nativeHandleAppEnterBackground(tpClientJNI.getmPtr());
    }

    public final void handleAppEnterForeground() {
        tpClientJNI.nativeHandleAppEnterForeground(tpClientJNI.getmPtr());
    }

    public final void handleOfflineMessage(DTMessage msg) {
        // Goes straight to the handler, skipping the delay queue and the usage recording that
        // onMessageIn applies to offline messages.
        mTpEventHandler.onMessageIn(msg);
    }

    public void informMySpecificDeviceDeactivation(String deviceId) {
        TZLog.i(tag, "informMySpecificDeviceDeactivation deviceId = " + deviceId);
        // The device id string itself is passed as the payload of action 2151; no command object
        // is built.
        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 2151, deviceId);
    }

    public final void init(String one) {
        // Order matters. The ping cleanup and setting the root folder come before the config file
        // check. The build type is stored in DtAppInfo through setCreatedCount, and debug logging
        // is enabled when the build type is 1 or when the forced-log setting is on.
        if (isLoaded()) {

            clearOldPingDir();
            setRootDir(one);
            checkJuCoreConfigFile();
            int build_type = getBuildType();
            DtAppInfo.getInstance().setCreatedCount(build_type);

            if (build_type == 1) {
                TZLog.setDbg(true);
            }
            if (SharedPreferenceUtilMoreSettings.forceEnableLog()) {
                TZLog.setDbg(true);
                TZLog.i(tag, "force print log");
            }
        }
    }

    public void telbeZoCheckCountry(DTTelbeZoCheckCountryCmd cmd) {
        // The telbeZo requests use RestCallSender actions 500, 501, 502, 505, 506 and 508, and
        // their results are forwarded to matching handler methods.
        RestCallSender.send(500, cmd);
    }

    public void telbeZoCheckUserEnable(DTTelbeZoCheckUserEnableCmd cmd) {
        RestCallSender.send(506, cmd);
    }

    public void telbeZoChooseProduct(DTTelbeZoChooseProductCmd cmd) {
        RestCallSender.send(502, cmd);
    }

    public void telbeZoGetChargeHistory(DTTelbeZoGetChargeHistoryCmd cmd) {
        RestCallSender.send(505, cmd);
    }

    public void telbeZoGetProductList(DTTelbeZoGetProductListCmd cmd) {
        RestCallSender.send(501, cmd);
    }

    public void telbeZoGetPromotionCountryList() {
        RestCallSender.send(508, new DTRestCallBase());
    }

    public boolean isClientMcsRUDPEnabled() {
        // A synchronous native query. The value is logged before it is returned.
        boolean enabled = tpClientJNI.nativeIsClientMcsRUDPEnabled(tpClientJNI.getmPtr());
        TZLog.d(tag, "isClientMcsRUDPEnabled = " + enabled);
        return enabled;
    }

    public boolean isClientSecureSocketEnabled() {
        return tpClientJNI.nativeIsClientSecureSokcetEnabled(tpClientJNI.getmPtr());
    }

    public boolean isInDN1Environment() {
        // True only for build type 1. This is the same test that picks "DN1" in getPstnInfoBus and
        // setUserSetting.
        int build_type = getBuildType();
        if (build_type == 1) {
            return true;
        }
        return false;
    }

    public boolean isSocketAntiDPIEnabled() {
        return tpClientJNI.nativeIsSocketAntiDPIEnabled(tpClientJNI.getmPtr());
    }

    @Deprecated
    public final void lockSelectedNumber(final DTLockSelectedNumberCmd dTCmd) {
        // Action 2049, sent after an analytics event. Its result goes to
        // onLockSelectedNumberResponse.
        GaTracker.getInstance().sendEvent("private_phone", "private_phone_lock_select_number_cmd", null, 0L);
        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 2049, dTCmd);
    }

    public void login(DTLoginCmd cmd) {
        // The analytics label records the server address Connector is using. The timer is armed
        // before the native call for action 258, so onTimer still runs after 60 seconds if no
        // login response comes back.
        GaTracker.getInstance().trackProgramAction(
                "dt_login", "user_login", "connectingServerAddr:" + Connector.INSTANCE.getServerAddress()
        );
        scheduleConnectingTimer();
        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 258, cmd);
    }

    public final void lotteryTaskComplete(DTLotteryCompleteADCmd cmd) {
        // Sends the same command type as completeAD, but as action 3202 instead of 852.
        TZLog.d(tag, "LotteryOpt, lotteryTaskComplete");
        RestCallSender.send(3202, cmd);
    }

    public final void lotteryWinShare(DTLotteryShareCmd cmd) {
        RestCallSender.send(857, cmd);
    }

    public final void markGoogleVoiceNumberUsed(DTMarkGoogleVoiceNumberUsedCmd dtCmd) {
        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(),
                553, dtCmd);
    }

    public final void modifyConferenceCall(DTConferenceCallModifyCmd cmd) {
        // The analytics event comes before action 605. onModifyConferenceCall sends analytics
        // again for the outcome and posts the result.
        GaTracker.getInstance().sendRoutedEvent("conference", "conference_modify", null, 0L);
        RestCallSender.send(605, cmd);
    }

    public final void modifyPassword(DTModifyPasswordCmd cmd) {
        RestCallSender.send(204, cmd);
    }

    public void notifyAdServerPrepareOfferwall(DTNotifyAdserverPrepareOfferwallCmd dtCmd) {
        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(),
                2088, dtCmd);
    }

    @Override
    public final void onActivateEmailLaterResponse(DTRestCallBase response) {
        // The handler method called here is onActivateDeviceResponse, not a method with a
        // later-email name.
        mTpEventHandler.onActivateDeviceResponse(response);
    }

    @Override
    public final void onActivateEmailReplaceResponse(DTRestCallBase response) {
        mTpEventHandler.onActivateEmailReplaceResponse(response);
    }

    @Override
    public final void onActivateEmailResponse(DTActivationResponse response) {
        mTpEventHandler.onActivateEmailResponse(response);
    }

    @Override
    public final void onActivatePasswordResponse(DTActivationResponse response) {
        mTpEventHandler.onActivatePasswordResponse(response);
    }

    @Override
    public final void onActivatePhoneNumberResponse(DTRestCallBase response) {
        mTpEventHandler.onActivatePhoneNumberResponse(response);
    }

    @Override
    public final void onActivatePrimaryPhoneNumberResponse(DTRestCallBase response) {
        mTpEventHandler.onActivatePrimaryPhoneNumberResponse(response);
    }

    @Override
    public final void onActivateReplacePrimaryPhoneNumberResponse(DTRestCallBase response) {
        mTpEventHandler.onActivateReplacePrimaryPhoneNumberResponse(response);
    }

    // AccountKit
    @Override
    public final void onActivationAccountKitResponse(DTActivateAccountKitResponse response) {
        mTpEventHandler.onActivationAccountKitResponse(response);
    }

    @Override
    public final void onActivationResponse(DTActivationResponse response) {
        mTpEventHandler.onActivationResponse(response);
    }

    @Override
    public final void onAddGroupResponse(DTAddGroupResponse response) {
        mTpEventHandler.onAddGroupResponse(response);
    }

    @Override
    public final void onAddToFriendListResponse(DTAddToFriendListResponse response) {
        mTpEventHandler.onAddToFriendListResponse(response);
    }

    public void onApplyPortoutNumber(DTApplyPortoutNumberResponse resultResp) {
        // This result goes to ApplyPortoutNumberManager; mTpEventHandler does not receive it.
        ApplyPortoutNumberManager.getInstance().handleApplyPortoutResponse(resultResp);
    }

    @Override
    public final void onApplyPstnCallResponse(DTPstnCallRequestResponse response) {
        mTpEventHandler.onApplyPstnCallResponse(response);
    }

    public void onBillingKeyInfoResponse(BillingKeyInfoResponse response) {
        // Result of billingKeyInfo, action 504, forwarded to the handler.
        mTpEventHandler.onBillingKeyInfoResponse(response);
    }

    @Override
    public final void onBindSocialAccountResponse(DTRestCallBase response) {
        mTpEventHandler.onBindSocialAccountResponse(response);
    }

    public final void onBlockUnBlockUserResponse(DTBlockUserResponse response) {
        // Block, unblock and delete-relationship requests share action 305, and this one method
        // receives their results.
        mTpEventHandler.onBlockUnBlockUserResponse(response);
    }

    @Override
    public final void onBuyUserCallRecordingResponse(DTBuyUserCallRecordingResponse response) {
        mTpEventHandler.onBuyUserCallRecordingResponse(response);
    }

    /**
     * @param response contain if user can do voicemail free trail
     */
    public void onCanFreeTrialVoiceMailResponse(
            CanFreeTrialVoiceMailResponse response) {
        // Only the trial flag is copied into a new CanFreeTrialVoiceMailEvent, which is posted on
        // EventBus.getDefault(). The handler is not called.
        CanFreeTrialVoiceMailEvent event = new CanFreeTrialVoiceMailEvent();
        event.setCanFreeTrialVoiceMail(response.canFreeTrialVoiceMail);
        TZLog.i(tag, "onCanFreeTrialVoiceMailResponse " + response.canFreeTrialVoiceMail);
        org.greenrobot.eventbus.EventBus.getDefault().post(event);
    }

    /**
     * Like create and delete below, the cancel reply is wrapped in a conference event and passed
     * to EventBus.getDefault().post, not to mTpEventHandler.
     */
    public final void onCancelConferenceCall(DTConferenceCallCancelResponse response) {
        ConferenceCancelResponseEvent event = new ConferenceCancelResponseEvent();
        event.setResponse(response);
        org.greenrobot.eventbus.EventBus.getDefault().post(event);
    }

    public void onChangeCallModeResponse(DTRestCallBase response) {
        // Forwards to the handler's onChangeUserCallModeResponse, the result of
        // changeCallMode(DTChangeCallModeCmd), action 704.
        mTpEventHandler.onChangeUserCallModeResponse(response);
    }

    public final void onChangeFreeSMSMode(
            final DTFreeSMSInfoResponse resp) {
        mTpEventHandler.onChangeFreeSMSModeResponse(resp);
    }

    @Override
    public final void onChangeFriendNickname(DTRestCallBase response) {
        mTpEventHandler.onChangeFriendNicknameResponse(response);
    }

    public final void onCheckActivatedUserResponse(DTCheckActivatedUserResponse response) {
        mTpEventHandler.onCheckActivatedUserResponse(response);
    }

    public final void onCheckBLADTypesResponse(DTCheckBLADTypesResponse resp) {
        TZLog.i(tag, "onCheckBLADTypes " + resp.toString());
        // Overwrites the AdConfig black ad types and risk-region flag. onGetGwebInfoBusResponse
        // writes the same two settings, so whichever response arrives last decides them.
        AdConfig.getInstance().setBlackAdTypes(resp.blackAdTypes);
        AdConfig.getInstance().setInRiskRegion(resp.AW_isInRiskRegion);

    }

    public void onCheckInResponse(DTGetDoDailyCheckinResponse response) {
        // Success needs a non-null response with error code 0; any other case takes the failure
        // branch below.
        if ((response != null) && (response.getErrCode() == 0)) {

            TZLog.i(tag, "onCheckInResponse response =" + response.toString());
            TZLog.i(tag, "onCheckInResponse response RewardCredits=" + response.rewardCredits);
            // Mode 2 sends two analytics events: one with the reward details and one with the
            // reason.
            if (response.mode == 2) {
                GaTracker.getInstance().sendRoutedEvent("feelinglucky", "feeling_lucky_success", "isNewUser= " +
                        SharedPreferencesUtil.isNewRegisterUser() + "  time = " + DtAppInfo.getInstance().pageIndex + "rewardCreditsDouble = " + response.rewardCreditsDouble + "  reward = " + response.rewardCredits + "bDuplicated =" + response.bDuplicated
                        , 0L);
                GaTracker.getInstance().sendRoutedEvent("feelinglucky", "feeling_lucky_success", "reason" + response.getReason(), 0L);
            }

            // Every success schedules the local push with the reward credits and passes the
            // response to CheckinManager.
            ToolsForNotification.generateLocalPushForOpenElraniaCheckIn(response.rewardCredits);
            CheckinManager.handleCheckinResponse(response);

            // A user not yet marked valid is reported with behavior 5. onReportValid stores the
            // outcome and may go on to validate a saved invite code.
            if ((!SPUtilRewardInvite.readIsValidatedUser())) {
                GaTracker.getInstance().sendEvent("get_credits", "get_credits_redeem_valid_user_type",
                        "5", 0L);
                getInstance().reportValid(5);
            }

        } else {

            // The failure label holds the page index, with the error code when a response exists
            // or "response is null" when it does not.
            if (response != null) {
                GaTracker.getInstance().sendRoutedEvent("feelinglucky", "feeling_lucky_fail", "time = " + DtAppInfo.getInstance().pageIndex + "errorcode =" + response.getErrCode(), 0L);
            } else {
                GaTracker.getInstance().sendRoutedEvent("feelinglucky", "feeling_lucky_fail", "time = " + DtAppInfo.getInstance().pageIndex + " response is null", 0L);
            }
            TZLog.e(tag, "onCheckInResponse response is null");
        }
    }

    @Override
    public final void onCheckNumberStatusResponse(DTRestCallBase response) {
        mTpEventHandler.onCheckNumberStatusResponse(response);
    }

    public final void onCheckUserActivate(DTCheckActivatedUserResponse response) {
        // Forwards to the handler's onCheckRegisteredUserResponse. This is the result of
        // checkUserActivate, action 201.
        mTpEventHandler.onCheckRegisteredUserResponse(response);
    }

    @Override
    public final void onChooseDialInNumberResponse(DTRestCallBase response) {
        mTpEventHandler.onChooseDialInNumberResponse(response);
    }

    @Override
    public final void onClaimMissingCredit(DTRestCallBase response) {
        mTpEventHandler.onClaimMissingCreditResponse(response);
    }

    public final void onClientInfo(DTClientInfoResponse response) {
        mTpEventHandler.onClientInfoResponse(response);
    }

    public void onCommonRestCallResponse(DTCommonRestCallResponse response) {
        // Reached both directly and through onRestCallResponse branch 2304. Either way the result
        // is handed to RestCallSender.onCommonRestCallResponse.
        TZLog.i(tag, "onCommonRestCallResponse " + response.toString());
        RestCallSender.onCommonRestCallResponse(response);
    }

    public final void onCompleteADResponse(DTRestCallBase response) {
        // The log handles a null response, and the handler still receives the response even when
        // it is null.
        TZLog.i("AppWallActivity", "onCompleteADResponse response=" + (response == null ? "null" : response.toString()));
        mTpEventHandler.onCompleteADResponse(response);
    }

    @Override
    public final void onContentObjectCreate(int commandId, long mediaId) {
        mTpEventHandler.onContentObjectCreate(commandId, mediaId);
    }

    @Override
    public final void onContentObjectDelete(int commandId, long mediaId) {
        mTpEventHandler.onContentObjectDelete(commandId, mediaId);
    }

    public final void onCreateConferenceCall(
            DTConferenceCallCreateResponse response) {
        ConferenceCreateResponseEvent event = new ConferenceCreateResponseEvent();
        event.setResponse(response);
        org.greenrobot.eventbus.EventBus.getDefault().post(event);
    }

    public final void onCreateGPInAppOrderResponse(DTGPCreateInAppOrderResponse response) {
        mTpEventHandler.onCreateInAppOrderResponse(response);
    }

    @Override
    public final void onDeactiveResponse(DTDeactivResponse response) {
        mTpEventHandler.onDeactiveResponse(response);
    }

    @Override
    public final void onDelWebOfflineMessage(DTRestCallBase response) {
        mTpEventHandler.onDelWebOfflineMessageResponse(response);
    }

    @Override
    public final void onDeleteCallRecordingResponse(DTDeleteCallRecordingResponse response) {
        mTpEventHandler.onDeleteCallRecordingResponse(response);
    }

    public final void onDeleteConferenceCall(
            DTConferenceCallDeleteResponse response
    ) {
        ConferenceDeleteResponseEvent event = new ConferenceDeleteResponseEvent();
        event.setResponse(response);
        org.greenrobot.eventbus.EventBus.getDefault().post(event);
    }

    @Override
    public final void onDeleteContactResponse(DTRestCallBase response) {
        mTpEventHandler.onDeleteContactResponse(response);
    }

    @Override
    public final void onDeleteFriendListResponse(DTRestCallBase response) {
        mTpEventHandler.onDeleteFriendListResponse(response);
    }

    @Override
    public final void onDeleteFriendRelationship(DTRestCallBase response) {
        // Only logs at error level; this result is not forwarded to the handler.
        TZLog.e(tag, "onDeleteFriendRelationship");
    }

    @Override
    public final void onDeleteFriendsResponse(DTDeleteFriendsResponse response) {
        mTpEventHandler.onDeleteFriendsResponse(response);
    }

    @Override
    public final void onDeleteGroupResponse(DTDelGroupResponse response) {
        mTpEventHandler.onDeleteGroupResponse(response);
    }

    @Override
    public final void onDeleteMyHeadImageResponse(DTDeleteMyHeadImgResponse response) {
        mTpEventHandler.onDeleteMyHeadImageResponse(response);
    }

    @Override
    public final void onDeletePstnCallRecordResponse(DtPstnCallDeleteRecordResponse response) {
        mTpEventHandler.onDeletePstnCallRecordResponse(response);
    }

    public final void onDeliverGPPurchaseResponse(DTGPDeliverPurchaseResponse response) {
        mTpEventHandler.onDeliverPurchaseResponse(response);
    }

    @Override
    public final void onDeviceActivation(String platform, String email, long userId) {
        mTpEventHandler.onDeviceActivation(platform, email, userId);
    }

    @Override
    public final void onDeviceBindSocial(long userId, int socialType, long socialId,
            boolean bindFlag) {
        mTpEventHandler.onDeviceBindSocial(userId, socialType, socialId, bindFlag);
    }

    @Override
    public final void onDeviceDeActive(String key, String versionString, int priority) {
        mTpEventHandler.onDeviceDeActive(key, versionString, priority);
    }

    @Override
    public final void onDevicePresenceChanged(long uid, String key, int priority,
            int validityTimer) {
        mTpEventHandler.onDevicePresenceChanged(uid, key, priority, validityTimer);
    }

    @Override
    public final void onDownloadGroupResponse(DTDownloadGroupResponse response) {
        mTpEventHandler.onDownloadGroupResponse(response);
    }

    @Override
    public final void onDownloadHeadImgCmdResponse(DTDownloadHeadImgResponse response) {
        mTpEventHandler.onDownloadHeadImgResponse(response);
    }

    @Override
    public final void onDownloadProfileResponse(DTDownloadProfileResponse response) {
        mTpEventHandler.onDownloadProfileResponse(response);
    }

    @Override
    public final void onFindNearbyFriendsResponse(DTFindNearbyFriendsResponse response) {
        mTpEventHandler.onFindNearbyFriendsResponse(response);
    }

    @Override
    public final void onFindNearbyUsersResponse(DTFindNearbyUsersResponse response) {
        mTpEventHandler.onFindNearbyUsersResponse(response);
    }

    @Override
    public final void onFollowerListIndication(short currentFansCount, short totalFansCount,
            short offset, int userId) {
        mTpEventHandler.onFollowerListIndication(currentFansCount, totalFansCount, offset, userId);
    }

    @Override
    public final void onForwardCallRecordingResponse(DTForwardCallRecordingResponse response) {
        mTpEventHandler.onForwardCallRecordingResponse(response);
    }

    @Override
    public final void onFriendActivation(long friendUserId, String key, String email,
            boolean bActive) {
        mTpEventHandler.onFriendActivation(friendUserId, key, email, bActive);
    }

    @Override
    public final void onFriendBindSocial(long userId, long friendUserId, int socialType,
            String key, boolean bindFlag) {
        mTpEventHandler.onFriendBindSocial(userId, friendUserId, socialType, key, bindFlag);
    }

    @Override
    public final void onGetAdListResponse(DTGetAdListResponse response) {
        mTpEventHandler.onGetAdListResponse(response);
    }

    @Override
    public final void onGetAppFeatureListResponse(DTGetAppFeatureListResponse response) {
        mTpEventHandler.onGetAppFeatureListResponse(response);
    }

    @Override
    public final void onGetAutoLaunchOfferList(DTGetAutoLaunchOfferListResponse response) {
        mTpEventHandler.onGetAutoLaunchOfferListResponse(response);
    }

    @Override
    public final void onGetBlockUserList(DTGetBlockUserListResponse response) {
        mTpEventHandler.onGetBlockUserListResponse(response);
    }

    public void onGetCallModeResponse(DTRestCallBase response) {
        // Forwards to the handler's onGetCallSettingResponse. This is the result of
        // getCallMode(DTGetCallModeCmd), action 703.
        mTpEventHandler.onGetCallSettingResponse(response);
    }

    @Override
    public final void onGetConfigPropertyListResponse(DTGetConfigPropertyListResponse response) {
        mTpEventHandler.onGetConfigPropertyListResponse(response);
    }

    @Override
    public final void onGetConfigVersionCodeListResponse(
            DTGetConfigVersionCodeListResponse response) {
        mTpEventHandler.onGetConfigVersionCodeListResponse(response);
    }

    @Override
    public final void onGetCouponListResponse(DTGetCouponListResponse response) {
        mTpEventHandler.onGetCouponListResponse(response);
    }

    public final void onGetCreditForWakeUpResponse(DTGetCreditForWakeUpResponse response) {
        mTpEventHandler.onGetCreditForWakeUpResponse(response);
    }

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
        // Forwards to the handler method onGetAppProductListResponse.
        mTpEventHandler.onGetAppProductListResponse(response);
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

        // The ad settings are written first, so the loop and the list setters below run against
        // the updated AdConfig.
        AdConfig.getInstance().setBlackAdTypes(response.blackAdTypes);
        AdConfig.getInstance().setInRiskRegion(response.AW_isInRiskRegion);
        AdConfig.getInstance().setLocationReward(response.mLocationReward);

        if (null != response.getAppUpgradeInfoResponse){
            // Embedded upgrade info is passed through onRestCallResponse as action 557, which
            // casts it to DTGetAppUpgradeInfoResponse for the handler.
            onRestCallResponse(557, response.getAppUpgradeInfoResponse);
        }

        if (null != response.getConfigVersionCodeListResponse){
            onGetConfigVersionCodeListResponse(response.getConfigVersionCodeListResponse);
        }

        // The block version code is forwarded every time, together with the response's error code,
        // whether or not the other parts were present.
        mTpEventHandler.onGetBlockVersionCodeResponse(response.getErrCode(), response.blockVersionCode);

        // Each known ad type sends one analytics event and any other type is only logged. For
        // example, [17, 5] sends the event for 17 and logs 5.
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

        // A list that is null in the response leaves the previous list in place.
        if (null != response.msgListPageADList) {
            AdConfig.getInstance().getNonIncentiveAdList().setMsgListPageDynamicAdList(response.msgListPageADList);
        }

        if (null != response.callEndADList) {
            AdConfig.getInstance().getNonIncentiveAdList().setCallEndDynamicAdList(response.callEndADList);
        }

        TZLog.i(tag, "onGetGwebInfoBusResponse dynamicADList = " + response.dynamicADList);
        // The dynamic ad list must also be non-empty. An empty string keeps the previous list.
        if (null != response.dynamicADList && response.dynamicADList.length() > 0) {
            AdConfig.getInstance().getNonIncentiveAdList().setDynamicAdList(response.dynamicADList);
        }

        // The video list is also copied into the static field of the QA settings activity.
        if (!TextUtils.isEmpty(response.dynamicVideoAdList)) {
            VideoInterstitialConfig.getInstance().setDynamicVideoAdList(response.dynamicVideoAdList);
            QATestChangeConfigurationsActivity.etConfiguration_dynamic_video_list_origin = response.dynamicVideoAdList;
        }
        // The reload runs after the list setters above, so it sees the lists this response just
        // set.
        NonIncentiveAdListManager.getInstance().reloadAdLists();
        // The invite step is updated only when the response carries one.
        if (!StringUtils.isEmpty(response.inviteStepForBonus)) {
            InviteFriendMgr.getInstance().setInviteStep(response.inviteStepForBonus);
        }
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
        // The embedded free-SMS info and group service parts are forwarded only when present.
        if (null != response.freeSMSInfoResponse) {
            TZLog.i(tag, "onGetPstnInfoResponse freeSMSInfoResponse " + response.freeSMSInfoResponse.toString());
            mTpEventHandler.onRequestFreeSMSInfoResponse(response.freeSMSInfoResponse);
        }

        if (null != response.getGroupServiceResponse) {
            TZLog.i(tag, "onGetPstnInfoResponse getGroupServiceResponse " + response.getGroupServiceResponse.toString());
            mTpEventHandler.onGetGroupServiceResponse(response.getGroupServiceResponse);
        }

        // updateSupportBics is called even when the list is null; only the log line below depends
        // on the null check.
        ArrayList supportBicsCountries = response.supportBicsCountryList;
        PrivatePhoneNumberManager.getInstance().updateSupportBics(supportBicsCountries);
        if (null != supportBicsCountries) {
            TZLog.i(tag, "onGetPstnInfoResponse supportBicsCountryList:" + supportBicsCountries.toString());
        } else {
            TZLog.i(tag, "onGetPstnInfoResponse supportBicsCountryList: null.");
        }
        // A user setting version newer than the stored one triggers a new request. With 3 stored
        // and 4 received, requestUserSetting runs; with 4 received and 4 stored, nothing is
        // requested.
        if (response.userSettingVersionId > SharedPreferenceUtilVariousStatus.GetUserSettingVersionId()) {
            UserSettingManager.getInstance().requestUserSetting();
        }

        // Both pay switches are copied into PhoneNumberOptimizeConfigHelper on every response.
        PhoneNumberOptimizeConfigHelper.INSTANCE.setNewPaySwitchStatus(response.newPaySwitchStatus);
        PhoneNumberOptimizeConfigHelper.INSTANCE.setShowCashPay(response.isCashPay);

        DTUserCallMode userCallMode = response.userCallMode;
        // The call mode is forwarded only when the response carries one.
        if (null != userCallMode) {
            mTpEventHandler.onGetDTUserCallModeResponse(userCallMode);
        }

    }

    @Override
    public final void onGetSMSGatewayResponse(DTGetSMSGatewayResponse response) {
        mTpEventHandler.onGetSMSGatewayResponse(response);
    }

    public void onGetSpaceUrl(DTGetSpaceUrlResponse response) {
        // The result is wrapped in a GetSpaceUrlEvent and posted on EventBus.getDefault(),
        // bypassing the handler.
        GetSpaceUrlEvent event = new GetSpaceUrlEvent();
        event.response = response;
        org.greenrobot.eventbus.EventBus.getDefault().post(event);
    }

    @Override
    public final void onGetUserCallRecordingsResponse(DTGetUserCallRecordingsResponse response) {
        mTpEventHandler.onGetUserCallRecordingsResponse(response);
    }

    public final void onGetUserHdImageResponse(DTGetUserHdImageResponse response) {
        mTpEventHandler.onGetUserHdImageResponse(response);
    }

    public void onGetUserSettingResponse(DTRestCallBase response) {
        mTpEventHandler.onGetUserSettingResponse(response);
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
        mTpEventHandler.onTelbeZoGetChargeHistoryResponse(response);
    }

    public void onTelbeZoGetProductListResponse(DTTelbeZoGetProductListResponse response) {
        mTpEventHandler.onTelbeZoGetProductListResponse(response);
    }

    public void onTelbeZoReportFailedCardInfoResponse(DTRestCallBase response) {
        mTpEventHandler.onTelbeZoResponse(response);
    }

    @Override
    public final void onLockSelectedNumberResponse(DTRestCallBase response) {
        mTpEventHandler.onLockSelectedNumberResponse(response);
    }

    @Override
    public final void onLoginResponse(DTLoginResponse response) {
        // response.errCode is read here first, so a null response would fail before the timer is
        // stopped.
        GaTracker.getInstance().trackServerResponseWithLabel("dt_login", "", "" + response.errCode, "connectingServerAddr:" + Connector.INSTANCE.getServerAddress());

        // The timer is stopped before the handler is called, so onTimer cannot send a second,
        // synthetic -3 result after the real response.
        destoryConnectingTimer();

        // Messages stored while logged out are resent only after a successful login, error code 0.
        // The cache check is a guard; the constructor always creates the cache.
        if (response.errCode == 0 && mMessageDeliverMgr != null) {
            mMessageDeliverMgr.resendFailedMessages();
        }

        // This is the only forwarding callback that checks the handler for null.
        if (mTpEventHandler != null){
            mTpEventHandler.onLoginResponse(response);
        }
    }

    public final void onLotteryWinShareResponse(DTRestCallBase response) {
        mTpEventHandler.onLotteryShareResponse(response);
    }

    @Override
    public final void onMessageDeliverAckConfirm(long messageId, boolean delivered) {

        if (lastSendMsgIdSet.contains(messageId + "")) {
            GaTracker.getInstance().trackServerResponseWithLabel("dt_msg", "delivered", delivered + "", Connector.INSTANCE.getServerAddress());
            lastSendMsgIdSet.remove(messageId + "");
        }

        TZLog.i(tag, "onMessageDeliverAckConfirm messageId = " + messageId + " delivered = " + delivered);

        // The caches are keyed by the decimal string of the id, for example 42 becomes "42".
        DTMessage message = mMessageDeliverMgr.findDeliveringMessage(String.valueOf(messageId));

        if (null == message) {
            TZLog.d(tag, String.format("onMessageDeliverAckConfirm can't find delivering message msgId(%d) ", messageId));
            // If the id is not in the delivering cache, the failed cache is tried. A successful
            // ack removes the message from it; a failed ack leaves it there, and the resend below
            // may also apply.
            message = mMessageDeliverMgr.findFailedMessage(String.valueOf(messageId));
            if (null != message){
                if (delivered) {
                    mMessageDeliverMgr.removeFailedMessage(String.valueOf(messageId));
                }
            }else{
                TZLog.e(tag, "onMessageDeliverAckConfirm can't found in deliver failed message");
            }
        }

        if (null != message){
            // The message is removed from the delivering cache in both cases. A failed delivery of
            // a message that asks for resending goes back through sendMessage, which adds it to
            // the delivering cache again, or to the failed cache if the app is logged out.
            mMessageDeliverMgr.removeDeliveringMessage(String.valueOf(messageId));
            if (!delivered && message.needResentIfDeliverFailed()) {
                TZLog.w(tag, String.format("onMessageDeliverAckConfirm deliver message type(%d) msgId(%s) failed", message.getMsgType(), message.getMsgId()));
                sendMessage(message);
            }
        }

        // The handler is told when the message was found in one of the caches, or when the id is
        // not that of a sent recall message, whose result ConversationMgr handles.
        if (null == message && ConversationMgr.getInstance().handleSendRecallMessageResult(String.valueOf(messageId))) {
            return;
        }

        // Reached for a message found in either cache and for any id that ConversationMgr does not
        // claim.
        mTpEventHandler.onMessageDelivered(messageId, delivered);
    }

    @Override
    public final void onMessageIn(final DTMessage message) {

        if (message.isOffline()) {
            TZLog.d(tag, "isOffline");

            long lastLogoutTime = UnreadManager.getInstance().getLastLogoutTime();

            // An offline message sent before the last logout is marked with read flag 3 before it
            // is delivered. For example, a message time of 100 with a last logout time of 200 gets
            // the flag.
            if (message.getMsgTime() < lastLogoutTime) {
                TZLog.d(tag, "set notify flag for message " + message.getMsgId());
                message.setIsReadFlag(3);
            }

            // Offline messages are handed on one after another with a growing delay.
            DTApplication.getInstance().getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    getTpEventHandler(TpClient.this).onMessageIn(message);
                    UsageManager.getInstance().recordMessageSent(message);
                    delayTime -= delayTimeSec;
                }
            }, delayTime += delayTimeSec);
        } else {
            TZLog.d(tag, "not is Offline");

            // Online messages go to the handler at once and are recorded by UsageManager, with no
            // delay.
            mTpEventHandler.onMessageIn(message);
            UsageManager.getInstance().recordMessageSent(message);
        }
    }

    public final void onModifyConferenceCall(DTConferenceCallModifyResponse response) {
        TZLog.i(tag, "conference modify eoorCode..." + response.getErrCode());
        // Error 0 with result 1 counts as success. Error 2503 has its own analytics event, and any
        // other error uses its code as the label. The EventBus event is posted in every case.
        if (response.getErrCode() == 0 && response.getResult() == 1) {
            GaTracker.getInstance().sendRoutedEvent("conference", "conference_modify_complete", null, 0L);
        } else if (response.getErrCode() == 2503) {
            GaTracker.getInstance().sendRoutedEvent("conference", "conference_modify_failed_max_attendees", null, 0L);
        } else {
            GaTracker.getInstance().sendRoutedEvent("conference", "conference_modify_failed", String.valueOf(response.getErrCode()), 0L);
        }
        ConferenceModifyResponseEvent event = new ConferenceModifyResponseEvent();
        event.setResponse(response);
        org.greenrobot.eventbus.EventBus.getDefault().post(event);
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
        // The event is posted in both branches. City and region are filled only when result is 1
        // and the city is not empty; otherwise listeners receive the event with those fields left
        // unset.
        QueryPrivateNumberByAreaCodeEvent event = new QueryPrivateNumberByAreaCodeEvent();
        TZLog.i(tag, "onQueryAreaCodeByIp" + response.result);
        if (response.result == 1 && !StringUtils.isEmpty(response.city)){
            event.cityName = response.city;
            event.region = response.region;
            org.greenrobot.eventbus.EventBus.getDefault().post(event);
        }else{
            org.greenrobot.eventbus.EventBus.getDefault().post(event);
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
        org.greenrobot.eventbus.EventBus.getDefault().post(event);
    }

    public final void onQueryConferenceCallList(DTConferenceCallListResponse response) {
        ConferenceListResponseEvent event = new ConferenceListResponseEvent();
        event.setResponse(response);
        org.greenrobot.eventbus.EventBus.getDefault().post(event);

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

	@Override
	public final void onRegisterEmailLaterResponse(DTRestCallBase resp){
		mTpEventHandler.onRegisterAccountResponse(resp);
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
		mTpEventHandler.onRegisterPushTokenResponse(resp);
	}

	@Override
	public final void onRegisterResponse(DTRegisterResponse resp) {
		mTpEventHandler.onRegisterResponse(resp);
	}

	/**
	 * This result bypasses mTpEventHandler and is wrapped in an event passed to EventBus.getDefault().post.
	 */
	public final void onRemindConferenceCallUsers(DTConferenceCallRemindResponse response) {
		ConferenceRemindResponseEvent responseEvent = new ConferenceRemindResponseEvent();
		responseEvent.setResponse(response);
		org.greenrobot.eventbus.EventBus.getDefault().post(responseEvent);
	}

	@Override
	public final void onReplaceRegisterPrimaryPhoneNumberResponse(DTReplaceRegisterPrimaryPhoneNumberResponse resp){
		mTpEventHandler.onReplaceRegisterPrimaryPhoneNumberResponse(resp);
	}

	public final void onReportGPPurchaseFailedResponse(DTGPPurchaseFailedResponse resp) {
		mTpEventHandler.onReportGPPurchaseFailedResponse(resp);
	}

	public void onReportOfferEventsResponse(DTReportOfferEventResponse response) {
		TZLog.i(tag, "report offer events response json : " + response.toString());
		// Each response lowers the count, and the stored list is cleared only when the count
		// reaches 0 and this last response has result 1. With two uploads in flight, the first
		// response goes from 2 to 1 and clears nothing; the second goes from 1 to 0 and clears the
		// list if it succeeded.
		if(--requestCount == 0) {
			if(response.getResult() == 1) {
				SPUtilReportOfferEvent.cleanUploadingEventList();
			}
		}
	}

	public final void onReportValid(DTReportValidResponse response) {
		TZLog.i(tag, "onReportValid:" + response.toString());
		// This runs only once per user: the validated flag is saved first, and then a stored
		// invite code, if there is one, is sent to validateRewardCode, action 952.
		if (response.getResult() == 1 && !SPUtilRewardInvite.readIsValidatedUser()) {
			SPUtilRewardInvite.saveIsValidatedUser(true);
			String validateCode = SPUtilRewardInvite.readInputInviteCode();
			if (!TextUtils.isEmpty(validateCode)) {
				GaTracker.getInstance().sendEvent("get_credits", "get_credits_redeem_auto_valid", null, 0L);
				validateRewardCode(validateCode);
			}
		}
	}

	@Override
	public void onReportVoiceEngineErrorInfo(int errorType, String errorInfo) {
		// The error is sent to GaTracker.setFlag as one composed message with false, and also
		// logged.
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
		mTpEventHandler.onRequestAppIdResponse(resp);
	}

	public final void onRequestFreeSMSInfoResponse(DTFreeSMSInfoResponse resp) {
		mTpEventHandler.onRequestFreeSMSInfoResponse(resp);
	}

	@Override
	public final void onRequestFriendListResponse(DTRequestFriendListResponse resp){
		mTpEventHandler.onRequestFriendListResponse(resp);
	}

	public void onRequestMultiRatesRateLevelAreaResponse(DTRestCallBase resp) {
		mTpEventHandler.onRequestCommonResponse(resp);
	}

	@Override
	public final void onRequestNXXList(DTRequestNXXListResponse resp){
		mTpEventHandler.onRequestNXXListResponse(resp);
	}

	public void onRequestPhoneNumberInfoResponse(DTRestCallBase resp) {
		mTpEventHandler.onRequestNumberInfoResponse(resp);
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
		// A null result is ignored. Action types not listed below are dropped without a log. Each
		// cast assumes the native side pairs that action with the named response class; a
		// different class would throw ClassCastException.
		if(resp == null) {
			return;
		}
		TZLog.d(tag, "onRestCallResponse type " + actionType);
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
			mTpEventHandler.onQueryHasPurchasedCreditsResponse((DTQueryHasPurchasedCreditsResponse)resp);
		} else if(2134 == actionType) {
			mTpEventHandler.onQueryHasMadeCallResponse((DTQueryHasMadeCallResponse)resp);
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
			// The placement type saved by the latest getAdOfferWall call goes with the result.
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
			mTpEventHandler.onClickOfferResponse(resp);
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
			// Action 2304 loops back into onCommonRestCallResponse in this class rather than going
			// to the handler.
			onCommonRestCallResponse((DTCommonRestCallResponse)resp);
		} else if(1290 == actionType) {
			me.core.app.im.manager.CreditCardManager.getInstance().onPurchaseResponse((DTBrainTreePurchaseResponse)resp);
		} else if(566 == actionType) {
			// Actions 566 and 567 share a response type but go to different handler methods: the
			// query result and the refresh result from queryRtcServerListEx.
			mTpEventHandler.onQueryRtcServerListResponse((DTQueryRtcServerListResponse)resp);
		} else if(567 == actionType) {
			mTpEventHandler.onRefreshRtcServerListResponse((DTQueryRtcServerListResponse)resp);
		}
	}

	@Override
	public final void onRewardAd(DTAdRewardResponse adReward) {
		TZLog.i(tag, "DTAdRewardResponse:" + adReward.toString());
		mTpEventHandler.onRewardAdResponse(adReward);
	}

	public final void onRewardInvitationCode(DTGetRewardInvitationResponse response) {
		TZLog.i(tag, "onRewardInvitationCode:" + response.toString());
		if(response.getResult() == 1) {
			// The code is saved only when it is not blank and the response's UserId equals
			// DtAppInfo's user id. equals is called on response.UserId, so it must be non-null
			// once the code is non-blank.
			if (!TextUtils.isEmpty(response.InvitationCode) && response.InvitationCode.trim().length() > 0 
					&& response.UserId.equals(DtAppInfo.getInstance().getUserIdValue())) {
				SPUtilRewardInvite.saveInviteCode(response.InvitationCode);
			}
		}
	}

	public final void onSMSReportResponse(DTRestCallBase resp) {
		mTpEventHandler.onSmsToAppResponse(resp);
	}

	@Override
	public final void onSearchUserResponse(DTSearchUserResponse resp){
		mTpEventHandler.onSearchUserResponse(resp);
	}

	public final void onSendAppWallReport(DTRestCallBase resp) {
		// A null result stops here with a log and is not passed to AdReportingManager.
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

	public final void onSendLoveResponse(DTRestCallBase resp) {
		// Forwards to the handler's onSendInviteSmsResponse, and then logs and sends the error
		// code as an analytics label.
		mTpEventHandler.onSendInviteSmsResponse(resp);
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
	 * Like the conference reminder, this result goes through EventBus.getDefault().post instead of the handler.
	 */
	public void onSetSpaceUrl(DTSetSpaceUrlResponse response) {
		SetSpaceUrlEvent event = new SetSpaceUrlEvent();
		event.response = response;
		org.greenrobot.eventbus.EventBus.getDefault().post(event);
	}

	public void onSetUserSettingResponse(DTRestCallBase genericResp) {
		mTpEventHandler.onSetUserSettingResponse(genericResp);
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
		mTpEventHandler.onShareAppToSocialResponse(resp);
	}

	public final void onSowOfferAdvanceResponse(DTRestCallBase resp, boolean isAdvance) {
		TZLog.e("sowOfferAdvance", resp.toString());
		// Result 1 counts as success. The label is "auto" when isAdvance is true and "manual"
		// otherwise; a failure also appends the reason.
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
		mTpEventHandler.onSyncDataResponse(resp);
	}

	@Override
	public final void onSystemContactUpdateResponse(
			DTUpdateSystemContactsResponse resp) {
		mTpEventHandler.onSystemContactUpdateResponse(resp);
	}

	@Override
	public void onTimer(DTTimer dtt) {
		// Timers other than the current connecting timer are ignored.
		if (dtt.equals(mConnectingTimer)) {
			AppConnectionManager.ConnectionStatus connectionStatus = AppConnectionManager.getInstance().getConnectionStatus();
			TZLog.d(tag, String.format("connecting time out connect status(%s)", connectionStatus.toString()));
			// If the connection attempt is still pending, it is treated as failed and a reconnect
			// is scheduled.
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
		// The upper 16 bits of duration carry a protocol value, and only protocol 0 is forwarded,
		// with the full duration. 0x00010005 gives protocol 1 and is dropped; 300 gives protocol 0
		// and is passed on.
		int protocol = (duration >> 16) & 0xFFFF;
		
		if (protocol != 0) {
			return; 
		}
		
		mTpEventHandler.onUserStatusIndication(duration, timeSinceStartup, timeSinceReboot);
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

    @Override
    public final void onUpdateGroupUsersResponse(DTUpdateGroupUsersResponse response) {
        mTpEventHandler.onUpdateGroupUsersResponse(response);
    }

    @Override
    public final void onUpdateMyHeadImgResponse(DTUpdateMyHeadImgResponse response) {
        mTpEventHandler.onUpdateMyHeadImgResponse(response);
    }

    @Override
    public final void onUpdateMyNotificationSettingResponse(DTRestCallBase response) {
        mTpEventHandler.onUpdateMyNotificationSettingResponse(response);
    }

    @Override
    public final void onUpdateSocialContactsResponse(DTUpdateSocialContactsResponse response) {
        mTpEventHandler.onUpdateSocialContactsResponse(response);
    }

    public final void onUpdateUserHdImageResponse(DTUpdateUserHdImageResponse response) {
        mTpEventHandler.onUpdateUserHdImageResponse(response);
    }

    public final void onUploadAdData(DTUploadAdDataResponse response) {
        mTpEventHandler.onUploadAdDataResponse(response);
    }

    public final void onUploadAntiFraudData(DTAntiFraudResponse response) {
        mTpEventHandler.onAntiFraudResponse(response);
    }

    public final void onUploadCallAndSmsRecords(DTUploadCallAndSmsRecordsResponse response) {
        mTpEventHandler.onUploadCallAndSmsRecordsResponse(response);
    }

    @Override
    public final void onUploadClickedOfferResponse(DTRestCallBase response) {
        mTpEventHandler.onUploadClickedOfferResponse(response);
    }

    public final void onUploadCompletedOffersByHttpResponse(DTRestCallBase response) {
        mTpEventHandler.onUploadCompletedOffersResponse(response);
    }

    @Override
    public final void onUploadCompletedOffersResponse(DTRestCallBase response) {
        mTpEventHandler.onUploadCompletedOffersResponse(response);
    }

    @Override
    public final void onUploadContactData(DTRestCallBase response) {
        mTpEventHandler.onUploadContactDataResponse(response);
    }

    public void onUploadDevicesInstalledAppsResponse(DTUploadInstallAppsInfoResponse response) {
        TZLog.i(tag, "upload instal apps response json : " + response.toString());
        // The stored upload data is deleted only on result 1; any other result keeps it for a
        // later upload.
        if (response.getResult() == 1) {
            DTAppsInfoCollectionUtil.deleteUploadingData();
        }
    }

    @Override
    public final void onUploadLocalSuperOfferwallListResponse(DTUploadLocalSuperOfferwallListResponse response) {
        mTpEventHandler.onUploadLocalSuperOfferwallListResponse(response);
    }

    @Override
    public final void onUploadMyProfileResponse(DTUploadMyProfileResponse response) {
        mTpEventHandler.onUploadMyProfileResponse(response);
    }

    @Override
    public final void onUserPresenceChanged(long requestID, int result, String resultString) {
        mTpEventHandler.onUserPresenceChanged(requestID, result, resultString);
    }

    public final void onUserPropertitesResponse(DTUserPropertitesResponse response) {
        // Result 1 with content that is neither empty nor "100" marks the lottery group as joined.
        // "100" leaves the flag untouched.
        if (response.getResult() == 1 && !TextUtils.isEmpty(response.content) && !response.content.equals("100")) {
            SharedPreferencesUtilForInvite.setIsLotteryGroupJoined(true);
        }
    }

    @Override
    public final void onValidateInviteBonusResponse(DTValidateInviteBonusResponse response) {
        mTpEventHandler.onValidateInviteBonusResponse(response);
    }

    public final void onValidateRewardCode(DTValidateRewardInviteCodeResponse response) {
        TZLog.i(tag, "onValidateRewardCode:" + response.toString());
        mTpEventHandler.onValidateRewardInviteCodeResponse(response);
    }

    public final void onVerifyAccessCode(DTVerifyAccessCodeResponse response) {
        mTpEventHandler.onVerifyAccessCodeResponse(response);
    }

    public final void onVerifyGPPurchaseDataResponse(DTGPVerifyPurchaseDataResponse response) {
        mTpEventHandler.onVerifyPurchaseDataResponse(response);
    }

    public final void onWalletGetInvitationPointCodeResponse(DTGetRewardInvitationResponse response) {
        // The same checks as onRewardInvitationCode, but the user id comes from AccountManager2
        // and the code is saved under the wallet key.
        if (response.getResult() == 1 && !TextUtils.isEmpty(response.InvitationCode) && response.InvitationCode.trim().length() > 0
                && response.UserId.equals(AccountManager2.getInstance().getUserIdValue())) {
            SPUtilRewardInvite.saveWalletPointInviteCode(response.InvitationCode);
        }
    }

    @Override
    public void onWebNotificationMessageIn(DtWebMessage msg) {
        // Web notification messages go to WebNotificationMessageManager, not to the event handler.
        WebNotificationMessageManager.handleMessage(msg);
    }

    public void oninteTopupGetPromotionCountryListResponse(
            DTTelbeZoGetPromotionCountryListResponse response) {
        mTpEventHandler.onTelbeZoGetPromotionCountryListResponse(response);
    }

    public final void orderPrivateNumber(DTOrderPrivateNumberCmd restCmd) {
        GaTracker.getInstance().sendRoutedEvent("private_phone", "private_phone_buy_order_private_number_cmd", null,
                0L);
        // The SIM country and emulator flags are filled here, replacing any values the caller set.
        restCmd.simCC = TelephonyUtil.getSimCountryIso();
        restCmd.isSimulator = DtUtil.isRunningOnEmulator();

        TZLog.i(tag, "orderPrivateNumber cmd " + restCmd.toString());

        // Only one support record is created while SupportManager.saving is true. The first order
        // records it and sets loaded to false; later orders skip this block until saving is reset
        // elsewhere.
        if (!SupportManager.getInstance().saving) {
            SupportManager.getInstance().saving = true;
            // providerId must hold a decimal integer, or Integer.parseInt throws
            // NumberFormatException and action 2050 is never sent.
            PrivatePhoneSupport sup = new PrivatePhoneSupport(SupportManager.getInstance().loaded, restCmd.payFlag, 0,
                    restCmd.phoneNumber, restCmd.coupon, "" + restCmd.specialNumberType, Integer.parseInt(restCmd.providerId),
                    0);
            sup.setPaymentType("credits");

            SupportManager.getInstance().addItem(sup);
            SupportManager.getInstance().loaded = false;
        }

        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 2050, restCmd);
    }

    public final void orderVoiceMail(DTOrderVoiceMailCmd restCmd) {
        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 1541, restCmd);
    }

    public void payPortoutCredits(DTPayPortoutCreditsCmd payPortoutCreditsCmd) {
        RestCallSender.send(2300, payPortoutCreditsCmd);
    }

    public final void portGoogleVoiceNumber(DTPortGoogleVoiceNumberCmd restCmd) {
        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 549, restCmd);
    }

    public final void postMyPositon(DTPostMyPositonCmd restCmd) {
        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 530, restCmd);
    }

    public void prepareAdPlacementInfo(DTPrepareAdPlacementInfoCmd restCmd) {
        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 2097, restCmd);
    }

    public final void prepareLocalCallInfo(int cc, String number, int localDirect, int localTec, int freeRate,
                                           String info) {
        DTPrepareLocalCallInfoCmd restCmd = new DTPrepareLocalCallInfoCmd();
        // The call details are packed into one JSON string by makeJsonRep, and that string is the
        // whole payload of action 794.
        restCmd.localCallInfo = DTPrepareLocalCallInfoCmd.makeJsonRep(cc, number, localDirect, localTec, freeRate, info);
        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 794, restCmd);
    }

    public final void privateNumberSetting(DTPrivateNumberSettingCmd restCmd) {
        GaTracker.getInstance().sendEvent("private_phone", "private_phone_mgr_setting_cmd", null, 0L);
        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 2052, restCmd);
    }

    public final void promoteGoDaprewardAd(DTAdRewardCmd restCmd) {
        RestCallSender.send(1501, restCmd);
    }

    public void promoteSkyVpnRewardAd(DTAdRewardCmd restCmd) {
        RestCallSender.send(1502, restCmd);
    }

    public final void purchaseAdvancedPlanProduct(DTPurchaseAdvancedPlanProductCmd restCmd) {
        GaTracker.getInstance().sendEvent("free_sms", "free_sms_send_purchase_unlimited_text_plan_request", null, 0L);
        RestCallSender.send(103, restCmd);
    }

    public final void purchaseTickets(DTLotteryPurchaseTicketsCmd restCmd) {
        TZLog.i(tag, "purchaseTickets");
        RestCallSender.send(850, restCmd);
    }

    public final void queryBindedEmail(DTQueryBindedEmailCmd restCmd) {
        TZLog.i(tag, "queryBindedEmail ");
        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 1029, restCmd);
    }

    public final void queryCallerNumber() {
        DTRestCallBase restCmd = new DTRestCallBase();
        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 795, restCmd);
    }

    public final void queryConferenceCallDetail(DTConferenceCallDetailCmd restCmd) {
        RestCallSender.send(601, restCmd);
    }

    public final void queryConferenceCallList(DTConferenceCallListCmd restCmd) {
        RestCallSender.send(600, restCmd);
    }

    public final void queryEmailValidated(DTQueryEmailValidatedCmd restCmd) {
        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 778, restCmd);
    }

    public final void queryHasMadePstnCall() {
        // Actions 2134 and 2133 return through onRestCallResponse as the has-made-call and
        // has-purchased-credits responses.
        DTRestCallBase restCmd = new DTRestCallBase();
        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 2134, restCmd);
    }

    public final void queryHasPurchasedCredits() {
        TZLog.i(tag, "queryHasPurchasedCredits");
        DTRestCallBase restCmd = new DTRestCallBase();
        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 2133, restCmd);
    }

    public final void queryLotteryCurrentStatistic(DTLotteryQueryCurrentStatisticCmd restCmd) {
        // The lottery requests use RestCallSender actions 850 to 857, and task status uses 3201.
        TZLog.i(tag, "queryLotteryCurrentStatistic");
        RestCallSender.send(855,
                restCmd);
    }

    public final void queryLotteryPrizeStatistic(DTLotteryQueryPrizeStatisticCmd restCmd) {
        RestCallSender.send(856,
                restCmd);
    }

    public final void queryLotteryStatus(DTLotteryQueryStatusCmd restCmd) {
        RestCallSender.send(853,
                restCmd);
    }

    public final void queryLotteryUserTaskStatus(DTLotteryUserTaskStatusCmd restCmd) {
        RestCallSender.send(3201,
                restCmd);
    }

    public final void queryPSTNCallRecord(DTQueryPSTNCallRecordCmd restCmd) {
        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 1032, restCmd);
    }

    public void queryRateInfo(DTQueryRateInfoCmd cmd) {
        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 2150, cmd);
    }

    public final void queryRegistedPhoneNumber(DTQueryRegistedPhoneNumberCmd restCmd) {
        TZLog.i(tag, "queryRegistedPhoneNumber ");
        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 527, restCmd);
    }

    public void queryRtcServerList(int sessionType, long targetSession) {
        DTQueryRtcServerListCmd restCmd = new DTQueryRtcServerListCmd();
        // The country and state fields are filled from AccountManager2 getters. The session type
        // is also the command tag, so the reply can be matched, and the result of action 566 goes
        // to onQueryRtcServerListResponse.
        restCmd.isoCountryCode = AccountManager2.getInstance().getInviteCache();
        restCmd.countryState = AccountManager2.getInstance().getAdSource();
        restCmd.sessionType = sessionType;
        restCmd.targetSession = targetSession;
        restCmd.setCommandTag(sessionType);
        TZLog.i(tag, "queryRtcServerList sessionType = " + sessionType + " isCountryCode = " + restCmd.isoCountryCode
                + " countryState = " + restCmd.countryState);
        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 566, restCmd);
    }

    public void queryRtcServerListEx(int sessionType) {
        // Differs from queryRtcServerList only in target session 0 and action 567, whose result
        // goes to onRefreshRtcServerListResponse.
        DTQueryRtcServerListCmd restCmd = new DTQueryRtcServerListCmd();
        restCmd.isoCountryCode = AccountManager2.getInstance().getInviteCache();
        restCmd.countryState = AccountManager2.getInstance().getAdSource();
        restCmd.sessionType = sessionType;
        restCmd.targetSession = 0L;
        restCmd.setCommandTag(sessionType);
        TZLog.i(tag, "queryRtcServerListEx sessionType = " + sessionType + " isCountryCode = " + restCmd.isoCountryCode
                + " countryState = " + restCmd.countryState);
        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 567, restCmd);
    }

    public final void querySocialContact(DTQuerySocialContactsCmd restCmd) {
        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 271, restCmd);
    }

    public final void querySystemContact(DTQuerySystemContactsCmd restCmd) {
        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 260, restCmd);
    }

    public final void quitGroup(DTQuitGroupCmd restCmd) {
        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 292, restCmd);
    }

    public final void reactivateGoogleVoiceNumber(DTReactivateGoogleVoiceNumberCmd restCmd) {
        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 552, restCmd);
    }

    public final void receiveLotteryPrize(DTLotteryReceivePrizeCmd restCmd) {
        RestCallSender.send(854, restCmd);
    }

    public final void recoverPassword(DTRecoverPasswordCmd restCmd) {
        RestCallSender.send(202, restCmd);
    }

    public final void register(DTRegisterCmd restCmd) {
        // register uses action 256 and registerDevice uses 776; both take a DTRegisterCmd.
        String strOsVersion = String.format("OsVersion %s deviceModel(%s)", restCmd.deviceOSVer, restCmd.deviceModel);
        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 256, restCmd);
    }

    public final void registerDevice(DTRegisterCmd restCmd) {
        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 776, restCmd);
    }

    public final void registerEmail(DTRegisterEmailCmd restCmd) {
        TZLog.d(tag, "register email: " + restCmd.toString());
        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 773, restCmd);
    }

    public final void registerEmailLater(DTRegisterEmailLaterCmd restCmd) {
        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 779, restCmd);
    }

    public final void registerEmailReplace(DTRegisterEmailLaterCmd restCmd) {
        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 2152, restCmd);
    }

    public final void registerPhoneNumber(DTRegisterPhoneNumberCmd restCmd) {
        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 524, restCmd);
    }

    public final void registerPrimaryPhoneNumberWithFacebookOrDevice(DTRegisterPrimaryPhoneNumberWithFacebookOrDevice restCmd) {
        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 1025, restCmd);
    }

    public final void registerPushToken(DTRegisterPushToken restCmd) {
        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 770, restCmd);
    }

    public final void remindConferenceCallUsers(DTConferenceCallRemindCmd restCmd) {
        GaTracker.getInstance().sendRoutedEvent("conference", "conference_remind_user", null, 0L);
        RestCallSender.send(606, restCmd);
    }

    public final void restCall(int messageType, Object param) {
        // Generic form of the native request: any action type and payload object go through
        // unchanged. deletePrivateNumber uses it.
        this.tpClientJNI.nativeRestCall(this.tpClientJNI.getmPtr(), messageType, param);
    }

    public final void replaceRegisterPrimaryPhoneNumber(DTReplaceRegisterPrimaryPhoneNumberCmd param) {
        this.tpClientJNI.nativeRestCall(this.tpClientJNI.getmPtr(), 2130, param);
    }

    public final void reportBlockInboundSMS(DTSMSReportCmd cmd) {
        RestCallSender.send(108, cmd);
    }

    public final void reportCallQualityInfo(int totalTime, String serverIP, long elraniaID, String callInfo, boolean isCaller) {
        // The ip fields are filled from AccountManager2 getters, and caller is 1 for the calling
        // side and 0 otherwise.
        JsonObject cmd = new JsonObject();
        cmd.addProperty("Duration", totalTime);
        cmd.addProperty("ElraniaId", AccountManager2.getInstance().getElraniaId());
        cmd.addProperty("OtherElraniaId", elraniaID);
        cmd.addProperty("ServerIP", serverIP);
        cmd.addProperty("CallInfo", callInfo);
        cmd.addProperty("clientIP", AccountManager2.getInstance().getAdReportContent());
        cmd.addProperty("ipCountry", AccountManager2.getInstance().getInviteCache());
        cmd.addProperty("ipRegion", AccountManager2.getInstance().getAdSource());
        cmd.addProperty("ipCity", AccountManager2.getInstance().getCampaignInfo());
        cmd.addProperty("ipISP", AccountManager2.getInstance().getReplacementUrl());
        cmd.addProperty("ipContinent", AccountManager2.getInstance().getCampaignUrl());
        cmd.addProperty("caller", isCaller ? 1 : 0);
        DtRequestParams params = new DtRequestParams();
        // The whole object is sent as one URL-encoded json parameter to the edge path
        // /uploadcallquality. Only success is logged.
        params.add("json", Uri.encode(cmd.toString()));
        DtHttpUtil.INSTANCE.edgeRequest("/uploadcallquality", params, new DtRequestCallBack<DtBaseModel<Object>>() {
            @Override
            public void onRequestSuccessful(DtBaseModel<Object> response) {
                TZLog.i(getTag(), "reportCallQualityInfo response = " + response);
            }
        });
    }

    public void reportGPPurchaseFailed(DTGPPurchaseFailedCmd cmd) {
        RestCallSender.send(5, cmd);
    }

    public void reportOfferEvents(OfferEvent offerEvent) {

        // The stored utility merges this event into the pending upload list and returns it as
        // JSON. An empty result sends nothing and leaves requestCount unchanged.
        String reportEventList = SPUtilReportOfferEvent.checkUploadingEventList(offerEvent);
        if (!TextUtils.isEmpty(reportEventList)) {
            // The count rises before the send, and onReportOfferEventsResponse lowers it once for
            // each result.
            requestCount++;

            DTReportOfferEventCmd cmd = new DTReportOfferEventCmd();
            cmd.json = reportEventList;
            cmd.deviceId = getDeviceId();
            cmd.userId = AccountManager2.getInstance().getUserIdValue();
            RestCallSender.send(902, cmd);
        }
    }

    public final void reportPstnCallEndStatusCode(DTPSTNEndCallReportCmd cmd) {
        this.tpClientJNI.nativeRestCall(this.tpClientJNI.getmPtr(), 785, cmd);
    }

    public final void reportValid(int behavior) {
        TZLog.i(tag, "reportValid behavior=" + behavior);

        DTReportValidCmd cmd = new DTReportValidCmd();
        // Action 953. onReportValid stores the validated flag when the result is 1.
        cmd.behavior = behavior;
        RestCallSender.send(953, cmd);
    }

    public final void requestAllFriendsPresence(DTRequestFriendsPresenceCmd param) {
        this.tpClientJNI.nativeRestCall(this.tpClientJNI.getmPtr(), 279, param);
    }

    public final void requestAllOfflineMessage() {
        this.tpClientJNI.nativeRequestAllOfflineMessage(this.tpClientJNI.getmPtr());
    }

    public final void requestDialInNumber(String countryCode, String areaCode, String npanxx, String nearbyAreaCodeList, int commandTag, int commandCookie) {
        // The parameter order is tag, then cookie, unlike chooseDialInNumber, which takes tag then
        // cookie after the option. Both are set on the command for action 792.
        TZLog.i(tag, "requestDialInNumber countryCode = " + countryCode + " areaCode = " + areaCode + " npanxx = " + npanxx + " commandTag = " + commandTag + " commandCookie = " + commandCookie);
        DTRequestDialInNumberCmd cmd = new DTRequestDialInNumberCmd();
        cmd.countryCode = countryCode;
        cmd.areaCode = areaCode;
        cmd.nearbyAreaCodeList = nearbyAreaCodeList;
        cmd.npanxx = npanxx;
        cmd.setCommandTag(commandTag);
        cmd.setCommandCookie(commandCookie);
        this.tpClientJNI.nativeRestCall(this.tpClientJNI.getmPtr(), 792, cmd);
    }

    public final void requestElraniaID(DTRequestElraniaID param) {
        this.tpClientJNI.nativeRestCall(this.tpClientJNI.getmPtr(), 517, param);
    }

    public final void requestFreeSMSInfo(DTRequestFreeSMSInfoCmd param) {
        RestCallSender.send(100, param);
    }

    public void requestMultiRatesRateLevelArea(MultiRatesGetRateLevelAreaCmd cmd) {
        RestCallSender.send(652, cmd);
    }

    public final void requestNXXList(DTRequestNXXListCmd param) {
        this.tpClientJNI.nativeRestCall(this.tpClientJNI.getmPtr(), 537, param);
    }

    public final void requestPrivateNumber(DTRequestPrivateNumberCmd param) {

        GaTracker.getInstance().sendEvent("private_phone", "private_phone_choose_request_private_number_cmd", null, 0l);
        // The analytics event comes before RestCallSender action 607.
        RestCallSender.send(607, param);
    }

    public final void requestSpecialNumberList(DTRequestSpecialNumberListCmd param) {
        this.tpClientJNI.nativeRestCall(this.tpClientJNI.getmPtr(), 538, param);
    }

    public final void resetNetworkUsage(DTResetNetworkStats param) {
        this.tpClientJNI.nativeRestCall(this.tpClientJNI.getmPtr(), 772, param);
    }

    public final void resignCallRecordingURL(DTResignCallRecordingURLCmd param) {
        this.tpClientJNI.nativeRestCall(this.tpClientJNI.getmPtr(), 1538, param);
    }

    public final void rewardAd(DTAdRewardCmd param) {
        // Uses the short standard-time name in US English, ignoring daylight time; a Los Angeles
        // zone gives "PST". It is stored on the command before action 541.
        String timeZone = TimeZone.getDefault().getDisplayName(false, TimeZone.SHORT, Locale.US);
        param.timeZone = timeZone;
        TZLog.i(tag, "rewardAd timeZone = " + timeZone + ",amount=" + param.amount);
        this.tpClientJNI.nativeRestCall(this.tpClientJNI.getmPtr(), 541, param);
    }

    public void searchAdReport(SearchAdReportCmd cmd) {
        TZLog.i(tag, "AdReport, report searchAdReport");
        RestCallSender.send(1007, cmd);
    }

    public void searchAdReportResponse(DTSearchAdReportResponse response) {
        TZLog.i(tag, "AdReport, searchAdReportResponse " + response.toString());
        // Result 1 marks a report type as sent by writing a preference flag. Types 8 and 9 also
        // send analytics, types 2, 3, 6 and 7 only set flags, and other types only log.
        if (response.getResult() == 1) { //成功的回调
            GaTracker.getInstance().sendRoutedEvent("appflyer_report", "appflyer_report_success", null, 0l);

            int type = response.getReportType();
            TZLog.i(tag, "AdReport, report success and reportType=" + type);
            if (type == 8) {
                GaTracker.getInstance().sendEventWithArgs("facebook_deep_link", "deeplink_upload", "Link", "BeforeActivate", "Succss");

                //上报成功后标记为true
                SPUtils.put(DTApplication.getInstance().getApplicationContext(), "sp_fb_report_file", "sp_fb_report_before_register_key", true);
            } else if (type == 9) {
                GaTracker.getInstance().sendEventWithArgs("facebook_deep_link", "deeplink_upload", "Link", "AfterActivate", "Succss");

                //上报成功后标记为true
                SPUtils.put(DTApplication.getInstance().getApplicationContext(), "sp_fb_report_file", "sp_fb_report_after_register_key", true);
            } else if (type == 2) {
                //上报成功后标记为true
                SPUtils.put(DTApplication.getInstance().getApplicationContext(), "sp_af_report_file", "sp_af_report_before_register_key", true);
            } else if (type == 3) {
                //上报成功后标记为true
                SPUtils.put(DTApplication.getInstance().getApplicationContext(), "sp_af_report_file", "sp_af_report_after_register_key", true);

            } else if (type == 6) {
                //上报成功后标记为true
                SPUtils.put(DTApplication.getInstance().getApplicationContext(), "sp_adjust_report_file", "sp_adjust_report_before_register_key", true);
            } else if (type == 7) {
                //上报成功后标记为true
                SPUtils.put(DTApplication.getInstance().getApplicationContext(), "sp_adjust_report_file", "sp_adjust_report_after_register_key", true);
            }

        } else {
            TZLog.i(tag, "AdReport, report fail");
            GaTracker.getInstance().sendRoutedEvent("appflyer_report", "appflyer_report_fail", null, 0l);

            // Failures send analytics for types 8 and 9 only, and no preference flag is written.
            if (response.getReportType() == 8) {
                GaTracker.getInstance().sendEventWithArgs("facebook_deep_link", "deeplink_upload", "Link", "BeforeActivate", "Failed");
            }
            if (response.getReportType() == 9) {
                GaTracker.getInstance().sendEventWithArgs("facebook_deep_link", "deeplink_upload", "Link", "AfterActivate", "Failed");
            }
        }
    }

    public final void searchUsers(DTSearchUsersCmd param) {
        this.tpClientJNI.nativeRestCall(this.tpClientJNI.getmPtr(), 516, param);
    }

    public final void sendActivateMsgToFristFollowers(final DTMessage message) {
        // While logged out the message goes to the failed cache and waits for onLoginResponse;
        // otherwise it is tracked as delivering before the native send, so its ack can find it.
        if (!AppConnectionManager.getInstance().isLoggedIn()) {
            TZLog.e(tag, String.format("send message type(%d) msgId(%s) when app is not logined", message.getMsgType(), message.getMsgId()));
            mMessageDeliverMgr.addFailedMessage(message);
            return;
        }
        mMessageDeliverMgr.addDeliveringMessage(message);
        this.tpClientJNI.nativeSendActivateMsgToFristFollowers(this.tpClientJNI.getmPtr(), message);
    }

    public final void sendAppWallReport(DTAppWallReportCmd cmd) {
        // A null command is logged and not sent.
        if (cmd != null) {
            TZLog.i("AppWallActivity", "upload impression sendAppWallReport cmd.json=" + cmd.json);
            RestCallSender.send(750, cmd);
        } else {
            TZLog.i("AppWallActivity", "upload impression sendAppWallReport cmd=null");
        }
    }

    public void sendConferenceCallNotityPush(DTConferenceCallNotifyPushCmd cmd) {
        RestCallSender.send(608, cmd);

    }

    //這個方法不走消息本機丟失順序邏輯
    public final void sendEmailActivatedMessageToFollwer(DTMessage message) {
        this.tpClientJNI.nativeSendEmailActivateMsgToFollowers(this.tpClientJNI.getmPtr(), message);
    }

    public final void sendEmailInvite(DTSendEmailInviteCmd param) {
        this.tpClientJNI.nativeRestCall(this.tpClientJNI.getmPtr(), 1289, param);
    }

    public final void sendLove(DTSendLoveCmd cmd) {
        RestCallSender.send(705, cmd);
    }

    public void sendMessage(final DTMessage message) {
        // A null message is ignored with a debug log.
        if (message == null) {
            TZLog.d(tag, "sendMessage msg is null");
            return;
        }
        TZLog.i(tag, "sendMessage Message send message:" + message);
        // While logged out the message waits in the failed cache. onLoginResponse resends it after
        // a successful login, and nothing is sent now.
        if (!AppConnectionManager.getInstance().isLoggedIn()) {
            TZLog.e(tag, String.format("send message type(%d) msgId(%s) when app is not logined", message.getMsgType(), message.getMsgId()));
            mMessageDeliverMgr.addFailedMessage(message);
            return;
        }
        // It is added to the delivering cache before any send, so onMessageDeliverAckConfirm can
        // find it even if the ack arrives quickly.
        mMessageDeliverMgr.addDeliveringMessage(message);
        //判断是不是需要发送超时的消息
        int type = message.getMsgType();
        // These types get a send timeout timer. The range 91 to 94 covers, for example, type 92.
        // The first such message also sets the consent flag and saves that a message has been
        // sent.
        if (type == 1 || type == 2 || type == 3 || type == 5 || type == 6 || type == 9
                || type == 1048648 || (type >= 91 && type <= 94)) {
            MessageSendTimeOutMgr.addTimeOutTimer(message.getSenderId(), message.getMsgId());
            if (!AccountManager2.getInstance().isConsent()) {
                TZLog.i(tag, " send free app messag has sent true");
                AccountManager2.getInstance().setConsent(true);
                SharedPreferencesUtil.saveHasSentAppToAppMessage();
            }
        } else if (type == 14) {
            // Type 14 gets a timeout timer as well, but does not change the consent flag.
            MessageSendTimeOutMgr.addTimeOutTimer(message.getSenderId(), message.getMsgId());
        }

        // Type 9 sent into the conversation of the active talk gets push type 17. The check runs
        // only when a talk exists, because getCurrentSession() is used only after
        // isInTalk().
        if (type == 9) {
            // The current session is read only while a talk is active.
            if (TalkManager.getInstance().isInTalk()) {
                if (message.getConversationId().equals(TalkManager.getInstance().getCurrentSession().getConversationId())) {
                    message.setPushMsgType(17);
                }
            }
        }

        // 如果是媒體消息發給群組
        if (message.isGroupChat()&&MessageFactory.isMediaMessageType(message)) {
            TZLog.d(tag," send talkapp group message");
            // Group media goes through MessageFactory and returns early. The native send and
            // analytics below are skipped, but the message remains in the delivering cache.
            MessageFactory.sendElraniaGroupMessage(message);
            return;
        }
        this.tpClientJNI.nativeSendMessage(this.tpClientJNI.getmPtr(), message);
        // Analytics are sent only for messages with content and an id not already in the set.
        if (!TextUtils.isEmpty(message.getContent()) && !lastSendMsgIdSet.contains(message.getMsgId())) {
            lastSendMsgIdSet.add(message.getMsgId());
            String targetServer = Connector.INSTANCE.getServerAddress();
            GaTracker.getInstance().trackProgramAction("dt_msg", "send", "nativeSendMessage", targetServer);
        }
    }

    //这个方法不走消息本机丟失順序邏輯
    public final void sendMessageToFollowers(final DTMessage message) {
        this.tpClientJNI.nativeSendMsgToFollowers(this.tpClientJNI.getmPtr(), message);
    }

    public void sendMessageToGroup(DTMessage message) {
        // Sends straight to the native client, with no login check, cache entry, timeout or
        // analytics.
        this.tpClientJNI.nativeSendMessage(this.tpClientJNI.getmPtr(), message);
    }

    public void sendMessageToGroupExceptUser(DTMessage m, long chatId) {
        this.tpClientJNI.nativeSendMessageToGroupExceptUser(this.tpClientJNI.getmPtr(), m, chatId);
    }

    public void sendMessageToGroupTargetUser(DTMessage m, long targetId) {
        this.tpClientJNI.nativeSendMessageToGroupTargetUser(this.tpClientJNI.getmPtr(), m, targetId);
    }

    public void sendRecallMessage(DTMessage message) {
        // A timeout timer is started, but the message is not cached. Its ack is therefore not
        // found in either cache, and onMessageDeliverAckConfirm lets ConversationMgr handle it.
        MessageSendTimeOutMgr.addTimeOutTimer(message.getSenderId(), message.getMsgId());
        TZLog.i(tag, "sendRecallMessage content:" + message.getContent());
        this.tpClientJNI.nativeSendMessage(this.tpClientJNI.getmPtr(), message);
    }

    public void sendSMSGroupMessage(DTGroupBaseMessage m) {
        this.tpClientJNI.nativeSendSMSGroupMessage(this.tpClientJNI.getmPtr(), m);
    }

    public final void sendSecondNumActivateMsgToFollowers(final DTMessage message) {
        // Follows the same steps as sendActivateMsgToFristFollowers: while logged out the message
        // goes to the failed cache, otherwise it is tracked as delivering and then sent.
        if (!AppConnectionManager.getInstance().isLoggedIn()) {
            TZLog.e(tag, String.format("send message type(%d) msgId(%s) when app is not logined", message.getMsgType(), message.getMsgId()));
            mMessageDeliverMgr.addFailedMessage(message);
            return;
        }
        mMessageDeliverMgr.addDeliveringMessage(message);
        this.tpClientJNI.nativeSendSecondNumActivateMsgToFollowers(this.tpClientJNI.getmPtr(), message);
    }

    public final void sendUDPPingRequest(String ip, int port) {
        this.tpClientJNI.nativeSendUDPPingRequest(this.tpClientJNI.getmPtr(), ip, port);
    }

    public void setCallInfo() {
        // checkUseJNI becomes 1 or 0. The sample rate is the config's output rate when 44 kHz is
        // enabled, otherwise 16000. Logs are written under the SD card root in a "log" folder.
        int isUse16kaudioMode = checkUseJNI() ? 1 : 0;
        int sampleRate = DeviceConfigManager.getInstance().isUse44kSampleRate() ? DeviceConfigManager.getInstance().getOutputSampleRate() : 16000;
        int staticNoiseLimit = DeviceConfigManager.getInstance().getStaticNoiseLimit();
        int result = tpClientJNI.nativeSetCallInfo(SDCardUtil.RootDirPathOnSdcard + "log", isUse16kaudioMode, sampleRate, staticNoiseLimit);
        // Only success, result 0, changes mAudioMethodMode. A failure keeps the old mode, and the
        // log still shows what was tried.
        if (result == 0) {
            mAudioMethodMode = isUse16kaudioMode;
        }
        TZLog.i(tag, "tempMode: " + isUse16kaudioMode + " sampleRate: " + sampleRate + " staticNoiseLimit: " + staticNoiseLimit + " result: " + result);
    }

    public void setClientMcsRUDPEnabled(boolean isRUDPEnabled) {
        // Calls the static form of the native method, but still passes the client pointer.
        TpClientForJNI.nativeSetClientMcsRUDPEnabled(tpClientJNI.getmPtr(), isRUDPEnabled);
    }

    public void setClientSecureSocketEnabled(boolean enabled) {
        this.tpClientJNI.nativeSetClientSecureSocketEnabled(this.tpClientJNI.getmPtr(), enabled);
    }

    public final void setDeviceAudioMode() {
        // setCallInfo runs first, so the audio mode is updated before the socket options are
        // applied.
        setCallInfo();

        boolean isRup = DeviceConfigManager.getInstance().isRudpEnabled();
        // Both socket settings are read from DeviceConfigManager with the argument true.
        boolean isClientSecureSocketEnabled = DeviceConfigManager.getInstance().isSocketSecureEnabledFor(true);
        boolean isEncrypAgileEnabled = DeviceConfigManager.getInstance().isAntiDPIEnabledFor(true);

        TZLog.i(tag, "TpClient setCallInfo isRupEnabled = " + isRup + " isClientSecureSocketEnabled = " + isClientSecureSocketEnabled + " antiDPIEnabled = " + isEncrypAgileEnabled);

        try {

            // RUDP is left untouched when the network monitor reports it overridden. In that case the
            // isRudpEnabled config value is ignored.
            if (!DTApplication.getInstance().getNetworkMonitor().isRudpOverridden()) {
                setClientMcsRUDPEnabled(isRup);
            }
            setSocketAntiDPIEnabled(isEncrypAgileEnabled);
            setClientSecureSocketEnabled(isClientSecureSocketEnabled);
        } catch (Throwable e) {
            // errors while applying the socket options are ignored
        }

    }

    public void setGroupBackgrounImageUrl(DTSetGroupBackgroudImageUrlCmd cmd) {
        this.tpClientJNI.nativeRestCall(this.tpClientJNI.getmPtr(), 564, cmd);
    }

    public final void setLogPath(String logPath) {
        // Unlike most native calls, this one and setRootDir take no client pointer.
        this.tpClientJNI.nativeSetLogPath(logPath);
    }

    public void setMyInfo(String displayName, String headPhotoURL, String userStatus, long birthday) {
        this.tpClientJNI.nativeSetMyInfo(this.tpClientJNI.getmPtr(), displayName, headPhotoURL, userStatus, birthday);
    }

    public void setPresence(int presenceStatus, String presenceMessage) {
        DTSetPresenceCmd cmd = new DTSetPresenceCmd();
        cmd.presenceStatus = presenceStatus;
        cmd.presenceMessage = presenceMessage;
        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 562, cmd);
    }

    public final void setPushNotificationSetting(DTSetPushNotificationSettingCmd cmd) {
        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 1028,
                cmd);
    }

    public final void setRootDir(String dir) {
        // init calls this with its argument before checking the config file.
        tpClientJNI.nativeSetRootDocumentDir(dir);
    }

    public void setSocketAntiDPIEnabled(boolean enabled) {
        tpClientJNI.nativeSetSocketAntiDPIEnabled(tpClientJNI.getmPtr(), enabled);
    }

    public void setSpaceUrl(DTSetSpaceUrlCmd cmd) {
        RestCallSender.send(701, cmd);
    }

    public void setUserSetting(SetUserSettingCmd cmd) {
        // Build type 1 selects "DN1" and any other type selects "PN1", as in getPstnInfoBus,
        // before action 653.
        if (TpClient.getBuildType() == 1) {
            cmd.networkId = "DN1";
        } else {
            cmd.networkId = "PN1";
        }
        RestCallSender.send(653, cmd);
    }

    public final void setupBuddyPair(DTSetupBuddyPairCmd cmd) {
        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 529, cmd);
    }

    public final void setupPassword(DTSetupPasswordCmd cmd) {
        RestCallSender.send(200, cmd);
    }

    public final void shareElraniaToSocial(DTShareElraniaToSocialCmd cmd) {
        TZLog.i(tag, "shareElraniaToSocial type " + cmd.shareType);

        // The analytics event name is the social type name from InviteUtil, an underscore and
        // "share_to_social". The request itself is action 1288.
        String socialNameCaps = InviteUtil.getSocialTypeName(cmd.shareType) + "_";
        GaTracker.getInstance().sendRoutedEvent("invite_friends",
                socialNameCaps + "share_to_social", null, 0L);

        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 1288, cmd);
    }

    public void shareFacebookLike() {
        DTRestCallBase cmd = new DTRestCallBase();
        RestCallSender.send(3301, cmd);
    }

    public void superNativeOfferReport(DTSuperNativeOfferReportCmd cmd, int commandTag) {
        // The caller's commandTag is used as the RestCallSender action type itself.
        RestCallSender.send(commandTag, cmd);
    }

    public void supportInvite(DTSupportInviteCmd cmd) {
        RestCallSender.send(2510, cmd);
    }

    public final void unBlockUser(DTBlockUserCmd cmd) {
        TZLog.i(tag, "block user friendUserId = " + cmd.friendUserId);
        // Sends the same action 305 as blockUser, with flag 2 for unblocking.
        cmd.newVersionFlg = 2;
        RestCallSender.send(305, cmd);
    }

    public final void unbindFacebookAccount(DTUnbindFacebookAccountCmd cmd) {
        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 554, cmd);
    }

    public final void unregisterEmail(DTUnregisterEmailCmd cmd) {
        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 782, cmd);
    }

    public final void unregisterSecondPhoneNumber(DTUnregisterSecondPhoneNumberCmd cmd) {
        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 526,
                cmd);
    }

    public final void updateClientLink(DTUpdateClientLinkCmd cmd) {
        RestCallSender.send(401, cmd);
    }

    public final void updateContactName(DTUpdateContactName cmd) {
        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 520, cmd);
    }

    public final void updateDeviceAppVersion(DTRestCallBase cmd) {
        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(),
                783, cmd);
    }

    public final void updateFriendName(DTUpdateFriendName cmd) {
        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 522, cmd);
    }

    public final void updateGroupHdImage(DTUpdateGroupHdImageCmd cmd) {
        RestCallSender.send(301, cmd);
    }

    public void updateGroupMemberAddUserSetting(long groupId, boolean disabled) {
        // Delegates to the four-argument overload with cookie 0 and tag 0. The result comes back
        // as action 547 in onRestCallResponse.
        updateGroupMemberAddUserSetting(0, 0, groupId, disabled);
    }

    public final void updateGroupName(DTUpdateGroupNameCmd cmd) {
        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 268, cmd);
    }

    public final void updateGroupUsers(DTUpdateGroupUsersCmd cmd) {
        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 269, cmd);
    }

    public final void updateMyHeadImg(DTUpdateMyHeadImgCmd cmd) {
        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 514, cmd);
    }

    public final void updateMyNotificationSetting(DTUpdateMyNotificationSettingCmd cmd) {
        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(),
                523, cmd);
    }

    public final void updateSocialContacts(DTUpdateSocialContactsCmd cmd) {
        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 272, cmd);
    }

    public final void updateSystemContacts(DTUpdateSystemContactsCmd cmd) {
        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 273, cmd);
    }

    public final void updateUserHdImage(DTUpdateUserHdImageCmd cmd) {
        RestCallSender.send(302, cmd);
    }

    public final void uploadAntiFraudData(DTAntiFraudDataCmd cmd) {
        RestCallSender.send(8, cmd);
    }

    public final void uploadCallAndSmsRecords(DTUploadCallAndSmsRecordsCmd cmd) {
        RestCallSender.send(400, cmd);
    }

    public final void uploadClickedOffer(DTUploadClickedOfferCmd cmd) {
        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 2082, cmd);
    }

    public void uploadClientInfo(DTAntiClientInfoCmd cmd) {
        TZLog.i("AntiClientInfoDecoder", "AntiClientInfoDecoder uploadClientInfo ");
        RestCallSender.send(9, cmd);
    }

    public final void uploadCompletedOffers(DTUploadCompletedOffersCmd cmd) {
        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 2083, cmd);
    }

    public final void uploadCompletedOffersByHttp(DTUploadCompletedOffersCmd cmd) {
    }

    public final void uploadContactData(int commandTag, int cookie, String data) {
        DTUploadContactDataCmd cmd = new DTUploadContactDataCmd();
        cmd.setCommandCookie(cookie);
        cmd.setCommandTag(commandTag);
        cmd.contactData = data;
        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 536, cmd);
    }

    public void uploadDevicesInstallOneApp(String appJson) {

    }

    public void uploadDevicesInstalledApps(String appJson) {
        // An empty JSON string sends nothing. onUploadDevicesInstalledAppsResponse deletes the
        // stored data when the result is 1.
        if (!TextUtils.isEmpty(appJson)) {
            DTUploadInstallAppsInfoCmd cmd = new DTUploadInstallAppsInfoCmd();
            cmd.json = appJson;
            cmd.deviceId = getDeviceId();
            cmd.userId = AccountManager2.getInstance().getUserIdValue();
            RestCallSender.send(901, cmd);

        }
    }

    public final void uploadLocalSuperOfferwallList(DTUploadLocalSuperOfferwallListCmd cmd) {
        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 2081, cmd);
    }

    public void uploadLocationReward() {
        LocationRewardCmd cmd = new LocationRewardCmd();
        // ordered and adflag are sent as empty strings. The country code and time zone come from
        // AccountManager2 and DTSystemContext.
        cmd.userId = AccountManager2.getInstance().getUserIdValue();
        cmd.deviceId = getDeviceId();
        cmd.ordered = "";
        cmd.countryCode = AccountManager2.getInstance().getFlagCount();
        cmd.tz = DTSystemContext.getTimeZone();
        cmd.adflag = "";
        RestCallSender.send(1701, cmd);
    }

    public final void uploadMyProfile(DTUploadMyProfileCmd cmd) {
        // getFullName is called on cmd.myProfile, so the command and its profile must be non-null.
        String fullname = cmd.myProfile.getFullName();
        TZLog.i(tag, "User Profile, TpClient uploadMyprofile fullname is " + fullname);
        TZLog.i(tag, "User Profile, TpClient uploadMyprofile facebook is " + cmd.myProfile.toString());

        // "".endsWith(fullname) is true only when fullname is empty, so the upload happens for any
        // non-empty name. "A" gives false and action 274 is sent; "" gives true and nothing is
        // sent.
        if (fullname != null && !"".endsWith(fullname)) {
            tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 274, cmd);
        }
    }

    public final void uploadMyProfileCover(DTUploadMyProfileCmd cmd) {
        // Sends action 274 without the name check in uploadMyProfile.
        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 274, cmd);
    }

    public final void uploadMyProfileNew(DTUploadMyProfileCmd cmd) {
        // The background photo list is copied from MyProfileManager's stored profile into the
        // command before action 274 is sent.
        cmd.myProfile.bgPhotoList = MyProfileManager.getProfile().bgPhotoList;
        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 274, cmd);
    }

    public void userPropertites(String properties) {
        // Action 3204. onUserPropertitesResponse sets the lottery group flag from the reply.
        DTUserPropertitesCmd userPropertitesCmd = new DTUserPropertitesCmd();
        userPropertitesCmd.property = properties;
        userPropertitesCmd.userId = AccountManager2.getInstance().getUserIdValue();
        RestCallSender.send(3204, userPropertitesCmd);
    }

    public final void validateRewardCode(String serverInviteCode) {
        TZLog.i(tag, "validateRewardCode invitecode=" + serverInviteCode);

        // The language code comes from InviteUtil. walletValidatePointCode sends the same command
        // type as action 3016 without a language.
        DTValidateRewardInviteCodeCmd cmd = new DTValidateRewardInviteCodeCmd();
        cmd.code = serverInviteCode;
        cmd.lang = InviteUtil.getLocaleCode();

        RestCallSender.send(952, cmd);
    }

    public final void verifyAccessCode(DTVerifyAccessCodeCmd cmd) {
        RestCallSender.send(203, cmd);
    }

    public void verifyGPPurchaseData(DTGPVerifyPurchaseDataCmd cmd) {
        RestCallSender.send(4, cmd);
    }

    public void verifyGPSubs(DTGPVerifySubsCmd cmd, boolean isFinal) {
        // A final check uses action 2105 and an interim check uses 2103.
        RestCallSender.send(isFinal ? 2105
                        : 2103, cmd);
    }

    public void walletGetInvitationPointCode() {
        // Sends the same command type as getRewardInvitationCode, but as action 3015.
        // onWalletGetInvitationPointCodeResponse stores that result under the wallet key.
        DTGetRewardInvitationCodeCmd getRewardInvitationCodeCmd = new DTGetRewardInvitationCodeCmd();
        RestCallSender.send(3015, getRewardInvitationCodeCmd);
    }

    public void walletGetRateConfig() {
        // The two wallet config requests build the same command and differ only in action type:
        // 3014 here and 3013 in walletPointInviteConfig.
        DTWalletCommonCmd cmd = new DTWalletCommonCmd();
        cmd.userId = AccountManager2.getInstance().getUserIdValue();
        cmd.deviceId = TpClient.getInstance().getDeviceId();
        cmd.version = DtUtil.getAppVersionName();
        cmd.isoCC = AccountManager2.getInstance().getIsoCountryCode();

        cmd.ipCC = AccountManager2.getInstance().getInviteCache();

        RestCallSender.send(3014, cmd);
    }

    public void walletPointInviteConfig() {
        DTWalletCommonCmd cmd = new DTWalletCommonCmd();
        cmd.userId = AccountManager2.getInstance().getUserIdValue();
        cmd.deviceId = TpClient.getInstance().getDeviceId();
        cmd.version = DtUtil.getAppVersionName();
        cmd.isoCC = AccountManager2.getInstance().getIsoCountryCode();
        cmd.ipCC = AccountManager2.getInstance().getInviteCache();

        RestCallSender.send(3013, cmd);
    }

    public final void walletValidatePointCode(String code) {
        DTValidateRewardInviteCodeCmd cmd = new DTValidateRewardInviteCodeCmd();
        cmd.code = code;

        RestCallSender.send(3016, cmd);
    }

    @Override
    public void onActivationFacebookResponse(DTActivateFacebookResponse response) {

    }

    @Override
    public void onActivationWeChatResponse(DTActivateWeChatResponse response) {

    }

    @Override
    public void onBindEmailWithFacebookResponse(DTRestCallBase resp) {

    }

    @Override
    public final void onClientConnected(long server_time, int middleware_seq_number, long clientheartbeat_time, int heartbeat_interval, String mid, int network_type) {

    }

    @Override
    public final void onClientDisconnected(int reasonCode) {

    }

    @Override
    public final void onPingRespond(int userId, int cookie, String timeZone, int userStatus, String powerStatus) {

    }

    public void sowOfferAdvance(OfferAdvanceCmd cmd, boolean isShow) {

    }

    public final void changeCallMode(DTChangeCallModeCmd cmd) {
        // Action 704. Its result reaches onChangeCallModeResponse.
        RestCallSender.send(704, cmd);
    }

    public final void checkGoogleVoiceNumber(int commandTag, int cookie, String number) {
        // Tag and cookie go with action 548, and the result is cast to
        // DTCheckGoogleVoiceNumberResponse in onRestCallResponse.
        DTCheckGoogleVoiceNumberCmd cmd = new DTCheckGoogleVoiceNumberCmd();
        cmd.setCommandCookie(cookie);
        cmd.setCommandTag(commandTag);
        cmd.phoneNumber = number;
        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(),
                548, cmd);
    }

    public final void getCallMode(DTGetCallModeCmd cmd) {
        // Action 703. Its result reaches onGetCallModeResponse.
        RestCallSender.send(703, cmd);
    }

    public void getFreeChance(int countryCode, String isoCountryCode) {
        // A stored time of 0 means the request has never been made. Otherwise a request is skipped
        // when less than 86,400,000 ms have passed; a query made 23 hours ago returns early, while
        // one made 25 hours ago goes ahead.
        long lastQueryTime = SharedPreferencesUtil.getLastQueryFreeChanceTime();

        // query at most once a day
        if (lastQueryTime != 0
                && System.currentTimeMillis() - lastQueryTime <= 24 * 60 * 60 * 1000L) {
            return;
        }

        DTFreeChanceCmd cmd = new DTFreeChanceCmd();
        PackageManager manager = DTApplication.getInstance().getPackageManager();
        // The version name comes from the app's own package info. If the package cannot be found,
        // the stack trace is printed and "2.7.0" is sent instead.
        try {
            PackageInfo info = manager.getPackageInfo(
                    DTApplication.getInstance().getPackageName(), 0);
            cmd.clientversion = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            cmd.clientversion = "2.7.0";
        }
        cmd.countryCode = String.valueOf(countryCode);
        cmd.isoCountryCode = isoCountryCode;
        getFreeChance(cmd);

        // The time is saved once the request is handed to RestCallSender, whether or not it later
        // succeeds, so the next attempt waits a full day.
        SharedPreferencesUtil.saveLastQueryFreeChanceTime(System.currentTimeMillis());
    }

    public final void getMyBalance(DTGetMyBalanceCmd cmd) {
        // The analytics event comes before RestCallSender action 104.
        GaTracker.getInstance().sendRoutedEvent("cloud_front",
                "balance_start_request", null, 0L);
        RestCallSender.send(104, cmd);
    }

    public final void updateGroupMemberAddUserSetting(int cookie, int commandTag, long groupId,
                                                       boolean disabled) {
        // Tag and cookie go with action 547, and the result is cast to
        // DTUpdateMemberAddUserSettingResponse in onRestCallResponse.
        DTUpdateMemberAddUserSettingCmd cmd = new DTUpdateMemberAddUserSettingCmd();
        cmd.setCommandCookie(cookie);
        cmd.setCommandTag(commandTag);
        cmd.groupId = groupId;
        cmd.memberAddUserDisabled = disabled;
        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(),
                547, cmd);
    }

    public void getGroupService(DTGetGroupServiceCmd cmd) {
        // Action 558. Its result is cast to DTGetGroupServiceResponse in onRestCallResponse.
        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 558, cmd);
    }

    public final void getOfferWallTipConfig(DTGetOWTipConfigCmd cmd) {
        // Sends a command the caller built, unlike the no-argument overload that fills the fields
        // itself.
        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 555, cmd);
    }

    public final void getAdList(String countryCode, int adCenterVersion) {

        TZLog.i(tag, "getAdList() ");

        DTGetAdListCmd cmd = new DTGetAdListCmd();
        // Unlike getAdList(), the country code comes from the caller, and adCenterVersion is
        // passed as the command cookie for action 788.
        cmd.countryCode = countryCode;
        cmd.clientVersion = DtUtil.getAppVersionName();

        if (DtUtil.checkVPNConnectionByNetworkInterface()) {
            cmd.vpnConnected = 1;
        } else {
            cmd.vpnConnected = 0;
        }
        cmd.setCommandCookie(adCenterVersion);

        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 788, cmd);
    }

    public final void activateCommon(DTActivationCmd cmd) {
    }

    public final void changeNetworkType(int networkType, int wifiSignalStrength) {
    }

    public final void completeADHttp(DTLotteryCompleteADCmd cmd) {
    }
}
