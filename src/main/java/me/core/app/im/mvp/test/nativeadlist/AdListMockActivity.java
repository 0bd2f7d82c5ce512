package me.core.app.im.mvp.test.nativeadlist;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import app.model.NamedItems;
import me.core.app.im.activity.DTActivity;

/**
 * QA screen for the mock native ad chains: one comma separated list of ad type ids per
 * placement; Save stores them, Reset takes them from the live config again.
 */
public class AdListMockActivity extends DTActivity {

    public static void startActivity(Activity activity) {
        activity.startActivity(new Intent(activity, AdListMockActivity.class));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        show();
    }

    private void show() {
        final NativeAdListMockDataManager manager = NativeAdListMockDataManager.getInstance();
        LinearLayout form = new LinearLayout(this);
        form.setOrientation(LinearLayout.VERTICAL);
        final List<NamedItems> entries = manager.getAllMockEntries();
        final List<EditText> edits = new ArrayList<>();
        for (NamedItems entry : entries) {
            TextView label = new TextView(this);
            label.setText(entry.label);
            form.addView(label);
            EditText edit = new EditText(this);
            StringBuilder text = new StringBuilder();
            for (Object id : entry.items) {
                text.append(text.length() == 0 ? "" : ",").append(id);
            }
            edit.setText(text);
            form.addView(edit);
            edits.add(edit);
        }
        Button save = new Button(this);
        save.setText("Save");
        save.setOnClickListener(v -> {
            for (int i = 0; i < entries.size(); i++) {
                List items = entries.get(i).items;
                items.clear();
                for (String part : edits.get(i).getText().toString().split(",")) {
                    try {
                        items.add(Integer.parseInt(part.trim()));
                    } catch (NumberFormatException ignored) {
                        // not an ad type id
                    }
                }
            }
            manager.save();
            Toast.makeText(this, "Saved", Toast.LENGTH_SHORT).show();
        });
        form.addView(save);
        Button reset = new Button(this);
        reset.setText("Reset from config");
        reset.setOnClickListener(v -> {
            manager.syncFromAdConfig();
            show();
        });
        form.addView(reset);
        ScrollView scroll = new ScrollView(this);
        scroll.addView(form);
        setContentView(scroll);
    }
}
