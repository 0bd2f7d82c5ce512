package me.core.app.im.mvp.test;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import me.core.app.im.activity.DTActivity;

/**
 * QA screen for the chat surprise ad settings (MockAdTestConfig).
 */
public class New3TestActivity extends DTActivity {
    private LinearLayout form;

    public static void launchActivity(Activity activity) {
        activity.startActivity(new Intent(activity, New3TestActivity.class));
    }

    private CheckBox check(String label, boolean value) {
        CheckBox box = new CheckBox(this);
        box.setText(label);
        box.setChecked(value);
        form.addView(box);
        return box;
    }

    private EditText edit(String label, String value, boolean number) {
        TextView title = new TextView(this);
        title.setText(label);
        form.addView(title);
        EditText edit = new EditText(this);
        edit.setText(value);
        if (number) {
            edit.setInputType(InputType.TYPE_CLASS_NUMBER);
        }
        form.addView(edit);
        return edit;
    }

    private static int toInt(EditText edit) {
        try {
            return Integer.parseInt(edit.getText().toString().trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final MockAdTestConfig config = MockAdTestConfig.getInstance();
        form = new LinearLayout(this);
        form.setOrientation(LinearLayout.VERTICAL);
        final CheckBox active = check("Use these settings", config.mockActive);
        final CheckBox rightDown = check("Right-bottom ad", config.rightDownEnabled);
        final CheckBox bottom = check("Bottom surprise", config.bottomSurpriseEnabled);
        final CheckBox force = check("Force the surprise", config.forceShow);
        final CheckBox preload = check("Offer the lottery", config.preloadEnabled);
        final EditText displayMode = edit("Reward to get back", "" + config.displayMode, true);
        final EditText showRatio = edit("Credit to get back", "" + config.showRatio, true);
        final EditText countLimit = edit("Loading time limit (s)", "" + config.countLimit, true);
        final EditText freeTime = edit("Free chat time (s)", "" + config.mockChatSessionFreeTime, true);
        final EditText dismissTime = edit("Bottom surprise closes after (s)", "" + config.autoDismissTime, true);
        StringBuilder ads = new StringBuilder();
        for (Integer ad : config.adPositionList) {
            ads.append(ads.length() == 0 ? "" : ",").append(ad);
        }
        final EditText adList = edit("End ad list, e.g. 34,39", ads.toString(), false);
        Button save = new Button(this);
        save.setText("Save");
        save.setOnClickListener(v -> {
            config.mockActive = active.isChecked();
            config.rightDownEnabled = rightDown.isChecked();
            config.bottomSurpriseEnabled = bottom.isChecked();
            config.forceShow = force.isChecked();
            config.preloadEnabled = preload.isChecked();
            config.displayMode = toInt(displayMode);
            config.showRatio = toInt(showRatio);
            config.countLimit = toInt(countLimit);
            config.mockChatSessionFreeTime = toInt(freeTime);
            config.autoDismissTime = toInt(dismissTime);
            List<Integer> list = new ArrayList<>();
            for (String part : adList.getText().toString().split(",")) {
                try {
                    list.add(Integer.parseInt(part.trim()));
                } catch (NumberFormatException ignored) {
                    // not an ad type id
                }
            }
            config.adPositionList = list;
            config.save();
            Toast.makeText(this, "Saved", Toast.LENGTH_SHORT).show();
        });
        form.addView(save);
        ScrollView scroll = new ScrollView(this);
        scroll.addView(form);
        setContentView(scroll);
    }
}
