/*
 * Prefills a profile form from the Facebook JSON stored in the profile and from an email found on
 * the device. When the ll_right view is clicked, focus is cleared, the email is checked if one was
 * found, and saveProfile then uploads, returns RESULT_OK and finishes without waiting for a server
 * reply. localEmail, set in initData, decides whether the email row is shown, treated as a text
 * row and saved.
 */
package me.core.app.im.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import app.stats.GaTracker;
import me.core.app.im.headimg.FacebookHeadImageFetcher;
import me.core.app.im.manager.ContactManager;
import me.core.app.im.manager.DtAppInfo;
import me.core.app.im.manager.MyProfileManager;
import me.core.app.im.util.AccountUtils;
import me.core.app.im.util.EmailUtil;
import me.core.app.im.view.item.ItemProfileNormal;
import me.elrania.app.im.core.R;
import me.syvovik.app.im.log.TZLog;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.exception.ExceptionUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class ProfileFacebookActivity extends ProfileBaseActivity {
    private static final String TAG = "ProfileFacebookActivity";
    private ItemProfileNormal itemProfileEmail;
    private String localEmail;

    /**
     * The email row counts as a text row only when a device email was found; otherwise it stays
     * hidden and is left out.
     */
    @Override
    public boolean isItemProfileNormal(int viewId) {
        boolean isLocal = false;
        isLocal = viewId == R.id.view_item_name || viewId == R.id.view_item_age || viewId == R.id.view_item_city;
        if (!StringUtils.isEmpty(localEmail)) {
            return isLocal || viewId == R.id.view_item_email;
        } else {
            return isLocal;
        }
    }


    @Override
    public void itemProfileNormalLoseFocus() {
        itemProfileName.focusChange(false);
        itemProfileAge.focusChange(false);
        itemProfileCity.focusChange(false);
        if (!StringUtils.isEmpty(localEmail)) {
            itemProfileEmail.focusChange(false);
        }
    }

    /**
     * Started for a result: the caller receives RESULT_OK from saveProfile with the given request
     * code.
     */
    public static void start(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, ProfileFacebookActivity.class);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    public void initView() {
        super.initView();
        itemProfileEmail = (ItemProfileNormal) findViewById(R.id.view_item_email);
        itemProfileEmail.setOnItemProfileFocusListener(this, R.id.view_item_email);
        // Runs after the email row is looked up, since initData writes the detected address into
        // it.
        initData();
    }

    @Override
    public void onClick(View v) {
        View viewSelf = v;
        // With a detected email, saving happens only if EmailUtil.CheckIsValidEmailAddress accepts
        // the row's current text; without one, the save goes ahead directly.
        if (viewSelf.getId() == R.id.ll_right) {
            itemProfileNormalLoseFocus();
            if (!StringUtils.isEmpty(localEmail)) {
                if (EmailUtil.CheckIsValidEmailAddress(itemProfileEmail.getText(), ProfileFacebookActivity.this)) {
                    saveProfile();
                }
            } else {
                saveProfile();
            }
        } else {
            super.onClick(viewSelf);
        }
    }

    /**
     * @param savedInstanceState
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GaTracker.getInstance().trackScreen("ProfileFacebookActivity");
        TZLog.i(TAG, "User Profile, profile detail: " + MyProfileManager.getProfile().toString());
        registerBackPressedCallback(true, new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    private void initData() {
        // The detected address is kept for the whole session and gates the email handling in the
        // other methods.
        localEmail = AccountUtils.getSuitEmail(this);
        TZLog.i(TAG, "User Profile, get facebook register get local email: " + localEmail);
        if (!StringUtils.isEmpty(localEmail)) {
            itemProfileEmail.setVisibility(View.VISIBLE);
            itemProfileEmail.setText(localEmail);
        }
        String facebookJsonInfo = MyProfileManager.getProfile().facebookJsonInfo;
        TZLog.i(TAG, "User Profile, facebook json info: " + facebookJsonInfo);
        TZLog.i(TAG, "User Profile, user id: " + DtAppInfo.getInstance().getUserIdLong());
        // Without stored Facebook data only the email prefill applies.
        if (StringUtils.isEmpty(facebookJsonInfo)) {
            return;
        }

        // getString and getJSONObject throw when a key is missing, which ends the block early. For
        // example, JSON without age_range still sets name and gender, but leaves age and avatar
        // untouched. Gender "male" maps to 0 and "female" to 1, and any other value leaves the row
        // unchanged.
        try {
            JSONObject facebookInfo = new JSONObject(facebookJsonInfo);
            String name = facebookInfo.getString("name");
            String gender = facebookInfo.getString("gender");
            JSONObject ageRangeJson = facebookInfo.getJSONObject("age_range");
            String ageMin = ageRangeJson.getString("min");
            itemProfileName.setText(name);
            if (gender.equals("male")) { // Facebook: male/female, DT: 0/1
                itemProfileGender.setGender(0);
            } else if (gender.equals("female")) {
                itemProfileGender.setGender(1);
            }

            itemProfileAge.setText(ageMin);
            JSONObject pictureJson = facebookInfo.getJSONObject("picture");
            JSONObject contentJson = pictureJson.getJSONObject("data");
            String urlString = contentJson.getString("url");
            if (!StringUtils.isEmpty(urlString)) {
                FacebookHeadImageFetcher.displayImage(urlString, itemProfileAvatar.getIvAvatar());
            }
        } catch (JSONException e) {
            TZLog.e(TAG, " initData exception e " + ExceptionUtils.getStackTrace(e));
        }
    }

    @Override
    public int getLayoutRes() {
        return R.layout.activity_profile_facebook;
    }

    @Override
    public void saveProfile() {
        TZLog.i(TAG, "User Profile, save and local update profile, finish activity");
        // The upload is started and the screen closes immediately; no response is awaited.
        uploadMyProfile();
        setResult(RESULT_OK);
        finish();
    }

    /**
     * 上传用户资料
     */
    @Override
    public void uploadMyProfile() {
        // Name and age only overwrite the profile when present (non-empty, non-zero), while
        // gender, city and country are copied as they are, even when unset or empty.
        String name = itemProfileName.getText();
        if (!StringUtils.isEmpty(name)) {
            MyProfileManager.getProfile().fullName = name;
        }

        int gender = itemProfileGender.getGender();
        MyProfileManager.getProfile().gender = gender;

        int age = itemProfileAge.getAge();
        if (age != 0) {
            MyProfileManager.getProfile().age = age;
        }

        String cityString = itemProfileCity.getText();
        String countryString = itemProfileCountry.getText();
        MyProfileManager.getProfile().address_city = cityString;
        MyProfileManager.getProfile().address_country = countryString;
        // Called before ContactManager.uploadMyProfile2 so the email fields are already in the
        // profile when it is sent.
        uploadMyProfileExtra();

        if (!StringUtils.isEmpty(cityString)) {
            GaTracker.getInstance().trackStatus("UserProfile", "ProfileFacebook", "City");
        }
        if (!StringUtils.isEmpty(countryString)) {
            GaTracker.getInstance().trackStatus("UserProfile", "ProfileFacebook", "Country");
        }
        if (!StringUtils.isEmpty(localEmail)) {
            GaTracker.getInstance().trackStatus("UserProfile", "ProfileFacebook", "EmailAuto");
        }
        ContactManager.uploadMyProfile2();
    }

    @Override
    public void uploadMyProfileExtra() {
        // Stores the edited row text as the unverified email, both in the profile and in
        // DtAppInfo, and the originally detected address as emailLocal. The format check happens
        // earlier in onClick, not here.
        if (!StringUtils.isEmpty(localEmail)) {
            // 保存带入的email
            MyProfileManager.getProfile().emailUnverified = itemProfileEmail.getText();
            MyProfileManager.getProfile().emailLocal = localEmail;
            DtAppInfo.getInstance().saveUnverifiedEmail(itemProfileEmail.getText());
        }
    }

    @Override
    public boolean isProfileChanged() {
        return true;
    }
}
