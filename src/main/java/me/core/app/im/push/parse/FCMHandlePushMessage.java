/*
 * Builds a PushInfo from the string map of an FCM data message by reading fixed keys and marking
 * the result as an FCM push. The map constructor passes a null intent to the base class and keeps
 * the map. The intent constructor leaves the map null, so initPushData returns null for that
 * instance. Each parsed message is logged and sent as an analytics event with its type, the
 * background state and the user id.
 */
package me.core.app.im.push.parse;

import android.content.Context;
import android.content.Intent;

import java.util.Arrays;
import java.util.Map;

import me.core.app.im.manager.AccountManager2;
import me.core.app.im.manager.DTApplication;
import me.syvovik.app.im.log.TZLog;

import org.json.JSONArray;

import app.stats.GaTracker;

public class FCMHandlePushMessage extends PushMessageHandler {

    private final String TAG = "FCMHandlePushMessage";
    private Map<String, String> mData;

    public FCMHandlePushMessage(Context context, Map<String, String> data) {
        super(context, null);
        this.mData = data;
    }

    public FCMHandlePushMessage(Context context, Intent intent) {
        super(context, intent);
    }

    @Override
    public PushInfo initPushData() {
        TZLog.i(TAG, "initPushData");
        if (mData == null) {
            TZLog.i(TAG, "initPushData...mData == null");
            return null;
        }
        PushInfo pushInfo = new PushInfo();
        pushInfo.setPushType(PushInfo.PUSH_TYPE_FCM);

        String keyType = "msgType";
        String msgType = mData.get(keyType);
        // A missing or empty msgType makes the message unusable, so null is returned before any
        // other key is read.
        if(msgType == null || msgType.isEmpty()) {
            TZLog.i("FCMHandlePushMessage", "initPushData info:" + mData);
            return null;
        }
        int type = Integer.valueOf(msgType);
        String displayName = mData.get("displayName");
        String meta = mData.get("metaData");
        String title = mData.get("title");
        String content = mData.get("content");
        String la = mData.get("la");
        String sc = mData.get("sc");
        int extraFlag = -1;

        String noSound = mData.get("noSound");
        // Only the text "1", in any letter case, sets noSound; a missing key or any other value
        // leaves sound on.
        boolean ns = false;
        if(noSound != null) {
            ns = noSound.equalsIgnoreCase("1");
        }

        TZLog.i(TAG, "handle gcm push message type = " + type);

        DTApplication applicationIns = DTApplication.getInstance();
        boolean appInBackground = applicationIns.isAppInBackground();
        String myDTid = AccountManager2.getInstance().getUserId();
        GaTracker.getInstance().sendEvent("push", "gcm_message_received", "" + type + " " + appInBackground + " " + myDTid, 0L);

        TZLog.d(TAG, "handle gcm push message type = " + type + " displayName = "
                + displayName + " title = " + title + " content = " + content + " meta = " + meta+""+
                " la = " + la + "sc = " + sc);

        // The la value is read as a JSON array of strings, so ["a","b"] gives localArgs {"a","b"}.
        // If the text is not a JSON array, localArgs stays null. If reading an element fails, the
        // array keeps its full length and every slot from that element onward stays null.
        String[] localArgs = null;
        if (la != null) {
            try {
                JSONArray jsonArray = new JSONArray(la);
                localArgs = new String[jsonArray.length()];

                try {
                    for (int i = 0; i < jsonArray.length(); i++)
                        localArgs[i] = jsonArray.getString(i);
                } catch (Exception e) {

                }


            } catch (Exception e) {

            }
        }
        if (localArgs != null)
            TZLog.d(TAG, "localArgs = " + Arrays.toString(localArgs));

        pushInfo.setNotificationType(type);
        pushInfo.setTitle(title);
        pushInfo.setDisplayName(displayName);
        pushInfo.setContent(content);
        pushInfo.setMetaData(meta);
        pushInfo.setLocalArgs(localArgs);
        pushInfo.setNoSound(ns);

        // sc becomes the scheme type when it parses as an int: "3" gives 3, while a missing or
        // non-numeric value such as "x" leaves -1.
        if (sc != null) {
            try {
                extraFlag = Integer.valueOf(sc);
            } catch (Exception e) {

            }
        }
        pushInfo.setSchemeType(extraFlag);
        return pushInfo;
    }
}
