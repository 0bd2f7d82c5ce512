package me.core.app.im.datatype;

import me.syvovik.app.im.datatype.DTRestCallBase;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Device and environment data collected by AntiFraudMgr and uploaded as one JSON object.
 */
public class DTAntiFraudDataCmd extends DTRestCallBase {
	public int mDeviceType;
	public String mAndroidId;
	public String mDeviceOSVersion;
	public String mIMEI;
	public String mIDFA;
	public String mWifiSSD;
	public int mIsEmulator;
	public String mSDCardInfo;
	public String mBatteryInfo;
	public String mEmail;
	public int mIsRoaming;
	public String mOriginalOperateCode;
	public String mOriginalOperateName;
	public String mRoamingOperateName;
	public int mVPNOpen;
	public String mLocalIp;
	public String mMacAddress;
	public String mDNSName;
	public String mLocalLanguage;
	public String mRegionFormat;
	public String mTimeZone;
	public int mPingEastServerTime;
	public int mPingWestServerTime;
	public String mPingEastAndWestTime;
	public int mIsRoot;
	public int mContactsCount;
	public int mCallLogCount;
	public int mSMSCount;
	public int mSocialAccountCount;
	public int mGravitySensorData;
	public String mCellSiteInfo;
	public int mAutoOperation;
	public String mGPSCountryCode;
	public String mGPSLng;
	public String mGPSLat;

	public String getJsonObject() {
		JSONObject json = new JSONObject();
		try {
			json.put("deviceType", mDeviceType);
			json.put("androidId", mAndroidId);
			json.put("deviceOSVersion", mDeviceOSVersion);
			json.put("IMEI", mIMEI);
			json.put("IDFA", mIDFA);
			json.put("wifiSSD", mWifiSSD);
			json.put("isEmulator", mIsEmulator);
			json.put("SDCardInfo", mSDCardInfo);
			json.put("batteryInfo", mBatteryInfo);
			json.put("email", mEmail);
			json.put("isRoaming", mIsRoaming);
			json.put("originalOperateCode", mOriginalOperateCode);
			json.put("originalOperateName", mOriginalOperateName);
			json.put("roamingOperateName", mRoamingOperateName);
			json.put("VPNOpen", mVPNOpen);
			json.put("localIp", mLocalIp);
			json.put("macAddress", mMacAddress);
			json.put("DNSName", mDNSName);
			json.put("localLanguage", mLocalLanguage);
			json.put("regionFormat", mRegionFormat);
			json.put("timeZone", mTimeZone);
			json.put("pingEastAndWestTime", mPingEastAndWestTime);
			json.put("isRoot", mIsRoot);
			json.put("contactsCount", mContactsCount);
			json.put("callLogCount", mCallLogCount);
			json.put("SMSCount", mSMSCount);
			json.put("socialAccountCount", mSocialAccountCount);
			json.put("gravitySensorData", mGravitySensorData);
			json.put("cellSiteInfo", mCellSiteInfo);
			json.put("autoOperation", mAutoOperation);
			json.put("GPSCountryCode", mGPSCountryCode);
			json.put("GPSLng", mGPSLng);
			json.put("GPSLat", mGPSLat);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json.toString();
	}

	/**
	 * True when other holds the same data as this one.
	 */
	public boolean checkAntiFraudData(DTAntiFraudDataCmd other) {
		return other != null && getJsonObject().equals(other.getJsonObject());
	}

	@Override
	public String toString() {
		return getJsonObject();
	}
}
