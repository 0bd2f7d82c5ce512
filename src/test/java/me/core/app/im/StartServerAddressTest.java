package me.core.app.im;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetAddress;
import java.net.ServerSocket;

import me.core.app.im.activity.MoreHelpAndAboutUsActivityTest;

/** The start with the app server's address (app.server) taken by another process: the links the app builds reach this machine's app server where it listens. */
@RunWith(RobolectricTestRunner.class)
public class StartServerAddressTest {
    private static ServerSocket taken;

    @BeforeClass
    public static void takeTheAddress() throws Exception {
        taken = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        System.setProperty("app.server", "http://127.0.0.1:" + taken.getLocalPort());
    }

    @Test
    public void termsLinkOpensItsPage() throws Exception {
        Activity terms = StartHarness.tap(StartHarness.boot(null), "service");
        assertTrue(MoreHelpAndAboutUsActivityTest.page(terms).contains("<title>Terms of Service</title>"));
    }
}
