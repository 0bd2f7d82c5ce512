package me.core.app.im.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** An offer inserted again under the same key stays one record. */
@RunWith(RobolectricTestRunner.class)
public class SPUtilInsertAppWallOfferTest {

    @Test
    public void insertingAKeyTwiceKeepsOneRecord() {
        SPUtilInsertAppWallOffer.setInsert("com.offer", 1, 0.5f);
        SPUtilInsertAppWallOffer.setInsert("com.offer", 1, 0.5f);
        String stored = SPUtils.getSharedPreferences(SPUtilInsertAppWallOffer.FILE_NAME).getString("simple_offer_list", "");
        assertEquals(1, stored.split("com.offer", -1).length - 1);
    }
}
