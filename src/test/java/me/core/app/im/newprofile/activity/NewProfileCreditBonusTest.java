package me.core.app.im.newprofile.activity;

import static me.core.app.im.activity.AccountSteps.*;
import static org.junit.Assert.assertEquals;

import android.app.Activity;

import java.io.File;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import me.core.app.im.StartHarness;
import me.core.app.im.headimg.HeadImgMgr;
import me.core.app.im.manager.MyProfileManager;
import me.elrania.app.im.core.R;
import me.syvovik.app.im.datatype.DTUserProfileInfo;
import me.syvovik.app.im.tp.TpClientForJNI;

/** The credit profile's bonus; a class of its own, as the profile that it sets stays in the process for the next test. */
@RunWith(RobolectricTestRunner.class)
public class NewProfileCreditBonusTest {

    /** On the credit profile, a gender chosen while the birthday is still empty asks for no bonus: the profile isn't complete yet. */
    @Test
    public void creditProfileWithoutBirthdayAsksNoBonusForGender() throws Exception {
        Activity profile = signUpAndOpenProfile();
        DTUserProfileInfo me = MyProfileManager.getProfile();
        me.bgPhotoList = "cover.jpg";
        me.fullName = "Jonas Brandt";
        me.feeling = "Fine";
        me.address_city = "Ghent";
        me.fromAddr = "Leuven";
        me.marital = 3;
        me.birthday = "";
        // The server holds the same profile, as the credit screen reads it back from there.
        JSONObject db = server();
        JSONObject user = db.getJSONObject("users").getJSONObject("1001");
        JSONObject held = user.has("profile") ? new JSONObject(user.getString("profile")) : new JSONObject();
        held.put("bgPhotoList", me.bgPhotoList).put("fullName", me.fullName).put("feeling", me.feeling)
                .put("address_city", me.address_city).put("fromAddr", me.fromAddr).put("marital", me.marital).remove("birthday");
        user.put("profile", held.toString());
        TpClientForJNI.INSTANCE.applicationContext.getSharedPreferences("tzim_server", 0).edit().putString("db", db.toString()).commit();
        File head = HeadImgMgr.getInstance().getHeadFile(HeadImgMgr.HeaderType.Elrania, me.userID, 2);
        head.getParentFile().mkdirs();
        Files.write(head.toPath(), new byte[]{1});
        NewProfileActivity.start(profile, NewProfileBaseActivity.TYPE_CREDIT);
        Activity credit = StartHarness.follow(profile);
        StartHarness.tap(credit, "gender_text");
        pick(credit, credit.getString(R.string.female));

        JSONObject kept = new JSONObject(server().getJSONObject("users").getJSONObject("1001").getString("profile"));
        assertEquals("1|0", kept.getInt("gender") + "|" + kept.optInt("complementBonus"));
    }
}
