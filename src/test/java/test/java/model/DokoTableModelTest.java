package test.java.model;

import model.DokoTableModel;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

/**
 * Test-Klasse für {@link DokoTableModel}.
 * Überprüft die Konstruktion, Datenmanipulation und Anpassbarkeit von Zellen.
 */
public class DokoTableModelTest {

    /**
     * Rebuilt before every test, so a value set in one test never leaks into another.
     */
    private DokoTableModel tableModel;

    private final int testRows = 5;
    /**
     * The model is built with exactly 24 columns. The name tests read indices 0 to 23, and the
     * bounds tests treat 24 as the first index out of range.
     */
    private final int expectedCols = 24; // Feste Spaltenzahl im Model

    /**
     * Initialisiert ein DokoTableModel mit definierten Zeilen- und Spaltenzahlen.
     * Wird vor jedem Test ausgeführt.
     */
    @BeforeEach
    void setUp() {
        // Erzeuge Model mit den angegebenen Zeilen und der festen Spaltenzahl
        tableModel = new DokoTableModel(testRows, expectedCols);
    }

    // --- Konstruktorentests ---

    /**
     * Testet, ob der Konstruktor das interne Daten-Array korrekt initialisiert.
     * Verifiziert Zeilen-/Spaltenanzahl und initialen leeren Zellenzustand.
     */
    @Test
    void testConstructor_InitializesData() {
        assertNotNull(tableModel);
        assertEquals(testRows, tableModel.getRowCount(), "Zeilenanzahl sollte übereinstimmen.");
        assertEquals(expectedCols, tableModel.getColumnCount(), "Spaltenanzahl sollte fest sein.");

        // Überprüfe, ob initial alle Zellen leer sind
        for (int r = 0; r < testRows; r++) {
            for (int c = 0; c < expectedCols; c++) {
                // New cells hold the empty string, not null, so a null check would not find them.
                assertEquals("", tableModel.getValueAt(r, c), "Zelle [" + r + "," + c + "] sollte initial leer sein.");
            }
        }
    }

    /**
     * Testet, ob der Konstruktor ungültige Argumente (negative Zeilen/Spalten) korrekt abfängt
     * und eine IllegalArgumentException wirft.
     */
    @Test
    void testConstructor_InvalidArgs() {
        // Only negative sizes are rejected. Zero rows is accepted, as testGetRowCount shows.
        assertThrows(IllegalArgumentException.class, () -> new DokoTableModel(-1, 10),
                     "Negative Zeilen sollten Exception werfen.");
        assertThrows(IllegalArgumentException.class, () -> new DokoTableModel(10, -1),
                     "Negative Spalten sollten Exception werfen.");
    }

    // --- getRowCount() Tests ---

    /**
     * Testet, ob {@link DokoTableModel#getRowCount()} die Anzahl der Zeilen korrekt zurückgibt.
     */
    @Test
    void testGetRowCount() {
        assertEquals(testRows, tableModel.getRowCount());
        // A model with zero rows must construct without error and report a row count of 0.
        DokoTableModel emptyModel = new DokoTableModel(0, 10);
        assertEquals(0, emptyModel.getRowCount());
    }

    // --- getColumnCount() Tests ---

    /**
     * Testet, ob {@link DokoTableModel#getColumnCount()} die feste Spaltenanzahl zurückgibt.
     */
    @Test
    void testGetColumnCount() {
        assertEquals(expectedCols, tableModel.getColumnCount());
    }

    // --- getValueAt() Tests ---

    /**
     * Testet {@link DokoTableModel#getValueAt(int, int)} mit gültigen Indizes nach dem Setzen eines Wertes.
     */
    @Test
    void testGetValueAt_ValidIndices() {
        // Setze einen Wert zuerst, dann wird er abgerufen (Innere Logik wird in testSetValueAt getestet)
        tableModel.setValueAt("TestValue", 1, 1);
        assertEquals("TestValue", tableModel.getValueAt(1, 1));
    }

    /**
     * Testet {@link DokoTableModel#getValueAt(int, int)} mit ungültigen Indizes.
     * Muss {@link IndexOutOfBoundsException} werfen.
     */
    @Test
    void testGetValueAt_InvalidIndices() {
        // Any IndexOutOfBoundsException subtype passes these checks, whether it comes from the
        // backing array or from an explicit range check.
        assertThrows(IndexOutOfBoundsException.class, () -> tableModel.getValueAt(-1, 0),
                     "Negative Zeile sollte Exception werfen.");
        // Valid rows run from 0 to testRows - 1, so testRows itself (5) is the first invalid row.
        assertThrows(IndexOutOfBoundsException.class, () -> tableModel.getValueAt(testRows, 0),
                     "Zeile außerhalb des Bereichs sollte Exception werfen.");
        assertThrows(IndexOutOfBoundsException.class, () -> tableModel.getValueAt(0, -1),
                     "Negative Spalte sollte Exception werfen.");
        assertThrows(IndexOutOfBoundsException.class, () -> tableModel.getValueAt(0, expectedCols),
                     "Spalte außerhalb des Bereichs sollte Exception werfen.");
    }

    // --- setValueAt() Tests ---

    /**
     * Testet das Setzen eines Wertes in einer normalen, gültigen Zelle.
     */
    @Test
    void testSetValueAt_ValidIndices() {
        String value = "Neuer Wert";
        tableModel.setValueAt(value, 2, 3);
        assertEquals(value, tableModel.getValueAt(2, 3));
    }

    /**
     * Testet die Spezialregel für Spalte 8 (Index 8): Wenn der Wert eine Zahl ist,
     * wird er als "Laufzeit [Zahl]" gespeichert.
     */
    @Test
    void testSetValueAt_SpecialColumn8_Number() {
        // A numeric string in column 8 is stored with a prefix: "123" is read back as "Laufzeit
        // 123".
        tableModel.setValueAt("123", 3, 8); // Spezialfall: Spalte 8 (Laufzeit)
        assertEquals("Laufzeit 123", tableModel.getValueAt(3, 8));
    }

    /**
     * Testet die Spezialregel für Spalte 8 (Index 8): Wenn der Wert keine Zahl ist,
     * wird der Wert unverändert gespeichert.
     */
    @Test
    void testSetValueAt_SpecialColumn8_NotNumber() {
        String value = "Keine Zahl";
        tableModel.setValueAt(value, 3, 8); // Spezialfall: Nicht-Nummer in Spalte 8
        // Text that is not a number comes back exactly as written, with no prefix.
        assertEquals(value, tableModel.getValueAt(3, 8));
    }

   /**
     * Testet das Verhalten, wenn ungültige Indizes zum Setzen eines Wertes verwendet werden.
     * Muss {@link IndexOutOfBoundsException} werfen.
     */
    @Test
    void testSetValueAt_InvalidIndices() {
        assertThrows(IndexOutOfBoundsException.class, () -> tableModel.setValueAt("Wert", -1, 0),
                     "Negative Zeile sollte Exception werfen.");
        assertThrows(IndexOutOfBoundsException.class, () -> tableModel.setValueAt("Wert", testRows, 0),
                     "Zeile außerhalb des Bereichs sollte Exception werfen.");
        assertThrows(IndexOutOfBoundsException.class, () -> tableModel.setValueAt("Wert", 0, -1),
                     "Negative Spalte sollte Exception werfen.");
        assertThrows(IndexOutOfBoundsException.class, () -> tableModel.setValueAt("Wert", 0, expectedCols),
                     "Spalte außerhalb des Bereichs sollte Exception werfen.");
    }

    // --- isCellEditable() Tests ---

    /**
     * Verifiziert, welche Zellen bearbeitbar sind und welche nicht.
     */
    @Test
    void testIsCellEditable() {
        // Spalte 0 ist nie bearbeitbar; Zeile 0 ist nicht bearbeitbar
        assertFalse(tableModel.isCellEditable(0, 0), "Spalte 0 sollte nicht editierbar sein.");
        // Column 0 stays read-only in every row checked, here row 4 as well as row 0.
        assertFalse(tableModel.isCellEditable(4, 0), "Spalte 0 sollte nicht editierbar sein.");
        // Row 0 is read-only in columns 8, 10 and 23, while rows 1 and 4 accept edits in columns
        // 1, 22 and 23.
        assertFalse(tableModel.isCellEditable(0, 8), "Spalte 8 sollte nicht editierbar sein.");

        assertFalse(tableModel.isCellEditable(0, 10), "Spalte 10 sollte nicht editierbar sein.");

        assertFalse(tableModel.isCellEditable(0, 23), "Zelle [0, 23] sollte nicht editierbar sein.");  // Summenzeile (Zeile 0)
        assertTrue(tableModel.isCellEditable(1, 23), "Zelle [1, 23] sollte editierbar sein.");  // Nicht-Summenzeile

        assertTrue(tableModel.isCellEditable(1, 1), "Zelle [1, 1] sollte editierbar sein.");   // Nicht-Summenzeile
        assertTrue(tableModel.isCellEditable(4, 22), "Andere Zelle sollte editierbar sein."); // Nicht-Summenzeile
    }

    // --- getColumnName() Tests ---

    /**
     * Testet, ob die Spaltennamen korrekt zurückgegeben werden.
     */
    @Test
    void testGetColumnName() {
        assertEquals("Nr", tableModel.getColumnName(0));
        assertEquals("SP1", tableModel.getColumnName(1));
        assertEquals("Wert", tableModel.getColumnName(8));
        assertEquals("Spieltyp", tableModel.getColumnName(23));
    }

    /**
     * Testet {@link DokoTableModel#getColumnName(int)} mit ungültigen Spaltenindizes.
     * Muss {@link ArrayIndexOutOfBoundsException} werfen.
     */
    @Test
    void testGetColumnName_InvalidIndex() {
        // Unlike the value accessors, this expects the narrower ArrayIndexOutOfBoundsException.
        // Any other IndexOutOfBoundsException subtype would fail this test.
        assertThrows(ArrayIndexOutOfBoundsException.class, () -> tableModel.getColumnName(-1));
        assertThrows(ArrayIndexOutOfBoundsException.class, () -> tableModel.getColumnName(expectedCols));
    }


    // --- fireTableCellUpdated() Tests ---

    /**
     * Testet das Auslösen des Events. Es wird nur sichergestellt,
     * dass der Aufruf nicht fehlschlägt.
     */
    @Test
    void testFireTableCellUpdated() {
        // Wir testen hier nur, dass kein Fehler auftritt.
        assertDoesNotThrow(() -> tableModel.fireTableCellUpdated(0, 0));
    }
}
