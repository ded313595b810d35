package view.centerTabs;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import lombok.Getter;
import lombok.Setter;

import model.Sheet;
import model.sqlite.SpielerEntity;
import model.sqlite.SpielerEntityImpl;

/**
 * Diese Klasse ist ein Singleton und repräsentiert die Session-Statistik.
 * Sie erbt von der JTable-Klasse und enthält zusätzlich diverse Eigenschaften
 * und Methoden zur Verwaltung der Statistiken.
 */
public final class SessionStats extends JTable {

    /** Eindeutige ID für die Serialisierung */
    static final long serialVersionUID = 435L;
    
    /** Die einzige Instanz dieser Klasse */
    private static SessionStats INSTANCE;
    
    /** Tabellenkopf der Statistiktabelle */
    private static Object[] columnNames = {"", "Spieler", "<html>Platz<br>Ʃ Punkte</html>", "<html>Spiel-<br>effizienz</html>", "<html>Ʃ<br>Siege</html>",
                                           "<html>Schnitt in<br>Siegen</html>", "<html>Solo-<br>Erfolg %</html>", "<html> +<br>Solos</html>", "<html> -<br>Solos</html>",
                                           "<html>Max. Punkte<br>in Siegen</html>", "<html>Max. Punkte<br>in Verlusten</html>", "<html> +<br>Serie</html>",
                                           "<html> -<br>Serie</html>", "<html>Comeback-<br>Faktor</html>", "<html>Ʃ <br>+ Spiele</html>", "<html>Ʃ <br>- Spiele</html>"};
    
    /** Anzahl der Spalten */
    private static final Integer COLS = columnNames.length;

    /** Array für URLs von Bildern */
    public URL[] url = new URL[7];	
    
    /** Array für Bilder */
    public ImageIcon[] icon = new ImageIcon[7];	
    
    /** ClassLoader zum Auffinden der zu verwendenden Bilder */
    public ClassLoader cl = this.getClass().getClassLoader();			
    
    /** Höhe einer Zeile */
    private int rowHeight = 40;
    
    /** Maximale Breite der ersten Spalte */
    private int firstColumn = 2 * rowHeight;
    
    /** Schriftart der Statistiktabelle */
    private Font font = new Font("SansSerif", Font.BOLD, 20);
    
    /** Schriftart für die Anzeige der Spieler */
    private Font playerFont = new Font("SansSerif", Font.BOLD, 20);
    
    /** Schriftart für den Tabellenkopf */
    private Font headerFont = new Font("SansSerif", Font.BOLD, 16);
    
    /** Größe des Tabellenkopfs */
    private Dimension headerSize = new Dimension(100, 50);
    
    /** HashMap, die die Werte der einzelnen Spieler enthält */
    @Getter
    @Setter
    private HashMap<Object, Object> playerValue = new HashMap<>();

    /** HashMap für Spaltenwerte */
    @Getter
    @Setter
    private HashMap<Integer, Object> columnValue = new HashMap<>();
    
    /**
     * Privater Konstruktor, um die direkte Instanziierung zu verhindern
     */
    private SessionStats() {
        // 14 rows hold two rows for each of up to seven players, one for the full name and one for
        // the nick. The column count follows the header array.
        super(14, COLS);
        this.init();
    }

    /**
     * Liefert die Singleton-Instanz der Statistiktabelle
     * @return die Singleton-Instanz
     */
    public static synchronized SessionStats getInstance()  {
        // synchronized ensures that concurrent first calls create only one instance.
        if (INSTANCE == null)  {
            INSTANCE = new SessionStats();
        }
        return INSTANCE;
    }

    /**
     * Initialisiert die Tabelle
     */
    private void init() {
        this.setShowGrid(false);
        this.setIntercellSpacing(new Dimension(0, 0));
        // This changes the Swing default for all table headers created afterwards, not only this
        // one.
        UIManager.getDefaults().put("TableHeader.cellBorder",
                BorderFactory.createEmptyBorder(0, 0, 0, 0));
        this.setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);
        this.setAutoscrolls(true);
        this.setRowHeight(rowHeight);
        this.setFont(this.font);
        this.getTableHeader().setFont(this.headerFont);
        this.getTableHeader().setPreferredSize(new Dimension(100, 50));
        this.setCellSelectionEnabled(true);
        this.getTableHeader().setReorderingAllowed(false);
        this.spaltenBreite();
        this.zeilenFormatter();
        this.setKopfzeilenWert();
        this.initSheetValues();
        this.setFocusable(false);
        this.setRowSelectionAllowed(false);
        // This runs last because the renderers, headers and integer start values in column 2 must
        // already be set.
        this.aktualisiereSessionStats();
    }
    
    /**
     * Aktualisiert die Stats für alle Spiele, inklusive erweiterter Spielerstatistiken
     */
    public void analyzeAndSetStats() {
        // Lösche bisherige Spielerdaten
        this.playerValue.clear();
        
        // Durchlaufe alle Spieler (jede zweite Zeile)
        for (int row = 1; row < 14; row += 2) {
            // Spielername aus der aktuellen Zeile holen
            Object playerNick = this.getValueAt(row, 1);
            
            if (playerNick != null && !playerNick.toString().isEmpty()) {
                // Hole Spieldaten direkt aus der Sheet-Klasse
                HashMap<Integer, Object> columnData = Sheet.getInstance().getColumnByNick(playerNick);
                
                // If the Sheet returns nothing for this nick, the headers of the Sheet columns are
                // searched instead.
                if (columnData == null || columnData.isEmpty()) {
                    // Versuche, die Daten direkt aus dem Sheet zu extrahieren
                    columnData = this.getPlayerDataDirectly(playerNick.toString());
                }
                
                if (columnData != null) {
                    this.playerValue.put(playerNick, columnData);
                    
                    // Berechne die Statistiken nur, wenn Daten vorhanden sind
                    this.calculateAndSetPlayerStats(playerNick.toString(), row, columnData);
                }
            }
        }
    }
    
    /**
     * Versucht, die Spielerdaten direkt aus der Sheet-Tabelle zu extrahieren
     * 
     * @param playerNick Nickname des Spielers
     * @return HashMap mit den Spielerdaten oder null, falls nicht gefunden
     */
    private HashMap<Integer, Object> getPlayerDataDirectly(String playerNick) {
        Sheet sheet = Sheet.getInstance();
        HashMap<Integer, Object> result = new HashMap<>();
        
        // Finde die Spalte, die dem Spielernamen entspricht
        int playerCol = -1;
        // Only columns 1 to 7 are searched, one for each player. Data rows start at row 1, and row
        // 0 is skipped.
        for(int col = 1; col <= 7; col++) {
            Object header = sheet.getColumnModel().getColumn(col).getHeaderValue();
            // Matching ignores case because the nicks in this table are stored upper-cased when
            // the player names are set.
            if(header != null && header.toString().equalsIgnoreCase(playerNick)) {
                playerCol = col;
                break;
            }
        }
        
        if(playerCol != -1) {
            // Daten für alle Zeilen sammeln
            for(int row = 1; row < sheet.getRowCount(); row++) {
                Object value = sheet.getValueAt(row, playerCol);
                if(value != null) {
                    result.put(row, value);
                }
            }
        }
        
        // Returns null instead of an empty map so the caller skips players without any data.
        return result.isEmpty() ? null : result;
    }
    
    /**
     * Berechnet und setzt die Spielerstatistiken für eine bestimmte Zeile
     * 
     * @param playerNick Nickname des Spielers
     * @param uiRow Zeile in der UI-Tabelle
     * @param playerData Spielerdaten Map<Position, Punkte>
     */
    private void calculateAndSetPlayerStats(String playerNick, int uiRow, HashMap<Integer, Object> playerData) {
        // Variablen für Berechnungen
        int wins = 0;
        int totalWinPoints = 0;
        int totalPoints = 0;
        int maxWinPoints = 0;
        int maxLossPoints = 0;
        int currentWinStreak = 0;
        int maxWinStreak = 0;
        int currentLossStreak = 0;
        int maxLossStreak = 0;
        int positiveGames = 0;
        int negativeGames = 0;
        int positiveSolos = 0;
        int negativeSolos = 0;
        int comebacks = 0;
        int negativeStreaks = 0;
        boolean wasNegative = false;
        
        // Durchlaufe alle Spiele des Spielers
        Sheet sheet = Sheet.getInstance();
        for (int row = 1; row < sheet.getRowCount(); row++) {
            // Rohe Daten aus dem playerData-Objekt holen
            Object pointsObj = playerData.get(row);
            
            // Nur fortfahren, wenn es Punkte gibt (Spiel gespielt)
            if (pointsObj != null && pointsObj instanceof Integer && (Integer)pointsObj != 0) {
                int points = (Integer)pointsObj;
                totalPoints += points;
                
                // Bestimme, ob es ein Solo-Spiel war
                boolean isSolo = this.isSoloGame(row);
                
                // Verarbeite die Siege/Niederlagen
                if (points > 0) {
                    // Spiel gewonnen
                    wins++;
                    totalWinPoints += points;
                    maxWinPoints = Math.max(maxWinPoints, points);
                    positiveGames++;
                    currentWinStreak++;
                    currentLossStreak = 0;
                    maxWinStreak = Math.max(maxWinStreak, currentWinStreak);
                    
                    if (isSolo) {
                        positiveSolos++;
                    }
                    
                    // Comeback-Faktor aktualisieren
                    if (wasNegative) {
                        comebacks++;
                        wasNegative = false;
                    }
                } else if (points < 0) {
                    // Spiel verloren
                    maxLossPoints = Math.min(maxLossPoints, points);
                    negativeGames++;
                    currentLossStreak++;
                    currentWinStreak = 0;
                    maxLossStreak = Math.max(maxLossStreak, currentLossStreak);
                    
                    if (isSolo) {
                        negativeSolos++;
                    }
                    
                    if (!wasNegative) {
                        negativeStreaks++;
                        wasNegative = true;
                    }
                }
            }
        }
        
        // Berechne Durchschnittswerte
        double avgPointsPerWin = wins > 0 ? (double)totalWinPoints / wins : 0.0;
        
        double gameEfficiency = 0.0;
        int totalGames = positiveGames + negativeGames;
        if (totalGames > 0) {
            // This is the average points per game played. For example, 30 points over 4 games
            // gives 7.5.
            gameEfficiency = (double)totalPoints / totalGames;
        }
        
        double soloSuccessRate = 0.0;
        int totalSolos = positiveSolos + negativeSolos;
        if (totalSolos > 0) {
            // This is a percentage of the solos that were won. For example, 3 won out of 4 solos
            // gives 75.0.
            soloSuccessRate = (double)positiveSolos / totalSolos * 100.0;
        }
        
        double comebackFactor = 0.0;
        if (negativeStreaks > 0) {
            comebackFactor = (double)comebacks / negativeStreaks;
        }
        
        // Werte in der UI-Tabelle setzen
        this.setValueAt(this.formatDouble(gameEfficiency), uiRow, 3);
        this.setValueAt(wins, uiRow, 4);
        this.setValueAt(this.formatDouble(avgPointsPerWin), uiRow, 5);
        this.setValueAt(this.formatDouble(soloSuccessRate) + "%", uiRow, 6);
        this.setValueAt(positiveSolos, uiRow, 7);
        this.setValueAt(negativeSolos, uiRow, 8);
        this.setValueAt(maxWinPoints, uiRow, 9);
        this.setValueAt(maxLossPoints, uiRow, 10);
        this.setValueAt(maxWinStreak, uiRow, 11);
        this.setValueAt(maxLossStreak, uiRow, 12);
        this.setValueAt(this.formatDouble(comebackFactor), uiRow, 13);
        this.setValueAt(positiveGames, uiRow, 14);
        this.setValueAt(negativeGames, uiRow, 15);
    }
    
    /**
     * Formatiert einen Double-Wert auf eine Nachkommastelle
     * 
     * @param value Double-Wert zum Formatieren
     * @return Formatierter String
     */
    private String formatDouble(double value) {
        // String.format uses the default locale, so the decimal separator can be a comma. These
        // cells then do not parse as integers in the renderer.
        return String.format("%.1f", value);
    }
    
    /**
     * Erkennt, ob ein Spiel ein Solo-Spiel war
     * 
     * @param row Zeile im Originalsheet
     * @return True, wenn es ein Solo-Spiel war
     */
    private boolean isSoloGame(int row) {
        // Hole das Originalspiel aus dem Hauptsheet
        Sheet sheet = Sheet.getInstance();
        
        // Zähle die Spieler, deren Punkte in dieser Zeile ungleich 0 sind
        int playerWithPointsCount = 0;
        
        // A game counts as a solo when exactly one of the seven player columns holds a non-zero
        // number. Cells that do not parse as an integer are ignored.
        for(int col = 1; col <= 7; col++) {
            Object cellValue = sheet.getValueAt(row, col);
            if(cellValue != null) {
                try {
                    int points = Integer.parseInt(cellValue.toString());
                    if(points != 0) {
                        playerWithPointsCount++;
                    }
                } catch(NumberFormatException e) {
                    // Ignorieren
                }
            }
        }
        
        // Ein Solo-Spiel, wenn nur ein Spieler Punkte hat
        return playerWithPointsCount == 1;
    }

    /**
     * Aktualisiert die Session-Statistiken
     */
    public void aktualisiereSessionStats() {
        // setze Punkte in den Zeilen der Spieler-Nicks auf 0
        for (int i = 0; i < 14; i++) {
            if (i % 2 == 1) {
                this.setValueAt(0, i, 2);
            }
        }
        // The order matters here. Names and points must be in place before the stats read the
        // nicks, and the ranking reads the points that were just written.
        this.setPlayerNamesFromGameSheet();
        this.analyzeAndSetStats();
        this.platzierung();
        this.repaint();
    }

    /**
     * Bestimmt die Breite der Spalten
     */
    public void spaltenBreite() {
        TableColumn column = null;
        for (int i = 0; i < this.getColumnCount(); i++) {
            column = this.getColumnModel().getColumn(i);
            if (i > 15) {
                column.setMaxWidth(20);
            }
            if (i == 0) {
                // The first column is limited to twice the row height, which is 80 pixels with a
                // row height of 40.
                column.setMaxWidth(firstColumn);
            }
            if (i == 1) {
                column.setMaxWidth(155);
            }
            if (i > 1) {
                column.setMaxWidth(100);
            }
        }
    }

    /**
     * Initialisiert die Statistiktabelle
     */
    public void initSheetValues() {
        int countR = this.getRowCount();
        int countC = this.getColumnCount();
        for (int i = 0; i < countR; i++) {
            for (int k = 0; k < countC; k++) {
                // Nick rows get an Integer 0 in the points column so the ranking can parse them.
                // All other cells start empty.
                if (k == 2 && i % 2 == 1) { // count = 0
                    try {
                        this.setValueAt(0, i, k);
                    } catch (Exception e) {
                        System.err.println("Error initializing points: " + e.getMessage());
                    }
                } else {
                    this.setValueAt("", i, k);
                }
            }
        }
    }

    /**
     * Returns 0 for a null in column 2 so that the Integer.parseInt calls in platzierung never
     * receive null.
     */
    @Override
    public Object getValueAt(int row, int column) {
        Object value = super.getValueAt(row, column);
        // Wenn es die Punktespalte ist (Spalte 2) und der Wert null ist, gebe 0 zurück
        if (column == 2 && value == null) {
            return 0;
        }
        return value;
    }

    /**
     * Löscht alle Medaillen in der Statistiktabelle
     */
    public void deleteMedals() {
        int countR = this.getRowCount();
        for (int x = 0; x < countR; x++) {
            this.setValueAt("", x, 0);
        }
    }

    /**
     * Diese Methode setzt die Medaillen in der ersten Spalte und
     * berechnet außerdem die Platzierung der Spieler
     */
    private void platzierung() {
        int countR = this.getRowCount();
        Integer oldValue = null;
        Integer newValue = null;
        Integer oldRank = 1;
        Integer newRank = null;
        Integer columnRank = 2;
        this.deleteMedals();
        // Handles one player pair per even row. Equal points give the same rank as the previous
        // pair, and the next different value gets its position rank. For example, points 50, 50,
        // 20 give ranks 1, 1, 3.
        for (int i = 0; i < countR - 1; i++) {
            if (i % 2 == 0) {
                if (newValue == null) {
                    newRank = i / 2 + 1;
                    // The rank goes into the name row and the points stay in the nick row below,
                    // which matches the two-line header "Platz / Ʃ Punkte".
                    this.setValueAt(newRank, 0, 2);
                    newValue = Integer.parseInt(this.getValueAt(1, columnRank).toString());
                } else {
                    newValue = Integer.parseInt(this.getValueAt(i + 1, columnRank).toString());
                    if (newValue.equals(oldValue)) {
                        newRank = oldRank;
                    } else {
                        newRank = i / 2 + 1;
                    }
                    this.setValueAt(newRank, i, 2);
                }
                if (newRank <= 3) {
                    this.setMedal(newRank, i);
                }
                oldRank = newRank;
                oldValue = newValue;
            }
        }
        // Sums column 2 over rows 0 to 12, which holds ranks on name rows and points on nick rows.
        // The total is exactly 7 only when all seven pairs share rank 1 with 0 points, as before
        // any game is scored, and then the medals are removed again.
        int check = 0;
        for (int i = 0; i < countR - 1; i++) {
            check += Integer.parseInt(this.getValueAt(i, 2).toString());
        }
        if (check == 7) {
            this.deleteMedals();
        }
    }

    /**
     * Setzt die Medaillenbilder für einen Rang in die erste Spalte zweier Zeilen
     * @param rank Rang zur Ermittlung der passenden Medaille
     * @param row Zeile, in der die Medaille angezeigt wird
     */
    private void setMedal(Integer rank, Integer row) {
        // Each rank has two images, "a" for the name row and "b" for the nick row below it. If
        // either one is missing, no medal is shown and only a message is printed.
        URL urlA = cl.getResource("resources/pics/" + rank + "a.png");
        URL urlB = cl.getResource("resources/pics/" + rank + "b.png");
        
        if (urlA != null && urlB != null) {
            ImageIcon imageIconA = new ImageIcon(urlA);
            ImageIcon imageIconB = new ImageIcon(urlB);
            
            this.setValueAt(imageIconA, row, 0);
            this.setValueAt(imageIconB, row + 1, 0);
        } else {
            System.err.println("Medaillenbilder für Rang " + rank + " konnten nicht geladen werden.");
        }
    }
    
    /**
     * Setzt die Kopfzeile mit den Spaltennamen
     */
    public void setKopfzeilenWert() {
        JTableHeader th = this.getTableHeader();
        TableColumnModel tcm = th.getColumnModel();
        for (int i = 0; i < columnNames.length; i++) {
            TableColumn tc = tcm.getColumn(i);
            tc.setHeaderValue(columnNames[i]);
        }
        // The 50-pixel header height leaves room for the two-line HTML titles.
        th.setPreferredSize(this.headerSize);
    }

    /**
     * Formatiert die Zeilen für verschiedene Datentypen (Bilder, Texte, Zahlen)
     */
    private void zeilenFormatter() {
        // Berechne Zeilenfarbe
        // Zeilenpaare im Wechsel (Index 0/1, 4/5, 8/9...) erhalten einen grauen Hintergrund
        DefaultTableCellRenderer imageRenderer = new DefaultTableCellRenderer() {

            @Override
            public Component getTableCellRendererComponent(JTable table, Object value,
                    boolean isSelected, boolean hasFocus, int row, int column) {

                super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row,
                        column);
                // Column 0 shows only icons, and any other value is drawn blank.
                if (value instanceof ImageIcon) {
                    setIcon((ImageIcon) value);
                    setText("");
                    setHorizontalAlignment(CENTER);
                } else {
                    setIcon(null);
                    setText("");
                }
                return this;
            }
        };

        DefaultTableCellRenderer centerRenderer = new DefaultTableCellRenderer() {

            @Override
            public Component getTableCellRendererComponent(JTable table, Object value,
                    boolean isSelected, boolean hasFocus, int row, int column) {

                // DefaultTableCellRenderer keeps the last background it was given as its
                // unselected background. Resetting it to null first stops the gray of one row from
                // carrying over to the next cell.
                setBackground(null);
                super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row,
                        column);
                setText(String.valueOf(value));
                // Rows 0, 1, 4, 5, 8, 9, 12 and 13 are gray, so each player pair keeps one color.
                boolean interestingRow = ((row % 4) == 0) || ((row - 1) % 4 == 0);
                boolean secondColumn = (column == 1);
                boolean forthColumn = (column > 24);
                if (interestingRow) {
                    setBackground(Color.lightGray);
                } else { // normale Farben
                    setFont(playerFont);
                    if (secondColumn) {
                        ;
                    } else if (forthColumn) {
                        setBackground(new Color(0xFEFF86));
                    }
                }
                if (table.isCellSelected(row, column)) {
                    setBackground(new Color(0xADFFB2));
                } else { // immer normale farben
                    setForeground(Color.black);
                }

                // Only whole-number text is parsed. Formatted decimals and names fall back to 0
                // and keep the black foreground, so only negative integers turn red.
                Integer value1 = null;
                try {
                    value1 = Integer.parseInt(value.toString());
                } catch (NumberFormatException e) {
                    value1 = 0;
                }
                if (value1 instanceof Integer) {
                    if (value1 < 0) {
                        setForeground(Color.red);
                    }
                }

                return this;
            }
        };
        centerRenderer.setHorizontalAlignment(SwingConstants.CENTER);
        getColumnModel().getColumn(0).setCellRenderer(imageRenderer);
        for (int i = 1; i < getColumnCount(); i++) {
            getColumnModel().getColumn(i).setCellRenderer(centerRenderer);
        }
    }

    /**
     * Diese Methode schreibt alle nach Punkten gerankten Spieler in die Statistiktabelle:
     * den vollen Namen in die geraden Zeilen (0,2,4...) und den Nick in die ungeraden
     * Zeilen (1,3,5...) von Spalte 1, die Punkte in Spalte 2 der Nick-Zeile.
     * Hinweis: Spieler ohne Datenbankeintrag erhalten als Namen "Guest"
     */
    public void setPlayerNamesFromGameSheet() {
        Map<String, Integer> sortedPlayerResults = Sheet.getInstance().getSortedSpielerResults();
        String playerShort = "";
        String playerLong = "";
        Integer i = 1;
        for (Map.Entry<String, Integer> entry : sortedPlayerResults.entrySet()) {
            SpielerEntity player = null;
            // The map key is the nick alone; the points are the value.
            playerShort = entry.getKey(); // Nick des Spielers ohne Punkte
            String value = entry.getValue().toString(); // Punkte des Spielers
            try {
                // Both a missing database entry and any lookup error show the player as "Guest".
                player = new SpielerEntityImpl().getEntryByNick(playerShort);
                if (player != null) {
                    playerLong = player.getVorname() + " " + player.getName();
                } else {
                    playerLong = "Guest";
                }
            } catch (Exception e) {
                playerLong = "Guest";
            }
            // The i-th entry in map order fills two rows. For example, the third entry fills rows
            // 4 and 5.
            this.setValueAt(playerLong, 2 * (i - 1), 1);
            this.setValueAt(playerShort.toUpperCase(), 2 * (i - 1) + 1, 1);
            // These two point values are always displayed as 0.
            if (value.equals("999999") || value.equals(String.valueOf(Integer.MAX_VALUE))) {
                value = "0";
            }
            this.setValueAt(value, 2 * (i - 1) + 1, 2);
            i++;
        }
    }
}
