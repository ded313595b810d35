/*
 * Dormant state that ignores game changes and returns a new EnabledState from both transitions.
 */
package util.ai.commentgeneration.state;

import util.ai.commentgeneration.AIGameCommenter;

/**
 * DORMANT: Spieländerungen werden ignoriert.
 */
public class DisabledState implements CommentState {

    @Override
    public boolean isEnabled() {
        return false;
    }

    @Override
    public CommentState toggle(AIGameCommenter commenter) {
        // Only a toggle sets the commenter's initial-scan flag to false, while ensureEnabled
        // switches state without touching the commenter.
        commenter.setInitialScan(false);
        return new EnabledState();
    }

    @Override
    public CommentState ensureEnabled(AIGameCommenter commenter) {
        return new EnabledState();
    }

    @Override
    public void notifyGameChange(AIGameCommenter commenter) {
        // ruhend: nichts tun
    }
}
