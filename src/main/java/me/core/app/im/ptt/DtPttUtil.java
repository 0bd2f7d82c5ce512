/*
 * Static helpers that keep the phone's speaker in line with the voice message audio route and
 * check whether push-to-talk may start. syncSpeakerWithSetting applies the stored route to the
 * speaker. applyDeviceAudioRoute works the other way: it picks the route from connected headsets
 * and writes it back into the setting. canPushToTalk refuses while a call is going on.
 */
package me.core.app.im.ptt;

import android.widget.Toast;

import me.core.app.im.call.CallManager;
import me.core.app.im.manager.DTApplication;
import me.core.app.im.util.DTAudioUtility;
import me.elrania.app.im.core.R;
import me.syvovik.app.im.log.TZLog;

public abstract class DtPttUtil {
	
	public static void syncSpeakerWithSetting() {
		
		// Changes the speaker only when its state differs from the route; a route other than the
		// two checked leaves it untouched.
		if(VoiceMessageAudioRouteSetting.getInstance().getAudioRoute() == VoiceMessageAudioRouteSetting.VoiceMessageAudioRoute.EARPHONE) {

			if(DTAudioUtility.isSpeakerOpened()) {
				TZLog.i("DTPttUtil", "checkAndSwithToProperAudioRouteByAppSetting closeSpeaker");
				DTAudioUtility.closeSpeaker();
			}
			
		} else if(VoiceMessageAudioRouteSetting.getInstance().getAudioRoute() == VoiceMessageAudioRouteSetting.VoiceMessageAudioRoute.SPEAKER) {

			if(!DTAudioUtility.isSpeakerOpened()) {
				TZLog.i("DTPttUtil", "checkAndSwithToProperAudioRouteByAppSetting openSpeaker");
				DTAudioUtility.openSpeaker();
			}
			
		}
	}
	
	public static boolean canPushToTalk() {
		boolean result = true;
		// Either a phone call or a call inside this app blocks push-to-talk, and the user gets a
		// long toast explaining why.
		if (CallManager.isTelephonyCallActive() || CallManager.getInstance().getCurrentCall() != null) {
			result = false;
			Toast toast = Toast.makeText(DTApplication.getInstance(), R.string.messages_walkie_talkie_cant_push_to_talk_cause_in_call, Toast.LENGTH_LONG);
			toast.show();
		}
		return result;
	}
	
	public static void applyDeviceAudioRoute() {
		
		//if bluetooth headset or wired headset is connected, do not open speaker
		if (DTAudioUtility.isWiredHeadsetOn() || DTAudioUtility.isBTHeadsetConnected01()) {
			
      	  	if (DTAudioUtility.isSpeakerOpened()) {
          	  	TZLog.i("DTPttUtil", "checkAndSwithToProperAudioRouteByDeviceSetting closeSpeaker");
      	  		DTAudioUtility.closeSpeaker();
      	  	}
      	  	// Stores the chosen route, so a later syncSpeakerWithSetting keeps the speaker closed
      	  	// while a headset is used.
      	  	VoiceMessageAudioRouteSetting.getInstance().setAudioRoute(VoiceMessageAudioRouteSetting.VoiceMessageAudioRoute.EARPHONE);

        } else {
      	  	if (!DTAudioUtility.isSpeakerOpened()) {
          	  	TZLog.i("DTPttUtil", "checkAndSwithToProperAudioRouteByDeviceSetting openSpeaker");
      	  		DTAudioUtility.openSpeaker();
      	  	}
      	  	VoiceMessageAudioRouteSetting.getInstance().setAudioRoute(VoiceMessageAudioRouteSetting.VoiceMessageAudioRoute.SPEAKER);
        }
	}
	
}
