/*
 * Decides whether to ask a web service for the inviter matched to this install, and if so sends
 * that request on a background thread and acts on the reply. isInviteMatchNeeded keeps two
 * timestamps in invite preferences, so matches are tried only within a week of the first attempt
 * and at most about once per day. queryInviteInfo builds the match URL from stored UTM values, the
 * login token, the device id and the user id, then parses a JSON reply into InviterInfoFromWeb. On
 * a match it clears the stored UTM values, records a tracking event and, back on the main thread,
 * sends an automatic friend request to the inviter.
 */
package me.core.app.im.invite;

import android.net.Uri;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.zhy.http.okhttp.OkHttpUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Date;
import java.util.LinkedList;
import java.util.Queue;

import me.core.app.im.manager.AccountManager2;
import me.core.app.im.manager.AppConnectionManager;
import me.core.app.im.manager.DTApplication;
import me.core.app.im.tpevent.TpClient;
import me.core.app.im.util.DtUtil;
import me.core.app.im.util.Global;
import me.core.app.im.util.SPUtilRewardInvite;
import me.core.app.im.util.SharedPreferencesUtil;
import me.core.app.im.util.SharedPreferencesUtilForInvite;
import me.core.app.im.util.TimeUtil;
import me.syvovik.app.im.log.TZLog;
import me.syvovik.app.im.util.Preconditions;

import okhttp3.Response;

public class InviteQueryManager {
    public InviteQueryManager() {
    }

    /**
     * Returns the single instance held by SingletonHolder; that static field is created when the
     * nested class is first initialized, which happens on the first call here.
     */
    public static InviteQueryManager getInstance() {
        return InviteQueryManager.SingletonHolder.getInstance();
    }

    public Queue inviteQueue = new LinkedList();

    public static abstract class SingletonHolder {
        public static final InviteQueryManager instance = new InviteQueryManager();

        public static InviteQueryManager getInstance() {
            return instance;
        }
    }

    /**
     * This check has side effects: a true result also writes the call time into preferences, so a
     * second call right after a true one is stopped by the 24-hour check. The first-call stamp is
     * written only once here, so the one-week window always counts from the very first call.
     * Example: a first call at T returns true; a call a few hours later falls inside the
     * 86,400,000 ms daily window and returns false; a call two days later is outside that window
     * but inside the 604,800,000 ms week, so it returns true.
     */
    public final boolean isInviteMatchNeeded(){
        long matchCallTime = System.currentTimeMillis();
        long inviteMatchFirstTime = SharedPreferencesUtilForInvite.getInviteMatchFirstTime();
        long inviteMatchEachTime = SharedPreferencesUtilForInvite.getInviteMatchEachTime();
        // Zero means no first-call time has been stored yet, so both stamps start at the current
        // time and the very first call always asks for a match.
        if (inviteMatchFirstTime == 0){
            TZLog.i("Inivte","queryInviteInfo isInviteMatchNeeded first time call match");
            SharedPreferencesUtilForInvite.setInviteMatchFirstTime(matchCallTime);
            SharedPreferencesUtilForInvite.setInviteMatchEachTime(matchCallTime);
            return true;
        }
        //check one week
        if (!TimeUtil.isInMillsIntervalTime(matchCallTime, inviteMatchFirstTime, 24*60*60*1000*7)){
            // Reached when TimeUtil reports the call outside the week window measured from the
            // first-call time. That window is 7 days, or 604,800,000 ms, which still fits in an
            // int. The daily stamp is left unchanged.
            TZLog.i("Inivte","queryInviteInfo isInviteMatchNeeded out of one week not call match");
            return false;
        }

        if (TimeUtil.isInMillsIntervalTime(matchCallTime, inviteMatchEachTime, 24*60*60*1000)){
            // Already matched within the last 24 hours
            return false;
        }

        TZLog.i("Inivte","queryInviteInfo isInviteMatchNeeded daily call match");
        // The daily stamp is written before any request is sent, so a failed or unanswered request
        // still uses up that day's attempt.
        SharedPreferencesUtilForInvite.setInviteMatchEachTime(matchCallTime);
        return true;
    }
    /**
     * Returns at once, because the network work runs on a new thread. Nothing is sent when the
     * user is not logged in or when isInviteMatchNeeded returns false. Since that check updates
     * the stored stamps, the gate is used up even if the thread later fails.
     */
    public void queryInviteInfo() {
        if (!AppConnectionManager.getInstance().isLoggedIn()) {
            TZLog.i("Inivte", "queryInviteInfo app is not logined");
            return;
        }
        boolean isNeecMatch = isInviteMatchNeeded();

        TZLog.i("Inivte","queryInviteInfo isInviteMatchNeeded:"+isNeecMatch);
        if (!isNeecMatch) {
            // don't need to match
            return;
        }


        DtUtil.checkAndGetUserAgent();
        // The request below is executed synchronously, so it runs on its own thread rather than
        // the caller's; Android does not allow network calls on the main thread. reader is a field
        // of this Runnable so that the finally block can close it.
        new Thread(new Runnable() {
            BufferedReader reader = null;

            @Override
            public void run() {
                // A non-empty stored substring replaces the default host for this request only;
                // the stored value itself is not changed.
                String authority = Global.URL_AUTHORITY;
                String subStringUrl = SPUtilRewardInvite.readSubStringInviteUrl();
                if (!TextUtils.isEmpty(subStringUrl))
                    authority = subStringUrl;

                Uri.Builder uriBuilder = new Uri.Builder()
                        .scheme("https")
                        .authority(authority)
                        .path("d/match");

                int accountCount = AccountManager2.getInstance().getCreatedCount();

                // The d=1 parameter is added only when getCreatedCount returns exactly 1; zero or
                // several accounts leave it out. The tzOffset parameter added after it is always
                // sent. Date.getTimezoneOffset gives minutes with the sign reversed, so a UTC+8
                // zone yields -480.
                if (accountCount == 1) {
                    uriBuilder.appendQueryParameter("d", String.valueOf(1));
                }

                // we should always append time zone parameter
                uriBuilder.appendQueryParameter("tzOffset", String.valueOf(new Date().getTimezoneOffset()));
                
                // Both UTM values are compared with isEmpty and are not null-checked, so their
                // getters are expected to return a string. An empty string means there is no
                // value, and each non-empty one becomes the i or url query parameter.
                String InviteeParamI = SharedPreferencesUtilForInvite.getUTMAutoInviteKey();
                String paramUrl = SharedPreferencesUtilForInvite.getUTMAutoInviteUrl();
                TZLog.i("Inivte", "UTM, queryInviteInfo InviteeParamI: " + InviteeParamI + " paramUrl=" + paramUrl);
                if (!InviteeParamI.isEmpty()) {
                    uriBuilder.appendQueryParameter("i", InviteeParamI);
                }

                if (!paramUrl.isEmpty()) {
                    uriBuilder.appendQueryParameter("url", paramUrl);
                }
                // The token, deviceId and userId are each added only when they are non-null and
                // non-empty. The log prints a mask in place of the token.
                String token = TpClient.getInstance().getLoginToken();
                if (token != null && !token.isEmpty()){
                    TZLog.i("Inivte", "token ***");
                    uriBuilder.appendQueryParameter("token", token);
                }

                String deviceId = TpClient.getInstance().getDeviceId();
                if (deviceId != null && !deviceId.isEmpty()){
                    uriBuilder.appendQueryParameter("deviceId", deviceId);
                }

                String  userId= AccountManager2.getInstance().getUserIdValue();
                if (userId != null && !userId.isEmpty()){
                    uriBuilder.appendQueryParameter("userId", userId);
                }
                try {
                    // Only the path is logged, so query values such as the token stay out of the
                    // log.
                    TZLog.i("Inivte", "queryInviteInfo http get url =  " + uriBuilder.build().getPath());
                    // send http get request

                    Response response = OkHttpUtils.get()
                            .addHeader("User-Agent",AccountManager2.getInstance().getSearchAdIdValue())
                            .url(uriBuilder.build().toString())
                            .build().execute();

                    // The User-Agent header sent above carries getSearchAdIdValue, which this
                    // state check expects to be non-empty; the check runs only after the request
                    // has already been sent.
                    Preconditions.checkState("user agent should not be empty", !(AccountManager2.getInstance().getSearchAdIdValue() == null || AccountManager2.getInstance().getSearchAdIdValue().isEmpty()));

                    if (response != null) {
                        TZLog.i("Inivte", "auto invite response code=" + response.code());
                    } else {
                        TZLog.i("Inivte", "auto invite response null");
                    }

                    // The body is read only for status 200; any other status logs the code and
                    // closes the response.
                    if (response.code() == 200) {
                        // The body is read line by line and '\n' is appended to each line, so the
                        // text always ends with a newline. For example, a one-line body {...}
                        // becomes {...} followed by a newline.
                        reader = new BufferedReader(new InputStreamReader(response.body().byteStream()));
                        String line = null;
                        StringBuilder content = new StringBuilder();
                        while ((line = reader.readLine()) != null) {
                            content.append(line + '\n');
                        }

                        String result = content.toString();
                        TZLog.i("Inivte", "queryInviteInfo, content:" + result);
                        // A match is detected by the literal substring UserId appearing anywhere
                        // in the text; without it the reply is only logged. With it, Gson maps the
                        // whole text onto InviterInfoFromWeb.
                        if (result.contains("UserId")) {
                            Gson gson = new Gson();
                            final InviterInfoFromWeb inviter = gson.fromJson(result, InviterInfoFromWeb.class);
                            TZLog.i("Inivte", "queryInviteInfo invitee info: result=" + inviter.getResult()
                                    + " UserId=" + inviter.getUserId() + " ElraniaId=" + inviter.getElraniaId()
                                    + " DisplayName=" + inviter.getDisplayName()
                                    + " InviteKey=" + inviter.getInviteKey()
                                    + " Bonus=" + inviter.getBonus());

                            // The stored UTM key and URL are cleared after a match so that a later
                            // query does not send them again. The URL is tracked, after
                            // Uri.encode, before it is cleared.
                            if (!InviteeParamI.isEmpty()) {
                                SharedPreferencesUtilForInvite.setUTMAutoInviteKey("");
                            }

                            if (!paramUrl.isEmpty()) {
                                InviteTracker.trackMatchInvitor(Uri.encode(paramUrl), inviter.getBonus());
                                SharedPreferencesUtilForInvite.setUTMAutoInviteUrl("");
                            }
                            SharedPreferencesUtil.SaveAutoInviteUrl();
                             // The friend request is posted to the main thread. Login is checked
                             // again there because the session can change while the request was
                             // running.
                             DTApplication.getInstance().executeInMainthread(new Runnable() {
                                 @Override
                                 public void run() {
                                     if (AppConnectionManager.getInstance().isLoggedIn()) {
                                         TZLog.i("Inivte", "queryInviteInfo Try to auto add friend userId " + inviter.getUserId() + " displayname = " + inviter.getDisplayName());
                                         InviteFriendUtil.sendRequestFriendAuto(inviter);
                                         AccountManager2.getInstance().setInviteTextAlt("");
                                         SharedPreferencesUtil.saveInivteParam();

                                     } else {
                                         TZLog.e("Inivte", " add auto friend message app is not logined");
                                     }
                                 }
                            });

                        } else {
                            TZLog.i("Inivte", "queryInviteInfo no matching people to add...");
                        }
                    } else {
                        TZLog.i("Inivte", "queryInviteInfo Http request return status code= " + response.code());
                        response.close();
                    }
                } catch (Exception e) {
                    // Any exception, including I/O errors and JSON parse failures, is only logged.
                    // Nothing is retried, and the daily stamp stays set.
                    TZLog.e("Inivte", "IOException " + e.getStackTrace().toString());
                } finally {
                    //退出时关闭缓存，释放缓存内存
                    if (reader != null)
                        try {
                            // Closing the reader also closes the response body stream it wraps.
                            // The non-200 path closes the response directly instead.
                            reader.close();
                        } catch (IOException e) {
                            TZLog.d("Inivte", " reader clode exception " + e.getStackTrace().toString());
                        }
                }
            }
        }
        ).

                start();
    }
}
