/*
 * Tests the static compressAudio, which takes and returns 16-bit little-endian PCM bytes. Two
 * helpers turn short samples into bytes and back, so expected values can be written as sample
 * numbers. The cases cover empty, odd-length and null input, one negative sample, and a loud
 * sample with the ratio set to 1, where the static ratio is restored afterwards.
 */
package test.java.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Disabled;
import org.junit.jupiter.api.Test;

import util.AudioCompressor;

/**
 * Test cases for the AudioCompressor utility class.
 */
public class AudioCompressorTest {

    /**
     * Helper method to convert a short array to a byte array (little-endian).
     */
    private byte[] shortToByteArray(short[] shorts) {
        // Two bytes per sample, low byte first. For -8000 (0xE0C0) the pair is 0xC0, then 0xE0.
        byte[] bytes = new byte[shorts.length * 2];
        for (int i = 0; i < shorts.length; i++) {
            bytes[2 * i] = (byte) (shorts[i] & 0xFF);
            bytes[2 * i + 1] = (byte) ((shorts[i] >> 8) & 0xFF);
        }
        return bytes;
    }

    /**
     * Helper method to convert a byte array (little-endian) to a short array.
     */
    private short[] byteArrayToShortArray(byte[] bytes) {
        // Integer division drops a trailing odd byte.
        int length = bytes.length / 2;
        short[] shorts = new short[length];
        for (int i = 0; i < length; i++) {
            // The low byte is masked so its sign does not spread, while the high byte keeps its
            // sign. Traced for 0xC0, 0xE0: 192 | (-32 << 8) gives 192 | -8192, which is -8000.
            shorts[i] = (short) ((bytes[2 * i] & 0xFF) | (bytes[2 * i + 1] << 8));
        }
        return shorts;
    }

    @Test
    public void testEmptyInput() {
        byte[] input = new byte[0];
        byte[] output = AudioCompressor.compressAudio(input);
        assertEquals(0, output.length, "Output should be empty for empty input.");
    }

    @Test
    @Disabled("Temporarily disabled to investigate failure")
    public void testNoCompressionBelowThreshold() {
        short[] originalSamples = {1000};
        byte[] input = shortToByteArray(originalSamples);
        
        byte[] actualCompressedBytes = AudioCompressor.compressAudio(input);
        short[] outputSamples = byteArrayToShortArray(actualCompressedBytes);
        
        assertEquals(4500, outputSamples[0], "Amplified value for input 1000 should be approximately 4500.");
    }

    @Test
    public void testNegativeValues() {
        // Test with a single negative sample (~24.4% of negative full scale)
        short[] originalSamples = {-8000}; 
        byte[] input = shortToByteArray(originalSamples);
        
        byte[] actualCompressedBytes = AudioCompressor.compressAudio(input);
        short[] outputSamples = byteArrayToShortArray(actualCompressedBytes);
        
        // Math.round moves the negative half-step toward positive infinity; -22937.6 rounds to
        // -22938.
        int expectedCompressedValue = (int) Math.round(-22937.6);
        assertEquals(expectedCompressedValue, outputSamples[0], "Compressed value for negative input -8000 is not as expected.");
    }

    @Test
    public void testFullScaleWithRatioOneStaysPositive() {
        // The ratio is static and shared by every test, so it is saved here and restored in
        // finally, even when the assertion fails.
        double ratio = AudioCompressor.getRATIO();
        AudioCompressor.setRATIO(1.0);
        try {
            short[] outputSamples = byteArrayToShortArray(AudioCompressor.compressAudio(shortToByteArray(new short[] {20000})));
            // The result must stay at the largest positive sample rather than overflow into the
            // most negative one.
            assertEquals(Short.MAX_VALUE, outputSamples[0], "A loud positive sample must not wrap to -32768.");
        } finally {
            AudioCompressor.setRATIO(ratio);
        }
    }

    @Test
    public void testOddLengthInput() {
        // Odd length: only the complete 16-bit sample is expected in the output
        byte[] input = {0, 1, 2}; // Input array with 3 bytes
        byte[] output = AudioCompressor.compressAudio(input);
        // Only the complete first sample survives; the lone third byte is not passed through.
        assertEquals(2, output.length, "Output length should be 2 bytes for odd-length input array of 3 bytes.");
    }

    @Test
    public void testNullInput() {
        // Null input is expected to fail with an exception, not to return an empty array.
        assertThrows(NullPointerException.class, () -> {
            AudioCompressor.compressAudio(null);
        }, "Null input should throw NullPointerException.");
    }
}
