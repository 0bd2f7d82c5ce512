/*
 * Provides helpers for the private-phone voicemail settings: a field-by-field change check between
 * two PrivatePhoneItemOfMine objects and the display formatting of a recording duration in
 * seconds.
 */
package me.core.app.im.phonenumber.privatephone;

import me.core.app.im.util.ToolsForTime;
import me.syvovik.app.im.datatype.PrivatePhoneItemOfMine;

/**
 * Voicemail Utils
 */
public abstract class VoicemailUtils {

    /**
     * Returns true if the voicemail settings of the two items differ.
     */
    public static boolean isVoicemailChanged(PrivatePhoneItemOfMine item, PrivatePhoneItemOfMine exist) {
        // A null on either side counts as unchanged.
        if(null == item || null == exist){
            return false;
        }

        if(item.getVoicemailStatus() != exist.getVoicemailStatus()){
            return true;
        }

        if(item.getUseVoicemail() != exist.getUseVoicemail()){
            return true;
        }

        if(item.defaultGreetings != exist.defaultGreetings){
            return true;
        }

        // This check and the next two form a null-aware comparison of voicemailId. When both ids
        // are null, the check falls through to the next field.
        if(null == item.getVoicemailId() && null != exist.getVoicemailId()){
            return true;
        }

        if(null != item.getVoicemailId() && null == exist.getVoicemailId()){
            return true;
        }

        if(null != item.getVoicemailId() && !item.getVoicemailId().equals(exist.getVoicemailId())){
            return true;
        }

        if(item.autoSMSReply != exist.autoSMSReply){
            return true;
        }

        // This check and the next two compare autoSMSContent the same null-aware way as
        // voicemailId.
        if(null == item.autoSMSContent && null != exist.autoSMSContent){
            return true;
        }

        if(null != item.autoSMSContent && null == exist.autoSMSContent){
            return true;
        }

        if(null != item.autoSMSContent && !item.autoSMSContent.equals(exist.autoSMSContent)){
            return true;
        }

        if(item.voicemailType != exist.voicemailType){
            return true;
        }

        return false;
    }



    /**
     * duration in seconds
     */
    public static String formatVoicemailTime(int duration){
        // For example, 0 gives "00:00" and 45 is capped to "00:30". All other values, negatives
        // included, go to ToolsForTime.
        if(0 == duration){
            return "00:00";
        }else if(duration > VoicemailRecorderPlayer.MAX_RECORDING_SECONDS){
            return "00:30";
        }else{
            return ToolsForTime.FormatTimeToStringForVoicemail(duration);
        }
    }

    public static boolean isPositive(int duration){
        return duration > 0;
    }

}
