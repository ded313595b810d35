/*
 * Tests for the Sheet singleton, which each test reaches through Sheet.getInstance after setUp has
 * made sure an AIGameCommenter exists. Because the same instance is returned every time, cell
 * values, player count and column names changed by one test remain in place for the tests that run
 * after it.
 */
package test.java.model;

import model.Sheet;

import javax.swing.table.TableColumn;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import util.ai.commentgeneration.AIGameCommenter;
import util.ai.tts.TTSEngine;
import util.api.ApiClient;

import static org.junit.jupiter.api.Assertions.*;
import static org.mockito.Mockito.*;

public class SheetTest {

    private Sheet sheet;

    @BeforeEach
    public void setUp() {
        // Mock TTSEngine and ApiClient
        TTSEngine mockTTSEngine = mock(TTSEngine.class);
        ApiClient mockApiClient = mock(ApiClient.class);

        // Initialize AIGameCommenter with mocks to avoid uninitialized state
        try {
            // This call throws IllegalStateException while no commenter has been created; only
            // then is a new one built from the two mocks, so an existing commenter is reused.
            AIGameCommenter.getInitializedInstance();
        } catch (IllegalStateException e) {
            // Expected if not initialized, reinitialize with mocks
            AIGameCommenter.getInstance(mockTTSEngine, mockApiClient);
        }

        sheet = Sheet.getInstance();
    }

    @Test
    public void testSingletonInstance() {
        Sheet anotherSheet = Sheet.getInstance();
        assertSame(sheet, anotherSheet, "getInstance() should return the same instance");
    }

    @Test
    public void testInitSheet() {
        sheet.initSheet();
        assertNotNull(sheet.getTableHeader(), "Table header should be initialized");
        assertNotNull(sheet.getFont(), "Font should be set during initialization");
    }

    @Test
    public void testRestoreColumnNamesToInit() {
        sheet.restoreColumnNamesToInit();
        assertArrayEquals(sheet.getInitialColumnNames(), sheet.getColumnNames(), "Column names should be restored to initial values");
    }

    @Test
    public void testGetSortedSpielerResults() {
        assertNotNull(sheet.getSortedSpielerResults(), "Sorted Spieler results should not be null");
    }

    @Test
    public void testGetColumnByNick() {
        assertNull(sheet.getColumnByNick("NonExistentNick"), "Should return null for non-existent nick");
    }

    @Test
    public void testGetFirstEmptyRowForAddsFromEnd() {
        int row = sheet.getFirstEmptyRowForAddsFromEnd();
        // The lower bound of -1 lets the check pass both for a found row index and for the
        // not-found result.
        assertTrue(row >= -1, "Row index should be valid or -1 if not found");
    }

    @Test
    public void testGetFirstEmptyRowForAddsFromEndBottomRowFilled() {
        // Writing into the SPIELER column of the last row leaves no empty row below any filled
        // one, so the search is expected to report -1.
        sheet.setValueAt("4", sheet.getRowCount() - 1, Sheet.SheetColumns.SPIELER.getIndex());
        assertEquals(-1, sheet.getFirstEmptyRowForAddsFromEnd(), "No empty row follows a filled bottom row");
    }

    @Test
    public void testCreateNewAbrechnungsblatt() {
        sheet.createNewAbrechnungsblatt();
        // Only a non-null value in the top-left cell is checked after the reset.
        assertNotNull(sheet.getValueAt(0, 0), "Table should be reset with initial values");
    }

    @Test
    public void testReloadTable() {
        int rows = sheet.getRowCount();
        TableColumn spielTyp = sheet.getColumnModel().getColumn(Sheet.SheetColumns.SPIELTYP.getIndex());
        sheet.reloadTable();
        assertEquals(rows, sheet.getRowCount(), "Row count should match the initial value");
        // assertSame compares the TableColumn objects by reference, so reloadTable must keep the
        // existing column model instead of rebuilding it.
        assertSame(spielTyp, sheet.getColumnModel().getColumn(Sheet.SheetColumns.SPIELTYP.getIndex()),
                "The columns keep their header, editor and renderer");
        // A Bock value in B1 of game 1 is spread to the next rows by the model listener.
        sheet.setValueAt("2", 1, Sheet.SheetColumns.B1.getIndex());
        // The String "2" is written to row 1, but row 2 is compared with the Integer 2, so the
        // value passed on by the listener is expected as a number.
        assertEquals(2, sheet.getValueAt(2, Sheet.SheetColumns.B1.getIndex()), "The model listener works on the new model");
    }

    @Test
    public void testIsCellEditable() {
        // Row 0, column 0 is locked while row 1, column 1 is open for editing.
        assertFalse(sheet.isCellEditable(0, 0), "Cell (0,0) should not be editable");
        assertTrue(sheet.isCellEditable(1, 1), "Cell (1,1) should be editable");
    }

    @Test
    public void testSetSpielerAnzahl() {
        sheet.setSpielerAnzahl(6);
        assertEquals(6, sheet.getSpielerAnzahl(), "Player count should be updated to 6");
    }

}
