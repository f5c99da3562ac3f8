/*
 * Runs HttpClientEx against a JDK HttpServer on a free local port, with one handler for each case:
 * echo, raw bytes, a Shift_JIS body and a 404. The echo handler joins the method, the X-App
 * header, the Cookie header and the body with newlines. The expected strings show the client
 * returning those lines run together, and show it tracking cookies across calls on one client. A
 * new server is built before each test and stopped after it.
 */
package com.dalvirio.surya.android.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.dalvirio.surya.android.util.http.HttpClientEx;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.Charset;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** HttpClientEx against a server on 127.0.0.1. */
public class HttpClientExTest {
    private HttpServer mServer;
    private String mBase;

    /**
     * HttpExchange needs the status and the exact body length before the body is written, and
     * closing the stream completes the exchange.
     */
    private static void reply(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    @Before
    public void setUp() throws IOException {
        // Port 0 lets the system pick a free port, which is read back into mBase after start().
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // echoes the method, the X-App and Cookie headers and the body, and sets a cookie
        mServer.createContext("/echo", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes());
            exchange.getResponseHeaders().add("Set-Cookie", "session=42");
            reply(exchange, 200, (exchange.getRequestMethod() + "\n" + exchange.getRequestHeaders().getFirst("X-App")
                    + "\n" + exchange.getRequestHeaders().getFirst("Cookie") + "\n" + body).getBytes());
        });
        mServer.createContext("/bytes", exchange -> reply(exchange, 200, new byte[] {0, 1, (byte) 255}));
        // The text is encoded in Shift_JIS, so only decoding with that charset gives the original
        // characters back.
        mServer.createContext("/sjis", exchange -> reply(exchange, 200, "戦闘力".getBytes(Charset.forName("Shift_JIS"))));
        mServer.createContext("/missing", exchange -> reply(exchange, 404, "no".getBytes()));
        mServer.start();
        mBase = "http://127.0.0.1:" + mServer.getAddress().getPort();
    }

    @After
    public void tearDown() {
        mServer.stop(0);
    }

    @Test
    public void getAndPostCarryHeadersCookieAndBody() throws IOException {
        HttpClientEx client = new HttpClientEx();
        // This cookie goes out on the first request. The reply's Set-Cookie then replaces it, so
        // the following POST sends session=42.
        client.setCookie("first=1");
        String get = client.getRequest(mBase + "/echo", Collections.singletonMap("X-App", "scouter"));
        assertEquals("GETscouterfirst=1", get);
        assertEquals(200, client.getLastStatusCode());
        assertEquals("session=42", client.getCookie());

        Map<String, String> params = new LinkedHashMap<>();
        params.put("a", "1");
        params.put("b", "2");
        params.put("c", "x=y & ü");
        // The expected body shows the form encoding: "=" becomes %3D, a space becomes "+", "&"
        // becomes %26, and ü becomes its UTF-8 bytes %C3%BC. Each pair ends in "&", the last one
        // included. No X-App header was sent, so the echo shows null for it.
        assertEquals("POSTnullsession=42a=1&b=2&c=x%3Dy+%26+%C3%BC&", client.postRequest(mBase + "/echo", params));
        // A null header map is accepted, and the raw bytes come back unchanged, including 255.
        assertArrayEquals(new byte[] {0, 1, (byte) 255}, client.getByteRequest(mBase + "/bytes", null));
        // a reply without Set-Cookie keeps the session, and the given charset decodes the body
        assertEquals("戦闘力", client.getRequest(mBase + "/sjis", null, "Shift_JIS"));
        assertEquals("session=42", client.getCookie());
    }

    @Test
    public void errorStatusThrowsAndKeepsCode() {
        HttpClientEx client = new HttpClientEx();
        try {
            // A 404 reply throws IOException, yet the status code can still be read from the
            // client.
            client.getRequest(mBase + "/missing");
            fail();
        } catch (IOException e) {
            assertEquals(404, client.getLastStatusCode());
        }
    }
}
