package me.core.app.im.manager;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import me.core.app.im.datatype.DTLotteryCompleteADResponse;
import me.core.app.im.util.SPUtilAppWall;

/** Completed ads reported while one is out: its success sends the next and keeps the rest stored. */
@RunWith(RobolectricTestRunner.class)
public class LotteryManagerCompleteAdTest {

    @Test
    public void successOfTheSentAdKeepsTheQueuedOnes() {
        LotteryManager lottery = LotteryManager.getInstance();
        lottery.uploadCompleteAd(6, 1, "a");
        lottery.uploadCompleteAd(6, 1, "b");
        lottery.uploadCompleteAd(6, 1, "c");
        DTLotteryCompleteADResponse done = new DTLotteryCompleteADResponse();
        done.setResult(1);
        lottery.onCompleteADResponse(done);
        // "a" is done and "c", the newest, is out; "b" still waits.
        assertEquals("b", SPUtilAppWall.removeOneCompleteAdUploading().pkgName);
    }
}
