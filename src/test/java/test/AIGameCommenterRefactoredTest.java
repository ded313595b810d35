/*
 * Runs a console smoke test of the commenter without assertions. It clears the singleton so a
 * fresh instance is built from a dummy speech engine and an API client, then reads and flips the
 * enabled flag, the comment mode and one event. Next it adds one history entry through reflection
 * and opens the history window for a visual check. Each check prints the observed value next to
 * the expected one, so the result has to be read from the output. Any exception ends the run early
 * and is printed rather than rethrown.
 */
package test;

import java.lang.reflect.Field;
import java.util.List;

import util.ai.commentgeneration.AIGameCommenter;
import util.ai.commentgeneration.CommentEntry;
import util.ai.commentgeneration.CommentHistoryManager;
import util.ai.commentgeneration.GameEvent;
import util.ai.tts.DummyTTSEngine;
import util.ai.tts.TTSEngine;
import util.api.DokoApiClient;

/**
 * Test class for the refactored AIGameCommenter.
 */
public class AIGameCommenterRefactoredTest {
    
    public static void main(String[] args) {
        try {
            System.out.println("Starting AIGameCommenterRefactoredTest...");

            // Initialize AIGameCommenter with dummy TTS engine and API client
            System.out.println("Initializing AIGameCommenter instance...");
            TTSEngine dummyTtsEngine = new DummyTTSEngine();
            // The reset below must run before getInstance, so that getInstance does not hand back
            // an instance created earlier in this JVM with other collaborators.
            DokoApiClient apiClient = new DokoApiClient();
            
            // Reset the instance to ensure it's created with our dummy TTS engine
            resetSingletonInstance();
            
            // Create the singleton instance with our dummy TTS engine and API client
            AIGameCommenter commenter = AIGameCommenter.getInstance(dummyTtsEngine, apiClient);
            System.out.println("AIGameCommenter instance obtained and initialized: " + commenter);
            
            // Test basic properties
            System.out.println("\nTesting basic properties...");
            System.out.println("Enabled: " + commenter.isEnabled());
            System.out.println("Comment mode: " + commenter.getCommentMode());
            System.out.println("Comment length: " + commenter.getCommentLength());
            // Whether every game is commented is read as membership of EVERY_GAME in the active
            // event set, not from a separate flag.
            System.out.println("Comment every game: " + commenter.getActiveEventsSet().contains(GameEvent.EVERY_GAME));
            
            // Test toggle enabled
            System.out.println("\nTesting toggling enabled state...");
            boolean initialState = commenter.isEnabled();
            commenter.toggleEnabled();
            // The expected value is computed from the state read before the first toggle, and the
            // second toggle should bring the flag back to that state, so the run leaves it as it
            // found it.
            System.out.println("After toggle, enabled: " + commenter.isEnabled() + " (should be " + !initialState + ")");
            commenter.toggleEnabled();
            System.out.println("After second toggle, enabled: " + commenter.isEnabled() + " (should be " + initialState + ")");
            
            // Test cycle comment mode
            System.out.println("\nTesting cycling comment modes...");
            AIGameCommenter.CommentMode initialMode = commenter.getCommentMode();
            System.out.println("Initial mode: " + initialMode);
            commenter.cycleCommentMode();
            // Only one cycle is done, so the check only expects a mode different from the starting
            // one, not a particular next mode.
            System.out.println("After cycle, mode: " + commenter.getCommentMode() + " (should be different from " + initialMode + ")");
            
            // Test toggle event
            System.out.println("\nTesting toggling events...");
            GameEvent event = GameEvent.EVERY_GAME;
            // Unlike the mode check, this reads the state from the GameEvent constant itself
            // rather than from the commenter, so the expected flip only shows if toggleEvent
            // changes what that shared constant reports.
            boolean initialEventState = event.isEnabled();
            System.out.println("Initial state of " + event + ": " + initialEventState);
            commenter.toggleEvent(event);
            System.out.println("After toggle, state of " + event + ": " + event.isEnabled() + " (should be " + !initialEventState + ")");
            commenter.toggleEvent(event);
            System.out.println("After second toggle, state of " + event + ": " + event.isEnabled() + " (should be " + initialEventState + ")");
            
            // Test adding to history
            System.out.println("\nTesting adding to history...");
            Field historyManagerField = AIGameCommenter.class.getDeclaredField("historyManager");
            historyManagerField.setAccessible(true);
            CommentHistoryManager historyManager = (CommentHistoryManager) historyManagerField.get(commenter);
            
            // The private list is read directly because the check needs the count before and after
            // the add. The later size call reads this same list object, so it sees the new entry
            // only if addToHistory adds to that list rather than replacing it.
            Field historyListField = CommentHistoryManager.class.getDeclaredField("commentHistory");
            historyListField.setAccessible(true);
            List<CommentEntry> internalHistory = (List<CommentEntry>) historyListField.get(historyManager);
            
            int initialHistorySize = internalHistory.size();
            System.out.println("Initial history size: " + initialHistorySize);
            historyManager.addToHistory("Test comment from refactored test", false);
            System.out.println("After adding comment, history size: " + internalHistory.size() + " (should be " + (initialHistorySize + 1) + ")");
            
            System.out.println("\nShowing history frame...");
            commenter.showHistoryFrame();
            System.out.println("History frame should now be visible");

            System.out.println("\nTest completed. Please check if the comment history window is displayed correctly.");
            System.out.println("The window should show the test comment we added.");
            System.out.println("You can close the window when you're done.");

        } catch (Exception e) {
            // Any failure ends the test here with a message and a stack trace, including a
            // NoSuchFieldException from a renamed private field, and main then returns normally.
            System.err.println("Error in AIGameCommenterRefactoredTest: " + e.getMessage());
            e.printStackTrace();
        }
    }
    
    /**
     * Resets the singleton instance for testing.
     */
    private static void resetSingletonInstance() throws Exception {
        // The static field named instance can only be cleared through reflection, and passing null
        // as the target is how a static field is set; if the field is renamed, getDeclaredField
        // throws and main stops in its catch block.
        Field instanceField = AIGameCommenter.class.getDeclaredField("instance");
        instanceField.setAccessible(true);
        instanceField.set(null, null);
    }
}
