/*
 * Opens the update url from AppChannelConfig with an ACTION_VIEW intent, but only while the app is
 * in the foreground with a current activity, and then sends a version_update analytics event.
 */
package me.core.app.im.manager;

import android.content.Intent;
import android.net.Uri;

import stats.AnalyticsTracker;

public abstract class DownloadLauncher {

    public static void openAppDownloadPage() {
        if (DTApplication.getInstance().isAppInBackground() || DTApplication.getInstance().getCurrentActivity() == null) {
            return;
        }

        String webUrl = AppChannelConfig.getUpdateUrl();
        Uri uri = Uri.parse(webUrl);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        DTApplication.getInstance().getCurrentActivity().startActivity(intent);

        // version_update, update_download_app, 1
        AnalyticsTracker.getInstance().sendRoutedEvent("version_update", "update_download_app", "1", 0L);
    }
}
