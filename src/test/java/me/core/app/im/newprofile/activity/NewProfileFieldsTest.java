package me.core.app.im.newprofile.activity;

import static me.core.app.im.activity.AccountSteps.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Calendar;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.profile2.CoverManager;
import me.core.app.im.StartHarness;
import me.core.app.im.activity.ImageCropActivity;
import me.core.app.im.headimg.HeadImgMgr;
import me.core.app.im.manager.MyProfileManager;
import me.elrania.app.im.core.R;

/** Each row of the profile screen is edited on its own, the photo and a cover are chosen; after reopening, every field is still there and the More tab's header shows the name and ID. */
@RunWith(RobolectricTestRunner.class)
public class NewProfileFieldsTest {

    @Test
    public void everyFieldEditedAloneStaysAfterReopening() throws Exception {
        Activity profile = signUpAndOpenProfile();
        Activity edit = StartHarness.tap(profile, "name_text");
        type(edit, R.id.name_edit, "Jonas Brandt");
        StartHarness.tap(edit, "right_text");
        StartHarness.tap(profile, "gender_text");
        pick(profile, profile.getString(R.string.female));
        StartHarness.tap(profile, "age_text");
        DatePickerDialog picker = (DatePickerDialog) showing();
        picker.updateDate(1990, Calendar.MAY, 17);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StartHarness.follow(profile);
        edit = StartHarness.tap(profile, "address_text");
        type(edit, R.id.address_edit, "Ghent");
        StartHarness.tap(edit, "right_text");
        edit = StartHarness.tap(profile, "from_text");
        type(edit, R.id.address_edit, "Leuven");
        StartHarness.tap(edit, "right_text");
        StartHarness.back();
        StartHarness.tap(profile, "marital_text");
        // Every row of the sheet, its title and Cancel too, sits on a panel.
        ListView sheet = showing().findViewById(R.id.content_list);
        for (int i = 0; i < sheet.getCount(); i++) {
            assertNotNull(sheet.getAdapter().getView(i, null, sheet).getBackground());
        }
        pick(profile, profile.getString(R.string.marital_status_married));
        StartHarness.tap(profile, "contact_head_img");
        pick(profile, profile.getString(R.string.messages_chat_choose_exist));
        pickAndCrop(profile, Color.RED, () -> MyProfileManager.getProfile().hdHeadImgVersion == 1);
        // With a photo, the menu's first row is named for what it does: it opens the photo.
        StartHarness.tap(profile, "contact_head_img");
        assertEquals("PhotoLookImageActivity", pick(profile, "View photo").getClass().getSimpleName());
        StartHarness.back();
        CoverEditActivity.start(profile, 8, 0, 0);
        Activity cover = StartHarness.follow(profile);
        ((RecyclerView) cover.findViewById(R.id.bg_recycler_view)).getChildAt(0).performClick();
        pick(cover, cover.getString(R.string.photo_album));
        pickAndCrop(cover, Color.BLUE, () -> cover.findViewById(R.id.right_btn).isEnabled());
        StartHarness.tap(cover, "right_btn");
        assertEquals(Activity.RESULT_OK, shadowOf(cover).getResultCode());

        // The server keeps every field, though each upload carried one; the HTTP stand-in keeps the pictures.
        JSONObject user = server().getJSONObject("users").getJSONObject("1001");
        JSONObject kept = new JSONObject(user.getString("profile"));
        assertEquals("Jonas Brandt|1|Ghent|Leuven|3|1", kept.getString("fullName") + "|" + kept.getInt("gender") + "|"
                + kept.getString("address_city") + "|" + kept.getString("fromAddr") + "|" + kept.getInt("marital") + "|" + kept.getInt("hdHeadImgVersion"));
        assertTrue(kept.getString("birthday"), kept.getString("birthday").startsWith("1990"));
        String coverUrl = kept.getString("bgPhotoList");
        assertArrayEquals(Files.readAllBytes(Paths.get(CoverManager.getInstance().getLocalCoverPath())), get(coverUrl));
        File head = HeadImgMgr.getInstance().getHeadFile(HeadImgMgr.HeaderType.Elrania, 1001, 2);
        byte[] photo = Files.readAllBytes(head.toPath());
        assertArrayEquals(photo, get(user.getJSONObject("hdImage").getString("small")));

        // Reopened with the photo gone from the device, the profile fetches it again.
        StartHarness.closeAll();
        assertTrue(head.delete());
        Activity main = StartHarness.boot(null);
        StartHarness.tap(main, "MoreLayout");
        // The More tab's header shows the name and the ID.
        assertEquals("Jonas Brandt", text(main, R.id.contacts_elrania_profile_name));
        assertTrue(text(main, R.id.contacts_elrania_profile_elrania_id).endsWith(" 10001001"));
        profile = StartHarness.tap(main, "contacts_elrania_profile_layout");
        for (int i = 0; i < 20 && head.length() < photo.length; i++) {
            StartHarness.follow(profile);
        }
        assertArrayEquals(photo, Files.readAllBytes(head.toPath()));
        assertEquals(coverUrl, MyProfileManager.getProfile().bgPhotoList);
        int age = Calendar.getInstance().get(Calendar.YEAR) - 1990 - (Calendar.getInstance().before(birthdayThisYear()) ? 1 : 0);
        assertEquals("Jonas Brandt", text(profile, R.id.name_text));
        assertEquals(profile.getString(R.string.female), text(profile, R.id.gender_text));
        assertEquals(String.valueOf(age), text(profile, R.id.age_text));
        assertEquals("Ghent", text(profile, R.id.address_text));
        assertEquals("Leuven", text(profile, R.id.from_text));
        assertEquals(profile.getString(R.string.marital_status_married), text(profile, R.id.marital_text));
    }

    /** Hands a picture of one colour back from the photo picker, saves it cropped, and follows the upload until done. */
    private static void pickAndCrop(Activity screen, int color, BooleanSupplier done) throws Exception {
        File picture = new File(screen.getCacheDir(), "picked.jpg");
        Bitmap bitmap = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(screen).receiveResult(new Intent(MediaStore.ACTION_PICK_IMAGES).setType("image/*"), Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(picture)));
        Activity crop = StartHarness.follow(screen);
        assertTrue(crop.getClass().getName(), crop instanceof ImageCropActivity);
        StartHarness.tap(crop, "button_crop_save");
        StartHarness.back();
        for (int i = 0; i < 20 && !done.getAsBoolean(); i++) {
            StartHarness.follow(screen);
        }
        assertTrue(done.getAsBoolean());
    }

    private static byte[] get(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }

    private static Calendar birthdayThisYear() {
        Calendar day = Calendar.getInstance();
        day.set(Calendar.MONTH, Calendar.MAY);
        day.set(Calendar.DAY_OF_MONTH, 17);
        return day;
    }
}
