package test.java.view;

import java.lang.reflect.Field;

import javax.swing.JComboBox;
import javax.swing.SwingUtilities;

import controller.TableLogic;

import model.DbGameStats;
import model.FileAction;
import model.Sheet;

import org.junit.Assert;
import org.junit.Test;
import org.mockito.Mockito;

import util.ai.commentgeneration.AIGameCommenter;
import util.ai.tts.TTSEngine;
import util.api.ApiClient;

import view.LoadSheetFromDbDialog;

public class LoadSheetFromDbDialogTest {

    /**
     * A sheet stored in the DB is offered once in the dialog and, when the user picks it, comes
     * back into an emptied sheet with its player names, games and sums.
     */
    @Test
    @SuppressWarnings("unchecked")
    public void testStoredSessionComesBackIntoSheet() throws Exception {
        AIGameCommenter.getInstance(Mockito.mock(TTSEngine.class), Mockito.mock(ApiClient.class));
        Sheet sheet = Sheet.getInstance();
        SwingUtilities.invokeAndWait(() -> {
            sheet.createNewAbrechnungsblatt();
            sheet.getColumnModel().getColumn(1).setHeaderValue("ANNA");
            sheet.getColumnModel().getColumn(2).setHeaderValue("BERT");
            sheet.setValueAt("x", 1, 1);
            sheet.setValueAt("4", 1, 9);
            TableLogic.getInstance().aktualisiereSheet();
        });
        FileAction.setFilePath("/tmp/doko_2030-01-01_20-00-00.csv");
        DbGameStats.getInstance().saveToDatabase("test");

        SwingUtilities.invokeAndWait(() -> {
            sheet.createNewAbrechnungsblatt();
            TableLogic.getInstance().aktualisiereSheet();
            LoadSheetFromDbDialog dialog = new LoadSheetFromDbDialog(null);
            try {
                Field field = LoadSheetFromDbDialog.class.getDeclaredField("sessionComboBox");
                field.setAccessible(true);
                JComboBox<String> combo = (JComboBox<String>) field.get(dialog);
                int offered = 0;
                for (int i = 0; i < combo.getItemCount(); i++) {
                    offered += combo.getItemAt(i).equals("doko_2030-01-01_20-00-00.csv") ? 1 : 0;
                }
                Assert.assertEquals(1, offered);
                Assert.assertEquals(-1, combo.getSelectedIndex());
                Assert.assertEquals(0, sheet.getValueAt(0, 1));
                combo.setSelectedItem("doko_2030-01-01_20-00-00.csv");
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        });
        Assert.assertEquals("ANNA", sheet.getColumnModel().getColumn(1).getHeaderValue());
        Assert.assertEquals("BERT", sheet.getColumnModel().getColumn(2).getHeaderValue());
        Assert.assertEquals(4, sheet.getValueAt(1, 1));
        Assert.assertEquals(4, sheet.getValueAt(0, 1));
    }
}
