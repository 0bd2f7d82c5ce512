/*
 * Plain mutable holder of parsed metadata: id, lifetime, error code, reason, result, type, info,
 * credits, and the k1 and ex values. Each has a getter and a setter that store and return the
 * value unchanged. Credits is kept as text, not as a number. Nothing is validated, so unset
 * numbers read as zero and unset strings read as null.
 */
package me.core.app.im.push.parse;

public class ParseMetaData {

    private long id;
    private long lifeTime;
    private int errCode;
    private String reason;
    private int k1;
    private int ex;
    private String info;
    private int type;
    private int result;
    private String credits;

    public String getCredits() {
        return credits;
    }

    public int getErrCode() {
        return errCode;
    }

    public int getEx() {
        return ex;
    }

    public long getId() {
        return id;
    }

    public String getInfo() {
        return info;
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

    public int getType() {
        return type;
    }

    public void setCredits(String credits) {
        this.credits = credits;
    }

    public void setErrCode(int errCode) {
        this.errCode = errCode;
    }

    public void setEx(int ex) {
        this.ex = ex;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setInfo(String info) {
        this.info = info;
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

    public void setType(int type) {
        this.type = type;
    }


}
