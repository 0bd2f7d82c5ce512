/*
 * Web-view screen for points: a static helper starts it with the given address under the "url"
 * extra, and destroying it asks PointManager to refresh the point data.
 */
package me.core.app.im.mvp.modules.point;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import me.core.app.im.mvp.modules.point.manager.PointManager;
import me.core.app.im.mvp.modules.webactivity.eventdt.DTEventWebViewActivity;

public class DTEventPointActivity extends DTEventWebViewActivity {
    private static final String TAG = "DTEventPointActivity";

    public static void startPointActivity(Context context, String pointUrl) {
        Bundle data = new Bundle();
        data.putString("url", pointUrl);
        Intent intent = new Intent(context, DTEventPointActivity.class);
        intent.putExtras(data);
        context.startActivity(intent);
    }

    @Override
    public void updatePage() {
    }

    private void clearLocalWebViewCache() {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Passing true means a successful grade-info response also raises the locally stored token
        // number when the valid point has grown.
        PointManager.getInstance().requestPointSummary(true);
    }
}
