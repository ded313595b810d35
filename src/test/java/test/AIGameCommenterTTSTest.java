package test;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import util.ai.commentgeneration.AIGameCommenter;
import util.ai.commentgeneration.GameEvent;
import util.ai.tts.DummyTTSEngine;
import util.ai.tts.TTSEngine;
import util.api.DokoApiClient;

/**
 * A test class for verifying that AIGameCommenter uses the TTS system
 * and displays comments in the history frame.
 */
public class AIGameCommenterTTSTest {
    /**
     * Checks that a generated comment reaches TTS and the history frame. Exceptions are only
     * printed, so main always returns normally.
     */
    public static void main(String[] args) {
        try {
            System.out.println("Starting AIGameCommenterTTSTest...");

            // Initialize AIGameCommenter with a dummy TTS engine
            System.out.println("Initializing AIGameCommenter instance...");
            TTSEngine dummyTtsEngine = new DummyTTSEngine(); // Use DummyTTSEngine for testing
            DokoApiClient apiClient = new DokoApiClient(); // Need API client for AIGameCommenter
            
            // Reset the instance to ensure it's created with our dummy TTS engine
            resetSingletonInstance();
            
            // Create the singleton instance with our dummy TTS engine and API client
            AIGameCommenter commenter = AIGameCommenter.getInstance(dummyTtsEngine, apiClient);
            System.out.println("AIGameCommenter instance obtained and initialized.");
            
            // Ensure it's enabled
            if (!commenter.isEnabled()) {
                System.out.println("Enabling AIGameCommenter...");
                // Uses the setter rather than toggleEnabled, so the commenter ends up enabled
                // whatever its prior state.
                commenter.setEnabled(true);
            }
            
            // Ensure EVERY_GAME event is enabled
            if (!commenter.getActiveEvents().contains(GameEvent.EVERY_GAME)) {
                System.out.println("Enabling EVERY_GAME event...");
                // Toggling is guarded by the membership check, because toggling an already active
                // event would deactivate it.
                commenter.toggleEvent(GameEvent.EVERY_GAME);
            }
            
            // Show the history frame to see if comments appear
            System.out.println("Showing history frame...");
            commenter.showHistoryFrame();
            
            // Sleep briefly to ensure UI is up
            Thread.sleep(1000);
            
            // Generate a test comment
            System.out.println("Generating test comment...");
            // The private no-argument method is called by reflection. Failures inside it arrive as
            // InvocationTargetException, whose getMessage is usually null, so the stack trace
            // carries the cause.
            Method generateTestCommentMethod = AIGameCommenter.class.getDeclaredMethod("generateTestComment");
            generateTestCommentMethod.setAccessible(true);
            generateTestCommentMethod.invoke(commenter);
            
            // Wait for TTS playback
            System.out.println("Waiting for TTS playback to complete...");
            // This is a fixed 15-second wait; nothing checks whether playback actually finished.
            Thread.sleep(15000);
            
            // Clean up
            System.out.println("Hiding history frame...");
            commenter.hideHistoryFrame();
            
            System.out.println("AIGameCommenterTTSTest completed successfully.");
            
        } catch (Exception e) {
            System.err.println("Error in AIGameCommenterTTSTest: " + e.getMessage());
            e.printStackTrace();
        }
    }
    
    /**
     * Resets the singleton instance for testing.
     */
    private static void resetSingletonInstance() throws Exception {
        Field instanceField = AIGameCommenter.class.getDeclaredField("instance");
        instanceField.setAccessible(true);
        instanceField.set(null, null);
    }
}
