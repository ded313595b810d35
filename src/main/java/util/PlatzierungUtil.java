package util;

import java.util.Objects;

/**
 * Static array helpers for the placement view.
 */
public final class PlatzierungUtil {

    private PlatzierungUtil() {
        // does nothing
    }

    /**
     * Rotates the array in place: positive d to the right, negative d to the left, modulo the
     * array length. Example: {1,2,3,4,5} rotated by 2 gives {4,5,1,2,3}.
     *
     * @param arr Das zu rotierende Array
     * @param d Anzahl der Positionen
     */
    public static void rotateArray(int[] arr, int d) {
        if (arr == null) {
            throw new IllegalArgumentException("Array darf nicht null sein.");
        }
        int n = arr.length;
        if (n == 0) {
            return;
        }
        // Eine Linksrotation um d ist eine Rechtsrotation um n - d
        int k = ((d % n) + n) % n;
        if (k == 0) {
            return;
        }
        reverse(arr, 0, n - 1);
        reverse(arr, 0, k - 1);
        reverse(arr, k, n - 1);
    }

    /**
     * Kehrt die Reihenfolge der Elemente von start bis end (beide inklusive) um.
     */
    public static void reverse(int[] arr, int start, int end) {
        while (start < end) {
            int temp = arr[start];
            arr[start] = arr[end];
            arr[end] = temp;
            start++;
            end--;
        }
    }

    /**
     * @return Index des ersten Elements gleich valueToFind, -1 wenn nicht enthalten
     */
    public static int findIndex(String[] array, String valueToFind) {
        if (array == null) {
            return -1;
        }
        for (int i = 0; i < array.length; i++) {
            if (Objects.equals(array[i], valueToFind)) {
                return i;
            }
        }
        return -1;
    }
}
