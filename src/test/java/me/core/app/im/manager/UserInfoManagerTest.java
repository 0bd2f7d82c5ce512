package me.core.app.im.manager;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import me.core.app.im.tpevent.TpEventHandler;
import me.core.app.im.util.SharedPreferencesUtil;
import me.syvovik.app.im.datatype.DTRestCallBase;

/** The app version the server took is the last version the next start reads back. */
@RunWith(RobolectricTestRunner.class)
public class UserInfoManagerTest {

    @Test
    public void lastAppVersionTakenByServerIsReadOnNextStart() {
        new TpEventHandler().onUpdateDeviceAppVersionResponse(new DTRestCallBase());
        DtAppInfo.getInstance().setAppVersion("");
        SharedPreferencesUtil.ReadLocalPropties();
        assertEquals("2-6-4", DtAppInfo.getInstance().getAppVersion());
    }
}
