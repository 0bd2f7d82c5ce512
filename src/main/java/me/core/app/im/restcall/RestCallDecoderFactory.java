/*
 * Maps the numeric command tag of a common rest call response to a newly built decoder for that
 * call. Each case gives the decoder the raw responseData and the command cookie, and a few also
 * pass a fixed third argument, so one decoder class can serve several tags. The tags mirror those
 * set by encoders such as ConferenceListEncoder (600), GpPurchaseFailedEncoder (5) and
 * LotteryCompleteADEncoder (852), so a request and its reply meet at the same number. Unknown tags
 * give null, and callers must check for it.
 */
package me.core.app.im.restcall;

import me.core.app.im.datatype.DTChangeCallModeDecoder;
import me.core.app.im.datatype.DTCheckinDecoder;
import me.core.app.im.datatype.DTSendLoveDecoder;
import me.syvovik.app.im.datatype.DTCommonRestCallResponse;
import me.syvovik.app.im.log.TZLog;

/**
 * Being abstract, the class cannot be instantiated directly; its work is done through the static
 * createDecoder.
 */
public abstract class RestCallDecoderFactory {

	// Picks the decoder matching the command tag of a common rest call response; null for unknown tags
	public static BaseRestCall createDecoder(DTCommonRestCallResponse commonResponse) {
		// Only the tag selects the decoder. The payload is not looked at until the chosen decoder
		// parses it.
		int commonRestCallType = commonResponse.getCommandTag();
		// Every tag is logged before the switch, so tags that end in a null result still leave a
		// trace.
		TZLog.i("RestCallDecoderFactory", "commonRestCallType:" + commonRestCallType);

		// Case labels must stay unique, because a duplicate tag does not compile. The cases are
		// grouped loosely rather than sorted, so search for a number before adding it.
		switch (commonRestCallType) {
		// Each branch returns a new instance, so no two responses share a decoder object.
		case 400:
			return new UploadCallAndSmsRecordsDecoder(commonResponse.responseData, commonResponse.getCommandCookie());
		case 401:
			return new UpdateClientLinkDecoder(commonResponse.responseData, commonResponse.getCommandCookie());
		case 2:
			return new GetInviteLinkDecoder(commonResponse.responseData, commonResponse.getCommandCookie());
		// Tag 5 is the one GpPurchaseFailedEncoder sets, so purchase-failed replies reach
		// GPPurchaseFailedDecoder.
		case 5:
			return new GPPurchaseFailedDecoder(commonResponse.responseData, commonResponse.getCommandCookie());
		case 6:
			return new GPDeliverPurchaseDecoder(commonResponse.responseData, commonResponse.getCommandCookie());
		case 7:
			return new UploadAdDataDecoder(commonResponse.responseData, commonResponse.getCommandCookie());
		case 901:
			return new UploadInstallAppsInfoDecoder(commonResponse.responseData, commonResponse.getCommandCookie());
		case 902:
			return new ReportOfferEventsDecoder(commonResponse.responseData, commonResponse.getCommandCookie());
		case 904:
			return new UploadCompletedOffersHandler(commonResponse.responseData, commonResponse.getCommandCookie());
		case 905:
			return new CanFreeTrialVoiceMailRestCall(commonResponse.responseData, commonResponse.getCommandCookie());
		// Tags 1024 and 1025 share SowOfferAdvanceDecoder. They differ only in the boolean third
		// argument, true for 1024 and false for 1025, which is passed on to TpClient with the
		// response.
		case 1024:
			return new SowOfferAdvanceDecoder(commonResponse.responseData, commonResponse.getCommandCookie(), true);
		case 1025:
			return new SowOfferAdvanceDecoder(commonResponse.responseData, commonResponse.getCommandCookie(), false);
		case 1501:
			return new PromoteGoDapGetCreditDecoder(commonResponse.responseData, commonResponse.getCommandCookie());
		case 1502:
			return new AdRewardDecoder(commonResponse.responseData, commonResponse.getCommandCookie());
		// LocationRewardDecoder also serves tag 9 below, so two tags build the same decoder type.
		case 1701:
			return new LocationRewardDecoder(commonResponse.responseData, commonResponse.getCommandCookie());

		case 8:
			return new UploadAntiFraudDecoder(commonResponse.responseData, commonResponse.getCommandCookie());
		// This is the second tag for LocationRewardDecoder, alongside 1701.
		case 9:
			return new LocationRewardDecoder(commonResponse.responseData, commonResponse.getCommandCookie());
		case 508:
			return new PromotionCountryListDecoder(commonResponse.responseData, commonResponse.getCommandCookie());
		case 750:
			return new AppWallReportDecoder(commonResponse.responseData, commonResponse.getCommandCookie());
		case 607:
			return new RequestPrivateNumberDecoder(commonResponse.responseData, commonResponse.getCommandCookie());
		case 801:
			return new FreeChanceDecoder(commonResponse.responseData, commonResponse.getCommandCookie());
		case 1007:
			return new SearchAdReportDecoder(commonResponse.responseData, commonResponse.getCommandCookie());
		case 2001:
			return new CommonRewardDecoder(commonResponse.responseData, commonResponse.getCommandCookie());
		// The three tags from 2103 to 2105 share GPVerifySubsDecoder and differ only in the
		// integer third argument: 1299 for 2103, 1300 for 2104 and 1301 for 2105.
		case 2103:
			return new GPVerifySubsDecoder(commonResponse.responseData, commonResponse.getCommandCookie(), 1299);
		case 2104:
			return new GPVerifySubsDecoder(commonResponse.responseData, commonResponse.getCommandCookie(), 1300);
		case 2105:
			return new GPVerifySubsDecoder(commonResponse.responseData, commonResponse.getCommandCookie(), 1301);
		case 2200:
			return new CouponInfoRestCall(commonResponse.responseData, commonResponse.getCommandCookie());
		case 2300:
			return new PayPortoutCreditsDecoder(commonResponse.responseData, commonResponse.getCommandCookie());
		// 2301 and 2302 have no return of their own and fall through to 3100's
		// SuperNativeOfferReportDecoder. Any statement put between these labels would split them
		// apart.
		case 2301:
		case 2302:
		case 3100:
			return new SuperNativeOfferReportDecoder(commonResponse.responseData, commonResponse.getCommandCookie());
		case 2510:
			return new SupportInviteDecoder(commonResponse.responseData, commonResponse.getCommandCookie());
		case 3013:
			return new WalletPointInviteConfigDecoder(commonResponse.responseData, commonResponse.getCommandCookie());
		case 3014:
			return new WalletPointGetRateConfigDecoder(commonResponse.responseData, commonResponse.getCommandCookie());
		case 3015:
			return new GetRewardInvitationCodeDecoder(commonResponse.responseData, commonResponse.getCommandCookie());
		// ValidateRewardCodeDecoder is built for both 3016 and 952, so changing it affects both
		// tags.
		case 3016:
			return new ValidateRewardCodeDecoder(commonResponse.responseData, commonResponse.getCommandCookie());
		case 3020:
			return new GetInfoBeforeLoginDecoder(commonResponse.responseData, commonResponse.getCommandCookie());
		case 3201:
			return new LotteryUserTaskStatusDecoder(commonResponse.responseData, commonResponse.getCommandCookie());
		case 3202:
			return new LotteryTaskCompleteDecoder(commonResponse.responseData, commonResponse.getCommandCookie());
		case 3203:
			return new GroupInviteDecoder(commonResponse.responseData, commonResponse.getCommandCookie());
		case 3204:
			return new UserPropertitesDecoder(commonResponse.responseData, commonResponse.getCommandCookie());
		case 3301:
			return new ShareFacebookLikeDecoder(commonResponse.responseData, commonResponse.getCommandCookie());

		// DTChangeCallModeDecoder, DTSendLoveDecoder and DTCheckinDecoder come from the datatype
		// package rather than this one, which is why they are imported at the top.
		case 704:
			return new DTChangeCallModeDecoder(commonResponse.responseData,
					commonResponse.getCommandCookie());
		case 705:
			return new DTSendLoveDecoder(commonResponse.responseData,
					commonResponse.getCommandCookie());
		case 706:
			return new GetNumberPriceDecoder(commonResponse.responseData, commonResponse.getCommandCookie());
		case 707:
			return new QueryAreaCodeByIpDecoder(commonResponse.responseData, commonResponse.getCommandCookie());
		case 708:
			return new GetCreditForWakeUpRestCall(commonResponse.responseData, commonResponse.getCommandCookie());

		case 850:
			return new LotteryPurchaseTicketsDecoder(commonResponse.responseData, commonResponse.getCommandCookie());
		case 851:
			return new GetLotteryListHandler(commonResponse.responseData, commonResponse.getCommandCookie());
		// Tag 852 matches LotteryCompleteADEncoder, so the completeAD reply is decoded by
		// LotteryCompleteADDecoder.
		case 852:
			return new LotteryCompleteADDecoder(commonResponse.responseData, commonResponse.getCommandCookie());
		case 853:
			return new LotteryQueryStatusDecoder(commonResponse.responseData, commonResponse.getCommandCookie());
		case 854:
			return new LotteryReceivePrizeDecoder(commonResponse.responseData, commonResponse.getCommandCookie());
		case 855:
			return new LotteryQueryCurrentStatisticDecoder(commonResponse.responseData, commonResponse.getCommandCookie());
		case 856:
			return new LotteryPrizeStatisticRestCall(commonResponse.responseData, commonResponse.getCommandCookie());
		case 857:
			return new LotteryShareDecoder(commonResponse.responseData, commonResponse.getCommandCookie());

		case 951:
			return new RewardInvitationDecoder(commonResponse.responseData, commonResponse.getCommandCookie());
		// This is the same decoder class as tag 3016.
		case 952:
			return new ValidateRewardCodeDecoder(commonResponse.responseData, commonResponse.getCommandCookie());
		case 953:
			return new ReportValidDecoder(commonResponse.responseData, commonResponse.getCommandCookie());

		case 1001:
			return new DTCheckinDecoder(commonResponse.responseData, commonResponse.getCommandCookie());
		case 1002:
			return new CheckinLevelInfoDecoder(commonResponse.responseData, commonResponse.getCommandCookie());
		case 1003:
			return new CheckinHistoryDecoder(commonResponse.responseData, commonResponse.getCommandCookie());
		case 1004:
			return new ClientInfoDecoder(commonResponse.responseData, commonResponse.getCommandCookie());

		case 100:
			return new FreeSmsInfoDecoder(commonResponse.responseData, commonResponse.getCommandCookie());
		case 101:
			return new FreeSMSInfoRestCall(commonResponse.responseData, commonResponse.getCommandCookie());
		case 102:
			return new GetElraniaProductListDecoder(commonResponse.responseData, commonResponse.getCommandCookie());
		case 103:
			return new PurchaseAdvancedPlanRestCall(commonResponse.responseData, commonResponse.getCommandCookie());
		case 104:
			return new GetMyBalanceDecoder(commonResponse.responseData, commonResponse.getCommandCookie());
		case 105:
			return new GetGwebInfoBusDecoder(commonResponse.responseData, commonResponse.getCommandCookie());
		case 106:
			return new CheckBLADTypesRestCall(commonResponse.responseData, commonResponse.getCommandCookie());
		case 107:
			return new GetPstnInfoBusDecoder(commonResponse.responseData, commonResponse.getCommandCookie());
		case 108:
			return new SmsReportHandler(commonResponse.responseData, commonResponse.getCommandCookie());

		case 200:
			return new SetupPasswordDecoder(commonResponse.responseData, commonResponse.getCommandCookie());
		case 201:
			return new CheckActivatedUserDecoder(commonResponse.responseData, commonResponse.getCommandCookie());
		case 202:
			return new RecoverPasswordDecoder(commonResponse.responseData, commonResponse.getCommandCookie());
		case 203:
			return new VerifyAccessCodeRestCall(commonResponse.responseData, commonResponse.getCommandCookie());
		case 204:
			return new ModifyPasswordDecoder(commonResponse.responseData, commonResponse.getCommandCookie());

		case 301:
			return new UpdateGroupHdImageDecoder(commonResponse.responseData, commonResponse.getCommandCookie());
		case 302:
			return new UpdateUserHdImageDecoder(commonResponse.responseData, commonResponse.getCommandCookie());
		case 303:
			return new GetGroupHdImageDecoder(commonResponse.responseData, commonResponse.getCommandCookie());
		case 304:
			return new GetUserHdImageDecoder(commonResponse.responseData, commonResponse.getCommandCookie());
		case 305:
			return new BlockUserDecoder(commonResponse.responseData, commonResponse.getCommandCookie());

		case 500:
			return new TelbeZoCheckCountryDecoder(commonResponse.responseData, commonResponse.getCommandCookie());
		case 501:
			return new TelbeZoProductListDecoder(commonResponse.responseData, commonResponse.getCommandCookie());
		case 502:
			return new TelbeZoChooseProductDecoder(commonResponse.responseData, commonResponse.getCommandCookie());

		// Tag 504 builds BillingKeyInfoDecoder, whose decodeResponseData parses no fields and only
		// logs a nonzero error code.
		case 504:
			return new BillingKeyInfoDecoder(commonResponse.responseData, commonResponse.getCommandCookie());
		case 505:
			return new TelbeZoChargeHistoryDecoder(commonResponse.responseData, commonResponse.getCommandCookie());
		case 506:
			return new TelbeZoCheckUserEnableDecoder(commonResponse.responseData, commonResponse.getCommandCookie());

		// Tag 600 is the one ConferenceListEncoder sets, so conference list replies land in
		// ConferenceCallListDecoder.
		case 600:
			return new ConferenceCallListDecoder(commonResponse.responseData, commonResponse.getCommandCookie());
		case 601:
			return new ConferenceCallDetailDecoder(commonResponse.responseData, commonResponse.getCommandCookie());
		case 602:
			return new CreateConferenceCallDecoder(commonResponse.responseData, commonResponse.getCommandCookie());
		case 603:
			return new ConferenceCallCancelDecoder(commonResponse.responseData, commonResponse.getCommandCookie());
		case 604:
			return new DeleteConferenceCallDecoder(commonResponse.responseData, commonResponse.getCommandCookie());
		case 605:
			return new ConferenceCallModifyHandler(commonResponse.responseData, commonResponse.getCommandCookie());
		case 606:
			return new ConferenceCallRemindDecoder(commonResponse.responseData, commonResponse.getCommandCookie());
		// Tag 608 still gets a decoder, NoOpRestCall, instead of falling to the default and
		// returning null.
		case 608:
			return new NoOpRestCall(commonResponse.responseData, commonResponse.getCommandCookie());

		case 651:
			return new RequestPhoneNumberInfoDecoder(commonResponse.responseData, commonResponse.getCommandCookie());
		case 652:
			return new MultiRatesGetRateLevelAreaDecoder(commonResponse.responseData, commonResponse.getCommandCookie());
		case 653:
			return new SetUserSettingRestCall(commonResponse.responseData, commonResponse.getCommandCookie());
		case 654:
			return new GetUserSettingDecoder(commonResponse.responseData, commonResponse.getCommandCookie());

		case 700:
			return new ApplyPortoutNumberDecoder(commonResponse.responseData, commonResponse.getCommandCookie());
		case 701:
			return new SetSpaceUrlDecoder(commonResponse.responseData, commonResponse.getCommandCookie());
		case 702:
			return new GetSpaceUrlHandler(commonResponse.responseData, commonResponse.getCommandCookie());
		// Unmatched tags break out of the switch instead of returning, so control reaches the null
		// return that ends the method.
		default:
			break;
		}
		
		// Null means the tag has no case here. Callers must test for it before calling anything on
		// the result.
		return null;
	}
}
