package me.core.app.im.manager;

import static org.junit.Assert.assertEquals;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import me.core.app.im.datatype.DTPortGoogleVoiceNumberCmd;

/** A Google Voice port request as it is kept with the number. */
@RunWith(RobolectricTestRunner.class)
public class GoogleVoiceTransferManagerTest {

    @Test
    public void portRequestNamesTheAuthorizingPersonByFirstAndLastName() throws Exception {
        DTPortGoogleVoiceNumberCmd cmd = new DTPortGoogleVoiceNumberCmd();
        cmd.phoneNumber = "2125550101";
        cmd.firstName = "Ann";
        cmd.lastName = "Lee";

        JSONObject json = new JSONObject(GoogleVoiceTransferManager.getInstance().buildPortRequestJson(cmd));

        assertEquals("Ann Lee", json.getString("loaAuthPerson"));
    }
}
