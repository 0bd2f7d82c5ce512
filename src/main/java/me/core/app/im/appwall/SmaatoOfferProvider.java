/*
 * Fetches one native ad from the Smaato ad server and turns it into at most one
 * DTSuperOfferWallObject for the offer wall. buildRequestUrl forms a fixed query with the
 * publisher and adspace ids and asks for a 1200 by 627 native ad as JSON. parseResponse sends the
 * body through Gson parsing into convertSmaatoResponseToOffers. Only an ad whose call-to-action
 * text contains Install becomes an offer. Its id comes from the md5 of the normalized title, and
 * every beacon URL in the response goes into its impression record. One shared instance is reached
 * through getInstance.
 */
package me.core.app.im.appwall;

import android.text.TextUtils;

import com.google.gson.Gson;

import java.util.ArrayList;

import apptype.UrlConstants;
import me.core.app.im.adinterface.AdProviderType;
import me.core.app.im.appwall.entity.SmaatoImageInfo;
import me.core.app.im.appwall.entity.SmaatoResponse;
import me.core.app.im.superofferwall.DTSuperOfferWallObject;
import me.core.app.im.superofferwall.SuperOfferwallUtils;
import me.syvovik.app.im.log.TZLog;

public class SmaatoOfferProvider extends OfferProvider {
    public SmaatoOfferProvider() {
        super(AdProviderType.AD_PROVIDER_TYPE_SMAATO);
    }

    public static SmaatoOfferProvider getInstance() {
        return SmaatoProviderHolder.getInstance();
    }

    /**
     * The instance is built once, when this holder class is first initialized by a getInstance
     * call.
     */
    public abstract static class SmaatoProviderHolder {
        public static final SmaatoOfferProvider instance = new SmaatoOfferProvider();

        public static SmaatoOfferProvider getInstance() {
            return instance;
        }
    }

    @Override // me.core.app.im.appwall.OfferProvider
    public String buildRequestUrl() {
        // Every parameter is a constant, so each call yields the same URL. No device, user or
        // count data is sent.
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
        String url = stringBuffer.toString();
        TZLog.i(this.logTag, "requestOffers url = " + url);
        return stringBuffer.toString();
    }

    @Override // me.core.app.im.appwall.OfferProvider
    public ArrayList parseResponse(String response) {
        TZLog.d(this.logTag, "readOffersFromResponse response " + response);
        // An empty body gives null. A body Gson cannot parse gives an empty list instead, through
        // the converter's null check.
        if (!TextUtils.isEmpty(response)) {
            return convertSmaatoResponseToOffers(parseSmaatoResponse(response));
        }
        TZLog.e(this.logTag, "readOffersFromResponse response is null");
        return null;
    }

    public final ArrayList convertSmaatoResponseToOffers(SmaatoResponse smaatoResponse) {
        ArrayList offers = new ArrayList();
        if (smaatoResponse == null) {
            TZLog.e(this.logTag, "convertSmaatoResposneToOffers response is null");
            return offers;
        }
        // The status must be SUCCESS, ignoring case, and SNAST must be present. Each failing path
        // logs and returns the empty list.
        if (org.apache.commons.lang.StringUtils.equalsIgnoreCase("SUCCESS", smaatoResponse.status)) {
            if (smaatoResponse.SNAST != null) {
                // containsIgnoreCase is false for a null ctatext, so such ads are dropped along
                // with non-install ones.
                if (org.apache.commons.lang.StringUtils.containsIgnoreCase(smaatoResponse.SNAST.ctatext, "Install")) {
                    DTSuperOfferWallObject offer = new DTSuperOfferWallObject();
                    String normalizeOfferName = SuperOfferwallUtils.normalizeOfferName(smaatoResponse.SNAST.adtitle);
                    offer.setName(smaatoResponse.SNAST.adtitle);
                    offer.setMd5Name(SuperOfferwallUtils.computeMd5(normalizeOfferName));
                    // The offer id is the md5 name itself, so two ads whose titles normalize alike
                    // share an id and an impression record key.
                    offer.setOfferId(offer.getMd5Name());
                    offer.setDetail(smaatoResponse.SNAST.adtext);
                    offer.setAdProviderType(AdProviderType.AD_PROVIDER_TYPE_SMAATO);
                    // Only the first icon and first main image are used. Null or empty arrays
                    // leave those URLs unset.
                    SmaatoImageInfo[] iconImages = smaatoResponse.SNAST.iconimage;
                    if (iconImages != null && iconImages.length > 0) {
                        offer.setImageUrl(iconImages[0].url);
                    }
                    SmaatoImageInfo[] mainImages = smaatoResponse.SNAST.mainimage;
                    if (mainImages != null && mainImages.length > 0) {
                        offer.setBannerImageUrl(mainImages[0].url);
                    }
                    offer.setLinkAction(smaatoResponse.SNAST.clickurl);
                    offer.setOffertype(1);
                    offer.setOfferFree(true);
                    offer.setCompletedOffer(false);
                    offer.setRepeatOffer(false);
                    offer.setClickedTime(0L);
                    // The reward is a fixed 20 and is not read from the response.
                    offer.setReward("20");
                    // All beacon URLs go into a single record. It is registered even with no
                    // beacons and without the isImpressioned check the PubNative path makes.
                    ImpressionRecord impressionRecord = new ImpressionRecord();
                    String[] beacons = smaatoResponse.beacons;
                    if (beacons != null && beacons.length > 0) {
                        for (int i = 0; i < smaatoResponse.beacons.length; i++) {
                            TZLog.d(this.logTag, " convertSmaatoResposneToOffers beacon url " + smaatoResponse.beacons[i]);
                            impressionRecord.impressionUrls.add(smaatoResponse.beacons[i]);
                        }
                    }
                    addImpressionUrls(offer.getOfferId(), impressionRecord);
                    TZLog.i(this.logTag, " create Smaato offer name " + offer.getName() + " offerId = " + offer.getOfferId() + " ctatext = " + smaatoResponse.SNAST.ctatext + " reward = " + offer.getReward() + " storeRating " + offer.getStoreRating());
                    offers.add(offer);
                } else {
                    TZLog.e(this.logTag, "convertSmaatoResposneToOffers is not installed offer " + smaatoResponse.SNAST.adtitle);
                }
            } else {
                TZLog.e(this.logTag, " convertSmaatoResposneToOffers SNASt object is null");
            }
        } else {
            TZLog.e(this.logTag, "convertSmaatoResposneToOffers request failed " + smaatoResponse.status + smaatoResponse.errormessage);
        }
        return offers;
    }

    public final SmaatoResponse parseSmaatoResponse(String json) {
        try {
            // On a Gson failure the stack trace is logged and null is returned, which the
            // converter turns into an empty list.
            return new Gson().fromJson(json, SmaatoResponse.class);
        } catch (Exception e) {
            TZLog.e(this.logTag, "parse response exception " + org.apache.commons.lang.exception.ExceptionUtils.getStackTrace(e));
            return null;
        }
    }
}
