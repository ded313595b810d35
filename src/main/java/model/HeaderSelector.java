package model;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.List;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import model.sqlite.SpielerEntity;
import util.HeaderEditorHelper;

/**
 * Mouse listener for a table header. A click on a player column (1 to 7) opens the player
 * selection. The chosen player leaves the shared pool and the replaced one goes back into it.
 */
public class HeaderSelector extends MouseAdapter {
    private final JTable table;
    private final HeaderEditorHelper editorHelper;

    /**
     * Konstruktor für den HeaderSelector
     * 
     * @param table JTable, an die der Selector angehängt wird
     * @param spielerEntities Liste der SpielerEntity für das Dropdown
     */
    public HeaderSelector(JTable table, List<SpielerEntity> spielerEntities) {
        this.table = table;
        this.editorHelper = new HeaderEditorHelper(spielerEntities);
        
        // Setze den HeaderEditorHelper für das Sheet
        if (table instanceof Sheet) {
            ((Sheet) table).setHeaderEditorHelper(this.editorHelper);
        }
    }

    @Override
    public void mousePressed(MouseEvent e) {
        // The listener must be registered on a JTableHeader, otherwise this cast fails.
        JTableHeader th = (JTableHeader) e.getSource();
        Point p = e.getPoint();
        
        // Ermittle die angeklickte Spalte
        int column = getColumnAtPoint(th, p);
        
        // Nur für Spieler-Spalten (1-7) behandeln, nicht für Rundennummer
        if (isPlayerColumn(column)) {
            TableColumn tableColumn = th.getColumnModel().getColumn(column);
            String oldValue = (String) tableColumn.getHeaderValue();
            
            // Zeige Dialog zur Spielerauswahl
            String newValue = editorHelper.showPlayerSelectionDialog(th, oldValue, column);
            
            // A null result or an unchanged name leaves the header and the pool untouched.
            if (newValue != null && !newValue.equals(oldValue)) {
                // Setze neuen Wert im Header
                tableColumn.setHeaderValue(newValue);
                
                // Aktualisiere Liste der verfügbaren Spieler
                if (!newValue.trim().isEmpty()) {
                    // Taking the name out of the pool keeps it from being chosen for a second
                    // column. Blank names are not removed.
                    editorHelper.removePlayer(newValue);
                }
                
                // Bisherigen Spieler wieder zur Auswahl hinzufügen
                if (oldValue != null && !oldValue.trim().isEmpty() && 
                    // Stelle sicher, dass es nicht der Standardheader "SP1", "SP2" etc. ist
                    !oldValue.equals("SP" + column)) {
                    // The previous name goes back into the pool unless it is the default header
                    // for this column, e.g. "SP3" on column 3.
                    editorHelper.addPlayer(oldValue);
                }
                
                // Aktualisiere das Dropdown-Menü für alle Header-Renderer
                refreshHeaderRenderers();
                
                // Repaint des Headers
                th.resizeAndRepaint();
            }
        }
    }
    
    /**
     * Ermittelt den Spaltenindex für eine gegebene Position im Tabellenkopf.
     */
    private int getColumnAtPoint(JTableHeader th, Point p) {
        TableColumnModel columnModel = th.getColumnModel();
        // Finds the column by adding up widths in model order from x = 0. With widths 40 and 60, x
        // = 39 hits column 0 and x = 40 hits column 1, because the right edge belongs to the next
        // column.
        int x = 0;
        
        int headerHeight = th.getHeight();
        if (headerHeight == 0) {
            // Before layout the header height can be 0. A rectangle of height 0 contains no point,
            // so 20 is used instead.
            headerHeight = 20;
        }
        
        for (int i = 0; i < columnModel.getColumnCount(); i++) {
            int width = columnModel.getColumn(i).getWidth();
            
            Rectangle rect = new Rectangle(x, 0, width, headerHeight);
            
            if (rect.contains(p)) {
                return i;
            }
            
            x += width;
        }
        
        // A point right of the last column gives -1, which isPlayerColumn rejects.
        return -1;
    }
    
    /**
     * Prüft, ob die Spalte eine Spieler-Spalte ist (nicht die Rundennummer-Spalte).
     */
    private boolean isPlayerColumn(int column) {
        // Spalte 0 ist Rundennummer, Spalten 1-7 sind Spieler
        return column >= 1 && column <= 7;
    }
    
    /**
     * Setzt die Spielerliste zurück, so dass alle Spieler wieder zur Auswahl stehen.
     */
    public void resetPlayerList() {
        editorHelper.resetPlayerList();
        this.refreshHeaderRenderers(); // Aktualisierung des Headers
    }
    
    /**
     * Erstellt die Drop-Down-Menüs für die Spalten neu.
     */
    public void refreshHeaderRenderers() {
        if (table == null) return;

        JTableHeader th = table.getTableHeader();
        if (th == null) return;

        // Sicherheitsmaßnahme für Header-Repaint
        th.repaint();

        // WICHTIG: Header-Dropdowns NACH dem Repaint erzeugen
        if (table instanceof Sheet) {
            Sheet sheet = (Sheet) table;
            // EXPLIZIT ALLE VERFÜGBAREN SPIELER UND NICHT NUR EINIGE
            String[] allPlayers = editorHelper.getPlayerList().toArray(new String[0]);
            // A Sheet gets the complete current pool for its header dropdowns.
            sheet.aktualisiereHeaderDropdowns(sheet, allPlayers);
        } else {
            // Fallback für nicht-Sheet-Implementierungen (Alte Methode)
            updatePlayerDropdownLegacy();
        }
    }

    /**
     * Aktualisiert die Dropdown-Menüs in den Spalten (alte Implementierung als Fallback)
     */
    private void updatePlayerDropdownLegacy() {
        JTableHeader th = table.getTableHeader();
        TableColumnModel columnModel = th.getColumnModel();

        // Spieler-Spalten 1-7 durchgehen
        for (int i = 1; i <= 7; i++) {
            // This path requires at least 8 columns, otherwise getColumn fails.
            TableColumn column = columnModel.getColumn(i);
            // Each column gets its own combo box holding the pool as it is at this moment.
            JComboBox<String> comboBox = new JComboBox<>(editorHelper.getPlayerList().toArray(new String[0]));
            column.setCellEditor(new DefaultCellEditor(comboBox));
        }

        // Tabelle und Header neu zeichnen
        table.repaint();
        th.repaint();
    }
}
