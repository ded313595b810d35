package test.java.util;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

import util.DealerPatternUtil;

/**
 * Tests for the DealerPatternUtil utility class.
 */
public class DealerPatternUtilTest {

    /**
     * With 6 players the base pattern {0,1,1,0,1,1} is rotated right by the dealer's seat, so the
     * dealer (seat 2) and the seat opposite sit out. A second call gives the same result, so the
     * base pattern is copied, not rotated in place. 3 players all play.
     */
    @Test
    public void testFindGeberPattern() {
        int[] sechsSpielerGeberAufPlatz2 = { 1, 1, 0, 1, 1, 0 };
        assertArrayEquals(sechsSpielerGeberAufPlatz2, DealerPatternUtil.findGeberPattern(2, 6));
        assertArrayEquals(sechsSpielerGeberAufPlatz2, DealerPatternUtil.findGeberPattern(2, 6));
        assertArrayEquals(new int[] { 1, 1, 1 }, DealerPatternUtil.findGeberPattern(1, 3));
    }
}
