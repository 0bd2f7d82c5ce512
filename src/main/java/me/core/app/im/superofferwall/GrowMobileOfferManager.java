/*
 * Fetches GrowMobile offers over HTTP and converts them into DTSuperOfferWallObject entries for
 * the offerwall. requestOffers builds a signed GET URL from the locale, Android ID, optional
 * advertising ID, OS release and device model. parseJsonResult turns the response into OfferData
 * with their Creative lists. getOfferObjects drops offers without creatives and maps the rest
 * through toDTSuperOfferWallObject. Request and parse failures are logged and yield an empty or
 * shorter list.
 */
package me.core.app.im.superofferwall;

import android.net.Uri;
import android.provider.Settings;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import me.core.app.im.ad.AdManager;
import me.core.app.im.manager.DTApplication;
import me.core.app.im.util.DtUtil;
import me.core.app.im.util.Global;
import me.syvovik.app.im.log.TZLog;

import org.apache.commons.lang.exception.ExceptionUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class GrowMobileOfferManager {
	
	private final static String APP_KEY = "YOUR_GROWMOBILE_APP_KEY";

	private final static String SECRET = "YOUR_GROWMOBILE_SECRET";

	private final static String OFFERS_URL = "http://publisher-api.growmobile.com/tracking/offers?";


	/**
	 * Parsed form of one offer; price is the raw integer from the response and is halved when
	 * turned into a reward.
	 */
	public static class OfferData{
		public String title;
		public String appUrl;
		public int campaignId;
		public String teaser;
		public ArrayList<Creative> creatives;
		public int price;
	}

	/**
	 * clickUrl may contain the __PUB_USER_ID__ token, which is filled in during conversion.
	 */
	public static class Creative{
		public String imageUrl;
		public int imageWidth;
		public int imageHeight;
		public String clickUrl;
	}

    /**
     * Any exception, including one from conversion, yields an empty list. Offers with null or
     * empty creatives are skipped, which is what lets toDTSuperOfferWallObject read
     * creatives.get(0).
     */
    public List getOfferObjects(){
    	
    	try {
			List<OfferData> offers = requestOffers();
			if ( offers.isEmpty() ) {
				return Collections.EMPTY_LIST;
			}
			List<DTSuperOfferWallObject> superOfferWallObjects = new ArrayList<DTSuperOfferWallObject>(offers.size());
			for ( OfferData offerData : offers ) {
				if ( offerData.creatives == null || offerData.creatives.isEmpty() ) {
					continue;
				}
				superOfferWallObjects.add(toDTSuperOfferWallObject(offerData));
			}
			return superOfferWallObjects;
		} catch (Exception e) {
			return Collections.EMPTY_LIST;
		}
    	
    }


    /**
     * The completion check triggers a fresh fetch through getOfferObjects; no separate list is
     * kept.
     */
    public List getOfferListForCheckComplete() {
		TZLog.i("GrowMobile", "getOfferObjectListForCheckOfferComplete");
		
		return getOfferObjects();
	}

	/**
	 * Needs a non-null title and at least one creative. md5Name comes from the normalized title,
	 * while name is only the trimmed title; the first creative supplies the link and image.
	 */
	public DTSuperOfferWallObject toDTSuperOfferWallObject(OfferData offerData) {
		DTSuperOfferWallObject dtSuperOfferWallObject = new DTSuperOfferWallObject();
		dtSuperOfferWallObject.adProviderType = 18;
		dtSuperOfferWallObject.md5Name = SuperOfferwallUtils.computeMd5(SuperOfferwallUtils
				.normalizeOfferName(offerData.title));

		dtSuperOfferWallObject.name = offerData.title.trim();
		dtSuperOfferWallObject.isOfferFree = true;
		dtSuperOfferWallObject.offertype = 1;
		dtSuperOfferWallObject.offerid = String.valueOf(offerData.campaignId);
		TZLog.d("GrowMobile", "teaser = " + offerData.teaser);
		dtSuperOfferWallObject.detail = offerData.teaser;
		Creative creative = offerData.creatives.get(0);
		// Every occurrence of the token is replaced with the ad user id.
		String linkAction = creative.clickUrl.replace("__PUB_USER_ID__",AdManager.getAdUserId());
		dtSuperOfferWallObject.linkAction = linkAction;
		dtSuperOfferWallObject.imageUrl = creative.imageUrl;
		// The reward is half the price, truncated by the int cast: a price of 7 gives 3.5 and then
		// 3.
		int reward = (int) (offerData.price * 0.5);
		dtSuperOfferWallObject.reward = String.valueOf(reward);
		dtSuperOfferWallObject.isCompletedOffer = false;
		dtSuperOfferWallObject.isRepeatOffer = false;
		TZLog.d("GrowMobile", "GrowMobile create super offer obj linkAction = "+dtSuperOfferWallObject.linkAction + " reward = " + reward);
		return dtSuperOfferWallObject;
	}


	
	/**
	 * Returns offers only when "code" equals OK ignoring case; any other code gives an empty list.
	 * A missing key or a bad value stops parsing at that point, logs it, and returns the offers
	 * completed before it: if the third offer lacks "price", the first two are returned.
	 */
	public ArrayList parseJsonResult(String jsonResult) {
		TZLog.d("GrowMobile", "parseJsonResult jsonResult = " + jsonResult);
		ArrayList offerList = new ArrayList();
		try {
			
			String code = "";
			JSONObject jsonObject = new JSONObject(jsonResult);
			code = jsonObject.getString("code");
			TZLog.i("GrowMobile", "parseJsonResult code = " + code);
			if (code.equalsIgnoreCase("OK")) {

				JSONArray offers = jsonObject.getJSONArray("offers");
				for (int i = 0; i < offers.length(); i++) {

					OfferData offerObj = new OfferData();

					JSONObject offerJson = offers.getJSONObject(i);
					offerObj.title = offerJson.getString("title");
					offerObj.appUrl = offerJson.getString("app_url");
					offerObj.campaignId = offerJson.getInt("campaign_id");
					offerObj.teaser = offerJson.getString("teaser");
					JSONArray creativesList = offerJson.getJSONArray("creatives");

					offerObj.creatives = new ArrayList<Creative>();

					for (int m = 0; m < creativesList.length(); m++) {
						Creative item = new Creative();
						JSONObject creativeJson = creativesList.getJSONObject(m);
						item.imageUrl = creativeJson.getString("img_url");
						item.imageWidth = creativeJson.getInt("imageWidth");
						item.imageHeight = creativeJson.getInt("imageHeight");
						item.clickUrl = creativeJson.getString("click_url");
						offerObj.creatives.add(item);
					}
					offerObj.price = offerJson.getInt("price");
					
					offerList.add(offerObj);
				}
			}
		} catch (Exception e) {
			TZLog.e("GrowMobile", "paraseJonsResult e = " + e.getMessage());
		}
		return offerList;
	}

 public List requestOffers( ){
    	TZLog.i("GrowMobile", "Begin requestOffers");
        // Get locale
        Locale locale = Locale.getDefault();

        // Get ID (Android ID)
        String android_id;
        TZLog.d("GrowMobile", "Violation Terms, Settings.Secure");
        android_id = Settings.Secure.getString(DTApplication.getInstance().getContentResolver(), Settings.Secure.ANDROID_ID);
        StringBuffer urlBuffer = new StringBuffer();
        String url;

        urlBuffer.append(OFFERS_URL);
        urlBuffer.append("app_key=");
        urlBuffer.append(APP_KEY);
        urlBuffer.append("&locale=");
        urlBuffer.append(locale.toString());
        urlBuffer.append("&android_id=");
        urlBuffer.append(android_id);
        
        // gaid is appended only when both the advertising ID info and its id are non-null.
        AdvertisingIdClient.Info gadInfo = DtUtil.getGADInfo();
        if(gadInfo != null && gadInfo.getId() != null){
        	urlBuffer.append("&gaid=");
        	urlBuffer.append(gadInfo.getId());
        }
        urlBuffer.append("&system=");
        urlBuffer.append(android.os.Build.VERSION.RELEASE);
        urlBuffer.append("&model=");
        urlBuffer.append(Uri.encode(android.os.Build.MODEL));

        // The signature is the SHA1 of appKey, Android ID and secret joined by colons, appended as
        // the last parameter.
        String signatureString = APP_KEY + ":" + android_id + ":" + SECRET;

        String signature = DtUtil.SHA1Hash(signatureString);

        urlBuffer.append("&signature=");
        urlBuffer.append(signature);

        url = urlBuffer.toString();
        TZLog.i("GrowMobile", "requestOffers url = " + url);

        String jsonResult = null;
        ArrayList list;
        try {

			// Connect and read timeouts both use Global.TimeOutSmall; on any exception jsonResult
			// stays null and is still passed to parseJsonResult.
			jsonResult = OkHttpUtils.get().url(url).build().connTimeOut(Global.TimeOutSmall).readTimeOut(Global.TimeOutSmall).execute().body().string();
		}  catch (Exception e) {
			e.printStackTrace();
			TZLog.e("GrowMobile", "executeRequest...Exception "+" " 
					+" msg = "+ExceptionUtils.getMessage(e) + " cuase = "+ExceptionUtils.getRootCauseMessage(e));
		}
        TZLog.d("GrowMobile", "request Result = " + jsonResult);
        list = parseJsonResult(jsonResult);
        TZLog.i("GrowMobile", "End requestOffers size = "+list.size());
        return list;
    }
}
