/*
 * Checks the static RMS level helper on small byte buffers, then drives the private transcribe
 * method end to end. A local HTTP server answers as the transcription endpoint, and a mocked
 * Center, written into its static instance field, exposes a real JTextField and a mocked chat
 * client. The order matters: stub the mocks, inject the singleton, start the server, transcribe,
 * drain the event queue, assert. Afterwards the finally block resets the singleton and stops the
 * server.
 */
package test.java.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.Assert;
import org.junit.Assume;
import org.junit.Test;
import org.mockito.Mockito;

import com.sun.net.httpserver.HttpServer;

import util.ai.OpenAISTT;
import util.api.ApiConstants;
import util.api.DokoApiClient;
import view.Center;
import view.DokoApiPanel;

public class OpenAISTTTest {

    @Test
    public void testCalculateRMSLevelSilence() {
        byte[] silence = new byte[100]; // All zeros
        double rms = OpenAISTT.calculateRMSLevel(silence, silence.length);

        // An all-zero buffer is expected to give 0.5, the same value as the constant buffer of
        // tens below.
        Assert.assertEquals(0.5, rms, 0.0001);
    }

    @Test
    public void testCalculateRMSLevelConstant() {
        // Prepare data
        byte[] data = {10, 10, 10, 10};

        // Calculate RMS
        double rms = OpenAISTT.calculateRMSLevel(data, data.length);

        // Assert
        Assert.assertEquals(0.5, rms, 0.0001);
    }

    /**
     * {1, 2, 3, 4} is expected near 1.61803 within 0.001, above the 0.5 of both flat buffers.
     */
    @Test
    public void testCalculateRMSLevelVarying() {
        // Prepare data
        byte[] data = {1, 2, 3, 4};

        // Calculate RMS
        double rms = OpenAISTT.calculateRMSLevel(data, data.length);

        // Assert
        Assert.assertEquals(1.61803, rms, 0.001);
    }

    /**
     * With bytesRead 0 the expected result is NaN rather than 0 or an exception, so callers that
     * need a number must not pass zero.
     */
    @Test
    public void testCalculateRMSLevelZeroBytesRead() {
        // Prepare data
        byte[] data = {1, 2, 3};

        // Calculate RMS with bytesRead = 0
        double rms = OpenAISTT.calculateRMSLevel(data, 0);

        // Assert
        Assert.assertTrue("Expected NaN when bytesRead is zero", Double.isNaN(rms));
    }

    /**
     * The recorded WAV goes as multipart part "file" to the transcription endpoint on OPENAI_URL (a local
     * server, set by the surefire configuration); the returned text is put into the chat input and sent.
     */
    @Test
    public void testTranscribeSendsWavAndPassesTextToChat() throws Exception {
        URI base = URI.create(ApiConstants.OPENAI_BASE_URL);
        // Assume skips the test rather than failing it when the configured host is not localhost,
        // so no request leaves the machine.
        Assume.assumeTrue("OPENAI_URL must point at localhost", "localhost".equals(base.getHost()));
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", base.getPort()), 0);
        server.createContext("/v1/audio/transcriptions", ex -> {
            // ISO-8859-1 maps each byte to one char, so the binary WAV bytes survive and the RIFF
            // header can be found with contains.
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
            // The reply text differs when the part name, the file name or the RIFF header is
            // missing, so a wrong upload shows up as an assertion failure on the text.
            boolean wav = body.contains("name=\"file\"; filename=\"audio.wav\"") && body.contains("RIFF");
            byte[] reply = ("{\"text\": \"" + (wav ? "WAV erhalten" : "kein WAV") + "\"}").getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, reply.length);
            ex.getResponseBody().write(reply);
            ex.close();
        });
        // A Center without its constructor: the real one needs a screen.
        Center center = Mockito.mock(Center.class);
        DokoApiPanel panel = Mockito.mock(DokoApiPanel.class);
        DokoApiClient chat = Mockito.mock(DokoApiClient.class);
        JTextField input = new JTextField();
        Mockito.when(center.getDokoApiPanel()).thenReturn(panel);
        Mockito.when(panel.getInputField()).thenReturn(input);
        Mockito.when(center.getDokoApiClientLogic()).thenReturn(chat);
        // Code that reads Center's singleton now gets the mock; this must happen before transcribe
        // runs.
        Field instance = Center.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, center);
        server.start();
        try {
            // 24000 Hz, 16-bit, mono, signed, little-endian: one frame is 2 bytes, so 4800 bytes
            // are 2400 frames, or 0.1 seconds of silence.
            AudioFormat format = new AudioFormat(24000, 16, 1, true, false);
            ByteArrayOutputStream wav = new ByteArrayOutputStream();
            AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(new byte[4800]), format, 2400),
                    AudioFileFormat.Type.WAVE, wav);
            Method transcribe = OpenAISTT.class.getDeclaredMethod("transcribe", byte[].class);
            transcribe.setAccessible(true);
            // The cast makes the byte array the single argument of the reflective call.
            transcribe.invoke(new OpenAISTT(), (Object) wav.toByteArray());
            // invokeAndWait returns only after the tasks queued before this empty one have run.
            SwingUtilities.invokeAndWait(() -> { }); // the text is handed over on the event thread

            Assert.assertEquals("WAV erhalten", input.getText());
            // verify defaults to exactly one call with this text.
            Mockito.verify(chat).sendUserRequest("WAV erhalten");
        } finally {
            // Clearing the static keeps later tests from seeing the mock, even when an assertion
            // above failed.
            instance.set(null, null);
            // Stopping with no delay frees the port for the next test that binds it.
            server.stop(0);
        }
    }
}
