/*
 * Exercises the HTTP helper against a local JDK `HttpServer` that echoes each request's method,
 * URI, Content-Type and body. Before each test, fresh `OkHttpUtil` and `ZenmetroRequestUtil`
 * objects go into `Zenmetro`'s static fields, which is where the helper is reached. Replies come
 * back as Android `Message`s on a main-looper `Handler`, and `await` collects them.
 */
package com.zenmetro.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.zenmetro.constant.Zenmetro;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ZenmetroRequestUtilTest {

    private HttpServer server;
    private String base;
    private Message received;
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Android recycles a message once `handleMessage` returns, so a copy is kept for the
            // assertions.
            received = Message.obtain(msg);
        }
    };

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port; the real port is read back into base after
        // start.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws java.io.IOException {
                InputStream in = exchange.getRequestBody();
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                byte[] buf = new byte[1024];
                // Reads until `read` returns -1 at end of stream.
                for (int n; (n = in.read(buf)) > 0; ) {
                    body.write(buf, 0, n);
                }
                // The reply is "METHOD URI TYPE BODY". A GET has no Content-Type header and no
                // body, so it yields "null" and a trailing space, as in "GET /a.do?x=1 null ".
                byte[] answer = (exchange.getRequestMethod() + " " + exchange.getRequestURI() + " "
                        + exchange.getRequestHeaders().getFirst("Content-Type") + " " + body).getBytes("UTF-8");
                exchange.sendResponseHeaders(200, answer.length);
                OutputStream out = exchange.getResponseBody();
                out.write(answer);
                out.close();
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        // These static fields are global, so each test replaces them with objects bound to the
        // Robolectric application.
        Zenmetro.mOkHttpUtil = new OkHttpUtil(RuntimeEnvironment.getApplication());
        Zenmetro.mZenmetroRequestUtil = new ZenmetroRequestUtil();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    /**
     * Polls up to 100 times at 50 ms, about 5 seconds. Each round idles the Robolectric main
     * looper so a message posted from the network thread gets dispatched. The message must carry
     * the what value 7 passed with every request. Its byte-array obj is returned as a String, or
     * null when absent.
     */
    private String await() throws InterruptedException {
        for (int i = 0; i < 100 && received == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull(received);
        assertEquals(7, received.what);
        return received.obj == null ? null : new String((byte[]) received.obj);
    }

    @Test
    public void answersArriveOnTheHandlerWithTheBody() throws Exception {
        Zenmetro.mZenmetroRequestUtil.getRequest(base + "/a.do?x=1", handler, 7);
        assertEquals("GET /a.do?x=1 null ", await());
        // arg1 0 marks a successful reply; the failure test expects 1.
        assertEquals(0, received.arg1);

        // received is cleared so `await` waits for the next reply instead of returning the
        // previous one.
        received = null;
        Zenmetro.mZenmetroRequestUtil.postRequest(base + "/b.do", "{\"k\":1}", handler, 7);
        String body = await();
        assertEquals("POST /b.do application/json; charset=utf-8 {\"k\":1}", body);

        received = null;
        Map<String, String> form = new HashMap<String, String>();
        form.put("conditionStr", "{}");
        Zenmetro.mZenmetroRequestUtil.postTextRequest(base + "/c.do", form, handler, 7);
        // The form value "{}" must be URL-encoded as "%7B%7D" under the form Content-Type.
        assertEquals("POST /c.do application/x-www-form-urlencoded conditionStr=%7B%7D", await());
    }

    @Test
    public void anUnreachableServerArrivesAsFailure() throws Exception {
        // Stopping the server first makes the connection fail, so the handler gets a null body and
        // arg1 1.
        server.stop(0);
        Zenmetro.mZenmetroRequestUtil.getRequest(base + "/a.do", handler, 7);
        assertNull(await());
        assertEquals(1, received.arg1);
    }
}
