package test.java.view.centerTabs;

import static org.junit.Assert.assertArrayEquals;

import controller.TableLogic;

import javax.swing.SwingUtilities;

import model.Sheet;

import org.junit.Test;
import org.mockito.Mockito;

import util.ai.commentgeneration.AIGameCommenter;
import util.ai.tts.TTSEngine;
import util.api.ApiClient;

import view.centerTabs.SessionStats;

public class SessionStatsTest {

    /**
     * A game entered in the sheet (ANNA wins alone, base value 3) puts ANNA first in the session
     * stats: nick, points and one win in the first nick row.
     */
    @Test
    public void testShowsGameEnteredInSheet() throws Exception {
        AIGameCommenter.getInstance(Mockito.mock(TTSEngine.class), Mockito.mock(ApiClient.class));
        Object[] firstPlayer = new Object[3];
        // On the event thread, as in the program, so the sheet's own listeners run after this.
        SwingUtilities.invokeAndWait(() -> {
            Sheet sheet = Sheet.getInstance();
            sheet.createNewAbrechnungsblatt();
            sheet.getColumnModel().getColumn(1).setHeaderValue("ANNA");
            sheet.getColumnModel().getColumn(2).setHeaderValue("BERT");
            sheet.setValueAt("x", 1, 1); // Gewinner
            sheet.setValueAt("3", 1, Sheet.SheetColumns.SPIELER.getIndex()); // Grundwert
            TableLogic.getInstance().aktualisiereSheet();
            SessionStats stats = SessionStats.getInstance();
            stats.aktualisiereSessionStats();
            firstPlayer[0] = stats.getValueAt(1, 1); // Nick
            firstPlayer[1] = stats.getValueAt(1, 2); // Ʃ Punkte
            firstPlayer[2] = stats.getValueAt(1, 4); // Ʃ Siege
        });
        assertArrayEquals(new Object[] { "ANNA", "3", 1 }, firstPlayer);
    }
}
