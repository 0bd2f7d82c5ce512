package me.core.app.im.mvp.modules.ad.test;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import me.core.app.im.activity.DTActivity;
import me.core.app.im.util.SPUtils;

/**
 * QA screen for the video ad test: edits the list of video ad types to test (starting from the
 * server's dynamic list, or the list saved last time) and opens the test screen with it.
 */
public class QATestChangeConfigurationsActivity extends DTActivity {
    public static final String QATestChangeConfigurationsActivityFileNmae = "sp_qa_test_change_configurations";
    private static final String KEY_VIDEO_LIST = "video_ad_list";
    /** The server's dynamic video ad list as last received. */
    public static String etConfiguration_dynamic_video_list_origin = "";

    public static void launch(Activity activity) {
        activity.startActivity(new Intent(activity, QATestChangeConfigurationsActivity.class));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout form = new LinearLayout(this);
        form.setOrientation(LinearLayout.VERTICAL);
        TextView origin = new TextView(this);
        origin.setText("Server list: " + etConfiguration_dynamic_video_list_origin);
        form.addView(origin);
        final EditText edit = new EditText(this);
        edit.setHint("Video ad types, e.g. 1,2,3");
        edit.setText(SPUtils.getString(QATestChangeConfigurationsActivityFileNmae, KEY_VIDEO_LIST,
                etConfiguration_dynamic_video_list_origin));
        form.addView(edit);
        Button test = new Button(this);
        test.setText("Test these ads");
        test.setOnClickListener(v -> {
            String text = edit.getText().toString().trim();
            SPUtils.put(QATestChangeConfigurationsActivityFileNmae, KEY_VIDEO_LIST, text);
            ArrayList<Integer> list = new ArrayList<>();
            for (String part : text.split("[,\\s]+")) {
                try {
                    list.add(Integer.parseInt(part));
                } catch (NumberFormatException ignored) {
                    // not an ad type id
                }
            }
            QATestMainActivity.launch(this, list);
        });
        form.addView(test);
        setContentView(form);
    }
}
