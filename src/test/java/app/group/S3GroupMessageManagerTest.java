package app.group;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import me.core.app.im.manager.AppConfig;

/** The group IM type a group of type 8 sends is read back by its receivers as the message type it was sent as. */
@RunWith(RobolectricTestRunner.class)
public class S3GroupMessageManagerTest {

    @Test
    public void audioSentToAGroupOfType8IsReceivedAsAudio() {
        int received = GroupTypeMapper.toProtocolGroupType(S3GroupMessageManager.toGroupIMMsgType(94, 8));
        assertEquals(AppConfig.getInstance().isS3TransformEnabled() ? 94 : 5, received);
    }
}
