package me.core.app.im.phonenumber.buy.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import apptype.UrlConstants;
import me.core.app.im.StartHarness;
import me.syvovik.im.core.edgehttp.DtBaseModel;
import me.syvovik.im.core.edgehttp.DtHttpUtil;
import me.syvovik.im.core.edgehttp.DtRequestCallBack;
import me.syvovik.im.core.edgehttp.DtRequestFailedReason;
import me.syvovik.im.core.edgehttp.DtRequestParams;

/** A number's prices come back through the core's edge request, parsed into the caller's type; a number someone holds has none. */
@RunWith(RobolectricTestRunner.class)
public class NumberPriceTest {

    @Test
    public void freeNumberHasItsCreditPriceAndAHeldOneNone() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        StartHarness.tap(StartHarness.boot(new Intent(app, UrlConstants.activationActivityClass)), "welcome_signup_btn");
        assertEquals(500.0, price("14155550123").getData().getOncePayPrice().get(0).getCreditPrice(), 0);

        JSONObject db = new JSONObject(app.getSharedPreferences("tzim_server", Context.MODE_PRIVATE).getString("db", "{}"));
        db.put("numbers", new JSONObject().put("14155550123", 1));
        app.getSharedPreferences("tzim_server", Context.MODE_PRIVATE).edit().putString("db", db.toString()).commit();
        DtBaseModel<PriceInfoOfPhoneNumberFromServer> held = price("14155550123");
        assertEquals(0, held.getResult());
        assertNull(held.getData());
    }

    /** The price request PayPhoneNumberModel sends, answered on the main looper. */
    private static DtBaseModel<PriceInfoOfPhoneNumberFromServer> price(String number) throws Exception {
        DtRequestParams request = new DtRequestParams();
        request.add("phoneNumber", number);
        request.add("countryCode", "1");
        request.add("areaCode", "415");
        Object[] answer = new Object[1];
        DtHttpUtil.INSTANCE.edgeRequest("/pstn/v2/getNumberPrice", request, new DtRequestCallBack<DtBaseModel<PriceInfoOfPhoneNumberFromServer>>() {
            @Override
            public void onRequestSuccessful(DtBaseModel<PriceInfoOfPhoneNumberFromServer> data) {
                answer[0] = data;
            }

            @Override
            public void onRequestFailed(DtRequestFailedReason reason) {
                answer[0] = reason;
            }
        });
        for (int i = 0; i < 200 && answer[0] == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        return (DtBaseModel<PriceInfoOfPhoneNumberFromServer>) answer[0];
    }
}
