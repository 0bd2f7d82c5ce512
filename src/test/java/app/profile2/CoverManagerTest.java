package app.profile2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

import apptype.UrlConstants;
import me.syvovik.app.im.tp.ServerStandIn;

/** A cover picture goes through NewS3FileUploader and S3Util to the bucket at the app's server. */
@RunWith(RobolectricTestRunner.class)
public class CoverManagerTest {

    @Test
    public void uploadedCoverArrivesInTheBucketAndItsUrlIsKept() throws Exception {
        byte[] picture = new byte[3000];
        for (int i = 0; i < picture.length; i++) {
            picture[i] = (byte) (i * 7);
        }
        File crop = new File(RuntimeEnvironment.getApplication().getCacheDir(), "cover.jpg");
        Files.write(crop.toPath(), picture);
        CoverManager.CoverItem item = CoverManager.getInstance().newCoverInfo();
        item.setCropPath(crop.getPath());
        String[] outcome = new String[1];
        int before = ServerStandIn.received.size();
        CoverManager.getInstance().uploadCover(item, new CoverManager.CoverUploadCallback() {
            @Override
            public void onUploadCancel() {
                outcome[0] = "cancel";
            }

            @Override
            public void onUploadFinish() {
                outcome[0] = "finish";
            }
        });
        // The transfer runs on the SDK's threads and reports on the main looper.
        for (int i = 0; i < 1000 && outcome[0] == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertEquals("finish", outcome[0]);
        String[] put = ServerStandIn.received.subList(before, ServerStandIn.received.size()).stream()
                .filter(s -> s.startsWith("http PUT ")).findFirst().orElse("none").split(" ");
        String path = put[put.length - 3];
        assertTrue(path, path.contains("/d1/64/") && path.contains("profile_cover_"));
        assertArrayEquals(picture, Files.readAllBytes(new File(RuntimeEnvironment.getApplication().getFilesDir(), "storage" + path).toPath()));
        assertEquals(UrlConstants.SERVER + path, Uri.decode(item.getRemoteUrl()));
        assertEquals(crop.getPath(), item.getLocalPath());
    }
}
