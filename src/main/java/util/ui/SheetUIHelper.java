package util.ui;

import java.awt.Color;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import model.Sheet;

import org.slf4j.LoggerFactory;

/**
 * Hilfsklasse für die UI-Konfiguration der Sheet-Tabelle.
 * Unterstützt sowohl Hell- als auch Dunkelmodus.
 */
public class SheetUIHelper {
    
    // Farbkonstanten für den hellen Modus
    private static final Color SELECTED_COLOR = new Color(173, 255, 178);
    private static final Color LIGHT_GRAY_COLOR = Color.lightGray;
    private static final Color SPIELWERT_COLOR = new Color(255, 255, 204);
    private static final Color SPECIAL_COLUMN_COLOR = new Color(199, 220, 241);
    private static final Color NEGATIVE_VALUE_COLOR = Color.red;
    private static final Color DEFAULT_TEXT_COLOR = Color.black;
    
    // Farbkonstanten für den dunklen Modus
    private static final Color DARK_SELECTED_COLOR = new Color(77, 127, 82);
    private static final Color DARK_LIGHT_GRAY_COLOR = new Color(60, 63, 65);
    private static final Color DARK_SPIELWERT_COLOR = new Color(95, 95, 45);
    private static final Color DARK_SPECIAL_COLUMN_COLOR = new Color(45, 67, 86);
    private static final Color DARK_NEGATIVE_VALUE_COLOR = new Color(255, 107, 104);
    private static final Color DARK_DEFAULT_TEXT_COLOR = new Color(242, 242, 242);

    /**
     * Konfiguriert die Breite der Spalten in der Tabelle.
     * 
     * @param sheet Die zu konfigurierende Tabelle
     */
    public static void configureColumns(Sheet sheet) {
    	// Width limits go by column index and assume the 24-column layout set up in setupHeaders.
    	for(int i=0; i<sheet.getColumnCount(); i++) {
    		TableColumn column = sheet.getColumnModel().getColumn(i);
            
            // Columns 11 and up are narrow 20 px columns; columns 0, 9 and 10 get their own caps.
            if(i > Sheet.SheetColumns.BOECKE.getIndex())
                column.setMaxWidth(20);
            if(i == Sheet.SheetColumns.NUMBER.getIndex())
                column.setMaxWidth(45);
            if(i == Sheet.SheetColumns.BOECKE.getIndex())
                column.setMaxWidth(65);
            if(i == Sheet.SheetColumns.SPIELER.getIndex())
                column.setMaxWidth(100);

            // Column 23 also matched i > 10 above. This later block overrides the 20 px cap and
            // pins the column to exactly 160 px, so it must stay after that check.
            if(i == Sheet.SheetColumns.SPIELTYP.getIndex()) {
                column.setMaxWidth(160);
                column.setMinWidth(160);
            }
        }
    }

    /**
     * Initialisiert die Zellrenderer für die Tabelle mit spezifischer Formatierung.
     * 
     * @param sheet Die zu konfigurierende Tabelle
     */
    public static void initializeCellRenderers(Sheet sheet) {
        // Zellrenderer mit Rahmen und Zeilen-Gitterlinien
        // Anpassen an das aktuelle Theme (hell oder dunkel)
        Color gridColor = GameStatsTheme.getInstance().isDarkTheme() ? 
            new Color(60, 63, 65) : new Color(220, 220, 220);
        
        // One border instance is built per call and shared by every cell.
        final Border cellBorder = BorderFactory.createCompoundBorder(
            BorderFactory.createMatteBorder(0, 0, 1, 1, gridColor),
            BorderFactory.createEmptyBorder(1, 3, 1, 3)
        );
        
        // A single renderer instance serves all columns and returns itself, so each call has to
        // set the colours again. Otherwise values from the previously rendered cell would carry
        // over.
        DefaultTableCellRenderer centerRenderer = new DefaultTableCellRenderer() {
            @Override
            public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, 
                    boolean hasFocus, int row, int column) {
                // The superclass call comes first so that the colours, text and border set
                // afterwards override its defaults.
                super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
                
                // Hintergrundfarbe je nach Zeile und Spalte setzen
                customizeCellBackground(row, column, value, isSelected, sheet);
                
                // Text zentrieren
                setText(value == null ? "" : String.valueOf(value));
                setHorizontalAlignment(SwingConstants.CENTER);
                setBorder(cellBorder);
                
                return this;
            }
            
            private void customizeCellBackground(int row, int column, Object value, boolean isSelected, Sheet sheet) {
                // This is true for row 0 and every getSpielerAnzahl()-th row after it; with 4
                // players that is rows 0, 4, 8. A player count of 0 throws ArithmeticException.
                boolean interestingRow = row % sheet.getSpielerAnzahl() == 0;
                boolean isSpecialColumn = column == Sheet.SheetColumns.WERT.getIndex() || column == Sheet.SheetColumns.BOECKE.getIndex() || column == Sheet.SheetColumns.NUMBER.getIndex();
                boolean isSpielwert = column == Sheet.SheetColumns.SPIELER.getIndex();
                boolean isBoecke = column > Sheet.SheetColumns.BOECKE.getIndex();
                boolean isGameType = column == Sheet.SheetColumns.SPIELTYP.getIndex();
                
                // Anpassung an das aktuelle Theme
                boolean isDarkTheme = GameStatsTheme.getInstance().isDarkTheme();
                
                // The branch order sets the priority. Highlighted rows keep their grey even when
                // selected, and the selection colour beats column colours. Row 0 always lands in
                // this first branch.
                if(interestingRow) {
                    setBackground(isDarkTheme ? DARK_LIGHT_GRAY_COLOR : LIGHT_GRAY_COLOR);
                } else if(isSelected) {
                    setBackground(isDarkTheme ? DARK_SELECTED_COLOR : SELECTED_COLOR);
                } else if(row > 0) {
                    // Column 23 also satisfies column > 10; both checks give the same colour.
                    if(isSpielwert || isBoecke || isGameType) {
                        setBackground(isDarkTheme ? DARK_SPIELWERT_COLOR : SPIELWERT_COLOR);
                    } else if(isSpecialColumn) {
                        setBackground(isDarkTheme ? DARK_SPECIAL_COLUMN_COLOR : SPECIAL_COLUMN_COLOR);
                    } else {
                        setBackground(null); // Standardhintergrund
                    }
                }
                
                // Negative Spielpunkte rot markieren (oder entsprechend im Dark Mode)
                if(value instanceof Integer && (Integer)value < 0) {
                    // Only Integer values are checked; other numeric types keep the default text
                    // colour.
                    setForeground(isDarkTheme ? DARK_NEGATIVE_VALUE_COLOR : NEGATIVE_VALUE_COLOR);
                } else {
                    setForeground(isDarkTheme ? DARK_DEFAULT_TEXT_COLOR : DEFAULT_TEXT_COLOR);
                }
            }
        };
        
        // Renderer für alle Spalten setzen
        for(int i = 0; i < sheet.getColumnCount(); i++) {
            sheet.getColumnModel().getColumn(i).setCellRenderer(centerRenderer);
        }
        
        // Grid-Farbe anpassen
        sheet.setShowGrid(true);
        // The theme is read at call time, so this method must run again after a theme switch for
        // the borders and grid colour to follow.
        sheet.setGridColor(GameStatsTheme.getInstance().isDarkTheme() ? 
            new Color(60, 63, 65) : new Color(220, 220, 220));
    }

    /**
     * Richtet die Spaltenüberschriften der Tabelle korrekt ein und
     * korrigiert sie bei Bedarf.
     * 
     * @param sheet Die zu konfigurierende Tabelle
     */
    public static void setupHeaders(Sheet sheet) {
        // This count matches the column indices 0..23 used in configureColumns and in the
        // renderer.
        int expectedColumns = 24;

        // Stelle sicher, dass das Spaltenmodell synchronisiert ist
        sheet.setAutoCreateColumnsFromModel(true);

        // 1. Überprüfe die Spaltenanzahl im Spaltenmodell vs. TableModel
        int currentColumnCount = sheet.getColumnModel().getColumnCount();
        // Replacing the column model discards any widths and renderers already set on the old
        // columns, so configureColumns and initializeCellRenderers have to run after this method.
        if (currentColumnCount != expectedColumns) {
            LoggerFactory.getLogger("GAMESTATS").warn("Warnung in setupHeaders: Spaltenanzahl im Modell (" + currentColumnCount + 
                               ") stimmt nicht mit der erwarteten Anzahl (" + expectedColumns + 
                               ") überein. Korrigiere...");
            // Erzwinge die Korrektur, indem das Spaltenmodell neu gesetzt wird
            sheet.setColumnModel(new DefaultTableColumnModel());
            // The columns are rebuilt from the table model's current column count.
            sheet.createDefaultColumnsFromModel();
        }

        // 2. Holen des Headers und des Spaltenmodells (nachdem mögliche Korrektur)
        JTableHeader th = sheet.getTableHeader();
        TableColumnModel tcm = th.getColumnModel();

        // 3. Überprüfen der getColumnNames-Methode
        Object[] colNames = sheet.getColumnNames();

        // This falls back to the initial names once. If those also have the wrong length, the
        // error is only logged and whatever names exist are still applied.
        if (colNames.length != expectedColumns) {
            sheet.setColumnNames(sheet.getInitialColumnNames());
            colNames = sheet.getColumnNames();
            if (colNames.length != expectedColumns) {
                LoggerFactory.getLogger("GAMESTATS").error("Fehler in setupHeaders: Anzahl der Spaltennamen (" + colNames.length + 
                                   ") stimmt nicht mit der erwarteten Anzahl (" + expectedColumns + ") überein.");
            }
        }

        // 4. Nur bis zur kleineren der beiden Spaltenanzahlen iterieren
        int count = Math.min(colNames.length, tcm.getColumnCount());
        // The loop is bounded by the shorter of the name array and the column model, so neither
        // index can run past its end.
        for (int i = 0; i < count; i++) {
            try {
                TableColumn tc = tcm.getColumn(i);
                tc.setHeaderValue(colNames[i]);
            } catch (ArrayIndexOutOfBoundsException e) {
                LoggerFactory.getLogger("GAMESTATS").error("Fehler beim Setzen des Spaltennamens für Spalte " + i + ": " + e.getMessage());
            }
        }

        // 5. Mache die Änderungen im Header sichtbar
        th.repaint();
    }
}
