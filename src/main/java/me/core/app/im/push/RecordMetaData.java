/*
 * Mutable holder for a record's id, lifetime, error code, reason, result and k1 value, with a
 * plain getter and setter for each. Nothing is validated or converted, so each field keeps the
 * Java default, zero or null, until it is set.
 */
package me.core.app.im.push;

public class RecordMetaData {

    private long id;
    private long lifeTime;
    private int errCode;
    private String reason;
    private int result;
    private int k1;

    public int getErrCode() {
        return errCode;
    }

    public long getId() {
        return id;
    }

    public int getK1() {
        return k1;
    }

    public long getLifeTime() {
        return lifeTime;
    }

    public String getReason() {
        return reason;
    }

    public int getResult() {
        return result;
    }

    public void setErrCode(int errCode) {
        this.errCode = errCode;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setK1(int k1) {
        this.k1 = k1;
    }

    public void setLifeTime(long lifeTime) {
        this.lifeTime = lifeTime;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public void setResult(int result) {
        this.result = result;
    }
}
