package test.java.controller;

import controller.TableLogic;

import javax.swing.SwingUtilities;

import model.Sheet;

import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;
import org.mockito.Mockito;

import util.ai.commentgeneration.AIGameCommenter;
import util.ai.tts.TTSEngine;
import util.api.ApiClient;

public class TableLogicTest {
    private TableLogic tableLogic;
    private Sheet sheet;

    @Before
    public void setUp() {
        TTSEngine mockedTTS = Mockito.mock(TTSEngine.class);
        ApiClient mockedApiClient = Mockito.mock(ApiClient.class);
        // The commenter singleton is created with mocked TTS and API clients before the sheet and
        // table logic singletons are fetched.
        AIGameCommenter.getInstance(mockedTTS, mockedApiClient);
        sheet = Sheet.getInstance();
        tableLogic = TableLogic.getInstance();
    }

    @Test
    public void testAddiereBoecke_NoNullValues() {
        // Row 0 is skipped and only columns from 11 on are filled; afterwards column 10 of each of
        // those rows must be non-null.
        for (int row = 1; row < sheet.getRowCount(); row++) {
            for (int col = 11; col < sheet.getColumnCount(); col++) {
                sheet.setValueAt("1", row, col);
            }
        }

        tableLogic.addiereBoecke();
        for (int row = 1; row < sheet.getRowCount(); row++) {
            Object boeckeSumme = sheet.getValueAt(row, 10);
            Assert.assertNotNull("Value should not be null", boeckeSumme);
        }


    }

    /**
     * After two games (SP1 and SP2 win 2, then SP1 wins 3 alone) the sum row 0 holds each
     * player's points; a player without a win has 0.
     */
    @Test
    public void testSumRowAfterGames() throws Exception {
        // On the event thread, as in the program, so the sheet's own listeners run after this.
        SwingUtilities.invokeAndWait(() -> {
            sheet.createNewAbrechnungsblatt();
            sheet.setValueAt("x", 1, 1);
            sheet.setValueAt("x", 1, 2);
            sheet.setValueAt("2", 1, 9);
            sheet.setValueAt("x", 2, 1);
            sheet.setValueAt("3", 2, 9);
            tableLogic.aktualisiereSheet();
        });
        Assert.assertArrayEquals(new Object[] { 5, 2, 0 },
                new Object[] { sheet.getValueAt(0, 1), sheet.getValueAt(0, 2), sheet.getValueAt(0, 3) });
    }

}
