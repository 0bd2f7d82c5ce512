/*
 * Runs the app side of moving a user's Google Voice number into the app. A singleton sends check,
 * port and cancel requests through TpClient, and the matching on...Response methods take the
 * server results, update the stored phone data and notify registered GoogleVoicePortListener
 * objects. Each request shows a blocking progress dialog and starts the shared checkTimer. A
 * response cancels both; if the timer fires first, the server-unreachable dialog appears instead.
 * Dialogs need an Activity passed to setActivity and are skipped when none is set or the app is in
 * the background. The port request is kept in portCmd so a successful port response can bind the
 * number locally.
 */
package me.core.app.im.manager;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import java.util.ArrayList;
import java.util.HashMap;

import stats.AnalyticsTracker;
import app.dialog.CustomDialog;
import me.core.app.im.datatype.DTGetPrivateNumberListCmd;
import me.core.app.im.datatype.DTMarkGoogleVoiceNumberUsedCmd;
import me.core.app.im.datatype.DTPortGoogleVoiceNumberCmd;
import me.core.app.im.phonenumber.privatephone.PrivatePhoneDataManager;
import me.core.app.im.phonenumber.privatephone.PrivatePhoneDbUtil;
import me.core.app.im.phonenumber.privatephone.PrivatePhoneNumberManager;
import me.core.app.im.secretary.UtilSecretary;
import me.core.app.im.tpevent.TpClient;
import me.core.app.im.util.BroadcastAction;
import me.core.app.im.util.SharedPreferencesUtil;
import me.core.app.im.view.CustomProgressDialog;
import me.elrania.app.im.core.R;
import me.syvovik.app.im.datatype.DTCheckGoogleVoiceNumberPortStatusResponse;
import me.syvovik.app.im.datatype.DTCheckGoogleVoiceNumberResponse;
import me.syvovik.app.im.datatype.DTRestCallBase;
import me.syvovik.app.im.datatype.PrivatePhoneItemOfMine;
import me.syvovik.app.im.log.TZLog;
import me.syvovik.app.im.util.DTTimer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the timer listener for its own checkTimer, so timeouts come back through onTimer.
 */
public class GoogleVoiceTransferManager implements DTTimer.TimerListener {
    public final String tag ="TransferGVManager";
    /**
     * The one result or warning dialog currently shown; each show method dismisses the previous
     * one before replacing it.
     */
    public Dialog dialog;
    public CustomProgressDialog progressDialog;
    /**
     * Set through setActivity and cleared by onActivityDestroyed; when null, no dialog is created.
     */
    public Activity activity;
    /**
     * Last port request sent, read again by bindPortedNumber after a successful response; stays
     * null until portGoogleVoiceNumber2 runs.
     */
    public DTPortGoogleVoiceNumberCmd portCmd = null;
    /**
     * The response to a check request is recorded under whichever number was passed to the latest
     * checkGoogleVoiceNumber2 call.
     */
    public String checkingPhoneNumber;
    /**
     * One timer shared by all request types; starting a new request replaces any running timer.
     */
    public DTTimer checkTimer;
    /**
     * Maps phone number to the Boolean transferable result of its last successful check.
     */
    public HashMap transferableMap = new HashMap();

    /**
     * Holds GoogleVoicePortListener objects in the raw list; the notify loops cast each element
     * back to that type.
     */
    public ArrayList listeners = new ArrayList<>();

    public GoogleVoiceTransferManager(){

    }

    /**
     * Holder class whose static field is created when the class is first used, giving one lazily
     * built shared instance.
     */
    public static abstract class InstanceHolder {
        public static final GoogleVoiceTransferManager instance = new GoogleVoiceTransferManager();
    }


    public static GoogleVoiceTransferManager getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Dismisses any earlier progress dialog first so only one is ever shown; it cannot be
     * cancelled, so it stays until a response or a timeout dismisses it.
     */
    private void showProgressDialog(int resId){
        TZLog.d(tag, "showProgressDialog");
        if (!isUiAvailable()) return;
        dismissProgressDialog();
        progressDialog = new CustomProgressDialog(activity);
        progressDialog.setMessage(activity.getResources().getString(resId));
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
    }

    private void showResponseUnreachedDialog() {
        if (!isUiAvailable()) return;
        TZLog.d(tag, "showResponseUnReachedDialog show");
        dismissDialog();

        // Pressing OK also records an analytics event for the failed check.
        dialog = CustomDialog.createOneButtonDialog(
                this.activity, this.activity.getResources().getString(R.string.warning),
                this.activity.getResources().getString(R.string.server_response_unreached),
                null,
                this.activity.getResources().getString(R.string.ok),
                new Dialog.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        AnalyticsTracker.getInstance().sendEvent("google_voice_number", "google_voice_number_transfer_bind_check_not_gv", null, 0L);
                    }

                });

    }

    /**
     * True only when an Activity is set and the application reports it is not in the background;
     * every dialog method returns early otherwise.
     */
    private boolean isUiAvailable(){
        return (activity != null) && (!DTApplication.getInstance().isAppInBackground());
    }

    private void dismissProgressDialog(){
        TZLog.d(tag, "dismissProgressDialog");
        // Without an Activity the reference is only dropped, not dismissed.
        if (activity == null) {
            progressDialog = null;
            return;
        }
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        progressDialog = null;
    }



    /**
     * Merges one key/value pair into a JSON object stored as a string in DtAppInfo and then
     * persists it. A null or empty value is ignored. A missing or empty stored string starts a new
     * object, e.g. putInfo("a","1") on "" stores {"a":"1"}. Stored text that is not valid JSON
     * throws JSONException, which is printed and nothing is saved.
     */
    public void putInfo(String key, String value) {
        if(value == null || value.isEmpty()){
            return;
        }
        String json = DtAppInfo.getInstance().getCountryCode();
        JSONObject object = null;
        try {
            if (json == null || json.isEmpty()) {
                object = new JSONObject();
            } else {
                object = new JSONObject(json);
            }
            object.put(key, value);
            DtAppInfo.getInstance().setLastCountryCode(object.toString());
            SharedPreferencesUtil.saveGoogleVoiceNumberInfo();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads back a value written by putInfo from the same JSON string; returns "" when the string
     * is empty, the key is absent or the JSON cannot be parsed.
     */
    public String getInfo(String key) {
        String json = DtAppInfo.getInstance().getCountryCode();
        if(json != null && !json.isEmpty()){
            JSONObject object = null;
            try {
                object = new JSONObject(json);
                if (object.has(key)) {
                    return object.getString(key);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return "";
    }

    /**
     * Does nothing unless a Google Voice number is stored. Otherwise it removes that number,
     * empties the JSON info string and the stored number, sets the auto-login flag to false, and
     * persists each change.
     */
    public void clearGoogleVoiceNumber() {
        String phoneNumber = PrivatePhoneNumberManager.getInstance().getGoogleVoicePhoneNumber();
        if(phoneNumber != null && ! phoneNumber.isEmpty()){
            PrivatePhoneNumberManager.getInstance().removePrivatePhoneNumber(phoneNumber);
            DtAppInfo.getInstance().setLastCountryCode("");
            SharedPreferencesUtil.saveGoogleVoiceNumberInfo();
            DtAppInfo.getInstance().setAdRecordId("");
            SharedPreferencesUtil.saveGoogleVoiceNumber();
            DtAppInfo.getInstance().setAutoLogin(false);
            SharedPreferencesUtil.setSetedGoogleVoicePrimary();
        }
    }

    /**
     * Returns null for a null command or on a JSONException. With Android's org.json, putting a
     * null field removes that key, so unset fields are left out of the output.
     */
    public String buildPortRequestJson(DTPortGoogleVoiceNumberCmd cmd) {
        if(cmd == null){
            return null;
        }
        JSONObject object = new JSONObject();

        try {
            object.put("phoneNumber", cmd.phoneNumber);
            object.put("gmail", cmd.gmail);
            object.put("firstName", cmd.firstName);
            object.put("lastName", cmd.lastName);
            object.put("houseNumber", cmd.houseNumber);
            object.put("streetName", cmd.streetName);
            object.put("stateCode", cmd.stateCode);
            object.put("city", cmd.city);
            object.put("zipCode", cmd.zipCode);
            object.put("loaAuthPerson", getLoaAuthPerson(cmd.firstName, cmd.lastName));

        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        return object.toString();
    }

    /**
     * Null parts become the text "null"; e.g. ("Ann", "Lee") gives "Ann Lee".
     */
    public final String getLoaAuthPerson(String firstName, String lastName) {
        // The authorizing person is sent as the full name, first name then last name
        return firstName + " " + lastName;
    }

    /**
     * Cancels the timeout and progress dialog before anything else, so a late timer cannot show
     * the unreachable dialog after a real answer. Error code 0 binds the number locally; any other
     * code goes to handlePortError. Listeners hear the result either way.
     */
    public void onPortGoogleVoiceNumberResponse(DTRestCallBase response) {
        TZLog.i(tag, "handlePortGoogleVoiceNumberResponse, errorCode:" + response.getErrCode());

        cancelCheckTimer();
        dismissProgressDialog();
        boolean isPortSuccess = false;
        if(response.getErrCode() == 0){
            bindPortedNumber();
            isPortSuccess = true;
        }else {
            handlePortError(response);
        }

        for (Object listener : listeners) {
            ((GoogleVoicePortListener) listener).onPortGoogleVoiceNumber(isPortSuccess);
        }

    }



    /**
     * Always sends a failure analytics event with the code. Only the four codes below map to a
     * message dialog; any other code shows nothing.
     */
    public final void handlePortError(DTRestCallBase response) {
        int errorCode = response.getErrCode();
        AnalyticsTracker.getInstance().sendEvent("google_voice_number", "google_voice_number_port_gv_fail", "errorCode", errorCode);
        // Server error codes of a rejected port request
        switch (errorCode){
            // 692 maps to the already-porting message.
            case 692:
                AnalyticsTracker.getInstance().sendEvent("google_voice_number", "google_voice_number_transfer_fail_is_porting", null, 0L);
                showPortFailedDialog(DTApplication.getInstance().getString(R.string.gv_number_port_failed_is_porting));
                break;
            // 7214 maps to the invalid zip code message.
            case 7214:
                AnalyticsTracker.getInstance().sendEvent("google_voice_number", "google_voice_number_transfer_fail_invalid_zipcode", null, 0L);
                showPortFailedDialog(DTApplication.getInstance().getString(R.string.gv_number_port_failed_invalid_zipcode));
                break;
            // 7326 maps to the unapproved-porting message.
            case 7326:
                AnalyticsTracker.getInstance().sendEvent("google_voice_number", "google_voice_number_transfer_fail_not_approved_porting", null, 0L);
                showPortFailedDialog(DTApplication.getInstance().getString(R.string.gv_number_port_failed_unapproved_porting));
                break;
            // 691 maps to the illegal-info message.
            case 691:
                AnalyticsTracker.getInstance().sendEvent("google_voice_number", "google_voice_number_transfer_fail_illegal_info", null, 0L);
                showPortFailedDialog(DTApplication.getInstance().getString(R.string.gv_number_port_failed_illegal_info));
                break;
            default:
                break;
        }

    }

    public final void showPortFailedDialog(String message) {
        if (!isUiAvailable()) return;
        TZLog.d(tag, "showPortGoogleVoiceNumberErrorIllegalInfoDialog show");
        dismissDialog();

        dialog = CustomDialog.createOneButtonDialog(
                this.activity, this.activity.getResources().getString(R.string.transfer_gv_valid_dialog_title),
                message,
                null,
                this.activity.getResources().getString(R.string.ok),
                new Dialog.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }

                });

    }


    /**
     * Saves the request in portCmd before sending it, because bindPortedNumber later reads it. The
     * progress dialog and timer start before the send, so the timeout covers the whole round trip.
     */
    public void portGoogleVoiceNumber2(String phoneNumber, String gmail, String firstName, String lastName, String houseNumber, String streetName, String stateCode, String city, String zipCode){
        portCmd = new DTPortGoogleVoiceNumberCmd();
        portCmd.phoneNumber = phoneNumber;
        portCmd.gmail = gmail;
        portCmd.firstName = firstName;
        portCmd.lastName = lastName;
        portCmd.houseNumber = houseNumber;
        portCmd.streetName = streetName;
        portCmd.stateCode = stateCode;
        portCmd.city = city;
        portCmd.zipCode = zipCode;
        portCmd.loaAuthPerson = getLoaAuthPerson(portCmd.firstName ,portCmd.lastName);
        showProgressDialog(R.string.wait);
        startCheckTimer();

        TpClient.getInstance().portGoogleVoiceNumber(portCmd);
    }

    /**
     * An empty or null number returns before any dialog, timer or request.
     */
    public void checkGoogleVoiceNumber2(String phoneNumber) {
        if (phoneNumber == null || phoneNumber.isEmpty()) {
            return;
        }
        checkingPhoneNumber = phoneNumber;
        showProgressDialog(R.string.wait);
        startCheckTimer();
        TpClient.getInstance().checkGoogleVoiceNumber(phoneNumber);
    }

    /**
     * Only transferable == 1 counts as transferable; any other value is stored and reported as
     * false. On an error code the unreachable dialog is shown and listeners are not called.
     */
    public void onCheckGoogleVoiceNumberResponse(DTCheckGoogleVoiceNumberResponse response) {
        TZLog.i(tag, "handleCheckGoogleVoiceNumberReponse, errorCode:" + response.getErrCode() + ", resultCode:" + response.getResult() + ", reson:" + response.getReason() + ", transferable:" + response.transferable);

        cancelCheckTimer();
        dismissProgressDialog();
        if (response.getErrCode() == 0) {
            boolean isTransferable = false;
            if (response.transferable == 1) {
                isTransferable = true;
            }
            if (checkingPhoneNumber != null && !checkingPhoneNumber.isEmpty()) {
                transferableMap.put(checkingPhoneNumber, isTransferable);
            }

            for (Object listener : listeners) {
                ((GoogleVoicePortListener) listener).onCheckGoogleVoiceNumber(isTransferable);
            }
        } else {
            showResponseUnreachedDialog();
        }

    }

    /**
     * Numbers never checked give false, since get returns null and Boolean.TRUE.equals(null) is
     * false.
     */
    public boolean isNumberTransferable(String phoneNumber) {
        return Boolean.TRUE.equals(transferableMap.get(phoneNumber));
    }

    @Override
    public void onTimer(DTTimer timer) {
        // Comparing against the current checkTimer ignores a timer that was already replaced or
        // cancelled.
        if (timer.equals(checkTimer)) {
            TZLog.i(tag, "timer timeout: check is google voice number");
            cancelCheckTimer();
            handleCheckTimeout();
        }
    }

    public final void handleCheckTimeout() {
        TZLog.d(tag, "handleCheckGVNumberTimeOut");
        dismissProgressDialog();
        showResponseUnreachedDialog();
    }

    /**
     * Clears only when the destroyed Activity is the one held, so a later Activity's registration
     * survives an older one being destroyed.
     */
    public void onActivityDestroyed(Activity activity){
        if(this.activity == activity){
            this.activity = null;
            dismissDialog();
        }

    }

    public final void dismissDialog() {
        if(dialog != null && dialog.isShowing()){
            dialog.dismiss();
            dialog = null;
        }
    }

    public final void startCheckTimer() {
        cancelCheckTimer();
        TZLog.d(tag, "startCheckActivatedUserTimer");
        // One timer of 25 * 1000 per request; cancelCheckTimer above stops any earlier one so two
        // timeouts can never be pending.
        checkTimer = new DTTimer(25 * 1000, false, this);
        checkTimer.start();
    }

    public final void cancelCheckTimer() {
        if (checkTimer != null) {
            checkTimer.stop();
            checkTimer = null;
        }
    }

    public final void showCancelRequestFailDialog() {
        if (!isUiAvailable()) return;
        TZLog.d(tag, "showCancelRequestFailDialog show");
        dismissDialog();
        dialog = CustomDialog.createOneButtonDialog(
                this.activity, this.activity.getResources().getString(R.string.warning),
                this.activity.getResources().getString(R.string.gv_number_cancel_portin_number_fail_message),
                null,
                this.activity.getResources().getString(R.string.ok),
                new Dialog.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    /**
     * Adding the same listener twice is ignored, so each listener is notified once per event.
     */
    public void addListener(GoogleVoicePortListener listener) {
        if(!listeners.contains(listener)){
            listeners.add(listener);
        }
    }

    public void removeListener(GoogleVoicePortListener listener){
        listeners.remove(listener);
    }

    public boolean isGoogleVoiceNumberInUse(String googleVoiceNumberInServer){
        return false;
    }

    /**
     * A null or empty number sends nothing.
     */
    public void markGoogleVoiceNumberUsed2(String googleVoiceNumber){
        if(googleVoiceNumber == null || googleVoiceNumber.isEmpty()){
            return;
        }
        TZLog.i(tag, "googleVoiceNumberUsed, googleVoiceNumber:" + googleVoiceNumber);
        DTMarkGoogleVoiceNumberUsedCmd cmd = new DTMarkGoogleVoiceNumberUsedCmd();
        cmd.phoneNumber = googleVoiceNumber;
        TpClient.getInstance().markGoogleVoiceNumberUsed(cmd);

    }

    /**
     * Needs portCmd from portGoogleVoiceNumber2; without it nothing happens. Any previously stored
     * Google Voice number is cleared first, then a new local entry is built from the request and
     * saved both through PrivatePhoneDataManager and the database.
     */
    public void bindPortedNumber(){
        if(portCmd == null){
            return;
        }

        clearGoogleVoiceNumber();

        PrivatePhoneItemOfMine privatePhoneItemOfMine = new PrivatePhoneItemOfMine();
        privatePhoneItemOfMine.countryCode = 1;
        privatePhoneItemOfMine.phoneNumber = portCmd.phoneNumber;
        // Takes characters 1 to 3 as the area code, e.g. "12125551234" gives "212" and areaCode
        // 212. The number needs at least four characters with digits in those positions, or
        // substring or Integer.valueOf throws.
        String areaCodeStr = privatePhoneItemOfMine.phoneNumber.substring(1,4);
        privatePhoneItemOfMine.areaCode = Integer.valueOf(areaCodeStr);
        privatePhoneItemOfMine.payType = 7;
        privatePhoneItemOfMine.gvSuspend = 0;
        privatePhoneItemOfMine.suspendFlag = false;
        privatePhoneItemOfMine.portStatus = 0; //0 = port in processing, 1 = port done, 2 = port failed
        privatePhoneItemOfMine.displayName = DTApplication.getInstance().getString(R.string.transfer_gv_bind_title);
        privatePhoneItemOfMine.gainTime = 0.0;
        privatePhoneItemOfMine.payTime = 0.0;
        privatePhoneItemOfMine.expireTime = 0.0;
        privatePhoneItemOfMine.isExpire = 0;
        // The JSON of the port request is kept on the item, so the submitted details stay with the
        // number.
        privatePhoneItemOfMine.googleVoiceDetail = buildPortRequestJson(portCmd);
        privatePhoneItemOfMine.googleVoiceSetedPrimary = false;
        PrivatePhoneDataManager.getInstance().replaceItem(privatePhoneItemOfMine);
        ArrayList<PrivatePhoneItemOfMine> list = new ArrayList<PrivatePhoneItemOfMine>();
        list.add(privatePhoneItemOfMine);
        PrivatePhoneDbUtil.savePrivatePhoneItems(list);

        //update secretary number
        UtilSecretary.secretaryApplyPortingGVNumber(portCmd.phoneNumber);

        // Stores the ported number and persists it, then broadcasts HAS_PORTED_GOOGLE_VOICE for
        // other components.
        DtAppInfo.getInstance().setAdRecordId(portCmd.phoneNumber);
        SharedPreferencesUtil.saveGoogleVoiceNumber();

        Context context = DTApplication.getInstance().getApplicationContext();
        context.sendBroadcast(new Intent(BroadcastAction.HAS_PORTED_GOOGLE_VOICE));
    }

    /**
     * Uses the same progress dialog and shared timer as the other requests; a null or empty number
     * sends nothing.
     */
    public void cancelPortInNumber(String phoneNumber) {
        if(phoneNumber == null || phoneNumber.isEmpty()){
            return;
        }
        TZLog.i(tag, "cancelPortInNumber, phoneNumber:" + phoneNumber);
        showProgressDialog(R.string.wait);
        startCheckTimer();

        TpClient.getInstance().cancelPortGoogleVoiceNumber(phoneNumber);
    }

    public void onCancelPortResponse(DTRestCallBase response) {
        cancelCheckTimer();
        dismissProgressDialog();

        boolean isCanceled = false;
        // Success removes the local number through clearGoogleVoiceNumber; error 694 shows the
        // cancel-failed dialog, and other errors show nothing.
        if(response.getErrCode() == 0){
            clearGoogleVoiceNumber();
            isCanceled = true;
        }else{
            if(response.getErrCode() == 694){
                showCancelRequestFailDialog();
            }
        }

        for (Object listener : listeners) {
            ((GoogleVoicePortListener) listener).onCancelPortGoogleVoiceNumber(isCanceled);
        }
    }

    /**
     * Success needs no action here beyond closing the progress UI; any error code shows the
     * unreachable dialog.
     */
    public void onPortStatusResponse(DTCheckGoogleVoiceNumberPortStatusResponse response){
        cancelCheckTimer();
        dismissProgressDialog();

        if (response.getErrCode() == 0) {
            return;
        }
        showResponseUnreachedDialog();
    }

    public void onRefreshNumberResponse(DTRestCallBase response){
        // A successful refresh triggers a new request for the private number list; errors are
        // ignored.
        if(response.getErrCode() == 0){
            TpClient.getInstance().GetPrivateNumberList(new DTGetPrivateNumberListCmd());
        }
    }


    /**
     * Sets portStatus to 1 on the stored Google Voice item and saves it in memory and in the
     * database. It then re-requests the number list, updates two stored flags, empties the JSON
     * info string and broadcasts PORT_GOOGLE_VOICE_COMPLETE. Without a stored item it only logs an
     * error.
     */
    public void handlePortGoogleVoiceCompleted(){
        TZLog.i(tag, "handlePortGoogleVoiceCompleted");
        PrivatePhoneItemOfMine privatePhoneItemOfMine = PrivatePhoneNumberManager.getInstance().getGoogleVoicePhoneItem();
        if (privatePhoneItemOfMine != null) {
            TZLog.i(tag, "handlePortGoogleVoiceCompleted googleVoiceNumber " + privatePhoneItemOfMine.phoneNumber);
            privatePhoneItemOfMine.portStatus = 1;
            PrivatePhoneDataManager.getInstance().replaceItem(privatePhoneItemOfMine);
            ArrayList<PrivatePhoneItemOfMine> list = new ArrayList<PrivatePhoneItemOfMine>();
            list.add(privatePhoneItemOfMine);
            PrivatePhoneDbUtil.savePrivatePhoneItems(list);

            TpClient.getInstance().GetPrivateNumberList(new DTGetPrivateNumberListCmd());

            DtAppInfo.getInstance().setAudible(false);
            SharedPreferencesUtil.saveShowedPortSucceed();
            DtAppInfo.getInstance().setLastCountryCode("");
            SharedPreferencesUtil.saveGoogleVoiceNumberInfo();

            DTApplication.getInstance().sendBroadcast(new Intent(BroadcastAction.PORT_GOOGLE_VOICE_COMPLETE));
        } else {
            TZLog.e(tag, "handlePortGoogleVoiceCompleted voice number is null");
        }
    }

    /**
     * Sets portStatus to 2, saves the item the same way and broadcasts PORT_GOOGLE_VOICE_FAIL.
     * Unlike the completed case it does not refresh the number list, and without a stored item it
     * does nothing.
     */
    public void handlePortGoogleVoiceFailed(){
        PrivatePhoneItemOfMine privatePhoneItemOfMine = PrivatePhoneNumberManager.getInstance().getGoogleVoicePhoneItem();
        if (privatePhoneItemOfMine != null) {
            TZLog.i(tag, "handlePortGoogleVoiceFailed " + privatePhoneItemOfMine.phoneNumber);
            privatePhoneItemOfMine.portStatus = 2;
            PrivatePhoneDataManager.getInstance().replaceItem(privatePhoneItemOfMine);
            ArrayList<PrivatePhoneItemOfMine> list = new ArrayList<PrivatePhoneItemOfMine>();
            list.add(privatePhoneItemOfMine);
            PrivatePhoneDbUtil.savePrivatePhoneItems(list);

            DTApplication.getInstance().sendBroadcast(new Intent(BroadcastAction.PORT_GOOGLE_VOICE_FAIL));
        }
    }


    /**
     * Leaves the stored item unchanged; it only re-requests the number list and broadcasts
     * PORT_GOOGLE_VOICE_SUSPEND when a Google Voice item exists.
     */
    public void handleGoogleVoiceSuspend(){
        PrivatePhoneItemOfMine privatePhoneItemOfMine = PrivatePhoneNumberManager.getInstance().getGoogleVoicePhoneItem();
        if (privatePhoneItemOfMine != null) {
            TZLog.i(tag, "handleGoogleVoiceSuspend " + privatePhoneItemOfMine.phoneNumber);
            DTGetPrivateNumberListCmd cmd = new DTGetPrivateNumberListCmd();
            TpClient.getInstance().GetPrivateNumberList(cmd);

            DTApplication.getInstance().sendBroadcast(new Intent(BroadcastAction.PORT_GOOGLE_VOICE_SUSPEND));
        }else {
            TZLog.i(tag, "handleGoogleVoiceSuspend google voice number is null");
        }
    }
}
