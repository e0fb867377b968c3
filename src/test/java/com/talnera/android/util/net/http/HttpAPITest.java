/*
 * Tests HttpAPI's multipart upload and its sendAGRequest call, plus UserUtils.passwordEncrypt,
 * against a JDK HttpServer on a free loopback port that starts before each test and stops after
 * it. The handler records the last request's raw query, accessToken header and body in received.
 * It then replies with JSON giving the body's length, so tests can check both what was sent and
 * that the reply came back. failNext and stopAfterFailure make the next request fail with a 500,
 * and optionally stop the server, to drive the resend path.
 */
package com.talnera.android.util.net.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;
import com.talnera.android.util.UserUtils;
import com.talnera.android.util.net.INetRequest;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HttpAPITest {

    private HttpServer server;
    /**
     * Written on the server's thread and read by the test; the handler fills all three entries
     * under its lock.
     */
    private final Map<String, String> received = new HashMap<String, String>();
    /** The next reply is a 500; with stopAfterFailure the server then stops. */
    private volatile boolean failNext;
    private volatile boolean stopAfterFailure;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system choose a free port; url reads it back from the bound address.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            synchronized (received) {
                received.put("query", exchange.getRequestURI().getRawQuery());
                received.put("accessToken", exchange.getRequestHeaders().getFirst("accessToken"));
                received.put("body", new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            }
            if (failNext) {
                // Cleared before replying so only one request fails; the next one, such as a
                // resend, gets the normal answer.
                failNext = false;
                // A length of -1 sends no response body.
                exchange.sendResponseHeaders(500, -1);
                exchange.close();
                // Stopping here leaves any later resend unable to connect.
                if (stopAfterFailure) server.stop(0);
                return;
            }
            // The length counts chars of the decoded body, not bytes, so with non-ASCII text it
            // differs from the byte count; the upload test measures it the same way.
            byte[] reply = ("{\"received\":" + received.get("body").length() + "}").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, reply.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply);
            }
        });
        server.start();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    @Test
    public void postWithImageSendsTheTextPartsAndTheFileAndReturnsTheReply() throws Exception {
        Path image = Files.createTempFile("upload", ".png");
        Files.write(image, "PNG-BYTES".getBytes(StandardCharsets.UTF_8));
        // The title is non-ASCII, so the body must be decoded as UTF-8 for contains to find it.
        String reply = HttpAPI.postWithImage(Collections.singletonMap("title", "春季促销"), "image", image.toString(), url("/upload"));
        String body = received.get("body");
        assertTrue(body.contains("name=\"title\""));
        assertTrue(body.contains("春季促销"));
        assertTrue(body.contains("name=\"image\""));
        assertTrue(body.contains("PNG-BYTES"));
        // The reply matching the server's JSON shows postWithImage returns the response body as a
        // string.
        assertEquals("{\"received\":" + body.length() + "}", reply);
    }

    @Test
    public void sendAGRequestCallsOutsideTheAdsApiWithoutLoginHeaders() throws Exception {
        UserUtils.setAccessToken("secret");
        failNext = true; // answered on the resend, which asks for the same URL
        final BlockingQueue<Object[]> replies = new ArrayBlockingQueue<Object[]>(1);
        // The callback runs off the test thread, so its result goes through a one-slot queue that
        // the test polls.
        HttpAPI.sendAGRequest(url("/ag/check?"), INetRequest.TYPE_HTTP_GET_REQUEST,
                (request, result, success, code) -> replies.add(new Object[] {result, success}),
                Collections.singletonMap("q", "x y"), "");
        Object[] reply = replies.poll(20, TimeUnit.SECONDS);
        // 0 received means the GET sent no body.
        assertEquals(0, ((JSONObject) reply[0]).getInt("received"));
        assertTrue((Boolean) reply[1]);
        // The sent query adds format=json ahead of the given parameters and encodes the space as a
        // plus sign.
        assertEquals("format=json&q=x+y", received.get("query"));
        // The stored access token must not be sent as a header.
        assertEquals(null, received.get("accessToken"));
    }

    @Test
    public void aResendThatCannotConnectIsReportedOnce() throws Exception {
        failNext = true;
        stopAfterFailure = true;
        // Room for 10 entries, so a second report would still be queued and caught by the
        // one-second poll below.
        final BlockingQueue<JSONObject> replies = new ArrayBlockingQueue<JSONObject>(10);
        HttpAPI.sendAGRequest(url("/ag/check?"), INetRequest.TYPE_HTTP_GET_REQUEST, (request, result, success, code) -> replies.add(result), null, "");
        // The first request gets the 500 and stops the server; the resend cannot connect, and the
        // callback must get a result_code of -97.
        assertEquals("-97", replies.poll(20, TimeUnit.SECONDS).getString("result_code"));
        assertEquals(null, replies.poll(1, TimeUnit.SECONDS));
    }

    @Test
    public void passwordEncryptGivesTheAesOfTheMd5AsHex() throws Exception {
        String encrypted = UserUtils.passwordEncrypt("demo123");
        // 64 hex characters are 32 bytes, because the 32-character MD5 hex string encrypted with
        // no padding fills exactly two AES blocks.
        assertEquals(64, encrypted.length());
        byte[] bytes = new byte[32];
        for (int i = 0; i < 32; i++) bytes[i] = (byte) Integer.parseInt(encrypted.substring(2 * i, 2 * i + 2), 16);
        String key = "PLACEHOLDER_AES_KEY_AND_IV_32CHR";
        Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
        // The first 16 characters of the key string are the AES key and the last 16 are the IV.
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.substring(0, 16).getBytes(StandardCharsets.UTF_8), "AES"),
                new IvParameterSpec(key.substring(16).getBytes(StandardCharsets.UTF_8)));
        StringBuilder md5 = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest("demo123".getBytes(StandardCharsets.UTF_8))) {
            md5.append(String.format("%02x", b));
        }
        // Decrypting must give back the lowercase MD5 hex of the password.
        assertEquals(md5.toString(), new String(cipher.doFinal(bytes), StandardCharsets.UTF_8));
        // Changing one character of the password must change the output.
        assertFalse(encrypted.equals(UserUtils.passwordEncrypt("demo124")));
    }
}
