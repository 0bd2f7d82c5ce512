/*
 * Holds the data of one offer in an offer wall (name, reward, ids, images, click and completion
 * state) and turns it into the JSON reports sent when the offer is clicked or completed. Callers
 * fill it through the constructors and setters. They copy it with assign or clone, which copy an
 * explicit list of fields, so a new field only travels with a copy if it is added to that method.
 * isEqualTo matches offers on md5Name, provider and offer type rather than on identity. The nested
 * Gson strategy keeps the two underscore-prefixed list fields out of Gson output, while Java
 * serialization still includes them.
 */
package me.core.app.im.superofferwall;

import android.os.Build;
import android.text.TextUtils;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;

import java.io.Serializable;
import java.util.ArrayList;

import app.stats.GaTracker;
import me.core.app.im.adinterface.AdProviderType;
import me.core.app.im.datatype.BOOL;
import me.core.app.im.manager.DtAppInfo;
import me.core.app.im.util.DtUtil;
import me.core.app.im.util.TelephonyUtil;
import me.core.app.im.util.ToolsForCountryCode;
import me.syvovik.app.im.datatype.BannerInfo;
import me.syvovik.app.im.log.TZLog;
import me.syvovik.app.im.util.Preconditions;

import org.json.JSONException;
import org.json.JSONObject;

public class DTSuperOfferWallObject implements Cloneable, Serializable{
	private static final long serialVersionUID = 1L;

	private static final String TAG = "superofferwall";

	/**
	 * Key strings for the click and completion reports below; changing a string here changes the
	 * key the receiver sees in the JSON.
	 */
	public static final String COUNTRY_CODE = "countryCode";
	public static final String UNIQUE_FINGER_PRINT = "uniqueFingerPrint";
	public static final String OFFER_NAME = "offerName";
	public static final String OFFER_ID = "offerid";
	public static final String OFFER_TYPE = "offertype";
	public static final String VPN_CONNECTED = "vpnConnected";
	public static final String APP_VERSION = "appVersion";
	public static final String REWARDS = "rewards";
	public static final String TIMESTAMP = "timestamp";
	public static final String MD5NAME = "md5Name";
	public static final String AD_PROVIDER_ID = "adprovider_id";
	public static final String IP = "ip";
	public static final String APP_ID = "appId";
	public static final String OPEN_WITH_WEBVIEW = "openWithWebview";
	
	/**
	 * Compared against offerid by isGodap and isSkyvpn.
	 */
	public static final String ID_GODAP = "id_godap";
    public static final String ID_SKYVPN = "id_skyvpn";
    public static final String CARRIER_COUNTRY_CODE = "CountryCodeByCarrier";

    String name;
	String md5Name;
	// 用户获得的奖励
	String reward;
	String linkAction;
	String offerid;
	int offertype;
	// 转化率
	float converationRate = 0.2F;
    int completeType;
    private int valueTitleType;
	/**
	 * Inhouse/Third party
	 */
	private boolean isInhouse;
	
	String offerTag;
	int adProviderType;
	String detail;
	String imageUrl;
	boolean isCompletedOffer;
	private String source;

	boolean isFakeCompletedOffer;
	boolean isRepeatOffer;
	long clickedTime;

	private String Click_ip;
	int timeToPayout;
	/**
	 * 0 正常状态
	 * 1 暂时状态不可用
	 */
	private int tmpUnavailable = BOOL.FALSE;

	long completedTime;
	
	boolean isOfferFree;
	
	/**
	 * @see #isNewOffer()
	 */
	long appearedTime;
	
	String appId;
	
	String identifyKey;
	
	private boolean reborned;
	
	private String instructions;
	private String fullImageUrl;
	private String bannerImageUrl;
	/**
	 * Excluded from serialization by {@link UnderscoreFieldExclusion}
	 */
	private ArrayList<String> _impressionUrlList;
	private String supportUrl;
	private String packageName;
	
	private int fromPlacement = 26;
	
	/**
	 * 是否是从服务器获取的offer
	 */
	private boolean isFromServer;
	
	private int linkOpenType;

    /**
     * Excluded from serialization by {@link UnderscoreFieldExclusion}
     */
    private ArrayList<BannerInfo> _bannerInfoList;

 	/**
 	 * Skips every field whose name starts with an underscore.
 	 */
 	public static class UnderscoreFieldExclusion implements ExclusionStrategy {  
        @Override  
        public boolean shouldSkipField(FieldAttributes f) {  
            // Returning true drops the field from Gson output; in this class that covers
            // _impressionUrlList and _bannerInfoList.
            return f.getName().startsWith("_");
        }  
  
        @Override  
        public boolean shouldSkipClass(Class<?> clazz) {  
            // No whole class is skipped; only fields are filtered, by name.
            return false;  
        }  
    }

	/**
	 * Leaves every field at its declared default (for example converationRate 0.2F and
	 * fromPlacement 26); clone starts from this constructor.
	 */
	public DTSuperOfferWallObject() {
    }

	/**
	 * 数据clone
	 */
	public void assign(DTSuperOfferWallObject dto){
		// Overwrites this object's fields from dto one by one. Strings and list references are
		// shared, not duplicated, and fields missing from this list keep their current values.
		this.name = dto.name;
		this.md5Name = dto.md5Name;
		this.reward = dto.reward;
		this.linkAction = dto.linkAction;
		this.offerid = dto.offerid;
		this.offertype = dto.offertype;
		this.adProviderType = dto.adProviderType;
		this.detail = dto.detail;
		this.imageUrl = dto.imageUrl;
		this.isCompletedOffer = dto.isCompletedOffer;
		this.isRepeatOffer = dto.isRepeatOffer;
		this.clickedTime = dto.clickedTime;
		this.isOfferFree = dto.isOfferFree;
		this.appId = dto.appId;
		this.identifyKey = dto.identifyKey;
		this.completedTime = dto.completedTime;
		this.reborned = dto.reborned;
		this.instructions = dto.instructions;
		this.fullImageUrl = dto.fullImageUrl;
		this.bannerImageUrl = dto.bannerImageUrl;
		this._impressionUrlList = dto._impressionUrlList;
		this.supportUrl = dto.supportUrl;
		this.packageName = dto.packageName;
		this.isInhouse = dto.isInhouse;
		this.isFromServer = dto.isFromServer;
		this.linkOpenType = dto.linkOpenType;
		this._bannerInfoList = dto._bannerInfoList;
		this.converationRate = dto.converationRate;
		this.tmpUnavailable = dto.tmpUnavailable;
		this.img_627x627 = dto.img_627x627;
		this.img_1200x627 = dto.img_1200x627;
		this.valueTitleType = dto.valueTitleType;
	}
	
    /*
     * Initialize the object 
     */
    public DTSuperOfferWallObject(String name, String md5Name,
    		String reward, String linkAction, String offerid, int offertype,
    		int adProviderType, String detail, String imageUrl,
    		boolean isCompletedOffer, boolean isRepeatOffer, long clickedTime,
    		boolean isOfferFree, String appId, String identifyKey) {
    	
    	// Sets only the fields passed in; the rest keep their declared defaults until a setter or
    	// assign sets them.
    	this.name = name;
    	this.md5Name = md5Name;
    	this.reward = reward;
    	this.linkAction = linkAction;
    	this.offerid = offerid;
    	this.offertype = offertype;
    	this.adProviderType = adProviderType;
    	this.detail = detail;
    	this.imageUrl = imageUrl;
    	this.isCompletedOffer = isCompletedOffer;
    	this.isRepeatOffer = isRepeatOffer;
    	this.clickedTime = clickedTime;
    	this.isOfferFree = isOfferFree;
    	this.appId = appId;
    	this.identifyKey = identifyKey;
    }

    /*
     * 返回 reward
     */
	public String getReward() {
        // A null reward reads as "0", which keeps the string usable in toCompletedOfferJsonRep and
        // toClickedOfferJsonObject.
        return reward == null ? "0" : reward;
    }

	public void setReward(String reward) {
		this.reward = reward;
	}

	/**
	 * Returns the parsed reward, or 0 for null or non-numeric text; for example "1.5" gives 1.5f,
	 * while "abc" gives 0 and logs the NumberFormatException.
	 */
	public float getRewardFloat() {
		if (reward != null) {
			try {
				return Float.parseFloat(reward);
			} catch (NumberFormatException e) {
				TZLog.e(TAG, e.toString());
				return 0;
			}
		}
		return 0;
	}
	
	/**
	 * 判断是否是两个比较相等: md5Name, adProviderType 和 offertype 都要相同
	 */
	public boolean isEqualTo(DTSuperOfferWallObject o) {
		boolean ret = false;
		// Both md5Name values must be non-empty, so two offers with a null or empty md5Name never
		// match, not even an object compared with itself. With equal names, provider and type must
		// also agree: "x"/provider 3/type 1 against "x"/provider 3/type 2 is false.
		if (!TextUtils.isEmpty(md5Name) && (o != null) && !TextUtils.isEmpty(o.md5Name)) {
			ret = md5Name.equals(o.md5Name)
					&& (adProviderType == o.adProviderType)
					&& (offertype == o.offertype);
		}
		return ret;
	}

	public float creditsAsFloat() {
		float ret = 0;
		try {
			// Float.valueOf throws for a null or non-numeric reward; any such exception is
			// swallowed without logging and 0 is returned.
			ret = Float.valueOf(reward);
		} catch (Exception e) {
		}
		return ret;
	}
	
	public String getOfferId() {
		return offerid;
	}

	public boolean isGodap() {
		// The constant is on the left of equals, so a null offerid gives false instead of
		// throwing.
		return ID_GODAP.equals(offerid);
	}

	public boolean isSkyvpn() {
		return ID_SKYVPN.equals(offerid);
	}

	/**
	 * Builds the report of a completed offer.
	 */
	public JSONObject toCompletedOfferJsonRep(){
		JSONObject finalJson = new JSONObject();
		// Callers must have set completedTime with setCompletedTime before building this report;
		// the check runs before any key is written.
		Preconditions.checkState("completeTime should not be 0", getCompletedTime() > 0);
		try {
			// Uses the same literal as OFFER_NAME.
			finalJson.put("offerName", getName());		
			finalJson.put(OFFER_ID, getOfferId());
			finalJson.put(OFFER_TYPE, getOffertype());
			finalJson.put(AD_PROVIDER_ID, getAdProviderType());
			finalJson.put(REWARDS, getReward());
			finalJson.put(TIMESTAMP, getCompletedTime());
			finalJson.put(OPEN_WITH_WEBVIEW, isOpenWithWebView());
			finalJson.put(MD5NAME, getMd5Name());
			//添加appId
			if ((appId!=null) && !"".equals(appId)){
				finalJson.put(APP_ID, appId);
			}
			//添加VPN连接状态
			int VPNConnectedState = DtUtil.checkVPNConnectionByNetworkInterface() ? 1 : 0;
			finalJson.put(VPN_CONNECTED, VPNConnectedState);
			//添加主程序版本
			String appVersion = DtAppInfo.getInstance().getInviteUrl();
			finalJson.put(APP_VERSION, appVersion);
			String adProviderName = AdProviderType.getName(getAdProviderType());
			// Each call also sends one analytics event, so building this report twice records two
			// completions.
			GaTracker.getInstance().sendEvent("super_offerwall", "complete_offer", adProviderName, 0L);
		} catch (JSONException e) {
			TZLog.e(TAG, "jsonException = "
					+ org.apache.commons.lang.exception.ExceptionUtils.getFullStackTrace(e));
		}
		return finalJson;
	}

	/**
	 * Build report offer clicked message
	 */
	public JSONObject toClickedOfferJsonObject() {
		JSONObject finalJson = new JSONObject();
		try {
			// The ad country code is sent as a string of its number.
			int srcCountryCode = DtUtil.getADCountryCode(); 
			finalJson.put(COUNTRY_CODE, String.valueOf(srcCountryCode));
			finalJson.put(OFFER_NAME, getName());
			String countryCodeByCarrier = TelephonyUtil.getSimCountryIso();
			// An empty or missing SIM country ISO falls back to the numeric ad country code;
			// otherwise the ISO code is converted by ToolsForCountryCode, so this key always holds
			// a country code as text.
			if( countryCodeByCarrier == null || "".equals(countryCodeByCarrier) ){//为空则用getADCountryCode()
				countryCodeByCarrier = String.valueOf( DtUtil.getADCountryCode() );
			}else{
				String code = ToolsForCountryCode.GetCountryCodeForIsoCode( countryCodeByCarrier );
				countryCodeByCarrier = code;
			}
			finalJson.put(CARRIER_COUNTRY_CODE, countryCodeByCarrier);
			finalJson.put(OFFER_ID, getOfferId());
			finalJson.put(OFFER_TYPE, getOffertype());
			finalJson.put(AD_PROVIDER_ID, getAdProviderType());
			finalJson.put(REWARDS, getReward());
			// The click report stamps clickedTime, while the completion report stamps
			// completedTime.
			finalJson.put(TIMESTAMP, getClickedTime());
			finalJson.put(MD5NAME, getMd5Name());
			finalJson.put(OPEN_WITH_WEBVIEW, isOpenWithWebView());
			//need a product manufacturer name here
			String productModel = android.os.Build.MANUFACTURER;
			finalJson.put(UNIQUE_FINGER_PRINT, productModel);
			// The IP key is filled from DtAppInfo's ad report content, not from Click_ip.
			String IPAddress = DtAppInfo.getInstance().getAdReportContent();
			finalJson.put(IP, IPAddress);
			//添加appId
			if ((appId!=null) && !"".equals(appId)){
				finalJson.put(APP_ID, appId);
			}
			//添加VPN连接状态
			int VPNConnectedState = DtUtil.checkVPNConnectionByNetworkInterface() ? 1 : 0;
			finalJson.put(VPN_CONNECTED, VPNConnectedState);
			//添加主程序版本
			String appVersion = DtAppInfo.getInstance().getInviteUrl();
			finalJson.put(APP_VERSION, appVersion);
			String adProviderName = AdProviderType.getName(getAdProviderType());
		} catch (Exception e) {
			TZLog.e(TAG, "jsonException = " + org.apache.commons.lang.exception.ExceptionUtils.getFullStackTrace(e));
		}

		return finalJson;
	}
	
	@Override
	public String toString() {
		// Lists most fields, including the two underscore lists, for logging; the output is not
		// parsed anywhere in this class.
		return "DTSuperOfferWallObject{" +
				"completeType=" + completeType +
				", name='" + name + '\'' +
				", md5Name='" + md5Name + '\'' +
				", reward='" + reward + '\'' +
				", linkAction='" + linkAction + '\'' +
				", offerid='" + offerid + '\'' +
				", offertype=" + offertype +
				", offerTag=" + offerTag +
				", adProviderType=" + adProviderType +
				", detail='" + detail + '\'' +
				", imageUrl='" + imageUrl + '\'' +
				", isCompletedOffer=" + isCompletedOffer +
                ", source='" + source + '\'' +
				", callToAction='" + callToAction + '\'' +
				", isFakeCompletedOffer=" + isFakeCompletedOffer +
				", isRepeatOffer=" + isRepeatOffer +
				", clickedTime=" + clickedTime +
				", img_627x627='" + img_627x627 + '\'' +
				", img_1200x627='" + img_1200x627 + '\'' +
				", Click_ip='" + Click_ip + '\'' +
				", tmpUnavailable=" + tmpUnavailable +
				", completedTime=" + completedTime +
				", isOfferFree=" + isOfferFree +
				", appearedTime=" + appearedTime +
				", appId='" + appId + '\'' +
				", identifyKey='" + identifyKey + '\'' +
				", converationRate=" + converationRate +
				", reborned=" + reborned +
				", instructions='" + instructions + '\'' +
				", fullImageUrl='" + fullImageUrl + '\'' +
				", bannerImageUrl='" + bannerImageUrl + '\'' +
				", _impressionUrlList=" + _impressionUrlList +
				", supportUrl='" + supportUrl + '\'' +
				", packageName='" + packageName + '\'' +
				", isInhouse=" + isInhouse +
				", fromPlacement=" + fromPlacement +
				", isFromServer=" + isFromServer +
				", linkOpenType=" + linkOpenType +
				", _bannerInfoList=" + _bannerInfoList +
				", valueTitleType=" + valueTitleType +
				", storeRating=" + storeRating +
				'}';
	}

	public String getLinkAction() {
	    // A null linkAction reads as an empty string.
	    return linkAction == null ? "" : linkAction;
    }
	public long getClickedTime() {
		return clickedTime;
	}
	public void setClickedTime(long clickedTime) {
		this.clickedTime = clickedTime;
	}

	public int getOffertype() {
		return offertype;
	}
	public void setOffertype(int offertype) {
		this.offertype = offertype;
	}

	public int getAdProviderType() {
		return adProviderType;
	}
	public void setAdProviderType(int adProviderType) {
		this.adProviderType = adProviderType;
	}

	public String getPackageName() {
		return packageName;
	}
	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}
	
	public String getImg_627x627() {
		return img_627x627;
	}
	public void setImg_627x627(String img_627x627) {
		this.img_627x627 = img_627x627;
	}
	public String getImg_1200x627() {
		return img_1200x627;
	}
	public void setImg_1200x627(String img_1200x627) {
		this.img_1200x627 = img_1200x627;
	}
	public String getClick_ip() {
		return Click_ip;
	}
	public void setClick_ip(String click_ip) {
		Click_ip = click_ip;
	}
	public int getTmpUnavailable() {
		return tmpUnavailable;
	}
	public void setTmpUnavailable(int tmpUnavailable) {
		this.tmpUnavailable = tmpUnavailable;
	}
	public long getCompletedTime() {
		return completedTime;
	}
	public void setCompletedTime(long completetime) {
		this.completedTime = completetime;
	}
	public boolean isCompletedOffer() {
		return this.isCompletedOffer;
	}

	public void setCompletedOffer(boolean isCompletedOffer) {
		this.isCompletedOffer = isCompletedOffer;
	}

	public boolean isRepeatOffer() {
		return isRepeatOffer;
	}

	public void setRepeatOffer(boolean isRepeatOffer) {
		this.isRepeatOffer = isRepeatOffer;
	}
	
	public boolean isOfferFree() {
		return isOfferFree;
	}
	
	public void setOfferFree(boolean isOfferFree) {
		this.isOfferFree = isOfferFree;
	}
	
    public long getAppearedTime() {
		return appearedTime;
	}
    
	public void setAppearedTime(long appeardTime) {
		this.appearedTime = appeardTime;
	}

	/**
	 * An offer counts as new for three days after it appeared.
	 */
	public boolean isNewOffer() {
		// 259200000 ms is 3 × 24 × 3600 × 1000. An offer that appeared two days ago gives a
		// difference of 172800000, which is below the limit, so the method returns true; a
		// difference of exactly 259200000 returns false.
		return System.currentTimeMillis() - appearedTime < 259200000L;
	}
	
	public String getAppId() {
		return appId;
	}
	public void setAppId(String appId) {
		this.appId = appId;
	}

	public String getIdentifyKey() {
		return identifyKey;
	}
	public void setIdentifyKey(String identifyKey) {
		this.identifyKey = identifyKey;
	}
	
	public float getConverationRate() {
		return converationRate;
	}
	public void setConverationRate(float converationRate) {
		this.converationRate = converationRate;
	}

	public boolean reborned() {
		return reborned;
	}

	public void setReborned(boolean reborned) {
		this.reborned = reborned;
	}

	public String getDetail() {
		return detail;
	}

	public void setDetail(String detail) {
		this.detail = detail;
	}

	public ArrayList<BannerInfo> getBannerInfoList() {
		return _bannerInfoList;
	}
	public void setBannerInfoList(ArrayList<BannerInfo> bannerInfoList) {
		this._bannerInfoList = bannerInfoList;
	}

	/**
	 * Returns the first banner info whose bannerFlag matches the placement type, or null.
	 */
	public BannerInfo getBannerInfoByPlacementType(int placementType) {
		// Scans in list order and returns the first entry whose bannerFlag equals placementType,
		// so when entries repeat a flag the later ones are never returned; a null list yields
		// null.
		ArrayList<BannerInfo> bannerInfoList = _bannerInfoList;
		if (bannerInfoList == null) {
			return null;
		}
		int size = bannerInfoList.size();
		for (int i = 0; i < size; i++) {
			BannerInfo info = bannerInfoList.get(i);
			if (info.bannerFlag == placementType) {
				return info;
			}
		}
		return null;
	}
	
    public void setFromPlacement(int placeMent) {
    	this.fromPlacement = placeMent;
    }
    
	public boolean isFromserver() {
		return isFromServer;
	}

	/**
	 * true为从服务器获取，false为本地缓存
	 */
	public void setIsFromserver(boolean isFromserver){
		isFromServer = isFromserver;
	}
	/**
	 * 是否为inhouse ad
	 */
	public boolean isInhouse() {
		return isInhouse;
	}
	
	/**
	 * 设置是否为inhouse ad
	 */
	public void setIsInhouse(boolean isInhouse) {
		this.isInhouse = isInhouse;
	}
	
	public String getInstructions() {
		return instructions;
	}

	public void setInstructions(String instructions) {
		this.instructions = instructions;
	}

	public String getFullImageUrl() {
		return fullImageUrl;
	}

	public void setFullImageUrl(String fullImageUrl) {
		this.fullImageUrl = fullImageUrl;
	}

	public String getBannerImageUrl() {
		return bannerImageUrl;
	}

	public void setBannerImageUrl(String bannerImageUrl) {
		this.bannerImageUrl = bannerImageUrl;
	}
	public String getSupportUrl() {
		return supportUrl;
	}

	public void setSupportUrl(String supportUrl) {
		this.supportUrl = supportUrl;
	}

	public ArrayList<String> getImpressionUrlList() {
		return _impressionUrlList;
	}
	public void setImpressionUrlList(ArrayList<String> impressionUrlList) {
		this._impressionUrlList = impressionUrlList;
	}
	public boolean isOpenWithWebView() {
		// The field is declared further down and is false unless setOpenWithWebView was called;
		// both report builders send it.
		return openWithWebView; 
	}


	public boolean isFakeCompletedOffer() {
		return isFakeCompletedOffer;
	}

	public void setFakeCompletedOffer(boolean isFakeCompletedOffer) {
		this.isFakeCompletedOffer = isFakeCompletedOffer;
	}

	public int getFromPlacement() {
		return fromPlacement;
	}

	public String getOfferTag() {
		return offerTag;
	}

	public void setOfferTag(String offerTag) {
		this.offerTag = offerTag;
	}

	public void setMd5Name(String md5Name) {
		this.md5Name = md5Name;
	}

	public String getMd5Name() {
		return md5Name;
	}

	/**
	 * Returns valueTitleType when it is 1, 2 or 3, otherwise -1.
	 */
	public int isCanShowOffertype() {
		// Only 1, 2 and 3 pass through unchanged; for example valueTitleType 2 returns 2, while 0
		// or 4 returns -1.
		int result = -1;
		if (valueTitleType == 1 ||
				valueTitleType == 2 ||
				valueTitleType == 3){
			result = valueTitleType;
		}
		return result;
	}
	
	public int getValueTitleType() {
		return valueTitleType;
	}
	public void setValueTitleType(int valueTitleType) {
		this.valueTitleType = valueTitleType;
	}

	private String callToAction;

	public String getCallToAction() {
		return callToAction;
	}

	public void setCallToAction(String callToAction) {
		this.callToAction = callToAction;
	}

	public String getName() {
		return name;
	}

	public void setOpenWithWebView(boolean openWithWebView) {
		this.openWithWebView = openWithWebView;
	}

	public void setName(String name) {
		this.name = name;
	}

	private boolean openWithWebView;

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public void setLinkAction(String linkAction) {
		this.linkAction = linkAction;
	}

	public void setOfferId(String offerid) {
		this.offerid = offerid;
	}

	public int getLinkOpenType() {
		return this.linkOpenType;
	}

	public void setLinkOpenType(int linkOpenType) {
		this.linkOpenType = linkOpenType;
	}

	public int getTimeToPayout() {
		return timeToPayout;
	}

	public void setTimeToPayout(int timeToPayout) {
		this.timeToPayout = timeToPayout;
	}

	@Override
	public DTSuperOfferWallObject clone() {
		// Builds a fresh object through the no-arg constructor instead of calling super.clone. It
		// copies an explicit field list, so fields outside it (for example fromPlacement) keep the
		// constructor defaults. The two lists are shared with the source, as in assign.
		DTSuperOfferWallObject dst = new DTSuperOfferWallObject();

        dst.name = name;
        dst.md5Name = md5Name;
        dst.reward = reward;
        dst.linkAction = linkAction;
        dst.offerid = offerid;
        dst.offertype = offertype;
        dst.adProviderType = adProviderType;
        dst.detail = detail;
        dst.imageUrl = imageUrl;
        dst.isCompletedOffer = isCompletedOffer;
        dst.isRepeatOffer = isRepeatOffer;
        dst.clickedTime = clickedTime;
        dst.isOfferFree = isOfferFree;
        dst.appId = appId;
        dst.identifyKey = identifyKey;
        dst.completedTime = completedTime;
        dst.reborned = reborned;
    	dst.instructions = instructions;
    	dst.fullImageUrl = fullImageUrl;
    	dst.bannerImageUrl = bannerImageUrl;
    	dst._impressionUrlList = _impressionUrlList;
    	dst.supportUrl = supportUrl;
    	dst.packageName = packageName;
    	dst.isInhouse = isInhouse;
    	dst.isFromServer = isFromServer;
    	dst.linkOpenType = linkOpenType;
    	dst._bannerInfoList = _bannerInfoList;
    	dst.converationRate = converationRate;
    	dst.tmpUnavailable = tmpUnavailable;
    	dst.valueTitleType = valueTitleType;
        // storeRating goes through its setter, which only stores the value.
        dst.setStoreRating(storeRating);
        dst.source = source;
        dst.callToAction = callToAction;
        dst.offerTag = offerTag;
        dst.timeToPayout = timeToPayout;
    	return dst;
	}

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    private String img_627x627;
    private String img_1200x627;
    /**
     * Declared here but copied by clone and printed by toString like the fields above.
     */
    private float storeRating;

	public float getStoreRating() {
		return storeRating;
	}

	public void setStoreRating(float r) {
		this.storeRating = r;
	}
}
