/*
 * Pins the behaviour of two array helpers. findIndex is expected to give the position of a
 * matching string, or -1 when there is none, including for an empty array. rotateArray changes the
 * given int array in place: a positive count moves elements to the right, a negative count to the
 * left, and a count equal to the length leaves it unchanged. A null array is expected to raise
 * IllegalArgumentException.
 */
package test.java.util;

import org.junit.Assert;
import org.junit.Test;

import util.PlatzierungUtil;

public class PlatzierungUtilTest {

    // Tests for findIndex method

    @Test
    public void testFindIndex_ValueAtBeginning() {
        String[] arr = {"a", "b", "c"};
        int index = PlatzierungUtil.findIndex(arr, "a");
        Assert.assertEquals(0, index);
    }

    @Test
    public void testFindIndex_ValueInMiddle() {
        String[] arr = {"x", "y", "z"};
        int index = PlatzierungUtil.findIndex(arr, "y");
        Assert.assertEquals(1, index);
    }

    @Test
    public void testFindIndex_ValueAtEnd() {
        String[] arr = {"foo", "bar", "baz"};
        int index = PlatzierungUtil.findIndex(arr, "baz");
        Assert.assertEquals(2, index);
    }

    @Test
    public void testFindIndex_ValueNotFound() {
        String[] arr = {"alpha", "beta"};
        int index = PlatzierungUtil.findIndex(arr, "gamma");
        Assert.assertEquals(-1, index);
    }

    @Test
    public void testFindIndex_EmptyArray() {
        String[] arr = {};
        int index = PlatzierungUtil.findIndex(arr, "anything");
        // An empty array yields -1, not an exception.
        Assert.assertEquals(-1, index);
    }

    // Tests for rotateArray method

    @Test
    public void testRotateArray_PositiveRotation() {
        int[] arr = {1, 2, 3, 4, 5};
        // Nothing is returned, so the same arr is compared afterwards.
        PlatzierungUtil.rotateArray(arr, 2);
        // Right by 2: the element at i moves to (i + 2) % 5, so 1 goes from 0 to 2 and 4 wraps
        // from 3 to 0.
        int[] expected = {4, 5, 1, 2, 3};
        Assert.assertArrayEquals(expected, arr);
    }

    @Test
    public void testRotateArray_NegativeRotation() {
        int[] arr = {1, 2, 3, 4, 5};
        PlatzierungUtil.rotateArray(arr, -2);
        // Left by 2: 1 and 2 move to the end, the same result as rotating right by 3 for length 5.
        int[] expected = {3, 4, 5, 1, 2};
        Assert.assertArrayEquals(expected, arr);
    }

    @Test
    public void testRotateArray_ZeroRotation() {
        int[] arr = {10, 20, 30};
        PlatzierungUtil.rotateArray(arr, 0);
        int[] expected = {10, 20, 30};
        Assert.assertArrayEquals(expected, arr);
    }

    @Test
    public void testRotateArray_RotationEqualsArrayLength() {
        int[] arr = {7, 8, 9};
        PlatzierungUtil.rotateArray(arr, 3);
        // 3 % 3 = 0, so the order stays.
        int[] expected = {7, 8, 9};
        Assert.assertArrayEquals(expected, arr);
    }

    /**
     * Null is rejected with IllegalArgumentException, not NullPointerException.
     */
    @Test(expected = IllegalArgumentException.class)
    public void testRotateArray_NullArray() {
        int[] arr = null;
        PlatzierungUtil.rotateArray(arr, 1);
    }
}
