/*
 * Lets the user edit the profile feeling text, starting from the value passed in by start and
 * showing how many of 101 characters remain as they type. The base activity drives the flow
 * through the overridden hooks. hasEdited stores the trimmed text in mEditedFeeling, and
 * isProfileCompletely, uploadInfo and uploadInfoSuccessed read it afterwards, so hasEdited must
 * run before them. uploadInfo sends a profile command holding only the feeling.
 * uploadInfoSuccessed copies that feeling into the cached profile and returns it to the caller.
 */
package me.core.app.im.newprofile.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.TextView;

import me.core.app.im.activity.ConfigActivity;
import me.core.app.im.activity.UserWakeupTestActivity;
import me.core.app.im.datatype.DTUploadMyProfileCmd;
import me.core.app.im.manager.MyProfileManager;
import me.core.app.im.newprofile.view.PasteEditText;
import me.core.app.im.task.DTTask;
import me.core.app.im.tpevent.TpClient;
import me.elrania.app.im.core.R;
import me.syvovik.app.im.datatype.DTUserProfileInfo;

import app.stats.GaTracker;

import app.input.MaxLengthFilter;

public class FeelingEditActivity extends ProfileInfoEditBaseActivity implements TextWatcher {

    private PasteEditText mFeelingEditText;
    /**
     * Value received through the intent, null when the caller passed none; hasEdited compares
     * against it.
     */
    private String mDefaultFeeling;
    private TextView mTextCount;
    /**
     * Trimmed text captured by hasEdited; stays null until hasEdited first runs.
     */
    private String mEditedFeeling;

    /**
     * Starts the editor for a result; the caller gets the new text back under the same
     * extra_feeling key.
     */
    public static void start(Activity activity, int requestCode, String feeling, int profileType) {
        Intent intent = new Intent();
        intent.setClass(activity, FeelingEditActivity.class);
        intent.putExtra("extra_feeling", feeling);
        intent.putExtra("profile_type", profileType);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    public int getLayoutRes() {
        return R.layout.activity_profile_info_edit_feeling;
    }

    @Override
    public boolean hasEdited() {
        // Trims before comparing, so with a default of "hi" the text " hi " counts as unchanged.
        // With a non-null default, clearing the field counts as an edit and an empty feeling is
        // uploaded; with a null default only non-empty text counts.
        mEditedFeeling = mFeelingEditText.getText() != null ? mFeelingEditText.getText().toString().trim() : null;
        if (mDefaultFeeling != null) {
            return !mDefaultFeeling.equals(mEditedFeeling);
        } else {
            return !TextUtils.isEmpty(mEditedFeeling);
        }
    }

    @Override
    public boolean isProfileCompletely() {
        // The feeling being saved stands in for the cached feeling, so only the other fields are
        // read from MyProfileManager.
        if (TextUtils.isEmpty(mEditedFeeling)) {
            return false;
        }

        // True only when every other field is also set: background photos, head image, full name,
        // birthday, city and origin address non-empty, gender not -1 and marital above 0.
        if (TextUtils.isEmpty(MyProfileManager.getProfile().bgPhotoList)
                || !MyProfileManager.hasHeadImg()
                || TextUtils.isEmpty(MyProfileManager.getProfile().fullName)
                || MyProfileManager.getProfile().gender == -1
                || TextUtils.isEmpty(MyProfileManager.getProfile().birthday)
                || TextUtils.isEmpty(MyProfileManager.getProfile().address_city)
                || TextUtils.isEmpty(MyProfileManager.getProfile().fromAddr)
                || MyProfileManager.getProfile().marital <= 0)
        {
            return false;
        }

        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mTitleView.setCenterText(R.string.feeling_status);

        mFeelingEditText = (PasteEditText) findViewById(R.id.feeling_edit);
        mTextCount = (TextView) findViewById(R.id.text_count);

        mFeelingEditText.setLocalFilter(new MaxLengthFilter(getApplicationContext(),
            101, getString
            (R.string.feeling_info_limit_info, "101")));

        mDefaultFeeling = getIntent().getStringExtra("extra_feeling");
        String showFeeling = mDefaultFeeling;
        mFeelingEditText.setText(showFeeling);
        if (showFeeling != null) {
            mFeelingEditText.setSelection(mFeelingEditText.length());
            // Remaining count, e.g. a 20-character default shows 81.
            mTextCount.setText(String.valueOf(101 - showFeeling.length()));
        } else {
            mTextCount.setText(String.valueOf(101));
        }
        // Registered after the initial setText, so loading the default does not run
        // afterTextChanged.
        mFeelingEditText.addTextChangedListener(this);

        GaTracker.getInstance().sendRoutedEvent("edit_profile_info", "edit_feeling", null, 0L);
    }

    @Override
    public void uploadInfo() {
        DTUploadMyProfileCmd uploadMyProfile = new DTUploadMyProfileCmd();
        DTUserProfileInfo info = new DTUserProfileInfo();
        uploadMyProfile.myProfile = info;
        // Only the feeling is set on a fresh DTUserProfileInfo, with updateFlag 1; the new cookie
        // from DTTask.nextId is kept in mEditCommandCookie.
        uploadMyProfile.myProfile.feeling = mEditedFeeling;
        uploadMyProfile.myProfile.updateFlag = 1;
        mEditCommandCookie = DTTask.nextId();
        uploadMyProfile.setCommandCookie(mEditCommandCookie);
        // The bonus flag is added only when complementBonus returns true.
        if(complementBonus()) {
            uploadMyProfile.myProfile.complementBonus = 1;
        }
        TpClient.getInstance().uploadMyProfileNew(uploadMyProfile);
    }

    @Override
    public void uploadInfoSuccessed() {
        // The cached profile changes only after the upload has succeeded; then the text is handed
        // back and the screen closes.
        MyProfileManager.getProfile().feeling = mEditedFeeling;

        Intent data = new Intent();
        data.putExtra("extra_feeling", mEditedFeeling);
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        String newText = s.toString();
        // Recomputed on every change from the full untrimmed length, e.g. 30 characters leaves 71.
        mTextCount.setText(String.valueOf(101 - newText.length()));

        // Hidden debug entries typed into the feeling field
        if ("@northwind_adconfig".equals(s.toString())){
            // Opens only when the whole text equals the string exactly, and again each time the
            // text changes back to that exact value.
            Intent configIntent = new Intent(this, ConfigActivity.class);
            configIntent.putExtra("Title", "Client Console");
            startActivity(configIntent);
        }

        if ("@northwind_user_wakeup".equals(s.toString())) {
            Intent intent = new Intent(this, UserWakeupTestActivity.class);
            startActivity(intent);
        }
    }
}
