/*
 * Bundles a PGSInfo with a position, a label and a PstnCallQualityReport callback, all set in the
 * constructor and read through getters; the fields are public, so callers can also change them
 * directly.
 */
package me.core.app.im.call;

import me.syvovik.app.im.datatype.PGSInfo;

public class CallSessionInfo {
    public int position;
    public PGSInfo pgsInfo;
    public String label;
    public PstnCallQualityReport callback;

    public CallSessionInfo(PGSInfo pgsInfo,int position,String label,PstnCallQualityReport callback){
        this.position=position;
        this.pgsInfo=pgsInfo;
        this.label=label;
        this.callback=callback;
    }

    public PstnCallQualityReport getCallback() {
        return callback;
    }

    public String getLabel() {
        return label;
    }

    public int getPosition() {
        return position;
    }

    public PGSInfo getPgsInfo() {
        return pgsInfo;
    }
}
