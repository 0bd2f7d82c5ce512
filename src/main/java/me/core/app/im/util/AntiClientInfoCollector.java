/*
 * Assembles a client-info JSON object from several sources and uploads it once it holds both ping
 * times and a contact count. uploadClientInfo starts from the stored client info, adds location,
 * then starts two branches. One reads contact, SMS and call-log counts on a background thread. The
 * other either reuses the ping times in DtAppInfo or measures them again on a background thread.
 * Both branches write into the same JSONObject and call checkForUpload, which sends only when
 * pingTime and contactListCount are both present, so the upload follows whichever branch finishes
 * last. isTodayUploaded and onUploadClientInfoDone track the last upload time in shared
 * preferences.
 */
package me.core.app.im.util;

import android.location.Location;

import java.util.ArrayList;
import java.util.Date;

import me.core.app.im.datatype.DTAntiClientInfoCmd;
import me.core.app.im.manager.DTApplication;
import me.core.app.im.manager.DtAppInfo;
import me.core.app.im.tpevent.TpClient;
import me.core.app.im.util.app.GoogleApiLocationHelper;
import me.syvovik.app.im.log.TZLog;
import me.syvovik.im.core.CacheStore;

import org.json.JSONException;
import org.json.JSONObject;

public class AntiClientInfoCollector {
	private static final String TAG = "AntiClientInfoCollector";

	public static void submitClientInfo(JSONObject json) {
		checkForUpload(json);
	}
 
	private static void checkForUpload(JSONObject json) {
		// A call made before the other branch has written its key returns without uploading.
		if (json.has("pingTime") && json.has("contactListCount")) {
			String jsonClientInfo = json.toString();
			DTAntiClientInfoCmd cmd = new DTAntiClientInfoCmd();
			cmd.setClientInfo(jsonClientInfo);
			TpClient.getInstance().uploadClientInfo(cmd);
		}
	}

	private static void getLocationInfo(JSONObject json) throws JSONException {
		Location mCurrentLocation = GoogleApiLocationHelper.getInstance().getLastLocation();
		ArrayList<String> localInfo = GoogleApiLocationHelper.getInstance().getLastCountryCodeList();
		
		// Location keys are added only when both a last location and at least one country code
		// exist, and only the first code is sent.
		if (mCurrentLocation != null && localInfo != null && !localInfo.isEmpty()) {
			json.put("lng",mCurrentLocation.getLongitude());
			json.put("lat",mCurrentLocation.getLatitude());
			json.put("geoCCs", localInfo.get(0));
			TZLog.d(TAG, "getLocationInfo lng: " + mCurrentLocation.getLongitude() + ", lat: " + mCurrentLocation.getLatitude() + ", geoCCs: " + localInfo.get(0));
		}
	}

	private static void getPingTime(JSONObject json) throws JSONException {
		int pingEastTime = DtAppInfo.getInstance().getEmailSendTimes();
		int pingWestTime = DtAppInfo.getInstance().getPhoneSendTimes();

		// A zero in either stored time triggers a fresh measurement of both.
		if (pingEastTime == 0 || pingWestTime == 0) {
			startPing(json);
		} else {
			CacheStore cacheStore = CacheStore.INSTANCE;
			if (cacheStore.containsKey("LastPingServerTime")) {
				// The cached value must be a Long for this cast and unboxing to succeed.
				long timePre = (Long) cacheStore.get("LastPingServerTime");
				long timeNow = System.currentTimeMillis();
				// Stored times are reused for up to 5 * 60 * 1000 = 300000 ms after
				// LastPingServerTime; a value 200000 ms old is reused, while one 400000 ms old
				// triggers startPing.
				if (timeNow - timePre > (5 * 60 * 1000)) {  //5min
					startPing(json);
				} else {
					// pingTime is sent as "east;west", e.g. 120 and 250 give "120;250".
					json.put("pingTime", "" + pingEastTime + ";" + pingWestTime);
					TZLog.d(TAG, "startPing getPingTime: " + pingEastTime + ", pingWestTime: " + pingWestTime);
					checkForUpload(json);
				}
			} else {
				// With no recorded ping timestamp, the stored non-zero values are reused
				// regardless of age.
				json.put("pingTime", "" + pingEastTime + ";" + pingWestTime);
				TZLog.d(TAG, "startPing getPingTime: " + pingEastTime + ", pingWestTime: " + pingWestTime); 
				checkForUpload(json);
			}
		}
	}
	
	public static boolean isTodayUploaded() {
		long timePreUpload = SharedPreferencesUtil.getClientInfoUploadTime();
		Date now = new Date(System.currentTimeMillis());
		Date preUpload = new Date(timePreUpload);
		// Compares today with the stored time, e.g. a stored time from earlier today returns true.
		boolean isTodayUpload = DtUtil.areSameDay(now, preUpload);
		TZLog.i(TAG, "is upload client info in same day: " + isTodayUpload);
		return isTodayUpload;
	}


	public static void onUploadClientInfoDone() {
		//save the current time to the local
		TZLog.i(TAG, "onUploadClientInfoDone, save upload time");
		SharedPreferencesUtil.setClientInfoUploadTime(System.currentTimeMillis());
	}


	private static void readContactInfo(final JSONObject json) {
		// Counting runs off the calling thread; the JSON is then written and submitted on the main
		// thread.
		DTBackgroundThread.getInstance().post(new Runnable() {
			
			@Override
			public void run() {
				final int contactCount = DtUtil.getContactsCount(DTApplication.getInstance());
				final int smsCount = DtUtil.getSMSCount(DTApplication.getInstance());
				final int calledCount = DtUtil.getCallLogCount(DTApplication.getInstance());
				
				DTApplication.getInstance().executeInMainthread(new Runnable() {
					
					@Override
					public void run() {
						try {
							json.put("contactListCount", contactCount);
							json.put("smsCount", smsCount);
							json.put("calledCount", calledCount);
							TZLog.d(TAG, "readContactInfo contactListCount: " + contactCount + ", smsCount: " + smsCount + ", calledCount: " + calledCount);
							submitClientInfo(json);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
				
			}
		});
		
	}

	private static void startPing(final JSONObject json) {
		DTBackgroundThread.getInstance().post(new Runnable() {

			@Override
			public void run() {

				// New measurements overwrite the values in DtAppInfo, so later calls to
				// getPingTime can reuse them.
				DtAppInfo.getInstance().setEmailSendTimes(DtUtil.getPingEastTime());
				DtAppInfo.getInstance().setPhoneSendTimes(DtUtil.getPintWestTime());

				final int pingEastTime = DtAppInfo.getInstance().getEmailSendTimes();
				final int pingWestTime = DtAppInfo.getInstance().getPhoneSendTimes();

				DTApplication.getInstance().executeInMainthread(new Runnable() {
					@Override
					public void run() {
						try {
							json.put("pingTime", "" + pingEastTime + ";" + pingWestTime);
							TZLog.d(TAG, "startPing pingEastTime: " + pingEastTime + ", pingWestTime: " + pingWestTime);
							submitClientInfo(json);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
			}
		});
	}

	public static void uploadClientInfo(){
		// get current clientInfo and add more info to it
		String jsonStr = DTSystemContext.getClientInfo();
		try {
			JSONObject json = new JSONObject(jsonStr);
			// Drops any stored pingTime, so only a value produced in this run can satisfy
			// checkForUpload.
			if (json.has("pingTime")) {
				json.remove("pingTime");
			}
			// Location is added synchronously before either asynchronous branch starts, so it is
			// already in the JSON when the upload happens.
			getLocationInfo(json);
			readContactInfo(json);
			getPingTime(json);
		} catch (JSONException e) {
			// A JSONException from parsing or from adding location abandons the run before either
			// branch starts.
			e.printStackTrace();
		}
	}
}
