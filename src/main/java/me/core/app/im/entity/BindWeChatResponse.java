/*
 * Holds the fields of a bind response: fromJson fills them from a JSON object and the getters and
 * setters read or replace them. getResult and setResult override the base class, so code that only
 * knows the base type still sees this result field.
 */
package me.core.app.im.entity;

import me.syvovik.app.im.datatype.DTRestCallBase;

import org.json.JSONException;
import org.json.JSONObject;

public class BindWeChatResponse extends DTRestCallBase {

    public int result;
    public int type;
    public long userId;
    public String socialId;

    /**
     * Copies only the keys that are present, so a missing key keeps the field's earlier value (0
     * or null on a fresh object). A null argument returns at once and changes nothing; optInt,
     * optLong and optString only read keys that has() has just confirmed.
     */
    public void fromJson(JSONObject jresponse) throws JSONException {
        if (jresponse == null) {
            return;
        }

        if (jresponse.has("Result")) {
            result = jresponse.optInt("Result");
        }
        if (jresponse.has("Type")) {
            type = jresponse.optInt("Type");
        }
        if (jresponse.has("UserId")) {
            userId = jresponse.optLong("UserId");
        }
        if (jresponse.has("SocialId")) {
            socialId = jresponse.optString("SocialId");
        }
    }


    @Override
    public int getResult() {
        return result;
    }

    public String getSocialId() {
        return socialId;
    }

    public int getType() {
        return type;
    }

    public long getUserId() {
        return userId;
    }

    @Override
    public void setResult(int result) {
        this.result = result;
    }

    public void setSocialId(String socialId) {
        this.socialId = socialId;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }
}
