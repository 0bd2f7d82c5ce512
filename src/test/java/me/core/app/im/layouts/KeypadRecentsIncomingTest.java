package me.core.app.im.layouts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import java.util.ArrayList;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;

import me.core.app.im.StartHarness;
import me.core.app.im.activity.CallActivity;
import me.core.app.im.phonenumber.privatephone.PrivatePhoneDataManager;
import me.core.app.im.tpevent.TpClient;
import me.elrania.app.im.core.R;
import me.syvovik.app.im.datatype.message.DTCallSignalMessage;

/** A phone call in from a number that is not a contact shows the number while it rings, and its Recents detail offers Block. (A class of its own, as KeypadRecentsBlockTest.) */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class KeypadRecentsIncomingTest {

    @Test
    public void strangersPhoneCallShowsItsNumberAndItsDetailOffersBlock() throws Exception {
        ShadowChoreographer.setPaused(true);
        Activity main = StartHarness.boot(null);
        for (String step : new String[]{"agree_and_continue", "get_start_btn", "verify_code_view=212", "btn_submit", "tv_number", "tv_skip", "private_us_finish", "FindLayout"}) {
            main = StartHarness.tap(main, step);
        }
        String own = PrivatePhoneDataManager.getInstance().getOwnedItems().get(0).getPhoneNumber();

        // A phone gateway's invite from 17015550162 to the user's number rings with the number shown; then the caller gives up.
        TpClient.getInstance().onMessageIn(gateway(own, 1));
        Activity ringing = StartHarness.follow(main);
        assertTrue(ringing instanceof CallActivity);
        TextView name = ringing.findViewById(R.id.call_top_name);
        assertEquals("+1 701-555-0162", name.getText().toString());
        assertTrue("the caller's number shows while it rings", name.isShown());
        TpClient.getInstance().onMessageIn(gateway(own, 6));
        main = StartHarness.follow(StartHarness.follow(ringing));

        // Recents: the call's detail offers Block Number.
        main = StartHarness.tap(StartHarness.tap(main, "KeypadLayout"), "keypad_histroy");
        ArrayList<View> names = new ArrayList<>();
        main.getWindow().getDecorView().findViewsWithText(names, "(701) 555-0162", View.FIND_VIEWS_WITH_TEXT);
        View row = names.get(0);
        while (!(row.getParent() instanceof AdapterView)) {
            row = (View) row.getParent();
        }
        StartHarness.tap(row.findViewById(R.id.ll_right));
        TextView block = StartHarness.follow(main).findViewById(R.id.tv_block_contact);
        assertTrue("the detail offers Block", block.isShown());
        assertEquals(main.getString(R.string.block_number), block.getText().toString());
    }

    /** The gateway's call signal (1 invite, 6 cancel) as the core hands it in. */
    private static DTCallSignalMessage gateway(String own, int signal) {
        return new Gson().fromJson("{msgType:8, signalType:" + signal + ", sessionId:515100, msgId:'pgs-" + signal + "', senderId:'9000001',"
                + " conversationUserId:'9000001', fromPgs:true, callerPhoneNumber:'17015550162', targetPhoneNumber:'" + own + "',"
                + " messageSenderInfo:{userId:9000001, phoneNumber:'17015550162'}}", DTCallSignalMessage.class);
    }
}
