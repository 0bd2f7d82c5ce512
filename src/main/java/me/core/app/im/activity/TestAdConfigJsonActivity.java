/*
 * Displays a stored configuration as a browsable JSON tree for inspection. Flag 1, which is also
 * the default, shows the app common config with its version code; any other flag shows the ad
 * common config. renderConfig validates the JSON and, when a needed config is invalid, shows a
 * toast and leaves the view as it was. It runs from onCreate and again in every onResume, so the
 * tree is rebuilt each time the activity returns to the foreground.
 */
package me.core.app.im.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.yuyh.jsonviewer.library.JsonRecyclerView;

import me.core.app.im.manager.AppConfig;
import client.im.app.main.listener.BackClickListener;
import client.im.app.main.listener.EditClickListener;
import me.elrania.app.im.core.R;

import me.core.app.im.ad.AdConfig;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class TestAdConfigJsonActivity extends Activity {


    public JsonRecyclerView jsonRecyclerView;
    public TextView versionView;

    public int flag;

    public static void start(Activity activity, int flag) {
        Intent intent = new Intent(activity, TestAdConfigJsonActivity.class);
        intent.putExtra("flag", flag);
        activity.startActivity(intent);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ad_config_json_layout);

        jsonRecyclerView = findViewById(R.id.rv_json);
        versionView = findViewById(R.id.tv_ad_config_version);
        // A missing flag extra falls back to 1, the app config view.
        flag = getIntent().getIntExtra("flag", 1);
        renderConfig();

        findViewById(R.id.config_activity_button_back).setOnClickListener(new BackClickListener(this));
        findViewById(R.id.tv_edit).setOnClickListener(
                new EditClickListener(this));

    }

    public final void renderConfig() {
        String appConfig = AppConfig.getInstance().getAppCommonConfigJson();
        // The app config is validated even when the common config is shown, so an invalid app
        // config leaves the view unbound.
        if (!isValidJson(appConfig)) {
            Toast.makeText(this, "AppCommonConfig json 非法，请升级版本号重新拉取数据", Toast.LENGTH_LONG).show();
            return;
        }
        String config = AdConfig.getInstance().getCommonConfig();
        if (flag != 1 && !isValidJson(config)) {
            Toast.makeText(this, "CommonConfig json 非法，请升级版本号重新拉取数据", Toast.LENGTH_LONG).show();
            return;
        }
        if (flag == 1) {
            jsonRecyclerView.bindJson(appConfig);
            // The version label is set only in the app config view; in the other view it keeps
            // whatever text it had.
            versionView.setText("" + AppConfig.getInstance().getVerCode());
        } else {
            jsonRecyclerView.bindJson(config);
        }
        // Applied after binding, on every render.
        jsonRecyclerView.setTextSize(16);
    }

    @Override
    public void onResume() {
        super.onResume();
        // On first start this renders a second time right after onCreate's call; later it
        // refreshes with the current stored values.
        renderConfig();
    }

    /**
     * Returns true only for input that parses to an object or array. A bare value such as "42"
     * parses but gives false, and a parse error also gives false.
     */
    public final boolean isValidJson(String jsonText) {
        Object json = null;
        // 尝试解析JSON字符串
        try {
            json = new JSONTokener(jsonText).nextValue();
        } catch (JSONException e) {
            return false;
        }

        // 如果JSON字符串是一个有效的JSON对象或者JSON数组，则返回true
        if (json instanceof JSONObject) {
            return true;
        } else if (json instanceof JSONArray) {
            return true;
        } else {
            return false;
        }
    }

}
