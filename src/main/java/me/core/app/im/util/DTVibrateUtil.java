/*
 * Starts or stops a repeating vibration, fetching the system Vibrator into a static field on first
 * use and doing nothing when the service is unavailable.
 */
package me.core.app.im.util;

import android.app.Service;
import android.os.Vibrator;

import me.core.app.im.manager.DTApplication;

public class DTVibrateUtil {
	private static Vibrator vibrator = null;
	
	public static void cancel() {
		if(vibrator == null)
			vibrator = (Vibrator) DTApplication.getInstance().getSystemService(Service.VIBRATOR_SERVICE);
		if(vibrator == null){
			return;
		}
        vibrator.cancel();
    }
	
	public static void vibrate(){
		if(vibrator == null)
			vibrator = (Vibrator) DTApplication.getInstance().getSystemService(Service.VIBRATOR_SERVICE);
		 if(vibrator == null){
	            return;
	        }
        // The pattern is wait 100 ms, vibrate 200, pause 300, vibrate 400. Repeat index 0 loops
        // from the start until cancel is called.
        long [] pattern = {100,200,300,400};
        vibrator.vibrate(pattern,0);
	}
}
