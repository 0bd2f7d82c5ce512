/*
 * Builds status-style responses (200, 404, 500) around an optional ClientToJSBaseData payload and
 * returns each one as URL-encoded JSON produced through GsonUtil.
 */
package me.dt.fasthybrid.data.client;

import android.net.Uri;

import androidx.annotation.Keep;

import me.dt.fasthybrid.utils.GsonUtil;

@Keep
public class ClientToJSResponse {

    public static final int CODE_200 = 200;
    public static final int CODE_404 = 404;
    public static final int CODE_500 = 500;

    public int code;
    public ClientToJSBaseData data;
    public String msg;

    /**
     * All three fields are set before serializing, so the returned string reflects this call only;
     * reusing one instance overwrites earlier values.
     */
    public String sendResponse(ClientToJSBaseData data, String msg,int code) {
        this.data = data;
        this.msg =msg;
        this.code = code;

        // URL-encoded JSON of this response
        String result = Uri.encode(GsonUtil.parseBeanToGson(this).toString());
        return result;
    }

    public String sendResponseSuccess(ClientToJSBaseData data) {
        return sendResponse(data, "", CODE_200);
    }

    public String sendResponseSuccess() {
        return sendResponse(null, "", CODE_200);
    }

    /**
     * The failure and no-support variants send no data and differ only in code, 500 versus 404,
     * and in the message passed.
     */
    public String sendResponseFail(String msg) {
        return sendResponse(null, msg, CODE_500);
    }

    public String sendResponseNoSupport() {
        return sendResponseNoSupport("");
    }


    public String sendResponseNoSupport(String msg) {
        return sendResponse(null, msg, CODE_404);
    }
}
