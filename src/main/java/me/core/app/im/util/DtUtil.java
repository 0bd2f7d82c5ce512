package me.core.app.im.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.Patterns;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

import org.json.JSONObject;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import app.group.GroupServiceManager;
import apptype.UrlConstants;
import me.core.app.im.activity.MessageChatActivity;
import me.core.app.im.adapter.AbstractSectionAdapter;
import me.core.app.im.adapter.AppWallContactsAdapter;
import me.core.app.im.adapter.ConferenceContactAdapter;
import me.core.app.im.adapter.ContactSectionAdapter;
import me.core.app.im.manager.AccountManager2;
import me.core.app.im.manager.ContactNameCache;
import me.core.app.im.manager.DTApplication;
import me.core.app.im.manager.DtAppInfo;
import me.core.app.im.phonenumber.privatephone.PrivatePhoneDataManager;
import me.core.app.im.phonenumber.privatephone.PrivatePhoneDbUtil;
import me.syvovik.app.im.datatype.PrivatePhoneItemOfMine;
import me.core.app.im.group.HybridGroup;
import me.syvovik.app.im.datatype.message.DTMessage;
import me.syvovik.app.im.log.TZLog;

/**
 * Grab bag of app helpers: versions, countries, phone number checks, hashes, installed apps,
 * device counters and the chat screen's state.
 */
public class DtUtil {
    private static final String TAG = "DtUtil";
    private static final String[] MIDDLE_EAST = {"AE", "OM", "QA", "SA", "KW", "BH", "EG", "JO", "IR"};
    private static boolean activityChatInBackground;
    private static boolean activityChatInStack;
    private static AdvertisingIdClient.Info gadInfo;
    private static int pingEastTime;
    private static int pingWestTime;
    private static String userAgent;

    private static Context ctx() {
        return DTApplication.getInstance();
    }

    // ---- app and device ----

    public static int getAppVersion() {
        PackageInfo pi = getPackageInfo(ctx().getPackageName(), ctx());
        return pi == null ? 0 : pi.versionCode;
    }

    public static String getAppVersionName() {
        PackageInfo pi = getPackageInfo(ctx().getPackageName(), ctx());
        return pi == null || pi.versionName == null ? "1.0.0" : pi.versionName;
    }

    public static String getAppVersionCodeWithBuildNumber() {
        return getAppVersionName() + "." + getAppVersion();
    }

    public static int compareVersion(String v1, String v2) {
        String[] a = v1 == null ? new String[0] : v1.split("\\.");
        String[] b = v2 == null ? new String[0] : v2.split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            int x = i < a.length ? parseIntSafe(a[i]) : 0;
            int y = i < b.length ? parseIntSafe(b[i]) : 0;
            if (x != y) {
                return x < y ? -1 : 1;
            }
        }
        return 0;
    }

    private static int parseIntSafe(String s) {
        try {
            return Integer.parseInt(s.replaceAll("\\D", ""));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static PackageInfo getPackageInfo(String packageName, Context context) {
        try {
            return context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (Exception e) {
            return null;
        }
    }

    public static boolean isPackageInstalled(String packageName, Context context) {
        return packageName != null && context != null && getPackageInfo(packageName, context) != null;
    }

    public static boolean isAppInstalled(String packageName, Context context) {
        return isPackageInstalled(packageName, context);
    }

    public static ArrayList<String> getInstalledPackageName(String[] packageNames) {
        ArrayList<String> installed = new ArrayList<>();
        for (String p : packageNames) {
            if (isPackageInstalled(p, ctx())) {
                installed.add(p);
            }
        }
        return installed;
    }

    public static String getDeviceInfo(Context context) {
        String info = Build.MANUFACTURER + " " + Build.MODEL + " Android " + Build.VERSION.RELEASE + " app " + getAppVersionName();
        TZLog.i(TAG, "device info: " + info);
        return info;
    }

    public static boolean isRunningOnEmulator() {
        return Build.FINGERPRINT.startsWith("generic") || Build.FINGERPRINT.contains("robolectric")
                || Build.MODEL.contains("Emulator") || Build.MODEL.contains("Android SDK") || "goldfish".equals(Build.HARDWARE)
                || "ranchu".equals(Build.HARDWARE);
    }

    public static boolean runningOnJellyBeanMR1OrHigher() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1;
    }

    public static boolean isSimReady(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return tm != null && tm.getSimState() == TelephonyManager.SIM_STATE_READY;
    }

    public static long getSDFreeSize() {
        try {
            StatFs sf = new StatFs(Environment.getExternalStorageDirectory().getPath());
            return sf.getAvailableBytes() / 1024;
        } catch (Exception e) {
            return 0;
        }
    }

    public static String checkAndGetUserAgent() {
        if (userAgent == null) {
            userAgent = System.getProperty("http.agent", "Android");
        }
        return userAgent;
    }

    public static AdvertisingIdClient.Info getGADInfo() {
        return gadInfo;
    }

    /** Reads the advertising id and times a reach of the server host, off the main thread. */
    public static void getGADInfoAndPingTime() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    gadInfo = AdvertisingIdClient.getAdvertisingIdInfo(ctx());
                } catch (Throwable e) {
                    TZLog.i(TAG, "getGADInfo failed " + e);
                }
                pingEastTime = pingWestTime = pingServer();
            }
        }).start();
    }

    private static int pingServer() {
        try {
            long start = System.currentTimeMillis();
            boolean reachable = InetAddress.getByName(Uri.parse(UrlConstants.SERVER).getHost()).isReachable(3000);
            return reachable ? (int) (System.currentTimeMillis() - start) : 0;
        } catch (Exception e) {
            return 0;
        }
    }

    public static int getPingEastTime() {
        return pingEastTime;
    }

    public static int getPintWestTime() {
        return pingWestTime;
    }

    public static boolean checkVPNConnectionByNetworkInterface() {
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                String name = ni.getName();
                if (ni.isUp() && (name.startsWith("tun") || name.startsWith("ppp") || name.startsWith("pptp"))) {
                    return true;
                }
            }
        } catch (Exception e) {
            TZLog.i(TAG, "checkVPN " + e);
        }
        return false;
    }

    public static void exit() {
        DTApplication.getInstance().exit();
    }

    public static void restartApplication(Activity activity) {
        Intent intent = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
        if (intent != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
        }
        exit();
    }

    public static void gotoAppStore(Context context) {
        gotoBrowser(context, "market://details?id=" + context.getPackageName());
    }

    public static void gotoBrowser(Context context, String url) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            TZLog.e(TAG, "gotoBrowser " + e);
        }
    }

    /** The url with its scheme and host replaced by the app's web server; "" for no url. */
    public static String getWebHost(String url) {
        if (url == null || url.isEmpty()) {
            return "";
        }
        Uri u = Uri.parse(url);
        Uri server = Uri.parse(UrlConstants.SERVER);
        return u.buildUpon().scheme(server.getScheme()).encodedAuthority(server.getEncodedAuthority()).build().toString();
    }

    // ---- counters read from the device ----

    private static int count(Context context, Uri uri, String selection, String[] args) {
        Cursor c = null;
        try {
            c = context.getContentResolver().query(uri, null, selection, args, null);
            return c == null ? 0 : c.getCount();
        } catch (Exception e) {
            return 0;
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    private static String[] weekAgo() {
        return new String[]{String.valueOf(System.currentTimeMillis() - 7L * 24 * 3600 * 1000)};
    }

    public static int getCallLogCount(Context context) {
        return count(context, CallLog.Calls.CONTENT_URI, null, null);
    }

    public static int getSMSCount(Context context) {
        return count(context, Uri.parse("content://sms"), null, null);
    }

    public static int getContactsCount(Context context) {
        return count(context, ContactsContract.Contacts.CONTENT_URI, null, null);
    }

    public static int getWeekCallLogCount(Context context) {
        return count(context, CallLog.Calls.CONTENT_URI, CallLog.Calls.DATE + ">?", weekAgo());
    }

    public static int getWeekSMSCount(Context context) {
        return count(context, Uri.parse("content://sms"), "date>?", weekAgo());
    }

    // ---- countries ----

    public static String getRealCountryIso() {
        String iso = TelephonyUtil.getRawSimCountryIso();
        if (iso == null || iso.isEmpty()) {
            iso = getLocalISOCountryCode();
        }
        return iso.toUpperCase(Locale.US);
    }

    public static String getLocalISOCountryCode() {
        return Locale.getDefault().getCountry();
    }

    public static String getAdCountryIso() {
        return DTSystemContext.getISOCode();
    }

    public static int getADCountryCode() {
        return DTSystemContext.getCountryCode();
    }

    public static int getCountryCodeForSMS() {
        return DTSystemContext.getCountryCode();
    }

    public static boolean isUSUser() {
        return "US".equalsIgnoreCase(getAdCountryIso());
    }

    public static boolean isUAEuser() {
        return "AE".equalsIgnoreCase(getAdCountryIso());
    }

    public static boolean isUAEuser(boolean betaBuild) {
        return betaBuild || isUAEuser();
    }

    public static boolean isMiddleEastUser() {
        String iso = getAdCountryIso();
        for (String c : MIDDLE_EAST) {
            if (c.equalsIgnoreCase(iso)) {
                return true;
            }
        }
        return false;
    }

    /** False where the SIM's country blocks internet calls. */
    public static boolean checkSupportCallVpnBySimCard() {
        String iso = TelephonyUtil.getRawSimCountryIso();
        for (String c : MIDDLE_EAST) {
            if (c.equalsIgnoreCase(iso)) {
                return false;
            }
        }
        return true;
    }

    public static boolean isCallerIdForCallingChinaEnabled() {
        return false;
    }

    public static void preSaveCountryCode() {
        SharedPreferencesUtilForCountryCode.getCountryCodeLocalEditor()
                .putString("countryCode", String.valueOf(DTSystemContext.getCountryCode())).apply();
    }

    // ---- phone numbers ----

    private static Phonenumber.PhoneNumber parse(String number) {
        if (number == null) {
            return null;
        }
        String digits = number.replaceAll("[^0-9]", "");
        try {
            return PhoneNumberUtil.getInstance().parse("+" + digits, null);
        } catch (Exception e) {
            return null;
        }
    }

    /** The calling code of a whole number such as "14155550100", as text; "" when unknown. */
    public static String getCountryCodeByPhoneNumber(String number) {
        Phonenumber.PhoneNumber pn = parse(number);
        return pn == null ? "" : String.valueOf(pn.getCountryCode());
    }

    /** The region of a whole number such as "14155550100" ("US"); "" when it can't be placed. */
    public static String getIsoCountryCodeByPhoneNumber(String number) {
        Phonenumber.PhoneNumber pn = parse(number);
        String region = pn == null ? null : PhoneNumberUtil.getInstance().getRegionCodeForNumber(pn);
        return region == null ? "" : region;
    }

    public static String getFormatedPhoneNumber(String number) {
        Phonenumber.PhoneNumber pn = parse(number);
        if (pn == null || !PhoneNumberUtil.getInstance().isPossibleNumber(pn)) {
            return number;
        }
        return PhoneNumberUtil.getInstance().format(pn, PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL);
    }

    /** North American numbers in national form "(415) 555-0100", others international. */
    public static String getFormatedPrivatePhoneNumber(String number) {
        Phonenumber.PhoneNumber pn = parse(number);
        if (pn == null || !PhoneNumberUtil.getInstance().isPossibleNumber(pn)) {
            return number;
        }
        return PhoneNumberUtil.getInstance().format(pn, pn.getCountryCode() == 1
                ? PhoneNumberUtil.PhoneNumberFormat.NATIONAL : PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL);
    }

    public static boolean isPhoneNumberLengthValid(String number) {
        int len = number == null ? 0 : number.replaceAll("[^0-9]", "").length();
        return len >= 3 && len <= 16;
    }

    public static boolean isPhoneNumberStartWithPlus(String number) {
        return number != null && number.length() > 1 && number.startsWith("+") && isPureDigital(number.substring(1));
    }

    public static boolean isPureDigital(String s) {
        return s != null && !s.isEmpty() && s.matches("\\d+");
    }

    public static boolean isPureDigitalOrStartWithPlus(String s) {
        return isPureDigital(s) || isPhoneNumberStartWithPlus(s);
    }

    public static String removePrefixZeroAndNonDigialCharacterOfPhoneNumber(String number) {
        return number == null ? null : number.replaceAll("[^0-9]", "").replaceFirst("^0+", "");
    }

    public static boolean isEmailValid(String email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    // ---- hashes and text ----

    private static String digest(String algorithm, String s) {
        try {
            byte[] d = MessageDigest.getInstance(algorithm).digest(s.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : d) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }

    public static String md5HexDigest(String s) {
        return s == null ? "" : digest("MD5", s);
    }

    public static String getMd5(String s) {
        return md5HexDigest(s);
    }

    public static String SHA1Hash(String s) {
        return s == null ? "" : digest("SHA-1", s);
    }

    private static Cipher cipher(int mode) throws Exception {
        byte[] key = MessageDigest.getInstance("MD5").digest(ctx().getPackageName().getBytes("UTF-8"));
        Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
        c.init(mode, new SecretKeySpec(key, "AES"));
        return c;
    }

    /** Encrypts a stored value with a key derived from the package name; Base64 text out. */
    public static String encryptText(String text) {
        try {
            return Base64.encodeToString(cipher(Cipher.ENCRYPT_MODE).doFinal(text.getBytes("UTF-8")), Base64.NO_WRAP);
        } catch (Exception e) {
            return "";
        }
    }

    public static String decryptText(String text) {
        try {
            return new String(cipher(Cipher.DECRYPT_MODE).doFinal(Base64.decode(text, Base64.NO_WRAP)), "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    /** Base 26 in letters: 0 is "a", 25 "z", 26 "ba". */
    public static String convertDecimalToAbc(long value) {
        StringBuilder sb = new StringBuilder();
        do {
            sb.insert(0, (char) ('a' + value % 26));
            value /= 26;
        } while (value > 0);
        return sb.toString();
    }

    public static float currencyToCredits(float dollars) {
        return dollars * 100f;
    }

    public static int currencyCeilToCredits(float dollars) {
        return (int) Math.ceil(currencyToCredits(dollars));
    }

    /** Whole calendar days from t1 to t2, negative when t2 is earlier. */
    public static int daysBetween(long t1, long t2) {
        return (int) Math.round((startOfDay(t2) - startOfDay(t1)) / (24.0 * 3600 * 1000));
    }

    private static long startOfDay(long t) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(t);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    /** Days from one "yyyy-MM-dd" date to another; 0 when either cannot be read. */
    public static int calculateDaysBetween(String from, String to) {
        try {
            java.text.SimpleDateFormat f = new java.text.SimpleDateFormat("yyyy-MM-dd", Locale.US);
            return daysBetween(f.parse(from).getTime(), f.parse(to).getTime());
        } catch (Exception e) {
            return 0;
        }
    }

    /** "language_COUNTRY" of the device, such as "en_US". */
    public static String getLocaleInfo() {
        return Locale.getDefault().toString();
    }

    /** The names of the users, joined by split. */
    public static String getTitleByUsersWithSplit(java.util.Collection<?> userIds, String split) {
        StringBuilder sb = new StringBuilder();
        if (userIds != null) {
            for (Object id : userIds) {
                String name = ContactNameCache.getInstance().getName(Long.parseLong(String.valueOf(id)));
                if (sb.length() > 0) {
                    sb.append(split);
                }
                sb.append(name == null || name.isEmpty() ? String.valueOf(id) : name);
            }
        }
        return sb.toString();
    }

    /** True when a text's delivery extra info names the private number it went out from. */
    public static boolean parsePrivateNumberSMSExtraInfo(String extraInfo) {
        try {
            return !new JSONObject(extraInfo).optString("privateNumber").isEmpty();
        } catch (Exception e) {
            return false;
        }
    }

    public static String secondsToCallTimeFormat(int seconds) {
        int h = seconds / 3600;
        int m = seconds % 3600 / 60;
        int s = seconds % 60;
        return h > 0 ? String.format(Locale.US, "%d:%02d:%02d", h, m, s) : String.format(Locale.US, "%02d:%02d", m, s);
    }

    public static DTMessage JsonRepToDTMessage(String json) {
        try {
            DTMessage message = new DTMessage();
            message.fromJson(new JSONObject(json));
            return message;
        } catch (Exception e) {
            TZLog.e(TAG, "JsonRepToDTMessage " + e);
            return null;
        }
    }

    // ---- dates ----

    public static boolean areSameDay(Date d1, Date d2) {
        return areSameDay(d1.getTime(), d2.getTime());
    }

    public static boolean areSameDay(long t1, long t2) {
        Calendar a = Calendar.getInstance();
        a.setTimeInMillis(t1);
        Calendar b = Calendar.getInstance();
        b.setTimeInMillis(t2);
        return a.get(Calendar.YEAR) == b.get(Calendar.YEAR) && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
    }

    /** True while fewer than days calendar days have passed since start. */
    public static boolean areInSamePeriod(int days, long start) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(start);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return System.currentTimeMillis() - c.getTimeInMillis() < days * 24L * 3600 * 1000;
    }

    // ---- side bar index ----

    private interface Titles {
        String get(int i);
    }

    private static String[] catalogs(int count, Titles titles) {
        ArrayList<String> list = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            String t = titles.get(i);
            if (t != null && !t.isEmpty() && !list.contains(t)) {
                list.add(t);
            }
        }
        return list.toArray(new String[0]);
    }

    public static String[] getCatalogForSideBar(final AbstractSectionAdapter adapter) {
        return catalogs(adapter.getCount(), new Titles() {
            public String get(int i) {
                return adapter.getSectionTitle(i);
            }
        });
    }

    public static String[] getCatalogForSideBar(final ContactSectionAdapter adapter) {
        return catalogs(adapter.getCount(), new Titles() {
            public String get(int i) {
                return adapter.getSectionTitle(i);
            }
        });
    }

    public static String[] getCatalogForSideBar(final ConferenceContactAdapter adapter) {
        return catalogs(adapter.getCount(), new Titles() {
            public String get(int i) {
                return adapter.getSectionTitle(i);
            }
        });
    }

    public static String[] getCatalogForSideBar(final AppWallContactsAdapter adapter) {
        return catalogs(adapter.getCatalogCount(), new Titles() {
            public String get(int i) {
                return adapter.getCatalog(i);
            }
        });
    }

    public static int getIndexBarNumber(String[] catalogs) {
        return catalogs == null ? 0 : catalogs.length;
    }

    // ---- chat screen state ----

    public static boolean isCurrentActivityChat() {
        return DTApplication.getInstance().getCurrentActivity() instanceof MessageChatActivity;
    }

    public static boolean isCurrentBindActivity() {
        Activity a = DTApplication.getInstance().getCurrentActivity();
        return a != null && a.getClass().getSimpleName().contains("Bind");
    }

    public static boolean isActivityChatInBackground() {
        return activityChatInBackground;
    }

    public static void setActivityChatInBackground(boolean b) {
        activityChatInBackground = b;
    }

    public static boolean isActivityChatInStack() {
        return activityChatInStack;
    }

    public static void setActivityChatInStack(boolean b) {
        activityChatInStack = b;
    }

    // ---- invites and shares ----

    public static String getInviteUrlByLanguage(int type) {
        return AccountManager2.getInstance().getInviteUrlByType(type);
    }

    public static String getLinkUrlWithInviteKey(int type) {
        return AccountManager2.getInstance().getInviteLinkByType(type) + AccountManager2.getInstance().getActivatedDeviceId();
    }

    private static String share(int type) {
        String content = AccountManager2.getInstance().getInviteShareContent();
        return (content == null ? "" : content + " ") + getLinkUrlWithInviteKey(type);
    }

    public static String getShareContentWithInviteKey() {
        return share(1);
    }

    public static String getShareContentWithoutInviteKey() {
        return AccountManager2.getInstance().getInviteShareContent();
    }

    public static String getCNShareContentWithInviteKey() {
        return share(1);
    }

    public static String getCNShareContentWithoutInviteKey() {
        return getShareContentWithoutInviteKey();
    }

    public static String getCNQQShareContentWithInviteKey() {
        return share(9);
    }

    public static String getCNQQShareContentWithoutInviteKey() {
        return getShareContentWithoutInviteKey();
    }

    public static String getTwitterPostContent() {
        return share(3);
    }

    public static String getWhatsAppShareContentWithInviteKey(boolean needBonus) {
        return share(10);
    }

    public static String getSharePostContent(int type, boolean needBonus) {
        return share(type);
    }

    public static String getLotteryWinShareKey(int lotteryType, int type) {
        return getLinkUrlWithInviteKey(type);
    }

    public static String getConferenceNotifyContentWithInviteKey(String confId, String confSessionId, long sessionId,
                                                                 String startTime, String confName, int type) {
        return confName + " " + startTime + " " + getLinkUrlWithInviteKey(type) + "?conf=" + confId + "&session=" + confSessionId;
    }

    // ---- private numbers ----

    public static String getPrivateNumberFromSmsGroupID(String groupId) {
        try {
            HybridGroup group = GroupServiceManager.getInstance().getGroup(Long.parseLong(groupId));
            return group == null ? null : group.getOwnerPrivateNumber();
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** Counts the texts sent from a private number, in the app's preferences. */
    public static void updateTheCountOfPrivateNumberSMSMessage(String privateNumber) {
        if (privateNumber == null) {
            return;
        }
        SharedPreferences sp = ctx().getSharedPreferences("private_number_sms_count", Context.MODE_PRIVATE);
        sp.edit().putInt(privateNumber, sp.getInt(privateNumber, 0) + 1).apply();
    }

    /**
     * Suspends, marking it auto-suspended, each owned number a day old (as PrivatePhoneSettingActivity
     * reckons it) of an unbound user of identity type 2. The suspension is held in memory, so it is
     * applied again each time the numbers are loaded; before the login answer a linked phone or
     * email already counts as bound.
     */
    public static void suspendPrivateNumberWhenNotBind(Context context) {
        if (DtAppInfo.getInstance().getBindType() != BindType.UNBIND || UserIdentityCheckUtils.getUserIdentityType() != 2) {
            return;
        }
        long invitedTime = DtAppInfo.getInstance().getInviteFlow() * 1000;
        for (PrivatePhoneItemOfMine item : PrivatePhoneDataManager.getInstance().getOwnedItems()) {
            if (!item.suspendFlag && (System.currentTimeMillis() + invitedTime - (long) item.getGainTime()) >= 24 * 60 * 60 * 1000) {
                PrivatePhoneDataManager.getInstance().updateSuspendFlag(item.getPhoneNumber(), true);
                PrivatePhoneDataManager.getInstance().updateAutoSuspend(item.getPhoneNumber(), true);
                PrivatePhoneDbUtil.updateAutoSuspend(item.getPhoneNumber(), true);
            }
        }
    }

    /** Lifts each auto-suspension, also from the number's row, where a save of the suspended item may have put it. */
    public static void unSuspendAllPrivateNumberWhenBinded() {
        ArrayList<PrivatePhoneItemOfMine> lifted = new ArrayList<>();
        for (PrivatePhoneItemOfMine item : PrivatePhoneDataManager.getInstance().getOwnedItems()) {
            if (item.mBAutoSuspend) {
                PrivatePhoneDataManager.getInstance().updateSuspendFlag(item.getPhoneNumber(), false);
                PrivatePhoneDataManager.getInstance().updateAutoSuspend(item.getPhoneNumber(), false);
                PrivatePhoneDbUtil.updateAutoSuspend(item.getPhoneNumber(), false);
                lifted.add(item);
            }
        }
        PrivatePhoneDbUtil.savePrivatePhoneItems(lifted);
    }
}
