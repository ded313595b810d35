/*
 * Active state that forwards each game change to the commenter's processGameChange and toggles to
 * a new DisabledState.
 */
package util.ai.commentgeneration.state;

import util.ai.commentgeneration.AIGameCommenter;

/**
 * ACTIVE: Spieländerungen werden an den Kommentator weitergegeben.
 */
public class EnabledState implements CommentState {

    @Override
    public boolean isEnabled() {
        return true;
    }

    @Override
    public CommentState toggle(AIGameCommenter commenter) {
        return new DisabledState();
    }

    @Override
    public CommentState ensureEnabled(AIGameCommenter commenter) {
        // Already enabled, so it returns itself without creating an object or touching the
        // commenter.
        return this;
    }

    @Override
    public void notifyGameChange(AIGameCommenter commenter) {
        commenter.processGameChange();
    }
}
