/*
 * Keeps the current app ID configs behind one lock so callers can swap the whole list, look up one
 * entry by ad type, or serialize the list to JSON for a request. replaceAppIdConfigs,
 * getAppIdConfigByAdType and toJsonString all synchronize on lock, so a lookup or serialization
 * never sees a half-replaced list. version is read and written without that lock.
 */
package me.core.app.im.superofferwall;

import java.util.ArrayList;

import me.syvovik.app.im.datatype.AppIDConfig;
import me.syvovik.app.im.log.TZLog;

import org.json.JSONArray;
import org.json.JSONObject;

public class AppIDConfigManager {
	public ArrayList<AppIDConfig> appIdConfigs = new ArrayList<AppIDConfig>();
	public Object lock = new Object();
	public int version;
	public static ArrayList sharedListD = new ArrayList();
	public static ArrayList sharedListE = new ArrayList();
	public static ArrayList sharedListF = new ArrayList();
	private static final String TAG = "AppIDConfigManager";
	
	public AppIDConfigManager(){
	}

	/**
	 * Refills the existing list in place rather than reassigning the field, so the reference
	 * others hold stays valid; a null argument is only logged and keeps the current entries, while
	 * an empty list clears them.
	 */
	public void replaceAppIdConfigs(ArrayList appIdConfigList){
		synchronized (lock) {
			if (appIdConfigList != null) {
				TZLog.d(TAG, "handleGotAppIDConfigList list = " + appIdConfigList.toString());
				appIdConfigs.clear();
				appIdConfigs.addAll(appIdConfigList);
			} else {
				TZLog.e(TAG, "addAppIDConfigList appIdConfigList is null");
			}
		}
	}
	
	/**
	 * Returns the first entry whose adType matches, so with duplicates the earlier one wins; null
	 * when nothing matches or the list is empty.
	 */
	public AppIDConfig getAppIdConfigByAdType(int adType){
		TZLog.d(TAG, "getAppIdConfigByAdType adType = " + adType);
		synchronized (lock) {
			for(AppIDConfig temp : appIdConfigs){
				if(temp.adType == adType){
					TZLog.d(TAG, "found the appId config");
					return temp;
				}
			}
		}
		return null;
	}
	
	public int getVersion(){
		return version;
	}
	
	/**
	 * True only for a positive version, so 0 or any negative value gives false.
	 */
	public boolean needRequestAppIdConfigList(){
		TZLog.i(TAG, "needRequestAppIDConfigList update version = " + version);
		if(version > 0)
			return true;
		else 
			return false;
	}

	public void setVersion(int version) {
		this.version = version;
	}
	
	/**
	 * With no configs it returns {"upgrade":1} only if no app ID request was ever made, otherwise
	 * an empty string, which is also returned if building that object throws. With configs, each
	 * becomes an object with identity, appId, adType and, only when non-empty, appKey, all under
	 * "AppIds"; an exception is logged and the object is returned without the "AppIds" key.
	 */
	public String toJsonString(){
		synchronized (lock) {
		TZLog.i(TAG, "toJsonRep appidConfigList size = " + appIdConfigs.size() + " everRequestAppId = "+SuperOfferwallSettings.getInstance().isEverRequestAppId());
		if(appIdConfigs.size() == 0){
			if (!SuperOfferwallSettings.getInstance().isEverRequestAppId()) {
				try {
					JSONObject obj = new JSONObject();
					obj.put("upgrade", 1);
					TZLog.d(TAG, "toJsonRep " + obj.toString());
					return obj.toString();
				} catch (Exception e) {
				}
			}
			return "";
		}else{
			JSONObject obj = new JSONObject();
			try {
				JSONArray jsonArray = new JSONArray();
				for(AppIDConfig appIdConfig :appIdConfigs){
					JSONObject oneObj = new JSONObject();
					oneObj.put("identity", appIdConfig.identityKey);
					oneObj.put("appId", appIdConfig.appId);
					oneObj.put("adType", appIdConfig.adType);
					if(appIdConfig.appKey != null && !"".equals(appIdConfig.appKey)){
						oneObj.put("appKey", appIdConfig.appKey);
					}
					jsonArray.put(oneObj);
				}
				obj.put("AppIds", jsonArray);
			} catch (Exception e) {
				TZLog.e(TAG, "toJsonRep exception e = " + e.getMessage());
			}
			String jsonRep = obj.toString();
			TZLog.d(TAG, "toJsonRep " + jsonRep);
			return jsonRep;
		}
		}
	}
}
