package util.ai.commentgeneration;

/**
 * Interface für Komponenten, die Zustandsänderungen des AIGameCommenter überwachen möchten.
 * Klassen, die dieses Interface implementieren, können sich als Listener registrieren
 * und werden über bestimmte Ereignisse informiert.
 */
public interface AIGameCommenterListener {

    /**
     * Wird aufgerufen, wenn sich der Aktivierungszustand des Kommentators ändert.
     *
     * @param enabled true, wenn der Kommentator jetzt aktiviert ist, false, wenn er deaktiviert wurde
     */
    void onCommenterStateChanged(boolean enabled);

    /**
     * Wird aufgerufen, wenn der Timer-Zustand sich ändert (Start/Ende der Verzögerung vor der Analyse).
     *
     * @param active true, wenn der Timer aktiv ist und gezählt wird, false, wenn inaktiv
     */
    void onCommenterTimerStateChanged(boolean active);
}
