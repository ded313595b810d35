/*
 * Checks that a newly constructed GameModel hands out a Sheet through getSheet; only the presence
 * of the reference is asserted, not its contents.
 */
package test.java.model;

import model.GameModel;
import model.Sheet;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

public class GameModelTest {

    // =======================================================
    // == GameModel Tests
    // =======================================================

    @Test
    public void testGetSheet_ReturnsNonNull() {
        // Testet, ob GameModel ein nicht-null Sheet liefert.
        GameModel gameModel = new GameModel();
        Sheet sheet = gameModel.getSheet();
        assertNotNull(sheet, "getSheet() should return a non-null Sheet instance.");
    }
}
