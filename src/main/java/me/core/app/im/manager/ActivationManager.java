/*
 * Runs account registration and activation as one shared state machine for a device, the first
 * phone number, a replaced or later-bound primary number, a second number, an email, a later or
 * replaced email, a password, and account-kit logins. Most register and activate methods build a
 * command from device data, send it through TpClient, set activationState and arm a 35-second
 * watchdog timer. The matching on* handler stops that timer, dismisses the waiting dialog, writes
 * results into AccountManager2 and preference flags, and notifies ActivationListener objects and
 * EventBus subscribers. The last register command of each kind is kept in a field, so resend,
 * activate-by-call and response handlers read the number or email back from it, and
 * clearRegisterCmds wipes them. Email polling, call listening and activated-user checks use
 * further DTTimer instances, and onTimer tells them apart by identity. Dialogs go to the attached
 * or current activity and only while the app is in the foreground.
 */
package me.core.app.im.manager;

import lib.im.core.base.account.ActivationCallback;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import app.activation.ActivationUtil;
import app.activation.BindingPhoneNumberManager;
import apptype.UrlConstants;
import org.greenrobot.eventbus.EventBus;
import app.contact2.DialInNumberManager;
import app.dialog.CustomDialog;
import app.dialog2.DialogManager;
import app.dialog2.DialogShower;
import app.group.GroupServiceManager;
import push.PushTokenManager;
import stats.AnalyticsTracker;
import app.tracking.FirebaseTracker;
import me.core.app.im.activity.DTActivity;
import me.core.app.im.activity.FeedbackForMoreActivity;
import me.core.app.im.activity.LinkEmailAddressActivity;
import me.core.app.im.activity.VerifyPhoneNumberActivity;
import me.core.app.im.datatype.BOOL;
import me.core.app.im.datatype.DTActivateEmailLaterCmd;
import me.core.app.im.datatype.DTActivateFacebookCmd;
import me.core.app.im.datatype.DTActivatePhoneNumberCmd;
import me.core.app.im.datatype.DTActivatePrimaryPhoneNumberWithFacebookOrDevice;
import me.core.app.im.datatype.DTActivateReplacePrimaryPhoneNumberCmd;
import me.core.app.im.datatype.DTActivationCmd;
import me.core.app.im.datatype.DTActivationPasswardCmd;
import me.core.app.im.datatype.DTQueryEmailValidatedCmd;
import me.core.app.im.datatype.DTRegisterCmd;
import me.core.app.im.datatype.DTRegisterEmailCmd;
import me.core.app.im.datatype.DTRegisterEmailLaterCmd;
import me.core.app.im.datatype.DTRegisterPhoneNumberCmd;
import me.core.app.im.datatype.DTRegisterPrimaryPhoneNumberWithFacebookOrDevice;
import me.core.app.im.datatype.DTReplaceRegisterPrimaryPhoneNumberCmd;
import me.core.app.im.datatype.DtActivateAccountKitCmd;
import me.core.app.im.event.ActivateLaterEvent;
import me.core.app.im.event.ActivatePasswordEvent;
import me.core.app.im.event.VoiceActivateEvent;
import me.core.app.im.invite.InviteUtil;
import me.core.app.im.phonenumberadbuy.registerguide.DeviceActiveEvent;
import me.core.app.im.task.BindPhoneNumberLaterTask;
import me.core.app.im.task.TaskManager;
import me.core.app.im.tpevent.TpClient;
import me.core.app.im.util.BindType;
import me.core.app.im.util.BroadcastAction;
import me.core.app.im.util.DTSystemContext;
import me.core.app.im.util.DialogUtil;
import me.core.app.im.util.DtUtil;
import me.core.app.im.util.Global;
import me.core.app.im.util.PhoneNumberParser;
import me.core.app.im.util.SharedPreferencesUtil;
import me.core.app.im.util.SharedPreferencesUtilCallId;
import me.core.app.im.util.TelephonyUtil;
import me.core.app.im.util.ToolsForCallerIdSetting;
import me.core.app.im.util.ToolsForConnect;
import me.core.app.im.util.ToolsForEmail;
import me.elrania.app.im.core.R;
import me.syvovik.app.im.datatype.DTActivateAccountKitResponse;
import me.syvovik.app.im.datatype.DTActivationResponse;
import me.syvovik.app.im.datatype.DTCheckActivatedUserResponse;
import me.syvovik.app.im.datatype.DTQueryEmailValidatedResponse;
import me.syvovik.app.im.datatype.DTRegisterPhoneNumberResponse;
import me.syvovik.app.im.datatype.DTRegisterResponse;
import me.syvovik.app.im.datatype.DTReplaceRegisterPrimaryPhoneNumberResponse;
import me.syvovik.app.im.datatype.DTRestCallBase;
import me.syvovik.app.im.log.TZLog;
import me.syvovik.app.im.util.DTTimer;
import me.syvovik.app.im.util.RootDetector;

/**
 * Implements DTTimer.TimerListener so that every DTTimer created below passes this instance as its
 * listener, and every tick and timeout arrives in onTimer. The one instance comes from
 * getInstance, so all screens share the flags, commands, timers and listener lists held here, and
 * a flow started on one screen can be finished or cancelled from another.
 */
public class ActivationManager implements DTTimer.TimerListener {

    private static final String CLASS_NAME = ActivationManager.class.getSimpleName();

    /**
     * DEVICE_COMMAND_TAG is stamped on the device register and device activate commands;
     * onRegister2 and onActivate compare a response's command tag with it to route device replies
     * to onRegisterDevice and handleDeviceActivateResponse instead of the phone handlers. These
     * are public static ints without final, so any caller can change them, and the routing follows
     * whatever value is current.
     */
    public static int DEVICE_COMMAND_TAG = 101;
    public static int SECOND_COMMAND_TAG = 102;
    /**
     * OS_TYPE fills osType in the device, phone and email register commands; activatePassword2
     * writes the literal 2 into its own osType field instead of reading this value.
     */
    public static int OS_TYPE = 2;

    /**
     * Which identity the current flow is binding. Register methods set it, and the getters,
     * sendWelcomeEmail, the resend methods, activateByCall, handleRestCallTimeout and several
     * response handlers branch on it. The FISRT_ spellings are the constants every comparison here
     * uses, so a rename must change all of them together.
     */
    public enum ActivationType {
        INVALID,
        FIRST_PHONENUMBER,
        SECOND_PHONENUMBER,
        EMAIL,
        FISRT_PHONENUMBER_LATER,
        FISRT_PHONENUMBER_CHANGE,
        EMAIL_LATER,
        PASSWORD,
        WECHAT,
        ACCOUNT_KIT,
        FACEBOOK
    }

    /**
     * Progress of the request in flight: register methods set REGISTERING, their handlers
     * REGISTER_SUCCESS or REGISTER_FAIL; activate methods set ACTIVATING, their handlers
     * ACTIVATE_SUCCESS or ACTIVATE_FAIL. activatePhone and activateByCall refuse to start while
     * ACTIVATING, requestSmsCode does nothing in INIT or ACTIVATE_SUCCESS, and
     * handleRestCallTimeout picks its dialog from REGISTERING versus ACTIVATING.
     */
    public enum ActivationState {
        INIT,
        REGISTERING,
        REGISTER_SUCCESS,
        REGISTER_FAIL,
        ACTIVATING,
        ACTIVATE_SUCCESS,
        ACTIVATE_FAIL
    }

    /**
     * While true, a successful onActivate or account-kit activation runs
     * LocalAccountCleaner.clean, and handlePhoneActivateResponse and onActivateEmail2 take their
     * switching branches with other source commands. Phone and email success reset it to false,
     * and so does the rest-call timeout in onTimer.
     */
    public void setSwitchingAccount(boolean isSwitch) {
        switchingAccount = isSwitch;
    }

    public boolean isSwitchingAccount() {
        return switchingAccount;
    }
    /**
     * Raw map from a string key to an ArrayList; only putCache writes it, so the cast in
     * getCachedList holds. It lives as long as the singleton unless clearCache is called, and
     * hasActivatedUsers reads it.
     */
    private HashMap cache;
    private boolean switchingAccount = false;

    private String registerSource = "sign up";

    /**
     * Set by activatePassword2 to the last password activation command sent; it is public and
     * replaced on each call, and clearRegisterCmds does not touch it.
     */
    public DTActivationPasswardCmd passwordCmd;

    /**
     * Not built anywhere in this class; clearRegisterCmds nulls it together with the register
     * commands.
     */
    public DtActivateAccountKitCmd accountKitCmd;

    /**
     * Returns null when nothing was stored under the key; hasActivatedUsers treats that the same
     * as an empty list.
     */
    public ArrayList getCachedList(String fd) {
        return (ArrayList) cache.get(fd);
    }

    public void putCache(String fd, ArrayList res) {
        cache.put(fd, res);
    }

    public void clearCache() {
        cache.clear();
    }

    /**
     * Activity handed in through attachActivity. canShowDialog requires it to be non-null, and the
     * dialogs guarded by canShowDialog, plus ActivationUtil error handling, are built on it rather
     * than on the application's current activity.
     */
    private Activity activity;

    /**
     * Set only by onRegisterDevice, for success as well as failure, so a successful device
     * registration resets it to 0. When non-zero, the contact button of showActivationFailedDialog
     * puts it into the feedback subject tag.
     */
    private int lastRegisterErrCode;

    private ActivationType activationType;

    private ActivationState activationState;

    /**
     * Each of the following holds the last command sent for one flow. Response handlers, resends
     * and activate methods read the number, area code, country code or email back from it, and
     * null means that flow was not started or clearRegisterCmds has run. Most register methods
     * call clearRegisterCmds before filling their own, so usually only one is set at a time.
     */
    private DTRegisterCmd registerCmd;

    private DTReplaceRegisterPrimaryPhoneNumberCmd replacePhoneCmd;

    private DTRegisterEmailCmd registerEmailCmd;

    private DTRegisterPhoneNumberCmd secondPhoneCmd;

    private DTRegisterPrimaryPhoneNumberWithFacebookOrDevice registerPrimaryPhoneNumberCmd;

    private DTRegisterEmailLaterCmd registerEmailLaterCmd;

    /**
     * Last DTActivationCmd from createActivationCmd; handlePushToken reads its push token after a
     * successful activation and then sets this back to null, so the upload happens once per
     * command.
     */
    private DTActivationCmd activationCmd;

    private DTActivateFacebookCmd activateFacebookCmd;

    /**
     * Account for which a code was last requested successfully; register success handlers set it,
     * activation success clears it to the empty string, and a failed first-phone registration
     * clears it as well. isRegisteredAccount compares against it.
     */
    private String registeredAccount;

    /**
     * True from registerDevice3 until handleDeviceActivateResponse; every other register method
     * sets it back to false. handleRestCallTimeout checks it before the activation type, so a
     * timeout during device registration shows the activation-failed dialog whatever the type is.
     */
    private boolean deviceRegistering = false;

    /**
     * Set from a register response only when its actionType is 1 (the initial request);
     * activateByCall and activatePhoneNumberLaterByCall pick analytics labels from values 1 and 2.
     */
    private int phoneNumberType;

    /**
     * Incremented on each registerEmail2 and stamped as command tag on each email-validated query,
     * so onQueryEmailValidated can drop replies to queries made before the latest email
     * registration, unless the reply carries cookie 101.
     */
    private int emailCommandTag = 0;

    /**
     * Starts true; onQueryEmailValidated sets it false the first time it considers the
     * verify-email reminder, and registerEmail2 sets it false too. Nothing here sets it back, so
     * the reminder is considered at most once for the life of this singleton.
     */
    private boolean shouldShowUnverifiedDialog = true;

    /**
     * Updated from the how-to-get-code field of later, change and second-number register
     * responses.
     */
    private int howToGetCode = 1;

    /**
     * Ticks of queryEmailTimer since it was last started; onQueryEmailTimer stops polling once it
     * reaches 20, which with the 10-second period is about 200 seconds.
     */
    private int queryEmailCount;

    /**
     * One-shot 35-second watchdog for the request in flight. startRestCallTimer stops the old one
     * before creating a new one, so only the latest request can time out, and each response
     * handler stops it first.
     */
    private DTTimer restCallTimer;

    /**
     * Repeating 10-second poll asking whether the address of the current EMAIL or EMAIL_LATER
     * command has been verified.
     */
    private DTTimer queryEmailTimer;

    /**
     * Repeating 10-second poll, started after device activation, that checks the unverified email
     * stored in AccountManager2 with cookie 101.
     */
    private DTTimer emailCheckTimer;

    /**
     * One-shot 35-second timer for checkActivatedUserByEmail and checkActivatedUserByPhoneNumber;
     * if it fires first, the waiting dialog is closed and the unreached dialog shown.
     */
    private DTTimer checkActivatedUserTimer;

    /**
     * One-shot timer for an expected verification call; requestVoiceCode and applyPhoneNumberType
     * arm it for 600000 ms, ten minutes.
     */
    private DTTimer callListenerTimer;

    /**
     * Set before a validation query is sent and cleared by onQueryEmailValidated.
     * checkUnverifiedEmailNow sends nothing while it is true, while onQueryEmailTimer sets it
     * without checking.
     */
    private boolean emailQuerying;

    /**
     * Wall-clock times in milliseconds. firstApplyCodeTime is set when a successful register
     * leaves the account's access-code count at exactly 1, secondApplyCodeTime on each resend;
     * getWaitTimeForReport turns both into seconds.
     */
    private long lastRegisterTime = 0L;

    private long firstApplyCodeTime = 0L;

    private long secondApplyCodeTime = 0L;

    /**
     * Candidate numbers for this device, supplied through setPhoneNumberList;
     * matchesSimPhoneNumber compares their last seven digits against a number, and null means no
     * candidate matches.
     */
    private List phoneNumberList = null;

    /**
     * Per-account count of code requests. Register methods send the current count as
     * reaskActiveCode, successful register handlers call addBindPhoneNumber and then treat a count
     * of 1 as the first request, and activation success calls reset.
     */
    private BindingPhoneNumberManager accessCodeCounter;

    /**
     * Raw list of ActivationListener objects, cast at each notification; addListener keeps
     * duplicates out so each listener gets a callback once.
     */
    private ArrayList listeners = new ArrayList();

    /**
     * Private so only SingletonHolder creates the instance; it starts with type INVALID and state
     * INIT, and requestSmsCode does nothing in INIT.
     */
    private ActivationManager() {
        setActivationType(ActivationType.INVALID);
        setActivationState(ActivationState.INIT);
        accessCodeCounter = new BindingPhoneNumberManager();
        cache = new HashMap();
    }

    public static ActivationManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * INSTANCE is created when getInstance first touches this holder class; class initialization
     * in the JVM runs once, so even concurrent first calls get the same object.
     */
    private static class SingletonHolder {
        public static final ActivationManager INSTANCE = new ActivationManager();
    }

    public void setHowToGetCode(int howToGetCode) {
        this.howToGetCode = howToGetCode;
    }

    public void setLastRegisterTime(long lastRegisterTime) {
        this.lastRegisterTime = lastRegisterTime;
    }

    public void setFirstApplyCodeTime(long firstApplyCodeTime) {
        this.firstApplyCodeTime = firstApplyCodeTime;
    }

    public void setSecondApplyCodeTime(long secondApplyCodeTime) {
        this.secondApplyCodeTime = secondApplyCodeTime;
    }

    public void setPhoneNumberType(int phoneNumberType) {
        this.phoneNumberType = phoneNumberType;
    }

    public void setPhoneNumberList(List phoneNumberList) {
        this.phoneNumberList = phoneNumberList;
    }

    public int getPhoneNumberType() {
        return phoneNumberType;
    }

    public long getLastRegisterTime() {
        return lastRegisterTime;
    }

    public long getSecondApplyCodeTime() {
        return secondApplyCodeTime;
    }

    public long getFirstApplyCodeTime() {
        return firstApplyCodeTime;
    }

    /**
     * Returns the map held by the counter as it is.
     */
    public HashMap getApplyRecords() {
        return accessCodeCounter.getPhoneNumberCounts();
    }

    public boolean hasApplyRecord(String account) {
        return accessCodeCounter.getAccessCodeTimes(account) > 0;
    }

    /**
     * Answers false for every account.
     */
    public boolean isReservedAccount(String account) {
        return false;
    }

    /**
     * contains uses equals, so a listener equal to one already present is logged and not added
     * again.
     */
    public void addListener(ActivationListener listener) {
        if (listeners.contains(listener) == false) {
            listeners.add(listener);
        } else {
            TZLog.e(CLASS_NAME, "the listener already in list");
        }
    }

    public void removeListener(ActivationListener listener) {
        listeners.remove(listener);
    }

    /**
     * Typed callbacks kept apart from listeners; only onCheckActivatedUser notifies them, looping
     * over a copy so a callback may remove itself during the loop.
     */
    private final ArrayList<ActivationCallback> callbacks = new ArrayList<>();

    public void addCallback(ActivationCallback callback) {
        if (!callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    public void removeCallback(ActivationCallback callback) {
        callbacks.remove(callback);
    }

    public void setActivationType(ActivationType type) {
        activationType = type;
    }

    public ActivationType getActivationType() {
        return activationType;
    }

    public void setActivationState(ActivationState state) {
        activationState = state;
    }

    public void setRegisterSource(String source) {
        registerSource = source;
    }

    private void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void setRegisteredAccount(String account) {
        registeredAccount = account;
    }

    public String getRegisteredAccount() {
        return registeredAccount;
    }

    /**
     * The stored activity is what canShowDialog checks and what its dialogs are built on.
     */
    public void attachActivity(Activity activity) {
        setActivity(activity);
    }

    /**
     * The argument is not compared with the stored activity: any call clears it and dismisses the
     * waiting dialog of the current activity.
     */
    public void detachActivity(Activity activity) {
        setActivity(null);
        dismissWaitingDialog();
    }

    /**
     * Works on the application's current DTActivity, not the attached one; an existing waiting
     * dialog is dismissed first so only one is up, and the new one gets 60000 and the message
     * resource.
     */
    public void showWaitingDialog(int resId) {
        DTActivity activity = DTApplication.getInstance().getCurrentActivity();
        if (activity != null) {
            dismissWaitingDialog();
            activity.showWaitingDialog(60000, resId, null);
        }
    }

    public void dismissWaitingDialog() {
        DTActivity activity = DTApplication.getInstance().getCurrentActivity();
        if (activity != null) {
            activity.dismissWaitingDialog();
        }
    }

    /**
     * Returns the address from the EMAIL or EMAIL_LATER command matching the current type; any
     * other type, or a missing command, logs and returns the empty string, which
     * showInvalidEmailDialog checks for.
     */
    public String getRegisterEmail() {
        String ret = "";
        if (getActivationType() == ActivationType.EMAIL) {
            if (registerEmailCmd == null) {
                TZLog.e(CLASS_NAME, "getRegisterEmail cmd is null");
                return ret;
            } else {
                return registerEmailCmd.email;
            }
        } else if (getActivationType() == ActivationType.EMAIL_LATER) {
            if (registerEmailLaterCmd == null) {
                TZLog.e(CLASS_NAME, "getRegisterEmail cmd is null");
                return ret;
            } else {
                return registerEmailLaterCmd.emailAddress;
            }
        } else {
            TZLog.e(CLASS_NAME, "can't go here");
            return ret;
        }
    }

    /**
     * Reads countryCode from the command matching the current phone type and narrows it to short;
     * an email or other type, or a null command, yields 0.
     */
    public short getRegisterCountryCode() {
        int countryCode = 0;
        if (getActivationType() == ActivationType.FIRST_PHONENUMBER) {
            if (registerCmd == null) {
                TZLog.e(CLASS_NAME, "getRegisterCountryCode cmd is null");
                return (short) countryCode;
            } else {
                countryCode = registerCmd.countryCode;
                return (short) countryCode;
            }
        } else if (getActivationType() == ActivationType.FISRT_PHONENUMBER_LATER) {
            if (registerPrimaryPhoneNumberCmd == null) {
                TZLog.e(CLASS_NAME, "getRegisterCountryCode registerPhoneLaterCmd is null");
                return (short) countryCode;
            } else {
                countryCode = registerPrimaryPhoneNumberCmd.countryCode;
                return (short) countryCode;
            }
        } else if (getActivationType() == ActivationType.FISRT_PHONENUMBER_CHANGE) {
            if (replacePhoneCmd == null) {
                TZLog.e(CLASS_NAME, "getRegisterCountryCode registerPhoneChangeCmd is null");
                return (short) countryCode;
            } else {
                countryCode = replacePhoneCmd.countryCode;
                return (short) countryCode;
            }
        } else if (getActivationType() == ActivationType.SECOND_PHONENUMBER) {
            if (secondPhoneCmd == null) {
                TZLog.e(CLASS_NAME, "getRegisterPhoneNumber registerSecondPhoneNumber cmd is null");
                return (short) countryCode;
            } else {
                countryCode = secondPhoneCmd.countryCode;
                return (short) countryCode;
            }
        } else {
            return (short) countryCode;
        }
    }

    /**
     * Same dispatch as getRegisterCountryCode, returning the whole number from the matching
     * command; any other type or a null command logs and yields the empty string.
     */
    public String getRegisterPhoneNumber() {
        String ret = "";
        if (getActivationType() == ActivationType.FIRST_PHONENUMBER) {
            if (registerCmd == null) {
                TZLog.e(CLASS_NAME, "getRegisterPhoneNumber cmd is null");
                return ret;
            } else {
                return registerCmd.wholephoneNum;
            }
        } else if (getActivationType() == ActivationType.FISRT_PHONENUMBER_LATER) {
            if (registerPrimaryPhoneNumberCmd == null) {
                TZLog.e(CLASS_NAME, "getRegisterPhoneNumber registerPhoneLaterCmd is null");
                return ret;
            } else {
                return registerPrimaryPhoneNumberCmd.wholePhoneNumber;
            }
        } else if (getActivationType() == ActivationType.FISRT_PHONENUMBER_CHANGE) {
            if (replacePhoneCmd == null) {
                TZLog.e(CLASS_NAME, "getRegisterPhoneNumber registerPhoneChangeCmd is null");
                return ret;
            } else {
                return replacePhoneCmd.wholePhoneNumber;
            }
        } else if (getActivationType() == ActivationType.SECOND_PHONENUMBER) {
            if (secondPhoneCmd == null) {
                TZLog.e(CLASS_NAME, "getRegisterPhoneNumber registerSecondPhoneNumber cmd is null");
                return ret;
            } else {
                return secondPhoneCmd.wholephoneNum;
            }
        } else {
            TZLog.e(CLASS_NAME, "getRegisterPhoneNumber can't go here");
            return ret;
        }
    }

    /**
     * Device registration with the waiting dialog shown.
     */
    public void registerDeviceWithDialog() {
        registerDevice3(false);
    }

    /**
     * Registers this device; when silent is true no waiting dialog is shown.
     *
     * @param silent
     */
    public void registerDevice3(boolean silent) {

        // Returns at once when AccountManager2 reports a connection, so an activated device is not
        // registered again.
        if (AccountManager2.getInstance().isConnected()) {
            TZLog.e(CLASS_NAME, "activateDevice this device already activated");
            return;
        }

        TZLog.i(CLASS_NAME, "register device");
        // A call while a device registration is pending only logs when the state is REGISTERING;
        // it still sends a new command, and the new rest-call timer replaces the old one.
        if (!deviceRegistering) {
            deviceRegistering = true;
        } else {
            if (ActivationState.REGISTERING == activationState) {
                TZLog.e(CLASS_NAME, "registerDeive already in registring device state");
            }
        }

        // Email-validation polling stops before the device flow starts.
        stopQueryingEmailValidateTimer();
        if (silent == false)
            showWaitingDialog(R.string.welcome_access_code_to_activation);
        // The device fields come from AccountManager2 getters whose names differ from the fields
        // they fill: deviceModel from getVerifiedEmailValue, deviceOSVer from getPhoneTemp,
        // deviceName from getShareTextValue. The same mapping recurs in the phone, email and
        // password commands below.
        DTRegisterCmd cmd = new DTRegisterCmd();
        cmd.osType = OS_TYPE;
        cmd.deviceModel = AccountManager2.getInstance().getVerifiedEmailValue();
        cmd.deviceOSVer = AccountManager2.getInstance().getPhoneTemp();
        cmd.deviceName = AccountManager2.getInstance().getShareTextValue();
        cmd.countryCode = DTSystemContext.getCountryCode();
        // The tag routes the register response through onRegister2 to onRegisterDevice and, after
        // the chained activateDevice, routes that reply to handleDeviceActivateResponse.
        cmd.setCommandTag(DEVICE_COMMAND_TAG);
        cmd.simCC = TelephonyUtil.getSimCountryIso();
        TZLog.i(CLASS_NAME, "registerDevice cc=" + (short) cmd.countryCode + " scc=" + cmd.simCC);
        cmd.isSimulator = DtUtil.isRunningOnEmulator();
        cmd.isRooted = RootDetector.getInstance().isRooted() ? BOOL.TRUE : 0;
        cmd.clientInfo = DTSystemContext.getClientInfo();

        TpClient.getInstance().registerDevice(cmd);
        setActivationState(ActivationState.REGISTERING);
        startRestCallTimer();

        // The type is not changed here, so the label reflects the flow that was active when device
        // registration began; other types send no event.
        if (getActivationType() == ActivationType.FIRST_PHONENUMBER) {
            AnalyticsTracker.getInstance().sendEvent(
                    "activation_new",
                    "register_device_phone", null, 0L);
        } else if (getActivationType() == ActivationType.EMAIL) {
            AnalyticsTracker.getInstance().sendEvent(
                    "activation_new",
                    "register_device_email", null, 0L);
        }
    }

    public void registerEmail2(String emailAddr, boolean isSendEmail) {
        // Turns off the verify-email reminder in onQueryEmailValidated for the rest of this
        // instance's life.
        shouldShowUnverifiedDialog = false;
        TZLog.i(CLASS_NAME, "register email " + emailAddr);
        deviceRegistering = false;
        // Advancing the tag makes replies to queries for the previous email mismatch in
        // onQueryEmailValidated, so they are dropped unless their cookie is 101.
        ++emailCommandTag;
        stopQueryingEmailValidateTimer();
        clearRegisterCmds();
        setActivationType(ActivationType.EMAIL);
        registerEmailCmd = new DTRegisterEmailCmd();
        // The country code comes from getBluetoothState, the same source registerUsingPhoneNumber
        // uses.
        registerEmailCmd.countryCode = AccountManager2
                .getInstance().getBluetoothState();
        registerEmailCmd.email = emailAddr;
        registerEmailCmd.osType = OS_TYPE;
        registerEmailCmd.deviceModel = AccountManager2.getInstance()
                .getVerifiedEmailValue();
        registerEmailCmd.deviceName = AccountManager2
                .getInstance().getShareTextValue();
        registerEmailCmd.deviceOSVer = AccountManager2.getInstance().getPhoneTemp();
        // reaskActiveCode carries how many codes were already counted for this address, so the
        // server sees repeat requests.
        int codeTimes = accessCodeCounter.getAccessCodeTimes(emailAddr);
        registerEmailCmd.reaskActiveCode = codeTimes;
        int languageCode = ActivationUtil.getLanguageCode();
        registerEmailCmd.activeLanguageId = languageCode;
        // showAccessCode is set to 1 only when isSendEmail is true; otherwise the field keeps its
        // default.
        if (isSendEmail) {
            registerEmailCmd.showAccessCode = 1;
        }
        registerEmailCmd.simCC = TelephonyUtil.getSimCountryIso();
        registerEmailCmd.isRooted = RootDetector.getInstance().isRooted() ? BOOL.TRUE : BOOL.FALSE;
        registerEmailCmd.isSimulator = DtUtil.isRunningOnEmulator();
        registerEmailCmd.clientInfo = DTSystemContext.getClientInfo();

        TZLog.d(CLASS_NAME, "registerEmail cmd : " + registerEmailCmd.toString());
        showWaitingDialog(R.string.bind_email_sending_verification_email);
        TpClient.getInstance().registerEmail(registerEmailCmd);
        setActivationState(ActivationState.REGISTERING);
        startRestCallTimer();
        AnalyticsTracker.getInstance().sendEvent("activation_new",
                "register_email", null, 0L);
    }

    /**
     * Starts first-phone registration. The type is set only after the command is sent, and the
     * reply goes through onRegister2, which routes by command tag, not by type.
     */
    public void registerUsingPhoneNumber(String areaCode, String localPhoneNumber, String wholePhoneNumber) {
        TZLog.i(CLASS_NAME, "registerUsingPhoneNumber areaCode: " + areaCode + " wholePhoneNumber: " + wholePhoneNumber);
        deviceRegistering = false;
        clearRegisterCmds();
        registerCmd = new DTRegisterCmd();
        registerCmd.localPhoneNumber = localPhoneNumber;
        registerCmd.osType = OS_TYPE;
        registerCmd.deviceModel = AccountManager2.getInstance().getVerifiedEmailValue();
        registerCmd.deviceOSVer = AccountManager2.getInstance().getPhoneTemp();
        registerCmd.deviceName = AccountManager2.getInstance().getShareTextValue();
        // Integer.parseInt throws NumberFormatException for an empty or non-numeric area code; by
        // then deviceRegistering is false and the stored commands are already cleared.
        registerCmd.areaCode = Integer.parseInt(areaCode);
        registerCmd.countryCode = AccountManager2.getInstance().getBluetoothState();
        registerCmd.wholephoneNum = wholePhoneNumber;
        int countTimes = accessCodeCounter.getAccessCodeTimes(wholePhoneNumber);
        registerCmd.reaskActiveCode = countTimes;
        // howToGetAccessCode and actionType 1 mark the initial request; resendAccessCode later
        // overwrites actionType with 2, 3 or 4.
        registerCmd.howToGetAccessCode = 1;
        registerCmd.simCC = TelephonyUtil.getSimCountryIso();
        registerCmd.isSimulator = DtUtil.isRunningOnEmulator();
        registerCmd.isRooted = RootDetector.getInstance().isRooted() ? 1 : 0;
        // isLocalPhone is 1 when TelephonyUtil recognises the number, or else when its last seven
        // digits match a number from phoneNumberList, and 0 otherwise; each outcome sends its own
        // analytics label.
        if (TelephonyUtil.isLocalPhoneNumber(wholePhoneNumber)) {
            registerCmd.isLocalPhone = 1;
            AnalyticsTracker.getInstance().sendEvent("activation_new", "voice_is_localphonenum_true", null, 0L);
        } else {
            if (matchesSimPhoneNumber(wholePhoneNumber)) {
                registerCmd.isLocalPhone = 1;
                AnalyticsTracker.getInstance().sendEvent("activation_new", "voice_is_localphonenum_profile_true", null, 0L);
            } else {
                registerCmd.isLocalPhone = 0;
                AnalyticsTracker.getInstance().sendEvent("activation_new", "voice_is_localphonenum_false", null, 0L);
            }
        }
        registerCmd.isZeroFeeActivationSuppted = 1;
        registerCmd.actionType = 1;
        registerCmd.activeCodeLanguage = ActivationUtil.getLanguageCode();
        registerCmd.isRooted = RootDetector.getInstance().isRooted() ? 1 : 0;
        registerCmd.clientInfo = DTSystemContext.getClientInfo();

        TZLog.i(CLASS_NAME, "registerPhoneNumber access code times : " + countTimes
                + " phoneNumber = " + registerCmd.wholephoneNum + " simCC = " + registerCmd.simCC + " isSimulator = " + registerCmd.isSimulator
                + " islocalPhone = " +  registerCmd.isLocalPhone);

        TZLog.d(CLASS_NAME, "registerCmd : " + registerCmd.toString());
        TpClient.getInstance().register(registerCmd);

        stopQueryingEmailValidateTimer();

        setActivationType(ActivationType.FIRST_PHONENUMBER);
        showWaitingDialog(R.string.welcome_bind_phone_to_access);
        setActivationState(ActivationState.REGISTERING);
        startRestCallTimer();
        // Records when the SMS request and the SMS observer began, in SharedPreferencesUtilCallId.
        SharedPreferencesUtilCallId.saveSmsRequestTime(System.currentTimeMillis());
        SharedPreferencesUtilCallId.saveSmsObserverBeginTime(System.currentTimeMillis());
        // Manages a five-minute (300000 ms) upload window. With no saved start (0), the start is
        // now, the end now plus five minutes, and the uploader's observer timer is started.
        // Otherwise the end is pushed to now plus five minutes only while the saved end is still
        // ahead: end two minutes ahead gives now minus end negative, so it is extended; an end
        // already passed is left alone.
        long uploadRecordsBeginTime = SharedPreferencesUtilCallId.getUploadRecordsBeginTime();
        if (uploadRecordsBeginTime == 0L) {
            SharedPreferencesUtilCallId.saveUploadRecordsBeginTime(System.currentTimeMillis());
            SharedPreferencesUtilCallId.saveUploadRecordsEndTime(System.currentTimeMillis() + 300000L);
            CallSmsRecordUploader.getInstance().startObserverTimer(300000L);
        } else {
            long uploadRecordsEndTime = SharedPreferencesUtilCallId.getUploadRecordsEndTime();
            if ((System.currentTimeMillis() - uploadRecordsEndTime) < 0L) {
                SharedPreferencesUtilCallId.saveUploadRecordsEndTime(System.currentTimeMillis() + 300000L);
            }
        }
        AnalyticsTracker.getInstance().sendEvent("activation_new", "register_phone", null, 0L);
    }

    public void registerPhoneNumberChange(int countryCode, int areaCode,
                                          String localNumber, String wholePhoneNumber) {
        TZLog.i(CLASS_NAME, "registerPhoneNumberChange, wholePhoneNumber:" + wholePhoneNumber);
        // Type, state and the rest-call timer are set before the command is built and sent.
        setActivationType(ActivationType.FISRT_PHONENUMBER_CHANGE);
        clearRegisterCmds();
        showWaitingDialog(R.string.welcome_bind_phone_to_access);
        setActivationState(ActivationState.REGISTERING);
        startRestCallTimer();
        // The replace command keeps the caller's country, area, local and whole number;
        // activatePhoneNumberChange and the change branch of activateByCall copy country, area and
        // whole number from it.
        replacePhoneCmd = new DTReplaceRegisterPrimaryPhoneNumberCmd();
        replacePhoneCmd.areaCode = areaCode;
        replacePhoneCmd.localNumber = localNumber;
        replacePhoneCmd.countryCode = countryCode;
        replacePhoneCmd.wholePhoneNumber = wholePhoneNumber;
        int countTimes = accessCodeCounter.getAccessCodeTimes(wholePhoneNumber);
        replacePhoneCmd.reaskActiveCode = countTimes;
        // Only TelephonyUtil decides the local flag here; the seven-digit match against
        // phoneNumberList is used only by registerUsingPhoneNumber.
        if (TelephonyUtil.isLocalPhoneNumber(wholePhoneNumber)) {
            replacePhoneCmd.isLoalPhone = 1;
            AnalyticsTracker.getInstance().sendEvent("activation_new",
                    "voice_is_localphonenum_change_true", null, 0L);
        } else {
            replacePhoneCmd.isLoalPhone = 0;
            AnalyticsTracker.getInstance().sendEvent("activation_new",
                    "voice_is_localphonenum_change_false", null, 0L);
        }
        replacePhoneCmd.isZeroFeeActivationSuppted = 1;
        replacePhoneCmd.actionType = 1;
        replacePhoneCmd.lanCode = ActivationUtil.getLanguageCode();

        replacePhoneCmd.simCC = TelephonyUtil.getSimCountryIso();
        replacePhoneCmd.isSimulator = DtUtil.isRunningOnEmulator() ? BOOL.TRUE
                : BOOL.FALSE;
        replacePhoneCmd.isRooted = RootDetector.getInstance().isRooted() ? BOOL.TRUE
                : BOOL.FALSE;

        TpClient.getInstance().replaceRegisterPrimaryPhoneNumber(replacePhoneCmd);

        TZLog.i(CLASS_NAME, "registerPoneNumberChange cmd : " + replacePhoneCmd.toString());
        AnalyticsTracker.getInstance().sendEvent("activation_new",
                "register_phone_change", null, 0L);
    }

    public void registerPhoneNumberLater(int countryCode, int areaCode,
                                         String localNumber, String wholePhoneNumber) {
        deviceRegistering = false;
        stopQueryingEmailValidateTimer();
        setActivationType(ActivationType.FISRT_PHONENUMBER_LATER);
        clearRegisterCmds();
        showWaitingDialog(R.string.welcome_bind_phone_to_access);
        setActivationState(ActivationState.REGISTERING);
        startRestCallTimer();
        // The command keeps area, country, local and whole number for activatePhoneNumberLater,
        // the later branch of activateByCall and onActivatePhoneNumberLater2.
        registerPrimaryPhoneNumberCmd = new DTRegisterPrimaryPhoneNumberWithFacebookOrDevice();
        registerPrimaryPhoneNumberCmd.areaCode = areaCode;
        registerPrimaryPhoneNumberCmd.countryCode = countryCode;
        registerPrimaryPhoneNumberCmd.localNumber = localNumber;
        registerPrimaryPhoneNumberCmd.wholePhoneNumber = wholePhoneNumber;
        int countTimes = accessCodeCounter.getAccessCodeTimes(wholePhoneNumber);
        registerPrimaryPhoneNumberCmd.reaskActiveCode = countTimes;
        // type 0 here matches the type 0 sent in the later activation commands.
        registerPrimaryPhoneNumberCmd.type = 0;
        // actionType 1 marks the initial request; onRegisterPhoneNumberLater2 notifies listeners
        // only while the command's actionType is 1 or 4, so replies to a call request (2) do not
        // reach them.
        registerPrimaryPhoneNumberCmd.actionType = 1;
        registerPrimaryPhoneNumberCmd.howToGetCode = 1;
        if (TelephonyUtil.isLocalPhoneNumber(wholePhoneNumber)) {
            registerPrimaryPhoneNumberCmd.isLoalPhone = 1;
            AnalyticsTracker.getInstance().sendEvent("activation_new",
                    "voice_is_localphonenum_later_true", null, 0L);
        } else {
            registerPrimaryPhoneNumberCmd.isLoalPhone = 0;
            AnalyticsTracker.getInstance().sendEvent("activation_new",
                    "voice_is_localphonenum_later_false", null, 0L);
        }
        registerPrimaryPhoneNumberCmd.isZeroFeeActivationSuppted = 1;
        registerPrimaryPhoneNumberCmd.actionType = 1;
        registerPrimaryPhoneNumberCmd.accessCodeLanguage = ActivationUtil.getLanguageCode();
        registerPrimaryPhoneNumberCmd.simCC = TelephonyUtil.getSimCountryIso();
        registerPrimaryPhoneNumberCmd.isSimulator = DtUtil.isRunningOnEmulator() ? BOOL.TRUE
                : BOOL.FALSE;
        registerPrimaryPhoneNumberCmd.isRooted = RootDetector.getInstance().isRooted() ? BOOL.TRUE
                : BOOL.FALSE;

        TpClient.getInstance().registerPrimaryPhoneNumberWithFacebookOrDevice(registerPrimaryPhoneNumberCmd);

        TZLog.i(CLASS_NAME, "registerPoneNumberLater cmd : " + registerPrimaryPhoneNumberCmd.toString());
        AnalyticsTracker.getInstance().sendEvent("activation_new",
                "register_phone_later", null, 0L);
    }

    public int getApplyCodeCount(String wholePhoneNumber) {
        return accessCodeCounter.getAccessCodeTimes(wholePhoneNumber);
    }

    public void registerSecondPhoneNumber(int countryCode, int areaCode,
                                          String wholephoneNum) {
        deviceRegistering = false;
        setActivationType(ActivationType.SECOND_PHONENUMBER);
        stopQueryingEmailValidateTimer();
        clearRegisterCmds();
        showWaitingDialog(R.string.welcome_bind_phone_to_access);
        setActivationState(ActivationState.REGISTERING);
        startRestCallTimer();
        // No local number is kept; onActivateSecondPhoneNumber2 derives the local length from the
        // whole number and the code lengths.
        secondPhoneCmd = new DTRegisterPhoneNumberCmd();
        secondPhoneCmd.areaCode = areaCode;
        secondPhoneCmd.countryCode = countryCode;
        secondPhoneCmd.wholephoneNum = wholephoneNum;
        int countTimes = accessCodeCounter.getAccessCodeTimes(wholephoneNum);
        secondPhoneCmd.reaskActiveCode = countTimes;
        secondPhoneCmd.howToGetCode = 1;
        if (TelephonyUtil.isLocalPhoneNumber(wholephoneNum)) {
            secondPhoneCmd.isLoalPhone = 1;
            AnalyticsTracker.getInstance().sendEvent("activation_new",
                    "voice_is_localphonenum_true", null, 0L);
        } else {
            secondPhoneCmd.isLoalPhone = 0;
            AnalyticsTracker.getInstance().sendEvent("activation_new",
                    "voice_is_localphonenum_false", null, 0L);
        }
        secondPhoneCmd.isZeroFeeActivationSuppted = 1;
        secondPhoneCmd.actionType = 1;
        secondPhoneCmd.accessCodeLanguage = ActivationUtil.getLanguageCode();

        secondPhoneCmd.actionType = 1;
        secondPhoneCmd.isSimulator = DtUtil.isRunningOnEmulator() ? BOOL.TRUE
                : BOOL.FALSE;
        secondPhoneCmd.isRooted = RootDetector.getInstance().isRooted() ? BOOL.TRUE
                : BOOL.FALSE;
        secondPhoneCmd.simCC = TelephonyUtil.getSimCountryIso();

        TpClient.getInstance().registerPhoneNumber(secondPhoneCmd);

        TZLog.i(CLASS_NAME, "registerSecondPhoneNumber " + secondPhoneCmd.toString());
        AnalyticsTracker.getInstance().sendEvent("activation_new",
                "register_second_phone", null, 0L);
    }

    /**
     * Starts an email binding for an activated account. emailCommandTag is not advanced, so
     * validation queries keep the current tag.
     */
    public void registerEmailLater2(String emailAddress) {
        TZLog.i(CLASS_NAME, "registerEmailLater emailAddress " + emailAddress);
        deviceRegistering = false;
        stopQueryingEmailValidateTimer();
        clearRegisterCmds();
        setActivationType(ActivationType.EMAIL_LATER);
        showWaitingDialog(R.string.bind_email_sending_verification_email);
        // The rest-call timer starts before the command is built, and state becomes REGISTERING
        // only after sending.
        startRestCallTimer();

        registerEmailLaterCmd = new DTRegisterEmailLaterCmd();
        registerEmailLaterCmd.emailAddress = emailAddress;
        int reaskCodeTimes = accessCodeCounter.getAccessCodeTimes(emailAddress);
        // The current count for this address goes out as reaskAccessCode.
        registerEmailLaterCmd.reaskAccessCode = reaskCodeTimes;
        registerEmailLaterCmd.isSimulator = DtUtil.isRunningOnEmulator() ? BOOL.TRUE
                : BOOL.FALSE;
        registerEmailLaterCmd.isRooted = RootDetector.getInstance().isRooted() ? BOOL.TRUE
                : BOOL.FALSE;
        registerEmailLaterCmd.simCC = TelephonyUtil.getSimCountryIso();

        TpClient.getInstance().registerEmailLater(registerEmailLaterCmd);

        setActivationState(ActivationState.REGISTERING);
        TZLog.i(CLASS_NAME, "registerEmailLater " + registerEmailLaterCmd.toString());
        AnalyticsTracker.getInstance().sendEvent("activation_new",
                "register_email_later", null, 0L);
    }

    /**
     * Builds the same command type as registerEmailLater2 and sets type EMAIL_LATER, but sends
     * through registerEmailReplace; the reply is handled by onRegisterEmailReplace. Because the
     * type is shared, resendAccessCodeForCurrentType resends it through registerEmailLater.
     */
    public void replaceEmail(String emailAddress) {
        TZLog.i(CLASS_NAME, "emailReplace emailAddress " + emailAddress);
        deviceRegistering = false;
        stopQueryingEmailValidateTimer();
        clearRegisterCmds();
        setActivationType(ActivationType.EMAIL_LATER);
        showWaitingDialog(R.string.bind_email_sending_verification_email);
        startRestCallTimer();
        registerEmailLaterCmd = new DTRegisterEmailLaterCmd();
        registerEmailLaterCmd.emailAddress = emailAddress;
        int reaskCodeTimes = accessCodeCounter.getAccessCodeTimes(emailAddress);
        registerEmailLaterCmd.reaskAccessCode = reaskCodeTimes;
        registerEmailLaterCmd.isSimulator = DtUtil.isRunningOnEmulator() ? BOOL.TRUE
                : BOOL.FALSE;
        registerEmailLaterCmd.isRooted = RootDetector.getInstance().isRooted() ? BOOL.TRUE
                : BOOL.FALSE;
        registerEmailLaterCmd.simCC = TelephonyUtil.getSimCountryIso();

        TpClient.getInstance().registerEmailReplace(registerEmailLaterCmd);

        setActivationState(ActivationState.REGISTERING);
        TZLog.i(CLASS_NAME, "emailReplace " + registerEmailLaterCmd.toString());
        AnalyticsTracker.getInstance().sendEvent("activation_new",
                "register_email_replace", null, 0L);
    }

    /**
     * Returns "A, B" in whole seconds: A is the gap from the first to the second code request, B
     * the time since the second request. If no first request is recorded A is 0; else if no second
     * request B is 0. Example: first at 1000 s, second at 1060 s, now 1090 s gives "60, 30".
     */
    public String getWaitTimeForReport() {
        long curTime = System.currentTimeMillis() / 1000L;
        long firstApplyTime = ActivationManager.getInstance().getFirstApplyCodeTime() / 1000L;
        long secondApplyTime = ActivationManager.getInstance().getSecondApplyCodeTime() / 1000L;
        TZLog.i(CLASS_NAME, "getWaitTimeForReport, firstApplyCodeTime:" + firstApplyTime + ", secondApplyCodeTime:" + secondApplyTime);
        long firstTime = secondApplyTime - firstApplyTime;
        long secondTime = curTime - secondApplyTime;
        if (firstApplyTime == 0L) {
            firstTime = 0L;
        } else if (secondApplyTime == 0L) {
            secondTime = 0L;
        }
        return firstTime + ", " + secondTime;
    }

    /**
     * Picks the account by type: the two email types use getRegisterEmail, the first, later and
     * second phone types use getRegisterPhoneNumber, and any other type sends an empty string.
     */
    public void sendWelcomeEmail(Activity activity) {
        try {
            String email = "";
            if (activationType == ActivationType.EMAIL
                    || activationType == ActivationType.EMAIL_LATER) {
                email = getRegisterEmail();
            } else if (activationType == ActivationType.FIRST_PHONENUMBER
                    || activationType == ActivationType.FISRT_PHONENUMBER_LATER
                    || activationType == ActivationType.SECOND_PHONENUMBER) {
                email = getRegisterPhoneNumber();
            }
            int codeTimes = accessCodeCounter.getAccessCodeTimes(email);
            // Report type 2 when the first-phone command's last actionType was 2 or 3 (the call
            // and voice requests in resendAccessCode), else 1; exceptions from building or sending
            // the report are only logged.
            int type = 1;
            if (registerCmd != null) {
                if (registerCmd.actionType == 3
                        || registerCmd.actionType == 2) {
                    type = 2;
                }
            }
            ToolsForEmail.SendEmailForWelcome(email, type,
                    getWaitTimeForReport(), codeTimes, activity);
        } catch (Exception e) {
            TZLog.e(CLASS_NAME, "report occurs exception");
        }
    }

    /**
     * Runs when the 35-second watchdog fires. Device registration is checked first. For
     * first-phone and email flows, REGISTERING shows a send-failed dialog and ACTIVATING shows the
     * failed-to-activate dialog and sets ACTIVATE_FAIL; later and second phone flows show the send
     * dialog while registering and only set ACTIVATE_FAIL while activating. Other types only get
     * the waiting dialog dismissed, and REGISTERING is never changed here.
     */
    private void handleRestCallTimeout() {

        TZLog.i(CLASS_NAME, "handleRestCallTimeout activationType "
                + activationType.toString() + " isDeviceActivate "
                + deviceRegistering + " activateState " + activationState.toString());
        dismissWaitingDialog();
        if (deviceRegistering == true) {
            TZLog.i(CLASS_NAME, "handleRestCallTimeout activating device");
            showActivationFailedDialog();
            AnalyticsTracker.getInstance().trackActivation("device", "timeout");
            setActivationState(ActivationState.ACTIVATE_FAIL);
            // A DeviceActiveEvent with a null response and -1 tells subscribers the device flow
            // failed without a server reply.
            EventBus.getDefault().post(
                    new DeviceActiveEvent(null, -1));
        } else {
            if (activationType == ActivationType.FIRST_PHONENUMBER) {
                if (activationState == ActivationState.REGISTERING) {
                    showFailedToSendAccessCodeDialog();
                    AnalyticsTracker.getInstance().trackActivation("register_main", "rigister_timeout");
                } else if (activationState == ActivationState.ACTIVATING) {
                    showFailedToActivateDialog();
                    setActivationState(ActivationState.ACTIVATE_FAIL);
                    AnalyticsTracker.getInstance().trackActivation("register_main", "activation_timeout");
                }
            } else if (activationType == ActivationType.EMAIL) {
                if (activationState == ActivationState.REGISTERING) {
                    showFailedToSendVerificationEmailDialog();
                    AnalyticsTracker.getInstance().trackActivation("register_email", "rigister_timeout");
                } else if (activationState == ActivationState.ACTIVATING) {
                    showFailedToActivateDialog();
                    setActivationState(ActivationState.ACTIVATE_FAIL);
                    AnalyticsTracker.getInstance().trackActivation("register_email", "activation_timeout");
                }
            } else if (activationType == ActivationType.FISRT_PHONENUMBER_LATER
                    || activationType == ActivationType.SECOND_PHONENUMBER) {
                if (activationState == ActivationState.REGISTERING) {
                    showFailedToSendAccessCodeDialog();
                } else if (activationState == ActivationState.ACTIVATING) {
                    setActivationState(ActivationState.ACTIVATE_FAIL);
                }
            }
        }
    }

    /**
     * Uses the application's current activity, not the attached one, and shows nothing while the
     * app is in the background.
     */
    private void showFailedToActivateDialog() {
        if (DTApplication.getInstance().isAppInBackground() == true) {
            TZLog.i(CLASS_NAME, "showFailedToActivateVelmoDialog app is in background");
            return;
        }
        Activity currentActivity = DTApplication.getInstance().getCurrentActivity();
        if (currentActivity == null) {
            TZLog.e(CLASS_NAME, "showFailedToActivateVelmoDialog current activity is null");
            return;
        }
        CustomDialog.createOneButtonDialog(currentActivity, currentActivity.getString(R.string.error),
                currentActivity.getString(R.string.failed_to_activate_elrania),
                null, currentActivity.getString(R.string.close), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
    }

    private void showFailedToSendAccessCodeDialog() {
        if (DTApplication.getInstance().isAppInBackground() == true) {
            TZLog.i(CLASS_NAME, "showFailedToSendAccessCodeDialog app is in background");
            return;
        }
        Activity currentActivity = DTApplication.getInstance().getCurrentActivity();
        if (currentActivity == null) {
            TZLog.e(CLASS_NAME, "showFailedToSendAccessCodeDialog mActivity is null");
            currentActivity = DTApplication.getInstance().getCurrentActivity();
        }
        // Captured as final so the report button's listener can pass the same activity to
        // sendWelcomeEmail after the dialog closes.
        final Activity dialogActivity = currentActivity;

        if (dialogActivity == null) {
            TZLog.e(CLASS_NAME, "showFailedToSendAccessCodeDialog current activity is null");
            return;
        }
        CustomDialog.createTwoButtonDialog(dialogActivity,
                dialogActivity.getString(R.string.error),
                dialogActivity.getString(R.string.failed_to_send_access_code),
                null, dialogActivity.getString(R.string.ok),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        AnalyticsTracker.getInstance().trackActivation(
                                "link_email",
                                "link_email_address_dialog_send_access_code_failed_ok");
                        dialog.dismiss();
                    }
                },
                dialogActivity.getString(R.string.report),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        AnalyticsTracker.getInstance().trackActivation(
                                "link_email",
                                "link_email_address_dialog_send_access_code_failed_report");
                        dialog.dismiss();
                        // Report closes the dialog and sends the welcome report email from the
                        // activity that showed it.
                        sendWelcomeEmail(dialogActivity);
                    }
                });
    }

    private void showFailedToSendVerificationEmailDialog() {
        if (DTApplication.getInstance().isAppInBackground() == true) {
            TZLog.i(CLASS_NAME, "showFailedToSendVerificationEmailDialog app is in background");
            return;
        }

        // Final so the report button can use it; the report goes through sendWelcomeEmail just as
        // in showFailedToSendAccessCodeDialog.
        final Activity currentActivity = DTApplication.getInstance().getCurrentActivity();
        if (currentActivity == null) {
            TZLog.e(CLASS_NAME, "showFailedToSendVerificationEmailDialog current activity is null");
            return;
        }
        CustomDialog.createTwoButtonDialog(currentActivity,
                currentActivity.getString(R.string.error),
                currentActivity.getString(R.string.register_email_failed_to_send_verificaiotn_eamil),
                null, currentActivity.getString(R.string.ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                }, currentActivity.getString(R.string.report),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        sendWelcomeEmail(currentActivity);
                    }
                }
        );
    }

    /**
     * Needs the attached activity in the foreground and an email still held in the command for the
     * current type; the address is put into the message, and an empty one shows nothing.
     */
    private void showInvalidEmailDialog() {
        if (!canShowDialog()) {
            TZLog.d(CLASS_NAME, "showInvalidEmailDialog can't show");
            return;
        }
        String invalidEmail = getRegisterEmail();
        if (invalidEmail == null || invalidEmail.isEmpty()) {
            TZLog.e(CLASS_NAME, "showInvalidEmailDialog mRegisterEmailCmd is null");
            return;
        }
        CustomDialog.createOneButtonDialog(activity,
                activity.getString(R.string.warning),
                activity.getString(R.string.register_email_email_address_invalid,
                        invalidEmail),
                null, activity.getString(R.string.ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
    }

    public void showEmailServerDownDialog() {
        if (!canShowDialog()) {
            TZLog.d(CLASS_NAME, "showEmailServerDownDialog can't show");
            return;
        }
        CustomDialog.createOneButtonDialog(activity,
                activity.getString(R.string.warning),
                activity.getString(R.string.register_email_email_service_down),
                null, activity.getString(R.string.ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
    }

    public void showQQEmailDialog() {
        if (!canShowDialog()) {
            TZLog.d(CLASS_NAME, "showQQEmailDialog can't show");
            return;
        }
        CustomDialog.createOneButtonDialog(activity,
                activity.getString(R.string.warning),
                activity.getString(R.string.register_email_unable),
                null, activity.getString(R.string.ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
    }

    private void showActivationCodeSendLimitDialog() {
        if (!canShowDialog()) {
            TZLog.d(CLASS_NAME, "showActivationCodeSendLimitDialog can't show");
            return;
        }
        // Shown for error 60095 in the register handlers. The second button checks the network on
        // the attached activity and, when connected, starts device registration with the waiting
        // dialog; without a network it only logs.
        CustomDialog.createTwoButtonDialog(activity, activity.getString(R.string.warning),
                activity.getString(R.string.register_code_limit), null,
                activity.getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }, activity.getString(R.string.activate_now), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        boolean connected = ToolsForConnect.CheckHasNetwork(activity);
                        if (connected) {
                            ActivationManager.getInstance().registerDeviceWithDialog();
                        } else {
                            TZLog.e(CLASS_NAME, "activateNow has not connect to velmo");
                        }
                    }
                });
    }


    /**
     * Needs canShowDialog (attached activity, foreground) and a current activity, and builds on
     * the current one.
     */
    private void showActivationFailedDialog() {
        TZLog.i(CLASS_NAME, "showActivationFailedDailog");
        if (!canShowDialog()) {
            TZLog.i(CLASS_NAME, "showActivationFailedDailog can't show");
            return;
        }
        final Activity currentActivity = DTApplication.getInstance().getCurrentActivity();
        if (currentActivity == null) {
            return;
        }
        CustomDialog.createTwoButtonDialog(currentActivity, currentActivity.getString(R.string.activation_failed_title),
                currentActivity.getString(R.string.activation_failed_promot_content, UrlConstants.SUPPOR_EMAIL),
                null, currentActivity.getString(R.string.close),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }, currentActivity.getString(R.string.contact_us_key),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // The feedback subject tag is "#ACTIVATIONFAILED" followed by
                        // lastRegisterErrCode when that is non-zero, e.g. code 123 gives
                        // "#ACTIVATIONFAILED123"; for 0 the tag is empty.
                        String subjectTag = "";
                        if (lastRegisterErrCode != 0) {
                            subjectTag = String.format("#ACTIVATIONFAILED%s", ("" + lastRegisterErrCode));
                        }
                        FeedbackForMoreActivity.launchWithSubjectTag(currentActivity, "Product Feedback", "", subjectTag);
                    }
                });
    }

    public void showHaveRegisteredOtherAppDialog(int phoneConfirmAppId, int countAppId) {
        if (!canShowDialog()) {
            TZLog.d(CLASS_NAME, "showHaveRegisteredOtherAppDialog can't show");
            return;
        }
        String otherAppName = "";
        String ownAppName = "";

        // Maps the app id of the existing binding to an app-name string; ids not listed leave the
        // name empty.
        switch (phoneConfirmAppId) {
            case 0:
                otherAppName = activity.getString(R.string.app_name_elrania);
                break;
            case 3:
                otherAppName = activity.getString(R.string.app_name_number);
                break;
            case 5:
                otherAppName = activity.getString(R.string.app_name_telos);
                break;
            case 11:
                otherAppName = activity.getString(R.string.app_name_coverme);
                break;
            case 6:
                otherAppName = activity.getString(R.string.app_name_dingcredit);
                break;
            case 7:
                otherAppName = activity.getString(R.string.app_name_skyvpn);
                break;
            case 8:
                otherAppName = activity.getString(R.string.app_name_godap);
                break;
            default:
                break;
        }

        switch (UrlConstants.appType) {
            case 0:
                ownAppName = activity.getString(R.string.app_name_elrania);
                break;
            case 3:
                ownAppName = activity.getString(R.string.app_name_number);
                break;
            case 5:
                ownAppName = activity.getString(R.string.app_name_telos);
                break;
            default:
                break;
        }

        // countAppId selects the message template; any value other than 2, 1, 4 or 10 leaves it
        // empty, and String.format on an empty template returns an empty message.
        String account_type_string = "";
        if (countAppId == 2) {
            account_type_string = activity.getString(R.string.phone_account_has_been_linked);
        } else if (countAppId == 1) {
            account_type_string = activity.getString(R.string.email_account_has_been_linked);
        } else if (countAppId == 4) {
            account_type_string = activity.getString(R.string.facebook_account_has_been_linked);
        } else if (countAppId == 10) {
            account_type_string = activity.getString(R.string.wechat_account_has_been_linked);
        }
        // The template receives the other and own app names twice each, in that order.
        String message = String.format(account_type_string,
                otherAppName, ownAppName, otherAppName, ownAppName);
        CustomDialog.createOneButtonDialog(activity, activity.getString(R.string.warning),
                message, null, activity.getString(R.string.ok),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
    }

    private boolean canShowDialog() {
        if (activity == null) {
            TZLog.e(CLASS_NAME, "mActivity is null");
            return false;
        }
        if (DTApplication.getInstance().isAppInBackground() == true) {
            TZLog.i(CLASS_NAME, "app is in background");
            return false;
        }
        return true;
    }

    /**
     * OK opens LinkEmailAddressActivity with isFromDialog true and the email; the current activity
     * is fetched again at click time, so it can differ from the context that built the dialog.
     */
    private void showVerifyEmailDialog(final String email, Context context) {
        String message = String.format(context.getString(R.string.verifyemaildialogtext), email);
        CustomDialog.Builder builder = new CustomDialog.Builder(context);
        builder.setTitle(R.string.verifyemaildialogtitle);
        builder.setMessage(message);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
                Intent intent = new Intent(DTApplication.getInstance().getCurrentActivity(),
                        LinkEmailAddressActivity.class);
                intent.putExtra("isFromDialog", true);
                intent.putExtra("email", email);
                DTApplication.getInstance().getCurrentActivity().startActivity(intent);
            }
        });
        builder.setCancelable(true);
        builder.build().show();
    }

    /**
     * Called by onRegisterDevice with the access code the server returned, so device registration
     * runs straight into activation without user input.
     */
    public void activateDevice(int accessCode) {

        if (AccountManager2.getInstance().isConnected()) {
            TZLog.e(CLASS_NAME, "activateDevice this device already activated");
            return;
        }

        TZLog.i(CLASS_NAME, "activateDevice state : " + activationState.toString());
        // A state other than REGISTER_SUCCESS is only logged; the command is still sent.
        if (activationState != ActivationState.REGISTER_SUCCESS) {
            TZLog.e(CLASS_NAME, "activateDevice  activation state invalid");
        }

        activationCmd = createActivationCmd(accessCode);

        // The tag makes onActivate route the reply to handleDeviceActivateResponse.
        activationCmd.setCommandTag(DEVICE_COMMAND_TAG);
        TZLog.d(CLASS_NAME, "activateDevice Activation cmd : "
                + activationCmd.toString());
        TpClient.getInstance().activateDevice(activationCmd);

        setActivationState(ActivationState.ACTIVATING);
        startRestCallTimer();

        if (getActivationType() == ActivationType.FIRST_PHONENUMBER) {
            AnalyticsTracker.getInstance().sendEvent(
                    "activation_new",
                    "activate_device_phone", null, 0L);
        } else if (getActivationType() == ActivationType.EMAIL) {
            AnalyticsTracker.getInstance().sendEvent(
                    "activation_new",
                    "activate_device_email", null, 0L);
        }
    }

    /**
     * activate account from phone number registration
     *
     * @param accessCode
     */
    public void activatePhone(int accessCode) {
        TZLog.i(CLASS_NAME, "activate state : " + activationState.toString());
        // A call while ACTIVATING returns before the dialog is shown, so overlapping submissions
        // are dropped.
        if (activationState == ActivationState.ACTIVATING) {
            TZLog.e(CLASS_NAME,
                    "activate  activation state invalid currentState is activating");
            return;
        }
        showWaitingDialog(R.string.welcome_access_code_to_activation);

        activationCmd = createActivationCmd(accessCode);
        // verifyType 1 goes with a typed code; the call paths in activateByCall and
        // activatePhoneNumberLaterByCall use 2 together with the caller's number.
        activationCmd.verifyType = 1;
        TZLog.d(CLASS_NAME, "activate Activation cmd : "
                + activationCmd.toString());
        TpClient.getInstance().activate(activationCmd);
        setActivationState(ActivationState.ACTIVATING);
        startRestCallTimer();
        AnalyticsTracker.getInstance().sendEvent(
                "activation_new",
                "activate_phone", null, 0L);
    }

    /**
     * Activates with a code received by an incoming call. The waiting dialog is shown first, then
     * the command is chosen by type: first phone reuses createActivationCmd, change, second and
     * later build their own from the stored register command. Each sets verifyType 2 and the
     * caller number; for email, password or other types nothing is sent.
     */
    public void activateByCall(int confirmCode, String fromPhoneNumber) {
        TZLog.i(CLASS_NAME, "activateCall state : " + activationState.toString());
        if (activationState == ActivationState.ACTIVATING) {
            TZLog.e(CLASS_NAME, "activate  activation state invalid currentState is activating");
            return;
        }
        showWaitingDialog(R.string.welcome_access_code_to_activation);
        if (activationType == ActivationType.FIRST_PHONENUMBER) {
            activationCmd = createActivationCmd(confirmCode);
            activationCmd.verifyType = 2;
            activationCmd.callerPhoneNumber = fromPhoneNumber;
            TZLog.d(CLASS_NAME, "activate Activation cmd : " + activationCmd.toString());
            TpClient.getInstance().activate(activationCmd);
            setActivationState(ActivationState.ACTIVATING);
            startRestCallTimer();
            // Analytics labels a and b follow phoneNumberType 1 and 2; other values send no event.
            if (getPhoneNumberType() == 1) {
                AnalyticsTracker.getInstance().sendEvent(
                        "activation_new",
                        "activate_phone_bycall_a", null, 0L);
            } else if (getPhoneNumberType() == 2) {
                AnalyticsTracker.getInstance().sendEvent(
                        "activation_new",
                        "activate_phone_bycall_b", null, 0L);
            }
        } else if (activationType == ActivationType.FISRT_PHONENUMBER_CHANGE) {
            if (replacePhoneCmd == null) {
                TZLog.e(CLASS_NAME, "activatePhoneNumberChange register cmd is null");
                return;
            }
            // The current primary number from getPendingAdInfo becomes oldWholePhoneNumber;
            // without it nothing is sent.
            String oldPhoneNumber = AccountManager2.getInstance().getPendingAdInfo();
            if (oldPhoneNumber == null || oldPhoneNumber.isEmpty()) {
                TZLog.e(CLASS_NAME, "activatePhoneNumberChange oldPhoneNum is null");
                return;
            }
            DTActivateReplacePrimaryPhoneNumberCmd activateCmd = new DTActivateReplacePrimaryPhoneNumberCmd();
            activateCmd.confirmCode = confirmCode;
            activateCmd.verifyType = 2;
            activateCmd.callerPhoneNumber = fromPhoneNumber;
            activateCmd.wholePhoneNumber = replacePhoneCmd.wholePhoneNumber;
            activateCmd.countryCode = replacePhoneCmd.countryCode;
            activateCmd.areaCode = replacePhoneCmd.areaCode;
            activateCmd.oldWholePhoneNumber = oldPhoneNumber;
            TpClient.getInstance().ActivateReplacePrimaryPhoneNumber(activateCmd);
            setActivationState(ActivationState.ACTIVATING);
            startRestCallTimer();
            if (getPhoneNumberType() == 1) {
                AnalyticsTracker.getInstance().sendEvent("activation_new",
                        "activate_phone_change_bycall_a", null, 0L);
            } else if (getPhoneNumberType() == 2) {
                AnalyticsTracker.getInstance().sendEvent("activation_new",
                        "activate_phone_change_bycall_b", null, 0L);
            }
        } else if (activationType == ActivationType.SECOND_PHONENUMBER) {
            if (secondPhoneCmd == null) {
                TZLog.e(CLASS_NAME, "activateSeoncdPhoneNumber register second phone number cmd is null");
                return;
            }
            DTActivatePhoneNumberCmd activateCmd = new DTActivatePhoneNumberCmd();
            activateCmd.areaCode = secondPhoneCmd.areaCode;
            activateCmd.countryCode = secondPhoneCmd.countryCode;
            activateCmd.wholephoneNum = secondPhoneCmd.wholephoneNum;
            activateCmd.confirmCode = confirmCode;
            activateCmd.verifyType = 2;
            activateCmd.callerPhoneNumber = fromPhoneNumber;
            // The second-phone and later branches add simulator, root and SIM country flags; the
            // first-phone branch gets them from createActivationCmd.
            activateCmd.isSimulator = DtUtil.isRunningOnEmulator() ? BOOL.TRUE
                    : BOOL.FALSE;
            activateCmd.isRooted = RootDetector.getInstance().isRooted() ? BOOL.TRUE
                    : BOOL.FALSE;
            activateCmd.simCC = TelephonyUtil.getSimCountryIso();

            TpClient.getInstance().activatePhoneNumber(activateCmd);
            setActivationState(ActivationState.ACTIVATING);
            startRestCallTimer();
            if (getPhoneNumberType() == 1) {
                AnalyticsTracker.getInstance().sendEvent(
                        "activation_new",
                        "activate_second_phone_bycall_a", null, 0L);
            } else if (getPhoneNumberType() == 2) {
                AnalyticsTracker.getInstance().sendEvent(
                        "activation_new",
                        "activate_second_phone_bycall_b", null, 0L);
            }
        } else if (activationType == ActivationType.FISRT_PHONENUMBER_LATER) {
            if (registerPrimaryPhoneNumberCmd == null) {
                TZLog.e(CLASS_NAME, "activatePhoneNumberLater register cmd is null");
                return;
            }
            DTActivatePrimaryPhoneNumberWithFacebookOrDevice phoneLaterActivateCmd = new DTActivatePrimaryPhoneNumberWithFacebookOrDevice();

            phoneLaterActivateCmd.verifyType = 2;
            phoneLaterActivateCmd.confirmCode = confirmCode;
            phoneLaterActivateCmd.callerPhoneNumber = fromPhoneNumber;
            phoneLaterActivateCmd.wholePhoneNumber = registerPrimaryPhoneNumberCmd.wholePhoneNumber;
            phoneLaterActivateCmd.countryCode = registerPrimaryPhoneNumberCmd.countryCode;
            phoneLaterActivateCmd.areaCode = registerPrimaryPhoneNumberCmd.areaCode;
            phoneLaterActivateCmd.type = 0;
            phoneLaterActivateCmd.isSimulator = DtUtil.isRunningOnEmulator() ? BOOL.TRUE : BOOL.FALSE;
            phoneLaterActivateCmd.isRooted = RootDetector.getInstance().isRooted() ? BOOL.TRUE : BOOL.FALSE;
            phoneLaterActivateCmd.simCC = TelephonyUtil.getSimCountryIso();
            TpClient.getInstance().activatePrimaryPhoneNumberWithFacebookOrDevice(phoneLaterActivateCmd);
            setActivationState(ActivationState.ACTIVATING);
            startRestCallTimer();
            if (getPhoneNumberType() == 1) {
                AnalyticsTracker.getInstance().sendEvent(
                        "activation_new",
                        "activate_phone_later_bycall_a", null, 0L);
            } else if (getPhoneNumberType() == 2) {
                AnalyticsTracker.getInstance().sendEvent(
                        "activation_new",
                        "activate_phone_later_bycall_b", null, 0L);
            }
        }
    }

    /**
     * There is no ACTIVATING check here, so each call sends a command and restarts the watchdog.
     */
    public void activatePhoneNumberLater(int accessCode) {

        TZLog.i(CLASS_NAME, "activatePhoneNumberLater accessCode " + accessCode
                + "activateType " + activationType + " activationState " + activationState);

        if (registerPrimaryPhoneNumberCmd == null) {
            TZLog.e(CLASS_NAME, "activatePhoneNumberLater register cmd is null");
            return;
        }

        DTActivatePrimaryPhoneNumberWithFacebookOrDevice phoneLaterActivateCmd = new DTActivatePrimaryPhoneNumberWithFacebookOrDevice();

        phoneLaterActivateCmd.verifyType = 1;
        phoneLaterActivateCmd.confirmCode = accessCode;
        phoneLaterActivateCmd.wholePhoneNumber = registerPrimaryPhoneNumberCmd.wholePhoneNumber;
        phoneLaterActivateCmd.countryCode = registerPrimaryPhoneNumberCmd.countryCode;
        phoneLaterActivateCmd.areaCode = registerPrimaryPhoneNumberCmd.areaCode;
        phoneLaterActivateCmd.type = 0;
        phoneLaterActivateCmd.isSimulator = DtUtil.isRunningOnEmulator() ? BOOL.TRUE : BOOL.FALSE;
        phoneLaterActivateCmd.isRooted = RootDetector.getInstance().isRooted() ? BOOL.TRUE : BOOL.FALSE;
        phoneLaterActivateCmd.simCC = TelephonyUtil.getSimCountryIso();
        TpClient.getInstance().activatePrimaryPhoneNumberWithFacebookOrDevice(phoneLaterActivateCmd);

        showWaitingDialog(R.string.welcome_access_code_to_activation);
        setActivationState(ActivationState.ACTIVATING);
        startRestCallTimer();
        AnalyticsTracker.getInstance().sendEvent(
                "activation_new",
                "activate_phone_later", null, 0L);
    }

    public void activatePhoneNumberLaterByCall(int callAppId, int accessCode, String fromPhoneNumber) {

        TZLog.i(CLASS_NAME, "activatePhoneNumberLaterByCall begin");

        // Without a pending command, one is rebuilt from stored account values: the whole number
        // from getDeviceName, area from getPendingIndex, country from getBluetoothState, and the
        // local number as the last getStatusCode() characters of the whole number. Example:
        // "15551234567" with status code 7 gives local "1234567"; an empty stored number leaves
        // local empty.
        if (registerPrimaryPhoneNumberCmd == null) {
            TZLog.i(CLASS_NAME, "activatePhoneNumberLaterByCall register cmd is null");

            String wholePhoneNum = AccountManager2.getInstance().getDeviceName();
            String localNumber = "";
            if (wholePhoneNum != null && !"".equals(wholePhoneNum)) {
                localNumber = wholePhoneNum.substring(wholePhoneNum.length()
                        - AccountManager2.getInstance().getStatusCode());
            }
            registerPrimaryPhoneNumberCmd = new DTRegisterPrimaryPhoneNumberWithFacebookOrDevice();
            registerPrimaryPhoneNumberCmd.areaCode = AccountManager2.getInstance()
                    .getPendingIndex();
            registerPrimaryPhoneNumberCmd.countryCode = AccountManager2.getInstance()
                    .getBluetoothState();
            registerPrimaryPhoneNumberCmd.localNumber = localNumber;
            registerPrimaryPhoneNumberCmd.wholePhoneNumber = wholePhoneNum;
            int countTimes = accessCodeCounter.getAccessCodeTimes(AccountManager2.getInstance()
                    .getDeviceName());
            registerPrimaryPhoneNumberCmd.reaskActiveCode = countTimes;
            registerPrimaryPhoneNumberCmd.type = 0;
            registerPrimaryPhoneNumberCmd.howToGetCode = 2;
        }

        DTActivatePrimaryPhoneNumberWithFacebookOrDevice phoneLaterActivateCmd = new DTActivatePrimaryPhoneNumberWithFacebookOrDevice();

        phoneLaterActivateCmd.wholePhoneNumber = registerPrimaryPhoneNumberCmd.wholePhoneNumber;
        phoneLaterActivateCmd.countryCode = registerPrimaryPhoneNumberCmd.countryCode;
        phoneLaterActivateCmd.areaCode = registerPrimaryPhoneNumberCmd.areaCode;
        phoneLaterActivateCmd.confirmCode = accessCode;
        phoneLaterActivateCmd.type = 0;

        // callAppId 2 sends verifyType 2 with the caller's number, 1 sends verifyType 1; any other
        // value leaves verifyType at its default.
        if (callAppId == 2) {
            phoneLaterActivateCmd.verifyType = 2;
            phoneLaterActivateCmd.callerPhoneNumber = fromPhoneNumber;
        } else if (callAppId == 1) {
            phoneLaterActivateCmd.verifyType = 1;
        }

        // Goes through TaskManager instead of TpClient, with no waiting dialog, state change or
        // rest-call timer; onActivatePhoneNumberLater2 reports completion to TaskManager with the
        // command cookie.
        BindPhoneNumberLaterTask task = new BindPhoneNumberLaterTask(phoneLaterActivateCmd);
        TaskManager.getInstance().enqueue(task);

        if (getPhoneNumberType() == 1) {
            AnalyticsTracker.getInstance().sendEvent(
                    "activation_new",
                    "activate_phone_later_bycall_a", null, 0L);
        } else if (getPhoneNumberType() == 2) {
            AnalyticsTracker.getInstance().sendEvent(
                    "activation_new",
                    "activate_phone_later_bycall_b", null, 0L);
        }

    }

    public void activatePhoneNumberChange(int accessCode) {

        TZLog.i(CLASS_NAME, "activatePhoneNumberChange accessCode " + accessCode
                + "activateType " + activationType + " activationState " + activationState);

        if (replacePhoneCmd == null) {
            TZLog.e(CLASS_NAME, "activatePhoneNumberChange register cmd is null");
            return;
        }

        // The old primary number from getPendingAdInfo is required; if it is missing nothing is
        // sent and no dialog is shown.
        String oldPhoneNum = AccountManager2.getInstance().getPendingAdInfo();
        if (oldPhoneNum == null || oldPhoneNum.isEmpty()) {
            TZLog.e(CLASS_NAME, "activatePhoneNumberChange oldPhoneNum is null");
            return;
        }

        // verifyType is not set here, so it keeps its default; the call path in activateByCall
        // sets 2.
        DTActivateReplacePrimaryPhoneNumberCmd activateCmd = new DTActivateReplacePrimaryPhoneNumberCmd();
        activateCmd.confirmCode = accessCode;
        activateCmd.wholePhoneNumber = replacePhoneCmd.wholePhoneNumber;
        activateCmd.countryCode = replacePhoneCmd.countryCode;
        activateCmd.areaCode = replacePhoneCmd.areaCode;
        activateCmd.oldWholePhoneNumber = oldPhoneNum;

        activateCmd.isSimulator = DtUtil.isRunningOnEmulator() ? BOOL.TRUE
                : BOOL.FALSE;
        activateCmd.isRooted = RootDetector.getInstance().isRooted() ? BOOL.TRUE
                : BOOL.FALSE;
        activateCmd.simCC = TelephonyUtil.getSimCountryIso();

        TpClient.getInstance().ActivateReplacePrimaryPhoneNumber(activateCmd);

        showWaitingDialog(R.string.welcome_access_code_to_activation);
        setActivationState(ActivationState.ACTIVATING);
        startRestCallTimer();
        AnalyticsTracker.getInstance().sendEvent(
                "activation_new",
                "activate_phone_change", null, 0L);
    }

    /**
     * The address is only logged; the command carries the code, push token and device data, and
     * its reply arrives in onActivateEmail2.
     */
    public void activateEmail2(String emailAddress, int accessCode) {
        TZLog.i(CLASS_NAME, "activate email : " + emailAddress + " confirmCode : " + accessCode);
        showWaitingDialog(R.string.welcome_access_code_to_activation);
        activationCmd = createActivationCmd(accessCode);
        TZLog.i(CLASS_NAME, "activateEmail activation cmd=" + activationCmd.toString());
        TpClient.getInstance().activateEmail(activationCmd);
        setActivationState(ActivationState.ACTIVATING);
        startRestCallTimer();
    }

    public void activateEmailLater2(int accessCode) {
        TZLog.i(CLASS_NAME, "activateEmailLater : " + accessCode);
        // The analytics event is sent before the null check, so it is counted even when nothing is
        // sent.
        AnalyticsTracker.getInstance().sendEvent("activation_new",
                "activate_email_later", null, 0L);
        if (registerEmailLaterCmd == null) {
            TZLog.e(CLASS_NAME, "activateEmailLater regiser email later cmd is null");
            return;
        }
        // Only the address and code come from the caller and the stored command; device flags are
        // read fresh.
        DTActivateEmailLaterCmd activateEmailCmd = new DTActivateEmailLaterCmd();
        activateEmailCmd.emailAddress = registerEmailLaterCmd.emailAddress;
        activateEmailCmd.confirmCode = accessCode;
        activateEmailCmd.isSimulator = DtUtil.isRunningOnEmulator() ? BOOL.TRUE
                : BOOL.FALSE;
        activateEmailCmd.isRooted = RootDetector.getInstance().isRooted() ? BOOL.TRUE
                : BOOL.FALSE;
        activateEmailCmd.simCC = TelephonyUtil.getSimCountryIso();

        TpClient.getInstance().activateEmailLater(activateEmailCmd);

        showWaitingDialog(R.string.welcome_access_code_to_activation);
        startRestCallTimer();
        setActivationState(ActivationState.ACTIVATING);

        TZLog.i(CLASS_NAME, "activateEmailLater : " + activateEmailCmd.toString());
    }

    /**
     * Same as activateEmailLater2 but sent through activateEmailReplace.
     */
    public void activateEmailReplace2(int accessCode) {
        TZLog.i(CLASS_NAME, "activateEmailReplace : " + accessCode);
        AnalyticsTracker.getInstance().sendEvent("activation_new",
                "activate_email_replace", null, 0L);
        if (registerEmailLaterCmd == null) {
            TZLog.e(CLASS_NAME, "activateEmailLater regiser email later cmd is null");
            return;
        }
        DTActivateEmailLaterCmd activateEmailCmd = new DTActivateEmailLaterCmd();
        activateEmailCmd.emailAddress = registerEmailLaterCmd.emailAddress;
        activateEmailCmd.confirmCode = accessCode;
        activateEmailCmd.isSimulator = DtUtil.isRunningOnEmulator() ? BOOL.TRUE
                : BOOL.FALSE;
        activateEmailCmd.isRooted = RootDetector.getInstance().isRooted() ? BOOL.TRUE
                : BOOL.FALSE;
        activateEmailCmd.simCC = TelephonyUtil.getSimCountryIso();

        TpClient.getInstance().activateEmailReplace(activateEmailCmd);

        showWaitingDialog(R.string.welcome_access_code_to_activation);
        startRestCallTimer();
        setActivationState(ActivationState.ACTIVATING);

        TZLog.i(CLASS_NAME, "activateEmailReplace : " + activateEmailCmd.toString());
    }

    public void activateSecondPhoneNumber(int accessCode) {

        TZLog.i(CLASS_NAME, "activateSeoncdPhoneNumber accessCode " + accessCode
                + " activationType " + activationType + " state " + activationState);

        if (secondPhoneCmd == null) {
            TZLog.e(CLASS_NAME, "activateSeoncdPhoneNumber register second phone number cmd is null");
            return;
        }

        // This local variable hides the activationCmd field, so the field that handlePushToken
        // reads is left as it was.
        DTActivatePhoneNumberCmd activationCmd = new DTActivatePhoneNumberCmd();
        activationCmd.areaCode = secondPhoneCmd.areaCode;
        activationCmd.countryCode = secondPhoneCmd.countryCode;
        activationCmd.wholephoneNum = secondPhoneCmd.wholephoneNum;
        activationCmd.confirmCode = accessCode;
        activationCmd.isSimulator = DtUtil.isRunningOnEmulator() ? BOOL.TRUE
                : BOOL.FALSE;
        activationCmd.isRooted = RootDetector.getInstance().isRooted() ? BOOL.TRUE
                : BOOL.FALSE;
        activationCmd.simCC = TelephonyUtil.getSimCountryIso();

        TpClient.getInstance().activatePhoneNumber(activationCmd);
        showWaitingDialog(R.string.welcome_access_code_to_activation);
        setActivationState(ActivationState.ACTIVATING);
        startRestCallTimer();
        AnalyticsTracker.getInstance().sendEvent(
                "activation_new",
                "activate_second_phone", null, 0L);
    }

    public void activatePassword2(String password, int isPrivateNumber) {
        setActivationType(ActivationType.PASSWORD);
        showWaitingDialog(R.string.welcome_access_code_to_activation);

        passwordCmd = new DTActivationPasswardCmd();
        passwordCmd.countryCode = DTSystemContext.getCountryCode();

        passwordCmd.pushMessageToken = PushTokenManager.getInstance()
                .getToken();

        // Maps the push provider string to a numeric type: "1" to 2, "2" to 3, "3" to 4, "5" to 7;
        // any other string leaves the default. createActivationCmd uses the same mapping.
        String pushProvider = PushTokenManager.getInstance().getPushProvider();
        if (pushProvider.equals("1")) {
            passwordCmd.pushProviderType = 2;
        } else if (pushProvider.equals("2")) {
            passwordCmd.pushProviderType = 3;
        } else if (pushProvider.equals("3")) {
            passwordCmd.pushProviderType = 4;
        } else if (pushProvider.equals("5")) {
            passwordCmd.pushProviderType = 7;
        }

        passwordCmd.deviceModel = AccountManager2.getInstance().getVerifiedEmailValue();
        // Long.valueOf throws NumberFormatException when the stored user id is not a number.
        passwordCmd.userId = Long.valueOf(AccountManager2.getInstance().getUserIdValue());
        passwordCmd.deviceName = AccountManager2.getInstance().getShareTextValue();
        passwordCmd.deviceOsVersion = AccountManager2.getInstance().getPhoneTemp();
        passwordCmd.osType = 2;
        passwordCmd.password = password;
        passwordCmd.isPrivateNumber = isPrivateNumber;
        // The password is sent twice: as typed, and percent-encoded by Uri.encode.
        passwordCmd.urlEncodedPwd = Uri.encode(password);
        passwordCmd.clientInfo = DTSystemContext.getClientInfo();

        // No state is set before sending; onActivatePassword sets ACTIVATE_SUCCESS on success.
        TpClient.getInstance().activatePassword(passwordCmd);
        startRestCallTimer();
        AnalyticsTracker.getInstance().sendRoutedEvent(
                "activation_new",
                "activate_password_private_number", String.valueOf(isPrivateNumber), 0L);
    }

    /**
     * tag becomes the command's actionType: requestVoiceCode passes 3, requestSmsCode 4,
     * applyPhoneNumberType 2. The first-phone resend sends the raw count as reaskActiveCode, while
     * the change, later and second flows send count plus one; with a count of 2 the first phone
     * sends 2 and the others 3. Email types are not handled here.
     */
    public void resendAccessCode(boolean isShowWelcome, int tag) {
        if (isShowWelcome) {
            showWaitingDialog(R.string.welcome_bind_phone_to_access);
        }
        if (activationType == ActivationType.FIRST_PHONENUMBER) {
            if (registerCmd == null) {
                TZLog.e(CLASS_NAME, "resendAccessCode mRegisterCmd is null");
                return;
            }
            TZLog.i(CLASS_NAME, "getAccessCodeByType, mRegisterCmd : " + registerCmd.toString());
            int codeTime = accessCodeCounter.getAccessCodeTimes(registerCmd.wholephoneNum);
            TZLog.d(CLASS_NAME, "getAccessCodeByType, resend access code times : " + codeTime
                    + " phoneNumber = " + registerCmd.wholephoneNum);
            registerCmd.reaskActiveCode = codeTime;
            registerCmd.actionType = tag;
            TpClient.getInstance().register(registerCmd);
            setActivationState(ActivationState.REGISTERING);
            startRestCallTimer();
            TZLog.d(CLASS_NAME, "getAccessCodeByType, setSecondApplyCodeTime");
            // Each resend moves secondApplyCodeTime, so getWaitTimeForReport measures from the
            // latest resend.
            setSecondApplyCodeTime(System.currentTimeMillis());
            if (registerCmd.actionType == 2) {
                AnalyticsTracker.getInstance().sendEvent("activation_new",
                        "register_phone_a_call_request", null, 0L);
            } else if (registerCmd.actionType == 3) {
                AnalyticsTracker.getInstance().sendEvent("activation_new",
                        "register_phone_b_voice_request", null, 0L);
            } else if (registerCmd.actionType == 4) {
                AnalyticsTracker.getInstance().sendEvent("activation_new",
                        "register_phone_sms_request", null, 0L);
            }
        } else if (activationType == ActivationType.FISRT_PHONENUMBER_CHANGE) {
            if (replacePhoneCmd == null) {
                TZLog.e(CLASS_NAME, "resendAccessCode mRegisterPhoneNumberChangeCmd is null");
                return;
            }
            int codeTime = accessCodeCounter.getAccessCodeTimes(replacePhoneCmd.wholePhoneNumber);
            TZLog.d(CLASS_NAME, "first phone number change resend access code times : " + codeTime);
            replacePhoneCmd.reaskActiveCode = codeTime + 1;
            replacePhoneCmd.actionType = tag;
            TpClient.getInstance().replaceRegisterPrimaryPhoneNumber(replacePhoneCmd);
            setActivationState(ActivationState.REGISTERING);
            startRestCallTimer();
            setSecondApplyCodeTime(System.currentTimeMillis());
            AnalyticsTracker.getInstance().sendEvent("activation_new",
                    "register_resend_phone_change", null, 0L);
        } else if (activationType == ActivationType.FISRT_PHONENUMBER_LATER) {
            if (registerPrimaryPhoneNumberCmd == null) {
                TZLog.e(CLASS_NAME, "resendAccessCode mRegisterPhoneNumberLaterCmd is null");
                return;
            }
            int codeTime = accessCodeCounter.getAccessCodeTimes(registerPrimaryPhoneNumberCmd.wholePhoneNumber);
            TZLog.d(CLASS_NAME, "first phone number later resend access code times : " + codeTime);
            registerPrimaryPhoneNumberCmd.reaskActiveCode = codeTime + 1;
            registerPrimaryPhoneNumberCmd.actionType = tag;
            TpClient.getInstance().registerPrimaryPhoneNumberWithFacebookOrDevice(registerPrimaryPhoneNumberCmd);
            setActivationState(ActivationState.REGISTERING);
            startRestCallTimer();
            setSecondApplyCodeTime(System.currentTimeMillis());
            AnalyticsTracker.getInstance().sendEvent("activation_new",
                    "register_resend_phone_later", null, 0L);
        } else if (activationType == ActivationType.SECOND_PHONENUMBER) {
            if (secondPhoneCmd == null) {
                TZLog.e(CLASS_NAME, "resendAccessCode mRegisterSecondPhoneNumberCmd is null");
                return;
            }
            int codeTime = accessCodeCounter.getAccessCodeTimes(secondPhoneCmd.wholephoneNum);
            TZLog.d(CLASS_NAME, "second phone number resend access code times : " + codeTime);
            secondPhoneCmd.reaskActiveCode = codeTime + 1;
            secondPhoneCmd.actionType = tag;
            TpClient.getInstance().registerPhoneNumber(secondPhoneCmd);
            setActivationState(ActivationState.REGISTERING);
            startRestCallTimer();
            setSecondApplyCodeTime(System.currentTimeMillis());
            AnalyticsTracker.getInstance().sendEvent("activation_new",
                    "register_resend_second_phone", null, 0L);
        }
    }

    /**
     * Same as resendAccessCode with actionType fixed at 4, plus the two email flows, which send
     * count plus one and no actionType.
     */
    public void resendAccessCodeForCurrentType(boolean isShowWelcome) {
        TZLog.i(CLASS_NAME, "resendAccessCode activateType : " + activationType.toString());
        if (isShowWelcome) {
            showWaitingDialog(R.string.welcome_bind_phone_to_access);
        }
        if (activationType == ActivationType.FIRST_PHONENUMBER) {
            if (registerCmd == null) {
                TZLog.e(CLASS_NAME, "resendAccessCode mRegisterCmd is null");
                return;
            }
            int codeTime = accessCodeCounter.getAccessCodeTimes(registerCmd.wholephoneNum);
            TZLog.d(CLASS_NAME, "resendAccessCode, resend access code times : " + codeTime
                    + " phoneNumber = " + registerCmd.wholephoneNum);
            registerCmd.reaskActiveCode = codeTime;
            registerCmd.actionType = 4;
            TpClient.getInstance().register(registerCmd);
            setActivationState(ActivationState.REGISTERING);
            startRestCallTimer();
            TZLog.d(CLASS_NAME, "resendAccessCode, setSecondApplyCodeTime");
            setSecondApplyCodeTime(System.currentTimeMillis());
            AnalyticsTracker.getInstance().sendEvent("activation_new",
                    "register_resend_phone", null, 0L);
        } else if (activationType == ActivationType.FISRT_PHONENUMBER_LATER) {
            if (registerPrimaryPhoneNumberCmd == null) {
                TZLog.e(CLASS_NAME, "resendAccessCode mRegisterPhoneNumberLaterCmd is null");
                return;
            }
            int codeTime = accessCodeCounter.getAccessCodeTimes(registerPrimaryPhoneNumberCmd.wholePhoneNumber);
            TZLog.d(CLASS_NAME, "first phone number later resend access code times : " + codeTime);
            registerPrimaryPhoneNumberCmd.reaskActiveCode = codeTime + 1;
            registerPrimaryPhoneNumberCmd.actionType = 4;
            TpClient.getInstance().registerPrimaryPhoneNumberWithFacebookOrDevice(registerPrimaryPhoneNumberCmd);
            setActivationState(ActivationState.REGISTERING);
            startRestCallTimer();
            setSecondApplyCodeTime(System.currentTimeMillis());
            AnalyticsTracker.getInstance().sendEvent("activation_new",
                    "register_resend_phone_later", null, 0L);
        } else if (activationType == ActivationType.FISRT_PHONENUMBER_CHANGE) {
            if (replacePhoneCmd == null) {
                TZLog.e(CLASS_NAME, "resendAccessCode mRegisterPhoneNumberChangeCmd is null");
                return;
            }
            int codeTime = accessCodeCounter.getAccessCodeTimes(replacePhoneCmd.wholePhoneNumber);
            TZLog.d(CLASS_NAME, "first phone number change resend access code times : " + codeTime);
            replacePhoneCmd.reaskActiveCode = codeTime + 1;
            replacePhoneCmd.actionType = 4;
            TpClient.getInstance().replaceRegisterPrimaryPhoneNumber(replacePhoneCmd);
            setActivationState(ActivationState.REGISTERING);
            startRestCallTimer();
            setSecondApplyCodeTime(System.currentTimeMillis());
            AnalyticsTracker.getInstance().sendEvent("activation_new",
                    "register_resend_phone_change", null, 0L);
        } else if (activationType == ActivationType.SECOND_PHONENUMBER) {
            if (secondPhoneCmd == null) {
                TZLog.e(CLASS_NAME, "resendAccessCode mRegisterSecondPhoneNumberCmd is null");
                return;
            }
            int codeTime = accessCodeCounter.getAccessCodeTimes(secondPhoneCmd.wholephoneNum);
            TZLog.d(CLASS_NAME, "second phone number resend access code times : " + codeTime);
            secondPhoneCmd.reaskActiveCode = codeTime + 1;
            secondPhoneCmd.actionType = 4;
            TpClient.getInstance().registerPhoneNumber(secondPhoneCmd);
            setActivationState(ActivationState.REGISTERING);
            startRestCallTimer();
            setSecondApplyCodeTime(System.currentTimeMillis());
            AnalyticsTracker.getInstance().sendEvent("activation_new",
                    "register_resend_second_phone", null, 0L);
        } else if (activationType == ActivationType.EMAIL_LATER) {
            if (registerEmailLaterCmd == null) {
                TZLog.e(CLASS_NAME, "resendAccessCode mRegisterEmailLaterCmd is null");
                return;
            }
            int codeTime = accessCodeCounter.getAccessCodeTimes(registerEmailLaterCmd.emailAddress);
            TZLog.d(CLASS_NAME, "Email later resend access code times : " + codeTime);
            registerEmailLaterCmd.reaskAccessCode = codeTime + 1;
            TpClient.getInstance().registerEmailLater(registerEmailLaterCmd);
            setActivationState(ActivationState.REGISTERING);
            startRestCallTimer();
            setSecondApplyCodeTime(System.currentTimeMillis());
            AnalyticsTracker.getInstance().sendEvent("activation_new",
                    "register_resend_email_later", null, 0L);
        } else if (activationType == ActivationType.EMAIL) {
            if (registerEmailCmd == null) {
                TZLog.e(CLASS_NAME, "resendAccessCode mRegisterEmailCmd is null");
                return;
            }
            int codeTime = accessCodeCounter.getAccessCodeTimes(registerEmailCmd.email);
            TZLog.d(CLASS_NAME, "Email later resend access code times : " + codeTime);
            registerEmailCmd.reaskActiveCode = codeTime + 1;
            TpClient.getInstance().registerEmail(registerEmailCmd);
            setActivationState(ActivationState.REGISTERING);
            startRestCallTimer();
            setSecondApplyCodeTime(System.currentTimeMillis());
            AnalyticsTracker.getInstance().sendEvent("activation_new",
                    "register_resend_email", null, 0L);
        }
    }

    /**
     * Arms the ten-minute call listener, records the request time, starts VoiceActivationManager,
     * then resends with actionType 3 and no waiting dialog.
     */
    public void requestVoiceCode() {
        startCallListenerTimer(600000L);
        SharedPreferencesUtilCallId.saveCallRequestTime(System.currentTimeMillis());
        VoiceActivationManager.getInstance().startVoiceActivation();
        resendAccessCode(false, 3);
    }

    public void requestSmsCode() {
        TZLog.i(CLASS_NAME, "smsRequest cmd is " + registerCmd);
        // Does nothing before any registration (INIT) or after a successful activation.
        if (activationState == ActivationState.ACTIVATE_SUCCESS || activationState == ActivationState.INIT) {
            return;
        }
        // A first-phone command is checked before the type. Listeners hear onRegister(true) right
        // after the resend is sent, without waiting for the server's reply.
        if (registerCmd != null) {
            resendAccessCode(false, 4);
            for (int i = 0; i < listeners.size(); ++i) {
                ((ActivationListener) listeners.get(i)).onRegister(true);
            }
        } else {
            // The other phone flows resend and hand listeners a locally made response with error
            // code 0; the second-phone branch reuses onRegisterPhoneNumberLater.
            if (activationType == ActivationType.FISRT_PHONENUMBER_LATER) {
                if (registerPrimaryPhoneNumberCmd != null) {
                    resendAccessCode(false, 4);
                    DTRegisterPhoneNumberResponse response = new DTRegisterPhoneNumberResponse();
                    response.setErrorCode(0);
                    for (int i = 0; i < listeners.size(); ++i) {
                        ((ActivationListener) listeners.get(i)).onRegisterPhoneNumberLater(response);
                    }
                }
            } else if (activationType == ActivationType.FISRT_PHONENUMBER_CHANGE) {
                if (replacePhoneCmd != null) {
                    resendAccessCode(false, 4);
                    DTReplaceRegisterPrimaryPhoneNumberResponse response = new DTReplaceRegisterPrimaryPhoneNumberResponse();
                    response.setErrorCode(0);
                    for (int i = 0; i < listeners.size(); ++i) {
                        ((ActivationListener) listeners.get(i)).onRegisterPhoneNumberChange(response);
                    }
                }
            } else if (activationType == ActivationType.SECOND_PHONENUMBER) {
                if (secondPhoneCmd != null) {
                    resendAccessCode(false, 4);
                    DTRegisterPhoneNumberResponse response = new DTRegisterPhoneNumberResponse();
                    response.setErrorCode(0);
                    for (int i = 0; i < listeners.size(); ++i) {
                        ((ActivationListener) listeners.get(i)).onRegisterPhoneNumberLater(response);
                    }
                }
            }
        }
    }

    /**
     * Routes by tag after stopping the watchdog: device replies keep the waiting dialog because
     * onRegisterDevice goes on to activateDevice on success, while phone replies dismiss it.
     */
    public void onRegister2(DTRegisterResponse response) {
        stopRestCallTimer();
        if (response.getCommandTag() == DEVICE_COMMAND_TAG) {
            onRegisterDevice(response);
            return;
        }
        dismissWaitingDialog();
        onRegisterFirstPhoneNumber(response);
    }

    public void onRegisterEmail2(DTRestCallBase restCall) {

        TZLog.i(CLASS_NAME, "onRegisterEmailResponse : " + restCall.toString() + " activationType " + activationType);
        dismissWaitingDialog();
        stopRestCallTimer();
        // Replies arriving after the type changed away from EMAIL are dropped, after the timer and
        // dialog were already cleared.
        if (activationType != ActivationType.EMAIL) {
            TZLog.e(CLASS_NAME, "onRegisterEmailResponse current activation type is not email ignore it");
            return;
        }
        if (restCall.getErrCode() == 0) {
            if (registerEmailCmd == null) {
                setRegisteredAccount("");
                TZLog.e(CLASS_NAME, "onRegisterEmailResponse register email cmd is null");
                setActivationState(ActivationState.REGISTER_FAIL);
                AnalyticsTracker.getInstance().sendEvent("activation_new",
                        "register_email_failed", null, 0L);
                return;
            }
            // After counting, a count of exactly 1 marks this as the first code request and
            // records firstApplyCodeTime.
            accessCodeCounter.addBindPhoneNumber(registerEmailCmd.email);
            setRegisteredAccount(registerEmailCmd.email);
            if (accessCodeCounter.getAccessCodeTimes(registerEmailCmd.email) == 1) {
                setFirstApplyCodeTime(System.currentTimeMillis());
            }
            // Polling for verification starts, and the address is saved as unverified for the
            // check timer.
            startQueryingEmailValidateTimer();
            AccountManager2.getInstance().saveUnverifiedEmail(
                    registerEmailCmd.email);
            for (int i = 0; i < listeners.size(); i++) {
                ((ActivationListener) listeners.get(i)).onRegisterEmail(true);
            }
            setActivationState(ActivationState.REGISTER_SUCCESS);
            AnalyticsTracker.getInstance().sendEvent(
                    "activation_new",
                    "register_email_success", null, 0L);
            lastRegisterTime = System.currentTimeMillis();
        } else if (restCall.getErrCode() == 60220) {
            if (registerEmailCmd != null) {
                showAccountExistDialog(2, registerEmailCmd.email);
            }
        } else {
            // Every other error sets REGISTER_FAIL. 60108, 60109 and 60110 each show their own
            // dialog, 60095 shows the code-limit dialog and 60023 shows the generic error dialog.
            setActivationState(ActivationState.REGISTER_FAIL);
            if (restCall.getErrCode() == 60108) {
                AnalyticsTracker.getInstance().sendEvent(
                        "activation_new",
                        "register_email_failed", String.valueOf(60108), 0L);
                showEmailServerDownDialog();
            } else if (restCall.getErrCode() == 60109) {
                AnalyticsTracker.getInstance().sendEvent(
                        "activation_new",
                        "register_email_failed", String.valueOf(60109), 0L);
                showInvalidEmailDialog();
            } else if (restCall.getErrCode() == 60110) {
                AnalyticsTracker.getInstance().sendEvent(
                        "activation_new",
                        "register_email_failed", String.valueOf(60110), 0L);
                showQQEmailDialog();
            } else if (restCall.getErrCode() == 60095) {
                showActivationCodeSendLimitDialog();
            } else if (restCall.getErrCode() == 60023) {
                BindPhoneWarningDialogs.showGenericErrorDialog(activity);
            } else {
                AnalyticsTracker.getInstance().sendEvent(
                        "activation_new",
                        "register_email_failed", String.valueOf(restCall.getErrCode()), 0L);
                showFailedToSendVerificationEmailDialog();
            }
        }
    }

    public void onRegisterEmailReplace(DTRestCallBase restCall) {
        TZLog.i(CLASS_NAME, "onRegisterEmailReplaceResponse : " + restCall.toString());
        stopRestCallTimer();
        dismissWaitingDialog();
        // On success the address is counted and polling starts, but it is not saved as unverified,
        // unlike onRegisterEmailLater2.
        if (restCall.getErrCode() == 0) {
            if (registerEmailLaterCmd == null) {
                TZLog.e(CLASS_NAME, "onRegisterEmailReplaceResponse register email later cmd is null");
                return;
            }
            AnalyticsTracker.getInstance().sendEvent("activation_new",
                    "register_email_replace_success", null, 0L);
            accessCodeCounter.addBindPhoneNumber(registerEmailLaterCmd.emailAddress);
            setRegisteredAccount(registerEmailLaterCmd.emailAddress);
            setActivationState(ActivationState.REGISTER_SUCCESS);
            lastRegisterTime = System.currentTimeMillis();
            if (accessCodeCounter.getAccessCodeTimes(registerEmailLaterCmd.emailAddress) == 1) {
                setFirstApplyCodeTime(System.currentTimeMillis());
            }
            startQueryingEmailValidateTimer();
        } else {
            if (restCall.getErrCode() == 60109) {
                AnalyticsTracker.getInstance().sendEvent(
                        "activation_new",
                        "register_email_replace_failed", String.valueOf(60109), 0L);
                showInvalidEmailDialog();
            } else if (restCall.getErrCode() == 60095) {
                showActivationCodeSendLimitDialog();
            } else if (restCall.getErrCode() == 60110) {
                AnalyticsTracker.getInstance().sendEvent(
                        "activation_new",
                        "register_email_replace_failed", String.valueOf(60110), 0L);
                showQQEmailDialog();
            } else {
                AnalyticsTracker.getInstance().sendEvent(
                        "activation_new",
                        "register_email_replace_failed", String.valueOf(restCall.getErrCode()), 0L);
                showFailedToSendAccessCodeDialog();
            }
            setActivationState(ActivationState.REGISTER_FAIL);
        }
        // Listeners get onRegisterEmailLater for both outcomes, except when the success path
        // returned early on a null command.
        for (int i = 0; i < listeners.size(); i++) {
            ((ActivationListener) listeners.get(i))
                    .onRegisterEmailLater(restCall);
        }
    }

    public void onRegisterEmailLater2(final DTRestCallBase restCall) {

        TZLog.i(CLASS_NAME, "onRegisterEmailLaterResponse : " + restCall.toString());
        stopRestCallTimer();
        dismissWaitingDialog();
        if (restCall.getErrCode() == 0) {
            if (registerEmailLaterCmd == null) {
                TZLog.e(CLASS_NAME, "onRegisterEmailLaterResponse register email later cmd is null");
                return;
            }
            AnalyticsTracker.getInstance().sendEvent("activation_new",
                    "register_email_later_success", null, 0L);
            accessCodeCounter.addBindPhoneNumber(registerEmailLaterCmd.emailAddress);
            setRegisteredAccount(registerEmailLaterCmd.emailAddress);
            setActivationState(ActivationState.REGISTER_SUCCESS);
            lastRegisterTime = System.currentTimeMillis();
            // Saving the address as unverified lets the email check timer find it later with
            // cookie 101.
            AccountManager2.getInstance().saveUnverifiedEmail(registerEmailLaterCmd.emailAddress);
            if (accessCodeCounter.getAccessCodeTimes(registerEmailLaterCmd.emailAddress) == 1) {
                setFirstApplyCodeTime(System.currentTimeMillis());
            }
            startQueryingEmailValidateTimer();
        } else {
            if (restCall.getErrCode() == 60109) {
                AnalyticsTracker.getInstance().sendEvent(
                        "activation_new",
                        "register_email_later_failed", String.valueOf(60109), 0L);
                showInvalidEmailDialog();
            } else if (restCall.getErrCode() == 60095) {
                showActivationCodeSendLimitDialog();
            } else if (restCall.getErrCode() == 60110) {
                AnalyticsTracker.getInstance().sendEvent(
                        "activation_new",
                        "register_email_later_failed", String.valueOf(60110), 0L);
                showQQEmailDialog();
            } else {
                AnalyticsTracker.getInstance().sendEvent(
                        "activation_new",
                        "register_email_later_failed", String.valueOf(restCall.getErrCode()), 0L);
                showFailedToSendAccessCodeDialog();
            }
            setActivationState(ActivationState.REGISTER_FAIL);
        }
        for (int i = 0; i < listeners.size(); i++) {
            ((ActivationListener) listeners.get(i))
                    .onRegisterEmailLater(restCall);
        }
    }

    public void onRegisterPhoneNumberLater2(final DTRegisterPhoneNumberResponse restCall) {

        TZLog.i(CLASS_NAME, "onRegisterPhoneNumberLaterResponse : "
                + restCall.toString());
        stopRestCallTimer();
        dismissWaitingDialog();
        if (restCall.getErrCode() == 0) {
            if (registerPrimaryPhoneNumberCmd == null) {
                TZLog.e(CLASS_NAME, "onRegisterPhoneNumberLaterResponse mRegisterPhoneNumberLaterCmd is null");
                return;
            }
            AnalyticsTracker.getInstance().sendEvent("activation_new",
                    "register_phone_later_success", null, 0L);
            // Success records how the code will arrive and the registered account before counting.
            setHowToGetCode(restCall.howToGetAccessCode);
            setActivationState(ActivationState.REGISTER_SUCCESS);
            setRegisteredAccount(registerPrimaryPhoneNumberCmd.wholePhoneNumber);
            // Counts the request unless it is an initial request (actionType 1) for a type-1
            // number; resends with actionType 4 always count. Example: actionType 1 with type 2 is
            // counted, actionType 1 with type 1 is not, and a call request reply with actionType 2
            // is not.
            if (restCall.actionType == 4
                    || (restCall.actionType == 1
                    && restCall.phoneNumberType != 1)) {
                accessCodeCounter.addBindPhoneNumber(registerPrimaryPhoneNumberCmd.wholePhoneNumber);
            }
            // The number type is taken only from the initial request's reply.
            if (restCall.actionType == 1) {
                setPhoneNumberType(restCall.phoneNumberType);
            }
            if (restCall.phoneNumberType == 1) {
                AnalyticsTracker.getInstance().sendEvent("activation_new",
                        "register_phonenum_later_type_a", null, 0L);
            } else if (restCall.phoneNumberType == 2) {
                AnalyticsTracker.getInstance().sendEvent("activation_new",
                        "register_phonenum_later_type_b", null, 0L);
            } else if (restCall.phoneNumberType == 3) {
                AnalyticsTracker.getInstance().sendEvent("activation_new",
                        "register_phonenum_later_type_c", null, 0L);
            }
            lastRegisterTime = System.currentTimeMillis();
            if (accessCodeCounter.getAccessCodeTimes(registerPrimaryPhoneNumberCmd.wholePhoneNumber) == 1) {
                setFirstApplyCodeTime(System.currentTimeMillis());
            }
            // apply different phoneNumberType
            applyPhoneNumberType(restCall.phoneNumberType,
                    restCall.callerIdLength, restCall.maskCallPhoneNumber);
            // A type-1 number returns before listeners run, because applyPhoneNumberType has
            // already sent the call request and opened the verify screen.
            if (restCall.phoneNumberType == 1) {
                return;
            }
        } else {
            if (restCall.getErrCode() == 60095) {
                showActivationCodeSendLimitDialog();
            } else if (restCall.getErrCode() == 60330) {
                ActivationUtil.handleRegisterError(restCall.getErrCode(), activity);
            } else if (restCall.getErrCode() == 60331) {
                ActivationUtil.handleRegisterError(restCall.getErrCode(), activity);
            } else {
                showFailedToSendAccessCodeDialog();
            }
            setActivationState(ActivationState.REGISTER_FAIL);
            AnalyticsTracker.getInstance().sendEvent("activation_new",
                    "register_phone_later_failed", String.valueOf(restCall.getErrCode()), 0L);
        }
        // Listeners are told only while the stored command's actionType is 1 or 4; after
        // applyPhoneNumberType's resend sets it to 2, replies to that call request stay silent.
        if (registerPrimaryPhoneNumberCmd != null
                && (registerPrimaryPhoneNumberCmd.actionType == 1 || registerPrimaryPhoneNumberCmd.actionType == 4)) {
            for (int i = 0; i < listeners.size(); i++) {
                ((ActivationListener) listeners.get(i)).onRegisterPhoneNumberLater(restCall);
            }
        }
    }

    public void onRegisterPhoneNumberChange2(final DTReplaceRegisterPrimaryPhoneNumberResponse restCall) {
        TZLog.i(CLASS_NAME, "onRegisterPhoneNumberChangeResponse : " + restCall.toString());
        stopRestCallTimer();
        dismissWaitingDialog();
        if (restCall.getErrCode() == 0) {
            if (replacePhoneCmd == null) {
                TZLog.e(CLASS_NAME, "onRegisterPhoneNumberChangeResponse mRegisterPhoneNumberChangeCmd is null");
                return;
            }
            AnalyticsTracker.getInstance().sendEvent("activation_new",
                    "register_phone_change_success", null, 0L);
            setHowToGetCode(restCall.howgetActiveCode);
            setActivationState(ActivationState.REGISTER_SUCCESS);
            setRegisteredAccount(replacePhoneCmd.wholePhoneNumber);
            // Same counting rule as the later flow: resends with actionType 4 count, and initial
            // requests count unless the number is type 1.
            if (restCall.actionType == 4
                    || (restCall.actionType == 1
                    && restCall.phoneNumberType != 1)) {
                accessCodeCounter.addBindPhoneNumber(replacePhoneCmd.wholePhoneNumber);
            }
            lastRegisterTime = System.currentTimeMillis();
            if (restCall.actionType == 1) {
                setPhoneNumberType(restCall.phoneNumberType);
            }
            if (restCall.phoneNumberType == 1) {
                AnalyticsTracker.getInstance().sendEvent("activation_new",
                        "register_phone_change_type_a_success", null, 0L);
            } else if (restCall.phoneNumberType == 2) {
                AnalyticsTracker.getInstance().sendEvent("activation_new",
                        "register_phone_change_type_b_success", null, 0L);
            } else if (restCall.phoneNumberType == 3) {
                AnalyticsTracker.getInstance().sendEvent("activation_new",
                        "register_phone_change_type_c_success", null, 0L);
            }
            if (accessCodeCounter.getAccessCodeTimes(replacePhoneCmd.wholePhoneNumber) == 1) {
                setFirstApplyCodeTime(System.currentTimeMillis());
            }
            // apply different phoneNumberType
            applyPhoneNumberType(restCall.phoneNumberType,
                    restCall.callerIdLength, restCall.maskCallPhoneNumber);
            // A type-1 number returns before listeners, as in onRegisterPhoneNumberLater2.
            if (restCall.phoneNumberType == 1) {
                return;
            }
        } else {
            if (restCall.getErrCode() == 60095) {
                showActivationCodeSendLimitDialog();
            } else if (restCall.getErrCode() == 60330) {
                ActivationUtil.handleRegisterError(restCall.getErrCode(), activity);
            } else if (restCall.getErrCode() == 60331) {
                ActivationUtil.handleRegisterError(restCall.getErrCode(), activity);
            } else {
                showFailedToSendAccessCodeDialog();
            }
            setActivationState(ActivationState.REGISTER_FAIL);
            AnalyticsTracker.getInstance().sendEvent("activation_new",
                    "register_phone_change_failed", String.valueOf(restCall.getErrCode()), 0L);
        }
        // Only actionType 1 or 4 of the stored replace command reaches listeners.
        if (replacePhoneCmd != null
                && (replacePhoneCmd.actionType == 1 || replacePhoneCmd.actionType == 4)) {
            for (int i = 0; i < listeners.size(); i++) {
                ((ActivationListener) listeners.get(i)).onRegisterPhoneNumberChange(restCall);
            }
        }
    }

    public void onRegisterSecondPhoneNumber(final DTRegisterPhoneNumberResponse phoneResponse) {
        TZLog.i(CLASS_NAME, "onRegisterSecondPhoneNumber response : "
                + phoneResponse.toString());
        stopRestCallTimer();
        dismissWaitingDialog();

        if (phoneResponse.getErrCode() == 0) {
            if (secondPhoneCmd == null) {
                TZLog.e(CLASS_NAME, "onRegisterSecondPhoneNumber register second phone number cmd is null");
                return;
            }
            AnalyticsTracker.getInstance().sendEvent("activation_new",
                    "register_second_phone_SUCCESS", null, 0L);
            setHowToGetCode(phoneResponse.howToGetAccessCode);
            setActivationState(ActivationState.REGISTER_SUCCESS);
            setRegisteredAccount(secondPhoneCmd.wholephoneNum);
            // Same counting rule as the other phone flows.
            if (phoneResponse.actionType == 4
                    || (phoneResponse.actionType == 1
                    && phoneResponse.phoneNumberType != 1)) {
                accessCodeCounter.addBindPhoneNumber(secondPhoneCmd.wholephoneNum);
            }
            lastRegisterTime = System.currentTimeMillis();
            if (phoneResponse.actionType == 1) {
                setPhoneNumberType(phoneResponse.phoneNumberType);
            }
            if (phoneResponse.phoneNumberType == 1) {
                AnalyticsTracker.getInstance().sendEvent("activation_new",
                        "register_phone_second_type_a_success", null, 0L);
            } else if (phoneResponse.phoneNumberType == 2) {
                AnalyticsTracker.getInstance().sendEvent("activation_new",
                        "register_phone_second_type_b_success", null, 0L);
            } else if (phoneResponse.phoneNumberType == 3) {
                AnalyticsTracker.getInstance().sendEvent("activation_new",
                        "register_phone_second_type_c_success", null, 0L);
            }
            if (accessCodeCounter.getAccessCodeTimes(secondPhoneCmd.wholephoneNum) == 1) {
                setFirstApplyCodeTime(System.currentTimeMillis());
            }
            // apply different phoneNumberType
            applyPhoneNumberType(phoneResponse.phoneNumberType,
                    phoneResponse.callerIdLength, phoneResponse.maskCallPhoneNumber);
            if (phoneResponse.phoneNumberType == 1) {
                return;
            }
        } else {
            // On failure the state stays REGISTERING; the dialog is chosen by error code.
            if (phoneResponse.getErrCode() == 60095) {
                showActivationCodeSendLimitDialog();
            } else if (phoneResponse.getErrCode() == 60330) {
                ActivationUtil.handleRegisterError(phoneResponse.getErrCode(), activity);
            } else if (phoneResponse.getErrCode() == 60331) {
                ActivationUtil.handleRegisterError(phoneResponse.getErrCode(), activity);
            } else {
                showFailedToSendAccessCodeDialog();
            }
            AnalyticsTracker.getInstance().sendEvent("activation_new",
                    "register_second_phone_FAILED", String.valueOf(phoneResponse.getErrCode()), 0L);
        }

        // Second-number listeners are told through onRegisterPhoneNumberLater, and only for
        // actionType 1 or 4.
        if (secondPhoneCmd != null && (secondPhoneCmd.actionType == 1 || secondPhoneCmd.actionType == 4)) {
            for (int i = 0; i < listeners.size(); i++) {
                ((ActivationListener) listeners.get(i)).onRegisterPhoneNumberLater(phoneResponse);
            }
        }
    }

    private void onRegisterFirstPhoneNumber(DTRegisterResponse response) {
        TZLog.i(CLASS_NAME, "onRegisterFirstPhoneNumber response: " + response.toString());
        boolean isSuccess = false;
        if (response.getErrCode() == 0) {
            if (registerCmd == null) {
                TZLog.e(CLASS_NAME, "onRegisterFirstPhoneNumber registerCmd is null");
                return;
            }
            setActivationState(ActivationState.REGISTER_SUCCESS);
            // howToGetCode goes into Global.ServerResponseHowToGetCode here, not into the
            // howToGetCode field the other flows use.
            Global.ServerResponseHowToGetCode = response.howToGetCode;
            TZLog.i(CLASS_NAME, "onRegister response : " + response.toString());
            // Same counting rule as the other phone flows.
            if (response.actionType == 4
                    || (response.actionType == 1
                    && response.phoneNumberType != 1)) {
                accessCodeCounter.addBindPhoneNumber(registerCmd.wholephoneNum);
            }
            if (response.actionType == 1) {
                setPhoneNumberType(response.phoneNumberType);
            }
            if (response.phoneNumberType == 1) {
                AnalyticsTracker.getInstance().sendEvent("activation_new",
                        "register_phonenum_type_a", null, 0L);
            } else if (response.phoneNumberType == 2) {
                AnalyticsTracker.getInstance().sendEvent("activation_new",
                        "register_phonenum_type_b", null, 0L);
            } else if (response.phoneNumberType == 3) {
                AnalyticsTracker.getInstance().sendEvent("activation_new",
                        "register_phonenum_type_c", null, 0L);
            }
            setRegisteredAccount(registerCmd.wholephoneNum);
            lastRegisterTime = System.currentTimeMillis();
            int getCodeCount = accessCodeCounter.getAccessCodeTimes(registerCmd.wholephoneNum);
            TZLog.d(CLASS_NAME, "onRegisterFirstPhoneNumber, phoneNumber:" + registerCmd.wholephoneNum + ", applyAccessCodeCount:" + getCodeCount);
            if (getCodeCount == 1) {
                setFirstApplyCodeTime(System.currentTimeMillis());
            }
            int phoneNumType = response.phoneNumberType;
            // apply different phoneNumberType
            applyPhoneNumberType(response.phoneNumberType, response.callerIdLength,
                    response.maskCallPhoneNumber);
            // A type-1 number returns before listeners; applyPhoneNumberType has already requested
            // the call.
            if (phoneNumType == 1) {
                return;
            }
            isSuccess = true;
        } else {
            AnalyticsTracker.getInstance().sendEvent("activation_new",
                    "register_phone_failed", String.valueOf(response.getErrCode()), 0L);
            setActivationState(ActivationState.REGISTER_FAIL);
            // A failed call request (actionType 2) returns with REGISTER_FAIL, no dialog and
            // registeredAccount unchanged.
            if (registerCmd != null && registerCmd.actionType == 2) {
                return;
            }
            if (response.getErrCode() == 60095) {
                showActivationCodeSendLimitDialog();
            } else if (response.getErrCode() == 60220) {
                if (registerCmd != null) {
                    showAccountExistDialog(1, registerCmd.wholephoneNum);
                }
            } else if (response.getErrCode() == 60330) {
                ActivationUtil.handleRegisterError(response.getErrCode(), activity);
            } else if (response.getErrCode() == 60331) {
                ActivationUtil.handleRegisterError(response.getErrCode(), activity);
            } else {
                showFailedToSendAccessCodeDialog();
            }
            setRegisteredAccount("");
        }

        // Listeners hear only replies to the initial request (actionType 1), with isSuccess false
        // on failure.
        if (registerCmd != null && registerCmd.actionType == 1) {
            for (int i = 0; i < listeners.size(); i++) {
                ((ActivationListener) listeners.get(i)).onRegister(isSuccess);
            }
        }
    }

    public void onRegisterDevice(DTRegisterResponse response) {
        TZLog.i(CLASS_NAME, "onRegister device response: " + response.toString());
        // Saved for both outcomes, so the failed dialog's feedback tag reflects the latest device
        // registration.
        lastRegisterErrCode = response.getErrCode();
        if (response.getErrCode() == 0) {
            setActivationState(ActivationState.REGISTER_SUCCESS);
            if (getActivationType() == ActivationType.FIRST_PHONENUMBER) {
                AnalyticsTracker.getInstance().sendEvent(
                        "activation_new",
                        "register_device_phone_success", null, 0L);
            } else if (getActivationType() == ActivationType.EMAIL) {
                AnalyticsTracker.getInstance().sendEvent(
                        "activation_new",
                        "register_device_email_success", null, 0L);
            }
            // Chains straight into activation with the server-returned code; the waiting dialog
            // stays up until onActivate dismisses it.
            activateDevice(response.getReturnedAccessCode());
        } else {
            // Failure dismisses the dialog, sets REGISTER_FAIL, posts DeviceActiveEvent with the
            // error code and shows the activation-failed dialog.
            dismissWaitingDialog();
            setActivationState(ActivationState.REGISTER_FAIL);
            EventBus.getDefault().post(
                    new DeviceActiveEvent(null, response.getErrCode()));
            showActivationFailedDialog();
            if (getActivationType() == ActivationType.FIRST_PHONENUMBER) {
                AnalyticsTracker.getInstance().sendEvent(
                        "activation_new",
                        "register_device_phone_failed", String.valueOf(response.getErrCode()), 0L);
            } else if (getActivationType() == ActivationType.EMAIL) {
                AnalyticsTracker.getInstance().sendEvent(
                        "activation_new",
                        "register_device_email_failed", String.valueOf(response.getErrCode()), 0L);
            }
        }
    }

    private void onUnverifiedEmailTimer() {
        checkUnverifiedEmailNow();
    }

    /**
     * Polls the unverified email saved in AccountManager2, using cookie 101 so
     * onQueryEmailValidated accepts the reply whatever the tag; an empty stored email stops the
     * timer, and an outstanding query skips this tick.
     */
    public void checkUnverifiedEmailNow() {
        String unverifiedEmail = AccountManager2.getInstance().getUnverifiedEmail();
        if (!unverifiedEmail.isEmpty() && emailQuerying == false) {
            emailQuerying = true;
            queryEmailValidated2(unverifiedEmail, 101);
        } else if (unverifiedEmail.isEmpty()) {
            stopUnverifiedEmailTimer();
        }
    }

    /**
     * The checkActivatedUser request got no reply within 35 seconds.
     */
    private void handleCheckActivatedUserTimer() {
        TZLog.d(CLASS_NAME, "handlerCheckActivatedUserTimer");
        this.dismissWaitingDialog();
        showResponseUnreachedDialog();
    }

    /**
     * Each tick sends a query with cookie 0 for the current email type. The count advances on
     * every tick, sent or not, and at 20 the timer stops; tick 20 raises the count to 20 and ends
     * polling.
     */
    private void onQueryEmailTimer() {
        TZLog.d(CLASS_NAME, "handleQueryEmailValidateTimer activatin type " + activationType);
        if (getActivationType() == ActivationType.EMAIL) {
            if (registerEmailCmd != null && queryEmailCount < 20) {
                emailQuerying = true;
                queryEmailValidated2(registerEmailCmd.email, 0);
            }
        } else if (getActivationType() == ActivationType.EMAIL_LATER) {
            if (registerEmailLaterCmd != null && queryEmailCount < 20) {
                emailQuerying = true;
                queryEmailValidated2(registerEmailLaterCmd.emailAddress, 0);
            }
        }
        ++queryEmailCount;
        if (queryEmailCount >= 20) {
            TZLog.d(CLASS_NAME, "stop query eamil validate timer ");
            stopQueryingEmailValidateTimer();
        }
    }

    /**
     * help method
     */
    private DTActivationCmd createActivationCmd(int accessCode) {
        DTActivationCmd activationCmd = new DTActivationCmd(accessCode,
                PushTokenManager.getInstance().getToken());
        // Same push provider mapping as activatePassword2: "1" to 2, "2" to 3, "3" to 4, "5" to 7,
        // others keep the default.
        String pushProvider = PushTokenManager.getInstance().getPushProvider();
        if (pushProvider.equals("1")) {
            activationCmd.pushServerProviderType = 2;
        } else if (pushProvider.equals("2")) {
            activationCmd.pushServerProviderType = 3;
        } else if (pushProvider.equals("3")) {
            activationCmd.pushServerProviderType = 4;
        } else if (pushProvider.equals("5")) {
            activationCmd.pushServerProviderType = 7;
        }
        activationCmd.simCC = TelephonyUtil.getSimCountryIso();
        activationCmd.isSimulator = DtUtil.isRunningOnEmulator();
        activationCmd.isRooted = RootDetector.getInstance().isRooted() ? BOOL.TRUE
                : BOOL.FALSE;
        activationCmd.clientInfo = DTSystemContext.getClientInfo();

        return activationCmd;
    }

    /**
     * Shared bookkeeping runs before routing: on success state, counter reset, account clear,
     * cleanup when switching and push token upload; on failure ACTIVATE_FAIL. The tag then sends
     * the reply to the device or phone handler.
     */
    public void onActivate(DTActivationResponse response) {
        TZLog.i(CLASS_NAME, "onActivate response: " + response.toString());
        dismissWaitingDialog();
        stopRestCallTimer();

        if (response.getErrCode() == 0) {
            setActivationState(ActivationState.ACTIVATE_SUCCESS);
            accessCodeCounter.reset();
            setRegisteredAccount("");
            if (switchingAccount) {
                LocalAccountCleaner.clean();
            }
            // handlePushToken uses and then clears activationCmd, so it must run before another
            // activation reuses the field.
            handlePushToken(response);
        } else {
            setActivationState(ActivationState.ACTIVATE_FAIL);
        }
        if (response.getCommandTag() == DEVICE_COMMAND_TAG) {
            handleDeviceActivateResponse(response);
            return;
        }
        handlePhoneActivateResponse(response);
    }

    private void handleDeviceActivateResponse(DTActivationResponse response) {
        TZLog.i(CLASS_NAME, "onActivate device response: " + response.toString());
        // Device registration ends here for both outcomes.
        deviceRegistering = false;
        if (response.getErrCode() == 0) {
            SharedPreferencesUtil.saveIsNewUser(true);
            SharedPreferencesUtil.saveIsNewRegisterUser(true);

            if (activationType == ActivationType.FIRST_PHONENUMBER) {
                // The SMS observer runs for 120000 ms, two minutes, only when the device flow
                // started from the first-phone type.
                SMSContentObserverMgr.getInstance().startObserverTimer(120000L);
            }
            // When a first-phone command exists, its area, country, whole number and local number
            // length are copied into AccountManager2.
            if (registerCmd != null) {
                AccountManager2.getInstance().setPendingIndex(registerCmd.areaCode);
                AccountManager2.getInstance().setBluetoothState((short) registerCmd.countryCode);
                AccountManager2.getInstance().setDeviceName(registerCmd.wholephoneNum);
                AccountManager2.getInstance().setStatusCode((short) registerCmd.localPhoneNumber.length());
            }

            AccountManager2.getInstance().setUserId2(String.valueOf(response.userID));
            AccountManager2.getInstance().setElraniaId(String.valueOf(response.publicUserID));
            AccountManager2.getInstance().setConnected(true);
            TZLog.d(CLASS_NAME, "onActivateDevice activate country code : "
                    + (int) AccountManager2.getInstance().getBluetoothState());
            AccountManager2.getInstance().setRingState(AccountManager2.getInstance().getBluetoothState());
            AccountManager2.getInstance().setCallStatus(4);
            MyProfileManager.saveProfileWithCountryAndUpload(response.userID, response.publicUserID, AccountManager2.getInstance().getBluetoothState());
            SharedPreferencesUtil.SaveLocalProptiesForActivation();
            TZLog.d(CLASS_NAME, "activated deivice id " + TpClient.getInstance().getDeviceId());

            FirebaseTracker.INSTANCE.logLogin("device", true);

            // A positive deviceBaseId sets the binding and registered flags and both
            // follower-message flags to true.
            if (response.deviceBaseId > 0) {
                TZLog.i(CLASS_NAME, "onActivatePhoneNumber not the first device join velmo rest the flag");
                AccountManager2.getInstance().setBindingFlag(true);
                SharedPreferencesUtil.SaveFlagOfSentActivedMsgToFollowers(true);
                AccountManager2.getInstance().setRegisteredEnabled(true);
                SharedPreferencesUtil.SaveFlagOfSentSecondActivedMsgToFollowersKey(true);
            }
            AccountManager2.getInstance().saveActivatedDeviceId(TpClient.getInstance().getDeviceId());
            AccountManager2.getInstance().saveActivatedDeviceTime(System.currentTimeMillis());

            if (getActivationType() == ActivationType.FIRST_PHONENUMBER) {
                if (registerCmd == null) {
                    TZLog.e(CLASS_NAME, "onActivate device register cmd is null");
                } else {
                    if (registerCmd.wholephoneNum == null) {
                        TZLog.e(CLASS_NAME, "onActivateDevice phone number is null");
                    } else {
                        TZLog.d(CLASS_NAME, "onActivateDevice set unverified phone number : " + registerCmd.wholephoneNum);
                        AccountManager2.getInstance().saveUnverifiedPhone(registerCmd.wholephoneNum);
                        AnalyticsTracker.getInstance().sendEvent(
                                "activation_new",
                                "activate_device_phone_success",
                                null, 0L);
                    }
                }
            } else if (getActivationType() == ActivationType.EMAIL) {
                if (registerEmailCmd != null) {
                    AccountManager2.getInstance().saveUnverifiedEmail(
                            registerEmailCmd.email);
                    AnalyticsTracker.getInstance().sendEvent(
                            "activation_new",
                            "activate_device_email_success",
                            null, 0L);
                } else {
                    TZLog.e(CLASS_NAME, "onActivateDevice register email cmd is null");
                }
            } else {
                TZLog.e(CLASS_NAME, "onActivateDevice invalid activaiton type");
            }

            // Starts the repeating check of the stored unverified email after a successful device
            // activation.
            startEmailCheckTimer();
            for (int i = 0; i < listeners.size(); i++) {
                ((ActivationListener) listeners.get(i)).onActivateDevice(response);
            }
        } else {
            showActivationFailedDialog();
            AnalyticsTracker.getInstance().sendEvent(
                    "activation_new",
                    "activate_device_failed", null, 0L);

            FirebaseTracker.INSTANCE.logLogin("device", false);
        }

        // DeviceActiveEvent is posted for both outcomes, with the response and its error code.
        EventBus.getDefault().post(
                new DeviceActiveEvent(response, response.getErrCode()));
    }

    private void handlePhoneActivateResponse(DTActivationResponse response) {
        TZLog.i(CLASS_NAME, "onActivatePhoneNumber : " + response.toString());
        if (response.getErrCode() == 0) {
            TZLog.d(CLASS_NAME, "onActivatePhoneNumber -- isSwitchVelmoAccount:" + isSwitchingAccount());
            // While switching accounts, FIRST_PHONENUMBER takes its numbers from
            // registerPrimaryPhoneNumberCmd and returns early if it is null;
            // FISRT_PHONENUMBER_CHANGE unbinds the old primary number before binding the new one.
            // Other types save nothing in this branch.
            if (isSwitchingAccount()) {
                if (activationType == ActivationType.FIRST_PHONENUMBER) {
                    TZLog.d(CLASS_NAME, "onActivatePhoneNumber -- FIRST_PHONENUMBER");
                    if (registerPrimaryPhoneNumberCmd == null) {
                        TZLog.e(CLASS_NAME, "mRegisterPhoneNumberLaterCmd cmd is null");
                        return;
                    }
                    GroupServiceManager.getInstance().notifyPhoneNumberBind(registerPrimaryPhoneNumberCmd.wholePhoneNumber);
                    saveActivationInfo(response.userID, response.publicUserID,
                            registerPrimaryPhoneNumberCmd.areaCode, registerPrimaryPhoneNumberCmd.countryCode,
                            registerPrimaryPhoneNumberCmd.localNumber, registerPrimaryPhoneNumberCmd.wholePhoneNumber);
                } else if (activationType == ActivationType.FISRT_PHONENUMBER_CHANGE) {
                    if (replacePhoneCmd == null) {
                        TZLog.e(CLASS_NAME, "mRegisterPhoneNumberChangeCmd cmd is null");
                        return;
                    }
                    TZLog.d(CLASS_NAME, "onActivatePhoneNumber -- FISRT_PHONENUMBER_CHANGE");
                    GroupServiceManager.getInstance().notifyPhoneNumberUnbind(AccountManager2.getInstance().getPendingAdInfo());
                    GroupServiceManager.getInstance().notifyPhoneNumberBind(replacePhoneCmd.wholePhoneNumber);
                    saveActivationInfo(response.userID, response.publicUserID,
                            replacePhoneCmd.areaCode, replacePhoneCmd.countryCode,
                            "" + replacePhoneCmd.localNumber, replacePhoneCmd.wholePhoneNumber);
                }
            } else {
                // Without switching, the first-phone command is required; its numbers are saved,
                // then group services are told the number is activated.
                if (registerCmd == null) {
                    TZLog.e(CLASS_NAME, "onActivatePhoneNumber register cmd is null");
                    return;
                }
                AnalyticsTracker.getInstance().sendEvent(
                        "activation_new",
                        "activate_phone_success", null, 0L);
                FirebaseTracker.INSTANCE.logLogin("phoneNumber", true);
                saveActivationInfo(response.userID, response.publicUserID, registerCmd.areaCode,
                        registerCmd.countryCode, "" + registerCmd.localPhoneNumber, registerCmd.wholephoneNum);
                GroupServiceManager.getInstance().notifySelfPhoneNumberActivated();
            }

            switchingAccount = false;

            // deviceBaseId above 0 sets the binding and follower flags to true; otherwise the
            // binding flag and the first follower flag are set to false.
            if (response.deviceBaseId > 0) {
                TZLog.i(CLASS_NAME, "onActivatePhoneNumber not the first device join velmo rest the flag");
                AccountManager2.getInstance().setBindingFlag(true);
                SharedPreferencesUtil.SaveFlagOfSentActivedMsgToFollowers(true);
                AccountManager2.getInstance().setRegisteredEnabled(true);
                SharedPreferencesUtil.SaveFlagOfSentSecondActivedMsgToFollowersKey(true);
            } else {
                AccountManager2.getInstance().setBindingFlag(false);
                SharedPreferencesUtil.SaveFlagOfSentActivedMsgToFollowers(false);
            }

            EventBus.getDefault().post(new VoiceActivateEvent());
            for (int i = 0; i < listeners.size(); i++) {
                ((ActivationListener) listeners.get(i)).onActivatePhoneNumber(response);
            }
            AccountManager2.getInstance().setConnected(true);

            // After a phone activation the type becomes SECOND_PHONENUMBER and all commands are
            // cleared, so the getters return empty values until a new flow starts.
            setActivationType(ActivationType.SECOND_PHONENUMBER);
            clearRegisterCmds();
        } else if (response.getErrCode() == 60220) {
            EventBus.getDefault().post(new VoiceActivateEvent());
            if (registerCmd != null) {
                showPhoneExistDialog(registerCmd.wholephoneNum);
            } else if (registerPrimaryPhoneNumberCmd != null) {
                showPhoneExistDialog(registerPrimaryPhoneNumberCmd.wholePhoneNumber);
            } else if (replacePhoneCmd != null) {
                showPhoneExistDialog(replacePhoneCmd.wholePhoneNumber);
            }
        } else {
            EventBus.getDefault().post(new VoiceActivateEvent());
            AnalyticsTracker.getInstance().sendEvent(
                    "activation_new",
                    "activate_phone_failed",
                    String.valueOf(response.getErrCode()), 0L);

            FirebaseTracker.INSTANCE.logLogin("phoneNumber", false);

            Activity currentActivity = DTApplication.getInstance().getCurrentActivity();
            // When the verify screen is in front, the attached activity is passed to error
            // handling instead.
            if (currentActivity != null && (currentActivity instanceof VerifyPhoneNumberActivity)) {
                currentActivity = activity;
            }
            // Listeners hear the failure only when handleActivationError returns false.
            if (!ActivationUtil.handleActivationError(response.getErrCode(), currentActivity)) {
                for (int i = 0; i < listeners.size(); i++) {
                    ((ActivationListener) listeners.get(i)).onActivatePhoneNumber(response);
                }
            }
        }
    }

    /**
     * Shows the dialog now when a foreground activity other than VerifyPhoneNumberActivity is
     * current, otherwise enqueues it with DialogManager; the DialogShower ignores the activity it
     * is given.
     */
    public void showPhoneExistDialog(final String phoneNumber) {
        DialogShower dialogShower = new DialogShower() {
            @Override
            public void showDialog(Activity activity) {
                showAccountExistDialog(1, phoneNumber);
            }
        };
        DTActivity dTActivity = DTApplication.getInstance().getCurrentActivity();
        if (dTActivity != null && !DTApplication.getInstance().isAppInBackground()
                && !(dTActivity instanceof VerifyPhoneNumberActivity)) {
            dialogShower.showDialog(dTActivity);
        } else {
            DialogManager.getInstance().enqueue(dialogShower);
        }
    }


    /**
     * Clears unverified email and phone, then writes identity and number into AccountManager2:
     * area code to pending and poll index, country to bluetooth and ring state, whole number to
     * device name and pending ad info, local length to status code and ad state value, and call
     * status 1.
     */
    private void saveActivationInfo(long userId, long publicId, int areaCode, int countryCode, String localNum, String wholeNum) {
        AccountManager2.getInstance().saveUnverifiedEmail("");
        AccountManager2.getInstance().saveUnverifiedPhone("");
        AccountManager2.getInstance().setUserId2(String.valueOf(userId));
        AccountManager2.getInstance().setElraniaId(String.valueOf(publicId));
        AccountManager2.getInstance().setConnected(true);
        AccountManager2.getInstance().setPendingIndex(areaCode);
        AccountManager2.getInstance().setPollIndex(areaCode);
        AccountManager2.getInstance().setBluetoothState((short) countryCode);
        AccountManager2.getInstance().setDeviceName(wholeNum);
        AccountManager2.getInstance().setRingState((short) countryCode);
        AccountManager2.getInstance().setPendingAdInfo(wholeNum);
        AccountManager2.getInstance().setStatusCode((short) localNum.length());
        AccountManager2.getInstance().setAdStateValue((short) localNum.length());
        AccountManager2.getInstance().setCallStatus(1);
        MyProfileManager.refreshProfileCountry(userId, publicId, (short) countryCode);
        SharedPreferencesUtil.SaveLocalProptiesForActivation();
    }

    /**
     * Failure does not set ACTIVATE_FAIL; both outcomes post ActivatePasswordEvent with the
     * response.
     */
    public void onActivatePassword(DTActivationResponse response) {
        dismissWaitingDialog();
        stopRestCallTimer();
        if (response.getErrCode() == 0) {
            AnalyticsTracker.getInstance().sendEvent("activate", "activate_password_success", null, 0L);
            FirebaseTracker.INSTANCE.logLogin("password", true);
            TZLog.i(CLASS_NAME, "onActivatePassword " + response);
            AccountManager2.getInstance().saveUnverifiedEmail("");
            AccountManager2.getInstance().saveUnverifiedPhone("");
            AccountManager2.getInstance().setUserId2(String.valueOf(response.userID));
            AccountManager2.getInstance().setElraniaId(String.valueOf(response.publicUserID));
            AccountManager2.getInstance().setConnected(true);
            AccountManager2.getInstance().setRingState(AccountManager2.getInstance().getBluetoothState());
            MyProfileManager.savePasswordActivationProfile(response.userID, response.publicUserID,
                    AccountManager2.getInstance().getBluetoothState());
            setActivationState(ActivationState.ACTIVATE_SUCCESS);
            ActivatePasswordEvent event = new ActivatePasswordEvent();
            event.setResponse(response);
            EventBus.getDefault().post(event);
            return;
        }
        AnalyticsTracker.getInstance().sendEvent("activate", "activate_password_failed", null, 0L);
        FirebaseTracker.INSTANCE.logLogin("password", false);
        ActivationUtil.handleActivationError(response.getErrCode(), activity);
        ActivatePasswordEvent event = new ActivatePasswordEvent();
        event.setResponse(response);
        EventBus.getDefault().post(event);
    }

    public void onActivateSecondPhoneNumber2(DTRestCallBase restCall) {
        TZLog.i(CLASS_NAME, "onActivateSecondPhoneNumber response : " + restCall.toString());
        stopRestCallTimer();
        dismissWaitingDialog();

        if (restCall.getErrCode() == 0) {
            if (secondPhoneCmd == null) {
                TZLog.e(CLASS_NAME, "register second phone number cmd is null");
                return;
            }
            // The second number's area, country and whole number go into setters separate from
            // those of the primary number.
            AccountManager2.getInstance().setIntervalIndex(secondPhoneCmd.areaCode);
            AccountManager2.getInstance().setFlagOne((short) secondPhoneCmd.countryCode);
            AccountManager2.getInstance().setAdwordsCampaign(secondPhoneCmd.wholephoneNum);
            int pollIndex = secondPhoneCmd.areaCode;
            int countryCode = secondPhoneCmd.countryCode;
            // Local length is the whole length minus the digits of the country code, minus the
            // digits of the area code when it is positive. Example: "14155551234" (11 characters),
            // country 1, area 415 gives 11 - 1 - 3 = 7.
            int statusCode = secondPhoneCmd.wholephoneNum.length() - String.valueOf(countryCode).length();
            if (pollIndex > 0) {
                statusCode -= String.valueOf(pollIndex).length();
            }
            TZLog.d(CLASS_NAME, "onActivateSecondPhoneNumber countryCode " + countryCode
                    + " areaCode " + pollIndex + " localNumLen " + statusCode);
            AccountManager2.getInstance().setAdStatus((short) statusCode);
            ActivationSyncer.syncSecondPhoneActivation();
            SharedPreferencesUtil.SaveLocalProptiesForLinkSecondPhone();
            AccountManager2.getInstance().setRegisteredEnabled(false);
            SharedPreferencesUtil.SaveFlagOfSentSecondActivedMsgToFollowersKey(false);
            GroupServiceManager.getInstance().notifyPhoneNumberBind(secondPhoneCmd.wholephoneNum);
            setActivationState(ActivationState.ACTIVATE_SUCCESS);
            AnalyticsTracker.getInstance().sendEvent(
                    "activation_new",
                    "activate_second_phone_success", null, 0L);
            clearRegisterCmds();
            accessCodeCounter.reset();
            setRegisteredAccount("");
            EventBus.getDefault().post(new VoiceActivateEvent());
            for (int i = 0; i < listeners.size(); i++) {
                ((ActivationListener) listeners.get(i))
                        .onActivateSecondPhoneNumber(restCall);
            }

        } else {
            EventBus.getDefault().post(new VoiceActivateEvent());
            setActivationState(ActivationState.ACTIVATE_FAIL);
            AnalyticsTracker.getInstance()
                    .sendEvent(
                            "activation_new",
                            "activate_second_phone_failed",
                            String.valueOf(restCall.getErrCode()), 0L);
            // Listeners hear the failure only when handleActivationError returns false.
            if (!ActivationUtil.handleActivationError(restCall.getErrCode(), activity)) {
                for (int i = 0; i < listeners.size(); i++) {
                    ((ActivationListener) listeners.get(i))
                            .onActivateSecondPhoneNumber(restCall);
                }
            }
        }
    }

    public void onActivatePhoneNumberLater2(DTRestCallBase restCall) {
        TZLog.i(CLASS_NAME, "onActivatePhoneNumberLaterResponse " + restCall.toString()
                + " activationType " + activationType + " state " + activationState);

        stopRestCallTimer();
        dismissWaitingDialog();
        // TaskManager is told the task for this cookie is done before anything else, for failures
        // as well as success.
        TaskManager.getInstance().onTaskDone(restCall.getCommandCookie(), true);
        if (restCall.getErrCode() == 0) {
            TZLog.i(CLASS_NAME, "response success");
            if (registerPrimaryPhoneNumberCmd == null) {
                TZLog.e(CLASS_NAME, "onActivatePhoneNumberLaterResponse register cmd is null");
                return;
            }
            AnalyticsTracker.getInstance().sendEvent("activation_new",
                    "activate_phone_later_success", null, 0L);
            AccountManager2.getInstance().saveUnverifiedPhone("");
            // With an empty caller id list, the all-anonymous flag is saved as false.
            if (ToolsForCallerIdSetting.getCallerIdList().length == 0) {
                AccountManager2.getInstance().saveIsAllAnonymous(false);
            }
            int pollIndex = registerPrimaryPhoneNumberCmd.areaCode;
            AccountManager2.getInstance().setPollIndex(pollIndex);
            int countryCode = registerPrimaryPhoneNumberCmd.countryCode;
            AccountManager2.getInstance().setRingState((short) countryCode);
            AccountManager2.getInstance().setPendingAdInfo(registerPrimaryPhoneNumberCmd.wholePhoneNumber);
            // Same local length formula as the second number: whole length minus country digits,
            // minus area digits when the area code is positive.
            int localNumLen = registerPrimaryPhoneNumberCmd.wholePhoneNumber.length()
                    - String.valueOf(countryCode).length();
            if (pollIndex > 0) {
                localNumLen -= String.valueOf(pollIndex).length();
            }
            TZLog.d(CLASS_NAME, "onActivatePhoneNumberLaterResponse countryCode " + countryCode
                    + " areaCode " + pollIndex + " localNumLen " + localNumLen);
            AccountManager2.getInstance().setAdStateValue((short) localNumLen);
            // Coming from the UNBIND state, private numbers suspended while unbound are
            // unsuspended before the bind type becomes BINDED.
            if (AccountManager2.getInstance().getSendCount() == BindType.UNBIND) {
                TZLog.i(CLASS_NAME, "onActivatePhoneNumberLaterResponse from unbind status unSuspendAllPrivateNumberWhenBinded ");
                DtUtil.unSuspendAllPrivateNumberWhenBinded();
            }
            AccountManager2.getInstance().setBindType(BindType.BINDED);

            ActivationSyncer.syncPhoneActivation();
            SharedPreferencesUtil.SaveLocalProptiesForActivation();

            AccountManager2.getInstance().setBindingFlag(false);
            SharedPreferencesUtil.SaveFlagOfSentActivedMsgToFollowers(false);

            GroupServiceManager.getInstance().notifyPhoneNumberBind(registerPrimaryPhoneNumberCmd.wholePhoneNumber);
            clearRegisterCmds();
            setActivationState(ActivationState.ACTIVATE_SUCCESS);
            DialInNumberManager.requestDialInNum0();
            accessCodeCounter.reset();
            sendActivatePhoneLaterBroadcast();
            setRegisteredAccount("");
            AccountManager2.getInstance().setCallStatus(1);
            EventBus.getDefault().post(new ActivateLaterEvent());
        } else {
            TZLog.i(CLASS_NAME, "response failed, errorcode = " + restCall.getErrCode());
            setActivationState(ActivationState.ACTIVATE_FAIL);
            AnalyticsTracker.getInstance()
                    .sendEvent(
                            "activation_new",
                            "activate_phone_later_failed",
                            String.valueOf(restCall.getErrCode()), 0L);
        }
        // VoiceActivateEvent and listeners run for both outcomes, except when the success path
        // returned early on a null command.
        EventBus.getDefault().post(new VoiceActivateEvent());
        for (int i = 0; i < listeners.size(); i++) {
            ((ActivationListener) listeners.get(i))
                    .onActivatePhoneNumberLater(restCall);
        }
    }

    public void onActivatePhoneNumberChange2(DTRestCallBase restCall) {
        TZLog.i(CLASS_NAME, "onActivatePhoneNumberChangeResponse " + restCall.toString()
                + " activationType " + activationType + " state " + activationState);

        stopRestCallTimer();
        dismissWaitingDialog();
        if (restCall.getErrCode() == 0) {
            if (replacePhoneCmd == null) {
                TZLog.e(CLASS_NAME, "onActivatePhoneNumberChangeResponse register cmd is null");
                return;
            }
            // Group services unbind the old primary number, still held in pending ad info, before
            // binding the new one.
            GroupServiceManager.getInstance().notifyPhoneNumberUnbind(AccountManager2.getInstance().getPendingAdInfo());
            GroupServiceManager.getInstance().notifyPhoneNumberBind(replacePhoneCmd.wholePhoneNumber);
            AccountManager2.getInstance().saveUnverifiedPhone("");
            int pollIndex = replacePhoneCmd.areaCode;
            AccountManager2.getInstance().setPollIndex(pollIndex);
            int countryCode = replacePhoneCmd.countryCode;
            AccountManager2.getInstance().setRingState((short) countryCode);
            // The caller number is updated only when it equals the old primary; this must run
            // before setPendingAdInfo below overwrites the old number.
            if (AccountManager2.getInstance().getCallerWholeNumber().equals(AccountManager2.getInstance().getPendingAdInfo())) {
                AccountManager2.getInstance().saveCallerWholeNumber(replacePhoneCmd.wholePhoneNumber);
            }
            AccountManager2.getInstance().setPendingAdInfo(replacePhoneCmd.wholePhoneNumber);
            // Same local length formula as the later flow.
            int localNumLen = replacePhoneCmd.wholePhoneNumber.length()
                    - String.valueOf(countryCode).length();
            if (pollIndex > 0) {
                localNumLen -= String.valueOf(pollIndex).length();
            }
            TZLog.d(CLASS_NAME, "onActivatePhoneNumberChangeResponse countryCode " + countryCode
                    + " areaCode " + pollIndex + " localNumLen " + localNumLen);
            AccountManager2.getInstance().setAdStateValue((short) localNumLen);
            ActivationSyncer.syncPhoneActivation();
            SharedPreferencesUtil.SaveLocalProptiesForActivation();
            AccountManager2.getInstance().setBindingFlag(false);
            SharedPreferencesUtil.SaveFlagOfSentActivedMsgToFollowers(false);

            clearRegisterCmds();
            setActivationState(ActivationState.ACTIVATE_SUCCESS);
            AnalyticsTracker.getInstance().sendEvent(
                    "activation_new",
                    "activate_phone_change_success", null, 0L);
            DialInNumberManager.requestDialInNum0();
            accessCodeCounter.reset();
            sendActivatePhoneLaterBroadcast();
            setRegisteredAccount("");
        } else {
            setActivationState(ActivationState.ACTIVATE_FAIL);
            AnalyticsTracker.getInstance()
                    .sendEvent(
                            "activation_new",
                            "activate_phone_change_failed",
                            String.valueOf(restCall.getErrCode()), 0L);
        }
        EventBus.getDefault().post(new VoiceActivateEvent());
        for (int i = 0; i < listeners.size(); i++) {
            ((ActivationListener) listeners.get(i))
                    .onActivatePhoneNumberChange(restCall);
        }
    }

    /**
     * Also sent after a primary number change.
     */
    public final void sendActivatePhoneLaterBroadcast() {
        TZLog.d(CLASS_NAME, "sendActivatePhoneLaterBroadcast");
        Intent intent = new Intent();
        intent.setAction(BroadcastAction.ACTIVATE_PHONE_NUMBER_LATER);
        DTApplication.getInstance().sendBroadcast(intent);
    }

    public void onActivateEmailLater2(final DTRestCallBase restCall) {
        TZLog.i(CLASS_NAME, "onActivateEmailLaterResponse : " + restCall.toString());
        stopRestCallTimer();
        dismissWaitingDialog();
        if (restCall.getErrCode() == 0) {
            if (registerEmailLaterCmd == null) {
                TZLog.e(CLASS_NAME, "onActivateEmailLaterResponse register email later cmd is null");
                return;
            }
            // Both email timers stop, since the address is now activated.
            stopQueryingEmailValidateTimer();
            stopUnverifiedEmailTimer();

            accessCodeCounter.reset();
            setRegisteredAccount("");
            AccountManager2.getInstance().saveUnverifiedEmail("");
            // Lower-casing with Locale.US gives the same result whatever the device locale is.
            String mailAddress = registerEmailLaterCmd.emailAddress.toLowerCase(Locale.US);
            AccountManager2.getInstance().saveActivatedEmail(mailAddress);
            AccountManager2.getInstance().setDinRecommended(false);
            SharedPreferencesUtil.SaveFlagOfSentEmailActivedMsgToFollowersKey(false);
            // Coming from UNBIND, suspended private numbers are unsuspended before the bind type
            // becomes BINDED.
            if (AccountManager2.getInstance().getSendCount() == BindType.UNBIND) {
                TZLog.i(CLASS_NAME, "onActivateEmailLaterResponse from unbind status unSuspendAllPrivateNumberWhenBinded ");
                DtUtil.unSuspendAllPrivateNumberWhenBinded();
            }
            AccountManager2.getInstance().setBindType(BindType.BINDED);

            ActivationSyncer.syncEmailActivation();

            setActivationState(ActivationState.ACTIVATE_SUCCESS);
            AnalyticsTracker.getInstance().sendEvent("activation_new",
                    "activate_email_later_success", null, 0L);
            DTApplication.getInstance().sendBroadcast(new Intent(BroadcastAction.ACTIVATE_EMAIL_LATER));
            AccountManager2.getInstance().setCallStatus(3);
            EventBus.getDefault().post(new ActivateLaterEvent());
            for (int i = 0; i < listeners.size(); i++) {
                ((ActivationListener) listeners.get(i)).onActivateEmailLater(restCall);
            }

        } else {
            setActivationState(ActivationState.ACTIVATE_FAIL);
            AnalyticsTracker.getInstance()
                    .sendEvent(
                            "activation_new",
                            "activate_email_later_failed",
                            String.valueOf(restCall.getErrCode()), 0L);
            // Listeners hear the failure only when handleActivationError returns false.
            if (!ActivationUtil.handleActivationError(restCall.getErrCode(), activity)) {
                for (int i = 0; i < listeners.size(); i++) {
                    ((ActivationListener) listeners.get(i)).onActivateEmailLater(restCall);
                }
            }
        }
    }

    /**
     * Uploads only when the last activation command carried a non-empty push token, and clears
     * activationCmd whenever it was set.
     */
    private void handlePushToken(DTRestCallBase response) {
        if (activationCmd != null) {
            if (activationCmd.pushMsgToken != null
                    && !activationCmd.pushMsgToken.isEmpty()) {
                PushTokenManager.getInstance().uploadToken(response);
            }
            activationCmd = null;
        }
    }

    public void onActivateForAccountKit(DTActivateAccountKitResponse response) {
        TZLog.i(CLASS_NAME, "onActivateForAccountKit response: " + response.toString());
        dismissWaitingDialog();
        stopRestCallTimer();

        if (response.getErrCode() == 0) {
            setActivationState(ActivationState.ACTIVATE_SUCCESS);
            AnalyticsTracker.getInstance().sendRoutedEvent("accountKit",
                    "account_kit_activate_success", null, 0L);
            setRegisteredAccount("");
            if (switchingAccount) {
                LocalAccountCleaner.clean();
            }

            handlePushToken(response);
            AccountManager2.getInstance().saveUnverifiedEmail("");
            AccountManager2.getInstance().saveUnverifiedPhone("");
            AccountManager2.getInstance().setUserId2(String.valueOf(response.userID));
            AccountManager2.getInstance().setElraniaId(String.valueOf(response.elraniaID));
            AccountManager2.getInstance().setConnected(true);
            AccountManager2.getInstance().setCallStatus(7);
            MyProfileManager.updateProfileCountry(response.userID, response.elraniaID, (short) response.countryCode);
            SharedPreferencesUtil.SaveLocalProptiesForActivation();

            // A positive device_base_msg_id sets the binding, registered and email flags and all
            // three follower-message flags to true.
            if (response.device_base_msg_id > 0) {
                TZLog.i(CLASS_NAME, "onActivateForAccountKit not the first device join velmo rest the flag");
                AccountManager2.getInstance().setBindingFlag(true);
                SharedPreferencesUtil.SaveFlagOfSentActivedMsgToFollowers(true);
                AccountManager2.getInstance().setRegisteredEnabled(true);
                SharedPreferencesUtil.SaveFlagOfSentSecondActivedMsgToFollowersKey(true);
                AccountManager2.getInstance().setDinRecommended(true);
                SharedPreferencesUtil.SaveFlagOfSentEmailActivedMsgToFollowersKey(true);
            }

            for (int i = 0; i < listeners.size(); ++i) {
                ((ActivationListener) this.listeners.get(i)).onActivateAccountKit(response);
            }
        } else {
            // 60220 shows the account-exist dialog with an empty account; other errors show the
            // activation-failed dialog only when handleActivationError returns false, and
            // listeners are told only on success.
            if (response.getErrCode() == 60220) {
                setActivationState(ActivationState.ACTIVATE_FAIL);
                showAccountExistDialog(1, "");
                AnalyticsTracker.getInstance().sendRoutedEvent("accountKit",
                        "account_kit_activate_fail", null, 0L);
            } else {
                AnalyticsTracker.getInstance().sendRoutedEvent("accountKit",
                        "account_kit_activate_fail", null, 0L);
                setActivationState(ActivationState.ACTIVATE_FAIL);
                if (!ActivationUtil.handleActivationError(response.getErrCode(), activity)) {
                    showActivationFailedDialog();
                }
            }
        }
    }

    public void onActivateEmail2(DTActivationResponse response) {
        TZLog.i(CLASS_NAME, "onActivateEmail response : " + response.toString());
        dismissWaitingDialog();
        stopRestCallTimer();
        if (response.getErrCode() == 0) {
            // While switching accounts the activated address comes from the later-email command
            // and is cleaned first; otherwise from the email command, and a missing command
            // returns before anything is saved.
            if (isSwitchingAccount()) {
                LocalAccountCleaner.clean();
                if (registerEmailLaterCmd == null) {
                    TZLog.e(CLASS_NAME, "mRegisterPhoneNumberLaterCmd is null");
                    return;
                }
                String adminInfo = registerEmailLaterCmd.emailAddress.toLowerCase(Locale.US);
                AccountManager2.getInstance().saveActivatedEmail(adminInfo);
            } else {
                if (registerEmailCmd == null) {
                    TZLog.e(CLASS_NAME, "mRegisterEmailCmd is null");
                    return;
                }
                String adminInfo = registerEmailCmd.email.toLowerCase(Locale.US);
                AccountManager2.getInstance().saveActivatedEmail(adminInfo);
            }
            switchingAccount = false;

            AccountManager2.getInstance().saveUnverifiedEmail("");
            AccountManager2.getInstance().saveUnverifiedPhone("");
            AccountManager2.getInstance().setUserId2(String.valueOf(response.userID));
            AccountManager2.getInstance().setElraniaId(String.valueOf(response.publicUserID));
            AccountManager2.getInstance().setConnected(true);
            MyProfileManager.saveProfileIdentityAndUpload(response.userID, response.publicUserID, AccountManager2.getInstance().getBluetoothState());
            TZLog.d(CLASS_NAME, "onActivateDevice activate country code : "
                    + (int) AccountManager2.getInstance().getBluetoothState());
            // The ring state takes the stored country only when it is still 0.
            if (AccountManager2.getInstance().getRingState() == 0) {
                AccountManager2.getInstance().setRingState(AccountManager2.getInstance().getBluetoothState());
            }
            AccountManager2.getInstance().setCallStatus(3);
            SharedPreferencesUtil.SaveLocalProptiesForActivation();

            // A positive deviceBaseId sets all binding and follower flags to true; otherwise only
            // the email flags are set to false.
            if (response.deviceBaseId > 0) {
                TZLog.i(CLASS_NAME, "onActivateEmail not the first device join velmo rest the flag");
                AccountManager2.getInstance().setBindingFlag(true);
                SharedPreferencesUtil.SaveFlagOfSentActivedMsgToFollowers(true);
                AccountManager2.getInstance().setRegisteredEnabled(true);
                SharedPreferencesUtil.SaveFlagOfSentSecondActivedMsgToFollowersKey(true);
                AccountManager2.getInstance().setDinRecommended(true);
                SharedPreferencesUtil.SaveFlagOfSentEmailActivedMsgToFollowersKey(true);
            } else {
                AccountManager2.getInstance().setDinRecommended(false);
                SharedPreferencesUtil.SaveFlagOfSentEmailActivedMsgToFollowersKey(false);
            }

            accessCodeCounter.reset();
            setRegisteredAccount("");
            handlePushToken(response);
            clearRegisterCmds();

            setActivationState(ActivationState.ACTIVATE_SUCCESS);
            AnalyticsTracker.getInstance().sendEvent(
                    "activation_new",
                    "activate_email_success", null, 0L);

            FirebaseTracker.INSTANCE.logLogin("email", true);

            for (int i = 0; i < listeners.size(); i++) {
                ((ActivationListener) listeners.get(i)).onActivateEmail(response);
            }
        } else if (response.getErrCode() == 60220) {
            // 60220 shows the account-exist dialog for whichever email command is stored;
            // listeners are not told.
            if (registerEmailCmd != null) {
                showAccountExistDialog(2, registerEmailCmd.email);
            } else if (registerEmailLaterCmd != null) {
                showAccountExistDialog(2, registerEmailLaterCmd.emailAddress);
            }
        } else {
            AnalyticsTracker.getInstance()
                    .sendEvent(
                            "activation_new",
                            "activate_email_failed",
                            String.valueOf(response.getErrCode()), 0L);
            FirebaseTracker.INSTANCE.logLogin("email", false);
            setActivationState(ActivationState.ACTIVATE_FAIL);
            if (!ActivationUtil.handleActivationError(response.getErrCode(), activity)) {
                for (int i = 0; i < listeners.size(); i++) {
                    ((ActivationListener) listeners.get(i)).onActivateEmail(response);
                }
            }
        }
    }

    public void onQueryEmailValidated(DTQueryEmailValidatedResponse response) {
        TZLog.i(CLASS_NAME, "onQueryEmailValided response ; " + response.toString());
        emailQuerying = false;
        // A reply is processed when its tag matches emailCommandTag or its cookie is 101; when
        // both differ it is only logged.
        if (response.getCommandTag() != emailCommandTag
                && response.getCommandCookie() != 101) {
            TZLog.e(CLASS_NAME,
                    "onQueryEmailValided command tag is not equal to current tag : "
                            + emailCommandTag);
        } else if (response.confirmCode == null || response.confirmCode.isEmpty()) {
            String unverifiedEmail = AccountManager2.getInstance().getUnverifiedEmail();
            if (unverifiedEmail != null && !unverifiedEmail.isEmpty()
                    && DTApplication.getInstance().getMainActivity() != null && shouldShowUnverifiedDialog) {
                shouldShowUnverifiedDialog = false;
                int notifyCount = AccountManager2.getInstance().getNotifyTimes();
                // The reminder applies only in the UNBIND state. With no first-show time, it
                // records count plus one and now, and shows. On the same day with fewer than 2
                // shows it shows again. On a later day, with no second-show time it records 1 and
                // now; on that second day it again shows while fewer than 2. Example: count 1 on
                // the first day becomes 2 and shows.
                if (AccountManager2.getInstance().getSendCount() == BindType.UNBIND) {
                    if (AccountManager2.getInstance().getLastSyncTimeValue() == 0L) {
                        AccountManager2.getInstance().saveNotifyTimesWithEmailFirstShowBindTime(notifyCount + 1, System.currentTimeMillis());
                        showVerifyEmailDialog(unverifiedEmail, DTApplication.getInstance().getMainActivity());
                    } else if (DtUtil.daysBetween(AccountManager2.getInstance().getLastSyncTimeValue(), System.currentTimeMillis()) == 0
                            && notifyCount < 2) {
                        notifyCount += 1;
                        AccountManager2.getInstance().saveNotifyTimes(notifyCount);
                        showVerifyEmailDialog(unverifiedEmail, DTApplication.getInstance().getMainActivity());
                    } else if (DtUtil.daysBetween(AccountManager2.getInstance().getLastSyncTimeValue(), System.currentTimeMillis()) != 0) {
                        if (AccountManager2.getInstance().getLastUpdate() == 0L) {
                            AccountManager2.getInstance().saveNotifyTimesWithEmailSecondShowBindTime(1, System.currentTimeMillis());
                            showVerifyEmailDialog(unverifiedEmail, DTApplication.getInstance().getMainActivity());
                        } else if (DtUtil.daysBetween(AccountManager2.getInstance().getLastUpdate(), System.currentTimeMillis()) == 0
                                && notifyCount < 2) {
                            notifyCount += 1;
                            AccountManager2.getInstance().saveNotifyTimes(notifyCount);
                            showVerifyEmailDialog(unverifiedEmail, DTApplication.getInstance().getMainActivity());
                        }
                    }
                }
            }
        } else if (response.getErrCode() == 0) {
            stopQueryingEmailValidateTimer();
            if (AccountManager2.getInstance().isConnected()) {
                TZLog.i(CLASS_NAME, "onQueryEmailValided when app is activated");

                // Cookie 101 came from checkUnverifiedEmailNow, so a fresh later-email command is
                // built from the stored unverified address before activating.
                if (response.getCommandCookie() == 101) {
                    String unverifiedEmail = AccountManager2.getInstance().getUnverifiedEmail();
                    if (!unverifiedEmail.isEmpty()) {
                        registerEmailLaterCmd = new DTRegisterEmailLaterCmd();
                        registerEmailLaterCmd.emailAddress = unverifiedEmail;
                        // Integer.valueOf throws NumberFormatException when the confirm code is
                        // not numeric.
                        activateEmailLater2(Integer.valueOf(response.confirmCode));
                    } else {
                        TZLog.w(CLASS_NAME, "onQueryEmailValidate unverified email is empty");
                    }
                } else {
                    if (registerEmailLaterCmd != null) {
                        AccountManager2.getInstance().setAdminInfo(response.confirmCode);
                        activateEmailLater2(Integer.valueOf(response.confirmCode));
                    } else {
                        TZLog.e(CLASS_NAME, "onQueryEmailValidated register cmd is null");
                    }
                }
            } else {
                // Before the device is activated, verification leads to a full email activation
                // through activateEmail2.
                TZLog.i(CLASS_NAME, "onQueryEmailValided when app not activated");
                if (registerEmailCmd != null && !registerEmailCmd.email.isEmpty()) {
                    activateEmail2(registerEmailCmd.email, Integer.valueOf(response.confirmCode));
                    AnalyticsTracker.getInstance().sendEvent(
                            "activation_new",
                            "activate_eamil_onquery", null, 0L);
                } else {
                    TZLog.e(CLASS_NAME, "onQueryEmailValided register cmd is null");
                }
            }
        }
    }

    /**
     * Stops any running poll, resets the count to 0, and starts a repeating 10-second timer.
     */
    public void startQueryingEmailValidateTimer() {
        TZLog.d(CLASS_NAME, "startQueryingEmailValidteTimer");
        stopQueryingEmailValidateTimer();
        TZLog.d(CLASS_NAME, "startQueryingEmailValidteTimer");
        queryEmailCount = 0;
        queryEmailTimer = new DTTimer(10000L, true, this);
        queryEmailTimer.start();
    }

    /**
     * Repeating 10-second timer; its stop method is stopUnverifiedEmailTimer.
     */
    public void startEmailCheckTimer() {
        stopUnverifiedEmailTimer();
        emailCheckTimer = new DTTimer(10000L, true, this);
        emailCheckTimer.start();
    }

    /**
     * One-shot timer; onTimer clears the saved call time and runs onCallListenerTimeout when it
     * fires.
     */
    public void startCallListenerTimer(long interval) {
        stopCallListenerTimer();
        TZLog.i(CLASS_NAME, "start call listener timer");
        AnalyticsTracker.getInstance().sendEvent("activation_new",
                "call_listener_start", null, 0L);
        callListenerTimer = new DTTimer(interval, false, this);
        callListenerTimer.start();
    }

    public void stopUnverifiedEmailTimer() {
        if (emailCheckTimer != null) {
            emailCheckTimer.stop();
            emailCheckTimer = null;
        }
    }

    public void stopQueryingEmailValidateTimer() {
        TZLog.d(CLASS_NAME, "stopQueryingEmailValidteTimer");
        if (queryEmailTimer != null) {
            queryEmailTimer.stop();
            queryEmailTimer = null;
        }
    }

    /**
     * Stopping first leaves only one watchdog, so only the latest request can time out.
     */
    private void startRestCallTimer() {
        stopRestCallTimer();
        TZLog.i(CLASS_NAME, "start rest call timer");
        restCallTimer = new DTTimer(35000L, false, this);
        restCallTimer.start();
    }

    private void stopRestCallTimer() {
        TZLog.i(CLASS_NAME, "stop rest call timer");
        if (restCallTimer != null) {
            restCallTimer.stop();
            restCallTimer = null;
        }
    }

    public void stopCallListenerTimer() {
        TZLog.i(CLASS_NAME, "stop call listener timer");
        AnalyticsTracker.getInstance().sendEvent("activation_new",
                "call_listener_stop", null, 0L);
        if (callListenerTimer != null) {
            callListenerTimer.stop();
            callListenerTimer = null;
        }
    }

    /**
     * Ends voice activation and posts VoiceActivateEvent so subscribers stop waiting for the call.
     */
    public void onCallListenerTimeout() {
        stopCallListenerTimer();
        VoiceActivationManager.getInstance().stopVoiceActivation();
        EventBus.getDefault().post(new VoiceActivateEvent());
    }

    // a type-1 number is verified by an incoming call, a type-2 number only gets the caller id info
    public void applyPhoneNumberType(int phoneNumberType, int callerIdLength, String maskCallPhoneNumber) {
        // Type 1 arms the ten-minute listener, records the request time, sets the mask parameters,
        // starts voice activation, resends with actionType 2 and opens VerifyPhoneNumberActivity
        // when a current activity exists; type 2 only sets the mask parameters, and other types do
        // nothing.
        if (phoneNumberType == 1) {
            startCallListenerTimer(600000L);
            SharedPreferencesUtilCallId.saveCallRequestTime(System.currentTimeMillis());
            VoiceActivationManager.getInstance().setMaskParams(callerIdLength, maskCallPhoneNumber);
            VoiceActivationManager.getInstance().startVoiceActivation();
            resendAccessCode(false, 2);
            if (DTApplication.getInstance().getCurrentActivity() != null) {
                Intent intent = new Intent(DTApplication.getInstance().getCurrentActivity(),
                        VerifyPhoneNumberActivity.class);
                DTApplication.getInstance().getCurrentActivity().startActivity(intent);
            }
        } else if (phoneNumberType == 2) {
            VoiceActivationManager.getInstance().setMaskParams(callerIdLength, maskCallPhoneNumber);
        }
    }

    @Override
    public void onTimer(DTTimer timer) {
        // A stopped timer's field is null, so equals fails and its late tick is ignored. The
        // rest-call timeout also clears switchingAccount.
        if (timer.equals(restCallTimer)) {
            TZLog.e(CLASS_NAME, "Http call time out activateType :" + activationType.toString() + " activate state: " + activationState.toString());
            handleRestCallTimeout();
            stopRestCallTimer();
            switchingAccount = false;
        } else if (timer.equals(queryEmailTimer)) {
            onQueryEmailTimer();
        } else if (timer.equals(emailCheckTimer)) {
            onUnverifiedEmailTimer();
        } else if (timer.equals(checkActivatedUserTimer)) {
            TZLog.i(CLASS_NAME, "mCheckActivatedUserTimer onTimer");
            // The one-shot timer is stopped and cleared before the dialog shows.
            stopCheckActivatedUserTimer();
            handleCheckActivatedUserTimer();
        } else if (timer.equals(callListenerTimer)) {
            SharedPreferencesUtilCallId.saveCallRequestTime(0L);
            onCallListenerTimeout();
            AnalyticsTracker.getInstance().sendEvent("activation_new",
                    "call_listener_timeout", null, 0L);
        }
    }

    private void queryEmailValidated2(String emailAddr, int commandCookie) {
        // The current emailCommandTag is stamped on the query so stale replies can be told apart.
        int commandTag = emailCommandTag;
        TZLog.i(CLASS_NAME, "queryUnverifiedEmailValidated email " + emailAddr
                + " cookie " + commandCookie + " commandTag " + commandTag);
        String activatedEmail = AccountManager2.getInstance().getAdwordsInfo();
        // Nothing is sent when getAdwordsInfo returns a non-empty string.
        if (!activatedEmail.isEmpty()) {
            TZLog.e(CLASS_NAME, "queryUnverifiedEmailValidated email has activated return");
            return;
        }

        DTQueryEmailValidatedCmd queryEmailCmd = new DTQueryEmailValidatedCmd();
        queryEmailCmd.setCommandCookie(commandCookie);
        queryEmailCmd.setCommandTag(commandTag);
        queryEmailCmd.emailAddress = emailAddr;
        TpClient.getInstance().queryEmailValidated(queryEmailCmd);
    }

    public void checkActivatedUserByEmail(String emailAddr) {
        if (emailAddr == null || "".equals(emailAddr)) {
            return;
        }
        this.showWaitingDialog(R.string.wait);
        startCheckActivatedUserTimer();

        // Sends the MD5 hex digest of the lower-cased address (Locale.US) and of the address as
        // typed.
        String emailMD5 = DtUtil.md5HexDigest(emailAddr.toLowerCase(Locale.US));
        String email2MD5 = DtUtil.md5HexDigest(emailAddr);

        TZLog.i(CLASS_NAME, "checkActivatedUserByEmail, email:" + emailAddr);
        TpClient.getInstance().checkActivatedUser(0, 1, 1, emailMD5, email2MD5, null);
    }

    public void checkActivatedUserByPhoneNumber(String wholePhoneNumber) {
        if (wholePhoneNumber == null || "".equals(wholePhoneNumber)) {
            return;
        }
        this.showWaitingDialog(R.string.wait);
        startCheckActivatedUserTimer();

        // Sends the MD5 hex digest of the whole number together with the raw number.
        String phoneMD5 = DtUtil.md5HexDigest(wholePhoneNumber);
        TZLog.i(CLASS_NAME, "checkActivatedUserByPhoneNumber, wholePhoneNumber:" + wholePhoneNumber);
        TpClient.getInstance().checkActivatedUser(0, 2, 2, phoneMD5, null, wholePhoneNumber);
    }

    private void startCheckActivatedUserTimer() {
        stopCheckActivatedUserTimer();

        TZLog.i(CLASS_NAME, "startCheckActivatedUserTimer");
        checkActivatedUserTimer = new DTTimer(35000L, false, this);
        checkActivatedUserTimer.start();
    }

    private void stopCheckActivatedUserTimer() {
        TZLog.i(CLASS_NAME, "stopCheckActivatedUserTimer");
        if (checkActivatedUserTimer != null) {
            checkActivatedUserTimer.stop();
            checkActivatedUserTimer = null;
        }
    }

    public void onCheckActivatedUser(DTCheckActivatedUserResponse response) {
        TZLog.i(CLASS_NAME, "handleCheckActivatedUserResponse, response:" + response.toString()
                + ",errorCode:" + response.getErrCode() + ", resultCode:" + response.getResult());
        dismissWaitingDialog();
        stopCheckActivatedUserTimer();

        // A result of 1 passes the activated user list on; any other result passes null. Listeners
        // are told first, then the callbacks.
        if (response.getResult() == 1) {
            for (int i = 0; i < listeners.size(); i++) {
                ((ActivationListener) listeners.get(i))
                        .onCheckActivatedUserResult(response.getCommandTag(), response.activatedUserList);
            }
        } else {
            TZLog.e(CLASS_NAME, "handleCheckActivatedUserResponse failed, errorCode:" + response.getErrCode());
            for (int i = 0; i < listeners.size(); i++) {
                ((ActivationListener) listeners.get(i))
                        .onCheckActivatedUserResult(response.getCommandTag(), null);
            }
        }
        for (ActivationCallback callback : new ArrayList<>(callbacks)) {
            callback.onCheckActivatedUserResult(response.getCommandTag(), response.getResult() == 1 ? response.activatedUserList : null);
        }
    }

    /**
     * Exact string match; null on either side gives false.
     */
    public boolean isRegisteredAccount(String phoneNumber) {
        if (phoneNumber == null) {
            return false;
        }
        if (getRegisteredAccount() == null) {
            return false;
        }
        return phoneNumber.equals(getRegisteredAccount());
    }

    // compares the last seven digits with the numbers known for this device
    public boolean matchesSimPhoneNumber(String wholePhoneNumber) {
        TZLog.i(CLASS_NAME, "isPossibleNum begin");
        // Without a ready SIM nothing matches.
        if (!DtUtil.isSimReady(DTApplication.getInstance())) {
            TZLog.i(CLASS_NAME, "sim card is not ready");
            return false;
        }
        if (phoneNumberList != null) {
            for (int i = 0; i < phoneNumberList.size(); i++) {
                // Uses the parser's result, or the raw entry with every non-digit stripped when
                // the parser returns null or empty. Entries shorter than 7 digits are skipped.
                // Example: "(555) 123-4567" stripped is "5551234567", whose last seven "1234567"
                // match "+15551234567".
                String possibleNumber = PhoneNumberParser.parserPhoneNumber((String) phoneNumberList.get(i));
                if (possibleNumber == null || "".equals(possibleNumber)) {
                    possibleNumber = ((String) phoneNumberList.get(i)).replaceAll("[^\\d]*", "");
                }
                if (possibleNumber.length() >= 7) {
                    TZLog.i(CLASS_NAME, "wholePhonenumber is " + wholePhoneNumber + " possible is " + possibleNumber);
                    if (wholePhoneNumber.endsWith(possibleNumber.substring(possibleNumber.length() - 7))) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * True when a non-empty list is cached under the key.
     */
    public boolean hasActivatedUsers(String adInfo) {
        ArrayList records = getCachedList(adInfo);
        return records != null && records.size() > 0;
    }

    /**
     * 1 formats the account as a phone number, 2 and 3 pass it as is, each with its own message;
     * other values show nothing.
     */
    private void showAccountExistDialog(int accountType, String account) {
        if (accountType == 1) {
            DialogUtil.showAccountExistDialog(R.string.activate_account_exist_phone, DtUtil.getFormatedPhoneNumber(account));
        } else if (accountType == 2) {
            DialogUtil.showAccountExistDialog(R.string.activate_account_exist_email, account);
        } else if (accountType == 3) {
            DialogUtil.showAccountExistDialog(R.string.activate_account_exist_facebook, account);
        }
    }

    private void showResponseUnreachedDialog() {
        if (!canShowDialog()) {
            TZLog.d(CLASS_NAME, "showResponseUnReachedDialog can't show");
            return;
        }
        TZLog.d(CLASS_NAME, "showResponseUnReachedDialog show");
        Context dialogContext = activity;
        if (dialogContext == null) {
            TZLog.e(CLASS_NAME, "showFailedToSendAccessCodeDialog mActivity is null");
            dialogContext = DTApplication.getInstance().getCurrentActivity();
        }

        if (dialogContext == null) {
            TZLog.e(CLASS_NAME, "showFailedToSendAccessCodeDialog current activity is null");
            return;
        }
        CustomDialog.createOneButtonDialog(dialogContext, dialogContext.getString(R.string.warning),
                dialogContext.getString(R.string.server_response_unreached), null,
                dialogContext.getString(R.string.ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
    }

    /**
     * Nulls every stored register command plus accountKitCmd and activateFacebookCmd;
     * activationCmd and passwordCmd are kept. Afterwards the getters return empty values, and
     * resend and activate methods log and return.
     */
    private void clearRegisterCmds() {
        registerCmd = null;
        registerEmailCmd = null;
        registerPrimaryPhoneNumberCmd = null;
        replacePhoneCmd = null;
        accountKitCmd = null;
        secondPhoneCmd = null;
        registerEmailLaterCmd = null;
        activateFacebookCmd = null;
    }
}
