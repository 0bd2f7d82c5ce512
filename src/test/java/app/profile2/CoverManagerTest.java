package app.profile2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import apptype.UrlConstants;

/** A cover picture goes through NewS3FileUploader and S3Util to the bucket at the app's server setting. */
@RunWith(RobolectricTestRunner.class)
public class CoverManagerTest {

    @Test
    public void uploadedCoverArrivesInTheBucketAndItsUrlIsKept() throws Exception {
        Map<String, byte[]> bucket = new ConcurrentHashMap<>();
        URI address = URI.create(UrlConstants.SERVER);
        HttpServer server = HttpServer.create(new InetSocketAddress(address.getHost(), address.getPort()), 0);
        server.createContext("/", exchange -> {
            byte[] body = exchange.getRequestBody().readAllBytes();
            if (exchange.getRequestHeaders().containsKey("x-amz-decoded-content-length")) {
                body = unchunk(body);
            }
            bucket.put(exchange.getRequestURI().getRawPath(), body);
            try {
                String md5 = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(body)));
                exchange.getResponseHeaders().add("ETag", "\"" + md5 + "\"");
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        try {
            byte[] picture = new byte[3000];
            for (int i = 0; i < picture.length; i++) {
                picture[i] = (byte) (i * 7);
            }
            File crop = new File(RuntimeEnvironment.getApplication().getCacheDir(), "cover.jpg");
            Files.write(crop.toPath(), picture);
            CoverManager.CoverItem item = CoverManager.getInstance().newCoverInfo();
            item.setCropPath(crop.getPath());
            String[] outcome = new String[1];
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
            assertEquals(1, bucket.size());
            String path = bucket.keySet().iterator().next();
            assertTrue(path, path.contains("/d1/64/") && path.contains("profile_cover_"));
            assertArrayEquals(picture, bucket.get(path));
            assertEquals(UrlConstants.SERVER + path, item.getRemoteUrl());
            assertEquals(crop.getPath(), item.getLocalPath());
        } finally {
            server.stop(0);
        }
    }

    /** Reads an aws-chunked body ("size;chunk-signature=...\r\ndata\r\n" ... "0;...\r\n\r\n"). */
    private static byte[] unchunk(byte[] chunked) throws java.io.IOException {
        InputStream in = new ByteArrayInputStream(chunked);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        while (true) {
            StringBuilder line = new StringBuilder();
            for (int c = in.read(); c != '\n'; c = in.read()) {
                line.append((char) c);
            }
            int size = Integer.parseInt(line.toString().split(";")[0].trim(), 16);
            if (size == 0) {
                return out.toByteArray();
            }
            out.write(in.readNBytes(size));
            in.skip(2);
        }
    }
}
