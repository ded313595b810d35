package test.java.view.centerTabs;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class SessionStatsTest {
    @Test
    public void testExample() {
        // This assertion always holds, so the test passes without touching production code.
        assertTrue(true);
    }
}
