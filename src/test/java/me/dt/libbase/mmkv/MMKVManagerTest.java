package me.dt.libbase.mmkv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

import me.core.app.im.util.SPUtils;
import me.syvovik.im.core.connect.ConnectPrefs;

@RunWith(RobolectricTestRunner.class)
public class MMKVManagerTest {

    /** What the app stores through SPUtils and ConnectPrefs is read back by a manager made anew, as after a restart. */
    @Test
    public void storedValuesReadBackThroughANewManager() {
        Application app = RuntimeEnvironment.getApplication();
        ConnectPrefs.INSTANCE.setUserId(4242L);
        ConnectPrefs.INSTANCE.setLastSelectedServerAddr("127.0.0.1");
        SPUtils.put("calls", "count", 3);
        SPUtils.put("calls", "rate", 1.5f);
        SPUtils.put("calls", "on", true);
        SPUtils.put("calls", "since", 7L);
        SPUtils.put("calls", "name", "Ann");
        SPUtils.saveObject("calls", "list", app, new ArrayList<>(Arrays.asList("a", "b")));

        MMKVManager restarted = new MMKVManager();
        restarted.init(app);
        assertEquals(4242L, restarted.getLong("ConnectModule_userId", 0));
        assertEquals("127.0.0.1", restarted.getString("ConnectModule_lastSelectedServerAddr", ""));
        assertEquals(3, restarted.getInt("calls", "count", 0));
        assertEquals(1.5f, restarted.getFloat("calls", "rate", 0f), 0f);
        assertTrue(restarted.getBoolean("calls", "on", false));
        assertEquals(7L, restarted.getLong("calls", "since", 0));
        assertEquals("Ann", SPUtils.get("calls", "name", ""));
        assertEquals(Arrays.asList("a", "b"), SPUtils.getObject("calls", "list", app));

        // A null value removes the key; clear empties the file.
        SPUtils.put("calls", "name", null);
        assertFalse(SPUtils.contains("calls", "name"));
        SPUtils.clear("calls");
        assertEquals(0, restarted.allKeys("calls").length);
    }
}
