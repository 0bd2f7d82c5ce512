/*
 * Looks up call, callback-call and SMS rates, first through the local database helper and
 * otherwise by sending rate query commands through TpClient, and hands the results to callbacks.
 * The manager owns the helper and two maps from an integer request cookie to a pending callback.
 * Each query with a callback stores it under the static requestCookie, stamps the command with
 * that value, then increments the cookie. onQueryRateInfoResponse later finds the callback by the
 * response's cookie and command tag (0 for per-number queries, 1 for country queries) and removes
 * it. Successful responses clear caches whose versions are older and save the returned rates
 * before any callback runs.
 */
package me.core.app.im.call;

import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import me.core.app.im.manager.AppConnectionManager;
import me.core.app.im.manager.DTApplication;
import me.core.app.im.manager.DtAppInfo;
import me.core.app.im.phonenumber.privatephone.PrivatePhoneNumberManager;
import me.core.app.im.tpevent.TpClient;
import me.core.app.im.util.AsyncTask;
import me.core.app.im.util.DTSystemContext;
import me.core.app.im.util.DtUtil;
import me.core.app.im.util.PhoneNumberParser;
import me.core.app.im.util.ToolsForCountryCode;
import me.syvovik.app.im.datatype.DTQueryRateInfoCmd;
import me.syvovik.app.im.datatype.DTQueryRateInfoResponse;
import me.syvovik.app.im.datatype.PrivatePhoneItemOfMine;
import me.syvovik.app.im.datatype.RateInfoPrivatePhoneNumber;
import me.syvovik.app.im.datatype.RateInfoTargetPhoneNumber;
import me.syvovik.app.im.datatype.RatePhoneInfoItem;
import me.syvovik.app.im.log.TZLog;
import me.syvovik.app.im.util.Preconditions;

/**
 * The constructor is public, so other instances besides the holder's can exist. Each has its own
 * database helper and callback maps, while requestCookie and ownPhoneNumber stay static and
 * shared.
 */
public class RateManager {
	/**
	 * callbackFlag decides which item onQueryRateInfoResponse takes from a server reply for this
	 * callback: true takes the item with call type 5, false the one with call type 2.
	 */
	public static abstract class RateCallback {

		public boolean callbackFlag;
		public boolean getCallbackFlag() {
			return this.callbackFlag;
		}
		 public void setCallbackFlag(boolean callbackFlag) {
		    this.callbackFlag = callbackFlag;
		  }


	    // rate may be null if not found
	    public abstract void onRateResult(CallRateInfo rate);	    
	}

	/**
	 * Both the tag 1 server path and CountryRateQueryTask call this, always in the order call,
	 * callback, SMS. The server path passes three nulls when the response has an error code.
	 */
	public interface RatesCallback {
	    // rates may be null if the query failed
		public void onRatesResult(ArrayList<RateInfo> callRates, ArrayList<RateInfo> callbackRates, ArrayList<RateInfo> smsRates);
	}

	private final static String TAG = "DTRateManager";

	/**
	 * getCallerCountryCode reads this first. It is static, so one value serves every instance.
	 */
	public static String ownPhoneNumber;
     
	public static void setOwnPhoneNumber(String ownPhoneNumber) {
		RateManager.ownPhoneNumber = ownPhoneNumber;
	}
	
	/**
	 * Set by initialize, which the constructor calls, so the other methods can use it once
	 * construction has finished.
	 */
	public CallRateDbHelper rateDb = null;

	/**
	 * Pending single-rate callbacks keyed by the cookie sent on a tag 0 command. An entry leaves
	 * when its response is handled or through removeCallback.
	 */
	public HashMap<Integer, RateCallback> callbacks = new HashMap<Integer, RateCallback>();
	/**
	 * Pending list callbacks keyed by the cookie sent on a tag 1 command. Entries are removed in
	 * onQueryRateInfoResponse or through removeQueryCountryRateCallback.
	 */
	public HashMap<Integer, RatesCallback> queryCallbacks = new HashMap<Integer, RatesCallback>();

	/**
	 * The static field is created when this nested class is first initialized, so the shared
	 * instance is built lazily on the first getInstance call.
	 */
	public static abstract class RateManagerHolder {
		public static final RateManager INSTANCE = new RateManager();

		public static RateManager getInstance() {
			return INSTANCE;
		}
	}

	/**
	 * Only incremented right after a callback is stored under its current value. Starting from the
	 * int default, successive queries with callbacks get cookies 0, 1, 2 and so on.
	 */
	public static int requestCookie;

	/**
	 * Tries three sources in order: the code derived from ownPhoneNumber, then the current private
	 * phone item's country code, then the device country code. The last two go through
	 * String.valueOf, so those paths never return null. Callers feed the result to
	 * Integer.parseInt, so it must be numeric.
	 */
	public static String getCallerCountryCode()
	{
		String fromCC = null;
		if(RateManager.ownPhoneNumber != null && !RateManager.ownPhoneNumber.isEmpty())
		{
			fromCC = DtUtil.getCountryCodeByPhoneNumber(RateManager.ownPhoneNumber);			
		}

		// An empty code from the phone number lookup is treated as not found, so control falls
		// through to the private item or the device.
		if(fromCC != null && !fromCC.isEmpty())
		{
			return fromCC;
		}
		
		PrivatePhoneItemOfMine myPrimaryPhoneNumber = PrivatePhoneNumberManager.getInstance().getCurrentPrivatePhoneItem();
		if(myPrimaryPhoneNumber != null)
		{
			fromCC = String.valueOf(myPrimaryPhoneNumber.getCountryCode());
			TZLog.d(TAG, "getCallerFromCountryCode private phone number fromCountryCode = " + fromCC);
		}
		else
		{
			fromCC = String.valueOf(DTSystemContext.getCountryCode());
			TZLog.d(TAG, "getCallerFromCountryCode fromCountryCode = " + fromCC);
		}
		
		return fromCC;
	}
	
	public static RateManager getInstance() {
		return RateManagerHolder.getInstance();
	}

    public RateManager() {
    	initialize();
    }

    /**
     * The source is the caller's country and the destination is the target number's country. Both
     * are strings from the helpers, so getPgIdByCountryCode compares them as text.
     */
    public static int getPgIdForPhoneNumber(String phoneNumber) {
    	String fromCountryCode = getCallerCountryCode();
    	String toCountryCode = DtUtil.getCountryCodeByPhoneNumber(phoneNumber);    	
    	
		return getPgIdByCountryCode(fromCountryCode, toCountryCode);
	}
    
    /**
     * Only when both codes are exactly the string "86" does the result become 1 or 2, with 2
     * chosen when DtUtil's setting is on. Every other pair gives 0, including null or empty codes,
     * because equals on a literal is null-safe. Example: ("1", "86") gives 0, while ("86", "86")
     * gives 1 or 2.
     */
    public static int getPgIdByCountryCode(String fromCountryCode, String toCountryCode) {
    	int pgId = 0;
		if ("86".equals(fromCountryCode) && "86".equals(toCountryCode)) {
			if (DtUtil.isCallerIdForCallingChinaEnabled()) {
				pgId = 2;
			} else {
				pgId = 1;
			}
		} else {
			pgId = 0;
		}

		TZLog.d(TAG, "getPgIdByCountryCode fromCountryCode = " +fromCountryCode +" toCountryCode = " + toCountryCode + " pgId = "
				+ pgId);
    	return pgId;
    }

	// 立即返回本地的值（如果有）并通过回调通知；本地没有时向服务器查询，结果通过回调返回。
    public CallRateInfo querySmsRateWithCallback(String sourcePrivateNumber, String phoneNumber, RateCallback callback)
    {
		// The item is looked up before the local read so it can go to the server query. A null
		// item makes queryRateInfoByPhoneNumberFromServer fall back to the primary private item.
		PrivatePhoneItemOfMine privateNumberItem = PrivatePhoneNumberManager.getInstance().getPrivatePhoneItemByNumber(sourcePrivateNumber);
		
    	CallRateInfo smsRate = getSmsRateOfPhoneNumber(sourcePrivateNumber, phoneNumber);
    	if(smsRate != null)
    	{
    		if(callback != null)
    		{
    			// On a local hit the callback is called right here. If the rate is also expired,
    			// the same callback is registered for the server reply, so it can be called a
    			// second time with the fresh rate, or with null on an error reply.
    			callback.onRateResult(smsRate);
    		}    		
			// check whether need to force update current sms rate
			if(CallRateConfig.getInstance().isRateExpired()) {
				TZLog.i(TAG, "querySmsRateOfPhoneNumberWithCallback force query to check call rate version");
				// toIsoCc is null, so the server query derives it from the target number's country
				// code.
				queryRateInfoByPhoneNumberFromServer(phoneNumber, null, callback, privateNumberItem);
			}
    		return smsRate;
    	}
    	else
    	{
    		TZLog.i(TAG, "querySmsRateOfPhoneNumberWithCallback not found call rate of private phone number " + sourcePrivateNumber + " targetNumber = " + phoneNumber + " in local ");
    		queryRateInfoByPhoneNumberFromServer(phoneNumber, null, callback, privateNumberItem);
			// Null means the result can only arrive through the callback, and only if the server
			// query is sent. For example, nothing is sent while the app is not logged in.
			return null;
    	}
    }

	// 立即返回本地的值（如果有）并通过回调通知；本地没有时向服务器查询，结果通过回调返回。
    public CallRateInfo querySmsRateWithCallbackByPrimary(String phoneNumber, RateCallback callback)
    {
		// Same flow as querySmsRateWithCallback. The source number comes from the primary private
		// item or, when there is none, from the fixed literal below, which
		// getSmsRateOfPrimaryNumber also uses.
		PrivatePhoneItemOfMine privateItem = PrivatePhoneNumberManager.getInstance().getPrimaryPrivatePhoneItem();
		
		String from = null;
		if(privateItem != null) {
			from = privateItem.getPhoneNumber();
		} else {
			from = "140800000000";
		}
		
		return querySmsRateWithCallback(from, phoneNumber, callback);
    }    
	
    /**
     * Matches by object identity, not equals, and removes at most one entry per call. A callback
     * registered under several cookies needs several calls. No null values are ever stored, so a
     * null or unknown callback changes nothing.
     */
    public void removeCallback(RateCallback callback)
    {
    	// Set it is a set contain all of the map instances.
    	// Iterator is an part of Collection , It can help us to get all of
    	// Element based on the object of collection .
    	Set set = callbacks.entrySet();
    	Iterator iterator = set.iterator();
    	Integer key = null;
    	while(iterator.hasNext())
    	{
    		Map.Entry mapentry = (Map.Entry)iterator.next();
    		if(mapentry.getValue() == callback)
    		{
    			key = (Integer)mapentry.getKey();
    			break;
    		}
    	}
    	
    	// The key is collected inside the loop and removed only after it, so the map is not
    	// changed while its iterator is in use.
    	if(key != null)
    	{
    		TZLog.i(TAG, "removeCallback found the callback remove it");	
    		callbacks.remove(key);
    	}    	
    }

    /**
     * Deletes the database file named below on the pool executor. Any exception is caught and
     * dropped, so a failure only leaves the file in place. This is a different file from the one
     * initialize opens.
     */
    public void removeOldRateDb()
    {
		new AsyncTask<Void, Void, Void>() {

			@Override
			public Void doInBackground(Void... voids)
			{
				try
				{
					File databaseFile = DTApplication
							.getInstance().getDatabasePath("pstn_call_rate.db");
					if (databaseFile.exists()) {	
						TZLog.i(TAG, "removeOldRateDB ");					
						databaseFile.delete();
					}
				} catch (Exception e) {
				}
				
				return null;
			}			
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
    
    /**
     * Same identity search and single removal as removeCallback, applied to queryCallbacks.
     */
    public void removeQueryCountryRateCallback(RatesCallback callback)
    {
    	// Set it is a set contain all of the map instances.
    	// Iterator is an part of Collection , It can help us to get all of
    	// Element based on the object of collection .
    	Set set = queryCallbacks.entrySet();
    	Iterator iterator = set.iterator();
    	Integer key = null;    	
    	while(iterator.hasNext())
    	{
    		Map.Entry mapentry = (Map.Entry)iterator.next();
    		if(mapentry.getValue() == callback)
    		{
    			key = (Integer)mapentry.getKey();
    			break;
    		}
    	}
    	
    	if(key != null)
    	{
    		TZLog.i(TAG, "removeQueryCountryRateCallback found the callback remove it");	
    		queryCallbacks.remove(key);
    	}    	
    }

	/**
	 * Sorts items by level id. Level 0 items are always kept and come first. Level 1 items are the
	 * base rates, and level 1001 items only supply a second rate. Items with any other level id
	 * are dropped. If either the 1 group or the 1001 group is empty, the other group is appended
	 * whole.
	 */
	public final ArrayList<RateInfo> mergeRates(ArrayList<RateInfo> rateInfos) {
		ArrayList<RateInfo> rateSs = new ArrayList<RateInfo>();
		ArrayList<RateInfo> rateXs = new ArrayList<RateInfo>();
		ArrayList<RateInfo> rates = new ArrayList<RateInfo>();

		for (RateInfo rateInfo : rateInfos) {
			if (rateInfo.getRateLevelId() == 1) {
				rateSs.add(rateInfo);
			} else if (rateInfo.getRateLevelId() == 1001) {
				rateXs.add(rateInfo);
			} else if (rateInfo.getRateLevelId() == 0) {
				rates.add(rateInfo);
			}
		}
		
		//如果没有x费率，那就全部显示s费率
		if(rateXs.size() == 0) {
			rates.addAll(rateSs);
			return rates;
		}
		
		//如果没有s费率，那就全部显示x费率
		if(rateSs.size() == 0) {
			rates.addAll(rateXs);
			return rates;
		}
		
		// For each level 1 item, the level 1001 items are scanned in order. A different phone type
		// only makes sure the level 1 item is in the result. A carrier mismatch, or a carrier on
		// one side only, skips that 1001 item. The first 1001 item with the same type and a
		// matching or both-empty carrier copies its rate through setRateS and ends the scan.
		// Example: S{type 1, carrier A} against X{type 2}, then X{type 1, carrier A, rate 0.02}: S
		// is added at the first X and gets rateS 0.02 at the second. If every 1001 item shares S's
		// type but is skipped for its carrier, S is left out.
		for (int i=0; i<rateSs.size(); i++) {
			for (RateInfo rateX : rateXs) {
				//非该类型电话号码
				if (rateSs.get(i).getPhoneType() != rateX.getPhoneType()) {
					if (!rates.contains(rateSs.get(i))) {
						rates.add(rateSs.get(i));
					}
					continue;
				}

				//运营商对不上的不补x费率
				if (!TextUtils.isEmpty(rateSs.get(i).getCarrier()) && !TextUtils.isEmpty(rateX.getCarrier())) {
					if (!rateSs.get(i).getCarrier().equals(rateX.getCarrier())) {
						continue;
					}
				} else if (!TextUtils.isEmpty(rateSs.get(i).getCarrier()) || !TextUtils.isEmpty(rateX.getCarrier())) {
					//只有一方有运营商的，也不补x费率
					continue;
				}

				//运营商对上或都为空的，直接补上x费率
				if (rates.contains(rateSs.get(i))) {
					// setRateS changes the object from the input list itself, so the caller's list
					// sees the new value too. contains relies on RateInfo's equals.
					rateSs.get(i).setRateS(rateX.getRate());
				} else {
					rateSs.get(i).setRateS(rateX.getRate());
					rates.add(rateSs.get(i));
				}

				break;
			}
		}
		return rates;
    }


	/**
	 * Each cache is cleared only when its local version is lower than the server's, and the server
	 * version is passed on. Example: local call 3 with server call 4 clears call data with version
	 * 4, while local SMS 5 with server SMS 5 keeps the SMS data.
	 */
	public void checkRateInfoVersion(int dtCallRateVersion, int dtSmsRateVersion) {
    	TZLog.i(TAG, "checkRateInfoVersion server version callVersion = " + dtCallRateVersion + " smsVersion = " + dtSmsRateVersion);
		int localCallRateVersion = CallRateConfig.getInstance().getCallRateVersion();
		int localSmsRateVersion = CallRateConfig.getInstance().getSmsRateVersion();
		TZLog.i(TAG, "checkRateInfoVersion local version callVersion = " + localCallRateVersion +" smsVersion = " +localSmsRateVersion);
		if(localCallRateVersion < dtCallRateVersion) {
			clearCallRateData(dtCallRateVersion);
		}
		
		if(localSmsRateVersion < dtSmsRateVersion) {
			clearSmsRateData(dtSmsRateVersion);
		}
    }
    
    public void clearCallRateData(int callRateVersion) {
    	TZLog.i(TAG, "clearCallRateData version = " +callRateVersion);
    	rateDb.clearCallRateCache(callRateVersion);
    }
    
	public void clearSmsRateData(int smsRateVersion) {
    	TZLog.i(TAG, "clear sms rate data version = " +smsRateVersion);
    	rateDb.clearSmsRateCache(smsRateVersion);
    }

	/**
	 * Only deletes the stored SMS rate for this private and target number pair through the helper.
	 * Nothing is written.
	 */
	public void saveRateMapping(String privatePhoneNumber, String targetNumber) {
		rateDb.deleteSmsRateOfPhoneNumber(privatePhoneNumber, targetNumber);
	}
	
	/**
	 * Tries getCallNumRate and, only when that returns null, loadCallNumRate. Both are keyed by
	 * the target number and the pg id worked out from the caller's country.
	 */
	public CallRateInfo getCallRateOfPhoneNumber(String targetNumber) {
		TZLog.d(TAG, "getCallRateOfPhoneNumber phoneNumber = " +targetNumber);
		int pgId = getPgIdForPhoneNumber(targetNumber);
		CallRateInfo rate = rateDb.getCallNumRate(targetNumber, pgId);

		if (rate == null) {
			rate = rateDb.loadCallNumRate(targetNumber, pgId);
		}

		return rate;
	}

    /**
     * callbackCountryCode holds the target number's code and callbackNumberCountryCode holds the
     * callback number's code. The pg id therefore treats the callback number's country as the
     * source and the target's country as the destination.
     */
    public CallRateInfo getCallbackCallRateOfPhoneNumber(String phoneNumber) {
		String callbackNumber = CallActionHelper.getCallbackNumber();
		String callbackCountryCode = DtUtil.getCountryCodeByPhoneNumber(phoneNumber);
		String callbackNumberCountryCode= DtUtil.getCountryCodeByPhoneNumber(callbackNumber);
		int pgId =  getPgIdByCountryCode(callbackNumberCountryCode, callbackCountryCode);
		
		TZLog.d(TAG, "getCallRateOfPhoneNumber phoneNumber = " +phoneNumber+ " callbackNumber " + callbackNumber + " pgId = " + pgId);
		CallRateInfo rate = rateDb.getCallbackNumRate(callbackNumber, phoneNumber, pgId);

		if (rate == null) {
			rate = rateDb.loadCallbackNumRate(callbackNumber, phoneNumber, pgId);
		}

		return rate;
    }
    
	/**
	 * An empty list, or one with no matching call type, gives null. Types 5 and 2 are the call
	 * types that queryRateInfoByPhoneNumberFromServer puts on its target entries.
	 */
	public final RatePhoneInfoItem findRateItemByType(ArrayList<RatePhoneInfoItem> rateItems, boolean callbackFlag) {
		//如果是查询回拨的
		if (callbackFlag) {
			for (RatePhoneInfoItem rateItem : rateItems) {
				if (rateItem.mCallType == 5) {
					return rateItem;
				}
			}
		} else {
			for (RatePhoneInfoItem rateItem : rateItems) {
				if (rateItem.mCallType == 2) {
					return rateItem;
				}
			}
		}

		return null;
	}

	/**
	 * Same two-step lookup as getCallRateOfPhoneNumber, keyed by the source and target numbers
	 * with no pg id.
	 */
	public CallRateInfo getSmsRateOfPhoneNumber(String privatePhoneNumber, String targetNumber)
	{
		CallRateInfo rate = rateDb.getSmsRate(privatePhoneNumber, targetNumber);

		if (rate == null) {
			rate = rateDb.loadSmsNumRate(privatePhoneNumber, targetNumber);
		}

		return rate;
	}

	/**
	 * Reads local data only and never queries the server. The source number is chosen the same way
	 * as in querySmsRateWithCallbackByPrimary.
	 */
	public CallRateInfo getSmsRateOfPrimaryNumber(String phoneNumber)
	{
		String from = null;
		PrivatePhoneItemOfMine privateNumberItem = PrivatePhoneNumberManager.getInstance().getPrimaryPrivatePhoneItem();

		if(privateNumberItem != null) {
			from = privateNumberItem.getPhoneNumber();
		} else {
			from = "140800000000";
		}

		return getSmsRateOfPhoneNumber(from, phoneNumber);
	}
	
	/**
	 * Opens the helper on the database named below at DB_VERSION, then schedules deletion of the
	 * separately named older file.
	 */
	public void initialize()
    {
    	TZLog.d(TAG, "initializing DTRateManager");
        this.rateDb = new CallRateDbHelper(DTApplication.getInstance(),
    			"dt_rate_info.db", null, DB_VERSION);
        
        removeOldRateDb();
    }

	private final static int DB_VERSION = 1;
    
    /**
     * Handles replies to both kinds of command. The logging below prints only the lists that are
     * present.
     */
    public void onQueryRateInfoResponse(DTQueryRateInfoResponse response) {
    	TZLog.i(TAG, "onQueryRateInfoResponse cookie = " + response.getCommandCookie() + " commandTag = " +response.getCommandTag() + " smsVersion = " +response.mSmsRateVersion + " callRateVersion = " +response.mCallRateVersion +
    			" callFromCC = " + response.mCallFrom + " smsFromIso  = " + response.mSmsFromISOCC + 
    			" toCC = " + response.mToCCode + " toIso = " + response.mToISOCC + " pgId = " + response.mPGId + " callbackCC = " + response.mCallbackCC + " callbackNumber = " + response.mCallbackPhoneNumber);

    	if(response.mCountryRateList != null)
    	{
    		TZLog.i(TAG, "onQueryRateInfoResponse callCountryRate list = " + Arrays.toString(response.mCountryRateList.toArray()));
    	}
    	
    	if(response.mCountryCallbackRateList != null)
    	{
    		TZLog.i(TAG, "onQueryRateInfoResponse callbackCountryRate list = " + Arrays.toString(response.mCountryCallbackRateList.toArray()));
    	}

    	if(response.mCountrySMSRateList != null)
    	{
    		TZLog.i(TAG, "onQueryRateInfoResponse sms country rate lsit = " + Arrays.toString(response.mCountrySMSRateList.toArray()));
    	}
    	
    	if(response.mNumberRateList != null)
    	{
    		TZLog.i(TAG, "onQueryRateInfoResponse phone number rate = " + Arrays.toString(response.mNumberRateList.toArray()));
    	}
    	
        // Order matters on success. Caches with older versions are cleared first, then the query
        // time is stamped, then every list is saved, so callbacks see data that is already stored.
        // Tags other than 0 and 1 are saved but call nothing.
        if (response.getErrCode() == 0)
        {        	
        	checkRateInfoVersion(response.mCallRateVersion, response.mSmsRateVersion);            
        	CallRateConfig.getInstance().updateQueryRateTime();//更新最新的访问服务器的时间戳            
        	     		 
            // The three returned lists feed the tag 1 callback below. The call and callback lists
            // go through mergeRates, and the SMS list is passed as it is.
            final ArrayList<RateInfo> callCountryRatesToCache = rateDb.addCallCountryRate(response);
            final ArrayList<RateInfo> callbackCountryRatesToCache = rateDb.addCallbackCallCountryRate(response);
            final ArrayList<RateInfo> smsCountryRatesToCache = rateDb.addSmsCountryRate(response);
            
            rateDb.saveSmsNumRates(response);
            rateDb.insertCallRateNumToDB(response);
            
            // 根据请求的tag，根据response的cookie，找到对应的回调函数，处理回调
            if(response.getCommandTag() == 0){
                // Tag 0 comes from queryRateInfoByPhoneNumberFromServer, and the response cookie
                // selects the RateCallback stored in callbacks.
                final int callbackId = response.getCommandCookie();
                RateCallback callback = callbacks.get(callbackId);
                if(callback != null){
                	RatePhoneInfoItem rateItem = null;
                	// The callback's flag picks the type 5 or type 2 item from the filtered list.
                	// With an empty list or no match, rate stays null and the callback is still
                	// called.
                	if(response.mNumberRateList.size() > 0) {
                		if (callback.getCallbackFlag()) {
                			ArrayList<RatePhoneInfoItem> rateInfos = CallRateDbHelper.filterPhoneRateItems(response.mNumberRateList);
                    		rateItem = findRateItemByType(rateInfos, true);               		
                    	} else {
                    		ArrayList<RatePhoneInfoItem> rateInfos = CallRateDbHelper.filterPhoneRateItems(response.mNumberRateList);
                    		rateItem = findRateItemByType(rateInfos, false);
                    	}
                    }
                	
                	CallRateInfo rate = null;
                	if(rateItem != null) {
    					// The new CallRateInfo takes its values from the item plus the response's
    					// mCallFrom and mPGId. mMmsRate is stored as the discount rate.
    					rate = new CallRateInfo();
    					rate.setCountryCode(rateItem.mCountryCode);
    					rate.setPhoneType(rateItem.mCallType);
    					rate.setRate(rateItem.mCallRate);
    					rate.setConnectFee(rateItem.mConnectFee);
    					rate.setFrom(response.mCallFrom);
    					rate.setPgId(response.mPGId);
    					rate.setSmsRate(rateItem.mSmsRate);
    					rate.setDiscountRate(rateItem.mMmsRate);
    					rate.setRateLevelId(rateItem.mRateLevelId);
    					rate.setPrivateNumber(rateItem.mIsPrivateNumber);
    					rate.setRateS(rateItem.mCallRate_s);
    				}
                	
                    callback.onRateResult(rate);                    
                    // On success the entry is removed only when a callback was found, and it is
                    // removed after the call, so a cookie fires at most once.
                    callbacks.remove(Integer.valueOf(callbackId));                   

                }
            }
            else if(response.getCommandTag() == 1){
            	// Tag 1 comes from queryCountryRateInfoFromServer, and the response cookie selects
            	// the RatesCallback in queryCallbacks.
            	final int callbackId = response.getCommandCookie();
                RatesCallback ratesCallback = queryCallbacks.get(callbackId);
	              if(ratesCallback != null){
		              ratesCallback.onRatesResult(mergeRates(callCountryRatesToCache), mergeRates(callbackCountryRatesToCache), smsCountryRatesToCache);
	              }
	              else
	              {
	            	  TZLog.e(TAG, "onQueryRateInfoResponse can't find callback of callbackId ");
	              }
	               	
                // The cookie is removed even when no callback was found for it.
                queryCallbacks.remove(Integer.valueOf(callbackId));
                
            }           
        }
        else
        {
        	TZLog.e(TAG, "Failed to query rate info, code: " + response.getErrCode() + ", reason: " + response.getReason());
        	// On an error reply, nothing is saved and no version check runs. The matching callback
        	// gets null, or three nulls for tag 1, and its cookie is removed in every case.
        	if(response.getCommandTag() == 0){
                final int callbackId = response.getCommandCookie();
                RateCallback callback = callbacks.get(callbackId);
                if(callback != null){
                    callback.onRateResult(null);                    
                }
                callbacks.remove(Integer.valueOf(callbackId));                   
            }
        	else if(response.getCommandTag() == 1)
        	{
            	final int callbackId = response.getCommandCookie();
                RatesCallback ratesCallback = queryCallbacks.get(callbackId);
                if(ratesCallback != null)
                {              
	            	  ratesCallback.onRatesResult(null, null, null);
            	}
            	else
            	{
	            	  TZLog.e(TAG, "onQueryRateInfoResponse can't find callback of callbackId ");
            	}
	               	
            	queryCallbacks.remove(Integer.valueOf(callbackId));
          	  
        	}
        }
    }
    
    /**
     * Reads country-level rates through the enclosing manager's rateDb and mergeRates and stores
     * them in its public lists. It hands them to the callback from onPostExecute through
     * notifyResult. queryCallCountryRateAsync submits it to THREAD_POOL_EXECUTOR.
     */
    public class CountryRateQueryTask extends AsyncTask<Void, Void, Void> {

		public String callbackCountryCode;
		public String fromCountryCode;
    	public String fromIsoCode;
    	public String toCountryCode;
    	public String toIsoCode;
    	public int internetPgId;  
    	public int callbackPgId;
    	
    	public RatesCallback callback;		
		
		/**
		 * These start as empty lists and doInBackground replaces them. After a run, the call and
		 * callback lists are merged and the SMS list is raw.
		 */
		public ArrayList<RateInfo> callRates = new ArrayList<RateInfo>();
		public ArrayList<RateInfo> smsRates = new ArrayList<RateInfo>();
		public ArrayList<RateInfo> callbackRates = new ArrayList<RateInfo>();
    	
		public CountryRateQueryTask(String callbackCountryCode, String fromCountryCode, String fromIsoCode
				, String toCountryCode, String toIsoCode, int internetPgId, int callbackPgId , RatesCallback callback) {
    		this.callbackCountryCode = callbackCountryCode;
    		this.fromCountryCode = fromCountryCode;
    		this.fromIsoCode = fromIsoCode;
    		this.toCountryCode = toCountryCode;
    		this.toIsoCode = toIsoCode;
    		this.internetPgId = internetPgId;
    		this.callbackPgId = callbackPgId;
    		this.callback = callback;
		}
		
		@Override
		public void onPostExecute(Void result) 
		{
			notifyResult(result);
		}

		/**
		 * A null callback means the lists are loaded but nobody is told.
		 */
		public void notifyResult(Void result) {
			if (callback != null) {
				callback.onRatesResult(callRates, callbackRates, smsRates);
			}
		}

		@Override
		public Void doInBackground(Void... params) {
			
			TZLog.i(TAG, "QueryCountryCallRateAsynTask fromCC = " + fromCountryCode + " toCC = " +toCountryCode + " fromIsoCC = " +
					fromIsoCode + " toIsoCC = " + toIsoCode +" mInternetCallPgId = " +internetPgId + " callbackPgId = " + callbackPgId + "callbackCC = " +callbackCountryCode);
			
            // internetPgId goes to the helper as a string, while callbackPgId below goes as an
            // int, matching the two load methods.
            callRates = mergeRates(rateDb.loadCallCountryRates(toCountryCode, toIsoCode, String.valueOf(internetPgId)));

            callbackRates = mergeRates(rateDb.loadCallbackCallCountryRates(callbackCountryCode, toCountryCode, toIsoCode, callbackPgId));

            // Integer.valueOf throws NumberFormatException for a null or non-numeric
            // toCountryCode. The SMS list is not merged.
            smsRates = rateDb.loadSmsCountryRates(fromIsoCode , Integer.valueOf(toCountryCode), toIsoCode);           
            			
			return null;
		}		
	}
    
    /**
     * Sends a tag 1 command for a whole destination country. The reply is handled in
     * onQueryRateInfoResponse, which calls the callback with merged lists. parseInt on the caller
     * code and valueOf on toCountryCode throw on non-numeric input, and this method has no catch
     * of its own; queryCountryRateSafely wraps it.
     */
    public final void queryCountryRateInfoFromServer(String toCountryCode, String toIsoCode,RatesCallback callback)
    {
		PrivatePhoneItemOfMine privatePhoneNumber = PrivatePhoneNumberManager.getInstance().getPrimaryPrivatePhoneItem();
		
		String smsFromIsoCountryCode = RateManager.getIsoCodeForPrivateNumber(privatePhoneNumber);
				
        RateInfoPrivatePhoneNumber phoneNumberToQuery = null;
        if(privatePhoneNumber != null)
        {
        	phoneNumberToQuery = new RateInfoPrivatePhoneNumber();
        	phoneNumberToQuery.mAreaCode = privatePhoneNumber.getAreaCode();
        	phoneNumberToQuery.mCountryCode = privatePhoneNumber.getCountryCode();

			// A provider id of 0 is replaced by the fixed provider id and package service id
			// below. Otherwise the item's own values are sent.
			if(privatePhoneNumber.providerId == 0) {
				TZLog.i(TAG, "queryRateInfoByPhoneNumberFromServer provider id is 0 use default");
				phoneNumberToQuery.mProviderId = 2000;
				phoneNumberToQuery.mPackageServiceId = "DT01001";
			} else {
				phoneNumberToQuery.mPackageServiceId = privatePhoneNumber.getPackageServiceId();
				phoneNumberToQuery.mProviderId = privatePhoneNumber.providerId;
			}
        	
        	phoneNumberToQuery.mPrivateNumber = privatePhoneNumber.getPhoneNumber();        		        	
        } 
        
        DTQueryRateInfoCmd rateCmd = new DTQueryRateInfoCmd();
        rateCmd.setCommandTag(1);
		String fromCC = getCallerCountryCode();
        rateCmd.mCallFromCC = Integer.parseInt(fromCC);
		// When toIsoCode is null or empty it is derived from toCountryCode, so mToISOCC is set on
		// either path.
		if(toIsoCode == null || ("".equals(toIsoCode)))
		{
			toIsoCode = ToolsForCountryCode.GetIsoCodeForCountryCode(toCountryCode);
			rateCmd.mToISOCC = toIsoCode;
		}
		else
		{
            rateCmd.mToISOCC = toIsoCode;			
		}		
		
        rateCmd.mToCCode = Integer.valueOf(toCountryCode);
                
        rateCmd.mSmsFromISOCC = smsFromIsoCountryCode;       
        
        rateCmd.mPGId = getPgIdByCountryCode(fromCC, toCountryCode);
         
        // Callback fields are set only when a callback number exists and its country code is
        // non-empty. Otherwise they keep the command's initial values.
        String callbackNumber = CallActionHelper.getCallbackNumber();
		if (callbackNumber != null &&  !"".equals(callbackNumber)) 
		{
			String callbackNumberCountryCode = DtUtil.getCountryCodeByPhoneNumber(callbackNumber);
			
			if (!"".equals(callbackNumberCountryCode)) {
	    		int cbCountryCode = Integer.parseInt(callbackNumberCountryCode);
                rateCmd.mCallbackCC = cbCountryCode;
    			rateCmd.mCallbackPhoneNumber = callbackNumber;		
			}						
		}		
		
        // Without a callback the cookie is neither set nor advanced, and the reply finds nothing
        // to call.
        if (callback != null) {
            rateCmd.setCommandCookie(requestCookie);
            queryCallbacks.put(Integer.valueOf(requestCookie), callback);
            ++requestCookie;
        }
        
        rateCmd.mRateLevelId = 0;
        // mRateLevelId is always 0. The client user type is 2 when DtAppInfo reports
        // isNewerThanStoredUser, and 1 otherwise.
        if (DtAppInfo.getInstance().isNewerThanStoredUser()) {
        	rateCmd.mClientUserType = 2;
		} else {
			rateCmd.mClientUserType = 1;			
		}		

        TZLog.i(TAG, "queryCountryRateInfoFromServer " + rateCmd.toString());
        
        if(rateCmd.mTargetPhoneNumberList != null)
        {
        	TZLog.i(TAG, "queryCountryRateInfoFromServer queryNumbers = " +Arrays.toString(rateCmd.mTargetPhoneNumberList.toArray()));
        }
        
        if(rateCmd.mPrivatePhoneNumber != null)
        {
        	TZLog.i(TAG, "queryCountryRateInfoFromServer private phone number = " +rateCmd.mPrivatePhoneNumber.toString());
        }
        
        // This stays null when there is no primary private item.
        rateCmd.mPrivatePhoneNumber = phoneNumberToQuery;
        
        TZLog.i(TAG, "queryCountryRateInfoFromServer clientIsNewAppUser = " + rateCmd.mClientUserType);
        TZLog.i(TAG, "query data is ----> " + rateCmd.toString());
        TpClient.getInstance().queryRateInfo(rateCmd);
    }
    
    /**
     * Local-only country lookup. Both pg ids and the SMS source ISO code are worked out on the
     * calling thread, and then CountryRateQueryTask runs. Without a callback number, the device
     * country code is used as the callback source.
     */
    public void queryCallCountryRateAsync(final String toCountryCode, final String toIsoCode, final boolean withCallback, final RatesCallback callback) 
    {
		String callbackNumber = CallActionHelper.getCallbackNumber();

    	String callbackCountryCode = "";
		String fromCountryCode = "";

		if(callbackNumber == null || "".equals(callbackNumber))
		{
			callbackCountryCode = String.valueOf(DTSystemContext.getCountryCode());
		}
		else
		{
			callbackCountryCode = DtUtil.getCountryCodeByPhoneNumber(callbackNumber);			
		}
		
    	int callbackPgId = RateManager.getPgIdByCountryCode(callbackCountryCode, toCountryCode);

		fromCountryCode = getCallerCountryCode();
		
    	int internetPgId = RateManager.getPgIdByCountryCode(fromCountryCode, toCountryCode);
		
		PrivatePhoneItemOfMine privatePhoneNumber = PrivatePhoneNumberManager.getInstance().getPrimaryPrivatePhoneItem();
		
		String smsFromIsoCountryCode = RateManager.getIsoCodeForPrivateNumber(privatePhoneNumber);

		TZLog.i(TAG, "queryCallCountryRateAsync  smsFromIsoCC = " + smsFromIsoCountryCode
				+ " toCC = " + toCountryCode + " toIsoCC = " + toIsoCode + " internetCallPgid = " + internetPgId
				+ " isCallback = " + withCallback);
        
    	new CountryRateQueryTask(callbackCountryCode, fromCountryCode, smsFromIsoCountryCode, toCountryCode, toIsoCode, internetPgId, callbackPgId, callback).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);         
    }
    
    /**
     * Catches any Throwable, including the NumberFormatException from a non-numeric country code.
     * In that case the caller sees no error and the callback may never be called.
     */
    public void queryCountryRateSafely(final String toCountryCode, final String toIsoCode, final RatesCallback callback)
	{
		try
		{
			queryCountryRateInfoFromServer(toCountryCode, toIsoCode, callback);
		}
		catch(Throwable throwable)
		{
			
		}
	}

	// 立即返回本地的值（如果有）并通过回调通知；本地没有时向服务器查询，结果通过回调返回。
    public CallRateInfo queryCallRateOfPhoneNumberWithCallback(String phoneNumber, RateCallback callback)
    {
    	// Same pattern as querySmsRateWithCallback: a local hit is delivered at once, and an
    	// expired rate also triggers a server query with the same callback. The null item lets the
    	// server query use the primary private item.
    	CallRateInfo rate = this.getCallRateOfPhoneNumber(phoneNumber);
    	if(rate != null)
    	{
    		if(callback != null)
    		{
    			callback.onRateResult(rate);
    		}    		
			// check whether need to force update current call rate
			if(CallRateConfig.getInstance().isRateExpired()) 
			{
				TZLog.i(TAG, "queryCallRateOfPhoneNumberWithCallback force query to check call rate version");
				queryRateInfoByPhoneNumberFromServer(phoneNumber, null, callback, null);
			}
    		return rate;
    	}
    	else
    	{
    		TZLog.d(TAG, "queryCallRateOfPhoneNumberWithCallback not found call rate of phone number " + phoneNumber + "in local ");
    		queryRateInfoByPhoneNumberFromServer(phoneNumber, null, callback, null);
			return null;
    	}
    }

   	/**
   	 * The local lookup uses the callback-number route, but the server fallback is the same
   	 * per-number query used for normal calls. The reply's type 5 item is picked only when the
   	 * callback's callbackFlag is true.
   	 */
   	public CallRateInfo queryCallbackCallRateOfPhoneNumberWithCallback(String phoneNumber, RateCallback callback)
   	{   	   	    	    		
    	CallRateInfo rate = this.getCallbackCallRateOfPhoneNumber(phoneNumber);
    	if(rate != null)
    	{
    		if(callback != null)
    		{
    			callback.onRateResult(rate);
    		}
    		// check whether need to force update current call rate
    		if(CallRateConfig.getInstance().isRateExpired()) {
    			TZLog.i(TAG, "queryCallbackCallRateOfPhoneNumberWithCallback force query to check call rate version");
    			queryRateInfoByPhoneNumberFromServer(phoneNumber, null, callback, null);
    		}
    		return rate;
    	}
    	else
    	{
    		TZLog.d(TAG, "queryCallbackCallRateOfPhoneNumberWithCallback not found call rate of phone number " + phoneNumber + "in local ");
    		queryRateInfoByPhoneNumberFromServer(phoneNumber, null, callback, null);
			return null;
    	}
    }    

    /**
     * Builds a PrivatePhoneItemOfMine holding only the hop number and provider id, and sends it as
     * the private number of a per-number query. A provider id of 0 makes the query send the fixed
     * default provider and package service id instead.
     */
    public void queryPhoneNumberSmsRateWithHopNumber(String hopNumber, int hopNumberProviderType, String targetNumber, RateCallback callback)
    {
    	TZLog.i(TAG, "queryPhoneNumberSmsRateWithHopNumber hopNumber = hopNumber =  hopNumberProviderType = " + hopNumberProviderType +" targetNumber = " + targetNumber);

		PrivatePhoneItemOfMine privateNumberItem = new PrivatePhoneItemOfMine();
		
		privateNumberItem.phoneNumber = hopNumber;
		
		PhoneNumberParser parser = PhoneNumberParser.getInstance();
		
		privateNumberItem.providerId = hopNumberProviderType;
    	
    	queryRateInfoByPhoneNumberFromServer(targetNumber, null, callback, privateNumberItem);    	
    }

    /**
     * When StringUtils.equalsIgnoreCase matches one of three package service ids, the ISO code is fixed. Other items use
     * their country code, and a null item uses the device ISO code.
     */
    public static String getIsoCodeForPrivateNumber(PrivatePhoneItemOfMine privatePhoneNumber)
    {
    	String isoCode = "";
    	
    	if(privatePhoneNumber != null)
    	{
        	// StringUtils.equalsIgnoreCase is null-safe, so an item without a package service id
        	// falls through to the country code branch.
        	if( org.apache.commons.lang.StringUtils.equalsIgnoreCase( "DT02002", privatePhoneNumber.getPackageServiceId()))
        	{
    			isoCode = "CA";
    		}
        	else if(org.apache.commons.lang.StringUtils.equalsIgnoreCase( "DT01001", privatePhoneNumber.getPackageServiceId()))
        	{
    			isoCode = "US";
    		}  
        	else if(org.apache.commons.lang.StringUtils.equalsIgnoreCase( "DT02001", privatePhoneNumber.getPackageServiceId()))
        	{
        		isoCode = "GB";
        	}
        	else
        	{
	        	int countryCode = privatePhoneNumber.getCountryCode();
        		isoCode = ToolsForCountryCode.GetIsoCodeForCountryCode("" + countryCode);
        	}
    	}
    	else
    	{
    		// 仅仅使用当前手机的国家
			isoCode = DTSystemContext.getISOCode();
    	}
    	
    	return isoCode;
    }

	/**
	 * Sends a tag 0 command for one target number. The number must, in order, strip to a
	 * non-empty, all-digit string, the app must be logged in, and the number's country code must
	 * be known. If any check fails, it returns without sending and without calling the callback.
	 * Any Throwable is caught and dropped.
	 */
	public void queryRateInfoByPhoneNumberFromServer(String wholePhoneNumber, String toIsoCc, RateCallback callback, PrivatePhoneItemOfMine privateNumberItem) {
		try {
			if (wholePhoneNumber == null) {
				TZLog.e(TAG, "queryRateInfoByPhoneNumberFromServer wholePhoneNumber is null");
				Preconditions.checkState(" queryRateInfoByPhoneNumberFromServer wholePhoneNumber shoule not be null", false);
				return;
			}
			
			// The pattern keeps only ASCII digits, so "+1 (202) 555-0100" becomes "12025550100".
			wholePhoneNumber = wholePhoneNumber.replaceAll("[^\\d]*", "");				
		
			if ("".equals(wholePhoneNumber)) {
				TZLog.e(TAG, "queryRateInfoByPhoneNumberFromServer wholePhoneNumber is empty");
				Preconditions.checkState(" queryRateInfoByPhoneNumberFromServer wholePhoneNumber shoult not be mepty", false);
				return;
			}

			if (!DtUtil.isPureDigital(wholePhoneNumber)) {
				TZLog.e(TAG, "whole phone number is not pure digital");
				Preconditions.checkState(" whole phone number is not pure digital", false);
				return;
			}

			if (!AppConnectionManager.getInstance().isLoggedIn()) {
				TZLog.i(TAG, "queryRateInfoFromServer app is not logined");
				return;
			}

			TZLog.i(TAG, "queryRateInfoByPhoneNumberFromServer wholePhoneNumber = " +wholePhoneNumber);
			
			String countryCode = DtUtil.getCountryCodeByPhoneNumber(wholePhoneNumber);
	
			if ("".equals(countryCode)) {
				TZLog.e(TAG, "queryRateInfoFromServer wholePhoneNumber not support " + wholePhoneNumber);
				return;
			}
								
			//目标号码列表，包含普通类型和回拨类型
			ArrayList<RateInfoTargetPhoneNumber> queryNumbers = new ArrayList<RateInfoTargetPhoneNumber>();
			// The type 2 entry is always sent. The type 5 entry is added only when a callback
			// number exists and its country code is non-empty, and it carries the same number and
			// country as the type 2 entry.
			String callbackNumber = CallActionHelper.getCallbackNumber();
	
			RateInfoTargetPhoneNumber targetNormalNumber = new RateInfoTargetPhoneNumber();
			targetNormalNumber.mCallType = 2;
			targetNormalNumber.mCountryCode = Integer.parseInt(countryCode);
			targetNormalNumber.mPhoneNumber = wholePhoneNumber;
			int pgId = RateManager.getPgIdForPhoneNumber(wholePhoneNumber);		
			targetNormalNumber.mPGId = pgId;
			queryNumbers.add(targetNormalNumber);
	
			int callBackCountryCode = 0;
					
			if(callbackNumber != null && !"".equals(callbackNumber))
			{
				TZLog.d(TAG, " add callback phone number " +callbackNumber);
				RateInfoTargetPhoneNumber targetPrivateNumber = new RateInfoTargetPhoneNumber();// 回拨
				targetPrivateNumber.mCallType = 5;
				targetPrivateNumber.mCountryCode = targetNormalNumber.mCountryCode;
				// 目标号码，和普通号码一样
				targetPrivateNumber.mPhoneNumber = wholePhoneNumber;
	
				String callbackCountryCode = DtUtil.getCountryCodeByPhoneNumber(callbackNumber);
				if (!"".equals(callbackCountryCode)) {
					callBackCountryCode = Integer.parseInt(callbackCountryCode);	
					// This entry's pg id treats the callback number's country as the source, while
					// the type 2 entry uses the caller's country.
					targetPrivateNumber.mPGId = RateManager.getPgIdByCountryCode(""+callBackCountryCode, countryCode);
					
					queryNumbers.add(targetPrivateNumber);
				}
			}
	
			// parseInt throws on a non-numeric caller code, and the outer catch then drops the
			// query before any callback is registered.
			int fromCountryCode = Integer.parseInt(getCallerCountryCode());
	
			RateInfoPrivatePhoneNumber phoneNumberToQuery = null;
						
			// The item chosen here, which may still be null, fills the private number part and
			// also decides the SMS source ISO code below.
			if(privateNumberItem == null)
			{
				TZLog.i(TAG, " passed in privateNumberItem is null try to use primary phone number is exist");
				
				PrivatePhoneItemOfMine myPrimaryPhoneNumber = PrivatePhoneNumberManager.getInstance().getPrimaryPrivatePhoneItem();
	
				privateNumberItem = myPrimaryPhoneNumber;
			}
			
			if(privateNumberItem != null)
			{				
	            {
	            	phoneNumberToQuery = new RateInfoPrivatePhoneNumber();
	            	phoneNumberToQuery.mAreaCode = privateNumberItem.getAreaCode();
	            	phoneNumberToQuery.mCountryCode = privateNumberItem.getCountryCode();
	            	phoneNumberToQuery.mPrivateNumber = privateNumberItem.getPhoneNumber();
					if(privateNumberItem.providerId == 0) {
						TZLog.i(TAG, "queryRateInfoByPhoneNumberFromServer provider id is 0 use default");
						phoneNumberToQuery.mProviderId = 2000;
						phoneNumberToQuery.mPackageServiceId = "DT01001";
					} else {
						phoneNumberToQuery.mPackageServiceId = privateNumberItem.getPackageServiceId();
						phoneNumberToQuery.mProviderId = privateNumberItem.providerId;
					}
	
	            }
			}
	
			// converts the "to phone number" to iso country code
			if(toIsoCc == null || toIsoCc.length() == 0) 
			{
				toIsoCc = ToolsForCountryCode.GetIsoCodeForCountryCode(countryCode);
			}
	
			String smsFromIsoCountryCode = RateManager.getIsoCodeForPrivateNumber(privateNumberItem);
			
            int toCountryCode = Integer.parseInt(countryCode);
            
			DTQueryRateInfoCmd rateCmd = new DTQueryRateInfoCmd();
			rateCmd.setCommandTag(0);
			rateCmd.mTargetPhoneNumberList = queryNumbers;
			rateCmd.mPrivatePhoneNumber = phoneNumberToQuery;
			rateCmd.mCallFromCC = fromCountryCode;
			rateCmd.mToISOCC = toIsoCc;
			
			// The command-level pg id is the one for a normal call from the caller's country.
			rateCmd.mPGId = pgId;
	
			rateCmd.mSmsFromISOCC = smsFromIsoCountryCode;
	
			if (callbackNumber != null && !"".equals(callbackNumber)) 
			{		
				if(callBackCountryCode != 0)
				{
	    			rateCmd.mCallbackPhoneNumber = callbackNumber;					
				}				
			} 
	
			// mCallbackCC is always set and is 0 when there is no usable callback number.
			// mCallbackPhoneNumber is set only when that code is non-zero.
			rateCmd.mCallbackCC = callBackCountryCode;
			
			rateCmd.mToCCode = toCountryCode;
			
			/* query cookie of request */
			if (callback != null) 
			{
				// The callback is registered only after every earlier step has succeeded, so those
				// failures leave no stale entry in callbacks.
				rateCmd.setCommandCookie(requestCookie);
				callbacks.put(Integer.valueOf(requestCookie), callback);
				++requestCookie;
			}
	
			rateCmd.mRateLevelId = 0;
	
			if (DtAppInfo.getInstance().isNewerThanStoredUser()) { // is new user
				rateCmd.mClientUserType = 2;
			} else {
				rateCmd.mClientUserType = 1;
			}
			
	        TZLog.i(TAG, "queryRateInfoByPhoneNumberFromServer " + rateCmd.toString());
	        
	        if(rateCmd.mTargetPhoneNumberList != null)
	        {
	        	TZLog.i(TAG, "queryRateInfoByPhoneNumberFromServer queryNumbers = " +Arrays.toString(rateCmd.mTargetPhoneNumberList.toArray()));
	        }
	        
	        if(rateCmd.mPrivatePhoneNumber != null)
	        {
	        	TZLog.i(TAG, "queryRateInfoByPhoneNumberFromServer private phone number = " +rateCmd.mPrivatePhoneNumber.toString());
	        }
	        
	        TZLog.i(TAG, "queryRateInfoByPhoneNumberFromServer clientIsNewAppUser = " + rateCmd.mClientUserType);
	        
			TpClient.getInstance().queryRateInfo(rateCmd);
		}catch(Throwable t) {
			
		}
	}
}
