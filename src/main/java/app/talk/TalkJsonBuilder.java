/*
 * Builds the JSON strings sent for talk events with org.json. All key names are constants here,
 * and each builder passes on the JSONException that JSONObject.put can throw.
 */
package app.talk;

import me.core.app.im.manager.DtAppInfo;

import org.json.JSONException;
import org.json.JSONObject;

//talk json build
public abstract class TalkJsonBuilder {
    protected static final String JSON_KEY_TALK = "Talk";
    protected static final String JSON_KEY_ATTACH = "Attach";
    protected static final String JSON_KEY_PREV_TALK = "PrevTalk";
    protected static final String JSON_KEY_COOKIE = "cookie";
    protected static final String JSON_KEY_ISGROUP = "isGroup";
    protected static final String JSON_KEY_RESULT = "Result";
    protected static final String JSON_KEY_SESSION_ID = "talkSID";
    protected static final String JSON_KEY_USER_ID = "userKicked";
    protected static final String JSON_KEY_DTID = "DtId";
    protected static final String JSON_KEY_MSG_NAME = "name";

    /**
     * Adds the current app's DtId to the talk, attachment and name; JSONObject.put with a null
     * value drops the key, so a null attach or name is left out.
     */
    public static String buildTalkMessageJson(String talk, String attach, String prevTalk,String msgName)
            throws JSONException {
        JSONObject jobj = new JSONObject();
        jobj.put(JSON_KEY_DTID, DtAppInfo.getInstance().getDtId());
        jobj.put(JSON_KEY_TALK, talk);
        jobj.put(JSON_KEY_ATTACH, attach);
        jobj.put(JSON_KEY_MSG_NAME, msgName);
        // PrevTalk is written only when it is non-null and non-empty.
        if (null != prevTalk && !prevTalk.isEmpty())
            jobj.put(JSON_KEY_PREV_TALK, prevTalk);

        return jobj.toString();
    }

    /**
     * Writes the talk id, cookie and group flag; buildTalkResultJson writes the same three keys
     * plus the Result code.
     */
    public static String buildTalkJson(String talk, boolean isGroup, int cookie)
            throws JSONException {
        JSONObject jobj = new JSONObject();
        jobj.put(JSON_KEY_TALK, talk);
        jobj.put(JSON_KEY_COOKIE, cookie);
        jobj.put(JSON_KEY_ISGROUP, isGroup);

        return jobj.toString();
    }

    public static String buildTalkResultJson(String talk, int result,
            int cookie, boolean isGroup) throws JSONException {
        JSONObject jobj = new JSONObject();
        jobj.put(JSON_KEY_TALK, talk);
        jobj.put(JSON_KEY_COOKIE, cookie);
        jobj.put(JSON_KEY_ISGROUP, isGroup);
        jobj.put(JSON_KEY_RESULT, result);
        return jobj.toString();
    }

    /**
     * The userKicked key carries the removed user.
     */
    public static String buildKickedOutJson(String talkSID, String userKicked,
            boolean isGroup) throws JSONException {
        JSONObject jobj = new JSONObject();
        jobj.put(JSON_KEY_ISGROUP, isGroup);
        jobj.put(JSON_KEY_SESSION_ID, talkSID);
        jobj.put(JSON_KEY_USER_ID, userKicked);

        return jobj.toString();
    }

    public static String buildTalkEndJson(String talkSID, boolean isGroup)
            throws JSONException {
        JSONObject jobj = new JSONObject();
        jobj.put(JSON_KEY_ISGROUP, isGroup);
        jobj.put(JSON_KEY_SESSION_ID, talkSID);
        // Reuses the userKicked key but fills it with the current user's own id.
        jobj.put(JSON_KEY_USER_ID, DtAppInfo.getInstance().getUserIdValue());

        return jobj.toString();
    }
}
