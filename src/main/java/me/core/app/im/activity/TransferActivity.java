package me.core.app.im.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Hands over from the resource loading screen to the launcher screen in a fresh task step.
 */
public class TransferActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startActivity(new Intent(this, SplashActivity.class));
        finish();
    }
}
