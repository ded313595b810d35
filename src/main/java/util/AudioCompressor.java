package util;

import lombok.Getter;
import lombok.Setter;

/**
 * Compresses 16-bit little-endian PCM in place of a copy. Each sample is normalized, amplified by
 * GAIN, clipped to [-1, 1], then reduced above THRESHOLD by RATIO.
 */
public class AudioCompressor {
    @Getter
    @Setter
    private static double THRESHOLD = 0.4; // Threshold level (in the scale 0 to 1)
    @Getter
    @Setter
    private static double RATIO = 2.0; // Compression ratio (e.g., 2 means 2:1)
    @Getter
    @Setter
    private static double GAIN = 4.5;

    public static byte[] compressAudio(byte[] audioData) {
        short[] audioSamples = byteArrayToShortArray(audioData);

        for (int i = 0; i < audioSamples.length; i++) {
            double sample = audioSamples[i] / 32768.0; // Normalize to [-1, 1]
            // Amplify and clip to [-1, 1]
            sample *= GAIN;
            // Clipping before compression keeps the curve's input within [-1, 1]. With the
            // defaults a sample of 0.2 becomes 0.9 after gain and 0.4 + (0.9 - 0.4) / 2 = 0.65
            // after compression.
            if(sample > 1) {
                sample  = 1;
            } else if(sample < -1) {
                sample = -1;
            }
            // Apply compression if the sample absolute value exceeds the threshold
            if (Math.abs(sample) > THRESHOLD) {
                // Compress the signal
                double compressed = THRESHOLD + ((Math.abs(sample) - THRESHOLD) / RATIO);
                sample = Math.copySign(compressed, sample); // Retain the original sign of the sample
            }
            
            // Convert back to short (1.0 gives 32767, not a wrapped -32768) and store in the audio array
            audioSamples[i] = (short) Math.min(Short.MAX_VALUE, Math.round(sample * 32768.0));
        }

        return shortArrayToByteArray(audioSamples);
    }

    private static short[] byteArrayToShortArray(byte[] byteArray) {
        short[] shortArray = new short[byteArray.length / 2];
        for (int i = 0; i < shortArray.length; i++) {
            // The low byte is masked with 0xFF so its sign bit does not spread; the high byte
            // supplies the sample's sign. A trailing odd byte is dropped.
            shortArray[i] = (short) (byteArray[2 * i] & 0xFF | byteArray[2 * i + 1] << 8);
        }
        return shortArray;
    }

    private static byte[] shortArrayToByteArray(short[] shortArray) {
        byte[] byteArray = new byte[shortArray.length * 2];
        for (int i = 0; i < shortArray.length; i++) {
            byteArray[2 * i] = (byte) (shortArray[i] & 0xFF);
            byteArray[2 * i + 1] = (byte) ((shortArray[i] >> 8) & 0xFF);
        }
        return byteArray;
    }
}
