/*
 * Turns server push messages into BossPushInfo objects and acts on them in the UI. Offline
 * DTMessage content is first decoded into a WebMessageInfo, while web messages are read directly.
 * Both paths end in parseJson, and its results are cached per message object. getDisplayText turns
 * a parsed info into chat text, making the marked in-app link clickable through InAppLinkSpan,
 * while showDialog and handleAppUpdate open the advance dialog or the update prompt on the current
 * activity. One shared instance holds the caches, the last shown info and the pending-dialog flag,
 * so callers reach it through getInstance.
 */
package me.core.app.im.manager;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;

import java.util.ArrayList;
import java.util.HashMap;

import app.dialog.BossPushAdvanceDialog;
import app.stats.GaTracker;
import me.core.app.im.activity.DTActivity;
import me.core.app.im.activity.GetCreditsActivity;
import me.core.app.im.activity.WebViewActivity;
import me.core.app.im.datatype.BossPushInfo;
import me.core.app.im.dialog.NotifyUpdateAppDialog;
import me.core.app.im.lottery.views.activitys.LotteryActivity;
import me.core.app.im.phonenumber.privatephone.PrivatePhoneNumberManager;
import me.core.app.im.secretary.UtilSecretary;
import me.core.app.im.secretary.WebMessageInfo;
import me.core.app.im.util.DtUtil;
import me.core.app.im.util.ToolsForAll;
import me.core.app.im.util.ToolsForTime;
import me.elrania.app.im.core.R;
import me.syvovik.app.im.datatype.DtWebMessage;
import me.syvovik.app.im.datatype.message.DTMessage;
import me.syvovik.app.im.log.TZLog;

import org.apache.commons.lang.exception.ExceptionUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BossPushManager {


    public volatile static BossPushManager instance;

    public BossPushManager() {
    }

    /**
     * Double-checked lazy creation: the volatile field lets a thread that already sees an instance
     * skip the lock, and the second null check inside the lock stops two racing threads from each
     * building one.
     */
    public static BossPushManager getInstance() {
        if (instance == null) {
            synchronized (PrivatePhoneNumberManager.class) {
                if (instance == null) {
                    instance = new BossPushManager();
                }
            }
        }
        return instance;
    }


    /**
     * Returns the text between the first start marker and the first end marker, or an empty string
     * when either marker is missing. For "Tap <inapplink>here</inapplink> now", min is 4 + 11 = 15
     * and max is 19, giving "here". The source must not be null, because contains is called on it
     * directly.
     */
    public final String extractInAppLink(String source) {
        if (source.contains(LINK_START) && source.contains(LINK_END)) {

            int min = source.indexOf(LINK_START) + LINK_START.length();
            int max = source.indexOf(LINK_END);
            // An end marker at or before the start gives no link, and so does an empty pair such
            // as "<inapplink></inapplink>", where max equals min.
            if (max > min) {
                return source.substring(min, max);
            }
        }

        return "";
    }

    /**
     * Parses the message or takes it from the cache, then renders it; a failed parse gives a null
     * info, which getDisplayText turns into an empty string.
     */
    public Object getDisplayContent(DTMessage message) {
        BossPushInfo info = getBossPushInfo(message);
        return getDisplayText(info);
    }


    /**
     * Returns either a SpannableString or a String, so callers must check the type, as
     * handleAppUpdate does. Schema 1 shows display with the link markers removed, schema 3 shows
     * the long description and schema 4 the short description. Any other schema, or a null info,
     * yields an empty string, so the result is never null.
     */
    public Object getDisplayText(BossPushInfo info) {
        String content = "";
        if (info != null && info.schemaType == SCHEMA_TYPE_1) {
            content = info.display;

            if (content != null) {
                // The markers hold no regex metacharacters, so replaceAll removes them literally;
                // this plain text is the fallback when no link is found.
                String text = content.replaceAll(LINK_START, "").replaceAll(LINK_END, "");
                int action = info.action;
                // buildSpannable strips the markers itself, so it is given the raw content with
                // the markers still in place.
                SpannableString spannableString = buildSpannable(new InAppLinkSpan(action), content);

                if (spannableString != null) {
                    return spannableString;
                } else {
                    return text;
                }
            } else {
                return "";
            }

        } else if (info != null && info.schemaType == SCHEMA_TYPE_3) {
            content = info.longDescription;
        } else if (info != null && info.schemaType == SCHEMA_TYPE_4) {
            content = info.shortDescription;
        }

        if (content != null) {
            return content;
        } else {
            return "";
        }
    }


    /**
     * Both caches are keyed by the message object itself, so lookups depend on its equals and
     * hashCode. Nothing in this class removes entries. Null parse results are never stored, so a
     * message that fails to parse is parsed again on every call.
     */
    public HashMap messageInfoCache = new HashMap<>();
    public HashMap webMessageInfoCache = new HashMap<>();

    /**
     *
     * Get the BossPushInfo object from the DTMessage object.
     */
    public BossPushInfo getBossPushInfo(DTMessage message) {
        if (messageInfoCache.containsKey(message)) {
            return (BossPushInfo) messageInfoCache.get(message);
        }
        BossPushInfo info = parseOfflineMessage(message);
        if (info != null) {
            messageInfoCache.put(message, info);
        }
        return info;
    }


    /**
     *
     * Get the BossPushInfo object from the DtWebMessage object.
     */
    public BossPushInfo getBossPushInfoByWebMessage(DtWebMessage dtWebMessage) {
        TZLog.d(TAG, "getBossPushInfoByDtWebMessage");

        if (webMessageInfoCache.containsKey(dtWebMessage)) {
            TZLog.d(TAG, "getBossPushInfoByDtWebMessage, dtWebMsgmaps contains");
            return (BossPushInfo) webMessageInfoCache.get(dtWebMessage);
        }
        TZLog.d(TAG, "getBossPushInfoByDtWebMessage, dtWebMsgmaps not contains");
        BossPushInfo info = parseWebMessage(dtWebMessage);

        if (info != null) {
            webMessageInfoCache.put(dtWebMessage, info);
        }
        return info;
    }


    /**
     * Only the decoded title, meta and content are used; content that cannot be decoded gives
     * null, which is not cached.
     */
    public final BossPushInfo parseOfflineMessage(DTMessage message) {
        WebMessageInfo webMessageInfo = UtilSecretary.decodeWebOfflineMsg(message.getContent());
        if(webMessageInfo == null) return null;

        String title = webMessageInfo.getMsgTitle();
        String meta = webMessageInfo.getMsgMeta();
        String content = webMessageInfo.getMsgContent();
        return parseJson(title, meta, content);
    }

    public final BossPushInfo parseWebMessage(DtWebMessage  dtWebMessage) {
        TZLog.d(TAG, "getBossPushInfoFromDtWebMessage, dtWebMessage type:" + dtWebMessage.msgType);
        String title = dtWebMessage.msgTitle;
        String meta = dtWebMessage.msgMeta;
        String content = dtWebMessage.msgContent;

        return parseJson(title, meta, content);
    }

    /**
     * Returns null for null or empty content, malformed JSON, or a missing body for schemas 3, 4
     * and 5. For schema 3 it also returns null when coupon, its content or creditsBonus is
     * missing, because getJSONObject and getJSONArray throw JSONException, which the catch turns
     * into null. Fields read with opt* fall back to 0 or an empty string.
     */
    public final BossPushInfo parseJson(String msgTitle, String msgMeta, String msgContent) {

        TZLog.d(TAG, "getBossPushInfoFromJson, msgTitle:" + msgTitle + "; msgMeta:" + msgMeta);

        if (msgContent == null || msgContent.isEmpty()) {
            return null;
        }

        TZLog.d(TAG, "getBossPushInfoFromJson, msgContent:" + msgContent);
        BossPushInfo bossPushInfo = new BossPushInfo();
        bossPushInfo.msgTitle = msgTitle;
        bossPushInfo.msgMeta = msgMeta;

        try {
            JSONObject jsonObj = new JSONObject(msgContent);
            String pushContent = jsonObj.optString(JSON_SCHEMA_PUSH_CONTENT);
            TZLog.d(TAG, "getBossPushInfoFromJson, pushContent:" + pushContent);
            bossPushInfo.pushContent = pushContent;

            //push style: 1-inapplink
            int schemaType = jsonObj.optInt(JSON_SCHEMA_TYPE);
            bossPushInfo.schemaType = schemaType;

            JSONObject bodyObj = jsonObj.optJSONObject(BODY);
            // Schema 1 may lack a body, in which case display is left unset. Any schema type
            // without a branch below still returns an info holding only title, meta, pushContent
            // and schemaType.
            if (bodyObj == null && (schemaType == SCHEMA_TYPE_3 || schemaType == SCHEMA_TYPE_4 || schemaType == SCHEMA_TYPE_5)) {
                return null;
            }
            if (schemaType == SCHEMA_TYPE_1) {
                if (bodyObj != null) {
                    String display = bodyObj.optString(DISPLAY);
                    JSONObject inAppLinkObj = bodyObj.optJSONObject(INAPPLINK);
                    if (inAppLinkObj != null) {
                        int action = inAppLinkObj.optInt(ACTION);
                        int adType = inAppLinkObj.optInt(ADTYPE);
                        bossPushInfo.action = action;
                        bossPushInfo.adType = adType;
                    }

                    bossPushInfo.display = display;
                }
            } else if (schemaType == SCHEMA_TYPE_3) {

                // Here expire is read as a number, unlike schema 4, where it arrives as a date
                // string.
                String bonusProductList = bodyObj.optString(BONUS_PRODUCT_LIST);
                long expire = bodyObj.optLong(EXPIRE);

                bossPushInfo.bonusProductList = bonusProductList;
                bossPushInfo.expire = expire;

                bossPushInfo.shortDescription = bodyObj.optString(SHORT_DESCRIPTION);

                bossPushInfo.shortDescWidth = bodyObj.optInt(SHORT_DESC_WIDTH);
                bossPushInfo.shortDescheight = bodyObj.optInt(SHORT_DESC_HEIGHT);


                bossPushInfo.longDescription = bodyObj.optString(LONG_DESCRIPTION);

                bossPushInfo.longDescWidth = bodyObj.optInt(LONG_DESC_WIDTH);
                bossPushInfo.longDescheight = bodyObj.optInt(LONG_DESC_HEIGHT);

                bossPushInfo.detailedDescriptionURL = bodyObj.optString(DETAILED_DESCRIPTIONURL);

                // getJSONObject, unlike optJSONObject, throws when coupon is absent, which aborts
                // the whole parse and returns null.
                JSONObject coupon = bodyObj.getJSONObject(COUPON);

                bossPushInfo.couponId = coupon.optLong(COUPONID);
                bossPushInfo.type = coupon.optInt(TYPE);
                bossPushInfo.discount = coupon.optInt(DISCOUNT);
                bossPushInfo.priority = coupon.optInt(PRIORITY);
                bossPushInfo.lifeTime = coupon.optLong(LIFETIME);
                bossPushInfo.schema = coupon.optString(SCHEMA);

                JSONObject content = coupon.getJSONObject(CONTENT);
                JSONArray creditsBonus = content.getJSONArray(CREDITSBONUS);
                // An empty creditsBonus array leaves creditsBonus unset rather than assigning an
                // empty list.
                if (creditsBonus != null && creditsBonus.length() > 0) {
                    ArrayList<BossPushInfo.CreditsBonusInfo> list = new ArrayList<BossPushInfo.CreditsBonusInfo>();

                    for (int i = 0; i < creditsBonus.length(); i++) {
                        BossPushInfo.CreditsBonusInfo bonusInfo = new BossPushInfo.CreditsBonusInfo();

                        JSONObject obj = creditsBonus.optJSONObject(i);
                        String productId = obj.optString(PRODUCTID);
                        int bonus = obj.optInt(BONUS);

                        bonusInfo.productId = productId;
                        bonusInfo.bonus = bonus;

                        list.add(bonusInfo);
                    }
                    bossPushInfo.creditsBonus = list;

                }
                bossPushInfo.actionName = bodyObj.optString(ACTION_NAME);

                bossPushInfo.showStyle = bodyObj.optInt(SHOW_STYLE);
                // the action comes from inapplink.action

                JSONObject inaAppLink = bodyObj.optJSONObject(INAPPLINK);
                if (inaAppLink != null) {
                    bossPushInfo.action = inaAppLink.optInt(ACTION);
                }

                bossPushInfo.title = bodyObj.optString(TITLE);

            } else if (schemaType == SCHEMA_TYPE_4) {

                // Schema 4 carries expire as a date string, which ToolsForTime converts to
                // milliseconds.
                long expire = ToolsForTime.formatDateToMillisecond(bodyObj.optString(EXPIRE));
                bossPushInfo.expire = expire;

                bossPushInfo.shortDescription = bodyObj.optString(SHORT_DESCRIPTION);

                bossPushInfo.shortDescWidth = bodyObj.optInt(SHORT_DESC_WIDTH);
                bossPushInfo.shortDescheight = bodyObj.optInt(SHORT_DESC_HEIGHT);

                bossPushInfo.showType = bodyObj.optInt(SHOW_TYPE);
                bossPushInfo.showStyle = bodyObj.optInt(SHOW_STYLE);

                JSONObject inAppLinkObj = bodyObj.optJSONObject(INAPPLINK);
                int action = 0;
                if (inAppLinkObj != null) {
                    action = inAppLinkObj.optInt(ACTION);
                    bossPushInfo.action = action;
                }


                bossPushInfo.title = bodyObj.optString(TITLE);
                // The image URL and push text come from the top-level object, not the body. The
                // has() checks here and below leave a field untouched when its key is absent,
                // instead of writing an empty string or 0.
                if (jsonObj.has(IMAGE_URL_KEY)) {
                    bossPushInfo.pushImgUrl = jsonObj.optString(IMAGE_URL_KEY);
                }

                if (jsonObj.has(PUSH_MSG_KEY)) {
                    bossPushInfo.pushMsgText = jsonObj.optString(PUSH_MSG_KEY);
                }

                if (bodyObj.has(POPDESCWIDTH)) {
                    bossPushInfo.popDescWidth = bodyObj.optInt(POPDESCWIDTH);
                }

                if (bodyObj.has(POPDESCHEIGHT)) {
                    bossPushInfo.popDescheight = bodyObj.optInt(POPDESCHEIGHT);
                }

                if (bodyObj.has(EVENT_ARG)) {
                    bossPushInfo.eventArgData = bodyObj.optString(EVENT_ARG);
                }
            }else if(schemaType == SCHEMA_TYPE_5) {

                String titleStr = bodyObj.optString(TITLE);
                String summaryStr = bodyObj.optString(SUMMARY);
                int channelInt = bodyObj.optInt(CHANNEL);
                String urlStr = bodyObj.optString(URL);

                bossPushInfo.title = titleStr;
                bossPushInfo.summary = summaryStr;
                bossPushInfo.channel = channelInt;
                bossPushInfo.url = urlStr;
            }

            return bossPushInfo;

        } catch (JSONException e) {
            // Any JSON error discards the partly filled info and returns null.
            e.printStackTrace();
            return null;
        }

    }

    public BossPushInfo getCurrentPushInfo() {
        return currentPushInfo;
    }

    /**
     * Returns a SpannableString of the marker-free text with the span over the link text, or null
     * when there is no link. The range is found by searching the stripped text, so it covers the
     * first occurrence of the link text. For "Tap <inapplink>here</inapplink> now" the text
     * becomes "Tap here now", with min 4 and max 8.
     */
    public final SpannableString buildSpannable(ClickableSpan clickableSpan, String source) {

        String interLink = extractInAppLink(source);
        String display = source.replaceAll(LINK_START, "").replaceAll(LINK_END, "");

        if (!interLink.isEmpty()) {

            int min = display.indexOf(interLink);
            int max = min + interLink.length();

            SpannableString spannableString = new SpannableString(display);

            spannableString.setSpan(clickableSpan, min, max, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            return spannableString;
        } else {
            return null;
        }
    }

    /**
     * Clickable span that routes a click by the push's in-app link action; as an inner class it
     * can call openAppMarket on the manager.
     */
    public class InAppLinkSpan extends ClickableSpan {

        public int action;

        public InAppLinkSpan(int action) {
            this.action = action;
        }

        @Override
        public void onClick(View view) {
            // The click does nothing when the application reports no current activity.
            Activity activity = DTApplication.getInstance().getCurrentActivity();

            if (activity == null) {
                return;
            }

            Intent intent = null;
            // Cases that set intent are started after the switch. Actions 36, 42 and 101 act
            // directly and leave intent null, and any other action code does nothing.
            switch (action) {
                case 4://watch video
                    intent = new Intent(activity, GetCreditsActivity.class);
                    intent.putExtra("secretary_watch", "secretary_watch_vedio");
                    intent.putExtra("extra_from_screen", "bosspush");
                    GaTracker.getInstance().sendRoutedEvent("boss_push_181", "user_click_play_video", null, 0L);
                    break;
                case 36:
                    GetCreditsActivity.showSpecifiedAd(activity, 12);
                    break;
                case 42://update app
                    GaTracker.getInstance().sendRoutedEvent("boss_push_181", "user_click_update_app", null, 0L);
                    openAppMarket();
                    break;
                case 63://lottery
                    intent = new Intent(activity, LotteryActivity.class);
                    GaTracker.getInstance().sendRoutedEvent("boss_push_181", "click_innerlink_lottery", null, 0L);
                    break;

                case 66://lottery coupon
                    intent = new Intent(activity, LotteryActivity.class);
                    GaTracker.getInstance().sendRoutedEvent("boss_push_181", "click_innerlink_lottery_coupon", null, 0L);
                    break;

                case 101:
                    // This case starts its own intent at once, so the shared intent stays null and
                    // nothing is started twice.
                    Intent creditsIntent = new Intent(activity, GetCreditsActivity.class);
                    creditsIntent.putExtra("adType", 129);
                    creditsIntent.putExtra("show_fyber_ad_from_boss", true);
                    activity.startActivity(creditsIntent);

                    GaTracker.getInstance().sendWatchVideo("boss_push_181", "click_innerlink_tapjoy_dialog", "fyber", 0L);
                    break;
            }

            if (intent != null) {
                activity.startActivity(intent);
            }
        }
    }


    /**
     * Opens the store page for this package, or the rate URL from AppChannelConfig when that is
     * non-empty. Any exception is logged rather than thrown, for example a null current activity
     * or no app able to handle the URI.
     */
    public void openAppMarket() {
        try {
            Uri uri = Uri.parse("market://details?id="
                    + DTApplication.getInstance().getPackageName());
            Activity activity = DTApplication.getInstance().getCurrentActivity();

            String rateShopUrl = AppChannelConfig.getRateUrl();
            if(rateShopUrl == null || rateShopUrl.isEmpty()) {
                activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
            } else {
                rateShopUrl = AppChannelConfig.getRateUrl();
                uri = Uri.parse(rateShopUrl);
                activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
            }
        } catch (Exception e) {
            TZLog.e(TAG, ExceptionUtils.getStackTrace(e));
        }
    }

    /**
     * Passes title and url to WebViewActivity as extras under the keys "Title" and "URL"; title
     * goes in as an int, not as text.
     */
    public void openWebView(Activity activity, int title, String url) {
        Bundle bundle = new Bundle();
        bundle.putInt("Title", title);
        bundle.putString("URL", url);
        Intent intent = new Intent(activity, WebViewActivity.class);
        intent.putExtras(bundle);
        activity.startActivity(intent);
    }

    /**
     * Only one advance dialog is tracked; showDialog dismisses it before building the next.
     */
    public BossPushAdvanceDialog dialog = null;

    /**
     * Set when a dialog could not be shown or the app is in the background; callers read it
     * through isPending.
     */
    public boolean pendingDialog = false;

    /**
     * The last info passed to showDialog with show style 4, kept even when the dialog is deferred;
     * getCurrentPushInfo returns it.
     */
    public BossPushInfo currentPushInfo = null;

    /**
     * Handles show style 4 only. With no current activity the dialog is deferred by setting
     * pendingDialog. With a live activity, any open dialog is dismissed, a new one is shown and
     * the flag is cleared, while a destroyed activity shows nothing and leaves the flag unchanged.
     * Afterwards the flag is set again whenever the app is in the background, even right after a
     * successful show.
     */
    public void showDialog(BossPushInfo bossPushInfo) {

        if (bossPushInfo == null || bossPushInfo.showStyle != 4) {
            return;
        }

        currentPushInfo = bossPushInfo;
        if (DTApplication.getInstance().getCurrentActivity() == null) {
            pendingDialog = true;
            return;
        } else if (!DTApplication.getInstance().getCurrentActivity().isDestoryed()) {
            if (this.dialog != null && this.dialog.isShowing()) {
                this.dialog.dismiss();
            }

            this.dialog = null;
            this.dialog = new BossPushAdvanceDialog(DTApplication.getInstance().getCurrentActivity(), R.style.dialog_style_for_boss, bossPushInfo);
            this.dialog.showDialog();
            pendingDialog = false;
        }

        if (DTApplication.getInstance().isAppInBackground()) {
            pendingDialog = true;
        }
    }

    /**
     * JSON keys and link markers; each key has to match the pushed JSON exactly, including the
     * lower-case "h" in names such as "shortDescheight".
     */
    private static final String ACTION = "action";
    private static final String ADTYPE = "adtype";
    private static final String LINK_START = "<inapplink>";
    private static final String LINK_END = "</inapplink>";
    public static final String IMAGE_URL_KEY = "pushImgUrl";
    private static final String PUSH_MSG_KEY = "pushMsgText";

    private static final String POPDESCWIDTH = "popDescWidth";
    private static final String POPDESCHEIGHT = "popDescheight";

    private static final String EVENT_ARG = "actionParam";
    private static final String SHOW_TYPE = "showType";

    public final String TAG = "BossPushManager";

    /**
     * Values compared with the parsed schemaType; type 2 has no branch in parseJson and so is
     * treated like any unlisted type.
     */
    private final int SCHEMA_TYPE_1 = 1;
    private final int SCHEMA_TYPE_3 = 3;
    private final int SCHEMA_TYPE_4 = 4;
    private final int SCHEMA_TYPE_5 = 5;

    private final String JSON_SCHEMA_PUSH_CONTENT = "pushContent";
    private final String JSON_SCHEMA_TYPE = "schemaType";

    private final String INAPPLINK = "inapplink";
    private final String DISPLAY = "display";
    private final String BODY = "body";

    private final String TITLE = "title";
    private final String SHOW_STYLE = "showStyle";

    private final String SHORT_DESCRIPTION = "shortDescription";
    private final String SHORT_DESC_WIDTH = "shortDescWidth";
    private final String SHORT_DESC_HEIGHT = "shortDescheight";
    private final String LONG_DESCRIPTION = "longDescription";
    private final String LONG_DESC_WIDTH = "longDescWidth";
    private final String LONG_DESC_HEIGHT = "longDescheight";
    private final String DETAILED_DESCRIPTIONURL = "detailedDescriptionURL";

    private final String COUPON = "coupon";
    private final String COUPONID = "couponId";
    private final String TYPE = "type";
    private final String DISCOUNT = "discount";
    private final String PRIORITY = "priority";
    private final String LIFETIME = "lifeTime";
    private final String SCHEMA = "schema";
    private final String CONTENT = "content";
    private final String CREDITSBONUS = "creditsBonus";

    private final String PRODUCTID = "productId";
    private final String BONUS = "bonus";
    private final String ACTION_NAME = "actionName";
    private final String BONUS_PRODUCT_LIST = "bonusProductList";
    private final String EXPIRE = "expire";


    private final String SUMMARY = "summary";
    private final String CHANNEL = "channel";
    private final String URL = "url";

    public boolean isPending() {
        return pendingDialog;
    }

    /**
     * Prompts for an update only when msgMeta is JSON whose integer vc is greater than the
     * installed version code: vc 120 against 118 shows the dialog, while 118 against 118 does not.
     * A missing vn makes getString throw, which is logged and ends the method without a dialog.
     */
    public void handleAppUpdate(BossPushInfo info) {
        TZLog.d(TAG, "handleUpdateApp");
        if (info == null)
            return;

        String meta = info.msgMeta;
        TZLog.d(TAG, "handleUpdateApp, msgMeta：" + meta);
        if (meta != null && !meta.isEmpty()) {
            try {
                JSONObject jsonObject = new JSONObject(meta);
                int vc = jsonObject.optInt("vc");
                String vn = jsonObject.getString("vn");

                int currentVersionCode = ToolsForAll.getVersionCode();

                TZLog.d(TAG, "handleUpdateApp, versionCode：" + vc + "; currentVersionCode:" + currentVersionCode);
                if (vc > currentVersionCode) {
                    // Only schema 1 with a link yields a SpannableString, so any other result is
                    // cast to String. getDisplayText never returns null, and an empty description
                    // suppresses the dialog.
                    Object object = this.getDisplayText(info);
                    String description = "";
                    if (object != null && object instanceof SpannableString) {
                        description = object.toString();
                    } else {
                        description = (String) object;
                    }

                    if (!"".equals(description)) {
                        String fromVersion = DtUtil.getAppVersionName();
                        String toVersion = vn;
                        showUpdateAppDialog(fromVersion, toVersion, description);
                    }
                }

            } catch (JSONException e) {
                TZLog.d(TAG, "handleUpdateApp, JsonException e:" + e.toString());
                e.printStackTrace();
            }
        }
    }

    /**
     * Shows the update dialog on the current activity and does nothing when there is none. The
     * cancel button only closes the dialog, while the confirm button closes it and then opens the
     * store through openAppMarket.
     */
    public void showUpdateAppDialog(String fromfersionName, String toVersionName, String describe) {

        final DTActivity context = DTApplication.getInstance().getCurrentActivity();
        if (context == null) {
            return;
        }

        final NotifyUpdateAppDialog dialog = new NotifyUpdateAppDialog(context, R.style.dialog_new, fromfersionName, toVersionName, describe);
        dialog.show();

        dialog.getCancelButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.getConfirmButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                openAppMarket();
            }
        });

    }
}
