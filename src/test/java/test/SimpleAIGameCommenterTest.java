package test;

import java.lang.reflect.Field;

import util.ai.commentgeneration.AIGameCommenter;
import util.ai.commentgeneration.GameEvent;
import util.ai.tts.DummyTTSEngine;
import util.ai.tts.TTSEngine;
import util.api.DokoApiClient;

/**
 * A simplified test for basic AIGameCommenter functionality
 * that does not show any UI.
 */
public class SimpleAIGameCommenterTest {
    /**
     * Exercises toggling, mode cycling and event toggling without opening any window. Exceptions
     * are only printed.
     */
    public static void main(String[] args) {
        try {
            System.out.println("Starting SimpleAIGameCommenterTest...");
            
            // Create a dummy TTS engine
            System.out.println("Initializing AIGameCommenter instance...");
            TTSEngine dummyTtsEngine = new DummyTTSEngine(); // Use DummyTTSEngine for testing
            DokoApiClient apiClient = new DokoApiClient(); // Need API client for AIGameCommenter
            
            // Reset the instance to ensure it's created with our dummy TTS engine
            resetSingletonInstance();
            
            // Get the instance without showing UI
            AIGameCommenter commenter = AIGameCommenter.getInstance(dummyTtsEngine, apiClient);
            System.out.println("AIGameCommenter instance obtained and initialized.");
            
            // Test basic functionality without UI
            System.out.println("Initial state: " + (commenter.isEnabled() ? "enabled" : "disabled"));
            // There is no guard here and nothing restores the state, so the final state is the
            // opposite of the initial one.
            commenter.toggleEnabled();
            System.out.println("After toggle: " + (commenter.isEnabled() ? "enabled" : "disabled"));
            
            System.out.println("Initial mode: " + commenter.getCommentMode().getDisplayName());
            commenter.cycleCommentMode();
            System.out.println("After cycle: " + commenter.getCommentMode().getDisplayName());
            
            // The active set is queried again after the toggle rather than reusing the earlier
            // result.
            boolean isEventEnabled = commenter.getActiveEvents().contains(GameEvent.EVERY_GAME);
            System.out.println("'Every Game' event initially: " + (isEventEnabled ? "enabled" : "disabled"));
            commenter.toggleEvent(GameEvent.EVERY_GAME);
            isEventEnabled = commenter.getActiveEvents().contains(GameEvent.EVERY_GAME);
            System.out.println("'Every Game' event after toggle: " + (isEventEnabled ? "enabled" : "disabled"));
            
            System.out.println("SimpleAIGameCommenterTest completed successfully.");
            
        } catch (Exception e) {
            System.err.println("Error in SimpleAIGameCommenterTest: " + e.getMessage());
            e.printStackTrace();
        }
    }
    
    /**
     * Resets the singleton instance for testing.
     */
    private static void resetSingletonInstance() throws Exception {
        // Clears the private static "instance" so getInstance builds a new commenter from the
        // arguments above.
        Field instanceField = AIGameCommenter.class.getDeclaredField("instance");
        instanceField.setAccessible(true);
        instanceField.set(null, null);
    }
}
