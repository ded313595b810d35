package util.ai.commentgeneration.state;

import util.ai.commentgeneration.AIGameCommenter;

/**
 * Kontext für den Zustand des Kommentargenerierungssystems.
 * <p>
 * Diese Klasse hält den aktuellen Zustand (DORMANT oder ACTIVE) und
 * stellt Methoden bereit, um zwischen den Zuständen zu wechseln und
 * um bei Bedarf in den ACTIVE-Zustand zu wechseln.
 * </p>
 */
public class CommentStateContext {
    /**
     * Transitions replace the state object with the one the current state returns. They never
     * mutate it.
     */
    private CommentState currentState;
    private final AIGameCommenter commenter;

    /**
     * Konstruktor für den Kontext mit dem ursprünglichen Zustand und dem Kommentargenerator.
     *
     * @param initialState der ursprüngliche Zustand
     * @param commenter    der Kommentargenerator
     */
    public CommentStateContext(CommentState initialState, AIGameCommenter commenter) {
        this.currentState = initialState;
        this.commenter = commenter;
    }

    /**
     * Wechselt den Zustand zwischen DORMANT und ACTIVE.
     */
    public void toggle() {
        // The state decides the successor and receives the commenter to act on during the switch.
        this.currentState = currentState.toggle(commenter);
    }

    /**
     * Benachrichtigt das aktuelle (aktive) Verhalten über eine Spieländerung.
     */
    public void notifyGameChange() {
        currentState.notifyGameChange(commenter);
    }

    /**
     * Gibt zurück, ob sich das System im aktiven Zustand befindet.
     *
     * @return true, wenn das System aktiv ist
     */
    public boolean isEnabled() {
        return currentState.isEnabled();
    }

    /**
     * Stellt sicher, dass das System im ACTIVE-Zustand ist.
     * Falls nicht, erfolgt ein automatischer Wechsel.
     *
     * @return true, wenn ein Wechsel durchgeführt wurde, sonst false
     */
    public boolean ensureEnabled() {
        if (!currentState.isEnabled()) {
            // The result reflects the state before the switch. The returned state is not checked
            // for isEnabled again.
            this.currentState = currentState.ensureEnabled(commenter);
            return true;
        }
        return false;
    }
}
