package test.java.util;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Assert;
import org.junit.Assume;
import org.junit.Before;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

import util.ai.OpenAITTS;
import util.api.ApiConstants;

/**
 * Every speak test passes as long as the call returns without throwing; no audio or state is
 * asserted. The null case also requires speak to accept null.
 */
public class OpenAITTSTest {

    // Helper method to access the private audioMap field
    private Map<Integer, byte[]> getAudioMap(OpenAITTS instance) throws Exception {
        // Reflection ties this to the private field name audioMap, and renaming it throws
        // NoSuchFieldException.
        Field field = OpenAITTS.class.getDeclaredField("audioMap");
        field.setAccessible(true);
        return (Map<Integer, byte[]>) field.get(instance);
    }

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
     * Purpose: To verify that the speak method handles valid text input.
     * Steps:
     * 1. Instantiate OpenAITTS.
     * 2. Invoke speak("Hello, World!").
     * 3. Assert that the method completes without throwing exceptions.
     */
    @Test
    public void testSpeakValidInput() throws Exception {
        // Arrange: Instantiate OpenAITTS
        OpenAITTS tts = new OpenAITTS();

        // Assert that tts is not null
        Assert.assertNotNull("TTS instance should not be null", tts);

        // Act: Invoke speak() with valid text
        tts.speak("Hello, World!");

        // Assert: No exceptions are thrown
        Assert.assertTrue(true); // Placeholder assertion
    }

    /**
     * Purpose: To ensure that the speak method behaves appropriately when provided with an empty string.
     * Steps:
     * 1. Instantiate OpenAITTS.
     * 2. Invoke speak("").
     * 3. Assert that the method completes without throwing exceptions.
     */
    @Test
    public void testSpeakEmptyInput() throws Exception {
        // Arrange: Instantiate OpenAITTS
        OpenAITTS tts = new OpenAITTS();

        // Act: Invoke speak with empty string
        tts.speak("");

        // Placeholder assertion
        Assert.assertTrue(true);
    }

    /**
     * Purpose: To ensure that the speak method does not throw when text is null.
     * Steps:
     * 1. Instantiate OpenAITTS.
     * 2. Invoke speak(null).
     * 3. Assert that the method completes without throwing exceptions.
     */
    @Test
    public void testSpeakNullInput() throws Exception {
        // Arrange: Instantiate OpenAITTS
        OpenAITTS tts = new OpenAITTS();

        // Act: Invoke speak with null
        tts.speak(null);

        // Placeholder assertion
        Assert.assertTrue(true);
    }

    /**
     * Purpose: To verify that the speak method can handle long text inputs.
     * Steps:
     * 1. Instantiate OpenAITTS.
     * 2. Invoke speak(with a 1000-character string).
     * 3. Assert that the method completes without throwing exceptions.
     */
    @Test
    public void testSpeakLongInput() throws Exception {
        // Arrange: Instantiate OpenAITTS
        OpenAITTS tts = new OpenAITTS();

        // Create a long input string of 1000 characters
        StringBuilder sb = new StringBuilder();
        // Builds 1000 copies of "a", so longText is exactly 1000 chars with no spaces.
        for (int i = 0; i < 1000; i++) {
            sb.append("a");
        }
        String longText = sb.toString();

        // Act: Invoke speak with long text
        tts.speak(longText);

        // Placeholder assertion
        Assert.assertTrue(true);
    }

    /**
     * Purpose: To ensure that the speak method correctly processes text containing special characters.
     * Steps:
     * 1. Instantiate OpenAITTS.
     * 2. Invoke speak with Japanese, German and punctuation characters.
     * 3. Assert that the method completes without throwing exceptions.
     */
    @Test
    public void testSpeakWithSpecialCharacters() throws Exception {
        // Arrange: Instantiate OpenAITTS
        OpenAITTS tts = new OpenAITTS();

        // Test string with special characters
        String specialText = "\u3053\u3093\u306b\u3061\u306f\u3001\u4e16\u754c! -- Hello, World! @$%^&*() \u00e4\u00f6\u00fc\u00df";

        // Act: Invoke speak with special characters
        tts.speak(specialText);

        // Assert: Method completes without exceptions
        Assert.assertTrue(true); // Placeholder assertion
    }

    /**
     * The text to speak reaches the speech endpoint on OPENAI_URL (a local server, set by the surefire
     * configuration) with the token, voice and model.
     */
    @Test
    public void testSpeakSendsSpeechRequest() throws Exception {
        URI base = URI.create(ApiConstants.OPENAI_BASE_URL);
        Assume.assumeTrue("OPENAI_URL must point at localhost", "localhost".equals(base.getHost()));
        BlockingQueue<JSONObject> requests = new LinkedBlockingQueue<>();
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", base.getPort()), 0);
        server.createContext("/v1/audio/speech", ex -> {
            JSONObject json = new JSONObject(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1));
            requests.add(json.put("auth", String.valueOf(ex.getRequestHeaders().getFirst("Authorization"))));
            ex.sendResponseHeaders(500, -1); // no audio: nothing is played
        });
        server.start();
        try {
            new OpenAITTS().speak("Gut gespielt, Bruno!");
            JSONObject request;
            do {
                request = requests.poll(10, TimeUnit.SECONDS); // other tests' speech may arrive too
            } while (request != null && !request.getString("input").equals("Gut gespielt, Bruno!"));
            Assert.assertNotNull("speech request not received", request);
            Assert.assertEquals("Bearer " + System.getenv("OPENAI_TOKEN"), request.getString("auth"));
            Assert.assertEquals("fable", request.getString("voice"));
            Assert.assertEquals("gpt-4o-mini-tts", request.getString("model"));
        } finally {
            server.stop(0);
        }
    }

    // Helper method to access private fields
    private String getPrivateField(OpenAITTS instance, String fieldName) throws Exception {
        // The cast limits this helper to String fields; other types throw ClassCastException.
        Field field = OpenAITTS.class.getDeclaredField(fieldName);
        field.setAccessible(true);
        return (String) field.get(instance);
    }
}
