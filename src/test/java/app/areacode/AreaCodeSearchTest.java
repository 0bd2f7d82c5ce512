package app.areacode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import apptype.UrlConstants;
import me.core.app.im.StartHarness;
import me.core.app.im.activity.PrivatePhoneAreaCodeSearchActivity;
import me.core.app.im.phonenumberadbuy.choose.AdBuyPhoneNumberChooseWithUSActivity;
import me.core.app.im.phonenumberadbuy.choose.AdBuyPhoneNumberInputAreaCodeActivity;
import me.elrania.app.im.core.R;

/** Area codes come from the packed table: a city typed on the search screen lists its codes, a code typed on the number screen is checked by the server. */
@RunWith(RobolectricTestRunner.class)
public class AreaCodeSearchTest {

    @Test
    public void cityListsItsCodesAndAKnownCodeOpensItsNumbers() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        StartHarness.tap(StartHarness.boot(new Intent(app, UrlConstants.activationActivityClass)), "welcome_signup_btn");

        Activity search = StartHarness.boot(new Intent(app, PrivatePhoneAreaCodeSearchActivity.class).putExtra(PrivatePhoneAreaCodeSearchActivity.APPLY_PHONE_TYPE, 12));
        ((EditText) search.findViewById(R.id.private_choose_search_edit)).setText("toron");
        search = StartHarness.follow(search);
        ViewGroup list = search.findViewById(R.id.private_area_listview);
        assertEquals(2, list.getChildCount());
        assertEquals("Toronto, ON, 416", ((TextView) list.getChildAt(0).findViewById(R.id.item_name)).getText().toString());

        Activity input = StartHarness.boot(new Intent(app, AdBuyPhoneNumberInputAreaCodeActivity.class));
        type(input, "999");
        input = StartHarness.tap(input, "btn_submit");
        TextView tip = input.findViewById(R.id.tv_areacode_tip);
        assertTrue(tip.isShown());
        assertTrue(tip.getText().toString(), tip.getText().toString().endsWith("973, 917"));
        type(input, "212");
        assertTrue(StartHarness.tap(input, "btn_submit") instanceof AdBuyPhoneNumberChooseWithUSActivity);
    }

    /** The code boxes' input is their last child. */
    private static void type(Activity screen, String code) throws Exception {
        ViewGroup boxes = screen.findViewById(R.id.verify_code_view);
        ((EditText) boxes.getChildAt(boxes.getChildCount() - 1)).setText(code);
        StartHarness.follow(screen);
    }
}
