package controller;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.Serializable;

import javax.swing.SwingUtilities;
import javax.swing.table.JTableHeader;

import model.FileAction;
import model.Sheet;

import org.slf4j.LoggerFactory;

import util.ai.commentgeneration.AIGameCommenter;

import view.Center;
import view.Platzierung;
import view.SheetHeader.ColumnHeaderToolTips;
import view.centerTabs.SessionStats;

/**
 * Singleton. Column layout: 1–7 players, 8 Spielwert, 9 base value (row 0 holds the player count),
 * 10 Böcke total, 11–22 single Böcke, 23 Spieltyp. Row 0 is the sum row.
 */
public final class TableLogic implements Serializable {

    static final long serialVersionUID = 124566435L;

    private static TableLogic instance = null;
    private Sheet sheet;
    private int countC, countR;

    // Konstanten für Spaltenindizes anstelle von Magic Numbers
    private static final int BOECK_COLUMN = 10;
    private static final int VALUE_COLUMN = 9; 
    private static final int FIRST_BOCK_COLUMN = 11;
    private static final int SPIELTYP_COLUMN = 23;
    private static final int SPIELWERT_COLUMN = 8; // Spalte für den Spielwert

    /**
     * Row 0 is the sum row, so only rows above 0 are kept.
     */
    private int lastSelectedRow = 1;
    private TableLogic() {
	this.sheet = Sheet.getInstance();
	this.countC = sheet.getColumnCount();
	this.countR = sheet.getRowCount();
	init();
	AIGameCommenter.getInitializedInstance();
    }

    public static synchronized TableLogic getInstance() {
	if (instance == null) {
	    instance = new TableLogic();
	}
	return instance;
    }
    
    
    public int getLastSelectedRow() {
        return lastSelectedRow;
    }

    public void setLastSelectedRow(int row) {
        if (row > 0) {
            this.lastSelectedRow = row;
        }
    }

    private void init() {
	sheet.addPropertyChangeListener(new PropertyChangeListener() {
	    // aktualisiereSheet wird von jeder Zellenänderung getriggert
	    @Override
	    public void propertyChange(final PropertyChangeEvent e) {
		aktualisiereSheet();
		SessionStats.getInstance().aktualisiereSessionStats();
		
		 // Nach jeder Änderung die Tabelle in Datei speichern
		 FileAction fileAction = FileAction.getInstance();
		    // Autosaves only when a file path is set, using the current file name.
		    String filePath = FileAction.getFilePath();
		    
		 // Nur speichern, wenn ein Dateipfad vorhanden ist
		    if (filePath != null && !filePath.isEmpty()) {
		        fileAction.saveTableToFile(FileAction.getFileName());
		        LoggerFactory.getLogger("GAMESTATS").info("TableLogic.PropertyChangeListener --> Tabelle in File autogespeichert...");
		    } 
	    }
	});
	addListeners();
    }
    
    private void addListeners() {
	sheet.addKeyListener(new KeyAdapter() {
	    @Override
	    public void keyPressed(final KeyEvent e) {
		if (e.getKeyCode() != KeyEvent.VK_UP && e.getKeyCode() != KeyEvent.VK_DOWN && e.getKeyCode() != KeyEvent.VK_LEFT
			&& e.getKeyCode() != KeyEvent.VK_RIGHT && e.getKeyCode() != KeyEvent.VK_ENTER) {
		    return; // Beende frühzeitig für andere Tasten
		}
		
		// Deferred because key listeners run before the table's key bindings move the selection.
		// Reading it later gives the row and column after the move.
		SwingUtilities.invokeLater(new Runnable() {
		    public void run() {
		        int row = sheet.getSelectedRow();
		        int col = sheet.getSelectedColumn();
		        if (row > 0) {
		            setLastSelectedRow(row);
		            Platzierung.getInstance().aktualisierePlatzierung(row, sheet.getSpielerAnzahl());
		        }
		        if (col == VALUE_COLUMN) {
		            spieltypTrigger(col, row, e.getKeyCode());
		        }
		    }
		});	    	
	    }
	});
	
	sheet.addMouseListener(new MouseAdapter() {

	    // OverridenMethode von MouseAdapter
	    @Override
	    public void mouseClicked(final MouseEvent e) {
		int row = sheet.rowAtPoint(e.getPoint());
		if (row > 0) {
        setLastSelectedRow(row);
		    Platzierung.getInstance().aktualisierePlatzierung(row, sheet.getSpielerAnzahl());
		}
	    }
	});
    }

    public void spieltypTrigger(final int col, final int row, final int keyCode) {
	// --- TASTATUREINGABE abfangen ---
	SwingUtilities.invokeLater(new Runnable() {
	    public void run() {
	    // Only Enter moves the cursor into the Spieltyp column.
	    if (keyCode != KeyEvent.VK_ENTER) {
		return;
	    }
		// Enter has already moved the selection one row down, so the row that was edited is row -
		// 1. Row 0 is never edited.
		int editRow = row - 1;
		if (editRow <= 0) { // keine Änderungen in erster Zeile
		    return;
		}
		sheet.editCellAt(editRow, SPIELTYP_COLUMN);
		if (sheet.getEditorComponent() != null) {
		    String currentValue = (String) sheet.getValueAt(editRow, SPIELTYP_COLUMN);
		    // Editing is started in every case, but focus moves into the editor only while the
		    // Spieltyp has fewer than 3 characters.
		    if (currentValue == null || currentValue.length() < 3) {
			sheet.getEditorComponent().requestFocusInWindow();
		    }
		}
	    }
	});
	}	    	
    
    /**
     * The order matters: the Böcke total feeds the Spielwert, the Spielwert is copied to the
     * player cells, and those are then summed into row 0.
     */
    public void aktualisiereSheet() {
	addiereBoecke();
	ermittleSpielwert();
	setzeWertAufSpieler();
	summiereErgebnisse();
	changeSpielerzahl();
	initToolTipEvent();
	Platzierung.getInstance().aktualisierePlatzierung(lastSelectedRow, sheet.getSpielerAnzahl());
	notifyAIGameCommenter();
    }
    
    /**
     * Benachrichtigt den AIGameCommenter über eine Spieländerung.
     * Stellt sicher, dass die Spielansage dynamisch auf Änderungen reagiert.
     */
    private void notifyAIGameCommenter() {
        try {
            // Verwende getInitializedInstance() um sicherzustellen, dass die Instanz bereits initialisiert ist
            AIGameCommenter commenter = AIGameCommenter.getInitializedInstance();

            // Nur benachrichtigen, wenn der Commenter vorhanden und aktiviert ist
            if (commenter != null && commenter.isEnabled()) {
                commenter.notifyGameChange();
            }
                } catch (Exception e) {
            // Fehler beim AIGameCommenter sollten die Anwendung nicht crashen lassen
            LoggerFactory.getLogger(TableLogic.class).error("Fehler beim Benachrichtigen des AIGameCommenter: {}",
                    e.getMessage(), e);
        }
    }

    public void changeSpielerzahl() {
	final int defaultValue = 5;
	final int minSpieler = 3;
	final int maxSpieler = 7;
	Integer spielerAnzahl;

	try {
	    // A null cell falls back to 5. Non-numeric values or values outside 3..7 also become 5,
	    // with a warning. The result is always written back.
	    Object valueObj = sheet.getValueAt(0, VALUE_COLUMN);
	    final String valueStr = valueObj != null ? valueObj.toString() : String.valueOf(defaultValue);
	    spielerAnzahl = Integer.parseInt(valueStr);

	    if (spielerAnzahl < minSpieler || spielerAnzahl > maxSpieler) {
		throw new NumberFormatException("Ungültiger Bereich"); // Springe zum NumberFormatException-Block
	    }
	} catch (NumberFormatException e) {
	    spielerAnzahl = defaultValue;
	    Center.getInstance().userWarnung("Spieleranzahl muss ganzzahlig zwischen 3 und 7 liegen!", "red");
	}

	sheet.setValueAt(spielerAnzahl, 0, VALUE_COLUMN); // Setzt den Wert zurück (ggf. auf Default)
	sheet.setSpielerAnzahl(spielerAnzahl);
	sheet.repaint();
    }

    /**
     * Summiert die Werte jeder Spielerspalte und trägt die Summe in Zeile 0 ein.
     */
    public void summiereErgebnisse() {
	final int MAX_PLAYER_COLUMNS = 7;
	int summe;
	for (int spalte = 1; spalte <= MAX_PLAYER_COLUMNS; spalte++) {
	    summe = 0;
	    // countR is refreshed by addiereBoecke and ermittleSpielwert earlier in aktualisiereSheet.
	    for (int zeile = 1; zeile < countR; zeile++) {
		summe += getIntegerValueFromCell(zeile, spalte, 0);
	    }
	    sheet.setValueAt(summe, 0, spalte); // Setze die Summe in Zeile 0 der aktuellen Spielerspalte
	}
    }

    /**
     * For each row with a nonzero Spielwert, every non-empty player cell gets that same value.
     * Boolean cells are written back unchanged, and empty cells stay "". Rows with Spielwert 0 are
     * not touched.
     */
    public void setzeWertAufSpieler() {
	final int MAX_PLAYER_COLUMNS = 7;
	for (int zeile = 1; zeile < countR; zeile++) {
	    final int spielwert = getIntegerValueFromCell(zeile, SPIELWERT_COLUMN, 0);
	    // Setze den berechneten Spielwert nur, wenn er vorhanden ist.
	    if (spielwert != 0) {
		for (int spielerSpalte = 1; spielerSpalte <= MAX_PLAYER_COLUMNS; spielerSpalte++) {
		    final Object cellValue = sheet.getValueAt(zeile, spielerSpalte);

		    // Prüfe, ob es sich bei dem Wert um einen Boolean handelt (für "nicht beteiligt"
		    // Einträge)
		    if (cellValue instanceof Boolean) {
			// Belasse die Checkbox als boolean, setze den Spielwert nicht um
			sheet.setValueAt(cellValue, zeile, spielerSpalte); // Wert wird nicht überschrieben
		    } else {
			// Handle den Fall, wo es sich um einen numerischen Wert handelt
			final String stringValue = cellValue != null ? cellValue.toString() : "";
			if (!stringValue.isEmpty()) {
			    sheet.setValueAt(spielwert, zeile, spielerSpalte); // Setze den berechneten Spielwert
			} else {
			    sheet.setValueAt("", zeile, spielerSpalte); // Setze die Zelle auf leer, wenn kein Wert vorhanden
			}
		    }
		}
	    }
	}
    }

    /**
     * Berechnet den Wert der Spalte 'Spielwert'.
     */
    public void ermittleSpielwert() { // Spielwert: Spalte 8; Punkte: Spalte 9
        countR = sheet.getRowCount(); // update der Row-Anzahl
        for (int zeile = 1; zeile < countR; zeile++) {
            try {
                // Fehler sicher auslesen der Bockanzahl, falls (noch) keine Werte drin sind
                final int boeckzahl = getIntegerValueFromCell(zeile, BOECK_COLUMN, 0); //10
                
                // Spielwert berechnen: Grundwert * 2^boeckzahl
                
                final int basiswert = getIntegerValueFromCell(zeile, VALUE_COLUMN, 0);
                // Example: base 3 with 2 Böcke gives 3 * 2^2 = 12. The cast caps very large
                // results at Integer.MAX_VALUE. A zero result is written as "".
                final int spielwert = (int) (basiswert * Math.pow(2, boeckzahl));
                
                // Setze den berechneten Spielwert in die Spielwert-Spalte (8)
                sheet.setValueAt(spielwert != 0 ? spielwert : "", zeile, SPIELWERT_COLUMN);
            } catch (Exception e) {
                LoggerFactory.getLogger("GAMESTATS").error("Fehler bei der Berechnung des Spielwerts in Zeile " + zeile + ": " + e.getMessage());
                sheet.setValueAt("", zeile, SPIELWERT_COLUMN);
            }
        }
    }

    private int parseInteger(String value) {
	try {
	    return Integer.parseInt(value);
	} catch (NumberFormatException e) {
	    return 0;
	}
    }
    
    /**
     * Liest einen Integer-Wert aus einer bestimmten Zelle.
     * @param row der Zeilenindex.
     * @param col der Spaltenindex.
     * @param defaultValue der Wert, der zurückgegeben wird, wenn die Zelle leer/ungültig ist.
     * @return der Integer-Wert oder der Standardwert.
     */
    private int getIntegerValueFromCell(int row, int col, int defaultValue) {
        Object cellValue = sheet.getValueAt(row, col);
        if (cellValue == null) {
            return defaultValue;
        }
        String strValue = cellValue.toString();
        if (strValue.isEmpty()) {
            return defaultValue;
        }
        int result = parseInteger(strValue);
        // A cell holding 0 returns the default too, so 0, empty and non-numeric cells cannot be
        // told apart.
        return (result != 0) ? result : defaultValue;
    }

    /**
     * Addiert alle Böcke pro Zeile und trägt die Gesamtzahl in die Böcke-Spalte (Index 10) ein.
     */
    public void addiereBoecke() {
        // Columns that do not exist are skipped, and a total of 0 is written as "".
        final int LAST_BOCK_COLUMN = 22;
        countC = sheet.getColumnCount(); // Spaltenanzahl vorsichtshalber aktualisieren
        countR = sheet.getRowCount();	 // Zeilenanzahl vorsichtshalber aktualisieren
        for (int zeile = 1; zeile < countR; zeile++) {
            try {
                int bockSumme = 0;
                for (int bockSpalte = FIRST_BOCK_COLUMN; bockSpalte <= LAST_BOCK_COLUMN; bockSpalte++) {
                    if (bockSpalte < countC) { // Prüfe, ob die Spalte existiert
                        bockSumme += getIntegerValueFromCell(zeile, bockSpalte, 0);
                    }
                }
                sheet.setValueAt(bockSumme != 0 ? bockSumme : "", zeile, BOECK_COLUMN);
            } catch (Exception e) {
                LoggerFactory.getLogger("GAMESTATS").error("Fehler beim Addieren der Böcke in Zeile " + zeile + ": " + e.getMessage());
            }
        }
    }

    public void initToolTipEvent() {
        try {
            JTableHeader header = sheet.getTableHeader();
            if (header == null) {
                LoggerFactory.getLogger("GAMESTATS").warn("TableHeader ist null in initToolTipEvent");
                return;
            }

            final ColumnHeaderToolTips tips = ColumnHeaderToolTips.getInstance();
            int columnCount = sheet.getColumnCount();

            for (int c = 0; c < columnCount; c++) {
                String columnTitle = header.getColumnModel().getColumn(c).getHeaderValue().toString();
                tips.setToolTip(columnTitle, "Col " + c);
            }

            // The listener is added only once, so repeated calls from aktualisiereSheet do not
            // stack listeners on the header.
            boolean listenerExists = false;
            for (MouseMotionListener mml : header.getMouseMotionListeners()) {
                if (mml instanceof ColumnHeaderToolTips) {
                    listenerExists = true;
                    break;
                }
            }
            if (!listenerExists) {
                header.addMouseMotionListener(tips);
            }
        } catch (Exception e) {
            LoggerFactory.getLogger("GAMESTATS").error("Fehler beim Initialisieren der Tooltips: " + e.getMessage(), e);
        }
    }

    public void verschiebeSpalte(int vonIndex, int nachIndex) {

    }

    public void setEssenSpender(final String essenzahler) {
	Sheet.getInstance().setEssenSpender(essenzahler);
    }

    /**
     * Writes value into the same column of spielerAnzahl consecutive rows starting at row,
     * stopping at the table end. Example: 4 players, row 5, value 1 gives rows 5–8 the value 1. A
     * value of 0 clears those cells without recalculating.
     */
    public void verteileBockwert(final int row, final int column, final int value) {
        // Prüfe, ob die Spalte im Bereich für die Böcke liegt
        if (column < FIRST_BOCK_COLUMN || column >= SPIELTYP_COLUMN) {
            return;
        }
        int spielerAnzahl = sheet.getSpielerAnzahl();
        if (spielerAnzahl <= 0) {
            return;
        }

        if (value == 0) {
            for (int i = 0; i < spielerAnzahl; i++) {
                int targetRow = row + i;
                if (targetRow < countR) {
                    sheet.setValueAt("", targetRow, column);
                }
            }
            return;
        }

        int[] verteilung = berechneBockVerteilung(value, spielerAnzahl);
        for (int i = 0; i < spielerAnzahl; i++) {
            int targetRow = row + i;
            if (targetRow < countR) {
                sheet.setValueAt(verteilung[i], targetRow, column);
            }
        }


        // Recalculation is deferred to the event thread after all writes.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
               addiereBoecke();
               ermittleSpielwert(); 
               sheet.repaint();
            }
        });
    }

    /**
     * Every entry equals value. anzahl is above 0 because the caller returns earlier otherwise.
     */
    private int[] berechneBockVerteilung(final int value, final int anzahl) {
	final int[] verteilung = new int[anzahl];
	for (int i = 0; i < anzahl; i++) {
	    verteilung[i] = value;
	}
	return verteilung;
    }

}
