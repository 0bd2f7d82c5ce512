package me.core.app.im.restcall;

import me.core.app.im.datatype.DTChangeCallModeDecoder;
import me.core.app.im.datatype.DTCheckinDecoder;
import me.core.app.im.datatype.DTSendLoveDecoder;
import me.syvovik.app.im.datatype.DTCommonRestCallResponse;
import me.syvovik.app.im.log.TZLog;

/**
 * Holds only the static factory below and is never instantiated.
 */
public abstract class RestCallDecoderFactory {

	// Picks the decoder matching the command tag of a common rest call response; null for unknown tags
	public static BaseRestCall createDecoder(DTCommonRestCallResponse commonResponse) {
		// Throws NullPointerException when commonResponse is null, so callers must pass a
		// response.
		int commonRestCallType = commonResponse.getCommandTag();
		// Logged before the switch, so unknown tags also appear in the log.
		TZLog.i("RestCallDecoderFactory", "commonRestCallType:" + commonRestCallType);

		// Cases are grouped, not sorted, and Java rejects duplicate labels. A tag set here must
		// equal the tag its encoder sets, as 5, 600 and 852 do with the encoders shown.
		switch (commonRestCallType) {
		case 400:
			return new CommandTag400Decoder(commonResponse.responseData, commonResponse.getCommandCookie());
		case 401:
			return new CommandTag401Decoder(commonResponse.responseData, commonResponse.getCommandCookie());
		case 1:
			return new CommandTag1Decoder(commonResponse.responseData, commonResponse.getCommandCookie());
		case 2:
			return new CommandTag2Decoder(commonResponse.responseData, commonResponse.getCommandCookie());
		case 3:
			return new CommandTag3Decoder(commonResponse.responseData, commonResponse.getCommandCookie());
		case 4:
			return new CommandTag4Decoder(commonResponse.responseData, commonResponse.getCommandCookie());
		// Tag 5 is what GpPurchaseFailedEncoder sets.
		case 5:
			return new GPPurchaseFailedDecoder(commonResponse.responseData, commonResponse.getCommandCookie());
		case 6:
			return new CommandTag6Decoder(commonResponse.responseData, commonResponse.getCommandCookie());
		case 7:
			return new CommandTag7Decoder(commonResponse.responseData, commonResponse.getCommandCookie());
		case 901:
			return new UploadInstallAppsInfoDecoder(commonResponse.responseData, commonResponse.getCommandCookie());
		case 902:
			return new CommandTag902Decoder(commonResponse.responseData, commonResponse.getCommandCookie());
		case 904:
			return new CommandTag904Decoder(commonResponse.responseData, commonResponse.getCommandCookie());
		case 905:
			return new CommandTag905Decoder(commonResponse.responseData, commonResponse.getCommandCookie());
		// Tags 1024 and 1025 share one decoder, and only the flag tells them apart: true for 1024,
		// false for 1025.
		case 1024:
			return new SowOfferAdvanceDecoder(commonResponse.responseData, commonResponse.getCommandCookie(), true);
		case 1025:
			return new SowOfferAdvanceDecoder(commonResponse.responseData, commonResponse.getCommandCookie(), false);
		case 1501:
			return new CommandTag1501Decoder(commonResponse.responseData, commonResponse.getCommandCookie());
		case 1502:
			return new CommandTag1502Decoder(commonResponse.responseData, commonResponse.getCommandCookie());
		case 1700:
			return new CommandTag1700Decoder(commonResponse.responseData, commonResponse.getCommandCookie());
		case 1701:
			return new CommandTag1701Decoder(commonResponse.responseData, commonResponse.getCommandCookie());

		case 8:
			return new CommandTag8Decoder(commonResponse.responseData, commonResponse.getCommandCookie());
		case 9:
			return new CommandTag9Decoder(commonResponse.responseData, commonResponse.getCommandCookie());
		case 10:
			return new CommandTag10Decoder(commonResponse.responseData, commonResponse.getCommandCookie());
		case 508:
			return new CommandTag508Decoder(commonResponse.responseData, commonResponse.getCommandCookie());
		case 750:
			return new CommandTag750Decoder(commonResponse.responseData, commonResponse.getCommandCookie());
		case 801:
			return new CommandTag801Decoder(commonResponse.responseData, commonResponse.getCommandCookie());
		case 1007:
			return new CommandTag1007Decoder(commonResponse.responseData, commonResponse.getCommandCookie());
		case 2001:
			return new CommandTag2001Decoder(commonResponse.responseData, commonResponse.getCommandCookie());
		case 2102:
			return new CommandTag2102Decoder(commonResponse.responseData, commonResponse.getCommandCookie());
		// Tags 2103, 2104 and 2105 share this decoder, and only the third argument differs: 2103
		// gives 1299, 2104 gives 1300, 2105 gives 1301. Keep each tag paired with its own value.
		case 2103:
			return new CommandTag2103Decoder(commonResponse.responseData, commonResponse.getCommandCookie(), 1299);
		case 2104:
			return new CommandTag2103Decoder(commonResponse.responseData, commonResponse.getCommandCookie(), 1300);
		case 2105:
			return new CommandTag2103Decoder(commonResponse.responseData, commonResponse.getCommandCookie(), 1301);
		case 2200:
			return new CommandTag2200Decoder(commonResponse.responseData, commonResponse.getCommandCookie());
		case 2300:
			return new CommandTag2300Decoder(commonResponse.responseData, commonResponse.getCommandCookie());
		// These three tags get identical decoders with no extra argument, so the decoder cannot
		// tell which tag it came from.
		case 2301:
		case 2302:
		case 3100:
			return new CommandTag2301Decoder(commonResponse.responseData, commonResponse.getCommandCookie());
		case 2510:
			return new CommandTag2510Decoder(commonResponse.responseData, commonResponse.getCommandCookie());
		case 3013:
			return new CommandTag3013Decoder(commonResponse.responseData, commonResponse.getCommandCookie());
		case 3014:
			return new CommandTag3014Decoder(commonResponse.responseData, commonResponse.getCommandCookie());
		case 3015:
			return new CommandTag3015Decoder(commonResponse.responseData, commonResponse.getCommandCookie());
		// Tag 3016 reuses the decoder of tag 952, so both tags decode and dispatch the same way.
		case 3016:
			return new CommandTag952Decoder(commonResponse.responseData, commonResponse.getCommandCookie());
		case 3020:
			return new CommandTag3020Decoder(commonResponse.responseData, commonResponse.getCommandCookie());
		case 3201:
			return new CommandTag3201Decoder(commonResponse.responseData, commonResponse.getCommandCookie());
		case 3202:
			return new CommandTag3202Decoder(commonResponse.responseData, commonResponse.getCommandCookie());
		case 3203:
			return new CommandTag3203Decoder(commonResponse.responseData, commonResponse.getCommandCookie());
		case 3204:
			return new CommandTag3204Decoder(commonResponse.responseData, commonResponse.getCommandCookie());
		case 3301:
			return new CommandTag3301Decoder(commonResponse.responseData, commonResponse.getCommandCookie());

		// These three decoders come from the datatype package, not restcall, but are built the
		// same way.
		case 704:
			return new DTChangeCallModeDecoder(commonResponse.responseData,
					commonResponse.getCommandCookie());
		case 705:
			return new DTSendLoveDecoder(commonResponse.responseData,
					commonResponse.getCommandCookie());
		case 706:
			return new CommandTag706Decoder(commonResponse.responseData, commonResponse.getCommandCookie());
		case 707:
			return new CommandTag707Decoder(commonResponse.responseData, commonResponse.getCommandCookie());
		case 708:
			return new CommandTag708Decoder(commonResponse.responseData, commonResponse.getCommandCookie());

		case 850:
			return new CommandTag850Decoder(commonResponse.responseData, commonResponse.getCommandCookie());
		case 851:
			return new CommandTag851Decoder(commonResponse.responseData, commonResponse.getCommandCookie());
		// Tag 852 is what LotteryCompleteADEncoder sets.
		case 852:
			return new LotteryCompleteADDecoder(commonResponse.responseData, commonResponse.getCommandCookie());
		case 853:
			return new CommandTag853Decoder(commonResponse.responseData, commonResponse.getCommandCookie());
		case 854:
			return new CommandTag854Decoder(commonResponse.responseData, commonResponse.getCommandCookie());
		case 855:
			return new CommandTag855Decoder(commonResponse.responseData, commonResponse.getCommandCookie());
		case 856:
			return new CommandTag856Decoder(commonResponse.responseData, commonResponse.getCommandCookie());
		case 857:
			return new CommandTag857Decoder(commonResponse.responseData, commonResponse.getCommandCookie());

		case 951:
			return new RewardInvitationDecoder(commonResponse.responseData, commonResponse.getCommandCookie());
		case 952:
			return new CommandTag952Decoder(commonResponse.responseData, commonResponse.getCommandCookie());
		case 953:
			return new CommandTag953Decoder(commonResponse.responseData, commonResponse.getCommandCookie());

		case 1001:
			return new DTCheckinDecoder(commonResponse.responseData, commonResponse.getCommandCookie());
		case 1002:
			return new CommandTag1002Decoder(commonResponse.responseData, commonResponse.getCommandCookie());
		case 1003:
			return new CommandTag1003Decoder(commonResponse.responseData, commonResponse.getCommandCookie());
		case 1004:
			return new CommandTag1004Decoder(commonResponse.responseData, commonResponse.getCommandCookie());

		case 100:
			return new CommandTag100Decoder(commonResponse.responseData, commonResponse.getCommandCookie());
		case 101:
			return new CommandTag101Decoder(commonResponse.responseData, commonResponse.getCommandCookie());
		case 102:
			return new CommandTag102Decoder(commonResponse.responseData, commonResponse.getCommandCookie());
		case 103:
			return new CommandTag103Decoder(commonResponse.responseData, commonResponse.getCommandCookie());
		case 104:
			return new CommandTag104Decoder(commonResponse.responseData, commonResponse.getCommandCookie());
		case 105:
			return new CommandTag105Decoder(commonResponse.responseData, commonResponse.getCommandCookie());
		case 106:
			return new CommandTag106Decoder(commonResponse.responseData, commonResponse.getCommandCookie());
		case 107:
			return new CommandTag107Decoder(commonResponse.responseData, commonResponse.getCommandCookie());
		case 108:
			return new CommandTag108Decoder(commonResponse.responseData, commonResponse.getCommandCookie());

		case 200:
			return new CommandTag200Decoder(commonResponse.responseData, commonResponse.getCommandCookie());
		case 201:
			return new CommandTag201Decoder(commonResponse.responseData, commonResponse.getCommandCookie());
		case 202:
			return new CommandTag202Decoder(commonResponse.responseData, commonResponse.getCommandCookie());
		case 203:
			return new CommandTag203Decoder(commonResponse.responseData, commonResponse.getCommandCookie());
		case 204:
			return new CommandTag204Decoder(commonResponse.responseData, commonResponse.getCommandCookie());

		case 301:
			return new CommandTag301Decoder(commonResponse.responseData, commonResponse.getCommandCookie());
		case 302:
			return new CommandTag302Decoder(commonResponse.responseData, commonResponse.getCommandCookie());
		case 303:
			return new CommandTag303Decoder(commonResponse.responseData, commonResponse.getCommandCookie());
		case 304:
			return new CommandTag304Decoder(commonResponse.responseData, commonResponse.getCommandCookie());
		case 305:
			return new CommandTag305Decoder(commonResponse.responseData, commonResponse.getCommandCookie());

		case 500:
			return new CommandTag500Decoder(commonResponse.responseData, commonResponse.getCommandCookie());
		case 501:
			return new CommandTag501Decoder(commonResponse.responseData, commonResponse.getCommandCookie());
		case 502:
			return new CommandTag502Decoder(commonResponse.responseData, commonResponse.getCommandCookie());

		case 504:
			return new BillingKeyInfoDecoder(commonResponse.responseData, commonResponse.getCommandCookie());
		case 505:
			return new CommandTag505Decoder(commonResponse.responseData, commonResponse.getCommandCookie());
		case 506:
			return new CommandTag506Decoder(commonResponse.responseData, commonResponse.getCommandCookie());

		// Tag 600 is what ConferenceListEncoder sets.
		case 600:
			return new ConferenceCallListDecoder(commonResponse.responseData, commonResponse.getCommandCookie());
		case 601:
			return new CommandTag601Decoder(commonResponse.responseData, commonResponse.getCommandCookie());
		case 602:
			return new CommandTag602Decoder(commonResponse.responseData, commonResponse.getCommandCookie());
		case 603:
			return new CommandTag603Decoder(commonResponse.responseData, commonResponse.getCommandCookie());
		case 604:
			return new CommandTag604Decoder(commonResponse.responseData, commonResponse.getCommandCookie());
		case 605:
			return new CommandTag605Decoder(commonResponse.responseData, commonResponse.getCommandCookie());
		case 606:
			return new CommandTag606Decoder(commonResponse.responseData, commonResponse.getCommandCookie());
		case 607:
			return new CommandTag607Decoder(commonResponse.responseData, commonResponse.getCommandCookie());
		case 608:
			return new CommandTag608Decoder(commonResponse.responseData, commonResponse.getCommandCookie());

		case 651:
			return new CommandTag651Decoder(commonResponse.responseData, commonResponse.getCommandCookie());
		case 652:
			return new CommandTag652Decoder(commonResponse.responseData, commonResponse.getCommandCookie());
		case 653:
			return new CommandTag653Decoder(commonResponse.responseData, commonResponse.getCommandCookie());
		case 654:
			return new CommandTag654Decoder(commonResponse.responseData, commonResponse.getCommandCookie());

		case 700:
			return new CommandTag700Decoder(commonResponse.responseData, commonResponse.getCommandCookie());
		case 701:
			return new CommandTag701Decoder(commonResponse.responseData, commonResponse.getCommandCookie());
		case 702:
			return new CommandTag702Decoder(commonResponse.responseData, commonResponse.getCommandCookie());
		// Unlisted tags fall through to the null return, and no exception is thrown.
		default:
			break;
		}
		
		// Callers must check for null before using the decoder.
		return null;
	}
}
