/*
 * Base client-to-JavaScript payload; generateData sets its type, clears the token and returns the
 * same object for chaining.
 */
package me.dt.fasthybrid.data.client;

import androidx.annotation.Keep;

@Keep
public class ClientToJSBaseData {
    /**
     * 数据的类型
     */
    public String type;

    /**
     * jwt token
     */
    public String jwtToken;

    public ClientToJSBaseData generateData(String type) {
        this.type = type;
        this.jwtToken = "";
        return this;
    }
}
