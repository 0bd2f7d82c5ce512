/*
 * Profile-completion screen seeded from stored Facebook JSON. initData fills the name, age, gender
 * and head image from MyProfileManager's profile. The name can be edited through NameEditActivity
 * under request code 1. The continue text in the title bar saves the email, sends tracking events,
 * uploads the profile through ContactManager and returns RESULT_OK. mName, mAge, mGender,
 * mHeadImage, mAgeText and mGenderText come from NewProfileBaseActivity and are shared with it.
 * Back presses are ignored.
 */
package me.core.app.im.newprofile.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.exception.ExceptionUtils;

import me.core.app.im.util.AccountUtils;
import me.core.app.im.manager.AccountManager;
import me.core.app.im.manager.ContactManager;
import me.core.app.im.manager.MyProfileManager;
import me.elrania.app.im.core.R;
import app.analytics.core.base.tracker.EventTracker;

import me.core.app.im.headimg.FacebookHeadImageFetcher;
import me.syvovik.app.im.log.TZLog;

import org.json.JSONException;
import org.json.JSONObject;

public class NewProfileFacebookActivity extends NewProfileBaseActivity implements View.OnClickListener {

    public TextView nameText;

    public String localEmail;

    public static void start(Activity activity, int requestCode){
        Intent intent = new Intent(activity,NewProfileFacebookActivity.class);
        activity.startActivityForResult(intent, requestCode);
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onClickName passes this type on to NameEditActivity.
        mProfileType = TYPE_FACEBOOK;
        initViews();
        // initViews must run first, because initData writes into nameText and mHeadImage.
        initData();
    }

    private void initViews() {
        mTitleView.setCenterText(R.string.edit_profile_title);
        mTitleView.showRightText(R.string.btn_continue);
        // The right title text triggers onClick, which recognises it by comparing view ids.
        mTitleView.setOnRightClick(this);

        mHeadImage = (ImageView) findViewById(R.id.head_img);
        nameText = (TextView) findViewById(R.id.name_text);
    }

    @Override
    public int getLayoutRes() {
        return R.layout.activity_new_profile_facebook;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A non-OK result returns before super for every request code, so the base class never
        // sees cancelled results.
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == 1) {
            // The edited name from "extra_name" replaces mName and is shown in the same dark gray
            // that initData uses for values taken from Facebook.
            mName = data.getStringExtra("extra_name");
            nameText.setText(mName);
            nameText.setTextColor(getResources().getColor(R.color.color_gray_222222));
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    public void onClickName(View v) {
        // Passes the current mName and type; the result comes back in onActivityResult under
        // request code 1.
        NameEditActivity.start(NewProfileFacebookActivity.this, 1, mName, mProfileType);
    }

    public final void initData() {
        localEmail = AccountUtils.getEmail(this);
        TZLog.i("NewProfileFacebookActivity" ,"mLocalEmail: " + localEmail);
        String jsonString = MyProfileManager.getProfile().facebookJsonInfo ;
        TZLog.i("NewProfileFacebookActivity", "User Profile, facebook json info: " + jsonString);
        TZLog.i("NewProfileFacebookActivity", "User Profile, user id: " + AccountManager.getInstance().getUserId());

        // An empty or missing JSON string leaves every field at its existing value.
        if (!StringUtils.isEmpty(jsonString)) {
            try {
                JSONObject jsonObject = new JSONObject(jsonString);
                String name = jsonObject.optString("name", null);
                String gender = jsonObject.optString("gender", null);
                JSONObject subObject = jsonObject.optJSONObject("age_range");
                String ageMaxString = null;
                if (subObject != null) {
                    // The shown age is the range's "min" entry; for example
                    // {"age_range":{"min":21}} gives "21", so mAge becomes 21.
                    ageMaxString = subObject.optString("min", null);
                }

                if (!TextUtils.isEmpty(name)) {
                    mName = name;
                    nameText.setText(name);
                    nameText.setTextColor(getResources().getColor(R.color.color_gray_222222));
                }
                if (!TextUtils.isEmpty(ageMaxString)) {
                    mAge = Integer.parseInt(ageMaxString);
                    mAgeText.setText(ageMaxString);
                    mAgeText.setTextColor(getResources().getColor(R.color.color_gray_222222));
                }

                // Only the exact lowercase strings "male" and "female" set a gender. Anything
                // else, including a missing key, stores -1 and leaves the gender text unchanged.
                if ("male".equals(gender)) {
                    mGender = 0;
                    mGenderText.setText(R.string.male);
                    mGenderText.setTextColor(getResources().getColor(R.color.color_gray_222222));
                } else if ("female".equals(gender)) {
                    mGender = 1;
                    mGenderText.setText(R.string.female);
                    mGenderText.setTextColor(getResources().getColor(R.color.color_gray_222222));
                } else {
                    mGender = -1;
                }

                // If "picture", "data" or "url" is missing, the getters throw JSONException and
                // the catch skips the image, but the name, age and gender set above stay applied.
                String imageUrl = jsonObject.getJSONObject("picture").getJSONObject("data").getString("url");
                if (!StringUtils.isEmpty(imageUrl)) {
                    //从服务器下载图片
                    FacebookHeadImageFetcher.loadHeadImage(imageUrl, mHeadImage);
                } else {
                    mHeadImage.setImageResource(R.drawable.new_profile_default_hd_img);
                }

            } catch (JSONException e) {
                TZLog.e("NewProfileFacebookActivity"," initData exception e " + ExceptionUtils.getStackTrace(e));
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == mTitleView.getRightView().getId()) {
            // The profile is saved before the result is set and the screen finishes.
            saveProfile();
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // 屏蔽返回键
    }

    /**
     * A non-empty local email goes into both the unverified and local profile fields and into the
     * account. City and EmailAuto are tracked only when their values are non-empty, and the
     * profile is uploaded in every case.
     */
    public final void saveProfile(){
        if (!TextUtils.isEmpty(localEmail)) {
            MyProfileManager.getProfile().emailUnverified = localEmail;
            MyProfileManager.getProfile().emailLocal = localEmail;
            AccountManager.getInstance().saveLocalEmail(localEmail);
        }
        if (!StringUtils.isEmpty(MyProfileManager.getProfile().address_city)) {
            EventTracker.getInstance().trackEvent("UserProfile", "ProfileFacebook", "City");
        }
        if (!StringUtils.isEmpty(localEmail)) {
            EventTracker.getInstance().trackEvent("UserProfile", "ProfileFacebook", "EmailAuto");
        }
        ContactManager.uploadMyProfile2();
    }
}
