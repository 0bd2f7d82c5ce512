/*
 * Maps an integer rest-call type to the encoder that turns its command into a DTCommonRestCallCmd.
 * The same command object goes to whichever encoder is chosen, and that encoder casts it to its
 * own command type, so the caller must pass a type and a command that belong together. For every
 * encoder whose encode is shown, its command tag equals the case value that selects it (504, 605,
 * 901, 951, 1006, 1025, 2104). An unknown type is logged and yields null.
 */
package me.core.app.im.restcall;

import me.core.app.im.restcall.RestCallEncoder;
import me.syvovik.app.im.datatype.DTRestCallBase;
import me.syvovik.app.im.log.TZLog;

public abstract class RestCallEncoderFactory {

    /**
     * The class is abstract and keeps no state, so callers use this static method directly. They
     * must check the result for null, because an unmatched type returns null instead of throwing.
     */
    public static RestCallEncoder createEncoder(int commonRestCallType, DTRestCallBase restCallCmd) {
        // The case labels are not in numeric order (505 comes before 504, 1024 and 1025 before
        // 1002, 3201 after 3204). Order has no effect in a switch, but a repeated label would not
        // compile, so a new type needs an unused number.
        switch (commonRestCallType) {

            // Each call constructs a new encoder; the factory caches and reuses no instance.
            case 1:
                return new BasicRestCallEncoder(restCallCmd);

            case 2:
                return new GetInviteLinkEncoder(restCallCmd);

            case 3:
                return new GPCreateInAppOrderEncoder(restCallCmd);

            case 4:
                return new GPVerifyPurchaseEncoder(restCallCmd);

            case 5:
                return new GpPurchaseFailedEncoder(restCallCmd);

            case 6:
                return new GPDeliverPurchaseEncoder(restCallCmd);

            case 7:
                return new UploadAdDataEncoder(restCallCmd);

            case 8:
                return new AntiFraudDataEncoder(restCallCmd);

            case 9:
                return new ClientInfoEncoder(restCallCmd);

            case 100:
                return new SmsModeEncoder(restCallCmd);

            case 101:
                return new SwitchFreeSMSModeEncoder(restCallCmd);

            case 102:
                return new GetElraniaProductListEncoder(restCallCmd);

            case 103:
                return new PurchaseAdvancedPlanProductEncoder(restCallCmd);

            case 104:
                return new GetMyBalanceEncoder(restCallCmd);

            case 105:
                return new GetGwebInfoBusEncoder(restCallCmd);

            case 106:
                return new CheckBLADTypesEncoder(restCallCmd);

            case 107:
                return new GetPstnInfoBusEncoder(restCallCmd);

            case 108:
                return new SmsReportEncoder(restCallCmd);

            case 200:
                return new SetupPasswordEncoder(restCallCmd);

            case 201:
                return new CheckUserActivateEncoder(restCallCmd);

            case 202:
                return new RecoverPasswordEncoder(restCallCmd);

            case 203:
                return new VerifyAccessCodeEncoder(restCallCmd);

            case 204:
                return new ModifyPasswordEncoder(restCallCmd);

            case 301:
                return new UpdateGroupHdImageEncoder(restCallCmd);

            case 302:
                return new UpdateUserHdImageEncoder(restCallCmd);

            case 303:
                return new GetGroupHdImageEncoder(restCallCmd);

            case 304:
                return new UserProfileEncoder(restCallCmd);

            case 305:
                return new BlockUserEncoder(restCallCmd);

            case 401:
                return new UpdateClientLinkEncoder(restCallCmd);

            case 500:
                return new TelbeZoCheckCountryEncoder(restCallCmd);

            case 501:
                return new TelbeZoGetProductListV2Encoder(restCallCmd);

            case 502:
                return new TelbeZoChooseProductV2Encoder(restCallCmd);

            case 505:
                return new TelbeZoChargeHistoryEncoder(restCallCmd);

            // 504 selects BillingKeyInfoEncoder, which sets command tag 504 and api name
            // billing/keyinfo, so a request tagged 504 traces back to this case.
            case 504:
                return new BillingKeyInfoEncoder(restCallCmd);

            case 506:
                return new TelbeZoCheckUserEnableEncoder(restCallCmd);

            case 508:
                return new PromotionCountryListEncoder(restCallCmd);

            case 600:
                return new ConferenceListEncoder(restCallCmd);

            case 601:
                return new ConferenceCallDetailEncoder(restCallCmd);

            case 602:
                return new CreateConferenceCallEncoder(restCallCmd);

            case 603:
                return new ConferenceCallCancelEncoder(restCallCmd);

            case 604:
                return new DeleteConferenceCallEncoder(restCallCmd);

            // 605 selects SetConferenceEncoder. Its command must be a DTConferenceCallModifyCmd,
            // or its encode throws ClassCastException.
            case 605:
                return new SetConferenceEncoder(restCallCmd);

            case 606:
                return new ConferenceCallRemindEncoder(restCallCmd);
            case 607:
                return new RequestPrivateNumberEncoder(restCallCmd);

            case 608:
                return new ConferenceCallNotifyPushEncoder(restCallCmd);

            case 652:
                return new MultiRatesGetRateLevelAreaEncoder(restCallCmd);

            case 653:
                return new SetUserSettingEncoder(restCallCmd);

            case 654:
                return new GetUserSettingEncoder(restCallCmd);

            case 700:
                return new ApplyPortoutNumberEncoder(restCallCmd);

            case 701:
                return new SetSpaceUrlEncoder(restCallCmd);

            case 702:
                return new GetSpaceUrlEncoder(restCallCmd);

            case 703:
                return new GetCallModeEncoder(restCallCmd);

            case 704:
                return new ChangeCallModeEncoder(restCallCmd);

            case 705:
                return new SendLoveEncoder(restCallCmd);

            case 706:
                return new GetNumberPriceEncoder(restCallCmd);

            case 707:
                return new QueryAreaCodeByIpEncoder(restCallCmd);

            case 708:
                return new GetCreditForWakeUpEncoder(restCallCmd);

            case 750:
                return new AppWallReportEncoder(restCallCmd);

            case 801:
                return new TrialNumberInfoEncoder(restCallCmd);

            case 850:
                return new LotteryPurchaseTicketsEncoder(restCallCmd);

            case 851:
                return new LotteryGetLotteryListEncoder(restCallCmd);

            case 852:
                return new LotteryCompleteADEncoder(restCallCmd);

            case 853:
                return new LotteryQueryStatusEncoder(restCallCmd);

            case 854:
                return new LotteryReceivePrizeEncoder(restCallCmd);

            case 855:
                return new LotteryQueryCurrentStatisticEncoder(restCallCmd);

            case 856:
                return new QueryLotteryPrizeStatisticEncoder(restCallCmd);

            case 857:
                return new LotteryShareEncoder(restCallCmd);

            // 901 builds the installed-apps upload. Its constructor casts the command to
            // DTUploadInstallAppsInfoCmd at once, so a mismatched command fails here, not later at
            // encode.
            case 901:
                return new UploadInstalledAppsEncoder(restCallCmd);

            case 902:
                return new ReportOfferEventsEncoder(restCallCmd);

            case 904:
                return new UploadOfferCompleteEncoder(restCallCmd);

            case 905:
                return new CanFreeTrialVoiceMailEncoder(restCallCmd);

            // 951 selects the invitation code encoder. Its constructor also casts the command
            // immediately, to DTGetRewardInvitationCodeCmd.
            case 951:
                return new GetRewardInvitationCodeEncoder(restCallCmd);

            case 952:
                return new ValidateRewardCodeEncoder(restCallCmd);

            case 953:
                return new ReportValidEncoder(restCallCmd);

            case 1024:
                return new OfferAdvanceEncoder(restCallCmd);

            // 1025 selects SowOfferAdvanceEncoder, which casts the command to OfferAdvanceCmd in
            // its constructor.
            case 1025:
                return new SowOfferAdvanceEncoder(restCallCmd);

            case 1002:
                return new CheckinLevelInfoEncoder(restCallCmd);

            case 1003:
                return new CheckinHistoryEncoder(restCallCmd);

            case 1004:
                return new GetClientInfoEncoder(restCallCmd);

            case 1005:
                return new WeChatAccessTokenEncoder(restCallCmd);

            // 1006 selects BindWxEncoder, which casts the command to BindWxCmd in its constructor,
            // so a wrong type fails during this call.
            case 1006:
                return new BindWxEncoder(restCallCmd);

            case 1001:
                return new DailyCheckinEncoder(restCallCmd);

            case 1007:
                return new SearchAdReportEncoder(restCallCmd);

            case 1501:
                return new AdRewardEncoder(restCallCmd);
            case 1502:
                return new PromoteSkyVpnGetCreditEncoder(restCallCmd);

            case 1701:
                return new LocationRewardEncoder(restCallCmd);

            case 2001:
                return new CommonRewardEncoder(restCallCmd);

            case 2200:
                return new AddCouponEncoder(restCallCmd);

            case 2300:
                return new PayPortoutCreditsEncoder(restCallCmd);

            case 2510:
                return new SupportInviteEncoder(restCallCmd);

            case 3013:
                return new WalletPointInviteConfigEncoder(restCallCmd);

            case 3014:
                return new WalletPointGetRateConfigEncoder(restCallCmd);

            case 3015:
                return new WalletPointGetInvitationPointCodeEncoder(restCallCmd);

            case 3020:
                return new GetInfoBeforeLoginEncoder(restCallCmd);

            case 3202:
                return new LotteryTaskCompleteEncoder(restCallCmd);

            case 3203:
                return new GroupInviteEncoder(restCallCmd);

            case 3204:
                return new UserPropertiesEncoder(restCallCmd);

            case 3201:
                return new LotteryUserTaskStatusEncoder(restCallCmd);
            case 3301:
                return new ShareFacebookLikeEncoder(restCallCmd);

            // These three types share one encoder class. The type is passed on as a second
            // argument so the encoder can tell them apart; the single-type cases need no such
            // argument.
            case 2301:
            case 2302:
            case 3100:
                return new SuperNativeOfferReportEncoder(restCallCmd, commonRestCallType);

            // Same pattern as above: 2103 and 2105 reach one encoder class, with the type passed
            // through.
            case 2103:
            case 2105:
                return new VerifySubscriptionEncoder(restCallCmd, commonRestCallType);

            // 2104 selects TradeStatusEncoder, which casts to DTGPSubsStatusCmd only inside
            // encode, so a wrong command surfaces only when encoding.
            case 2104:
                return new TradeStatusEncoder(restCallCmd);

            // Every unmatched value, including 0 and negative numbers, ends here. The error log
            // names the value and null is returned, so the caller must check before calling
            // encode.
            default:
                TZLog.e("RestCallEncoderFactory", "unknow commonRestCallType:" + commonRestCallType);
                return null;
        }
    }
}
