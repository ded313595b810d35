package util;

import java.util.Arrays;

/**
 * Liefert das Geber-Muster für eine Runde: 1 = Spieler spielt mit, 0 = Spieler setzt aus.
 */
public final class DealerPatternUtil {

    /**
     * Grundmuster wie in view.Platzierung, der Geber sitzt auf Index 0.
     */
    private static final int[] VIER_SPIELER_PATTERN = { 1, 1, 1, 1 };
    private static final int[] FUENF_SPIELER_PATTERN = { 0, 1, 1, 1, 1 };
    private static final int[] SECHS_SPIELER_PATTERN = { 0, 1, 1, 0, 1, 1 };
    private static final int[] SIEBEN_SPIELER_PATTERN = { 0, 1, 0, 1, 0, 1, 1 };

    private DealerPatternUtil() {
        // does nothing
    }

    /**
     * Copies the base pattern for the player count and rotates it right by geberIndex, so the
     * dealer's seat gets the pattern's index 0. Other player counts (e.g. 3) give all 1.
     *
     * @param geberIndex Index des Gebers (0-6)
     * @param spielerAnzahl Anzahl der Spieler
     * @return Muster mit mindestens spielerAnzahl Einträgen
     */
    public static int[] findGeberPattern(int geberIndex, int spielerAnzahl) {
        int[] pattern;
        switch (spielerAnzahl) {
        case 4:
            pattern = VIER_SPIELER_PATTERN.clone();
            break;
        case 5:
            pattern = FUENF_SPIELER_PATTERN.clone();
            break;
        case 6:
            pattern = SECHS_SPIELER_PATTERN.clone();
            break;
        case 7:
            pattern = SIEBEN_SPIELER_PATTERN.clone();
            break;
        default:
            pattern = new int[Math.max(spielerAnzahl, 0)];
            Arrays.fill(pattern, 1);
            break;
        }
        PlatzierungUtil.rotateArray(pattern, geberIndex);
        return pattern;
    }
}
