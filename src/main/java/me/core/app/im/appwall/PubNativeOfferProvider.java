/*
 * Requests native ads from the PubNative v3 API and turns each returned ad into a
 * DTSuperOfferWallObject for the offer wall. buildRequestUrl forms the GET URL and parseResponse
 * handles the body. parseResponse runs Gson parsing, then convertPubNativeResponseToOffers, and
 * records the ad count in use so needRequestOffer can ask for a fresh fetch when the configured
 * count grows. An impression beacon URL is registered per offer id unless that offer is already
 * marked impressioned. Confirmed marks are also stored through SPUtils, so isImpressioned can find
 * them there. One shared instance is reached through getInstance.
 */
package me.core.app.im.appwall;

import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import apptype.UrlConstants;
import me.core.app.im.ad.AdManager;
import me.core.app.im.appwall.entity.PubNativeResponseV3;
import me.core.app.im.manager.AppConfig;
import me.core.app.im.manager.DTApplication;
import me.core.app.im.superofferwall.DTSuperOfferWallObject;
import me.core.app.im.superofferwall.SuperOfferwallUtils;
import me.core.app.im.util.DtUtil;
import me.core.app.im.util.SPUtils;
import me.syvovik.app.im.log.TZLog;

public class PubNativeOfferProvider extends OfferProvider {
    /**
     * Configured ad count at the last successful parse. It stays 0 until a body has been parsed,
     * and needRequestOffer reads 0 as no earlier request.
     */
    public int lastRequestAdCount;

    public static PubNativeOfferProvider getInstance() {
        return PubNativeProviderHolder.getInstance();
    }

    public PubNativeOfferProvider() {
        super(27);
    }

    /**
     * Picks the offer count from getRequestType(): type 26 reads
     * pubnative_appwall_request_offer_count, 13 reads pubnative_sow_request_offer_count, and any
     * other type falls back to pubnative_msg_request_offer_count. The config is read on every
     * call, so a change applies at the next URL build or check.
     */
    private int getRequestOfferCount() {
        if (getRequestType() == 26) {
            return AppConfig.getInstance().getAppCommonConfig().pubnative_appwall_request_offer_count;
        }
        if (getRequestType() == 13) {
            return AppConfig.getInstance().getAppCommonConfig().pubnative_sow_request_offer_count;
        }
        return AppConfig.getInstance().getAppCommonConfig().pubnative_msg_request_offer_count;
    }

    /**
     * The static instance is created when this holder class is first initialized, which happens
     * once, on the first getInstance call.
     */
    public abstract static class PubNativeProviderHolder {
        public static final PubNativeOfferProvider instance = new PubNativeOfferProvider();

        public static PubNativeOfferProvider getInstance() {
            return instance;
        }
    }

    @Override // me.core.app.im.appwall.OfferProvider
    public void markImpressionConfirmed(String offerId) {
        // Base bookkeeping runs first, then the offer id is stored as a key in the pubnativeconfig
        // store. The value 1 serves only as a presence flag, since isImpressioned tests for the
        // key and not its value.
        super.markImpressionConfirmed(offerId);
        TZLog.i("PubNativeOfferProvider", "handleConfirmImpressionUrl offerId " + offerId);
        SPUtils.put(DTApplication.getInstance(), "pubnativeconfig", offerId, 1);
    }

    @Override // me.core.app.im.appwall.OfferProvider
    public boolean isImpressioned(String offerId) {
        // The base-class check wins. Otherwise the result falls back to the key that
        // markImpressionConfirmed writes, so a mark stored there counts even when the base check
        // says false.
        if (super.isImpressioned(offerId)) {
            TZLog.i("PubNativeOfferProvider", "isImpressionUrlConfirmed is impressioned offerId " + offerId);
            return true;
        }
        boolean contains = SPUtils.contains("pubnativeconfig", offerId);
        TZLog.d("PubNativeOfferProvider", "isImpressionUrlConfirmed " + contains + " offerId " + offerId);
        return contains;
    }

    @Override // me.core.app.im.appwall.OfferProvider
    public String buildRequestUrl() {
        StringBuffer stringBuffer = new StringBuffer("https://api.pubnative.net/api/v3/native?");
        // The advertising info may be null or may carry a null id. In either case the gid
        // parameter is left out rather than sent empty.
        AdvertisingIdClient.Info gadinfo = DtUtil.getGADInfo();
        stringBuffer.append("apptoken");
        stringBuffer.append("=");
        stringBuffer.append(UrlConstants.PUBNATIVE_APP_TOKEN);
        stringBuffer.append("&");
        stringBuffer.append("bundleid");
        stringBuffer.append("=");
        stringBuffer.append(DTApplication.getInstance().getPackageName());
        if (gadinfo != null && gadinfo.getId() != null) {
            stringBuffer.append("&");
            stringBuffer.append("gid");
            stringBuffer.append("=");
            stringBuffer.append(gadinfo.getId());
        }
        int requestOfferCount = getRequestOfferCount();
        stringBuffer.append("&");
        stringBuffer.append("al");
        stringBuffer.append("=");
        stringBuffer.append("m");
        stringBuffer.append("&");
        stringBuffer.append("mf");
        stringBuffer.append("=");
        // Asks for the points, revenuemodel, campaignid and creativeid meta fields.
        // convertPubNativeResponseToOffers reads points and campaignid back out of meta.
        stringBuffer.append("points,revenuemodel,campaignid,creativeid");
        stringBuffer.append("&");
        stringBuffer.append("os");
        stringBuffer.append("=");
        stringBuffer.append("android");
        stringBuffer.append("&");
        stringBuffer.append("devicemodel");
        stringBuffer.append("=");
        // Model and OS release can hold spaces or reserved characters, so they are URL-encoded.
        // The token, package name and zone id are appended as they are.
        stringBuffer.append(Uri.encode(Build.MODEL));
        stringBuffer.append("&");
        stringBuffer.append("osver");
        stringBuffer.append("=");
        stringBuffer.append(Uri.encode(Build.VERSION.RELEASE));
        stringBuffer.append("&");
        stringBuffer.append("&");
        stringBuffer.append("srvi");
        stringBuffer.append("=");
        stringBuffer.append(0);
        stringBuffer.append("&");
        stringBuffer.append("&");
        stringBuffer.append("dnt");
        stringBuffer.append("=");
        stringBuffer.append(0);
        stringBuffer.append("&");
        stringBuffer.append("&");
        stringBuffer.append("zoneid");
        stringBuffer.append("=");
        stringBuffer.append(UrlConstants.PUBNATIVE_ZONE_ID);
        stringBuffer.append("&");
        stringBuffer.append("adcount");
        stringBuffer.append("=");
        // The count read at the start goes last in the URL. parseResponse reads the config again
        // after a parse to fill lastRequestAdCount.
        stringBuffer.append(requestOfferCount);
        String url = stringBuffer.toString();
        TZLog.i("PubNativeOfferProvider", "requestOffers url = " + url);
        return url;
    }

    @Override // me.core.app.im.appwall.OfferProvider
    public boolean needRequestOffer() {
        int requestOfferCount = getRequestOfferCount();
        TZLog.i("PubNativeOfferProvider", "needRequestOffer lastRequestAdCount " + this.lastRequestAdCount + " needRequestAdCount " + requestOfferCount);
        int lastCount = this.lastRequestAdCount;
        // A configured count larger than the one last parsed forces a new request so the extra ads
        // can be fetched. For example, last 5 with config now 8 gives true. With lastCount 0, or
        // an equal or smaller count, the base class decides.
        if (lastCount != 0 && requestOfferCount > lastCount) {
            return true;
        }
        return super.needRequestOffer();
    }

    @Override // me.core.app.im.appwall.OfferProvider
    public ArrayList parseResponse(String response) {
        TZLog.d("PubNativeOfferProvider", "readOffersFromResponse response " + response);
        ArrayList offers = null;
        try {
            // A null or empty body gives null, not an empty list. lastRequestAdCount is updated
            // only after conversion returns, so a thrown exception leaves it unchanged and null is
            // returned. A body Gson rejects still updates it and yields an empty list.
            if (!TextUtils.isEmpty(response)) {
                offers = convertPubNativeResponseToOffers(parsePubNativeResponse(response));
                this.lastRequestAdCount = getRequestOfferCount();
            } else {
                TZLog.e("PubNativeOfferProvider", "readOffersFromResponse response is null");
            }
        } catch (Exception e) {
            TZLog.i("PubNativeOfferProvider", "readOffersFromResponse, exception:" + e.toString());
        }
        return offers;
    }

    public final ArrayList convertPubNativeResponseToOffers(PubNativeResponseV3 pubNativeResponseV3) {
        ArrayList offers = new ArrayList();
        // Null here comes from a failed Gson parse and yields an empty list.
        if (pubNativeResponseV3 == null) {
            TZLog.e("PubNativeOfferProvider", "convertPubNativeResponseToOffers pubNativeResponse is null");
            return offers;
        }
        TZLog.i("PubNativeOfferProvider", " status " + pubNativeResponseV3.getStatus() + " ads count = " + (pubNativeResponseV3.getAds() == null ? 0 : pubNativeResponseV3.getAds().size()));
        // Offers are built only when status equals ok, ignoring case, and the ad list is
        // non-empty. Anything else returns the empty list.
        if (org.apache.commons.lang.StringUtils.equalsIgnoreCase("ok", pubNativeResponseV3.getStatus()) && pubNativeResponseV3.getAds() != null && pubNativeResponseV3.getAds().size() > 0) {
            for (int i = 0; i < pubNativeResponseV3.getAds().size(); i++) {
                PubNativeResponseV3.AdsBean adsBean = (PubNativeResponseV3.AdsBean) pubNativeResponseV3.getAds().get(i);
                DTSuperOfferWallObject offer = new DTSuperOfferWallObject();
                // The assets, meta and beacons lists are used without null checks. A null list
                // throws, and parseResponse catches it and returns null for the whole batch.
                List<PubNativeResponseV3.AdsBean.AssetsBean> assets = adsBean.getAssets();
                String link = adsBean.getLink();
                int metaIndex = 0;
                String normalizedName = "";
                // Assets match by type, ignoring case, and a later asset of the same type
                // overwrites an earlier one. Without a title asset, normalizedName stays empty and
                // the md5 name stays unset.
                for (int assetIndex = 0; assetIndex < assets.size(); assetIndex++) {
                    if ("title".equalsIgnoreCase(assets.get(assetIndex).getType())) {
                        offer.setName(assets.get(assetIndex).getData().getText());
                        String normalizeOfferName = SuperOfferwallUtils.normalizeOfferName(assets.get(assetIndex).getData().getText());
                        offer.setMd5Name(SuperOfferwallUtils.computeMd5(normalizeOfferName));
                        normalizedName = normalizeOfferName;
                    }
                    if ("description".equalsIgnoreCase(assets.get(assetIndex).getType())) {
                        offer.setDetail(assets.get(assetIndex).getData().getText());
                    }
                    if ("icon".equalsIgnoreCase(assets.get(assetIndex).getType())) {
                        offer.setImageUrl(assets.get(assetIndex).getData().getUrl());
                    }
                    if ("banner".equalsIgnoreCase(assets.get(assetIndex).getType())) {
                        offer.setBannerImageUrl(assets.get(assetIndex).getData().getUrl());
                    }
                    if ("rating".equalsIgnoreCase(assets.get(assetIndex).getType())) {
                        offer.setStoreRating(assets.get(assetIndex).getData().getNumber());
                    }
                }
                List<PubNativeResponseV3.AdsBean.MetaBean> meta = adsBean.getMeta();
                // Points are scaled by 0.001 before conversion, so 2500 points becomes 2.5 passed
                // to currencyToCredits, and the result is stored as a string reward. campaignid
                // supplies the offer id used for impression tracking.
                while (metaIndex < meta.size()) {
                    if ("points".equalsIgnoreCase(meta.get(metaIndex).getType())) {
                        offer.setReward(Float.toString(DtUtil.currencyToCredits(meta.get(metaIndex).getData().getNumber() * 0.001f)));
                    }
                    if ("campaignid".equalsIgnoreCase(meta.get(metaIndex).getType())) {
                        offer.setOfferId(meta.get(metaIndex).getData().getText());
                    }
                    metaIndex++;
                }
                offer.setAdProviderType(getAdProviderType());
                offer.setOffertype(1);
                offer.setOfferFree(true);
                offer.setCompletedOffer(false);
                offer.setRepeatOffer(false);
                offer.setClickedTime(0L);
                // Each offer in each parse gets a new random key. It travels in the postback data
                // with the user id, md5 name, normalized name, offer id, reward and offer type.
                String uuid = UUID.randomUUID().toString();
                TZLog.i("PubNativeOfferProvider", " uniqueKey = " + uuid);
                String postbackData = new PostbackUrlBuilder("pubnative", AdManager.getAdUserId(), offer.getMd5Name(), uuid, normalizedName, offer.getOfferId(), offer.getRewardFloat(), offer.getOffertype()).build();
                TZLog.i("PubNativeOfferProvider", "Custom url data " + postbackData);
                // The encoded postback payload rides on the ad's click link as an aff_sub
                // parameter.
                offer.setLinkAction(new StringBuffer(link).append("&aff_sub=").append(Uri.encode(postbackData)).toString());
                List<PubNativeResponseV3.AdsBean.BeaconsBean> beacons = adsBean.getBeacons();
                int beaconIndex = 0;
                // Stops at the first beacon whose type equals impression exactly, which is
                // case-sensitive, unlike the asset checks. Only that URL is registered, and none
                // at all when the offer id is already marked impressioned.
                while (true) {
                    if (beaconIndex >= beacons.size()) {
                        break;
                    }
                    if (org.apache.commons.lang.StringUtils.equals(beacons.get(beaconIndex).getType(), "impression")) {
                        if (!isImpressioned(offer.getOfferId())) {
                            ImpressionRecord impressionRecord = new ImpressionRecord();
                            impressionRecord.impressionUrls.add(beacons.get(beaconIndex).getData().getUrl());
                            addImpressionUrls(offer.getOfferId(), impressionRecord);
                        } else {
                            TZLog.i("PubNativeOfferProvider", " The offer's impression url is confirmed " + offer.getOfferId());
                        }
                        // only the first impression beacon is handled
                        break;
                    } else {
                        beaconIndex++;
                    }
                }
                offers.add(offer);
                TZLog.i("PubNativeOfferProvider", " create PubNative offer name " + offer.getName() + " offerId = " + offer.getOfferId() + " packageName = " + offer.getPackageName() + " reward = " + offer.getReward() + " storeRating " + offer.getStoreRating());
                TZLog.i("PubNativeOfferProvider", " clickUrl = " + link);
            }
        }
        return offers;
    }

    public final PubNativeResponseV3 parsePubNativeResponse(String json) {
        try {
            // Gson errors are logged with their stack trace. Null is returned, so the converter
            // produces an empty list.
            return new Gson().fromJson(json, PubNativeResponseV3.class);
        } catch (Exception e) {
            TZLog.e("PubNativeOfferProvider", "parse response exception " + org.apache.commons.lang.exception.ExceptionUtils.getStackTrace(e));
            return null;
        }
    }
}
