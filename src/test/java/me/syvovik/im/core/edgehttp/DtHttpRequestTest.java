package me.syvovik.im.core.edgehttp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.gson.JsonParser;
import com.google.gson.internal.LinkedTreeMap;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Requests built by DtHttpRequest go through okhttputils to a server given as the builder's address. */
@RunWith(RobolectricTestRunner.class)
public class DtHttpRequestTest {
    private HttpServer server;
    private final List<String> received = new CopyOnWriteArrayList<>();

    @Before
    public void startServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            received.add(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " "
                    + exchange.getRequestHeaders().getFirst("X-Token") + " " + body);
            byte[] answer = "{\"Result\":1,\"data\":[\"646\",\"718\"]}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(exchange.getRequestURI().getPath().endsWith("/gone") ? 404 : 200, answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        });
        server.start();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private Object send(RequestMethod method, String path) throws InterruptedException {
        DtRequestParams params = new DtRequestParams();
        params.add("isoCc", "US");
        params.add("areaCode", 212);
        params.addHeader("X-Token", "t1");
        Object[] result = new Object[1];
        new DtHttpUtil.Builder()
                .server("http://127.0.0.1:" + server.getAddress().getPort())
                .path(path)
                .requestParams(params)
                .requestMethod(method)
                .callBack(new DtRequestCallBack<Object>() {
                    @Override
                    public void onRequestSuccessful(Object data) {
                        result[0] = data;
                    }

                    @Override
                    public void onRequestFailed(DtRequestFailedReason reason) {
                        result[0] = reason;
                    }
                })
                .build()
                .executeAsync();
        // The answer is read on okhttp's thread and handed to the main looper.
        for (int i = 0; i < 1000 && result[0] == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return result[0];
    }

    @Test
    public void jsonPostSendsTheParamsAndHandsOnTheParsedAnswer() throws Exception {
        Object answer = send(RequestMethod.Post, "/number/areacode/getAreaCode");

        String[] got = received.get(0).split(" ", 4);
        assertEquals("POST /number/areacode/getAreaCode t1", got[0] + " " + got[1] + " " + got[2]);
        assertEquals(JsonParser.parseString("{\"isoCc\":\"US\",\"areaCode\":212}"), JsonParser.parseString(got[3]));
        assertTrue(answer instanceof LinkedTreeMap);
        assertEquals(1.0, ((LinkedTreeMap<?, ?>) answer).get("Result"));
        assertEquals(Arrays.asList("646", "718"), ((LinkedTreeMap<?, ?>) answer).get("data"));
    }

    @Test
    public void getSendsTheParamsAsQueryAndAFailedAnswerReachesOnRequestFailed() throws Exception {
        assertTrue(send(RequestMethod.Get, "/number/areacode/getAreaCode") instanceof LinkedTreeMap);
        assertEquals("GET /number/areacode/getAreaCode?isoCc=US&areaCode=212 t1 ", received.get(0));

        Object failed = send(RequestMethod.Get, "/gone");
        assertTrue(failed instanceof DtRequestFailedReason);
        assertTrue(((DtRequestFailedReason) failed).getErrorException().getMessage().contains("404"));
    }

    @Test
    public void requestsBuiltWithoutParamsEachGoToTheirOwnPath() throws Exception {
        String address = "http://127.0.0.1:" + server.getAddress().getPort();
        DtHttpRequest first = new DtHttpUtil.Builder().server(address).path("/first").requestMethod(RequestMethod.Get).build();
        DtHttpRequest second = new DtHttpUtil.Builder().server(address).path("/second").requestMethod(RequestMethod.Get).build();
        first.executeSync().close();
        second.executeSync().close();

        assertEquals(Arrays.asList("GET /first null ", "GET /second null "), received);
    }
}
