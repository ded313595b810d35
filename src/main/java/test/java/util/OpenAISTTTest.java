package test.java.util;

import org.junit.Assert;
import org.junit.Test;

import util.ai.OpenAISTT;

public class OpenAISTTTest {

    @Test
    public void testCalculateRMSLevelSilence() {
        byte[] silence = new byte[100]; // All zeros
        // The second argument is the count of bytes measured, not always the buffer length.
        double rms = OpenAISTT.calculateRMSLevel(silence, silence.length);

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
     * A count of zero must give NaN, not an exception and not 0.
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
}
