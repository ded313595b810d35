package util.ai.commentgeneration;

import java.util.Set;

public class AIConfig {
    private final AIGameCommenter.CommentMode commentMode;
    private final int commentLength;
    private final Set<GameEvent> activeEvents;
    private final boolean isEnabled;

    // Thresholds for specific events
    private final int highScoreThreshold = 50;
    /**
     * These thresholds are fixed field values, not constructor arguments, so every AIConfig
     * carries the same numbers regardless of mode or events.
     */
    private final int streakThreshold = 3;
    private final int closeGamePointDifference = 30;
    private final int extremePointChangeThreshold = 100;
    private final int rivalryMatchThreshold = 3;
    private final int comebackMinRankDrop = 2;
    private final int fallMinRankDrop = 2;

    /**
     * Constructor for AIConfig.
     *
     * @param commentMode   The desired comment mode.
     * @param commentLength The desired comment length.
     * @param activeEvents  A set of currently active game events.
     * @param isEnabled     The overall enabled state of the commenter.
     */
    public AIConfig(AIGameCommenter.CommentMode commentMode, int commentLength, Set<GameEvent> activeEvents, boolean isEnabled) {
        this.commentMode = commentMode;
        this.commentLength = commentLength;
        // The set is kept by reference, so whoever passes it in decides whether later changes to
        // it show up here.
        this.activeEvents = activeEvents; // Set direkt übernehmen (Kopie wird im AIGameCommenter erstellt)
        this.isEnabled = isEnabled;
    }

    // --- Getters ---

    public AIGameCommenter.CommentMode getCommentMode() {
        return commentMode;
    }

    public int getCommentLength() {
        return commentLength;
    }

    /**
     * No copy is made, so a caller that changes the returned set changes this configuration's
     * view.
     */
    public Set<GameEvent> getActiveEvents() {
        // Bereits eine Kopie der Events des AIGameCommenter
        return activeEvents;
    }

    public boolean isEnabled() {
        return isEnabled;
    }

    /**
     * Checks if a specific event is currently active in the configuration.
     *
     * @param event The GameEvent to check.
     * @return true if the event is active, false otherwise.
     */
    public boolean isEventEnabled(GameEvent event) {
        // A null set means no event counts as enabled.
        return activeEvents != null && activeEvents.contains(event);
    }

    /**
     * Checks if the configuration is set to SIMPLE_GAME_REPORT mode.
     *
     * @return true if the mode is SIMPLE_GAME_REPORT.
     */
    public boolean isSimpleGameReportMode() {
        // A null mode returns false.
        return commentMode == AIGameCommenter.CommentMode.SIMPLE_GAME_REPORT;
    }


    // --- Threshold Getters ---

    public int getHighScoreThreshold() {
        return highScoreThreshold;
    }

    public int getStreakThreshold() {
        return streakThreshold;
    }

    public int getCloseGamePointDifference() {
        return closeGamePointDifference;
    }

    public int getExtremePointChangeThreshold() {
        return extremePointChangeThreshold;
    }

    public int getComebackMinRankDrop() {
        return comebackMinRankDrop;
    }

    public int getFallMinRankDrop() {
        return fallMinRankDrop;
    }

    public int getRivalryMatchThreshold() {
        return rivalryMatchThreshold;
    }
}
