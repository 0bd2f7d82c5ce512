/*
 * Checks whether GPS location is switched on and, if not, sends the user to the system location
 * settings.
 */
package me.core.app.im.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.widget.Toast;

import me.elrania.app.im.core.R;

public class ToolsForLocation {

    @Deprecated
    public static boolean OpenGPSOrSettings(Activity activity) {
        final LocationManager manager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        if (!manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            Toast.makeText(activity, R.string.messages_chat_location_gps, Toast.LENGTH_SHORT).show();
            // The caller's onActivityResult receives request code 3080 when the user returns, and
            // this call has already returned false.
            activity.startActivityForResult(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS), 3080);
            return false;
        } else {
            return true;
        }
    }
    
}
