/*
 * Lets the user pick the app's display language from a list read from an array resource, minus the
 * entries hidden by the blocked-language string from AppConfig. onCreate builds both lists through
 * init, marks the stored choice in a LanguageSelectAdapter and wires the click listeners. On save,
 * the chosen row is mapped back to its position in the full list, and that position goes to
 * SharedPreferenceUtilSwitchLanguage before the activities are recreated. The stored value is
 * therefore a position in the unfiltered resource array, not in the visible list.
 */
package me.core.app.im.activity;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Locale;

import me.core.app.im.adapter.LanguageSelectAdapter;
import me.core.app.im.manager.AppConfig;
import me.core.app.im.manager.DTApplication;
import me.core.app.im.util.Android12ToolsKt;
import me.core.app.im.util.SharedPreferenceUtilSwitchLanguage;
import me.core.app.im.util.ToolsForEmail;
import me.elrania.app.im.core.R;
import me.syvovik.app.im.log.TZLog;

import app.stats.GaTracker;

public class MoreSettingsLanguageActivity extends DTActivity implements View.OnClickListener{

    private final String TAG = "MoreSettingsLanguageActivity";
    private LinearLayout mBackLayout;
    private LinearLayout mSaveLayout;
    private TextView mHelpUsAddLanguageTextView;
    private ListView mListView;
    private LanguageSelectAdapter mAdapter;
    /**
     * Rows actually shown, a filtered copy of mAllLanguageList; adapter positions index into this
     * list.
     */
    private ArrayList<String> mLanguageNameList = new ArrayList<>();
    /**
     * Every resource entry in resource order. Its positions are the language indexes that are
     * stored and read back, so they must not shift when entries are hidden.
     */
    private ArrayList<String> mAllLanguageList = new ArrayList<>();
    /**
     * Checked in order, and the first code contained in the system language wins.
     */
    String[] supplortLanguageList = new String[]{"en","zh","tr","fr","es","pt"};

    /**
     * Refills both lists from the array resource, then removes blocked entries by value from the
     * visible list only, using fixed positions of the full list. The block string is matched by
     * substring, so "es,fr" hides the entries at positions 2 and 3. Position 0 is hidden when the
     * system language's code is blocked, and position 1 is never removed here. A null or empty
     * block string leaves every entry visible. Clearing first keeps repeated calls from
     * duplicating rows.
     */
    private void init() {

        mLanguageNameList.clear();
        mAllLanguageList.clear();
        String[] languages = getResources().getStringArray(R.array.more_select_language);
        String blockList = AppConfig.getInstance().getBlockedLanguageList();
        TZLog.d(TAG, "blockList:"+blockList);
        for(String str : languages) {
            mLanguageNameList.add(str);
            mAllLanguageList.add(str);
        }

        if (blockList != null && !blockList.isEmpty() ) {
            if (isBlockListContainSystemDefaultLanguage(blockList)) {
                // remove(Object) drops the first equal string, so it stays correct after earlier
                // removals have shifted positions in the visible list.
                mLanguageNameList.remove(mAllLanguageList.get(0));
            }
            if (blockList.contains("es")) {
                mLanguageNameList.remove(mAllLanguageList.get(2));
            }
            TZLog.d(TAG, "mLanguageNameList:"+mLanguageNameList);
            if (blockList.contains("fr")) {
                mLanguageNameList.remove(mAllLanguageList.get(3));
            }
            if (blockList.contains("pt")) {
                mLanguageNameList.remove(mAllLanguageList.get(4));
            }
            if (blockList.contains("tr")) {
                mLanguageNameList.remove(mAllLanguageList.get(5));
            }
            if (blockList.contains("zh-Hans")) {
                mLanguageNameList.remove(mAllLanguageList.get(6));
            }
            if (blockList.contains("zh-Hant")) {
                mLanguageNameList.remove(mAllLanguageList.get(7));
            }
        }

    }

    /**
     * Maps the default language to the first supported code it contains, then tests whether the
     * block string contains that code. Example: default "zh" matches "zh", and a block string
     * "zh-Hans" contains "zh", giving true. A language matching none of the codes leaves the code
     * empty and gives false.
     */
    private boolean isBlockListContainSystemDefaultLanguage(String blockList) {
        String currentLanguage = Locale.getDefault().getLanguage();
        String languageIsoCode = "";
        for(int i = 0;i < supplortLanguageList.length;i++) {
            if(currentLanguage.contains(supplortLanguageList[i])) {
                languageIsoCode = supplortLanguageList[i];
                break;
            }
        }
        if(!languageIsoCode.isEmpty() && blockList.contains(languageIsoCode)) {
            return true;
        }
        return false;
    }

    /**
     * Schedules the app's launch intent to fire about one second later through an RTC alarm.
     * CLEAR_TOP and NEW_TASK make it start as a fresh task from the base context.
     */
    private void restartApplication() {

        Intent mStartActivity = getBaseContext().getPackageManager().getLaunchIntentForPackage(
                getBaseContext().getPackageName());
        mStartActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_NEW_TASK);
        TZLog.d(TAG, "lanch package name:"+ getBaseContext().getPackageName());
        TZLog.d(TAG, "intent:"+mStartActivity);
        int mPendingIntentId = 123456;

        PendingIntent mPendingIntent = PendingIntent.getActivity(
                getBaseContext(),
                mPendingIntentId,
                mStartActivity,
                Android12ToolsKt.getPendingIntentFlagsWithCancel());

        AlarmManager mgr = (AlarmManager)getBaseContext().getSystemService(Context.ALARM_SERVICE);
        mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 1000, mPendingIntent);
    }

    /**
     * Hides the help link when the configured locale's language is "zh". Otherwise it underlines
     * the link, turns on antialiasing and makes it clickable.
     */
    private void setHelpAddLanguageVisible(){
        String language = getResources().getConfiguration().locale.getLanguage();
        TZLog.e(TAG,language);
        if(language.toLowerCase().equals("zh")){
            mHelpUsAddLanguageTextView.setVisibility(View.GONE);
        }else {
            mHelpUsAddLanguageTextView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
            mHelpUsAddLanguageTextView.getPaint().setAntiAlias(true);//抗锯齿
            mHelpUsAddLanguageTextView.setVisibility(View.VISIBLE);
            mHelpUsAddLanguageTextView.setOnClickListener(this);
        }
    }

    /**
     * languageIndex is a position in mAllLanguageList. It is stored, the application is flagged as
     * switching locale, open activities are recreated and this screen closes.
     */
    private void setLanguage(int languageIndex){
        SharedPreferenceUtilSwitchLanguage.setLanguage(this, languageIndex);
        DTApplication.getInstance().setSwitchLocal(true);
        reCreateAllActivity();
        finish();

    }

    private void setListenerForLanguage() {
        mBackLayout.setOnClickListener(this);
        mSaveLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        int id = v.getId();
        if (id == R.id.more_language_back) {
            finish();
            return;
        }

        // The adapter position refers to the filtered list, so the selected name is looked up in
        // the full list to recover the index to store. With entry 0 hidden, visible row 0 is
        // full-list entry 1, so 1 is saved.
        if (id == R.id.more_select_language_save) {
            GaTracker.getInstance().sendEvent("set_language", "languageSaveLanguage", null, 0L);
            int selectLanguage = mAdapter.getSelectedPosition();
            String selectedLanguageString = mLanguageNameList.get(selectLanguage);
            for (int i = 0; i < mAllLanguageList.size(); i++) {
                if (mAllLanguageList.get(i).equals(selectedLanguageString)) {
                    setLanguage(i);
                }
            }

        } else if (id == R.id.more_language_help_add_language) {
            GaTracker.getInstance().sendEvent("MoreSettingsLanguageActivity", "ClickAction", "help_add_language", 0L);
            ToolsForEmail.sendEmailForNativeLanguage(this);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.more_settings_language_detail);
        GaTracker.getInstance().trackScreen("MoreSettingsLanguageActivity");
        TZLog.d(TAG, "oncreate");

        mBackLayout = (LinearLayout) findViewById(R.id.more_language_back);
        mSaveLayout = (LinearLayout) findViewById(R.id.more_select_language_save);
        mHelpUsAddLanguageTextView = (TextView) findViewById(R.id.more_language_help_add_language);
        // The save bar starts hidden and appears only through showSaveButton(true).
        showSaveButton(false);
        mListView = (ListView) findViewById(R.id.lv_language);
        init();
        // -1 means no stored choice, which falls back to the first resource entry.
        int selectLanguage = SharedPreferenceUtilSwitchLanguage.getCurrentLanguage(this);
        int defaultLanguagePosition = 0;
        if(selectLanguage == -1) {
            selectLanguage = defaultLanguagePosition;
        }
        String selectedLanguageString = mAllLanguageList.get(selectLanguage);
        setHelpAddLanguageVisible();
        int index = 0;
        // Finds the stored language among the visible rows. If it was blocked and is absent, index
        // stays 0 and the first visible row is preselected.
        for(int j = 0;j < mLanguageNameList.size();j++) {
            if(mLanguageNameList.get(j).equals(selectedLanguageString)) {
                index = j;
            }
        }
        mAdapter = new LanguageSelectAdapter(MoreSettingsLanguageActivity.this, index);
        mAdapter.setLanguages(mLanguageNameList);
        mListView.setAdapter(mAdapter);
        setListenerForLanguage();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onStop() {

        super.onStop();
    }

    public void showSaveButton(boolean show){
        if(show){
            mSaveLayout.setVisibility(View.VISIBLE);
        }else {
            mSaveLayout.setVisibility(View.GONE);
        }
    }

}
