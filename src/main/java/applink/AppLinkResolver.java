package applink;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

/** The target of an inbound app link: "target_url" of its "al_applink_data" extra, else the intent's data. */
public class AppLinkResolver {
    public static Uri resolveTargetUrl(Context context, Intent intent) {
        Bundle appLinkData = intent.getBundleExtra("al_applink_data");
        if (appLinkData != null && appLinkData.getString("target_url") != null) {
            return Uri.parse(appLinkData.getString("target_url"));
        }
        return intent.getData();
    }
}
