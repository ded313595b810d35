/*
 * Plays a longer German paragraph through OpenAITTS as a listening check that speech stays
 * continuous over a long input. The engine is created and checked with isAvailable, and only then
 * given the text. When the engine is unavailable, the run just prints a notice. The final message
 * is printed in both cases and only means the call was started, not that playback succeeded.
 */
package test;

import util.ai.OpenAITTS;

/**
 * Simple test class for the streaming TTS functionality.
 */
public class StreamingTTSTest {
    public static void main(String[] args) {
        try {
            System.out.println("Starting StreamingTTSTest...");
            
            // Test with a longer text
            String longText = "Dies ist ein langer Text, um die neue Streaming-Funktionalität zu testen. " +
                             "Die Sprachausgabe sollte jetzt flüssiger sein, ohne hörbare Pausen zwischen den Chunks. " +
                             "Früher wurde der Text in separate Chunks aufgeteilt, was zu stockender Sprachausgabe führte. " +
                             "Mit der neuen Implementierung wird der gesamte Text in einem einzigen Stream verarbeitet, " +
                             "was zu einer natürlicheren Sprachausgabe führt. " +
                             "Dieser Test sollte zeigen, dass die Sprachausgabe jetzt kontinuierlich ist, " +
                             "selbst bei längeren Texten wie diesem. " +
                             "Die Verbesserung sollte besonders bei längeren Kommentaren des AIGameCommenter deutlich sein.";
            
            // Create the TTS engine
            System.out.println("Creating OpenAITTS instance...");
            OpenAITTS tts = new OpenAITTS();

            if (tts.isAvailable()) {
                // Play the test text (async call)
                System.out.println("Calling tts.speak() asynchronously...");
                tts.speak(longText);
                System.out.println("tts.speak() returned. Async processing should be running.");

                // Keep the test running to allow the async processing to finish
                System.out.println("Waiting for a while to allow async processing...");
                // The wait is twenty seconds, five more than the debug test, because this text is
                // roughly twice as long. If playback needs longer than the wait, main still ends
                // once the sleep is over.
                Thread.sleep(20000);
                System.out.println("Finished waiting.");
                
            } else {
                System.out.println("TTS Engine not available (e.g., missing API key). Skipping speak call.");
            }
            System.out.println("StreamingTTSTest completed (call initiated).");
            
        } catch (Exception e) {
            // Exceptions are printed here, including an interrupted sleep, and main returns
            // normally.
            System.err.println("Error in StreamingTTSTest: " + e.getMessage());
            e.printStackTrace();
        }
    }
}
