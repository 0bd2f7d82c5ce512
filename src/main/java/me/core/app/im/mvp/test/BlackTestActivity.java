package me.core.app.im.mvp.test;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import me.core.app.im.activity.DTActivity;

/**
 * QA screen for the ad types blocked while the ad test mode is on (comma separated ids).
 */
public class BlackTestActivity extends DTActivity {

    public static void launchActivity(Activity activity) {
        activity.startActivity(new Intent(activity, BlackTestActivity.class));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout form = new LinearLayout(this);
        form.setOrientation(LinearLayout.VERTICAL);
        final EditText edit = new EditText(this);
        edit.setHint("Blocked ad types, e.g. 22,39");
        edit.setText(BlackAdList.getInstance().getText());
        form.addView(edit);
        Button save = new Button(this);
        save.setText("Save");
        save.setOnClickListener(v -> {
            BlackAdList.getInstance().setText(edit.getText().toString().trim());
            Toast.makeText(this, "Saved", Toast.LENGTH_SHORT).show();
        });
        form.addView(save);
        setContentView(form);
    }
}
