package me.core.app.im.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import apptype.UrlConstants;
import me.core.app.im.layouts.KeypadBarListener;
import me.core.app.im.layouts.KeypadLayoutController;
import me.core.app.im.layouts.LayoutMessages;
import me.core.app.im.layouts.MoreLayout;
import me.core.app.im.layouts.PrivateNumberLayout;
import me.core.app.im.manager.ChatMgr;
import me.core.app.im.manager.DTApplication;
import me.core.app.im.util.GlobalForIntent;
import me.elrania.app.im.core.R;

/**
 * The main screen: the tab layouts (messages, keypad with history, private numbers, more) over a
 * bottom bar whose items carry the tab ids that RES_ID names.
 */
public class MainElrania extends DTActivity implements View.OnClickListener {
    public static final String RES_ID = "res_id";
    private static final int[] TAB_IDS = {R.id.MessagesLayout, R.id.KeypadLayout, R.id.FindLayout, R.id.MoreLayout};

    private LayoutMessages messagesLayout;
    private KeypadLayoutController keypadController;
    private MoreLayout moreLayout;
    private KeypadBarListener[] tabs;
    private int currentTab;

    public static void launch(Context context) {
        launch(context, 0);
    }

    /** Opens the main screen on the tab resId (0 keeps the current one), reusing a running one. */
    public static void launch(Context context, int resId) {
        Intent intent = new Intent(context, UrlConstants.MAIN_ACTIVITY_CLASS);
        intent.putExtra(RES_ID, resId);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        DTApplication.getInstance().setMainActivity(this);
        messagesLayout = new LayoutMessages(this);
        keypadController = new KeypadLayoutController(this);
        moreLayout = new MoreLayout(this);
        tabs = new KeypadBarListener[]{messagesLayout, keypadController, new PrivateNumberLayout(this), moreLayout};
        for (int id : TAB_IDS) {
            findViewById(id).setOnClickListener(this);
        }
        registerBackPressedCallback(true, () -> tabs[currentTab].onBackPressed());
        handleIntent(getIntent());
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        handleIntent(intent);
    }

    private void handleIntent(Intent intent) {
        showTab(intent.getIntExtra(RES_ID, 0));
        if (intent.getBooleanExtra("show_missed_call", false)) {
            showTab(R.id.KeypadLayout);
            keypadController.switchToHistory();
        }
        if (intent.hasExtra("changeView") || "pushToChat".equals(intent.getStringExtra("message"))) {
            showTab(R.id.MessagesLayout);
        }
        if ("pushToChat".equals(intent.getStringExtra("message"))) {
            ChatMgr.getInstance().changeViewToChat(ChatMgr.getInstance().getCurrentConversationUserId(), this);
        }
        // Started after an app-open ad closed while the app was in the background.
        if (intent.getBooleanExtra("is_start_in_background", false)) {
            moveTaskToBack(true);
        }
    }

    /** Shows the tab whose bar item has the id tabId; other ids are ignored. */
    private void showTab(int tabId) {
        for (int i = 0; i < TAB_IDS.length; i++) {
            if (TAB_IDS[i] == tabId) {
                currentTab = i;
            }
        }
        for (int i = 0; i < TAB_IDS.length; i++) {
            tabs[i].setVisibility2(i == currentTab ? View.VISIBLE : View.GONE);
            findViewById(TAB_IDS[i]).setSelected(i == currentTab);
        }
        resumeTab();
    }

    /** The shown tab binds its listeners again; the More tab also fills its header (name, ID, photo) and credits. */
    private void resumeTab() {
        tabs[currentTab].rebindListeners();
        if (tabs[currentTab] == moreLayout) {
            moreLayout.onResume();
        }
    }

    @Override
    public void onClick(View v) {
        showTab(v.getId());
    }

    /** Results go to the tab that asked: the keypad's country list and contact picker hand their choice to the keypad. */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == GlobalForIntent.KEYPAD_COUNTRY_LIST && resultCode == RESULT_OK && data != null) {
            keypadController.getFirstPage().setCountryCodeAndRefresh(Short.parseShort(data.getStringExtra(SelectCountryActivity.COUNTRY_CODE)),
                    data.getStringExtra(SelectCountryActivity.COUNTRY_NAME));
        } else if (requestCode == GlobalForIntent.KEYPAD_CONTACT_LIST && resultCode == RESULT_OK && data != null) {
            keypadController.getFirstPage().onContactPicked(data);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        resumeTab();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (DTApplication.getInstance().getMainActivity() == this) {
            DTApplication.getInstance().setMainActivity(null);
        }
        messagesLayout.unregisterEvents();
        keypadController.getHistoryPage().unregisterEventBus();
        moreLayout.release();
        ((PrivateNumberLayout) tabs[2]).unregisterEvents();
    }

    public View getBottomLayout() {
        return findViewById(R.id.bottom_layout);
    }

    public void showBigCallButton(boolean show) {
        findViewById(R.id.keypad_call_btn_big_img).setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void showBigHistoryButton(boolean show) {
        findViewById(R.id.keypad_histroy_btn_big_img).setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /** Called once contact upload is allowed; the main screen has no contacts tab to prepare. */
    public void initContactLayoutProgressBar() {
    }
}
