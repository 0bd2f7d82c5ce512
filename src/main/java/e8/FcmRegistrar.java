/*
 * Obtains the push messaging token and keeps it in shared preferences. register first calls
 * checkPlayServices, which records the availability result code and, when services are
 * unavailable, enables the flash setting and saves the push choice. Next it reuses a saved token
 * tied to the current app version, or requests a new one from Firebase Instance ID. While offline
 * it registers a receiver that requests the token again once the app reports a server connection,
 * and that receiver is removed after a non-empty token arrives. The static token and the
 * registering flag are shared between register and the asynchronous listeners.
 */
package e8;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

import app.stats.GaTracker;

import push.PushTokenManager;
import push.TokenProvider;

import me.core.app.im.manager.DTApplication;
import me.core.app.im.manager.NotificationSettings;
import me.core.app.im.util.Android13ToolsKt;
import me.core.app.im.util.BroadcastAction;
import me.core.app.im.util.DtUtil;
import me.core.app.im.util.SPUtils;
import me.core.app.im.util.SharedPreferenceUtilMoreSettings;
import me.syvovik.app.im.log.TZLog;
import me.syvovik.im.core.connect.NetworkStatus;

public class FcmRegistrar implements TokenProvider{

    /**
     * Static, so every instance shares it; register sets it to the empty string when no valid
     * token is saved.
     */
    public static String token ;
    public Context context;
    /**
     * Used both as the fallback result when the availability check throws and as the default saved
     * code; a saved value equal to it means no earlier code was recorded.
     */
    public int cachedResultCode = -100;
    /**
     * Set while a token request is outstanding, to stop a second concurrent request.
     */
    public boolean registering;
    /**
     * Non-null while subscribed; subscribeReconnect checks it to avoid registering a second
     * receiver.
     */
    public BroadcastReceiver connectReceiver;

    public FcmRegistrar(Context context) {
        this.context = context;
        registering = false;
    }

    @Override
    public String getToken(){
        return token;
    }

    @Override
    public void register(){

        TZLog.i("FCM", "start register FCM ");
        if (checkPlayServices()) {

            // Reloaded from preferences on each call; the result is empty when nothing is saved or
            // the app version has changed.
            token = getSavedRegId(context);

            if(token.isEmpty()){ // no saved token

                // The success and failure listeners clear this flag. After the offline return
                // below, it stays set and register() returns here.
                if (registering) {
                    TZLog.i("FCM", "FCM is registering returned");
                    return;
                }
                registering = true;
                // Token pushing is stopped while a new token is fetched; the success listener
                // starts it again.
                if (PushTokenManager.getInstance().isActive()) {
                    PushTokenManager.getInstance().stop();
                }
                try {
                    // A NullPointerException from the monitor is caught and logged, and then
                    // registration continues to requestToken as if online.
                    if(DTApplication.getInstance().getNetworkMonitor().getNetworkStatus().equals(NetworkStatus.NotReachable)){
                        //next time when the network status change to reachable , incomming connect app event will be triggered
                        //and request fcm token again
                        subscribeReconnect();
                        return;
                    }
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
                requestToken();
            }
            else{
                TZLog.i("FCM", "get register token from SP : " + token);
            }
        }
        else {
            TZLog.i("FCM", "No valid Google Play Services APK found.");
        }
    }

    /**
     * Check the device to make sure it has the Google Play Services APK.
     */

    public final boolean checkPlayServices() {
        GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();

        int result;
        try {
            // Any throwable from the availability check falls back to cachedResultCode.
            result = googleAPI.isGooglePlayServicesAvailable(DTApplication.getInstance());
        }catch (Throwable tx){
            result = cachedResultCode;
        }
        int previousCode = getSavedResultCode();
        // Reported only when an earlier code exists and differs; for example, saved 0 and now 2
        // sends "0-->2".
        if(result != previousCode && previousCode!=cachedResultCode){
            String change = previousCode + "-->" + result;
            GaTracker.getInstance().sendRoutedEvent("fcm", "fcm_result_code_changed", change, 0);
        }
        saveResultCode(result);

        if (result != ConnectionResult.SUCCESS) {
            // The flash setting is enabled and the push choice saved only once, because later
            // calls see it already enabled.
            if(!NotificationSettings.getInstance().isFlashEnabled()){
                GaTracker.getInstance().sendRoutedEvent("push", "device_notsupport_fcm", "" + result, 0);
                NotificationSettings.getInstance().setFlashEnabled(true);
                SharedPreferenceUtilMoreSettings.savePushChoosed();
            }

            // Services that are present but need updating, or are updating, still return true, so
            // registration goes ahead; any other failure returns false.
            if (result == ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED) {
                return true;
            }
            return result == ConnectionResult.SERVICE_UPDATING;
        }

        return true;
    }

    /**
     * Reads the code that saveResultCode writes under the same key.
     */
    public final int getSavedResultCode(){

      return  (int) SPUtils.get("Gcm","gmc_result_code",cachedResultCode);
    }

    /**
     * @return Application's {@code SharedPreferences}.
     */
    public final SharedPreferences getPrefs(Context context) {

        return SPUtils.getSharedPreferences("gcm");
    }

    /**
     * Gets the current registration id for application on GCM service, if there is one.
     * <p>
     * If result is empty, the registration has failed.
     *
     * @return registration id, or empty string if the registration is not
     *         complete.
     */
    public final String getSavedRegId(final Context context) {
        final SharedPreferences prefs = getPrefs(context);
        String registrationId = prefs.getString("registration_id", "");
        if (registrationId.isEmpty()) {
            TZLog.i("FCM", "Registration not found.");
            return "";
        }
        // Check if app was updated
        final int registeredVersion = prefs.getInt("appVersion", Integer.MIN_VALUE);
        final int currentVersion = DtUtil.getAppVersion();
        // A token saved under another app version is treated as missing, which forces a fresh
        // request after an update.
        if (registeredVersion != currentVersion) {
            TZLog.i("FCM", "App version changed.");
            return "";
        }
        return registrationId;
    }

    public final void requestToken(){
        // The request runs asynchronously, and each of the two listeners clears registering when
        // it finishes.
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnSuccessListener(new OnSuccessListener<InstanceIdResult>() {
                    @Override
                    public void onSuccess(InstanceIdResult instanceIdResult) {
                        token = instanceIdResult.getToken();

                        TZLog.i("FCM", token);


                        // The result is saved even when it is empty, stamped with the current app
                        // version.
                        saveRegId(context,token);
                        TZLog.i("FCM","registerInBackground FCM OnSuccessListener get regid = " + token);
                        // An empty token while offline subscribes for a retry on reconnect; an
                        // empty token while online leads to no further action here.
                        if (token == null || ("".equals(token))){
                            if(DTApplication.getInstance().getNetworkMonitor().getNetworkStatus().equals(NetworkStatus.NotReachable)){
                                TZLog.i("FCM", "registerInBackground FCM OnSuccessListener new token is not avalible");

                                subscribeReconnect();
                            }
                        }else {
                            // A valid token ends the reconnect subscription, so later connection
                            // broadcasts no longer request tokens.
                            unsubscribeReconnect();

                            // The token is passed to NotificationSettings.setRingtoneName, and the
                            // settings are then saved.
                            NotificationSettings.getInstance()
                                    .setRingtoneName(token);
                            SharedPreferenceUtilMoreSettings.SaveLocalProptiesForMore(DTApplication.getInstance());

                            // Restarts the token pushing that register stopped.
                            PushTokenManager.getInstance().start();
                        }
                        registering = false;
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        TZLog.i("FCM","registerInBackground FCM OnFailureListener " + e.getMessage());
                        e.printStackTrace();
                        // No retry is scheduled on failure; a later register call or reconnect
                        // broadcast can request again.
                        registering = false;
                    }
                });

    }


    public final void saveResultCode(int resultCode){

        SPUtils.put("Gcm","gmc_result_code",resultCode);


    }
    /**
     * Stores the registration id in the application's {@code SharedPreferences}.
     *
     * @param context application's context.
     * @param regId registration id
     */
    public final void saveRegId(Context context, String regId) {
        final SharedPreferences prefs = getPrefs(context);
        int appVersion = DtUtil.getAppVersion();
        TZLog.i("FCM","Saving regId on app version " + appVersion);

        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("registration_id", regId);
        editor.putInt("appVersion", appVersion);
        // apply updates the in-memory preferences at once and writes to disk asynchronously.
        editor.apply();
    }


    public final void subscribeReconnect(){
        // Repeated calls are ignored while a receiver is registered.
        if(connectReceiver != null)
            return;
        TZLog.i("FCM", "subscribeNetworkBecomeReachableEvent");


        connectReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                TZLog.d("FCM","onReceiver action = " + intent.getAction());

                // Only the server-connected action triggers a request; the receiver stays
                // registered until a non-empty token arrives.
                if (intent.getAction().equals(BroadcastAction.APP_CONNECTED_WITH_SERVER)) {
                    requestToken();
                }

            }
        };
        Android13ToolsKt.registerReceiver(context,connectReceiver,new IntentFilter(BroadcastAction.APP_CONNECTED_WITH_SERVER));
    }
    public final void unsubscribeReconnect(){
        TZLog.i("FCM", "unscribeNetworkBecomeReachableEvent mReciever = " + connectReceiver);
        if(connectReceiver == null)
            return;

        try {
            // Any exception from unregistering is ignored, and the field is still cleared so that
            // a later subscribe can register again.
            context.unregisterReceiver(connectReceiver);
        }catch (Exception e){

        }

        connectReceiver = null;
    }
}
