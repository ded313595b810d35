/*
 * State contract for comment generation, where toggle and ensureEnabled return the next state and
 * notifyGameChange acts only if the current state allows it.
 */
package util.ai.commentgeneration.state;

import util.ai.commentgeneration.AIGameCommenter;

/**
 * Zustand des Kommentargenerierungssystems (aktiv oder ruhend).
 */
public interface CommentState {

    boolean isEnabled();

    CommentState toggle(AIGameCommenter commenter);

    CommentState ensureEnabled(AIGameCommenter commenter);

    void notifyGameChange(AIGameCommenter commenter);
}
