/*
 * Checks how VoiceMessageOrder handles a JSON order and a row number. A null JSON, an order not
 * marked approved and an unknown Action each end in an IllegalArgumentException with a fixed
 * message. An approved delete clears the sheet row it was given. The delete test works on the
 * shared Sheet singleton, so it sets its cell on the Swing event thread and waits for queued work
 * there before asserting.
 */
package test.java.controller;

import controller.VoiceMessageOrder;

import javax.swing.SwingUtilities;

import model.Sheet;

import org.json.JSONObject;
import org.junit.jupiter.api.Assertions;
import org.junit.jupiter.api.Test;
import org.mockito.Mockito;

import util.ai.commentgeneration.AIGameCommenter;
import util.ai.tts.TTSEngine;
import util.api.ApiClient;

public class VoiceMessageOrderTest {

    @Test
    public void testNullJson() {
        IllegalArgumentException ex = Assertions.assertThrows(IllegalArgumentException.class, () -> {
            new VoiceMessageOrder(null, 0).run();
        });
        Assertions.assertEquals("VoiceMessageOrder: json must not be null", ex.getMessage());
    }

    @Test
    public void testNotApproved() throws Exception {
        JSONObject json = new JSONObject();
        // An approved value of "no" is expected to fail with the generic format message, the same
        // one an unknown Action gives.
        json.put("approved", "no");
        json.put("Action", "create");
        VoiceMessageOrder vmo = new VoiceMessageOrder(json, 0);
        IllegalArgumentException ex = Assertions.assertThrows(IllegalArgumentException.class, () -> {
            vmo.run();
            SwingUtilities.invokeAndWait(() -> {
            }); // Warten bis der EDT fertig ist
        });
        Assertions.assertEquals("json format or content error", ex.getMessage());
    }

    @Test
    public void testInvalidAction() {
        JSONObject json = new JSONObject();
        // Gültiges erstes Feld
        json.put("approved", "yes");
        // Ungültige Aktion, sodass weder create noch delete

        json.put("Action", "invalid");
        IllegalArgumentException ex = Assertions.assertThrows(IllegalArgumentException.class, () -> {
            new VoiceMessageOrder(json, 123).run();
        });
        Assertions.assertEquals("json format or content error", ex.getMessage());
    }

    @Test
    public void testDeleteClearsGivenRow() throws Exception {
        AIGameCommenter.getInstance(Mockito.mock(TTSEngine.class), Mockito.mock(ApiClient.class));
        Sheet sheet = Sheet.getInstance();
        // The cell is written on the event thread, as the sheet is in the program, and
        // invokeAndWait returns only once it is set, so the delete starts from a known non-empty
        // value.
        SwingUtilities.invokeAndWait(() -> sheet.setValueAt("Normal", 3, Sheet.SheetColumns.SPIELTYP.getIndex()));
        JSONObject json = new JSONObject();
        json.put("approved", "yes");
        json.put("Action", "delete");
        new VoiceMessageOrder(json, 3).run();
        SwingUtilities.invokeAndWait(() -> {
        }); // Warten bis der EDT fertig ist
        // The order works on the row it was given, not on the first empty row.
        Assertions.assertEquals("", sheet.getValueAt(3, Sheet.SheetColumns.SPIELTYP.getIndex()));
    }

}
