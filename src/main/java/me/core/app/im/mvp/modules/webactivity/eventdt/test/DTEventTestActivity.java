/*
 * Manual test screen for the hybrid event bridge. The user picks an event type from a fixed list,
 * enters a URL and optional argument text, then opens either the plain web view or, when arguments
 * are given, the empty host activity with both in a bundle. Choosing a type stores its numeric
 * part and shows it on the type button, and static accessors expose the dialog, button, list and
 * type to outside code. A static helper also wipes the hybrid resource cache directory, and an
 * async wrapper runs that wipe off the main thread.
 */
package me.core.app.im.mvp.modules.webactivity.eventdt.test;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ToggleButton;

import androidx.appcompat.app.AlertDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import me.core.app.im.activity.DTActivity;
import me.core.app.im.manager.DTApplication;
import me.core.app.im.mvp.modules.webactivity.eventdt.DTEventEmptyActivity;
import me.core.app.im.mvp.modules.webactivity.eventdt.DTEventWebViewActivity;
import me.core.app.im.util.AsyncTask;
import me.core.app.im.util.ToastUtil;
import me.core.app.im.util.ToolsForToggleButton;
import me.elrania.app.im.core.R;
import me.dt.fasthybrid.utils.Utils;
import me.syvovik.app.im.log.TZLog;

public class DTEventTestActivity extends DTActivity implements View.OnClickListener {

    public static final String TAG = "DTEventTestActivity";
    private EditText edtURL;
    private EditText edtContent;
    private Button btnType;

    private List<String> mDataArray;

    private AlertDialog alertListDialog;
    private String type;

    /**
     * Depth-first removal: it deletes each child of a directory recursively and returns false at
     * the first child that cannot be deleted, leaving later children in place. Only after that
     * does it delete the directory itself, while a plain file skips the loop and is deleted
     * directly.
     */
    private static boolean deleteDir(File dir) {
        if (dir != null && dir.isDirectory()) {
            String[] children = dir.list();

            for(int i = 0; i < children.length; ++i) {
                boolean success = deleteDir(new File(dir, children[i]));
                if (!success) {
                    return false;
                }
            }
        }

        return dir.delete();
    }

    /**
     * Deletes the hybrid_cache_resources directory under the app's disk cache, logging its path
     * first; the deletion result is ignored.
     */
    public static void clearPreloadCache() {
        File cacheDir = Utils.getDiskCacheDir(DTApplication.getInstance().getApplicationContext(), "hybrid_cache_resources");
        TZLog.d(TAG, "Point, clearPreloadCache dir=" + cacheDir.getAbsolutePath());
        deleteDir(cacheDir);
    }

    /**
     * Runs the cache wipe on a background thread and then shows a "Complete!" toast on the UI
     * thread, whether or not deletion succeeded; the three null params are never read.
     */
    private void clearPreloadTempFileAsync() {
        (new AsyncTask<Integer, Void, Void>() {
            public Void doInBackground(Integer... params) {
                DTEventTestActivity.clearPreloadCache();
                return null;
            }

            public void onPostExecute(Void result) {
                super.onPostExecute(result);
                ToastUtil.showMessage(DTEventTestActivity.this, "Complete!");
            }
        }).execute(new Integer[]{null, null, null});
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The view ids looked up below must exist in this layout, because each click branch
        // compares against them.
        setContentView(R.layout.activity_common_event_test);
        edtURL = findViewById(R.id.edt_url);
        edtContent = findViewById(R.id.edt_content);
        findViewById(R.id.portout_view_back).setOnClickListener(this);
        btnType = findViewById(R.id.btn_type);
        btnType.setOnClickListener(this);
        findViewById(R.id.btn_open).setOnClickListener(this);

        // Must run before the type dialog opens, since the dialog's adapter reads mDataArray.
        initTypeData();
    }

    public void setToggleButtonPadding(ToggleButton toggleButton, boolean check) {
        ToolsForToggleButton.SetToggleButtonPadding(this.getResources(), toggleButton, check);
    }

    /**
     * Each entry is a name and a numeric code separated by one space, and the selection handler
     * takes the second token as the type, so new entries must keep that form. Example:
     * "PAGE_LOTTERY 1400" gives type "1400".
     */
    private void initTypeData() {
        mDataArray = new ArrayList<>();
        mDataArray.add("INFO_USER 100"); // 初始化
        mDataArray.add("INFO_CLIENT 101"); // 初始化
        mDataArray.add("PAGE_USER_ACCOUNT 1000"); // 账号中心
        mDataArray.add("PAGE_USER_PHONE_BIND 1001"); // 绑定手机
        mDataArray.add("PAGE_USER_EMAIL_BIND 1002"); // 绑定邮箱
        mDataArray.add("PAGE_USER_PROFILE 1003"); // 编辑个人资料
        mDataArray.add("PAGE_USER_FRIEND_ADD 1004"); // 添加好友
        mDataArray.add("PAGE_USER_FEEDBACK 1005"); // 用户反馈
        mDataArray.add("PAGE_USER_CONTACT_FRIEND 1006"); // 通信录好友
        mDataArray.add("PAGE_USER_CONTACT_SEND 1007"); // 通信录非好友
        mDataArray.add("PAGE_USER_GROUP_CHAT 1008"); // 群聊窗口
        mDataArray.add("PAGE_USER_SINGLE_CHAT 1009"); // 单聊窗口
        mDataArray.add("PAGE_NUMBER_COUNTRY_CHOOSE 1100"); // 国家选择
        mDataArray.add("PAGE_NUMBER_US_CHOOSE 1101"); // 美国号码选择
        mDataArray.add("PAGE_PURCHASE_CREDIT 1200"); // 购买 Credit
        mDataArray.add("PAGE_FREE_CREDIT 1300"); // 免费获取 Credit
        mDataArray.add("PAGE_LOTTERY 1400"); // 抽奖页面
        mDataArray.add("PAGE_WALLET_INVITE 1500"); // 钱包邀请
        mDataArray.add("PAGE_WALLET_RIGHT 1501"); // 钱包权益
        mDataArray.add("PAGE_WALLET_INVITE_TASK 1502"); // 钱包邀请任务
        mDataArray.add("PAGE_SMS_SEND 1600"); // 短信发送
        mDataArray.add("PAGE_PHONE_KEYPAD 1700"); // 拨号键盘
        mDataArray.add("PAGE_SECRETARY 1800"); // 秘书页面
        mDataArray.add("PAGE_WEB_VIEW 1900"); // 通用打开网页
        mDataArray.add("FUNC_SHARE_ALL 5000"); // 分享：To Share
        mDataArray.add("FUNC_SHARE_WHATSAPP 5001"); // 分享：To WhatsApp
        mDataArray.add("FUNC_SHARE_FACEBOOK 5002"); // 分享：To Facebook
        mDataArray.add("FUNC_SHARE_TWITTER 5003"); // 分享：To Twitter
        mDataArray.add("FUNC_SHARE_WECHAT 5004"); // 分享：To WeChat
        mDataArray.add("FUNC_AD_TABLE 5400"); // 广告
        mDataArray.add("FUNC_AD_PRELOAD 5401"); // 通用广告预加载
        mDataArray.add("FUNC_LOCAL_PUSH 5500"); // 通用本地推送
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        if (viewId == R.id.portout_view_back) {
            this.finish();
        } else if (viewId == R.id.btn_type) {
            showAlertTypeListDialog();
        } else if (viewId == R.id.btn_open) {
            // An empty or whitespace-only URL falls back to a built-in test address.
            String url = edtURL.getText().toString().trim();
            if (TextUtils.isEmpty(url)) {
                url = "http://jsbridge.test-site.example/jsbridge";
            }
            String content = edtContent.getText().toString().trim();
            Bundle bundle = new Bundle();
            bundle.putString("url", url);
            // With argument text, the URL and text go to the empty host activity under the keys
            // url and argData; otherwise only the URL opens in the web view activity. The selected
            // type is not passed in either case.
            if (!TextUtils.isEmpty(content)) {
                bundle.putString("argData", content);
                DTEventEmptyActivity.start(this, bundle);
            } else {
                DTEventWebViewActivity.start(this, url);
            }
        }
    }

    /**
     * Builds a new dialog on every call and keeps it in alertListDialog so that the item handler
     * can dismiss it.
     */
    private void showAlertTypeListDialog() {
        View itemListView = getLayoutInflater().inflate(R.layout.item_list_view_common_event_test, null);
        alertListDialog = (new AlertDialog.Builder(this, R.style.alert_dialog)).setTitle("选择要执行的 Type").setView(itemListView).create();
        ListView listView = (ListView) itemListView.findViewById(R.id.listView);

        ArrayAdapter<String> adapter = new ArrayAdapter(this,
                R.layout.item_list_common_event_test, mDataArray);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                String data = (String) mDataArray.get(position);
                if (TextUtils.isEmpty(data)) {
                    ToastUtil.showMessage(DTEventTestActivity.this, "Item data empty!");
                    return;
                }
                // Example: "FUNC_SHARE_ALL 5000" splits into two tokens, and the type becomes
                // "5000".
                String strs[] = data.split(" ");
                DTEventTestActivity.this.type = strs[1];
                // Reads the type back through the static accessor, so the button shows, for
                // example, "Type = 5000".
                btnType.setText("Type = " + getType(DTEventTestActivity.this));
                alertListDialog.dismiss();
            }
        });
        alertListDialog.show();
    }

    /**
     * Static accessors for the private dialog, button, list and selected type; the dialog is null
     * until the type list has been opened once.
     */
    public static AlertDialog getAlertListDialog(DTEventTestActivity activity) {
        return activity.alertListDialog;
    }

    public static Button getBtnType(DTEventTestActivity activity) {
        return activity.btnType;
    }

    public static List getDataArray(DTEventTestActivity activity) {
        return activity.mDataArray;
    }

    /**
     * Null until an item has been chosen in the type dialog or set through setType.
     */
    public static String getType(DTEventTestActivity activity) {
        return activity.type;
    }

    public static void setType(DTEventTestActivity activity, String type) {
        activity.type = type;
    }
}
