package profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import me.core.app.im.manager.UnknownUserManager;
import me.core.app.im.tpevent.TpClient;
import me.syvovik.app.im.contact.DTContact;
import me.syvovik.app.im.datatype.message.DTMessage;
import me.syvovik.app.im.datatype.message.DtMessageSenderInfo;
import me.syvovik.app.im.tp.SecondAccount;

/** Profiles of unknown senders come from the server stand-in through TpClient. */
@RunWith(RobolectricTestRunner.class)
public class UserProfileManagerTest {

    @Test
    public void twoUnknownSendersAskedAtOnceEachGetTheirOwnProfileAndCountry() throws Exception {
        TpClient.getInstance();
        SecondAccount first = SecondAccount.activate("first-device", "2125550101");
        SecondAccount second = SecondAccount.activate("second-device", "2125550102");
        UserProfileManager.getInstance().fetchUnknownSender(from(first.userId, (short) 86));
        UserProfileManager.getInstance().fetchUnknownSender(from(second.userId, (short) 1));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(86, UnknownUserManager.getInstance().getContact(first.userId).getCountryCode());
        DTContact other = UnknownUserManager.getInstance().getContact(second.userId);
        assertNotNull(other);
        assertEquals(second.publicId, other.getElraniaId());
    }

    private static DTMessage from(long userId, short countryCode) {
        DtMessageSenderInfo senderInfo = new DtMessageSenderInfo();
        senderInfo.setUserId(userId);
        senderInfo.setCountryCode(countryCode);
        DTMessage message = new DTMessage();
        message.setMessageSenderInfo(senderInfo);
        return message;
    }
}
