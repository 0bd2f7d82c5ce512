/*
 * Builds the /SOWManualAdvance request, tagged 1025. It gathers user, device, network and app
 * details from app-wide singletons, adds the offer and client info as URL-encoded JSON, and logs
 * the result with the token hidden. The OfferAdvanceCmd is cast once in the constructor and read
 * during encode.
 */
package me.core.app.im.restcall;

import android.net.Uri;

import com.google.gson.Gson;

import me.core.app.im.restcall.RestCallEncoder;
import me.core.app.im.datatype.OfferAdvanceCmd;
import me.core.app.im.manager.DTApplication;
import me.core.app.im.manager.DtAppInfo;
import me.core.app.im.tpevent.TpClient;
import me.core.app.im.util.DTOfferAdvanceUtil;
import me.core.app.im.util.DtUtil;
import me.core.app.im.util.VPNChecker;
import me.syvovik.app.im.datatype.DTCommonRestCallCmd;
import me.syvovik.app.im.datatype.DTRestCallBase;
import me.syvovik.app.im.log.TZLog;

public class SowOfferAdvanceEncoder extends RestCallEncoder {
    public final OfferAdvanceCmd offerAdvanceCmd;

    public SowOfferAdvanceEncoder(DTRestCallBase restCallCmd) {
        super(restCallCmd);
        offerAdvanceCmd = (OfferAdvanceCmd) restCallCmd;
    }

    /**
     * Tests the package name against three substrings in a fixed order and returns the label for
     * the first match. A name that contains none of them yields "", which is then sent as an empty
     * app value.
     */
    private static String getAppBrand() {
        String packName = DTApplication.getInstance().getPackageName();
        if (packName.contains("elrania")) {
            return "elrania";

        }

        if (packName.contains("talkyou")) {
            return "talku";
        }

        if (packName.contains("telos")) {
            return "telos";
        }

        return "";
    }

    @Override
    public DTCommonRestCallCmd encode() {
        DTCommonRestCallCmd encoder = super.encode();
        encoder.setCommandTag(1025);
        encoder.setApiName("/SOWManualAdvance");
        StringBuffer params= new StringBuffer();
        // Unlike the other encoders here, the first parameter has no leading '&', so the string
        // starts with "userId=".
        params.append("userId=");
        params.append(DtAppInfo.getInstance().getUserIdValue());
        params.append("&deviceId=");
        params.append(TpClient.getInstance().getDeviceId());
        params.append("&token=");
        String token = TpClient.getInstance().getLoginToken();
        params.append(token);
        params.append("&app=");
        params.append(getAppBrand());
        params.append("&vpnConnected=");
        params.append(VPNChecker.getInsance().getVpnConnectedCode());
        params.append("&isDevice=");
        // isDevice inverts the emulator check: 0 when running on an emulator, 1 otherwise.
        params.append(DtUtil.isRunningOnEmulator() ? 0 : 1);
        params.append("&appVersion=");
        params.append(DtUtil.getAppVersionName());
        params.append("&countryCode=");
        params.append(DtUtil.getADCountryCode());
        params.append("&countryCodeByCarrier=");
        params.append(DtUtil.getCountryCodeForSMS());
        params.append("&ip=");
        params.append(DtAppInfo.getInstance().getAdReportContent());
        params.append("&openTime=");
        params.append(offerAdvanceCmd.openTime);

        String gps = DTOfferAdvanceUtil.getLoctaionInfo();
        // gps is added only when location info exists; without it the key is left out entirely
        // rather than sent empty.
        if (gps != null) {
            params.append("&gps=");
            params.append(Uri.encode(gps));
        }

        params.append("&clientInfo=");
        // One Gson instance serializes both the static client info and the whole command object.
        // Each JSON string is URL-encoded so its quotes, braces and commas stay inside a single
        // parameter value.
        Gson g = new Gson();
        String clientInfoStr;
        clientInfoStr = g.toJson(OfferAdvanceCmd.getClientInfo());
        params.append(Uri.encode(clientInfoStr));

        params.append("&offer=");
        String offerStr = g.toJson(offerAdvanceCmd);
        params.append(Uri.encode(offerStr));

        // The request gets the unmasked string; only the copy made below for logging has the token
        // replaced.
        encoder.setApiParams(params.toString());

        // the login token is masked before the parameters are logged
        String logParams = params.toString();
        // replace hides every occurrence of the token text. An empty token is skipped, because
        // replacing "" would insert the mask between every character.
        if (token != null && !token.isEmpty()) {
            logParams = logParams.replace(token, "***");
        }
        TZLog.e("sowOfferAdvance", logParams);
        return encoder;
    }

}
