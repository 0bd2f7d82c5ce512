/*
 * Plain mutable holder for a call's token and its remote and local ids. The fields are public, so
 * the getters and setters are not the only way to change them.
 */
package me.core.app.im.call;

public class CallInfo {
    public String getRemoteId() {
        return remoteId;
    }

    public String getLocalId() {
        return localId;
    }

    public String token;
    public String remoteId;
    public String localId;

    public void setRemoteId(String remoteId) {
        this.remoteId = remoteId;
    }

    public void setToken(String callToken) {
        this.token = callToken;
    }

    public void setLocalId(String localId) {
        this.localId = localId;
    }
}
