/*
 * Web view opened from the launch ad. Back navigation walks the page history before leaving for
 * the main activity. start copies the given extras into the launch intent, and onCreate wires the
 * toolbar back button and system back to one callback.
 */
package me.core.app.im.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import apptype.UrlConstants;
import me.core.app.im.mvp.modules.webactivity.eventdt.DTEventWebViewActivity;
import me.elrania.app.im.core.R;

public class SplashAdOpenWebActivity extends DTEventWebViewActivity {

    public static void start(Context context, Bundle data) {
        Intent starter = new Intent(context, SplashAdOpenWebActivity.class);
        starter.putExtras(data);
        context.startActivity(starter);
    }

    @Override
    public void onClick(View view) {
        // The toolbar back button dispatches a back press, so it follows the same callback as the
        // system back key.
        if (view.getId() == R.id.fl_back) {
            dispatchBackPressed();
            return;
        }
        super.onClick(view);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        findViewById(R.id.fl_back).setOnClickListener(this);

        registerBackPressedCallback(true, new Runnable() {
            @Override
            public void run() {
                // Pages are popped while history remains. Once none is left, the main activity is
                // opened and this screen finishes.
                if (bridgeWebView != null && bridgeWebView.canGoBack()) {
                    bridgeWebView.goBack();
                } else {
                    Intent i = new Intent(SplashAdOpenWebActivity.this, UrlConstants.MAIN_ACTIVITY_CLASS);
                    startActivity(i);
                    finish();
                }
            }
        });
    }
}
