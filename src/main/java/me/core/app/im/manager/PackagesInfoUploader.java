/*
 * Provides a "packages_info" upload through the UploadableFile methods. getContent yields a JSON
 * string only once seven days have passed since the last bind attempt stamp, and it logs an
 * analytics event when it does. setContent forwards non-empty content to the server as a
 * DTUploadPackageInfoCmd.
 */
package me.core.app.im.manager;

import app.stats.AnalyticsEvents;
import stats.AnalyticsTracker;
import me.core.app.im.datatype.DTUploadPackageInfoCmd;
import me.core.app.im.tpevent.TpClient;
import me.syvovik.app.im.log.TZLog;

import org.json.JSONArray;
import org.json.JSONObject;

public class PackagesInfoUploader implements UploadableFile {

    @Override
		public void setContent(String content) {
        // Null or empty content sends nothing.
        if (content == null || content.length() == 0) return;

        DTUploadPackageInfoCmd cmd = new DTUploadPackageInfoCmd();
        cmd.mInfo = content;
        TpClient.getInstance().UploadPackageInfo(cmd);
    }

    @Override
		public String getContent() {
        long previousTime = AccountManager2.getInstance()
                .getLastBindAttempt();
        long currentTime = System.currentTimeMillis();
        // A day is 86,400,000 ms, so the window is 604,800,000 ms. A stamp of 0 always passes.
        long dayInMS = 24 * 3600 * 1000;

        // if less than 7 days, return null response
        if (currentTime - previousTime < 7 * dayInMS) return null;

        TZLog.d("PackagesInfoUploader", "getting installed pakcages name");
        AnalyticsTracker.getInstance().sendEvent("upload_info", AnalyticsEvents.PACKAGES_INFO_ACTION, null, 0L);

        JSONObject result = new JSONObject();
        JSONArray arr = new JSONArray();

        try {
            return result.toString();
        } catch (Exception e) {
            TZLog.w("PackagesInfoUploader", "Packages name error: " + e.toString());
            return null;
        }
    }

    @Override
		public String getFileName() {
        return "packages_info";
    }

}
