package test.java.util;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.json.JSONObject;
import org.junit.Assert;
import org.junit.Assume;
import org.junit.Before;
import org.junit.Test;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import util.ai.OpenAITTS;
import util.api.ApiConstants;

/**
 * speak() sends its text to the speech endpoint on OPENAI_URL (a local server, set by the surefire
 * configuration). The server answers without audio, so nothing is played.
 */
public class OpenAITTSTest {

    @Before
    public void setUp() {
        // Set a dummy API key via reflection when no token is in the environment
        if (System.getenv("OPENAI_TOKEN") == null) {
            try {
                Field apiKeyField = OpenAITTS.class.getDeclaredField("API_KEY");
                apiKeyField.setAccessible(true);
                // Passing null as the target needs API_KEY to be static. A failed write, such as
                // on a final field, is only printed, and the tests still run.
                apiKeyField.set(null, "test_api_key");
            } catch (Exception e) {
                System.err.println("Failed to set API key for testing: " + e.getMessage());
            }
        }
    }

    /**
     * Starts the local speech endpoint; each request body, with its Authorization header under
     * "auth", lands in requests. The answer is 500: no audio, nothing is played.
     */
    private static HttpServer startSpeechServer(BlockingQueue<JSONObject> requests) throws IOException {
        return startChunkServer(ex -> {
            requests.add(requestJson(ex).put("auth", String.valueOf(ex.getRequestHeaders().getFirst("Authorization"))));
            ex.sendResponseHeaders(500, -1);
        });
    }

    /**
     * The text to speak, letters outside Latin-1 included, reaches the speech endpoint with the
     * token, voice and model.
     */
    @Test
    public void testSpeakSendsSpeechRequest() throws Exception {
        BlockingQueue<JSONObject> requests = new LinkedBlockingQueue<>();
        HttpServer server = startSpeechServer(requests);
        try {
            new OpenAITTS().speak("Gut gespielt, Łukasz!");
            JSONObject request;
            do {
                request = requests.poll(10, TimeUnit.SECONDS); // other tests' speech may arrive too
            } while (request != null && !request.getString("input").equals("Gut gespielt, Łukasz!"));
            Assert.assertNotNull("speech request not received", request);
            Assert.assertEquals("Bearer " + System.getenv("OPENAI_TOKEN"), request.getString("auth"));
            Assert.assertEquals("fable", request.getString("voice"));
            Assert.assertEquals("gpt-4o-mini-tts", request.getString("model"));
        } finally {
            server.stop(0);
        }
    }

    /**
     * Null and blank text are not sent.
     */
    @Test
    public void testSpeakBlankTextSendsNothing() throws Exception {
        BlockingQueue<JSONObject> requests = new LinkedBlockingQueue<>();
        HttpServer server = startSpeechServer(requests);
        try {
            OpenAITTS tts = new OpenAITTS();
            tts.speak(null);
            tts.speak("  ");
            Assert.assertNull("no speech request expected", requests.poll(1, TimeUnit.SECONDS));
        } finally {
            server.stop(0);
        }
    }

    /**
     * Umlauts and ß are spelled out before sending, and a text naming amara.org (what speech
     * recognition hears in silence) is replaced by a fixed line.
     */
    @Test
    public void testSpeakPreparesText() throws Exception {
        BlockingQueue<JSONObject> requests = new LinkedBlockingQueue<>();
        HttpServer server = startSpeechServer(requests);
        try {
            OpenAITTS tts = new OpenAITTS();
            tts.speak("Schöne Grüße");
            tts.speak("Untertitel im Auftrag des ZDF, 2021 - Amara.org");
            Set<String> inputs = new HashSet<>();
            for (int i = 0; i < 2; i++) {
                JSONObject request = requests.poll(10, TimeUnit.SECONDS);
                Assert.assertNotNull("speech request not received", request);
                inputs.add(request.getString("input"));
            }
            Assert.assertEquals(Set.of("Schoene Gruesse", "mmmh, einfach nur Stille? Du musst mir schon was sagen!"), inputs);
        } finally {
            server.stop(0);
        }
    }

    /**
     * A text over 300 characters is sent in chunks cut at a word border; the first chunk goes
     * out alone, and as it fails here no further chunk follows.
     */
    @Test
    public void testSpeakLongTextSendsFirstChunk() throws Exception {
        BlockingQueue<JSONObject> requests = new LinkedBlockingQueue<>();
        HttpServer server = startSpeechServer(requests);
        try {
            new OpenAITTS().speak(String.join(" ", Collections.nCopies(100, "Doppelkopf")));
            JSONObject request = requests.poll(10, TimeUnit.SECONDS);
            Assert.assertNotNull("speech request not received", request);
            // 27 words and their 26 spaces: the 296 characters before the last space in the first 300
            Assert.assertEquals(String.join(" ", Collections.nCopies(27, "Doppelkopf")), request.getString("input"));
        } finally {
            server.stop(0);
        }
    }

    /**
     * A chunk whose request fails is skipped: the chunks after it are still played and the
     * playback ends.
     */
    @Test
    public void testFailedChunkIsSkipped() throws Exception {
        HttpServer server = startChunkServer(ex -> {
            String input = requestJson(ex).getString("input");
            answer(ex, input.startsWith("Fehler") ? 500 : 200);
        });
        List<String> log = new CopyOnWriteArrayList<>();
        Handler handler = logTo(log);
        try {
            new OpenAITTS().speak(words("Anfang123") + " " + words("Fehler123") + " " + words("Endstueck"));
            Assert.assertTrue("third chunk not played", waitFor(log, "Spiele Chunk 2 von 3 ab"));
            Assert.assertTrue("playback did not end", waitFor(log, "Wiedergabe aller Chunks abgeschlossen"));
        } finally {
            Logger.getLogger(OpenAITTS.class.getName()).removeHandler(handler);
            server.stop(0);
        }
    }

    /**
     * Chunks of a long text that arrive after stop, or after a new text was given to speak, are
     * not played.
     */
    @Test
    public void testStopAndNewTextEndEarlierPlayback() throws Exception {
        CountDownLatch release = new CountDownLatch(1);
        BlockingQueue<String> waiting = new LinkedBlockingQueue<>();
        HttpServer server = startChunkServer(ex -> {
            String input = requestJson(ex).getString("input");
            if (input.startsWith("Warten")) {
                waiting.add(input);
                try {
                    release.await(10, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
            answer(ex, 200);
        });
        List<String> log = new CopyOnWriteArrayList<>();
        Handler handler = logTo(log);
        try {
            for (int i = 0; i < 2; i++) {
                log.clear();
                OpenAITTS tts = new OpenAITTS();
                tts.speak(words("Anfang123") + " " + words("Warten123"));
                Assert.assertNotNull("second chunk not requested", waiting.poll(10, TimeUnit.SECONDS));
                if (i == 0) {
                    tts.stop();
                } else {
                    tts.speak("Neuer Text");
                    release.countDown();
                }
                Assert.assertTrue("playback did not end", waitFor(log, "Wiedergabe aller Chunks abgeschlossen"));
                Assert.assertFalse("chunk of the earlier text played", log.stream().anyMatch(m -> m.startsWith("Spiele Chunk")));
            }
        } finally {
            release.countDown();
            Logger.getLogger(OpenAITTS.class.getName()).removeHandler(handler);
            server.stop(0);
        }
    }

    /** 30 words of 9 letters: exactly one chunk of 300 characters with its space. */
    private static String words(String word) {
        return String.join(" ", Collections.nCopies(30, word));
    }

    /** Starts the local speech endpoint with this handler; requests run in parallel, so one may wait while others answer. */
    private static HttpServer startChunkServer(com.sun.net.httpserver.HttpHandler speech) throws IOException {
        URI base = URI.create(ApiConstants.OPENAI_BASE_URL);
        Assume.assumeTrue("OPENAI_URL must point at localhost", "localhost".equals(base.getHost()));
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", base.getPort()), 0);
        server.createContext("/v1/audio/speech", speech);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        return server;
    }

    /** The JSON body of a speech request. */
    private static JSONObject requestJson(HttpExchange ex) throws IOException {
        return new JSONObject(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
    }

    /** 200 carries three bytes that are no MP3, so nothing is heard. */
    private static void answer(HttpExchange ex, int code) throws IOException {
        ex.sendResponseHeaders(code, code == 200 ? 3 : -1);
        if (code == 200) ex.getResponseBody().write(new byte[] {1, 2, 3});
        ex.close();
    }

    /** Collects the log messages of OpenAITTS. */
    private static Handler logTo(List<String> log) {
        Handler handler = new Handler() {
            public void publish(LogRecord record) { log.add(record.getMessage()); }
            public void flush() { }
            public void close() { }
        };
        Logger.getLogger(OpenAITTS.class.getName()).addHandler(handler);
        return handler;
    }

    /** Waits at most 10 seconds for the message. */
    private static boolean waitFor(List<String> log, String expected) throws InterruptedException {
        for (int i = 0; i < 200 && !log.contains(expected); i++) {
            Thread.sleep(50);
        }
        return log.contains(expected);
    }
}
