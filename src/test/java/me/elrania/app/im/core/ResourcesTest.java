package me.elrania.app.im.core;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ResourcesTest {

    @Test
    public void givenIdKeepsItsNumberAndResolves() {
        assertEquals(0x7f110da8, R.string.porting_gv_secretary_msg_fail);
        Context context = RuntimeEnvironment.getApplication();
        assertEquals("Porting your number 555 did not succeed.",
                context.getString(R.string.porting_gv_secretary_msg_fail, "555"));
        assertEquals(0x7f06020b, me.dt.fasthybrid.R.color.white);
        assertEquals(0xFFFFFFFF, context.getColor(me.dt.fasthybrid.R.color.white));
    }
}
