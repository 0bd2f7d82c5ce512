/*
 * Verifies a phone number by watching incoming calls. While activation runs, each ringing call's
 * number is checked against an expected masked call id, and a match calls ActivationManager with a
 * hash of the caller's trailing digits. startVoiceActivation registers the phone-state receiver
 * and stopVoiceActivation removes it; setMaskParams should supply the call id and digit count
 * before calls arrive. SharedPreferencesUtilCallId keeps the first accepted call id and a
 * first-call flag, so a later call matching the same id is ignored, while a new maskCallId allows
 * one more activation. computeMaskedId produces the hex value used both to check a call and to
 * send the number.
 */
package me.core.app.im.manager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.telephony.TelephonyManager;

import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import app.stats.GaTracker;
import me.core.app.im.util.SharedPreferencesUtilCallId;
import me.syvovik.app.im.log.TZLog;

public class VoiceActivationManager {

    public IntentFilter phoneStateFilter = null;
    public TelephonyManager telephonyManager;
    public String[] callLogColumns = {
            android.provider.CallLog.Calls.NUMBER,
            android.provider.CallLog.Calls.TYPE
    };
    /**
     * maskCallId is the expected masked id; callIdLength is how many trailing digits of the caller
     * number are hashed on activation. With the default length of 0, the receiver stops before
     * activating.
     */
    public String maskCallId = null;
    public int callIdLength = 0;
    /**
     * In-memory copy of the persisted first-call flag, reloaded from SharedPreferencesUtilCallId
     * on each matching call.
     */
    public boolean firstMaskCall = true;
    /**
     * Static, so the last ringing caller's number can be read through getCallerPhoneNumber without
     * an instance. It is null when the intent carries no number.
     */
    public static String callerPhoneNumber;
    
    public BroadcastReceiver phoneStateReceiver = new BroadcastReceiver() {
	    @Override
	    public void onReceive(Context context, Intent intent) {
	        TZLog.i("VoiceActivationManager", "onReceive action is " + intent.getAction());
	        if (intent.getAction().equals(TelephonyManager.ACTION_PHONE_STATE_CHANGED)) {
	            telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	            TZLog.i("VoiceActivationManager", "call state is " + telephonyManager.getCallState() + " phoneNumber is " + intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER) +
	            		" isFirstMaskCall is " + firstMaskCall);
	            // Only the ringing state is acted on; other phone-state broadcasts are logged and
	            // ignored.
	            if (telephonyManager.getCallState() == TelephonyManager.CALL_STATE_RINGING) {
	                String phoneNumber = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
                    // The number is stored even when empty. An empty number is reported and then
                    // fails isValidCallId.
                    setCallerPhoneNumber(phoneNumber);
                    if (phoneNumber == null || "".equals(phoneNumber)) {
                        GaTracker.getInstance().sendEvent("activation_new", "incoming_number_is_null", null, 0L);
                    }
                    // Picks the id to check: the persisted first id if there is one, otherwise
                    // maskCallId. A non-empty maskCallId that differs from the persisted id
                    // replaces it and resets the first-call flag, so the new id can activate once.
                    String callId = SharedPreferencesUtilCallId.getCallIdFirst();
                    if (callId == null || "".equals(callId)) {
                    	callId = maskCallId;
                    } else {
                    	if (maskCallId != null && !"".equals(maskCallId) && !maskCallId.equals(callId)) {
                    		callId = maskCallId;
                    		SharedPreferencesUtilCallId.SaveIsFirstMaskCall(true);
                    	}
                    }
                    // A match means the hash of the caller number's last five characters equals
                    // callId.
                    if (isValidCallId(callId, getCallerPhoneNumber())) {
                    	endCall();
                        // The flag is read only after a match. When it is already false, this id
                        // was handled before and nothing more happens; otherwise the id is saved
                        // and the flag cleared before reporting.
                        firstMaskCall = SharedPreferencesUtilCallId.isFirstMaskCall();
                        if(firstMaskCall) {
                            firstMaskCall = false;
                            SharedPreferencesUtilCallId.saveCallIdFirst(callId);
                            SharedPreferencesUtilCallId.SaveIsFirstMaskCall(firstMaskCall);
                        } else {
                            return;
                        }
                        // Number types 1 and 2 report separate success events; other types report
                        // none.
                        if (ActivationManager.getInstance().getPhoneNumberType() == 1) {
                            GaTracker.getInstance().sendEvent("activation_new", "call_listener_success_a", null, 0L);
                        } else if (ActivationManager.getInstance().getPhoneNumberType() == 2) {
                            GaTracker.getInstance().sendEvent("activation_new", "call_listener_success_b", null, 0L);
                        }

                        if (callIdLength == 0) {
                            TZLog.i("VoiceActivationManager", "call id length is 0");
                            GaTracker.getInstance().sendEvent("activation_new", "callid_length_iszero", null, 0L);
                            return;
                        }

                        String callerID = VoiceActivationManager.getCallerPhoneNumber();
                        // Non-digits are removed and only the last callIdLength digits are kept.
                        // Example: "+1 (555) 012-3456" becomes "15550123456"; with callIdLength 4
                        // that gives "3456". Numbers shorter than the length are kept whole.
                        String number = callerID.replaceAll("[^\\d]*", "");
                        if (callIdLength < number.length()) {
                            number = number.substring(number.length() - callIdLength);
                        }

                        // Connected with pending info, or not connected at all, leads to
                        // activateByCall; connected without pending info leads to
                        // activatePhoneNumberLaterByCall with type 2. Each path passes the digit
                        // count and the masked hash, not the digits themselves.
                        if (AccountManager2.getInstance().isConnected()) {
                            String adjustInfo = AccountManager2.getInstance().getPendingAdInfo();
                            if (adjustInfo != null && !adjustInfo.isEmpty()) {
                                ActivationManager.getInstance().activateByCall(number.length(),
                                        computeMaskedId(number, "http://www.voxline.example"));
                            } else {
                                TZLog.i("VoiceActivationManager", "activate phoneNumber later by Call " + number);
                                ActivationManager.getInstance().activatePhoneNumberLaterByCall(2,
                                        number.length(), computeMaskedId(number, "http://www.voxline.example"));
                            }
                        }  else {
                            TZLog.i("VoiceActivationManager", "activate first phoneNumber by Call " + number);
                            ActivationManager.getInstance().activateByCall(number.length(),
                                    computeMaskedId(number, "http://www.voxline.example"));
                        }
                    }
	            }
	        }
	    }
	};

    public static String byteToHex(byte ib) {
        char[] digits = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};
        char[] obuf = new char[2];
        // The unsigned shift plus the 0xf mask gives the high nibble even for negative bytes; for
        // example (byte)0xA7 gives "a7".
        obuf[0] = digits[(ib >>> 4) & 0xf];
        obuf[1] = digits[ib & 0xf];
        return new String(obuf);
    }

    // Hex MD5 of the phone number followed by the MD5 digest of the url
    public static String computeMaskedId(String phoneNumber, String url) {
        MessageDigest messageDigest = null;
        try {
            messageDigest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
        }

        // The first pass hashes the url alone into 16 bytes, which the second pass appends after
        // the phone bytes. getBytes uses the platform default charset.
        byte[] digest = messageDigest.digest(url.getBytes());

        try {
            messageDigest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
        }

        messageDigest.update(phoneNumber.getBytes());
        messageDigest.update(digest, 0,16);
        digest = messageDigest.digest();

        StringBuilder sb = new StringBuilder();

        // The 16 digest bytes become a 32-character lowercase hex string.
        for(byte b : digest) {
            sb.append(byteToHex(b));
        }

        return sb.toString();
    }

    public static VoiceActivationManager getInstance() {
        return VoiceActivationHolder.INSTANCE;
    }

    // Only makes TelephonyManager.getITelephony accessible; the call itself is not ended here
    public final void endCall(){
        TZLog.i("VoiceActivationManager", "voice end call");
    	try{
            Method m = TelephonyManager.class.getDeclaredMethod("getITelephony", (Class<?>[]) null);
            m.setAccessible(true);
    	} catch (Exception e) {
    		TZLog.i("VoiceActivationManager", "fail to end call " + e);
    	}
    }
    
    public boolean isValidCallId(String callId, String phoneNumber) {
    	if (callId == null || "".equals(callId) || phoneNumber == null || "".equals(phoneNumber)) {
    		return false;
    	}
    	// Numbers shorter than five characters fail. Only the last five characters are hashed,
    	// non-digits included; for example "+15550123456" uses "23456".
    	if (phoneNumber.length() < 5) {
    		return false;
    	}
    	String localCallId = computeMaskedId(phoneNumber.substring(phoneNumber.length() - 5), "http://www.voxline.example");
    	if (callId.equals(localCallId)) {
    		return true;
    	} else {
    		return false;
    	}
    }
        
    public void registerPhoneStateReceiver() {
    	// The filter is built once and kept. Its presence is what unregisterPhoneStateReceiver
    	// checks to know the receiver was registered.
    	if (phoneStateFilter == null) {
    		phoneStateFilter = new IntentFilter();
    		phoneStateFilter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
            // Asks for this receiver to run early among the receivers of the phone-state
            // broadcast.
            phoneStateFilter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
    	}
    	DTApplication.getInstance().registerReceiver(phoneStateReceiver, phoneStateFilter);
    }
    
    public void setMaskParams(int callIdLength, String maskCallId) {
    	this.callIdLength = callIdLength;
    	this.maskCallId = maskCallId;
    }
    
    public void startVoiceActivation() {
    	TZLog.i("VoiceActivationManager", "start voice activate maskCallPhone is " + maskCallId);
    	registerPhoneStateReceiver();
    }
    
    public void stopVoiceActivation() {
    	unregisterPhoneStateReceiver();
    }
    
    public void unregisterPhoneStateReceiver() {
    	// Unregisters only when a filter exists, then clears it, so a repeated stop does nothing
    	// and the next start builds the filter again.
    	if (phoneStateFilter != null) {
	    	DTApplication.getInstance().unregisterReceiver(phoneStateReceiver);
	    	phoneStateFilter = null;
    	}
    }

    public static String getCallerPhoneNumber() {
        return callerPhoneNumber;
    }

    public static void setCallerPhoneNumber(String phoneNumber) {
        callerPhoneNumber = phoneNumber;
    }

    /**
     * The holder class creates INSTANCE only when getInstance first touches it.
     */
    public static abstract class VoiceActivationHolder {
        public static final VoiceActivationManager INSTANCE = new VoiceActivationManager();
    }
}
