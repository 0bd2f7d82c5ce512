package me.core.app.im.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.AdapterView;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;

import app.callhistory.db.MainLooperThread;
import me.core.app.im.StartHarness;
import me.core.app.im.phonenumber.privatephone.PrivatePhoneDataManager;
import me.core.app.im.phonenumber.privatephone.PrivatePhoneHelper;
import me.elrania.app.im.core.R;
import me.syvovik.app.im.datatype.PrivatePhoneItemOfMine;

/** Call blocking of the user's own number through More > Settings > Call settings: blocking all but the allowed numbers. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PrivatePhoneSettingMuteActivityTest {

    @Test
    public void blockingAllButAnAllowedNumberLetsOnlyThatNumberThrough() throws Exception {
        // A new user takes the guide's free number, then More > Settings > Call settings > Call blocking, the number's row.
        ShadowChoreographer.setPaused(true);
        Activity main = StartHarness.boot(null);
        for (String step : new String[]{"agree_and_continue", "get_start_btn", "verify_code_view=212", "btn_submit", "tv_number", "tv_skip", "private_us_finish", "MoreLayout"}) {
            main = StartHarness.tap(main, step);
        }
        String own = PrivatePhoneDataManager.getInstance().getOwnedItems().get(0).getPhoneNumber();
        Activity list = StartHarness.tap(StartHarness.tap(StartHarness.tap(main, "more_settings"), "more_settings_call_setting"), "more_call_setting_block");
        StartHarness.tap(((AdapterView<?>) list.findViewById(R.id.private_phone_number_listview)).getChildAt(0));
        Activity mute = StartHarness.follow(list);

        // "Block these numbers" and Mute, then "Block everyone except allowed numbers" with one allowed number typed in the
        // picker, then Back to the main screen and its Phone number tab: 1 alone is saved, voicemail on, the allowed number
        // gets through, another is blocked.
        StartHarness.tap(mute, "private_setting_mute_blocklist_check");
        StartHarness.tap(mute, "private_setting_mute_silent");
        StartHarness.tap(mute, "private_setting_mute_whitelist_check");
        Activity pick = StartHarness.tap(StartHarness.tap(mute, "private_setting_mute_whitelist"), "blocked_numbers_add_layout");
        StartHarness.tap(pick, "select_user_filter_input_edit=2125550171");
        Activity shown = StartHarness.tap(StartHarness.tap(StartHarness.tap(pick, "select_user_filter_done"), "blocked_numbers_back"), "private_setting_mute_back");
        while (!(shown instanceof MainElrania)) {
            shown = StartHarness.back();
        }
        CountDownLatch written = new CountDownLatch(1);
        MainLooperThread.getInstance().post(written::countDown);
        assertTrue(written.await(10, TimeUnit.SECONDS));
        StartHarness.tap(shown, "FindLayout");
        PrivatePhoneItemOfMine saved = PrivatePhoneDataManager.getInstance().getOwnedItems().get(0);
        assertEquals("1 2 1", saved.getCallBlockSetting() + " " + saved.getCallBlockHandle() + " " + saved.getUseVoicemail());
        assertFalse(PrivatePhoneHelper.isNumberBlocked(own, "12125550171"));
        assertTrue(PrivatePhoneHelper.isNumberBlocked(own, "16175550123"));
    }
}
