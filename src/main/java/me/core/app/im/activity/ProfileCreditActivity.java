/*
 * Collects gender, age, city, country and, while no activated email is known, an email address,
 * prefilling each row from the shared profile in MyProfileManager and from DtAppInfo. Leaving the
 * screen by back press or the back row runs saveProfile, which checks every field, the email
 * format and the login state before uploadMyProfile writes the entries into the profile and calls
 * ContactManager.uploadMyProfileWithTag. Results come back as ProfileCreditEvent on the main
 * thread. Command tag 1 closes the screen, either clearing the temporary gender and age or
 * dropping the bonus flag. activatedEmail, set in initData, decides whether the email row takes
 * part in focus handling, checks and upload.
 */
package me.core.app.im.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.stats.GaTracker;
import app.callhistory.db.ContactDbManager;
import app.dialog.CustomDialog;
import me.core.app.im.event.ProfileCreditEvent;
import me.core.app.im.manager.AppConnectionManager;
import me.core.app.im.manager.ContactManager;
import me.core.app.im.manager.DtAppInfo;
import me.core.app.im.manager.MyProfileManager;
import me.core.app.im.util.AccountUtils;
import me.core.app.im.util.EmailUtil;
import me.core.app.im.util.ToolsForCountryCode;
import me.core.app.im.view.item.ItemProfileAge;
import me.core.app.im.view.item.ItemProfileClick;
import me.core.app.im.view.item.ItemProfileGender;
import me.core.app.im.view.item.ItemProfileNormal;
import me.elrania.app.im.core.R;
import me.syvovik.app.im.log.TZLog;

import org.apache.commons.lang.StringUtils;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Form for gender, age, city, country and, while StringUtils.isEmpty(activatedEmail) holds, an email. A
 * complete upload sets complementBonus to 1 before it is sent.
 */
public class ProfileCreditActivity extends ProfileBaseActivity {
    private static final String tag = "ProfileCreditActivity";
    /**
     * Read from DtAppInfo.getAdwordsInfo() in initData; while it is empty the email row is shown,
     * required and uploaded, otherwise the row is hidden and ignored everywhere.
     */
    private String activatedEmail; //当前的邮箱
    private ItemProfileNormal itemProfileEmail;
    /**
     * Formatted once in initView, shown in tv_tip, and reused as the message of the confirmation
     * dialog when the form is incomplete.
     */
    private String tip;

    /**
     * Tells the base class which view ids are text rows: age and city always, the email row only
     * while activatedEmail is empty, because that row is GONE otherwise.
     */
    @Override
    public boolean isItemProfileNormal(int viewId) {

        boolean isLocal = viewId == R.id.view_item_age || viewId == R.id.view_item_city;

        if (StringUtils.isEmpty(activatedEmail)) {
            return isLocal || viewId == R.id.view_item_email;
        }

        return isLocal;
    }


    /**
     * Clears focus on every text row in use before values are read or a dialog opens; the email
     * row is skipped when it is hidden.
     */
    @Override
    public void itemProfileNormalLoseFocus() {

        itemProfileAge.focusChange(false);
        itemProfileCity.focusChange(false);

        if (StringUtils.isEmpty(activatedEmail)) {
            itemProfileEmail.focusChange(false);
        }
    }


    /**
     * Only command tag 1 is acted on and both of its outcomes finish the screen. With error code 0
     * the temporary values go back to their unset markers (-1 and 0, the same ones initData
     * tests), so they are not shown again. Any other error clears the complementBonus that
     * uploadMyProfile set to 1 and stores the profile asynchronously.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleProfileCreditEvent(final ProfileCreditEvent event) {
        TZLog.i(tag, "User Profile, ProfileCreditEvent event.getCommandTag(): " + event.getCommandTag() + " event.getErrorCode(): " + event.getErrorCode());
        if (event.getCommandTag() == 1) {
            if (event.getErrorCode() == 0) {
                GaTracker.getInstance().trackServerResponse("UserProfile", "CreditProfile", "Earn");
                MyProfileManager.getProfile().genderTemp = -1;
                MyProfileManager.getProfile().ageTemp = 0;
            } else {
                MyProfileManager.getProfile().complementBonus = 0; //无奖励
                ContactDbManager.saveDtUserProfileAsync(MyProfileManager.getProfile());
            }

            finish();
        }
    }


    @Override
    public void initView() {
        // Registration happens here, before any upload can start, so a ProfileCreditEvent posted
        // after saving reaches handleProfileCreditEvent.
        EventBus.getDefault().register(this);
        addKeyBordStateListener();

        LinearLayout back = (LinearLayout) findViewById(R.id.profile_back);
        back.setOnClickListener(this);

        TextView tvTip = (TextView) findViewById(R.id.tv_tip);
        itemProfileGender = (ItemProfileGender) findViewById(R.id.view_item_gender);
        itemProfileAge = (ItemProfileAge) findViewById(R.id.view_item_age);
        itemProfileCity = (ItemProfileNormal) findViewById(R.id.view_item_city);
        itemProfileCountry = (ItemProfileClick) findViewById(R.id.view_item_country);
        itemProfileEmail = (ItemProfileNormal) findViewById(R.id.view_item_email);

        // The array is passed to String.format as its varargs, so the first placeholder of the
        // format string receives "5" and the second receives the credits label.
        String[] bonus = new String[]{"5", getString(R.string.more_get_credits_credits)};
        this.tip = String.format(getString(R.string.facebook_complete_info), bonus);
        tvTip.setText(tip);
        itemProfileCountry.setOnClickListener(this);
        itemProfileGender.setOnItemProfileFocusListener(this, R.id.view_item_gender);
        itemProfileAge.setOnItemProfileFocusListener(this, R.id.view_item_age);
        itemProfileCity.setOnItemProfileFocusListener(this, R.id.view_item_city);
        // Age and city get a TextLimitWatcher each, built with 3 and 24 respectively and the
        // field's label.
        itemProfileAge.getEdtText().addTextChangedListener(new TextLimitWatcher(itemProfileAge.getEdtText(), 3, getString(R.string.facebook_age)));
        itemProfileCity.getEdtText().addTextChangedListener(new TextLimitWatcher(itemProfileCity.getEdtText(), 24, getString(R.string.profile_city)));
        itemProfileEmail.setOnItemProfileFocusListener(this, R.id.view_item_email);
        // Runs only after every item has been looked up, because it writes into all of them.
        initData();

        // Back presses run saveProfile, so leaving the screen always goes through the completeness
        // check and its dialog.
        registerBackPressedCallback(true, new Runnable() {
            @Override
            public void run() {
                saveProfile();
            }
        });
    }

    private void initData() {
        // A saved value wins over the temporary one: gender -1 means unset. With gender -1 and
        // genderTemp 1 the row shows 1; with gender 0 it shows 0 and genderTemp is ignored.
        if (MyProfileManager.getProfile().gender == -1) {
            if (MyProfileManager.getProfile().genderTemp != -1) {
                itemProfileGender.setGender(MyProfileManager.getProfile().genderTemp);
            }

        } else {
            itemProfileGender.setGender(MyProfileManager.getProfile().gender);
        }

        if (MyProfileManager.getProfile().age == 0) {
            if (MyProfileManager.getProfile().ageTemp != 0) {
                itemProfileAge.setText("" + MyProfileManager.getProfile().ageTemp);
            }
        } else {
            //年龄优先
            int age = MyProfileManager.getProfile().age;
            String bd = MyProfileManager.getProfile().birthday;
            // This branch is reached only when age is not 0. A positive age is shown directly; a
            // negative age falls back to the birthday string, and nothing is shown if that is
            // empty.
            if (age > 0) {
                itemProfileAge.setText(age + "");
            } else {
                if (!StringUtils.isEmpty(bd)) {
                    itemProfileAge.setAgeByBirth(bd);
                }
            }
        }

        String cityValue = MyProfileManager.getProfile().address_city;
        // With a city, the divider is set to mode 1 and the country row is shown. Without one,
        // mode 0 is used and the country row is hidden, although its text is still filled below
        // and still checked in isProfileCompletely.
        if (!StringUtils.isEmpty(cityValue)) {
            itemProfileCity.setText(cityValue);
            itemProfileCity.updateDivide(1);
            itemProfileCountry.setVisibility(View.VISIBLE);
        } else {
            itemProfileCity.updateDivide(0);
            itemProfileCountry.setVisibility(View.GONE);
        }

        String value = MyProfileManager.getProfile().address_country;
        if (StringUtils.isEmpty(value)) {
            // With no saved country, the value from DtAppInfo.getLastEvent() is turned into a
            // country name by ToolsForCountryCode.GetCountryNameForIsoCode.
            itemProfileCountry.setText(ToolsForCountryCode.GetCountryNameForIsoCode(DtAppInfo.getInstance().getLastEvent()));
        } else {
            itemProfileCountry.setText(value);
        }
        //邮件

        activatedEmail = DtAppInfo.getInstance().getAdwordsInfo();
        // Candidates are tried in order: the profile's emailUnverified, then the unverified email
        // stored in DtAppInfo, then an account email from AccountUtils.getSuitEmail. Only that
        // last one is also written to the profile as emailLocal.
        if (StringUtils.isEmpty(activatedEmail)) {//邮箱没有激活，那么获取没有进行邮箱
            String emailUnverifiedTemp = MyProfileManager.getProfile().emailUnverified;
            String emailLocalTemp = DtAppInfo.getInstance().getUnverifiedEmail();
            if (!StringUtils.isEmpty(emailUnverifiedTemp)) {
                itemProfileEmail.setText(emailUnverifiedTemp);
            } else if (!StringUtils.isEmpty(emailLocalTemp)) {
                itemProfileEmail.setText(emailLocalTemp);
            } else {
                // 还没有邮箱那么查找本地的邮箱，且保存
                String emailLocal = AccountUtils.getSuitEmail(this);
                TZLog.i(tag, "User Profile, email not activated, get get local email: " + emailLocal);
                if (!StringUtils.isEmpty(emailLocal)) {
                    MyProfileManager.getProfile().emailLocal = emailLocal;
                    itemProfileEmail.setText(emailLocal);
                }
            }
        } else {
            itemProfileEmail.setVisibility(View.GONE);
        }
    }


    /**
     * Every field is checked rather than stopping at the first gap, so each empty row turns to the
     * warning colour and is tracked. For example, with gender and city empty both rows are marked,
     * two statuses are tracked, and false is returned.
     */
    private boolean isProfileCompletely() {
        boolean compeletly = true;
        //性别
        if (itemProfileGender.getGender() == -1) {
            itemProfileGender.updateTextWarnColor(true);
            compeletly = false;
            GaTracker.getInstance().trackStatus("UserProfile", "CreditProfile", "Gender", "Empty");
        }
        //年龄
        if (itemProfileAge.getAge() == 0) {
            itemProfileAge.updateTextWarnColor(true);
            compeletly = false;
            GaTracker.getInstance().trackStatus("UserProfile", "CreditProfile", "Age", "Empty");
        }
        //城市
        if (StringUtils.isEmpty(itemProfileCity.getText())) {
            itemProfileCity.updateTextWarnColor(true);
            compeletly = false;
            GaTracker.getInstance().trackStatus("UserProfile", "CreditProfile", "City", "Empty");
        }
        //国家
        if (StringUtils.isEmpty(itemProfileCountry.getText())) {
            itemProfileCountry.updateTextWarnColor(true);
            compeletly = false;
            GaTracker.getInstance().trackStatus("UserProfile", "CreditProfile", "Country", "Empty");
        }
        //邮箱
        if (StringUtils.isEmpty(activatedEmail) && StringUtils.isEmpty(itemProfileEmail.getText())) {
            compeletly = false;
            itemProfileEmail.updateTextWarnColor(true);
            GaTracker.getInstance().trackStatus("UserProfile", "CreditProfile", "Email", "Empty");
        }

        return compeletly;
    }

    @Override
    public void saveProfile() {
        TZLog.i(tag, "User Profile, saveProfile - begin");
        // Focus is cleared before the checks so no text row is still being edited when its value
        // is read.
        itemProfileNormalLoseFocus();
        boolean isComplete = isProfileCompletely();
        TZLog.i(tag, "User Profile, saveProfile - isProfileCompletely: " + isComplete);
        // The empty check comes first, so the invalid-email dialog below only appears for a
        // non-empty address. An incomplete form shows the tip dialog, and nothing is uploaded.
        if (!isComplete) {
            showConfirmDialog(tip);
            return;
        }
        if (StringUtils.isEmpty(activatedEmail) && !EmailUtil.isValidateEmail(itemProfileEmail.getText())) {
            itemProfileEmail.updateTextWarnColor(true);
            GaTracker.getInstance().trackStatus("UserProfile", "CreditProfile", "Email", "Invalid");
            showConfirmDialog(mActivity.getString(R.string.facebook_email_invalid));
            return;
        }
        TZLog.i(tag, "User Profile, saveProfile - profile is completely");
        boolean isLogin = AppConnectionManager.getInstance().isLoggedIn();
        // When logged out, the failure dialog is shown and the screen finishes without storing or
        // uploading anything.
        if (!isLogin) {
            TZLog.i(tag, "User Profile, saveProfile - isAppLogined false finish activity");
            showDialogFailed();
            finish();
            return;
        }


        uploadMyProfile();

    }

    @Override
    public boolean isProfileChanged() {
        return false;
    }

    /**
     * 上传用户资料
     */
    @Override
    public void uploadMyProfile() {
        TZLog.i(tag, "User Profile, uploadMyProfile - begin, profile is completely");
        showUploadProfileProgressDialog();
        // The bonus flag is set before the upload; handleProfileCreditEvent resets it to 0 if the
        // tag-1 event reports an error.
        MyProfileManager.getProfile().complementBonus = 1;
        // Stores the temporary gender and age plus city and country first; the confirmed gender
        // and age fields are then overwritten from the rows.
        updateLocalProfile();
        MyProfileManager.getProfile().gender = itemProfileGender.getGender();
        MyProfileManager.getProfile().age = itemProfileAge.getAge();
        if (StringUtils.isEmpty(activatedEmail)) {
            MyProfileManager.getProfile().emailUnverified = itemProfileEmail.getText();
        }
        ContactManager.uploadMyProfileWithTag();

    }

    @Override
    public void uploadMyProfileExtra() {
    }


    /**
     * Shared by uploadMyProfile and the Skip button, so entries survive even when the user skips.
     * The email is saved to DtAppInfo only when it passes EmailUtil.isValidateEmail, and only
     * while no activated email exists.
     */
    private void updateLocalProfile() {
        TZLog.i(tag, "User Profile, updateLocalProfile");

        MyProfileManager.getProfile().genderTemp = itemProfileGender.getGender();
        MyProfileManager.getProfile().ageTemp = itemProfileAge.getAge();
        MyProfileManager.getProfile().address_city = itemProfileCity.getText();
        MyProfileManager.getProfile().address_country = itemProfileCountry.getText();


        // 未激活的邮箱
        if (StringUtils.isEmpty(activatedEmail)) {
            String email = itemProfileEmail.getText();
            if (EmailUtil.isValidateEmail(email)) {
                DtAppInfo.getInstance().saveUnverifiedEmail(email);
            }
        }
    }


    private void showConfirmDialog(String message) {

        // Skip stores the entries locally without uploading and closes the screen. Continue only
        // dismisses the dialog, leaving the user on the form to fill the marked rows.
        CustomDialog.createTwoButtonDialog(mActivity,
                mActivity.getString(R.string.conference_call_notify),
                message,
                null,
                mActivity.getString(R.string.skip), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        updateLocalProfile();
                        GaTracker.getInstance().trackClickAction("UserProfile", "CreditProfile", "Skip");
                        dialog.dismiss();
                        mActivity.finish();
                    }
                },
                mActivity.getString(R.string.btn_continue), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        GaTracker.getInstance().trackClickAction("UserProfile", "CreditProfile", "Continue");
                        dialog.dismiss();
                    }
                }
        );
    }

    @Override
    public int getLayoutRes() {
        return R.layout.activity_profile_credit;
    }

    @Override
    public void onClick(View view) {
        // The back row is routed through dispatchBackPressed so it runs the same saveProfile
        // callback as a hardware back press; other clicks, such as the country row, go to the base
        // class.
        if (view.getId() == R.id.profile_back) {
            dispatchBackPressed();
            return;
        }
        super.onClick(view);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GaTracker.getInstance().trackScreen("ProfileCreditActivity");
        TZLog.i(tag, "User Profile, profile detail: " + MyProfileManager.getProfile().toString());
    }

    /**
     * @param activity
     */
    public static void start(Activity activity) {
        Intent intent = new Intent(activity, ProfileCreditActivity.class);
        activity.startActivity(intent);
    }

}
