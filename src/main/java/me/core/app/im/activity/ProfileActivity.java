/*
 * Shows the signed-in user's profile for editing. After the base layout is built, initData fills
 * the name, gender, age, city, country and about views from the profile held by MyProfileManager.
 * Back presses and the back view both lead to the inherited saveProfile. isProfileChanged compares
 * every view with the stored profile, and uploadMyProfileExtra copies the about text into it.
 * Completion arrives by broadcast: a profile refresh either starts a pending head image upload or
 * closes the screen with RESULT_OK.
 */
package me.core.app.im.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import app.stats.GaTracker;
import me.core.app.im.headimg.HeadImgMgr;
import me.core.app.im.manager.DtAppInfo;
import me.core.app.im.manager.MyProfileManager;
import me.core.app.im.newprofile.activity.NewProfileActivity;
import me.core.app.im.util.BroadcastAction;
import me.core.app.im.util.ToolsForCountryCode;
import me.core.app.im.view.item.ItemProfileAbout;
import me.elrania.app.im.core.R;
import me.syvovik.app.im.log.TZLog;
import org.apache.commons.lang.StringUtils;

public class ProfileActivity extends ProfileBaseActivity {
	private static final String tag = "ProfileActivity";

	private ItemProfileAbout itemProfileAbout;

	/**
	 * On REFRESH_PROFILE with a new photo pending, the head image upload starts and the flag is
	 * cleared, so the next refresh finishes the screen instead. UPLOAD_HEAD_IMAGE only dismisses
	 * the dialog and sets the result, leaving the screen open.
	 */
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			TZLog.i(tag, "User Profile, BroadcastReceiver action: " + intent.getAction() + " mPhotoChanged: " + mPhotoChanged);
			if (intent.getAction().equals(BroadcastAction.REFRESH_PROFILE)) {
				if (mPhotoChanged) {
					DtAppInfo.getInstance().setCallEnded(true);
					uploadHeadImg();
					mPhotoChanged = false;
				} else {
					dismissWaitingDialog();
					mActivity.setResult(RESULT_OK);
					finish();
				}
			} else if (intent.getAction().equals(BroadcastAction.UPLOAD_HEAD_IMAGE)) {
				dismissWaitingDialog();
				mActivity.setResult(RESULT_OK);
			}
		}
	};

	public static void start(Activity act, int from) {
		// Nothing starts when no profile is loaded, because onCreate and initData dereference the
		// profile without null checks.
		if (MyProfileManager.getProfile() == null) {
			return;
		}
		// mFlag is static, so the origin is shared by every instance rather than passed in the
		// intent. The caller receives the result under request code 5030.
		mFlag = from;
		act.startActivityForResult(new Intent(act, ProfileActivity.class), 5030);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		GaTracker.getInstance().trackScreen("ProfileActivity");
		TZLog.i(tag, "User Profile, profile detail: " + MyProfileManager.getProfile().toString());
		// The same receiver is registered once per action, so each action is matched by its own
		// filter.
		registerReceiver(mBroadcastReceiver, new IntentFilter(BroadcastAction.REFRESH_PROFILE));
		registerReceiver(mBroadcastReceiver, new IntentFilter(BroadcastAction.UPLOAD_HEAD_IMAGE));

		// Back presses are routed to saveProfile instead of closing the screen directly.
		registerBackPressedCallback(true, new Runnable() {
			@Override
			public void run() {
				saveProfile();

			}
		});
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// A single unregister removes every filter registered for this receiver, covering both
		// actions.
		unregisterReceiver(mBroadcastReceiver);
	}

	@Override
	public int getLayoutRes() {
		return R.layout.activity_my_profile;
	}

	@Override
	public void initView() {
		super.initView();

		LinearLayout llBack = (LinearLayout) findViewById(R.id.profile_back);
		llBack.setOnClickListener(this);

		itemProfileAbout = (ItemProfileAbout) this.findViewById(R.id.view_item_about);
		// The about text is capped at 128 characters, and the watcher keeps the remaining count
		// shown in the item.
		itemProfileAbout.getEdtText().addTextChangedListener(new AboutTextWatcher(itemProfileAbout.getEdtText(), 128, getString(R.string.profile_about_me)));

		initData();

	}

	private void initData() {
		HeadImgMgr.getInstance().displayHeadFile(MyProfileManager.getProfile().getUserID(), HeadImgMgr.HeaderType.Elrania, itemProfileAvatar.getIvAvatar(),
				MyProfileManager.getProfile().getFullName());
		String name = MyProfileManager.getProfile().getFullName();
		if (!StringUtils.isEmpty(name)) {
			itemProfileName.setText(name);
		}
		itemProfileGender.setGender(MyProfileManager.getProfile().gender);

		int age = MyProfileManager.getProfile().age;
		String birthday = MyProfileManager.getProfile().birthday;
		// A stored positive age wins. Otherwise the age is derived from the birthday, and with
		// neither the field keeps its layout default.
		if (age > 0) {
			itemProfileAge.setText(age + "");
		} else {
			if (!StringUtils.isEmpty(birthday)) {
				itemProfileAge.setAgeByBirth(birthday);
			}
		}

		String city = MyProfileManager.getProfile().address_city;
		// The country row is shown only when a city exists, and updateDivide switches the city
		// divider to match.
		if (!StringUtils.isEmpty(city)) {
			itemProfileCity.setText(city);
			itemProfileCity.updateDivide(1);
			itemProfileCountry.setVisibility(View.VISIBLE);
		} else {
			itemProfileCity.updateDivide(0);
			itemProfileCountry.setVisibility(View.GONE);
		}

		String profileCountry = MyProfileManager.getProfile().address_country;
		TZLog.i(tag, "profileCountry = " + profileCountry);
		// An empty stored country falls back to the country name for the ISO code returned by
		// DtAppInfo.getLastEvent.
		if (StringUtils.isEmpty(profileCountry)) {
			itemProfileCountry.setText(ToolsForCountryCode.GetCountryNameForIsoCode(DtAppInfo.getInstance().getLastEvent()));
		} else {
			itemProfileCountry.setText(profileCountry);
		}

		itemProfileAbout.setText(MyProfileManager.getProfile().aboutme);
	}

	public class AboutTextWatcher extends TextLimitWatcher {

		public AboutTextWatcher(EditText edt, int maxCount, String limitStr) {
			super(edt, maxCount, limitStr);
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			super.onTextChanged(s, start, before, count);
			int length = editText.getText().length();
			// The remaining count is clamped at zero. With maxLength 128, 100 characters shows 28,
			// and 130 shows 0.
			itemProfileAbout.setLimitText(String.valueOf((maxLength - length) >= 0 ? (maxLength - length) : 0));
		}
	}

	@Override
	public boolean isProfileChanged() {
		// Each check only ever sets the flag, so any single differing field is enough. An empty
		// name is never treated as a change.
		boolean needToUpload = false;
		String newName = itemProfileName.getText();
		if (!StringUtils.isEmpty(newName) && !newName.equals(MyProfileManager.getProfile().getFullName())) {
			needToUpload = true;
		}

		int newGender = itemProfileGender.getGender();
		if (newGender != MyProfileManager.getProfile().gender) {
			needToUpload = true;
		}

		int newAge = itemProfileAge.getAge();
		if (newAge != MyProfileManager.getProfile().age) {
			needToUpload = true;
		}

		String newCity = itemProfileCity.getText();
		// The view text is compared with equals against the stored value, so a null stored value
		// counts as changed against any text.
		if (!newCity.equals(MyProfileManager.getProfile().address_city)) {
			needToUpload = true;
		}

		String newCountry = itemProfileCountry.getText();
		// When the stored country is empty, initData shows a fallback name, and that name differs
		// from the stored value here.
		if (!newCountry.equals(MyProfileManager.getProfile().address_country)) {
			needToUpload = true;
		}

		if (!itemProfileAbout.getText().equals(MyProfileManager.getProfile().aboutme)) {
			needToUpload = true;
		}

		TZLog.i(tag, "User Profile, needToUpload: " + needToUpload);
		return needToUpload;
	}

	@Override
	public boolean isItemProfileNormal(int id) {
		// Name, age and city are the plain editable items, the same three whose focus
		// itemProfileNormalLoseFocus clears.
		return id == R.id.view_item_name || id == R.id.view_item_age || id == R.id.view_item_city;
	}

	@Override
	public void itemProfileNormalLoseFocus() {
		itemProfileName.focusChange(false);
		itemProfileAge.focusChange(false);
		itemProfileCity.focusChange(false);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.profile_back) {
			dispatchBackPressed();
		} else if (id == R.id.ll_right) {
			// Hidden commands typed into the about field open test screens
			if (itemProfileAbout.getEdtText() != null && "@tengzhan_adconfig".equals(itemProfileAbout.getEdtText().getText().toString())) {
				Intent intent = new Intent(ProfileActivity.this, ConfigActivity.class);
				intent.putExtra("Title", "Client Console");
				ProfileActivity.this.startActivity(intent);
			} else if (itemProfileAbout.getEdtText() != null && "@tengzhan_user_wakeup".equals(itemProfileAbout.getEdtText().getText().toString())) {
				startActivity(new Intent(this, UserWakeupTestActivity.class));
			} else {
				// With neither command typed, the right button opens the newer profile screen.
				NewProfileActivity.start(mActivity);
			}
		} else {
			super.onClick(v);
		}

	}

	@Override
	public void uploadMyProfileExtra() {
		// Only the about text is copied here, straight into the shared profile object.
		MyProfileManager.getProfile().aboutme = itemProfileAbout.getText();

	}

	/**
	 * Static accessor that lets outside code reach the about item of a given instance.
	 */
	public static ItemProfileAbout getItemProfileAbout(ProfileActivity act) {
		return act.itemProfileAbout;
	}
}
