package util;

import java.util.Map;

import javax.swing.JTable;
import javax.swing.table.TableColumnModel;

import model.Sheet;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Hilfsklasse zum Konvertieren der Tabellendaten in JSON-Format.
 * Diese Klasse ist dafür verantwortlich, die Spieltabelle in ein strukturiertes JSON-Format
 * zu konvertieren, das von der Web-App verwendet werden kann.
 */
public class TableToJson {

    /**
     * Konvertiert die Tabellendaten in ein JSON-Objekt.
     * 
     * @param table Die zu konvertierende Tabelle
     * @return JSONObject mit den Tabellendaten
     */
    public static JSONObject convertTableToJson(JTable table) {
        // Produces three keys: "header" with the column titles, "rows" with one object per table
        // row keyed by column title, and "meta".
        JSONObject json = new JSONObject();
        
        // Bestimme die Spaltenüberschriften
        String[] columnNames = new String[table.getColumnCount()];
        JSONArray header = new JSONArray();
        
        TableColumnModel columnModel = table.getColumnModel();
        for (int i = 0; i < columnModel.getColumnCount(); i++) {
            Object headerValue = columnModel.getColumn(i).getHeaderValue();
            // A null header becomes "" so every column still gets a key in the row objects.
            // Columns with equal titles share one key, and put keeps the later column's value.
            columnNames[i] = headerValue != null ? headerValue.toString() : "";
            // The header array gets the raw header objects, not the strings stored in columnNames.
            header.put(headerValue);
        }
        json.put("header", header);
        
        // Bestimme die Daten
        JSONArray rows = new JSONArray();
        // Every table row is exported here, empty ones included, unlike the compact format below.
        for (int row = 0; row < table.getRowCount(); row++) {
            JSONObject rowObj = new JSONObject();
            for (int col = 0; col < table.getColumnCount(); col++) {
                Object cellValue = table.getValueAt(row, col);
                // Leere Zellen als JSONObject.NULL speichern, damit der Schlüssel erhalten bleibt
                if (cellValue == null) {
                    rowObj.put(columnNames[col], JSONObject.NULL);
                } else {
                    rowObj.put(columnNames[col], cellValue);
                }
            }
            rows.put(rowObj);
        }
        json.put("rows", rows);
        
        // Metadaten hinzufügen
        JSONObject meta = new JSONObject();
        
        // Spaltenanzahl ermitteln und als Spieleranzahl setzen (minus Spieltyp-Spalte)
        int spielerAnzahl;
        
        // Prüfe, ob die Tabelle ein Sheet ist, um die Spielerspalten korrekt zu erkennen
        if (table instanceof Sheet) {
            // A Sheet reports its own player count. Other tables use the column count minus one,
            // capped at 7: 5 columns give 4 players, 10 columns give 7.
            spielerAnzahl = ((Sheet) table).getSpielerAnzahl();
        } else {
            // Fallback für andere Tabellenformate
            spielerAnzahl = table.getColumnCount() > 7 ? 7 : table.getColumnCount() - 1;
        }
        
        meta.put("spielerAnzahl", spielerAnzahl);
        // Milliseconds since the epoch at export time, not a value from the table.
        meta.put("timestamp", System.currentTimeMillis());
        json.put("meta", meta);
        
        return json;
    }
    
    /**
     * Erzeugt ein stark vereinfachtes JSON-Objekt optimiert für die Speicherung.
     * Diese Version enthält die Kerndaten sowie die Geber-Informationen.
     * 
     * @param table Die Tabelle mit den Spieldaten
     * @return JSONObject im kompakten Format
     */
    public static JSONObject createCompactGameDataJson(JTable table) {
        // Assumes a fixed column layout: 0 row number, 1 to 7 players, 9 timestamp, 11 to 22 Bock
        // rounds.
        JSONObject json = new JSONObject();
        
        // Spieleranzahl speichern
        int spielerAnzahl;
        if (table instanceof Sheet) {
            spielerAnzahl = ((Sheet) table).getSpielerAnzahl();
        } else if (table.getColumnCount() > 7) {
            spielerAnzahl = 7;
        } else {
            spielerAnzahl = table.getColumnCount() - 1;
        }
        // Same player-count rule as in convertTableToJson.
        json.put("spielerAnzahl", spielerAnzahl);
        
        // Spielernamen speichern
        JSONObject players = new JSONObject();
        TableColumnModel columnModel = table.getColumnModel();
        // Always reads the headers of columns 1 to 7, whatever spielerAnzahl is. Each name is used
        // as both key and value.
        for (int i = 1; i <= 7; i++) {
            String columnName = columnModel.getColumn(i).getHeaderValue().toString();
            players.put(columnName, columnModel.getColumn(i).getHeaderValue());
        }
        json.put("players", players);
        
        // Wenn es sich um ein Sheet handelt, speichere auch Spieler-Rankings
        if (table instanceof Sheet) {
            // Spieler-Rankings speichern
            JSONObject playerScores = new JSONObject();
            // Scores and image paths exist only for a Sheet, and both use the names from this map
            // as keys.
            Map<String, Integer> sortedResults = ((Sheet) table).getSortedSpielerResults();
            
            for (Map.Entry<String, Integer> entry : sortedResults.entrySet()) {
                playerScores.put(entry.getKey(), entry.getValue());
            }
            json.put("playerScores", playerScores);
            
            // Spielerbilder als Ressourcen-URLs hinzufügen
            JSONObject playerImages = new JSONObject();
            for (Map.Entry<String, Integer> entry : sortedResults.entrySet()) {
                String playerName = entry.getKey();
                // Bildname ist der Spielername in Kleinbuchstaben
                String imagePath = "/api/playerimages/" + playerName.toLowerCase();
                playerImages.put(playerName, imagePath);
            }
            json.put("playerImages", playerImages);
        }
        
        // Spieltypen als Konstanten speichern
        JSONArray gameTypes = new JSONArray();
        // A fixed list, not read from the table.
        for (String type : getGameTypesFromSheet()) {
            gameTypes.put(type);
        }
        json.put("gameTypes", gameTypes);
        
        // Spieldaten speichern (nur die Zeilen mit Inhalt)
        JSONArray gameData = new JSONArray();
        // Row 0 is skipped as the header row. Rows with a blank column 0 are left out, so "row"
        // keeps the column-0 value and gaps are possible.
        for (int row = 1; row < table.getRowCount(); row++) {
            Object rowNumValue = table.getValueAt(row, 0);
            if (rowNumValue == null || rowNumValue.toString().trim().isEmpty()) {
                continue; // Leere Zeilen ignorieren
            }
            
            JSONObject rowObj = new JSONObject();
            rowObj.put("row", rowNumValue);
            
            // Spielwerte pro Spieler
            JSONObject playerValues = new JSONObject();
            for (int col = 1; col <= 7; col++) {
                Object cellValue = table.getValueAt(row, col);
                String playerName = columnModel.getColumn(col).getHeaderValue().toString();
                // Null cells become "" so every player key is present in each entry.
                playerValues.put(playerName, cellValue != null ? cellValue.toString() : "");
            }
            rowObj.put("playerValues", playerValues);
            
            // Bockrunden-Werte normalisieren
            JSONArray boecke = new JSONArray();
            int BOECKE_START = 11;
            int BOECKE_END = 22; // 12 Bock-Runden
            
            // Columns 11 to 22 inclusive give exactly 12 integers. Blank or non-numeric cells
            // become 0. Example: " 2 " gives 2, "x" gives 0.
            for (int col = BOECKE_START; col <= BOECKE_END; col++) {
                Object cellValue = table.getValueAt(row, col);
                if (cellValue == null || cellValue.toString().trim().isEmpty()) {
                    boecke.put(0);
                } else {
                    try {
                        int value = Integer.parseInt(cellValue.toString().trim());
                        boecke.put(value);
                    } catch (NumberFormatException e) {
                        // Bei ungültigen Werten als 0 interpretieren
                        boecke.put(0);
                    }
                }
            }
            rowObj.put("boecke", boecke);
            
            // Spieltyp erfassen
            Object gameType;
            // A Sheet is read through its SPIELTYP column index. Any other table uses its last
            // column.
            if (table instanceof Sheet) {
                // Wenn es sich um ein Sheet handelt, verwende die SPIELTYP Spalte direkt
                gameType = table.getValueAt(row, Sheet.SheetColumns.SPIELTYP.getIndex());
            } else {
                // Für ein generisches JTable, verwende die letzte Spalte als Fallback
                gameType = table.getValueAt(row, table.getColumnCount() - 1); // Spieltyp am Ende
            }
            rowObj.put("gameType", gameType != null ? gameType.toString() : "");
            
            gameData.put(rowObj);
        }
        json.put("gameData", gameData);
        
        // Nächste freie Zeile für zukünftige Befüllung (maximal Zeile 100)
        int nextRow = 1; // Mindestwert 1, da Zeile 0 die Header-Zeile ist
        // nextRow is the first row from 1 to 99 with an empty timestamp in column 9. Example: rows
        // 1 to 4 filled and row 5 empty give 5. If no such row is found, it stays 1.
        for (int i = 1; i < Math.min(table.getRowCount(), 100); i++) {
            Object timestamp = table.getValueAt(i, 9); // Zeitstempel-Spalte
            if (timestamp == null || timestamp.toString().trim().isEmpty()) {
                nextRow = i;
                break;
            }
        }
        // Wenn nextRow < 1 ist, setze es auf 1
        if (nextRow < 1) {
            nextRow = 1;
        }
        // Stellen Sie sicher, dass es nicht größer als 100 ist
        if (nextRow > 100) {
            nextRow = 100;
        }
        json.put("nextRow", nextRow);
        
        // Geber-Informationen hinzufügen
        if (table instanceof Sheet) {
            Sheet sheet = (Sheet) table;
            
            // Für die aktuelle Zeile (nextRow-1 ist die aktuelle Zeile)
            int currentGameNumber = nextRow - 1;
            
            // Debug-Ausgabe hinzufügen
            System.out.println("TableToJson: currentGameNumber=" + currentGameNumber + ", spielerAnzahl=" + spielerAnzahl);
            
            // Berechnung des aktuellen Gebers: Beispiel für n=4: Spiel 4 => Geber 4; Spiel 6 => Geber 2; Spiel 8 => Geber 4
            int currentDealer = currentGameNumber % spielerAnzahl;
            if (currentDealer == 0) currentDealer = spielerAnzahl;
            
            // Berechnung des nächsten Gebers: Beispiel für n=4: Spiel 5 => Geber 1; Spiel 6 => Geber 2; Spiel 7 => Geber 3
            int nextDealer = nextRow % spielerAnzahl;
            if (nextDealer == 0) nextDealer = spielerAnzahl;
            
            System.out.println("TableToJson: currentDealer=" + currentDealer + ", nextDealer=" + nextDealer);
            
            // Spielernamen aus den Spaltenüberschriften holen
            try {
                String[] playerNames = new String[spielerAnzahl];
                for (int i = 0; i < spielerAnzahl; i++) {
                    // Spieler haben Spaltenindizes 1-7 (Spalte 0 ist die Zeilennummer)
                    String name = columnModel.getColumn(i + 1).getHeaderValue().toString();
                    playerNames[i] = name;
                    System.out.println("TableToJson: playerNames[" + i + "]=" + name);
                }
                
                // Geber-Namen hinzufügen, wenn die Indizes im gültigen Bereich liegen
                if (currentDealer > 0 && currentDealer <= spielerAnzahl) {
                    String currentDealerName = playerNames[currentDealer - 1]; // Array beginnt bei 0, aber Spieler bei 1
                    json.put("currentDealer", currentDealerName);
                    System.out.println("TableToJson: currentDealerName=" + currentDealerName);
                }
                
                if (nextDealer > 0 && nextDealer <= spielerAnzahl) {
                    String nextDealerName = playerNames[nextDealer - 1];
                    json.put("nextDealer", nextDealerName);
                    System.out.println("TableToJson: nextDealerName=" + nextDealerName);
                }
            } catch (Exception e) {
                System.err.println("Fehler bei der Berechnung der Geber-Informationen: " + e.getMessage());
                e.printStackTrace();
            }
        }
        
        return json;
    }
    
    /**
     * Liefert die Liste der Spieltypen.
     * 
     * @return Array der Spieltypen
     */
    private static String[] getGameTypesFromSheet() {
        try {
            return new String[] {
                "", "Normal", "Hochzeit-mit-Partner", "Solo-Schellen", "Solo-Herz",
                "Solo-Grün", "Solo-Kreuz", "Solo-Trumpf", "Solo-Fleischlos",
                "Solo-Damen", "Solo-Buben", "Solo-Damen-Buben", "3-Trumpf-abgeben"
            };
        } catch (Exception e) {
            // Fallback für den Fall, dass ein Fehler auftritt
            return new String[] {"Normal", "Solo", "Hochzeit"};
        }
    }
}
