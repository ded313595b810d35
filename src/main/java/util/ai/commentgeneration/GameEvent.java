/*
 * Lists the game events the AI commenter can react to, each with a German display name and a
 * switchable enabled flag.
 */
package util.ai.commentgeneration;

/**
 * Die Spielereignisse, die der AIGameCommenter kommentieren kann.
 */
public enum GameEvent {
    LEAD_CHANGE("Führungswechsel"),
    LOST_GAME("Verlorene Spiele"),
    HIGH_SCORE("Hohe Punktzahlen"),
    WINNING_STREAK("Gewinnstreak (3+ Spiele)"),
    EVERY_GAME("Jedes Spiel kommentieren"),
    COMEBACK("Starke Aufholjagd"),
    DRAMATIC_FALL("Dramatischer Absturz"),
    PLAYER_RIVALRY("Spieler-Rivalität"),
    PLAYER_NEMESIS("Spieler-Nemesis"),
    CLOSE_GAME("Knappes Spiel"),
    SPECIAL_GAME_TYPE("Besondere Spieltypen"),
    EXTREME_POINTS("Extreme Punktbewegung"),
    GAME_CHANGING_ROUND("Spielentscheidende Runde"),
    POINT_TREND("Punktetrend"),
    GAME_RHYTHM("Spielrhythmus"),
    BOCK_IMPACT("Bock-Einfluss"),
    LOSING_STREAK("Pechsträhne"),
    POINT_DISTRIBUTION("Punkteverteilung");

    private final String displayName;
    /**
     * The flag lives on the enum constant, so one setEnabled call affects every user of that event
     * in the JVM, and each run starts with the flag at true.
     */
    private boolean enabled = true;

    GameEvent(String displayName) {
        this.displayName = displayName;
    }

    /**
     * The display text is fixed per constant in its declaration.
     */
    public String getDisplayName() {
        return displayName;
    }

    /**
     * Returns true whatever setEnabled has stored, because every constant starts enabled.
     */
    public boolean isEnabledByDefault() {
        return true;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
