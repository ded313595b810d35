package model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Diese Utility-Klasse verwaltet operative Datenlogik für Sheet-Objekte.
 * Sie enthält keine eigenen Daten, sondern operiert auf übergebenen Sheet-Objekten.
 */
public class SheetDataManager {

    /**
     * Row 0 holds the header values and rows 1 to 100 are numbered, so there are 101 rows in all.
     */
    private static final int ROWS = 101;
    private static final int COLS = 24;
    /**
     * The metadata columns 21, 22 and 23 are the last three of COLS 24. COLS must stay above 23,
     * or initializeRowData writes outside the cleared range.
     */
    private static final int GAME_TYPE_COLUMN_INDEX = 23;
    private static final int IP_COLUMN_INDEX = 21;
    private static final int USER_ID_COLUMN_INDEX = 22;
    private static final int PLAYER_COUNT_COLUMN_INDEX = 9;
    
    private SheetDataManager() {
        throw new AssertionError("SheetDataManager ist eine Utility-Klasse und sollte nicht instanziiert werden.");
    }

    /**
     * Erstellt Map mit Spielernamen (von Tabellenkopf) und ihren Ergebnissen aus der ersten Zeile.
     */
	public static Map<String, Integer> getSortedSpielerResults(Sheet sheet) {
		Map<String, Integer> unSortedPlayerResults = new HashMap<>();

		if (sheet == null || sheet.getTableHeader() == null) {
			return unSortedPlayerResults;
		}

		TableColumnModel columnModel = sheet.getTableHeader().getColumnModel();
		if (columnModel == null) {
			return unSortedPlayerResults;
		}

		// Spaltenindex 1 bis 7 enthalten die Namen der Spieler
		for (int x = 1; x <= 7; x++) {
			TableColumn column = columnModel.getColumn(x);

			if (column != null) {
				String spielerName = (String) column.getHeaderValue();
				if (spielerName == null || spielerName.trim().isEmpty()) {
					// Names are map keys, so two columns with the same header keep only the later
					// column's result.
					spielerName = "Spieler " + x;
				}

				Integer ergebnisWert = 0;
				// Lese den Wert
				Object cellValue = sheet.getValueAt(0, x);
				if (cellValue != null) {
					try {
						// A non-numeric cell, such as the marker text, counts as 0.
						ergebnisWert = Integer.parseInt(cellValue.toString());
					} catch (NumberFormatException e) {
						// Fehler beim Parsen, Standardwert 0 beibehalten
					}
				}

				unSortedPlayerResults.put(spielerName, ergebnisWert);
			}
		}
		// The returned map iterates by result, highest first. Ties follow HashMap order, not
		// column order.
		return sortByValues(unSortedPlayerResults);
	}
    
    /**
     * Sortiert eine Map nach ihren Werten in absteigender Reihenfolge.
     */
    private static <K extends Comparable<? super K>, V extends Comparable<? super V>>
    Map<K, V> sortByValues(Map<K, V> map) {
        if (map == null || map.isEmpty()) {
            return new LinkedHashMap<>();
        }

        List<Map.Entry<K, V>> entries = new ArrayList<>(map.entrySet());
        entries.sort((o1, o2) -> o2.getValue().compareTo(o1.getValue()));

        Map<K, V> sortedMap = new LinkedHashMap<>();
        for (Map.Entry<K, V> entry : entries) {
            sortedMap.put(entry.getKey(), entry.getValue());
        }
        return sortedMap;
    }

	/**
	 * Initialisiert die Datenzellen der Tabelle mit Standardwerten.
	 */
	public static void initializeRowData(Sheet sheet, String ipExt, String userID) {
		if (sheet == null)
			return;

		// Gesamten Datenbereich auf leere Zeichenketten setzen
		for (int i = 0; i < ROWS; i++) {
			for (int k = 0; k < COLS; k++) {
				// Clearing everything first means no earlier value survives in cells the steps
				// below don't overwrite.
				sheet.setValueAt("", i, k);
			}
		}
		// erste Spalte aufsteigend befuellen,
		for (int i = 0; i < ROWS - 1; i++) {
			// i from 0 to 99 writes 1 into row 1 up to 100 into row 100, all in column 0.
			sheet.setValueAt(i + 1, i + 1, 0);
		}

		// Markierung "\u01a9" in Zeile 0, Spaltenindex 0 setzen
		sheet.setValueAt("\u01a9", 0, 0);
		// und dieselbe Markierung in Spaltenindex 10
		sheet.setValueAt("\u01a9", 0, 10);
		// Anzahl der Spieler ist 5
		sheet.setValueAt("5", 0, PLAYER_COUNT_COLUMN_INDEX);
		sheet.setValueAt(ipExt, 0, IP_COLUMN_INDEX); // IP4 Extension Spalte 21
		sheet.setValueAt(userID, 0, USER_ID_COLUMN_INDEX); // UserId Spalte 22
		sheet.setValueAt("Doppelkopf", 0, GAME_TYPE_COLUMN_INDEX); // Typ Spalte 23				
	}

}
