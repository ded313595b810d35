/*
 * Sends one German paragraph to the OpenAITTS engine so that speech streaming can be judged by
 * ear, logging each step to the console. The text length is printed first, and speak is called
 * only if isAvailable reports the engine as usable. The test treats speak as returning before
 * playback ends, so main sleeps for 15 seconds to give playback time to run before main finishes.
 */
package test;

import util.ai.OpenAITTS;

/**
 * Debug test for OpenAITTS streaming functionality
 */
public class StreamingTTSDebugTest {
    public static void main(String[] args) {
        try {
            System.out.println("Starting StreamingTTSDebugTest...");
            
            // Test with a longer text
            String longText = "Dies ist ein Test der verbesserten Streaming-Funktionalität. " +
                             "Die Sprachausgabe sollte jetzt flüssiger sein, ohne hörbare Pausen zwischen den Chunks. " +
                             "Mit der neuen Implementierung wird der gesamte Text in einem einzigen Stream verarbeitet, " +
                             "was zu einer natürlicheren Sprachausgabe führt.";
            
            // length counts UTF-16 characters, so each umlaut in the text counts as one character.
            System.out.println("Text length: " + longText.length() + " characters");
            
            // Create an instance of OpenAITTS
            System.out.println("Creating OpenAITTS instance...");
            OpenAITTS tts = new OpenAITTS();
            
            // Check if TTS is available before calling speak
            if (tts.isAvailable()) {
                System.out.println("Calling tts.speak() asynchronously...");
                tts.speak(longText);
                System.out.println("tts.speak() returned. Async processing should be running.");

                // Keep the test running to allow the async processing to finish
                System.out.println("Waiting for a few seconds to allow async processing...");
                Thread.sleep(15000);
                System.out.println("Finished waiting.");

            } else {
                System.out.println("TTS Engine not available (e.g., missing API key). Skipping speak call.");
            }
            System.out.println("StreamingTTSDebugTest completed (call initiated).");
        } catch (Exception e) {
            // Exceptions are printed here, including an InterruptedException from the sleep, and
            // main returns normally.
            System.err.println("Error in StreamingTTSDebugTest: " + e.getMessage());
            e.printStackTrace();
        }
    }
}
