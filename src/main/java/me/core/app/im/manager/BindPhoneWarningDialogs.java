/*
 * Validates a phone number typed for binding and reports each kind of problem through a warning
 * dialog. isValidPhoneInput runs quick checks in order: empty input, then a leading zero for some
 * area codes, then length when the combined number starts with 1. parseAndApplyPhone asks
 * PhoneNumberParser to split the number and writes the parts and a state into the caller's
 * ItemRecord. The other static methods build dialogs and format numbers for display. Some dialogs
 * go through showSimpleDialog, and others add their own foreground and activity checks. Formatting
 * adds punctuation only for area code 1.
 */
package me.core.app.im.manager;

import android.app.Activity;
import android.content.DialogInterface;

import app.stats.GaTracker;
import app.dialog.CustomDialog;
import me.core.app.im.util.PhoneNumberParser;
import me.core.app.im.util.ToolsForEmail;
import me.elrania.app.im.core.R;
import me.syvovik.app.im.log.TZLog;
import me.syvovik.app.im.util.PhoneNumberParserForJNI;

public abstract class BindPhoneWarningDialogs {
    /**
     * States written into ItemRecord by parseAndApplyPhone; a state of 0 left in the record means
     * the method stopped after showing a dialog.
     */
    public static int STATE_INVALID = 1;
    public static int STATE_VALID = 2;

    /**
     * phoneNumber must be non-null, since null fails the empty test and reaches substring in
     * checkLeadingZero. Returns false after requesting one dialog, and true when no check fires.
     */
    public static boolean isValidPhoneInput(Activity activity, String areaCode, String phoneNumber) {
        if (!"".equals(phoneNumber)) {
            if (!checkLeadingZero(phoneNumber, areaCode, activity)) {
                return false;
            }
            String fullPhone = areaCode + phoneNumber;
            // Example: areaCode "1" and "555123" give "1555123", length 7, so the dialog shows
            // "(555) 123"; ten digits give length 11 and pass. Any combined number starting with 1
            // is length-checked, and Short.valueOf then needs areaCode to be numeric.
            if ("1".equals(fullPhone.substring(0, 1)) && fullPhone.length() != 11) {
                showInvalidPhoneDialog(activity, areaCode, formatNationalNumber(Short.valueOf(areaCode).shortValue(), phoneNumber));
                return false;
            }
        } else {
            showPhoneNullDialog(activity);
            return false;
        }
        return true;
    }

    /**
     * Rejects a leading 0 for area codes 52, 54 and 593 only; every other code passes. phoneNumber
     * must be non-empty because substring(0, 1) throws on an empty string, which isValidPhoneInput
     * rules out by testing for empty first.
     */
    public static boolean checkLeadingZero(String phoneNumber, String areaCode, Activity activity) {
        String firstChar = phoneNumber.substring(0, 1);
        if ("52".equals(areaCode)) {
            if ("0".equals(firstChar)) {
                // The "0" passed here fills the placeholder of the prefix message.
                showPhoneZeroPrefixDialog(activity, "0");
                return false;
            }
        } else if ("54".equals(areaCode)) {
            if ("0".equals(firstChar)) {
                showPhoneZeroPrefixDialog(activity, "0");
                return false;
            }
        } else if ("593".equals(areaCode) && "0".equals(firstChar)) {
            showPhoneZeroPrefixDialog(activity, "0");
            return false;
        }
        return true;
    }

    /**
     * Resets the state to 0 first, so each early return after a dialog (re-entry and
     * already-bound) leaves 0 and the record's values untouched. When the parser finds no area
     * code or fails, the whole input is stored with area code "0"; otherwise the part after the
     * found area code is split off.
     */
    public static ItemRecord parseAndApplyPhone(Activity activity, short areaCode, String newPhoneNumber, ItemRecord ret) {
        ret.setState(0);
        PhoneNumberParserForJNI.DTRetIsValidNumberEx rn = PhoneNumberParser.getInstance().IsValidNumberEx(areaCode, newPhoneNumber, true);
        int nRealNumAreaCode = rn.nFoundAreaCode;
        // A negative result for a re-entry area code shows a dialog. Otherwise -1 is accepted as
        // valid and anything below -1 is marked invalid, while a non-negative result with no found
        // area code is accepted with the raw number.
        if (rn.result_code < 0 || nRealNumAreaCode == 0) {
            if (rn.result_code >= 0) {
                ret.setValues(String.format("%s%s", new Object[] { String.valueOf(areaCode), newPhoneNumber }), "0", newPhoneNumber, newPhoneNumber);
            } else if (rn.result_code <= -1) {
                if (rn.result_code <= -1 && isReinputCountry(areaCode)) {
                    TZLog.w("BindPhoneMgr", String.format("IsValidNumber inputNumber(%s) return %d,ask user reinput", new Object[] { newPhoneNumber, Integer.valueOf(rn.result_code) }));
                    showInvalidPhoneDialog(activity, String.valueOf(areaCode), formatNationalNumber(areaCode, newPhoneNumber));
                    return ret;
                }
                TZLog.w("BindPhoneMgr", String.format("IsValidNumber return %d", new Object[] { Integer.valueOf(rn.result_code) }));
                ret.setValues(String.format("%s%s", new Object[] { String.valueOf(areaCode), newPhoneNumber }), "0", newPhoneNumber, newPhoneNumber);
                if (rn.result_code < -1) {
                    ret.setState(STATE_INVALID);
                    return ret;
                }
            }
            ret.setState(STATE_VALID);
            return ret;
        }
        if (rn.result_code > 0) {
            TZLog.d("BindPhoneMgr", String.format("IsValidNumber return = %d,which means has national code", new Object[] { Integer.valueOf(rn.result_code) }));
        }
        String safeAreaCode = String.valueOf(nRealNumAreaCode);
        // result_code serves as the count of characters before the found area code, so the local
        // part starts after both. Example: areaCode 86, input "01012345678", result_code 1 and
        // found area code 10 give substring(1 + 2) = "12345678" and fullPhoneNumber
        // "861012345678".
        String codeNumber = newPhoneNumber.substring(rn.result_code + safeAreaCode.length());
        String fullPhoneNumber = String.format("%s%s%s", new Object[] { String.valueOf(areaCode), safeAreaCode, codeNumber });
        // During a second-number activation, a number equal to AccountManager2's getPendingAdInfo
        // value is refused with a dialog, leaving state 0.
        if (ActivationManager.getInstance().getActivationType() == ActivationManager.ActivationType.SECOND_PHONENUMBER && fullPhoneNumber.equals(AccountManager2.getInstance().getPendingAdInfo())) {
            showAlreadyBoundDialog(activity);
            return ret;
        }
        ret.setValues(fullPhoneNumber, safeAreaCode, codeNumber, newPhoneNumber);
        ret.setState(STATE_VALID);
        return ret;
    }

    public static void showGenericErrorDialog(Activity activity) {
        // Shows nothing while the app is in the background or the activity is null or finishing;
        // the 60302, 60330 and 60331 dialogs repeat this guard.
        if (!DTApplication.getInstance().isAppInBackground() && activity != null && !activity.isFinishing()) {
            CustomDialog.createOneButtonDialog(activity, activity.getString(R.string.warning), activity.getString(R.string.error_warning_60032_text), null, activity.getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
        }
    }

    public static void showError60208Dialog(Activity activity) {
        showSimpleDialog(activity, activity.getResources().getString(R.string.error_warning_60208_title), activity.getResources().getString(R.string.error_warning_60208_text), activity.getResources().getString(R.string.ok));
    }

    public static void showError60231Dialog(Activity activity) {
        showSimpleDialog(activity, activity.getResources().getString(R.string.error_warning_60231_title), activity.getResources().getString(R.string.error_warning_60231_text), activity.getResources().getString(R.string.ok));
    }

    public static void showError60232Dialog(Activity activity) {
        // Uses the 60231 title with the 60232 body text.
        showSimpleDialog(activity, activity.getResources().getString(R.string.error_warning_60231_title), activity.getResources().getString(R.string.error_warning_60232_text), activity.getResources().getString(R.string.ok));
    }

    public static void showError60302Dialog(Activity activity) {
        if (!DTApplication.getInstance().isAppInBackground() && activity != null && !activity.isFinishing()) {
            CustomDialog.createOneButtonDialog(activity, activity.getString(R.string.warning), activity.getString(R.string.error_warning_60302_text), null, activity.getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
        }
    }

    public static void showError60330Dialog(Activity activity) {
        if (!DTApplication.getInstance().isAppInBackground() && activity != null && !activity.isFinishing()) {
            CustomDialog.createOneButtonDialog(activity, activity.getString(R.string.warning), activity.getString(R.string.error_warning_60330_text), null, activity.getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
        }
    }

    public static void showError60331Dialog(Activity activity) {
        if (!DTApplication.getInstance().isAppInBackground() && activity != null && !activity.isFinishing()) {
            CustomDialog.createOneButtonDialog(activity, activity.getString(R.string.warning), activity.getString(R.string.error_warning_60331_text), null, activity.getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
        }
    }

    /**
     * The area code and formatted number fill the two placeholders of the invalid-number text, and
     * the analytics event follows every call.
     */
    public static void showInvalidPhoneDialog(Activity activity, String areaCode, String formatPhoneNumber) {
        showSimpleDialog(activity, activity.getResources().getString(R.string.bind_phone_warning_wrong_title), String.format(activity.getResources().getString(R.string.bind_phone_warning_invalid_text), new Object[] { areaCode, formatPhoneNumber }), activity.getResources().getString(R.string.ok));
        GaTracker.getInstance().sendEvent("activation_new", "phone_invalid", null, (long) 0);
    }

    public static void showPhoneNullDialog(Activity activity) {
        // Only the background state is checked here, and the analytics event is sent only when the
        // dialog is requested.
        if (!DTApplication.getInstance().isAppInBackground()) {
            GaTracker.getInstance().sendEvent("activation_new", "phone_null", null, (long) 0);
            CustomDialog.createOneButtonDialog(activity, activity.getString(R.string.warning), activity.getString(R.string.linkphone_warning_phone_null), null, activity.getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
        }
    }

    public static void showPhoneZeroPrefixDialog(Activity activity, String areaCode) {
        // Unlike showPhoneNullDialog, there is no foreground check, and the event is always sent.
        GaTracker.getInstance().sendEvent("activation_new", "phone_zero", null, (long) 0);
        CustomDialog.createOneButtonDialog(activity, activity.getString(R.string.bind_phone_warning_wrong_title), activity.getString(R.string.phone_num_wrong_prefix_content, new Object[] { areaCode }), null, activity.getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
    }

    public static void showAlreadyBoundDialog(Activity activity) {
        showSimpleDialog(activity, activity.getResources().getString(R.string.warning), activity.getResources().getString(R.string.bind_phone_warning_already_been_text), activity.getResources().getString(R.string.ok));
    }

    /**
     * The Report button dismisses the dialog and then passes the address and the activation
     * manager's wait time to ToolsForEmail.SendEmailForWelcome. The guard does not test
     * isFinishing.
     */
    public static void showNoAccessCodeDialog(final Activity activity, final String eMail) {
        if (!DTApplication.getInstance().isAppInBackground() && activity != null) {
            CustomDialog.createTwoButtonDialog(activity, activity.getString(R.string.welcome_no_access_code_title), activity.getString(R.string.welcome_no_access_code_text), null, activity.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            }, activity.getString(R.string.report), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    GaTracker.getInstance().trackActivation("link_email", "link_email_access_code_report_to_us_dialog_no_access_report");
                    dialog.dismiss();
                    ToolsForEmail.SendEmailForWelcome(eMail, 1, ActivationManager.getInstance().getWaitTimeForReport(), 3, activity);
                }
            });
        }
    }

    /**
     * Has no foreground or finishing check of its own, so callers depend on the activity being
     * able to show a dialog.
     */
    public static void showSimpleDialog(Activity activity, String title, String text, String buttonText) {
        CustomDialog.createOneButtonDialog(activity, title, text, null, buttonText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Punctuates only area code 1: up to 3 digits are returned as is, "55512" becomes "(555) 12",
     * and "5551234567" becomes "(555) 123-4567", with any digits past the tenth kept after the
     * dash. Other codes get the number unchanged, and an empty number gives "".
     */
    public static String formatNationalNumber(short areaCode, String nationalNumber) {
        String result = "";
        if (areaCode == (short) 1) {
            if (nationalNumber.length() <= 3) {
                result = result + nationalNumber;
            } else if (nationalNumber.length() > 3) {
                result = result + "(" + nationalNumber.substring(0, 3) + ") ";
                if (nationalNumber.length() < 7) {
                    return result + nationalNumber.substring(3, nationalNumber.length());
                }
                result = result + nationalNumber.substring(3, 6) + "-";
                return result + nationalNumber.substring(6, nationalNumber.length());
            }
        } else {
            result = result + String.format("%s", new Object[] { nationalNumber });
        }
        return result;
    }

    /**
     * Example: areaCode 1 and "15551234567" give "+1 (555) 123-4567". A number not starting with
     * the code is logged and shown unformatted after the prefix, as in "+1 5551234567".
     */
    public static String formatWholePhoneNumber(short areaCode, String wholePhoneNumber) {
        if (wholePhoneNumber.startsWith(String.valueOf(areaCode))) {
            wholePhoneNumber = formatNationalNumber(areaCode, wholePhoneNumber.substring(String.valueOf(areaCode).length()));
        } else {
            TZLog.e("BindPhoneMgr", "formatWholePhoneNumberDisplayFormat wholePhoenNumbe not start with prefix " + areaCode);
        }
        return "+" + areaCode + " " + wholePhoneNumber;
    }

    /**
     * For these area codes, a negative parser result in parseAndApplyPhone leads to a re-entry
     * dialog instead of storing the number as is.
     */
    public static boolean isReinputCountry(short areaCode) {
        return areaCode == (short) 86 || areaCode == (short) 1 || areaCode == (short) 52;
    }

    /**
     * Example: (86, 10, "12345678") gives "+86 (10)12345678"; a found code of 0 or less drops the
     * parentheses, giving "+86 12345678".
     */
    public static String formatPhoneWithAreaCode(short areaCode, short nFoundAreaCode, String phoneNumber) {
        if (nFoundAreaCode > (short) 0) {
            return String.format("+%d (%d)%s", new Object[] { Short.valueOf(areaCode), Short.valueOf(nFoundAreaCode), phoneNumber });
        }
        return String.format("+%d %s", new Object[] { Short.valueOf(areaCode), phoneNumber });
    }
}
