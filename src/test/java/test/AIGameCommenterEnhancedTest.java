package test;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.lang.reflect.Field;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import util.ai.commentgeneration.AIGameCommenter;
import util.ai.commentgeneration.CommentHistoryManager;
import util.ai.commentgeneration.GameEvent;
import util.ai.commentgeneration.PlayerProfile;
import util.ai.tts.DummyTTSEngine;
import util.ai.tts.TTSEngine;
import util.api.DokoApiClient;

/**
 * Test class for the enhanced AIGameCommenter features.
 */
public class AIGameCommenterEnhancedTest {
    
    /**
     * Drives the commenter through mode cycling, an event listing and the history UI. Any
     * exception is only printed, so main returns normally and the exit code never signals a
     * failure.
     */
    public static void main(String[] args) {
        try {
            System.out.println("Starting AIGameCommenterEnhancedTest...");
            
            // Initialize AIGameCommenter with dummy TTS engine
            System.out.println("Initializing AIGameCommenter instance...");
            TTSEngine dummyTtsEngine = new DummyTTSEngine();
            DokoApiClient apiClient = new DokoApiClient();
             
            // Reset the instance to ensure it's created with our dummy TTS engine
            resetSingletonInstance();
            
            AIGameCommenter commenter = AIGameCommenter.getInstance(dummyTtsEngine, apiClient);
            System.out.println("AIGameCommenter instance obtained and initialized.");
            
            // Ensure commenter is enabled
            if (!commenter.isEnabled()) {
                // This runs only under the isEnabled guard, because toggling a commenter that is
                // already enabled would turn it off.
                commenter.toggleEnabled();
                System.out.println("Commenter enabled: " + commenter.isEnabled());
            }
            
            // Test the comment modes
            System.out.println("\nTesting new comment modes...");
            System.out.println("Initial mode: " + commenter.getCommentMode().getDisplayName());
            
            // Cycle through the comment modes
            for (int i = 0; i < 7; i++) {
                commenter.cycleCommentMode();
                System.out.println("Cycled to mode: " + commenter.getCommentMode().getDisplayName());
            }
            
            // Test the event triggers
            System.out.println("\nTesting new game events...");
            // Reads each constant's own isEnabled flag rather than the commenter's active-event
            // set.
            for (GameEvent event : GameEvent.values()) {
                boolean enabled = event.isEnabled();
                System.out.println("Event: " + event.getDisplayName() + " - Enabled: " + enabled);
            }
            
            // Test player profile management
            System.out.println("\nTesting player profiles...");
            // TODO: This test section needs refactoring for GameStateTracker
            System.out.println("Skipping player profile test section - needs refactoring for GameStateTracker.");
            
            // Test bock information
            System.out.println("\nTesting bock information...");
            // TODO: This test section needs refactoring for GameStateTracker
            System.out.println("Skipping bock test section - needs refactoring for GameStateTracker.");
            
            // Show the history UI
            System.out.println("\nShowing enhanced UI with settings tab...");
            commenter.showHistoryFrame();
            
            // Create a small control frame that ends the test when closed
            JFrame[] frame = new JFrame[1];
            // This is queued on the event dispatch thread, so the reflection steps below can run
            // before this frame exists.
            SwingUtilities.invokeLater(() -> {
                frame[0] = new JFrame("Test Control");
                frame[0].setSize(300, 100);
                // Closing this window ends the whole JVM, which also closes the history frame.
                frame[0].setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
                frame[0].setVisible(true);
                
                // Add a window listener to exit when closed
                frame[0].addWindowListener(new WindowAdapter() {
                    @Override
                    public void windowClosing(WindowEvent e) {
                        System.out.println("Test completed.");
                        // Always exits with status 0, whatever happened earlier in main.
                        System.exit(0);
                    }
                });
            });
            
            // Add a test comment to the history
            System.out.println("\nGenerating test comment with enhanced prompt...");
            // Reads the private field by name, so renaming historyManager makes this throw
            // NoSuchFieldException, which the catch below only prints.
            Field historyManagerField = AIGameCommenter.class.getDeclaredField("historyManager");
            historyManagerField.setAccessible(true);
            CommentHistoryManager historyManager = (CommentHistoryManager) historyManagerField.get(commenter);
            // Adds the text straight to the history manager; no comment generation takes place
            // here.
            historyManager.addToHistory("Test der erweiterten Kommentarfunktionen mit Spielerprofilen und Kontextinformationen.", false);
            
        } catch (Exception e) {
            // getMessage can be null; the stack trace that follows carries the details.
            System.err.println("Error in AIGameCommenterEnhancedTest: " + e.getMessage());
            e.printStackTrace();
        }
    }
    
    /**
     * Resets the singleton instance for testing.
     */
    private static void resetSingletonInstance() throws Exception {
        // Clears the private static "instance" so the next getInstance call builds a new commenter
        // from the given arguments. The null target passed to set is accepted because the field is
        // static.
        Field instanceField = AIGameCommenter.class.getDeclaredField("instance");
        instanceField.setAccessible(true);
        instanceField.set(null, null);
    }
    
    /**
     * Creates some sample player profiles for testing.
     */
    private static void createSamplePlayerProfiles(AIGameCommenter commenter) {
        // TODO: This test section needs refactoring for GameStateTracker
        System.out.println("WARNING: createSamplePlayerProfiles needs refactoring for GameStateTracker.");
        // The profiles built here are local to this method and are discarded when the loop ends.
        String[] playerNames = {"Thomas", "Anna", "Michael", "Sarah"};
        
        for (String playerName : playerNames) {
            PlayerProfile profile = new PlayerProfile(playerName);
            
            // Add sample game results - 10 games per player
            for (int i = 0; i < 10; i++) {
                // Even values of i win, so each player gets 5 wins and 5 losses out of 10.
                boolean won = i % 2 == 0; // alternate wins and losses
                // Math.random is in [0, 1), so a win scores 20..49 points and a loss scores
                // -10..-29 points.
                int points = won ? 20 + (int)(Math.random() * 30) : -10 - (int)(Math.random() * 20);
                profile.addGameResult(points, won);
            }
            
            // Sample point history
            int startPoints = 100;
            for (int i = 0; i < 5; i++) {
                // Each step shifts the value by -20..19, so after 5 steps startPoints lies between
                // 0 and 195.
                startPoints += (int)(Math.random() * 40) - 20;
            }
        }
    }
    
    /**
     * Placeholder for adding sample bock history; only prints a warning.
     */
    private static void addSampleBockHistory(AIGameCommenter commenter) {
        System.out.println("WARNING: addSampleBockHistory needs refactoring for GameStateTracker.");
    }
    
    /**
     * Placeholder for bock trend detection; returns a fixed message.
     */
    private static String detectBockTrends(AIGameCommenter commenter) {
        System.out.println("WARNING: detectBockTrends needs refactoring for GameStateTracker.");
        return "Skipped (needs refactoring)";
    }
}
