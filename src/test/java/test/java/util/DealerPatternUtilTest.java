package test.java.util;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Tests for the DealerPatternUtil utility class.
 */
public class DealerPatternUtilTest {
    
    /**
     * Passes unconditionally; no DealerPatternUtil method is called here.
     */
    @Test
    public void testExample() {
        // This is a placeholder test
        assertTrue(true);
    }
}
