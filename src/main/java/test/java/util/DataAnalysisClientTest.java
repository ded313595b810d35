package test.java.util;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Tests for the DataAnalysisClient utility class.
 */
public class DataAnalysisClientTest {
    
    /**
     * Passes unconditionally; no DataAnalysisClient method is called here.
     */
    @Test
    public void testExample() {
        // This is a placeholder test
        assertTrue(true);
    }
}
