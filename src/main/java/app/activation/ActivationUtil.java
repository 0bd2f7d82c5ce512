/*
 * Static helpers for the activation screens. Validation checks show a warning dialog and report
 * through a boolean whether the entered number was rejected or accepted, and the error handlers
 * map server error codes to dialogs and tracking events. On success, onActivationSuccess runs
 * handleAlreadyActivatedDevices, which ends in gotoMainScreen either directly or once the
 * other-devices tip dialog is answered. Several methods share one guard: they stop when the app is
 * in the background and fall back to the application's current activity when passed null. Account
 * state lives in the AccountManager2 singleton and is persisted through SharedPreferencesUtil
 * right after each change.
 */
package app.activation;

import app.dialog.CustomDialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Editable;

import java.util.ArrayList;
import java.util.Locale;

import apptype.UrlConstants;
import me.core.app.im.activity.DTActivity;
import me.core.app.im.manager.ActivationManager;
import me.core.app.im.manager.AppChannelConfig;
import me.core.app.im.manager.AppConnectionManager;
import me.core.app.im.manager.AccountManager2;
import me.core.app.im.manager.BindPhoneWarningDialogs;
import me.core.app.im.manager.DTApplication;
import me.core.app.im.secretary.UtilSecretary;
import me.core.app.im.util.DialogUtil;
import me.core.app.im.util.PhoneNumberUtils;
import me.core.app.im.util.SharedPreferenceUtilVariousStatus;
import me.core.app.im.util.SharedPreferencesUtil;
import me.elrania.app.im.core.R;
import me.syvovik.app.im.datatype.DTActivatedDevice;
import me.syvovik.app.im.datatype.DTActivationResponse;
import me.syvovik.app.im.log.TZLog;

import org.apache.commons.lang.StringUtils;

import app.stats.GaTracker;
import app.tips.ElraniaTipsManager;

public abstract class ActivationUtil {
    //region activation
    public static void finishActivation(DTActivity activity) {
        // Both buttons of the other-devices tip end here, so finishing activation does exactly
        // what gotoMainScreen does.
        gotoMainScreen(activity);
    }

    /**
     * Returns true, after showing the zero-prefix warning with the detected prefix, when
     * PhoneNumberUtils.hasIntePrefix reports one; a null result means no prefix was found and the
     * number may proceed.
     */
    public static boolean checkInternationalPrefix(Activity activity, String phoneNumber) {
        TZLog.d("ActivationUtil", "checkInterPrefix");
        String prex = PhoneNumberUtils.hasIntePrefix(phoneNumber);
        if (prex != null) {
            BindPhoneWarningDialogs.showPhoneZeroPrefixDialog(activity, prex);
            return true;
        }
        return false;
    }

    /**
     * Returns false with nothing shown when the app is backgrounded or no activity can be found.
     * For country code 54, an area code starting with "9" shows the prefix warning with "9" and
     * returns false, e.g. (54, "911") is rejected while (54, "11") and (1, "911") pass. areaCode
     * must be non-null when countryCode is 54.
     */
    public static boolean canProceedWithNumber(short countryCode, String areaCode, Activity activity) {
        if (DTApplication.getInstance().isAppInBackground()) return false;
        if (activity == null) {
            activity = DTApplication.getInstance().getCurrentActivity();
        }
        if (activity == null) {
            TZLog.e("ActivationUtil", "activity is null");
            return false;
        }
        if (countryCode == 54) {
            if (areaCode.startsWith("9")) {
                BindPhoneWarningDialogs.showPhoneZeroPrefixDialog(activity, "9");
                return false;
            }
        }
        return true;
    }

    /**
     * Applies only the background and activity guards shared with canProceedWithNumber, so it
     * returns true whenever the app is in the foreground and an activity can be found.
     */
    public static boolean canProceedWithInput(short countryCode, String areaCode, Activity activity, Editable editable) {
        if (DTApplication.getInstance().isAppInBackground()) return false;
        if (activity == null) {
            activity = DTApplication.getInstance().getCurrentActivity();
        }
        if (activity == null) {
            TZLog.e("ActivationUtil", "activity is null");
            return false;
        }
        return true;
    }

    /**
     * Collects the names of every listed device whose id differs from this device's id, stores the
     * joined names and their count in AccountManager2, then either goes straight to the main
     * screen or shows the other-devices tip. Example: devices [this one, "Pad", "Laptop"] give
     * name "Pad,Laptop" and count 2, while a list holding only this device leaves name empty and
     * goes to main. methodName only labels the log lines.
     */
    public static void handleAlreadyActivatedDevices(
            String methodName, DTActivationResponse response, DTActivity activity) {
        ArrayList<DTActivatedDevice> list = response.aDevicesAlreadyActived;
        String deviceId = AccountManager2.getInstance().getDeviceId();
        if (list != null && list.size() > 0) {
            TZLog.i("ActivationUtil", methodName + " list.size()=" + list.size());
            int allNameNum = 0;
            String name = "";
            for (DTActivatedDevice device : list) {
                // The stored device id is the receiver here, so it must be non-null; the matching
                // entry is skipped for names but is still logged below.
                if (!(deviceId.equals(device.deviceId))) {
                    allNameNum++;
                    // The first name is taken alone and later ones get a comma in front, so no
                    // leading separator appears. A device whose name is empty leaves name empty,
                    // and the next name is then taken without a comma.
                    if (name.isEmpty()) {
                        name = device.deviceName;
                    } else {
                        name = name + "," + device.deviceName;
                    }
                }
                TZLog.d("ActivationUtil", "device : " + device.toString());
            }
            TZLog.i("ActivationUtil", methodName + " name = " + name);
            AccountManager2.getInstance().setCallbackRegion(name);
            AccountManager2.getInstance().setRetryLimit(allNameNum);
            SharedPreferencesUtil.SaveDeviceOtherNames();
            if (name.isEmpty()) {
                TZLog.i("ActivationUtil", methodName + "...name.isEmpty() == true");
                gotoMainScreen(activity);
            } else {
                // Passes the full list size, which also counts this device.
                showDevicesActivateTip(list.size(), activity);
            }
        } else {
            TZLog.i("ActivationUtil", methodName + "...list == null || list.size() == 0");
            gotoMainScreen(activity);
        }

    }


    /**
     * Treats a number that begins with the country code string as entered with the code included.
     * For example, countryCode "1" with "15551234567" shows the non-cancellable warning and
     * returns true, while "5551234567" returns false with no dialog.
     */
    public static boolean checkPhoneCountryCode(final Activity activity, String countryCode, String phoneNumber) {
        TZLog.d("ActivationUtil", "checkPhoneNumberCountryCode");
        if (phoneNumber.startsWith(countryCode)) {
            TZLog.d("ActivationUtil", "checkPhoneNumberCountryCode, show dialog");
            Dialog dialog = CustomDialog.createOneButtonDialog(
                    activity,
                    activity.getString(R.string.bind_phone_warning_wrong_title),
                    activity.getString(R.string.linkphone_invalid_usa_prefix),
                    null,
                    activity.getResources().getString(
                            R.string.ok),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(
                                DialogInterface dialog,
                                int which) {
                            dialog.dismiss();
                        }
                    });
            // createOneButtonDialog may return null, so the flags are set only on a real dialog;
            // together they leave the button as the only way to close it.
            if (dialog != null) {
                dialog.setCanceledOnTouchOutside(false);
                dialog.setCancelable(false);
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns true only when processIntePrefix leaves the length unchanged and the number does not
     * start with "1", e.g. "5551234567" gives true and "15551234567" gives false. The result
     * always equals validateUsaPhoneNumber's, but no dialog is shown.
     */
    public static boolean isUsaPhoneNumber(String phoneNumber) {
        TZLog.d("ActivationUtil", "checkUsaPhoneNumberPrefix");
        String num = PhoneNumberUtils.processIntePrefix(phoneNumber);
        if (num.length() == phoneNumber.length()) {
            return !phoneNumber.startsWith("1");
        }
        return false;
    }

    public static boolean validateUsaPhoneNumber(String phoneNumber, final Activity activity) {
        TZLog.d("ActivationUtil", "checkUsaPhoneNumberPrefix");
        String num = PhoneNumberUtils.processIntePrefix(phoneNumber);
        // Rejects the number when processIntePrefix changed its length or the number starts with
        // "1", showing the non-cancellable warning; otherwise it is accepted.
        if (num.length() != phoneNumber.length() || phoneNumber.startsWith("1")) {
            //show dialog
            Dialog dialog = CustomDialog.createOneButtonDialog(
                    activity,
                    activity.getString(R.string.bind_phone_warning_wrong_title),
                    activity.getString(R.string.linkphone_invalid_usa_prefix),
                    null,
                    activity.getResources().getString(
                            R.string.ok),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(
                                DialogInterface dialog,
                                int which) {
                            dialog.dismiss();
                        }
                    });
            if (dialog != null) {
                dialog.setCanceledOnTouchOutside(false);
                dialog.setCancelable(false);
            }
            return false;
        } else {
            return true;
        }
    }


    /**
     * Maps the configured locale's language to a number: zh 1, es 2, de 3, fr 4, ru 5, ja 6, ko 7,
     * it 8. Any other language, or any exception while reading the configuration, gives 0; a
     * German locale, for example, returns 3.
     */
    public static int getLanguageCode() {
        try {
            String language = DTApplication.getInstance().getResources().getConfiguration().locale.getLanguage();
            if (StringUtils.equals(Locale.CHINESE.getLanguage(), language))
                return 1;
            if (StringUtils.equals("es", language))
                return 2;
            if (StringUtils.equals(Locale.GERMAN.getLanguage(), language))
                return 3;
            if (StringUtils.equals(Locale.FRENCH.getLanguage(), language))
                return 4;
            if (StringUtils.equals("ru", language))
                return 5;
            if (StringUtils.equals(Locale.JAPANESE.getLanguage(), language))
                return 6;
            if (StringUtils.equals(Locale.KOREAN.getLanguage(), language))
                return 7;
            if (StringUtils.equals(Locale.ITALIAN.getLanguage(), language))
                return 8;
            //else unknown language
            TZLog.d("ActivationUtil", "unknown lang : " + language);
        } catch (Exception e) {}
        return 0;

    }

    /**
     * Strips every non-digit, then groups the digits as a US-style number: "555-123-4567" becomes
     * "(555) 123-4567", "12345" becomes "(123) 45", and three or fewer digits come back bare.
     * Digits past the tenth all go after the dash, and input without digits returns an empty
     * string. num must be non-null.
     */
    public static String formatUsaPhoneNumber(String num) {
        TZLog.d("ActivationUtil", "checkUsaPhoneNumber : " + num);
        if (num.isEmpty()){
            return "";
        }
        num = num.replaceAll("[^\\d]*", "");
        if (num.length() > 6) {
            num = "(" + num.substring(0, 3) + ") " + num.substring(3, 6) + "-"
                    + num.substring(6, num.length());
        } else if (num.length() > 3) {
            num = "(" + num.substring(0, 3) + ") "
                    + num.substring(3, num.length());
        }
        return num;

    }

    /**
     * An unverified phone number becomes the caller ID only when no caller ID is set yet; that
     * number and the default caller-ID flag are then persisted. After that it reports the market
     * activation, tracks the event, starts login and replaces the open activities with the main
     * activity class from UrlConstants.
     */
    public static void gotoMainScreen(DTActivity activity) {
        String unverifiedPhone = AccountManager2.getInstance().getUnverifiedPhoneNumber();
        if (unverifiedPhone != null && !unverifiedPhone.isEmpty()) {
            String callerId = AccountManager2.getInstance().getCallerIdPhoneNumber();
            if (callerId == null || callerId.isEmpty()) {
                AccountManager2.getInstance().setCallerIdPhoneNumber(unverifiedPhone);
                SharedPreferencesUtil.SaveCalleridPhoneNumber();
                AccountManager2.getInstance().setLoginDefaultCallerIdFlag(true);
                SharedPreferencesUtil.saveLoginDefaultCallidFlag(true);
            }
        }
        AppChannelConfig.reportActivateFromMarket();
        TZLog.d("ActivationUtil", "gotoMainTalkbox...enterMainTalkbox");
        GaTracker.getInstance().trackActivation("activate", "activate_to_main");
        AppConnectionManager.getInstance().login2();
        Intent intent = new Intent(activity,
                UrlConstants.mainActivityClass);
        // finishAllActivity runs before startActivity, so the newly started main activity is not
        // among those being finished; the passed activity still serves as the launch context.
        DTActivity.finishAllActivity();
        activity.startActivity(intent);
    }

    /**
     * Returns true when a dialog was shown for errorCode, so the caller has nothing more to do.
     * Returns false when the caller must handle it: the app is backgrounded, no activity is found,
     * the code is 60211 or one of 80301, 80204 and 80302, or the code is not listed. Tracking
     * events go out for the link-email codes and unlisted codes, while 60096, 60023 and 60302 only
     * show dialogs.
     */
    public static boolean handleActivationError(int errorCode, Activity activity) {
        TZLog.i("ActivationUtil", "handleActivatedError errorCode = " + errorCode);
        if (DTApplication.getInstance().isAppInBackground()) return false;
        if (activity == null) {
            activity = DTApplication.getInstance().getCurrentActivity();
        }
        if (activity == null) {
            TZLog.e("ActivationUtil", "activity is null");
            return false;
        }
        if (errorCode == 60208) {
            GaTracker.getInstance().trackActivation("link_email", "link_email_access_code_send_activate_email_later_response_failed_60208");
            BindPhoneWarningDialogs.showError60208Dialog(activity);
            return true;
        } else if (errorCode == 60231) {
            GaTracker.getInstance().trackActivation("link_email", "link_email_access_code_send_activate_email_later_response_failed_60231");
            BindPhoneWarningDialogs.showError60231Dialog(activity);
            return true;
        } else if (errorCode == 60232) {
            GaTracker.getInstance().trackActivation("link_email", "link_email_access_code_send_activate_email_later_response_failed_60232");
            BindPhoneWarningDialogs.showError60232Dialog(activity);
            return true;
        } else if (errorCode == 60211) {
            TZLog.i("ActivationUtil", "handleActivatedError ERROR_CONFIRM_PHONE_ALREADY_EXIST");
            GaTracker.getInstance().trackActivation("link_email", "link_email_access_code_send_activate_email_later_response_failed_60211");
            return false;
        } else if (errorCode == 80301 ||
                errorCode == 80204 ||
                errorCode == 80302) {
            if (errorCode == 80301) {
                GaTracker.getInstance().trackActivation("link_email", "link_email_access_code_send_activate_email_later_response_failed_80301");
            } else if (errorCode == 80204) {
                GaTracker.getInstance().trackActivation("link_email", "link_email_access_code_send_activate_email_later_response_failed_80204");
            } else if (errorCode == 80302) {
                GaTracker.getInstance().trackActivation("link_email", "link_email_access_code_send_activate_email_later_response_failed_80302");
            }
            TZLog.i("ActivationUtil", "handleActivatedError LINK_EMAIL_ACTIVATED_IN_OTHER_TALKBOX");
            // For these three codes the saved unverified email is emptied before its timer is
            // stopped.
            AccountManager2.getInstance().saveUnverifiedEmail("");
            ActivationManager.getInstance().stopUnverifiedEmailTimer();
            return false;
        } else if (errorCode == 60096) {
            showActivateCodeLimitDialog(activity);
            return true;
        } else if (errorCode == 60023) {
            BindPhoneWarningDialogs.showGenericErrorDialog(activity);
            return true;
        } else if (errorCode == 60302) {
            BindPhoneWarningDialogs.showError60302Dialog(activity);
            return true;
        }
        GaTracker.getInstance().trackActivation("link_email", "link_email_access_code_send_activate_email_later_response_failed");
        return false;
    }

    /**
     * A new user gets the welcome message, reward credit and usage tip only once, because the flag
     * is set before they run. A returning user gets the welcome message on every call. Both paths
     * then go on to the device check, which ends in gotoMainScreen either directly or through the
     * tip dialog.
     */
    public static void onActivationSuccess(DTActivationResponse response, DTActivity activity) {
        if (SharedPreferenceUtilVariousStatus.getIsUserNewRegister()) {
            if (!SharedPreferenceUtilVariousStatus.getFirstShowWelcomeSecretary()) {
                SharedPreferenceUtilVariousStatus.setFirstShowWelcomeSecretary(true);
                UtilSecretary.secretaryWelcomeActivation();
                UtilSecretary.secretaryNewUserRewardCredit();
                ElraniaTipsManager.getInstance().showHowToUseTip();
            }
        } else {
            UtilSecretary.secretaryWelcomeActivation();
        }
        handleAlreadyActivatedDevices(
                "onActivatePassword",
                response, activity);
    }

    /**
     * Shows a dialog only for 60330 and 60331. Any other code, a backgrounded app or a missing
     * activity leads to nothing beyond the log line.
     */
    public static void handleRegisterError(int errorCode, Activity activity) {
        TZLog.i("ActivationUtil", "handleRegisterError errorCode = " + errorCode);
        if (DTApplication.getInstance().isAppInBackground()) return;
        if (activity == null) {
            activity = DTApplication.getInstance().getCurrentActivity();
        }
        if (activity == null) {
            TZLog.e("ActivationUtil", "activity is null");
            return;
        }
        if (errorCode == 60330) {
            BindPhoneWarningDialogs.showError60330Dialog(activity);
        }
        if (errorCode == 60331) {
            BindPhoneWarningDialogs.showError60331Dialog(activity);
        }
    }

    /**
     * Unlike most warnings here, a null activity is not replaced and the dialog's cancel flags
     * stay at their defaults, so callers must pass a live activity.
     */
    public static void showActivateCodeLimitDialog(Activity activity) {
        CustomDialog.createOneButtonDialog(activity,
                activity.getString(R.string.warning),
                activity.getString(R.string.activate_code_limit),
                null,
                activity.getString(R.string.ok),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(
                            DialogInterface dialog,
                            int which) {
                        dialog.dismiss();
                    }
                });
    }

    /**
     * Both buttons store a choice through setChatCount, persist it and finish activation: the
     * first stores adTypeSecond, the second adTypeFirst. The listed names come from
     * AccountManager2, which handleAlreadyActivatedDevices filled just before.
     */
    public static void showDevicesActivateTip(int num, final DTActivity activity) {
        DialogUtil.showDevicesActivateTipDialog(
                activity,
                AccountManager2.getInstance().getOtherDeviceNames(),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // deactivate
                        AccountManager2.getInstance().setChatCount(AccountManager2.adTypeSecond);
                        SharedPreferencesUtil.SaveDeviceButtonAction();
                        GaTracker.getInstance().trackActivation("activate", "devices_dialog_deactive_others");
                        ActivationUtil.finishActivation(activity);
                    }
                }, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {

                        AccountManager2.getInstance().setChatCount(AccountManager2.adTypeFirst);
                        SharedPreferencesUtil.SaveDeviceButtonAction();
                        GaTracker.getInstance().trackActivation("activate", "devices_dialog_ok");
                        ActivationUtil.finishActivation(activity);
                    }
                });
    }

    /**
     * Shows the incorrect-code message as a non-cancellable one-button dialog; activity must be
     * non-null, since it has no fallback to the current activity.
     */
    public static void showIncorrectAccessCodeDialog(Activity activity) {
        Dialog dialog = CustomDialog.createOneButtonDialog(
                activity,
                activity.getString(R.string.incorrect_access_code),
                activity.getString(R.string.incorrect_acccess_code_text),
                null,
                activity.getResources().getString(
                        R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        dialog.dismiss();
                    }
                });
        if (dialog != null) {
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
        }
    }

    public static void showBindPhoneWarningDialog(Activity activity) {
        if (DTApplication.getInstance().isAppInBackground()) return;
        if (activity == null) {
            activity = DTApplication.getInstance().getCurrentActivity();
        }
        if (activity == null) {
            TZLog.e("ActivationUtil", "activity is null");
            return;
        }
        Dialog dialog = CustomDialog.createOneButtonDialog(activity,
                activity.getString(R.string.warning),
                activity.getString(R.string.welcom_bind_phone_great_3),
                null,
                activity.getString(R.string.ok), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(
                            DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

        if (dialog != null) {
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
        }
    }

    /**
     * Only touches outside are blocked here, because setCancelable is never called and the dialog
     * keeps its default cancel behaviour.
     */
    public static void showSameEmailActivatingDialog(Activity activity) {
        if (DTApplication.getInstance().isAppInBackground()) return;
        if (activity == null) {
            activity = DTApplication.getInstance().getCurrentActivity();
        }
        if (activity == null) {
            TZLog.e("ActivationUtil", "activity is null");
            return;
        }

        Dialog dialog = CustomDialog.createOneButtonDialog(activity,
                activity.getString(R.string.warning),
                activity.getString(R.string.error_same_email_activating_now),
                null,
                activity.getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        if (dialog != null) {
            dialog.setCanceledOnTouchOutside(false);
        }
    }
    //endregion
}
