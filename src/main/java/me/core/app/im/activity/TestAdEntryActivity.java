package me.core.app.im.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;

/**
 * QA shortcut page of the config screen: opens the config JSON viewer on the app common config
 * (flag 1) or on the ad common config (flag 2).
 */
public class TestAdEntryActivity extends DTActivity {

    public static void startActivity(Activity activity) {
        activity.startActivity(new Intent(activity, TestAdEntryActivity.class));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout page = new LinearLayout(this);
        page.setOrientation(LinearLayout.VERTICAL);
        String[] labels = {"App common config", "Ad common config"};
        for (int i = 0; i < labels.length; i++) {
            final int flag = i + 1;
            Button button = new Button(this);
            button.setText(labels[i]);
            button.setOnClickListener(v -> TestAdConfigJsonActivity.start(TestAdEntryActivity.this, flag));
            page.addView(button);
        }
        setContentView(page);
    }
}
