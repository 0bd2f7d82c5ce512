/*
 * Holds one entry made of an id, a point amount and an int type, plus an optional description. The
 * two constructors differ only in desc: the three-argument one leaves it null, so getDesc returns
 * null until setDesc is called.
 */
package me.core.app.im.mvp.modules.point.model;

import androidx.annotation.Keep;

@Keep
public class MarqueeData {
    private long elraniaId;
    /**
     * Stored as a double, so fractional point amounts are kept as given.
     */
    private double pointNumber;
    /**
     * Kept as a bare int; this class puts no range or meaning on it.
     */
    private int type;
    private String desc;

    public MarqueeData(long elraniaId, double pointNumber, int type) {
        this.elraniaId = elraniaId;
        this.pointNumber = pointNumber;
        this.type = type;
    }

    public MarqueeData(long elraniaId, double pointNumber, int type, String desc) {
        this.elraniaId = elraniaId;
        this.pointNumber = pointNumber;
        this.type = type;
        this.desc = desc;
    }

    public String getDesc() {
        return desc;
    }

    public long getElraniaId() {
        return elraniaId;
    }

    public double getPointNumber() {
        return pointNumber;
    }

    public int getType() {
        return type;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setElraniaId(long elraniaId) {
        this.elraniaId = elraniaId;
    }

    public void setPointNumber(double pointNumber) {
        this.pointNumber = pointNumber;
    }

    public void setType(int type) {
        this.type = type;
    }
}
