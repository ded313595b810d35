/*
 * A Swing table model backed by a fixed grid of cells, every one starting as an empty string, with
 * a stored player count beside it. The row count is fixed when the model is built, and the width
 * always comes from the column-name array. Writes go through setValueAt, which checks bounds, may
 * rewrite the value and then notifies listeners.
 */
package model;

import javax.swing.table.AbstractTableModel;

public class DokoTableModel extends AbstractTableModel {

    private static final long serialVersionUID = 1L;

    /**
     * Each constant is a position in columnNames; for example, COL_GAMETYPE 23 is "Spieltyp", the
     * last of the 24 names.
     */
    public static final int COL_NUMBER = 0;
    public static final int COL_PLAYER1 = 1;
    public static final int COL_PLAYER7 = 7;
    public static final int COL_VALUE = 8;
    public static final int COL_GAME = 9;
    public static final int COL_BOECKE = 10;
    public static final int COL_B1 = 11;
    public static final int COL_B12 = 22;
    public static final int COL_GAMETYPE = 23;

    private Object[][] data;
    private String[] columnNames = { "Nr", "SP1", "SP2", "SP3", "SP4", "SP5", "SP6", "SP7", "Wert", "Spiel(er)", "Böcke", "B1",
            "B2", "B3", "B4", "B5", "B6", "B7", "B8", "B9", "B10", "B11", "B12", "Spieltyp" };
    private int spielerAnzahl;

    public DokoTableModel(int rows, int columns) {
        if (rows < 0 || columns < 0) {
            throw new IllegalArgumentException("Row and column counts must be non-negative");
        }
        // A columns argument of 10 still yields 24 columns, because only rows sizes the grid and
        // columns is merely checked for being non-negative.
        data = new Object[rows][getColumnCount()];
        initializeData();
    }

    /**
     * Filling every cell with "" means getValueAt returns no null until setValueAt stores one.
     */
    private void initializeData() {
        for (int i = 0; i < data.length; i++) {
            for (int j = 0; j < data[i].length; j++) {
                data[i][j] = "";
            }
        }
    }

    /**
     * The number, value and Böcke columns are read-only in every row, and the game-type column
     * only in row 0.
     */
    @Override
    public boolean isCellEditable(int row, int column) {
        // Prevent editing of specific cells
         if (column == COL_NUMBER || column == COL_VALUE || column == COL_BOECKE || (row == 0 && column == COL_GAMETYPE)) {
             return false;
         }
        return true; // All other cells are editable
    }

    @Override
    public int getRowCount() {
        return data != null ? data.length : 0;
    }

    @Override
    public int getColumnCount() {
        return columnNames.length;
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        validateIndices(rowIndex, columnIndex);
        return data[rowIndex][columnIndex];
    }

    @Override
    public void setValueAt(Object value, int rowIndex, int columnIndex) {
        validateIndices(rowIndex, columnIndex);

         // Special case for COL_VALUE if value is a String that represents a number
         if (columnIndex == COL_VALUE && value instanceof String) {
             // "5" becomes "Laufzeit 5" and "-3" becomes "Laufzeit -3", while "abc" or " 5" fails
             // to parse and is kept, so an already prefixed value is not prefixed twice.
             try {
                 Integer.parseInt((String) value); // Check if it's a valid number
                 value = "Laufzeit " + value; // Prefix "Laufzeit"
             } catch (NumberFormatException e) {
                 // Not a number: keep the value as provided
             }
         }

        data[rowIndex][columnIndex] = value;
        fireTableCellUpdated(rowIndex, columnIndex);
    }

    /**
     * With zero rows, every row index fails here and the message reports the range "0 to -1".
     */
    private void validateIndices(int rowIndex, int columnIndex) {
        if (rowIndex < 0 || rowIndex >= getRowCount()) {
            throw new IndexOutOfBoundsException("Row index " + rowIndex + " is out of bounds. Valid range: 0 to " + (getRowCount() - 1));
        }
        if (columnIndex < 0 || columnIndex >= getColumnCount()) {
            throw new IndexOutOfBoundsException("Column index " + columnIndex + " is out of bounds. Valid range: 0 to " + (getColumnCount() - 1));
        }
    }

    @Override
    public String getColumnName(int column) {
        return columnNames[column];
    }

    @Override
    public void fireTableCellUpdated(int row, int column) {
        super.fireTableCellUpdated(row, column);
    }

    // Getter and Setter for spielerAnzahl
    public int getSpielerAnzahl() {
        return spielerAnzahl;
    }

    /**
     * The count is only stored; nothing in this class reads it.
     */
    public void setSpielerAnzahl(int spielerAnzahl) {
        this.spielerAnzahl = spielerAnzahl;
    }
}
