package me.dt.libok;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Collections;

import me.core.app.im.okhttpforpost.response.OkHttpBaseResponse;
import me.dt.libok.response.responsehandler.GsonResponseHandler;

/** A GET through the app's OkHttp client (set up by DTApplication) to a local server, as the subscription API sends it. */
@RunWith(RobolectricTestRunner.class)
public class OkHttpManagerTest {
    private HttpServer server;
    private String query;
    private final Object[] answer = new Object[3]; // parsed body, failure code, failure message

    @After
    public void stop() {
        if (server != null) {
            server.stop(0);
        }
    }

    @Test
    public void getReachesServerAndParsesAnswerAndHttpErrorReachesFailure() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/config/client", exchange -> {
            query = exchange.getRequestURI().getQuery();
            byte[] body = "{\"Result\":1,\"ErrCode\":0,\"data\":true}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.createContext("/broken", exchange -> {
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
        });
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort();

        send(base + "/config/client");
        OkHttpBaseResponse<Boolean> parsed = (OkHttpBaseResponse<Boolean>) answer[0];
        assertEquals("userId=42", query);
        assertEquals(1, parsed.getResult());
        assertTrue(parsed.getData());

        answer[0] = null;
        send(base + "/broken");
        assertEquals(500, answer[1]);
        assertNull(answer[0]);
    }

    private void send(String url) throws InterruptedException {
        OkHttpManager.getInstance().get(url).addParams(Collections.singletonMap("userId", 42))
                .execute(new GsonResponseHandler<OkHttpBaseResponse<Boolean>>() {
                    @Override
                    public void onSuccess(int statusCode, OkHttpBaseResponse<Boolean> response) {
                        answer[0] = response;
                    }

                    @Override
                    public void onFailure(int statusCode, String errorMsg) {
                        answer[1] = statusCode;
                        answer[2] = errorMsg;
                    }
                });
        // The answer comes on OkHttp's thread and is posted to the main looper.
        for (int i = 0; i < 500 && answer[0] == null && answer[1] == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("no answer", answer[0] != null || answer[1] != null);
    }
}
