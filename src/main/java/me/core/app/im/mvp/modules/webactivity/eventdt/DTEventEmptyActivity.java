package me.core.app.im.mvp.modules.webactivity.eventdt;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import app.hybrid.PerformActionWrapper;
import me.core.app.im.activity.DTActivity;

/**
 * Screen-less entry for event pushes: opens the event page of the "url" extra, if any, and runs
 * the app action of the "argData" extra, if any, then closes.
 */
public class DTEventEmptyActivity extends DTActivity {

    public static void start(Activity activity, Bundle bundle) {
        Intent intent = new Intent(activity, DTEventEmptyActivity.class);
        intent.putExtras(bundle);
        activity.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            String url = extras.getString(DTEventWebViewActivity.INTENT_URL);
            if (!TextUtils.isEmpty(url)) {
                DTEventWebViewActivity.start(this, url);
            }
            String argData = extras.getString("argData");
            if (!TextUtils.isEmpty(argData)) {
                PerformActionWrapper.getInstance().performAction(this, argData);
            }
        }
        finish();
    }
}
