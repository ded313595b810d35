package test.java.util;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Tests for the DokoApiClient utility class.
 */
public class DokoApiClientTest {
    
    /**
     * Passes unconditionally; no DokoApiClient method is called here.
     */
    @Test
    public void testExample() {
        // This is a placeholder test
        assertTrue(true);
    }
}
