package me.core.app.im.mvp.test;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import com.google.gson.Gson;

import me.core.app.im.activity.DTActivity;

/**
 * QA screen for the ad test switches (TestAdFlags) and the offer wall install-limit table used
 * by its test (JSON rows of {ad type, count, limit}).
 */
public class AdTestModeActivity extends DTActivity {
    private static final String[][] FLAGS = {
            {TestAdFlags.TEST_MODE, "Ad test mode"},
            {TestAdFlags.FB_TEST_MODE, "Facebook test ads"},
            {TestAdFlags.MOPUB_NATIVE_TEST, "MoPub native test"},
            {TestAdFlags.RECENT_BANNER_TEST, "Recent list banner test"},
            {TestAdFlags.SOW_APPWALL_TEST, "Offer wall install limit test"}};

    public static void launchActivity(Activity activity) {
        activity.startActivity(new Intent(activity, AdTestModeActivity.class));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout form = new LinearLayout(this);
        form.setOrientation(LinearLayout.VERTICAL);
        for (final String[] flag : FLAGS) {
            CheckBox box = new CheckBox(this);
            box.setText(flag[1]);
            box.setChecked(TestAdFlags.getInstance().get(flag[0]));
            box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    TestAdFlags.getInstance().set(flag[0], isChecked);
                }
            });
            form.addView(box);
        }
        final EditText limitEdit = new EditText(this);
        limitEdit.setText(new Gson().toJson(AdLimitStore.loadAdLimit()));
        form.addView(limitEdit);
        Button save = new Button(this);
        save.setText("Save limit table");
        save.setOnClickListener(v -> {
            try {
                AdLimitStore.saveAdLimit(new Gson().fromJson(limitEdit.getText().toString(), int[][].class));
                Toast.makeText(this, "Saved", Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
                Toast.makeText(this, "Not a table: " + e.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
        form.addView(save);
        ScrollView scroll = new ScrollView(this);
        scroll.addView(form);
        setContentView(scroll);
    }
}
