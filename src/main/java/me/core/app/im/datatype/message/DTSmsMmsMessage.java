/*
 * Message for SMS/MMS conversations; the constructor fixes conversation type 3. It holds content
 * URLs, the target number, text, an MMS token, a voice path and a duration, and fromJson/toJson
 * carry these on top of the parent's keys. The 3G flag, remaining play time and wave state are
 * kept only in memory. Only the three URL fields are read and written under the object's monitor.
 */
package me.core.app.im.datatype.message;

import me.syvovik.app.im.datatype.enums.VoiceMessageWaveState;
import me.syvovik.app.im.datatype.message.DtSharingContentMessage;

import org.json.JSONException;
import org.json.JSONObject;

public class DTSmsMmsMessage extends DtSharingContentMessage {
    /**
     * The three URL fields start as "", while the other strings stay null until they are set or
     * parsed.
     */
    private String thumbnailUrl="";
    private String contentUrl="";
    private String htmlfileUrl="";
    private String targetPhoneNumber;
    private String smsContent;
    private String mmsToken;
    private String voicePath;
    private int     durationTime;

    /**
     * Not written by toJson, so it resets to false after a round trip.
     */
    private boolean bContinue3G = false;
    
    /**
     * Runtime-only, like the wave state below: it is not part of the JSON.
     */
    private int remainPlayingTime;
    private VoiceMessageWaveState msgWaveState;

    public DTSmsMmsMessage() {
    	
    	setConversationType(3);
    }
    @Override
    public void fromJson(JSONObject jsonObj) {
        // The parent reads its keys first, then the SMS/MMS keys come from the same object.
        super.fromJson(jsonObj);
        
        // optString returns "" for a missing key, so a parsed object has these strings set even
        // when the JSON omits them.
        thumbnailUrl = jsonObj.optString("thumbnailUrl");
        contentUrl = jsonObj.optString("contentUrl");
        htmlfileUrl = jsonObj.optString("htmlfileUrl");
        targetPhoneNumber = jsonObj.optString("targetPhoneNumber");
        smsContent = jsonObj.optString("smsContent");
        mmsToken = jsonObj.optString("mmsToken");
        // durationTime becomes 0 when the key is missing.
        durationTime = jsonObj.optInt("durationTime");
        voicePath=jsonObj.optString("voicePath");
    }
    public boolean getBContinueBy3G() {
        return bContinue3G;
    }

    public String getContentUrl() {
        // Locking on this pairs with the synchronized setter, so readers see the latest URL
        // written from another thread.
        synchronized (this) {
            return contentUrl;
        }
    }
    
    public int getDurationTime() {
        return durationTime;
    }
    
    public String getFromPhoneNumber() {
    	// There is no separate field; the sender id serves as the originating number.
    	return this.getSenderId();
    }
    
    public String getHtmlfileUrl() {
        synchronized (this) {
            return htmlfileUrl;
        }
    }
    
    public String getMmsToken() {
        return mmsToken;
    }

    public int getRemainPlayingTime() {
        return remainPlayingTime;
    }
    
    public String getSmsContent() {
        return smsContent;
    }
    
    public String getTargetPhoneNumber() {
        return targetPhoneNumber;
    }

    public String getThumbnailUrl() {
        synchronized (this) {
            return thumbnailUrl;
        }
    }
    
    public String getVoicePath() {
        return voicePath;
    }
    
    public VoiceMessageWaveState getWaveState() {
        return msgWaveState;
    }

    public void setBContinueBy3G(boolean flag) {
        this.bContinue3G = flag;
    }
    
    public void setContentUrl(String content) {
        synchronized (this) {
            this.contentUrl = content;
        }
    }

    public void setDurationTime(int timeInSec) {
        durationTime = timeInSec;
    }

    public void setHtmlfileUrl(String htmlfileUrl) {
        synchronized (this) {
            this.htmlfileUrl = htmlfileUrl;
        }
    }

    public void setMmsToken(String mmsToken) {
        this.mmsToken = mmsToken;
    }

    public void setRemainPlayingTime(int remainPlayingTime) {
        this.remainPlayingTime = remainPlayingTime;
    }

    public void setSmsContent(String smsContent) {
        this.smsContent = smsContent;
    }

    public void setTargetPhoneNumber(String targetPhoneNumber) {
        this.targetPhoneNumber = targetPhoneNumber;
    }
    
    public void setThumbnailUrl(String thumbnailUrl) {
        synchronized (this) {
            this.thumbnailUrl = thumbnailUrl;
        }
    }

    public void setVoicePath(String voicePath) {
        this.voicePath=voicePath;
    }
    
    public void setWaveState(VoiceMessageWaveState waveState) {
        msgWaveState=waveState;
    }

    @Override
    public JSONObject toJson() throws JSONException {
        JSONObject jsonObj = super.toJson();
        // The three URL fields are read here without the lock that their accessors use.
        jsonObj.put("thumbnailUrl", thumbnailUrl);
        jsonObj.put("contentUrl", contentUrl);
        jsonObj.put("htmlfileUrl", htmlfileUrl);
        // A null number, text or token is dropped from the output by org.json and reads back as
        // "".
        jsonObj.put("targetPhoneNumber", targetPhoneNumber);
        jsonObj.put("smsContent", smsContent);
        jsonObj.put("mmsToken", mmsToken);
        jsonObj.put("durationTime", durationTime);
        // voicePath alone is replaced with "" when null, so the key is always present.
        jsonObj.put("voicePath", voicePath == null ? "" : voicePath);
        return jsonObj;
    }
}
