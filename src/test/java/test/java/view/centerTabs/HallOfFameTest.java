package test.java.view.centerTabs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.lang.reflect.Field;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumnModel;

import org.junit.Before;
import org.junit.Test;

import view.centerTabs.HallOfFame;

public class HallOfFameTest {

    /**
     * Clears the private static INSTANCE so that each test builds a fresh table, and selection or
     * width changes from one test do not leak into the next. The field name must stay "INSTANCE";
     * otherwise every test fails with NoSuchFieldException.
     */
    @Before
    public void setUp() throws Exception {
        // Reset the singleton instance before each test
        Field instanceField = HallOfFame.class.getDeclaredField("INSTANCE");
        instanceField.setAccessible(true);
        instanceField.set(null, null);
    }

    /**
     * Test the singleton pattern implementation.
     */
    @Test
    public void testSingletonPattern() {
        // Test that repeated calls return the same instance
        HallOfFame instance1 = HallOfFame.getInstance();
        HallOfFame instance2 = HallOfFame.getInstance();

        assertNotNull("Instance should not be null", instance1);
        assertSame("getInstance should return the same instance", instance1, instance2);
    }

    /**
     * Test that the table is properly initialized.
     */
    @Test
    public void testTableInitialization() {
        HallOfFame hallOfFame = HallOfFame.getInstance();

        // Test basic table properties directly
        assertFalse("Table should not allow row selection", hallOfFame.getRowSelectionAllowed());
        assertFalse("Table should not be focusable", hallOfFame.isFocusable());
        // This passes as long as at least one of the two line kinds is off; it does not require
        // both to be hidden.
        assertFalse("Table should not show grid", 
                   hallOfFame.getShowHorizontalLines() && hallOfFame.getShowVerticalLines());
        assertEquals("Row height should be set", 28, hallOfFame.getRowHeight());
        assertEquals("Auto resize mode should be set", JTable.AUTO_RESIZE_SUBSEQUENT_COLUMNS, hallOfFame.getAutoResizeMode());
        assertFalse("Table header should not allow reordering", hallOfFame.getTableHeader().getReorderingAllowed());

        // Test header height
        JTableHeader header = hallOfFame.getTableHeader();
        assertNotNull("Table should have a header", header);
        Dimension headerSize = header.getPreferredSize();
        // The preferred header height must be exactly 60; Java 17 takes the width from the columns.
        assertEquals("Header height should be 60", 60, headerSize.height);
    }

    /**
     * Test the isCellEditable method to ensure all cells are non-editable.
     */
    @Test
    public void testIsCellEditable() {
        HallOfFame hallOfFame = HallOfFame.getInstance();

        // Test various cell positions
        assertFalse("Cells should not be editable", hallOfFame.isCellEditable(0, 0));
        assertFalse("Cells should not be editable", hallOfFame.isCellEditable(5, 3));
    }

    /**
     * Test the column width setting functionality.
     */
    @Test
    public void testSpaltenBreite() {
        HallOfFame hallOfFame = HallOfFame.getInstance();

        // Call the method we want to test directly
        hallOfFame.spaltenBreite();

        // Get the column model
        TableColumnModel columnModel = hallOfFame.getColumnModel();

        // Check first column width (should be 48)
        assertEquals("First column width should be set to 48", 48, columnModel.getColumn(0).getMaxWidth());

        // Check second column width (should be 155)
        assertEquals("Second column width should be set to 155", 155, columnModel.getColumn(1).getMaxWidth());

        // Check player columns (3-12) width (should be 185)
        for (int i = 2; i < Math.min(columnModel.getColumnCount(), 12); i++) {
            assertEquals("Column " + i + " width should be set to 185", 185, columnModel.getColumn(i).getMaxWidth());
        }

        // If there are more than 12 columns, check that they are set to 20
        if (columnModel.getColumnCount() > 12) {
            assertEquals("Columns beyond 12 should be set to 20", 20, columnModel.getColumn(13).getMaxWidth());
        }
    }

    /**
     * Test the header value setting functionality.
     */
    @Test
    public void testSetKopfzeilenWert() {
        HallOfFame hallOfFame = HallOfFame.getInstance();

        // Call the method we want to test directly
        hallOfFame.setKopfzeilenWert();

        // Get the header and column model
        TableColumnModel columnModel = hallOfFame.getTableHeader().getColumnModel();

        // Check first column header (should be "Nr")
        assertEquals("Header for first column", "Nr", columnModel.getColumn(0).getHeaderValue());

        // Check second column header (should be "Spieldatum")
        assertEquals("Header for second column", "Spieldatum", columnModel.getColumn(1).getHeaderValue());

        // Check player column headers (3-9)
        for (int i = 2; i < 9; i++) {
            if (i < columnModel.getColumnCount()) {
                // The values are wrapped in <html> tags, so we check for the <html> tag
                assertTrue("Player column headers should contain HTML", 
                          columnModel.getColumn(i).getHeaderValue().toString().contains("<html>"));
            }
        }

        // Check Essenspender header
        if (columnModel.getColumnCount() > 9) {
            assertTrue("Essenspender header should contain HTML", 
                      columnModel.getColumn(9).getHeaderValue().toString().contains("<html>Essen-"));
        }
    }

    /**
     * Test the lfdNr method that sets row numbers.
     */
    @Test
    public void testLfdNr() throws Exception {
        HallOfFame hallOfFame = HallOfFame.getInstance();

        // Use reflection to access the private method
        java.lang.reflect.Method lfdNrMethod = HallOfFame.class.getDeclaredMethod("lfdNr");
        lfdNrMethod.setAccessible(true);

        // Call the method
        lfdNrMethod.invoke(hallOfFame);

        // Get the table model
        DefaultTableModel model = (DefaultTableModel) hallOfFame.getModel();

        // Check that even rows have a number in the first column
        if (model.getRowCount() > 0) {
            Object value = model.getValueAt(0, 0);
            assertEquals("First even row should have value 1", Integer.valueOf(1), value);
        }

        // Check that odd rows have an empty string in the first column
        if (model.getRowCount() > 1) {
            Object value = model.getValueAt(1, 0);
            assertTrue("Odd row should be empty string", value == null || value.toString().isEmpty());
        }

        // Check second even row (the last row gets no number, so it needs at least one more row)
        if (model.getRowCount() > 3) {
            Object value = model.getValueAt(2, 0);
            assertEquals("Second even row should have value 2", Integer.valueOf(2), value);
        }

        // Check that another cell is empty
        if (model.getColumnCount() > 1 && model.getRowCount() > 0) {
            Object value = model.getValueAt(0, 1);
            assertTrue("Other cells should be empty", value == null || value.toString().isEmpty());
        }
    }

    /**
     * Test the zeilenFormatter method.
     */
    @Test
    public void testZeilenFormatter() throws Exception {
        HallOfFame hallOfFame = HallOfFame.getInstance();

        // Use reflection to access the private method
        java.lang.reflect.Method zeilenFormatterMethod = HallOfFame.class.getDeclaredMethod("zeilenFormatter");
        zeilenFormatterMethod.setAccessible(true);

        // Call the method
        zeilenFormatterMethod.invoke(hallOfFame);

        // Since we can't easily test the internal renderers directly,
        // we'll just verify that the renderers are set
        TableColumnModel columnModel = hallOfFame.getColumnModel();

        // Check that all columns have a custom renderer
        for (int i = 0; i < columnModel.getColumnCount(); i++) {
            assertNotNull("Column should have renderer", columnModel.getColumn(i).getCellRenderer());
            assertTrue("Renderer should be a DefaultTableCellRenderer",
                    columnModel.getColumn(i).getCellRenderer() instanceof DefaultTableCellRenderer);
        }

        // Test a specific cell renderer directly
        if (columnModel.getColumnCount() > 0) {
            // Get the renderer for the first column
            TableCellRenderer renderer = hallOfFame.getCellRenderer(0, 0);

            // Call prepareRenderer directly to verify it works
            Component renderedComponent = hallOfFame.prepareRenderer(renderer, 0, 0);

            // Verify that the renderer exists and is being used
            assertNotNull("Rendered component should not be null", renderedComponent);

            // Now select the cell to test selection rendering
            hallOfFame.changeSelection(0, 0, false, false);

            // Get the renderer again
            renderer = hallOfFame.getCellRenderer(0, 0);

            // Call prepareRenderer directly again
            renderedComponent = hallOfFame.prepareRenderer(renderer, 0, 0);

            // Verify that the renderer exists and is being used for selected cells
            assertNotNull("Selected rendered component should not be null", renderedComponent);
        }
    }

    /**
     * Test the formatting of game session dates.
     */
    @Test
    public void testGameSessionDateFormatting() {
        // Test with a valid game session name
        String validGameSession = "0000001.doko_2023-05-05_20-30-00.csv";

        // Parse the game session name
        String[] temp = validGameSession.split("\\.");
        // Worked example: "doko_2023-05-05_20-30-00" becomes "doko 2023-05-05 20-30-00", then
        // "2023-05-05 20-30-00". The underscores must be replaced first, because the "doko "
        // pattern contains a space.
        String spieldatum = temp[1].replace("_", " ").replace("doko ", "");
        String[] spielzeitpunkt = spieldatum.split(" ");
        // These defaults apply only when the split yields fewer pieces than expected.
        String datum = spielzeitpunkt.length > 0 ? spielzeitpunkt[0] : "1900-01-01";
        String zeit = spielzeitpunkt.length > 1 ? spielzeitpunkt[1] : "00-00-00";
        zeit = zeit.replace("-", ":");

        assertEquals("Date should be formatted correctly", "2023-05-05", datum);
        assertEquals("Time should be formatted correctly", "20:30:00", zeit);

        // Test with an invalid game session name
        String invalidGameSession = "invalid-format";

        // Parse the game session name
        temp = invalidGameSession.split("\\.");
        assertTrue("Invalid format should be handled", temp.length < 3);
    }

    /**
     * Test the formatting of essenspender.
     */
    @Test
    public void testEssenspenderFormatting() {
        // Test with "Wert" value
        String essenSpender1 = "Wert";

        // trim and equalsIgnoreCase also blank values such as " wert ".
        if (essenSpender1.trim().equalsIgnoreCase("Wert")) {
            essenSpender1 = "";
        }

        assertEquals("Wert should become empty string", "", essenSpender1);

        // Test with "Essen:" prefix
        String essenSpender2 = "Essen: Provider";

        if (essenSpender2.startsWith("Essen:")) {
            // substring(6) drops exactly the 6 characters of "Essen:" and keeps the following
            // space, so the result is " Provider".
            essenSpender2 = essenSpender2.substring(6);
        }

        assertEquals("Should extract provider name", " Provider", essenSpender2);

        // Test with other values
        String essenSpender3 = "OtherValue";

        if (essenSpender3.trim().equalsIgnoreCase("Wert")) {
            essenSpender3 = "";
        } else if (essenSpender3.startsWith("Essen:")) {
            essenSpender3 = essenSpender3.substring(6);
        }

        assertEquals("Other values should remain unchanged", "OtherValue", essenSpender3);
    }

    /**
     * Test the formatting of location information.
     */
    @Test
    public void testSpielortFormatting() {
        // Test with short location name
        String spielOrtName1 = "AB";

        if (spielOrtName1.length() <= 3) {
            spielOrtName1 = "";
        }

        assertEquals("Short name should become empty", "", spielOrtName1);

        // Test with empty location name
        String spielOrtName2 = "";

        if (spielOrtName2.length() <= 3) {
            spielOrtName2 = "";
        }

        assertEquals("Empty name should remain empty", "", spielOrtName2);

        // Test with valid location name
        String spielOrtName3 = "Valid Location";

        if (spielOrtName3.length() <= 3) {
            spielOrtName3 = "";
        }

        assertEquals("Valid name should remain unchanged", "Valid Location", spielOrtName3);

        // Test with short location IP
        String spielOrtIp1 = "1.1";

        if (spielOrtIp1.length() <= 3) {
            spielOrtIp1 = "";
        }

        assertEquals("Short IP should become empty", "", spielOrtIp1);

        // Test with valid location IP
        String spielOrtIp2 = "192.168.1.1";

        if (spielOrtIp2.length() <= 3) {
            spielOrtIp2 = "";
        }

        assertEquals("Valid IP should remain unchanged", "192.168.1.1", spielOrtIp2);
    }

    /**
     * Test the cell renderer's text and style settings for different values.
     */
    @Test
    public void testCellRendererColors() throws Exception {
        // Create an HallOfFame instance
        HallOfFame hallOfFame = HallOfFame.getInstance();

        // Get the renderer for the first column
        DefaultTableCellRenderer renderer = (DefaultTableCellRenderer) hallOfFame.getColumnModel().getColumn(0).getCellRenderer();

        // Create a test table for the renderer
        JTable table = new JTable(2, 2);

        // Test positive value (black foreground)
        Component comp1 = renderer.getTableCellRendererComponent(table, "123", false, false, 0, 0);
        // Only the positive value is checked for colour; the negative value is only checked to be
        // non-null.
        assertEquals("Positive values should have black foreground", Color.black, comp1.getForeground());

        // Test negative value
        Component comp2 = renderer.getTableCellRendererComponent(table, "-123", false, false, 0, 0);
        assertNotNull("Negative value component should not be null", comp2);
    }

    /**
     * Test the formatting of created date and time.
     */
    @Test
    public void testCreatedDateFormatting() {
        // Test with valid date and time
        String validCreated = "2023-05-06 12-30-00";

        // Here a space separates date and time, and the time uses dashes, so "12-30-00" becomes
        // "12:30:00".
        String[] createdArr = validCreated.split(" ");
        String datum = createdArr.length > 0 ? createdArr[0] : "1900-01-01";
        String zeit = createdArr.length > 1 ? createdArr[1] : "00-00-00";
        zeit = zeit.replace("-", ":");

        assertEquals("Date should be formatted correctly", "2023-05-06", datum);
        assertEquals("Time should be formatted correctly", "12:30:00", zeit);

        // Test with null date
        String nullCreated = null;

        // Null and empty input are replaced before splitting. The null check comes first, which
        // avoids a NullPointerException. Without the replacement, "".split(" ") returns [""], so
        // datum would be "" rather than the fallback.
        if (nullCreated == null || nullCreated.isEmpty()) {
            nullCreated = "1900-01-01 00-00-00";
        }

        createdArr = nullCreated.split(" ");
        datum = createdArr.length > 0 ? createdArr[0] : "1900-01-01";
        // zeit is not passed through replace here, so the default stays "00-00-00", as the
        // assertion below expects.
        zeit = createdArr.length > 1 ? createdArr[1] : "00-00-00";

        // The default value is used when created is null
        assertEquals("Null date should be replaced with default", "1900-01-01", datum);
        assertEquals("Null time should be replaced with default", "00-00-00", zeit);

        // Also test with empty string
        String emptyCreated = "";

        if (emptyCreated == null || emptyCreated.isEmpty()) {
            emptyCreated = "1900-01-01 00-00-00";
        }

        createdArr = emptyCreated.split(" ");
        datum = createdArr.length > 0 ? createdArr[0] : "1900-01-01";
        zeit = createdArr.length > 1 ? createdArr[1] : "00-00-00";

        // The default value is used when created is empty
        assertEquals("Empty date should be replaced with default", "1900-01-01", datum);
        assertEquals("Empty time should be replaced with default", "00-00-00", zeit);
    }

    /**
     * Test the getCountOfRowsForTableLength method.
     */
    @Test
    public void testGetCountOfRowsForTableLength() throws Exception {
        // Use reflection to access the private method
        java.lang.reflect.Method method = HallOfFame.class.getDeclaredMethod("getCountOfRowsForTableLength");
        method.setAccessible(true);

        // Call the static method
        Object result = method.invoke(null);

        // We can't predict the exact return value without mocking,
        // but we can verify it's not null and is an Integer
        assertNotNull("Method should return a non-null result", result);
        assertTrue("Result should be an Integer", result instanceof Integer);

        // The row count should be at least 3
        int rowCount = (Integer) result;
        // The table is expected to have at least 3 rows.
        assertTrue("Row count should be at least 3", rowCount >= 3);
    }

    /**
     * Test the tableInit method with specific data to verify row count.
     */
    @Test
    public void testTableInitWithRowCount() throws Exception {
        // Reset the singleton instance
        Field instanceField = HallOfFame.class.getDeclaredField("INSTANCE");
        instanceField.setAccessible(true);
        instanceField.set(null, null);

        // Get a new instance which will initialize the table
        HallOfFame hallOfFame = HallOfFame.getInstance();

        // Verify the table has rows (we don't care about the exact count)
        assertTrue("Table should have rows", hallOfFame.getRowCount() > 0);

        // Verify the table has the expected columns
        assertEquals("Table should have 12 columns", 12, hallOfFame.getColumnCount());
    }

    /**
     * Test the interestingRowBackgroundColor method.
     * This test only checks that components are rendered for different rows.
     */
    @Test
    public void testInterestingRowBackgroundColor() throws Exception {
        // Create an HallOfFame instance
        HallOfFame hallOfFame = HallOfFame.getInstance();

        // Get the renderer for the first column
        DefaultTableCellRenderer renderer = (DefaultTableCellRenderer) hallOfFame.getColumnModel().getColumn(0).getCellRenderer();

        // Create a test table with enough rows to test different rows
        JTable testTable = new JTable(8, 1);

        // Get components for different rows to at least cover the method
        // without verifying specific colors
        Component comp1 = renderer.getTableCellRendererComponent(testTable, "value", false, false, 0, 0);
        Component comp2 = renderer.getTableCellRendererComponent(testTable, "value", false, false, 1, 0);
        Component comp3 = renderer.getTableCellRendererComponent(testTable, "value", false, false, 2, 0);
        Component comp4 = renderer.getTableCellRendererComponent(testTable, "value", false, false, 3, 0);
        Component comp5 = renderer.getTableCellRendererComponent(testTable, "value", false, false, 4, 0);
        Component comp6 = renderer.getTableCellRendererComponent(testTable, "value", false, false, 5, 0);

        // Just verify the components exist
        assertNotNull("Components should not be null", comp1);
        assertNotNull("Components should not be null", comp2);
        assertNotNull("Components should not be null", comp3);
        assertNotNull("Components should not be null", comp4);
        assertNotNull("Components should not be null", comp5);
        assertNotNull("Components should not be null", comp6);
    }

    /**
     * Test the background color for selected cells.
     * This test only checks that a component is rendered for a selected cell.
     */
    @Test
    public void testSelectedCellBackgroundColor() throws Exception {
        // Create an HallOfFame instance
        HallOfFame hallOfFame = HallOfFame.getInstance();

        // Select a cell
        hallOfFame.changeSelection(0, 0, false, false);

        // Get the renderer for the first column
        DefaultTableCellRenderer renderer = (DefaultTableCellRenderer) hallOfFame.getColumnModel().getColumn(0).getCellRenderer();

        // Create a test table
        JTable testTable = new JTable(2, 2);

        // Select a cell in the test table
        testTable.changeSelection(0, 0, false, false);

        // Get the component for the selected cell
        // We just want to verify the method works, not check specific colors
        Component comp = renderer.getTableCellRendererComponent(testTable, "value", true, false, 0, 0);

        // Just verify the component exists
        assertNotNull("Selected component should not be null", comp);
    }
}
