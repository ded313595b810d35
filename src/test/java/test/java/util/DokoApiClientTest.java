/*
 * Starts a local HTTP server on the port of ApiConstants.OPENAI_BASE_URL, and each test registers
 * its own handler for /v1/chat/completions on it. Through ask, a fresh DokoApiClient sends one
 * user text, and the test waits for the listener update that echoes that text. The server is
 * created before each test and stopped after it, so handlers never carry over between tests. The
 * checks cover a normal answer with its token count and a failing status shown as an error.
 */
package test.java.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Assume;
import org.junit.Before;
import org.junit.Test;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import util.api.ApiClientUIListener;
import util.api.ApiConstants;
import util.api.DokoApiClient;

/**
 * Chat requests of DokoApiClient against a local server on OPENAI_URL (set by the surefire configuration).
 */
public class DokoApiClientTest {

    private HttpServer server;

    @Before
    public void startServer() throws IOException {
        URI base = URI.create(ApiConstants.OPENAI_BASE_URL);
        // Assume skips the test rather than failing it when the host is not localhost, so no
        // request leaves the machine.
        Assume.assumeTrue("OPENAI_URL must point at localhost", "localhost".equals(base.getHost()));
        // The URL needs an explicit port, because URI.getPort returns -1 without one and
        // InetSocketAddress rejects that.
        server = HttpServer.create(new InetSocketAddress("localhost", base.getPort()), 0);
        server.start();
    }

    @After
    public void stopServer() {
        // Stays null when the Assume check skipped the test before the server was created, and
        // @After still runs in that case.
        if (server != null) server.stop(0);
    }

    /** Sends the user's text, shows the answer computed from the request and its token count. */
    @Test
    public void testChatAnswerAndTokensReachListener() throws Exception {
        server.createContext("/v1/chat/completions", ex -> {
            JSONArray messages = new JSONObject(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).getJSONArray("messages");
            // The last user message wins: for messages [system, user "A", user "B"] the answer is
            // built from "B".
            String last = null;
            for (int i = 0; i < messages.length(); i++) {
                if (messages.getJSONObject(i).getString("role").equals("user")) last = messages.getJSONObject(i).getString("content");
            }
            JSONObject message = new JSONObject().put("role", "assistant").put("content", "Antwort auf " + last);
            // Answers 401 unless the request carries a Bearer authorization, so a passing test
            // also shows that the client sends one.
            reply(ex.getRequestHeaders().getFirst("Authorization").startsWith("Bearer ") ? 200 : 401, ex,
                    new JSONObject().put("choices", new JSONArray().put(new JSONObject().put("message", message)))
                            .put("usage", new JSONObject().put("total_tokens", 7)).toString());
        });

        Object[] update = ask("Wer gibt?");

        assertNotNull("no answer shown", update);
        assertEquals("Antwort auf Wer gibt?", update[1]);
        // The 7 comes from usage.total_tokens in the stubbed reply.
        assertEquals(7, update[2]);
        assertFalse((Boolean) update[3]);
    }

    /** A non-200 reply is shown as an error naming the status. */
    @Test
    public void testNon200ReplyShownAsError() throws Exception {
        server.createContext("/v1/chat/completions", ex -> {
            ex.getRequestBody().readAllBytes();
            reply(500, ex, "{\"error\":{\"message\":\"kaputt\"}}");
        });

        Object[] update = ask("Hallo?");

        assertNotNull("no error shown", update);
        assertTrue((Boolean) update[3]);
        // The shown text is the assertion message, so a failure prints what was actually
        // displayed.
        assertTrue(String.valueOf(update[1]), ((String) update[1]).contains("500"));
    }

    /** Sends the text through DokoApiClient and returns the listener update for it (userInput, response, tokens, isError). */
    private static Object[] ask(String text) throws InterruptedException {
        BlockingQueue<Object[]> updates = new LinkedBlockingQueue<>();
        DokoApiClient client = new DokoApiClient();
        client.addUIListener(new ApiClientUIListener() {
            public void displayUpdate(String userInput, String apiResponse, int tokens, boolean isError) {
                // Only updates that echo this exact text are queued, and any others are ignored.
                if (text.equals(userInput)) updates.add(new Object[] {userInput, apiResponse, tokens, isError});
            }
            public void resetInputField() { }
            public void showWaitingState() { }
            public void hideWaitingState() { }
        });
        client.sendUserRequest(text);
        // Returns null if no update arrives within 10 seconds, which the callers' assertNotNull
        // reports.
        return updates.poll(10, TimeUnit.SECONDS);
    }

    private static void reply(int code, HttpExchange ex, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        // The length is fixed here, so the body written below must be exactly bytes.length long,
        // and closing the stream completes the exchange.
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }
}
