/*
 * Wraps a data object with a numeric result and a message, then serializes the whole response to
 * JSON through GsonUtil and URL-encodes it, so it can be handed back as a single string.
 */
package me.dt.fasthybrid.data.client;

import android.net.Uri;

import androidx.annotation.Keep;

import me.dt.fasthybrid.data.js.JSToClientData;
import me.dt.fasthybrid.utils.GsonUtil;

@Keep
public class ClientToJSBusinessResponse {

    public static final int RESULT_SUCCESS = 0;

    public int result;
    public String msg;
    public JSToClientData data;

    public String sendResponse(JSToClientData data, int result) {
        return sendResponse(data, "", result);
    }
    /**
     * Fields are overwritten on every call, so a reused instance reflects only the last response
     * it built.
     */
    public String sendResponse(JSToClientData data, String msg, int result) {
        this.data = data;
        this.msg = msg;
        this.result = result;

        // URL-encoded JSON of this response
        String response = Uri.encode(GsonUtil.parseBeanToGson(this).toString());
        return response;
    }

    public String sendResponseSuccess(JSToClientData data) {
        return sendResponse(data, "", RESULT_SUCCESS);
    }


}
