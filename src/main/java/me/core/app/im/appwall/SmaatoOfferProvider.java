package me.core.app.im.appwall;

import android.text.TextUtils;

import com.google.gson.Gson;

import java.util.ArrayList;

import apptype.UrlConstants;
import me.core.app.im.appwall.entity.SmaatoImageInfo;
import me.core.app.im.appwall.entity.SmaatoResponse;
import me.core.app.im.superofferwall.DTSuperOfferWallObject;
import me.core.app.im.superofferwall.SuperOfferwallUtils;
import me.syvovik.app.im.log.TZLog;

/**
 * Offer source that yields at most one offer per response, and only when the call-to-action text
 * passes the "Install" check.
 */
public class SmaatoOfferProvider extends OfferProvider {
    public SmaatoOfferProvider() {
        super(44);
    }

    public static SmaatoOfferProvider getInstance() {
        return SmaatoProviderHolder.getInstance();
    }

    /**
     * The instance is built when this nested class is first loaded, which happens on the first
     * getInstance call.
     */
    public abstract static class SmaatoProviderHolder {
        public static final SmaatoOfferProvider instance = new SmaatoOfferProvider();

        public static SmaatoOfferProvider getInstance() {
            return instance;
        }
    }

    @Override // me.core.app.im.appwall.OfferProvider
    public String buildRequestUrl() {
        // Every query value is fixed, so the URL never depends on the device or on config.
        StringBuffer stringBuffer = new StringBuffer("https://soma.smaato.net/oapi/reqAd.jsp?");
        stringBuffer.append("pub");
        stringBuffer.append("=");
        stringBuffer.append(UrlConstants.SMAATO_PUBLISHER_ID);
        stringBuffer.append("&");
        stringBuffer.append("adspace");
        stringBuffer.append("=");
        stringBuffer.append(UrlConstants.SMAATO_ADSPACE_ID);
        stringBuffer.append("&");
        stringBuffer.append("format");
        stringBuffer.append("=");
        stringBuffer.append("native");
        stringBuffer.append("&");
        stringBuffer.append("width");
        stringBuffer.append("=");
        stringBuffer.append("1200");
        stringBuffer.append("&");
        stringBuffer.append("height");
        stringBuffer.append("=");
        stringBuffer.append("627");
        stringBuffer.append("&");
        stringBuffer.append("response");
        stringBuffer.append("=");
        stringBuffer.append("json");
        String stringBuffer2 = stringBuffer.toString();
        TZLog.i(this.logTag, "requestOffers url = " + stringBuffer2);
        return stringBuffer.toString();
    }

    @Override // me.core.app.im.appwall.OfferProvider
    public ArrayList parseResponse(String str) {
        TZLog.d(this.logTag, "readOffersFromResponse response " + str);
        if (!TextUtils.isEmpty(str)) {
            return convertSmaatoResponseToOffers(parseSmaatoResponse(str));
        }
        TZLog.e(this.logTag, "readOffersFromResponse response is null");
        return null;
    }

    /**
     * Each failure path returns an empty list, never null: a null response, a failed status check,
     * a missing SNAST, or a failed call-to-action check.
     */
    public final ArrayList convertSmaatoResponseToOffers(SmaatoResponse smaatoResponse) {
        ArrayList arrayList = new ArrayList();
        if (smaatoResponse == null) {
            TZLog.e(this.logTag, "convertSmaatoResposneToOffers response is null");
            return arrayList;
        }
        if (org.apache.commons.lang.StringUtils.equalsIgnoreCase("SUCCESS", smaatoResponse.status)) {
            if (smaatoResponse.SNAST != null) {
                if (org.apache.commons.lang.StringUtils.containsIgnoreCase(smaatoResponse.SNAST.ctatext, "Install")) {
                    DTSuperOfferWallObject dTSuperOfferWallObject = new DTSuperOfferWallObject();
                    String normalizeOfferName = SuperOfferwallUtils.normalizeOfferName(smaatoResponse.SNAST.adtitle);
                    dTSuperOfferWallObject.setName(smaatoResponse.SNAST.adtitle);
                    dTSuperOfferWallObject.setMd5Name(SuperOfferwallUtils.computeMd5(normalizeOfferName));
                    // The offer id is the MD5 of the normalized title, so two responses with the
                    // same title share an id and an impression record key.
                    dTSuperOfferWallObject.setOfferId(dTSuperOfferWallObject.getMd5Name());
                    dTSuperOfferWallObject.setDetail(smaatoResponse.SNAST.adtext);
                    dTSuperOfferWallObject.setAdProviderType(44);
                    SmaatoImageInfo[] smaatoImageInfoArr = smaatoResponse.SNAST.iconimage;
                    // Only the first icon and the first main image are used.
                    if (smaatoImageInfoArr != null && smaatoImageInfoArr.length > 0) {
                        dTSuperOfferWallObject.setImageUrl(smaatoImageInfoArr[0].url);
                    }
                    SmaatoImageInfo[] smaatoImageInfoArr2 = smaatoResponse.SNAST.mainimage;
                    if (smaatoImageInfoArr2 != null && smaatoImageInfoArr2.length > 0) {
                        dTSuperOfferWallObject.setBannerImageUrl(smaatoImageInfoArr2[0].url);
                    }
                    dTSuperOfferWallObject.setLinkAction(smaatoResponse.SNAST.clickurl);
                    dTSuperOfferWallObject.setOffertype(1);
                    dTSuperOfferWallObject.setOfferFree(true);
                    dTSuperOfferWallObject.setCompletedOffer(false);
                    dTSuperOfferWallObject.setRepeatOffer(false);
                    dTSuperOfferWallObject.setClickedTime(0L);
                    // Every offer from this provider gets the same fixed reward; none is read from
                    // the response.
                    dTSuperOfferWallObject.setReward("20");
                    // The record is registered even when beacons is null or empty, in which case
                    // it holds no URLs.
                    ImpressionRecord impressionRecord = new ImpressionRecord();
                    String[] strArr = smaatoResponse.beacons;
                    if (strArr != null && strArr.length > 0) {
                        for (int i = 0; i < smaatoResponse.beacons.length; i++) {
                            TZLog.d(this.logTag, " convertSmaatoResposneToOffers beacon url " + smaatoResponse.beacons[i]);
                            impressionRecord.impressionUrls.add(smaatoResponse.beacons[i]);
                        }
                    }
                    addImpressionUrls(dTSuperOfferWallObject.getOfferId(), impressionRecord);
                    TZLog.i(this.logTag, " create Smaato offer name " + dTSuperOfferWallObject.getName() + " offerId = " + dTSuperOfferWallObject.getOfferId() + " ctatext = " + smaatoResponse.SNAST.ctatext + " reward = " + dTSuperOfferWallObject.getReward() + " storeRating " + dTSuperOfferWallObject.getStoreRating());
                    arrayList.add(dTSuperOfferWallObject);
                } else {
                    TZLog.e(this.logTag, "convertSmaatoResposneToOffers is not installed offer " + smaatoResponse.SNAST.adtitle);
                }
            } else {
                TZLog.e(this.logTag, " convertSmaatoResposneToOffers SNASt object is null");
            }
        } else {
            TZLog.e(this.logTag, "convertSmaatoResposneToOffers request failed " + smaatoResponse.status + smaatoResponse.errormessage);
        }
        return arrayList;
    }

    /**
     * Returns null instead of throwing on malformed JSON.
     */
    public final SmaatoResponse parseSmaatoResponse(String str) {
        try {
            return new Gson().fromJson(str, SmaatoResponse.class);
        } catch (Exception e) {
            TZLog.e(this.logTag, "parse response exception " + org.apache.commons.lang.exception.ExceptionUtils.getStackTrace(e));
            return null;
        }
    }
}
