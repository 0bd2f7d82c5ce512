package app.contact2;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import me.syvovik.app.im.log.TZLog;

/** Hands a "tel:" uri to the system dialer. */
public class PhoneDialer {
    public static void dial(String telUri, Activity activity) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse(telUri)));
        } catch (ActivityNotFoundException e) {
            TZLog.e("PhoneDialer", "no dialer for " + telUri);
        }
    }
}
