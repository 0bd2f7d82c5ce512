/*
 * Overrides the splash navigation. When AccountMigration says an account should be migrated, the
 * move-account screen opens after a delay and the splash finishes; otherwise the terms-of-service
 * guide starts.
 */
package me.number.app.im.activity;

import android.content.Intent;

import migration.AccountMigration;

import me.core.app.im.activity.SplashActivity;
import me.core.app.im.phonenumberadbuy.registerguide.GuideTermsOfServiceActivity;
import me.syvovik.app.im.log.TZLog;

public class NumberSplashActivity extends SplashActivity {
    
    private static final String TAG = "NumberSplashActivity";

    @Override
    public void navigateToFirstActivity() {
        TZLog.d(TAG, "begin navigateToFirstActivity");
        if (AccountMigration.getInstance().shouldMigrateAccount()) {
            TZLog.i(TAG, "navigateToFirstActivity should migrate");
            // Posted on the splash handler with a 1000 ms delay, so the end log line below runs
            // before the new screen opens.
            getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent(NumberSplashActivity.this, MoveAccountActivity.class);
                    NumberSplashActivity.this.startActivity(intent);
                    NumberSplashActivity.this.finish();
                }
            }, 1000);
        } else {
            GuideTermsOfServiceActivity.start(this);
        }
        TZLog.d(TAG, "end navigateToFirstActivity");
    }

}
