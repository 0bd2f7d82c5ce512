package me.core.app.im.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.PowerManager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.util.Locale;

import me.core.app.im.manager.DTApplication;
import me.syvovik.app.im.datatype.message.DtSharingContentMessage;
import me.syvovik.app.im.log.TZLog;

/**
 * Helpers for the soft keyboard, files and folders of messages, sizes and small text formats.
 */
public class ToolsForAll {
    private static final String TAG = "ToolsForAll";
    /** The letter popup a side bar adds to the window; DTActivity removes it on destroy. */
    public static TextView mDialogText;

    // ---- soft keyboard ----

    private static InputMethodManager imm(Context context) {
        return (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    public static void ShowInputMethod(Activity activity) {
        if (activity != null) {
            imm(activity).toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
        }
    }

    public static void showSoftInputMethod(Context context, View view) {
        view.requestFocus();
        imm(context).showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    public static void CollapseSoftInputMethod(Activity activity, EditText editText) {
        imm(activity).hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    public static void hideSoftInputMethod(Context context) {
        if (context instanceof Activity && ((Activity) context).getCurrentFocus() != null) {
            imm(context).hideSoftInputFromWindow(((Activity) context).getCurrentFocus().getWindowToken(), 0);
        }
    }

    public static void hideSoftInputMethod(View view) {
        imm(view.getContext()).hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    // ---- device and process ----

    public static String getCurProcessName(Context context) {
        int pid = android.os.Process.myPid();
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am != null && am.getRunningAppProcesses() != null) {
            for (ActivityManager.RunningAppProcessInfo info : am.getRunningAppProcesses()) {
                if (info.pid == pid) {
                    return info.processName;
                }
            }
        }
        return context.getPackageName();
    }

    public static void addProgressNameToLog() {
        TZLog.i(TAG, "process " + getCurProcessName(DTApplication.getInstance()) + " pid " + android.os.Process.myPid());
    }

    public static int getVersionCode() {
        return DtUtil.getAppVersion();
    }

    public static int getStatusBarHeight(Activity activity) {
        int id = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? activity.getResources().getDimensionPixelSize(id) : 0;
    }

    public static boolean isTablet() {
        return (DTApplication.getInstance().getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /** "Pad" on a tablet, else "Phone". */
    public static String IsPad(Activity activity) {
        return isTablet() ? "Pad" : "Phone";
    }

    /** True while the screen is on and unlocked. */
    public static boolean isUsingPhone(Context context) {
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        KeyguardManager km = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        return pm != null && pm.isInteractive() && (km == null || !km.isKeyguardLocked());
    }

    public static int dip2px(Context context, float dip) {
        return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static void shouldOverrideUrlLoadingForHelp(Activity activity, String url) {
        if (url != null && !url.isEmpty()) {
            DtUtil.gotoBrowser(activity, url);
        }
    }

    // ---- files ----

    public static String getFilesPath() {
        File dir = DTApplication.getInstance().getFilesDir();
        return dir == null ? null : dir.getAbsolutePath();
    }

    public static String GetDownloadPathOfMessage(String conversationUserId) {
        String path = SDCardUtil.MessagePath + conversationUserId + "/";
        new File(path).mkdirs();
        return path;
    }

    public static String getFilePathForSMSVoiceMessage(String conversationUserId, String name) {
        return GetDownloadPathOfMessage(conversationUserId) + name + ".amr";
    }

    public static String getDownloadPathForUrlLinkPreview() {
        String path = SDCardUtil.MessagePath + "linkpreview/";
        new File(path).mkdirs();
        return path;
    }

    /** File suffix of a message's full content: video 19 ".mp4", audio 336 ".mp3", else ".jpg". */
    public static String GetDownloadFileTypeOfMessage(DtSharingContentMessage message) {
        if (message.getMsgType() == 19) {
            return ".mp4";
        }
        return message.getMsgType() == 336 ? ".mp3" : ".jpg";
    }

    public static String GetSmallClipFileTypeOfMessage(DtSharingContentMessage message) {
        return ".jpg";
    }

    public static int GetFileSize(String path) {
        return (int) new File(path).length();
    }

    public static String FormatFileSize(long size) {
        if (size < 1024) {
            return size + "B";
        } else if (size < 1024 * 1024) {
            return String.format(Locale.US, "%.2fKB", size / 1024.0);
        } else if (size < 1024L * 1024 * 1024) {
            return String.format(Locale.US, "%.2fMB", size / 1048576.0);
        }
        return String.format(Locale.US, "%.2fGB", size / 1073741824.0);
    }

    public static void CopyFile(File source, File dest) {
        try (InputStream in = new FileInputStream(source); OutputStream out = new FileOutputStream(dest)) {
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
        } catch (Exception e) {
            TZLog.e(TAG, "CopyFile " + e);
        }
    }

    public static String fileToString(File file) {
        try (InputStream in = new FileInputStream(file)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return out.toString("UTF-8");
        } catch (Exception e) {
            return null;
        }
    }

    public static void save(String content, String path) {
        try (OutputStream out = new FileOutputStream(path)) {
            out.write(content.getBytes("UTF-8"));
        } catch (Exception e) {
            TZLog.e(TAG, "save " + e);
        }
    }

    /** The picture at uri as JPEG bytes, or null. */
    public static byte[] getPhotoFromURI(Uri uri) {
        try (InputStream in = DTApplication.getInstance().getContentResolver().openInputStream(uri)) {
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            if (bitmap == null) {
                return null;
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
            return out.toByteArray();
        } catch (Exception e) {
            return null;
        }
    }

    public static boolean isAutoClearVideoVoiceToday() {
        long done = SPUtils.getLong("elrania_various_status", "is_auto_delete_video_voice_done", 0L);
        return DtUtil.areSameDay(done, System.currentTimeMillis());
    }

    // ---- text ----

    public static boolean IsNumeric(String s) {
        return s != null && !s.isEmpty() && s.matches("\\d+");
    }

    public static boolean isNumberWithPlus(String s) {
        return s != null && s.startsWith("+") && IsNumeric(s.substring(1));
    }

    public static long parseLong(String s) {
        try {
            return Long.parseLong(s.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    public static String replaceBlank(String s) {
        return s == null ? "" : s.replaceAll("\\s", "");
    }

    /** First str characters then "..." when the text is longer than len. */
    public static String getEndEllipseStr(String str, int len) {
        return str == null || str.length() <= len ? str : str.substring(0, len) + "...";
    }

    /** "NEW YORK" becomes "New York". */
    public static String formatCity(String city) {
        if (city == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (String word : city.toLowerCase(Locale.US).split(" ")) {
            if (sb.length() > 0) {
                sb.append(' ');
            }
            sb.append(word.isEmpty() ? word : Character.toUpperCase(word.charAt(0)) + word.substring(1));
        }
        return sb.toString();
    }

    /** "12.50" becomes "12.5" and "12.00" becomes "12". */
    public static String getMyBalanceForRemoveZero(String balance) {
        try {
            return new BigDecimal(balance).stripTrailingZeros().toPlainString();
        } catch (Exception e) {
            return balance;
        }
    }

    /** Colors the leading "[...]" tag of text red. */
    public static SpannableString SetForegroundColorSpan(String text, SpannableString span) {
        int end = text.indexOf(']');
        if (text.startsWith("[") && end > 0 && end < span.length()) {
            span.setSpan(new ForegroundColorSpan(Color.RED), 0, end + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return span;
    }

    public static void SetUnderlineForTextView(TextView textView) {
        textView.getPaint().setFlags(textView.getPaint().getFlags() | Paint.UNDERLINE_TEXT_FLAG);
        textView.getPaint().setAntiAlias(true);
    }

    /** Seconds as "1 min 5 s", or "5 s" under a minute. */
    public static String getTimeStringByIntSecond(Activity activity, int seconds) {
        return seconds < 60 ? seconds + " s" : seconds / 60 + " min" + (seconds % 60 == 0 ? "" : " " + seconds % 60 + " s");
    }

    public static String FormatSizeToString(long size) {
        return FormatFileSize(size);
    }

    /** The sign of a currency code, "$" for "USD"; the code itself when unknown. */
    public static String getCurrencyPriceStr(String currency) {
        try {
            return java.util.Currency.getInstance(currency).getSymbol(Locale.US);
        } catch (Exception e) {
            return currency == null ? "" : currency;
        }
    }

    public static void showToast(int resId) {
        android.widget.Toast.makeText(DTApplication.getInstance(), resId, android.widget.Toast.LENGTH_SHORT).show();
    }

    public static void navigateToWebView(String url, String title, Context context) {
        android.content.Intent intent = new android.content.Intent(context, me.core.app.im.activity.WebViewActivity.class);
        intent.putExtra("URL", url);
        intent.putExtra("title_text", title);
        intent.addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
