package util.ai.commentgeneration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import model.Sheet;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class GameStateTracker {
    private static final Logger logger = LogManager.getLogger(GameStateTracker.class);

    // Konstanten
    private static final int PLAYER_COLUMN_INDEX = 9; // Spalte, die anzeigt, ob das Spiel vorhanden ist
    private static final String BOCK_COLUMN_HEADER = "Böcke";
    private static final int MAX_BOCK_HISTORY_SIZE = 20;
    private static final int MAX_RECENT_GAME_TYPES = 10;

    // Tracked state
    private Map<String, Integer> lastScores = new HashMap<>();
    private String currentLeader = "";
    private int currentBockCount = 0;
    private String currentGameType = "";
    private int lastGameNumber = -1;

    // Player-specific tracking
    private Map<String, Integer> winningStreaks = new HashMap<>();
    private Map<String, Integer> losingStreaks = new HashMap<>();
    private Map<String, List<Integer>> playerPointHistory = new HashMap<>();
    private Map<String, Integer> lastPosition = new HashMap<>();

    // Game interactions
    private Map<String, Map<String, Integer>> playerMatchups = new HashMap<>();
    private Map<String, PlayerProfile> playerProfiles = new HashMap<>();
    private List<Integer> bockHistory = new ArrayList<>();
    private List<String> recentGameTypes = new ArrayList<>();

    private final Sheet sheet = Sheet.getInstance();

    public GameStateTracker() {
        this.initializeState();
    }

    private void initializeState() {
        logger.info("GameStateTracker initialized.");
        // The initial scan sets lastGameNumber to the sheet's current game, so games already in
        // the sheet at construction are never treated as new by updateAndGetCurrentState. It also
        // adds nothing to the point histories.
        this.scanCurrentGameState(true); // Perform the first scan automatically
    }

    public GameState updateAndGetCurrentState() {
        Map<String, Integer> currentTotalScores = readCurrentTotalScores();
        int lastGameRow = findLastGameRowIndex();
        int currentGameNumber = readGameNumberFromRow(lastGameRow);
        String newGameType = readCurrentGameType(lastGameRow);
        int newBockCount = readBockCount(lastGameRow);
        // *** Read LAST GAME's changes ***
        Map<String, Integer> lastGameChanges = readLastGameChanges(lastGameRow);

        // A game counts as new only when its number is strictly greater than the stored one. For
        // example, stored 5 and sheet 5 returns the stored snapshot, while sheet 6 runs the
        // updates. A lower number, including -1 for an empty or unreadable sheet, also returns the
        // snapshot and never rewinds the state. The snapshot carries an empty lastGameChanges map.
        if (currentGameNumber <= this.lastGameNumber) { // Compare with internal state's last game number
            logger.debug("Kein neues Spiel erkannt (Letztes Spiel: {}, Aktuell ermittelt: {}). Keine Aktualisierung.", this.lastGameNumber, currentGameNumber);
            // No actual update of internal lastScores, lastGameNumber here
            return buildGameStateDTO(this.lastScores, this.lastGameNumber, this.currentGameType, this.currentBockCount, new HashMap<>()); // Build DTO based on current internal state
        }

        logger.info("Updating game state for game #{}", currentGameNumber);
        // Pass data needed for updates
        this.updateStreaks(currentTotalScores);
        this.updatePlayerHistories(currentTotalScores);
        this.updateMatchups(currentTotalScores, lastGameChanges); // Pass changes here
        this.updatePlayerProfiles(currentTotalScores, lastGameChanges);
        this.updateBockHistory(newBockCount);
        this.updateGameTypeHistory(newGameType);

        // Update internal state AFTER all calculations are done
        this.lastScores = new HashMap<>(currentTotalScores);
        // The fields below are overwritten only after all update calls. updateStreaks diffs
        // against the old lastScores. updateBockHistory and updateGameTypeHistory compare with the
        // old lastGameNumber, currentBockCount and currentGameType. If these assignments moved
        // above the update calls, no streak or history entry would ever be recorded.
        this.currentLeader = findCurrentLeader(currentTotalScores);
        this.currentBockCount = newBockCount;
        this.currentGameType = newGameType;
        this.lastGameNumber = currentGameNumber; // Update internal lastGameNumber here

        // Build and return the DTO with current and last game info
        return buildGameStateDTO(currentTotalScores, currentGameNumber, newGameType, newBockCount, lastGameChanges);
    }

    /**
     * Builds the GameState DTO with all current tracked information, INCLUDING last game changes.
     *
     * @param totalScores      The current total scores.
     * @param gameNumber       The current game number.
     * @param gameType         The current game type.
     * @param bockCount        The current bock count.
     * @param lastGameChanges  The score changes from the last played game.
     * @return                 A fully populated GameState DTO.
     */
    private GameState buildGameStateDTO(Map<String, Integer> totalScores, int gameNumber, String gameType, int bockCount, Map<String, Integer> lastGameChanges) {
        GameState state = new GameState();
        state.setGameNumber(gameNumber);
        state.setCurrentScores(new HashMap<>(totalScores));

        // *** Set the last game changes in the DTO ***
        state.setLastGameChanges(new HashMap<>(lastGameChanges));

        // The leader is recomputed from the totals passed in, which on the no-update path are the
        // stored lastScores.
        state.setCurrentLeader(findCurrentLeader(totalScores));
        state.setCurrentGameType(gameType);
        state.setCurrentBockCount(bockCount);

        // Copies of streaks, history, profiles, etc.
        state.setWinningStreaks(new HashMap<>(winningStreaks));
        state.setLosingStreaks(new HashMap<>(losingStreaks));
        state.setPlayerPointHistory(new HashMap<>(playerPointHistory));
        state.setPlayerProfiles(new HashMap<>(playerProfiles));
        state.setBockHistory(new ArrayList<>(bockHistory));
        state.setRecentGameTypes(new ArrayList<>(recentGameTypes));
        state.setPlayerMatchups(new HashMap<>(playerMatchups));

        // Calculate and set next dealer/bock based on the *current* game number
        state.setNextDealer(determineNextDealer(gameNumber)); // Needs access to sheet
        state.setNextBockCount(determineNextBockCount(gameNumber)); // Needs access to sheet

        return state;
    }

    // Reads the sheet and synchronizes the internal state with it.
    // Called on init and on refresh.
    public void scanCurrentGameState(boolean isInitialScan) {
        Map<String, Integer> currentTotalScores = readCurrentTotalScores();
        int lastGameRow = findLastGameRowIndex();
        int currentGameNumber = readGameNumberFromRow(lastGameRow);

        // --- Logging and state update ---
        logger.debug("Scanning current game state (Initial: {}) - Game# {}", isInitialScan, currentGameNumber);

        this.currentGameType = readCurrentGameType(lastGameRow);
        this.currentBockCount = readBockCount(lastGameRow);

        // Initialize/update histories and profiles based on current scores
        for (String player : currentTotalScores.keySet()) {
            this.playerPointHistory.putIfAbsent(player, new ArrayList<>());
            if (!isInitialScan) {
                List<Integer> history = this.playerPointHistory.get(player);
                int currentScore = currentTotalScores.get(player);
                // The Integer from the list is unboxed against the int currentScore, so this
                // compares values. A score equal to the last entry is not appended again.
                if (history.isEmpty() || history.get(history.size() - 1) != currentScore) {
                    history.add(currentScore);
                }
            }

            this.playerProfiles.putIfAbsent(player, new PlayerProfile(player));

            this.lastPosition.put(player, findCurrentPosition(player, currentTotalScores));
        }

        this.lastScores = new HashMap<>(currentTotalScores);
        this.currentLeader = findCurrentLeader(currentTotalScores);
        this.lastGameNumber = currentGameNumber;

        logger.debug("Scan complete. Leader: {}, Bock: {}, Type: {}", currentLeader, currentBockCount, currentGameType);
    }


    // --- Core Data Reading Methods (use Sheet.getSortedSpielerResults for totals) ---

    private Map<String, Integer> readCurrentTotalScores() {
        // On failure this returns an empty map, so the update loops do nothing and the leader
        // becomes "".
        try {
            return sheet.getSortedSpielerResults();
        } catch (Exception e) {
            logger.error("Error reading current total scores from Sheet using getSortedSpielerResults()", e);
            return new HashMap<>();
        }
    }

    // ****** READ LAST GAME'S POINT CHANGES FROM A SPECIFIC ROW ******
    private Map<String, Integer> readLastGameChanges(int gameRow) {
        Map<String, Integer> changes = new HashMap<>();
        if (gameRow < 0) {
            logger.warn("Ungültige Zeilennummer ({}) für readLastGameChanges.", gameRow);
            return changes; // Return empty map for invalid row
        }
        try {
            int spielerAnzahl = sheet.getSpielerAnzahl();
            // Column 0 holds the game number, so player columns are 1 to spielerAnzahl. An empty
            // cell counts as a change of 0. A non-numeric cell leaves that player out of the map.
            // Any other failure empties the whole map. Duplicate header names overwrite each
            // other.
            for (int col = 1; col <= spielerAnzahl; col++) {
                Object headerValue = sheet.getColumnModel().getColumn(col).getHeaderValue();
                String playerName = headerValue != null ?
                        headerValue.toString() : "SP" + col; // Player name from header
                Object cellValue = sheet.getValueAt(gameRow, col); // Read the point change for the last game

                if (cellValue != null && !cellValue.toString().trim().isEmpty()) {
                    try {
                        int change = Integer.parseInt(cellValue.toString().trim());
                        changes.put(playerName, change);
                    } catch (NumberFormatException e) {
                        // Player is skipped if the value is not a number
                        logger.warn("Konnte Punkteänderung für Spieler '{}' in Zeile {}, Spalte {} nicht lesen: '{}'", playerName, gameRow, col, cellValue);
                    }
                } else {
                    changes.put(playerName, 0); // Assume 0 change if cell is empty
                    logger.trace("Leere Zelle für Spieler '{}' in Zeile {}, Spalte {}. Annahme: 0 Punkte Änderung.", playerName, gameRow, col);
                }
            }
        } catch (Exception e) {
            logger.error("Fehler beim Lesen der Punkteänderungen für Zeile {}", gameRow, e);
            return new HashMap<>(); // Return empty map on error
        }
        logger.debug("Gelesene Punkteänderungen für Spielreihe {}: {}", gameRow, changes);
        return changes;
    }

    /**
     * Findet die Zeilennummer des letzten Spiels, das in Spalte 9
     * einen Wert enthält. Iteriert von unten nach oben.
     *
     * @return Der 0-basierte Zeilenindex des letzten gefüllten Spiels, oder -1, wenn keines gefunden wird.
     */
    private int findLastGameRowIndex() {
        int rowCount = sheet.getRowCount();
        // Prüfe Spalte 9 als Referenz für das *Vorhandensein* eines Spiels
        // WICHTIG: Annahme - Wenn ein Spiel gemacht wird, wird in Spalte 9 eine nicht-leere Nummer eingetragen.

        for (int row = rowCount - 1; row >= 0; row--) {
            try {
                // Look for a non-empty value in the designated check column (Spalte 9)
                Object playerValue = sheet.getValueAt(row, PLAYER_COLUMN_INDEX);

                if (playerValue != null && !playerValue.toString().trim().isEmpty()) {
                    // Found a row with data in the check column, this is likely the last completed game row
                    return row;
                }
            } catch (Exception e) {
                logger.error("Fehler beim Lesen der Spielnummer in Zeile {}", row, e);
                // Continue searching upwards if possible
            }
        }
        logger.warn("Keine Zeile mit einem Wert in Spalte {} gefunden.", PLAYER_COLUMN_INDEX);
        return -1; // Return -1 if no such row is found
    }

    // ****** Reads the game number directly from the row, indicating if a game is *done* ******
    private int readGameNumberFromRow(int gameRow) {
        if (gameRow < 0) return -1;
        int gameNumberColumnIndex = 0; // Game number is in the first column (index 0)
        try {
            Object gameNumberValueObj = sheet.getValueAt(gameRow, gameNumberColumnIndex);
            if (gameNumberValueObj != null) {
                String gameNumberValueStr = gameNumberValueObj.toString().trim();
                // Check if it's a number
                if (gameNumberValueStr.matches("\\d+")) {
                    return Integer.parseInt(gameNumberValueStr);
                } else {
                    logger.warn("Ungültiger Wert für Spielnummer in Zeile {}, Spalte {}: '{}'", gameRow, gameNumberColumnIndex, gameNumberValueStr);
                }
            } else {
                logger.warn("Spielnummern-Zelle (Zeile {}, Spalte {}) ist leer.", gameRow, gameNumberColumnIndex);
            }
        } catch (Exception e) {
            // Catch errors like ArrayIndexOutOfBounds if row/col index is wrong
            logger.error("Fehler beim Lesen der Spielnummer aus Zeile {}, Spalte {}", gameRow, gameNumberColumnIndex, e);
        }
        return -1; // Return -1 if number is invalid, empty, or error occurs
    }

    private String readCurrentGameType(int gameRow) {
        if (gameRow < 0) return "";
        try {
            // Holen Sie zuerst die Spaltennummer für den Spieltyp
            int gameTypeColumn = sheet.getGameTypeColumn().getIndex();

            // Überprüfen Sie, ob die Spaltennummer gültig ist
            int columnCount = sheet.getColumnCount();
            // Only the upper bound is checked here. The three fallbacks differ on purpose:
            // "Unbekannt" when the index is past the last column, "Fehler" on
            // ArrayIndexOutOfBoundsException, and "" otherwise.
            if (gameTypeColumn >= columnCount) {
                logger.warn("Spieltyp-Spaltenindex ({}) ist außerhalb des gültigen Bereichs (0-{}). Verwende Standardwert.",
                        gameTypeColumn, columnCount - 1);
                // Fallback: Verwende den Standard-Default-Wert
                return "Unbekannt";
            }

            Object gameTypeObj = sheet.getValueAt(gameRow, gameTypeColumn);
            return gameTypeObj != null ? gameTypeObj.toString() : "";
        } catch (ArrayIndexOutOfBoundsException e) {
            logger.error("ArrayIndexOutOfBoundsException beim Lesen des Spieltyps für Zeile {}. " +
                            "Spaltenanzahl: {}, Spieltyp-Spaltenindex: {}",
                    gameRow, sheet.getColumnCount(), sheet.getGameTypeColumn().getIndex(), e);
            return "Fehler";
        } catch (Exception e) {
            logger.error("Fehler beim Lesen des Spieltyps für Zeile {}", gameRow, e);
            return "";
        }
    }

    private int readBockCount(int gameRow) {
        if (gameRow < 0) return 0;
        try {
            int bockColumn = findBockColumnIndex();
            if (bockColumn == -1) return 0;

            Object bockObj = sheet.getValueAt(gameRow, bockColumn);
            // Unlike readLastGameChanges, the value is not trimmed, so a padded value such as " 2"
            // fails parsing and yields 0.
            if (bockObj == null || bockObj.toString().isEmpty()) {
                return 0;
            }

            try {
                return Integer.parseInt(bockObj.toString());
            } catch (NumberFormatException e) {
                return 0; // Wenn keine Zahl, gehen wir von 0 aus
            }
        } catch (Exception e) {
            logger.error("Error reading bock count for row {}", gameRow, e);
            return 0;
        }
    }

    // Helper to find the bock column index dynamically
    private int findBockColumnIndex() {
        for (int i = 0; i < sheet.getColumnCount(); i++) {
            Object headerValue = sheet.getColumnModel().getColumn(i).getHeaderValue();
            // The match is case-insensitive and the first matching header wins. The column is
            // searched again on every call, so moved columns are picked up.
            if (headerValue != null && headerValue.toString().equalsIgnoreCase(BOCK_COLUMN_HEADER)) {
                return i;
            }
        }
        logger.warn("Bock column ('{}') not found in sheet headers.", BOCK_COLUMN_HEADER);
        return -1; // Return -1 if not found
    }


    // --- State Update Methods (use data read from sheet) ---

    private void updateStreaks(Map<String, Integer> currentTotalScores) {
        // Compare currentTotalScores with the 'lastScores' *internal state* to calculate change
        for (Map.Entry<String, Integer> entry : currentTotalScores.entrySet()) {
            String player = entry.getKey();
            int currentScore = entry.getValue();
            int lastTotalScore = this.lastScores.getOrDefault(player, 0);
            int totalChange = currentScore - lastTotalScore;

            // A change of exactly 0 leaves both streaks untouched. A player missing from
            // lastScores is compared against 0, so a new player's first positive total starts a
            // winning streak.
            if (totalChange > 0) { // Gewinnserie
                winningStreaks.put(player, winningStreaks.getOrDefault(player, 0) + 1);
                losingStreaks.put(player, 0);
            } else if (totalChange < 0) { // Verlustserie
                losingStreaks.put(player, losingStreaks.getOrDefault(player, 0) + 1);
                winningStreaks.put(player, 0);
            }
        }
    }


    private void updatePlayerHistories(Map<String, Integer> currentTotalScores) {
        for (String player : currentTotalScores.keySet()) {
            this.playerPointHistory.putIfAbsent(player, new ArrayList<>());
            List<Integer> history = playerPointHistory.get(player);

            int currentScore = currentTotalScores.get(player);
            // Add only if the score has actually changed to avoid duplicates on refresh
            if (history.isEmpty() || !history.get(history.size() - 1).equals(currentScore)) {
                history.add(currentScore);
            }
            lastPosition.put(player, findCurrentPosition(player, currentTotalScores));
        }
    }

    private void updateMatchups(Map<String, Integer> currentTotalScores, Map<String, Integer> lastGameChanges) {
        List<String> winners = new ArrayList<>();
        List<String> losers = new ArrayList<>();

        // Identify players with positive or negative changes in LAST game
        for (Map.Entry<String, Integer> entry : lastGameChanges.entrySet()) {
            if (entry.getValue() > 0) {
                winners.add(entry.getKey());
            } else if (entry.getValue() < 0) {
                losers.add(entry.getKey());
            }
        }

        // Matchups are recorded only when the last game has at least one winner and one loser, and
        // every winner is paired with every loser. For example, A +30, B +30, C -60 gives A and B
        // one win each against C, and C gets two encounter records. The boolean is false on the
        // winner's side and true on the loser's side.
        if (!winners.isEmpty() && !losers.isEmpty()) {
            // Aktualisiere Matchup-Statistiken
            for (String winner : winners) {
                this.playerMatchups.putIfAbsent(winner, new HashMap<>());
                Map<String, Integer> winnerVs = playerMatchups.get(winner);
                PlayerProfile winnerProfile = this.playerProfiles.computeIfAbsent(winner, PlayerProfile::new);

                for (String loser : losers) {
                    winnerVs.put(loser, winnerVs.getOrDefault(loser, 0) + 1);
                    winnerProfile.recordOpponentEncounter(loser, false); // Record win vs loser

                    PlayerProfile loserProfile = this.playerProfiles.computeIfAbsent(loser, PlayerProfile::new);
                    loserProfile.recordOpponentEncounter(winner, true); // Record loss vs winner
                }
            }
            logger.debug("Matchups aktualisiert: {} Gewinner gegen {} Verlierer", winners.size(), losers.size());
        } else {
            logger.debug("Keine klaren Gewinner oder Verlierer für Matchup-Aktualisierung gefunden.");
        }
    }

    private void updatePlayerProfiles(Map<String, Integer> currentTotalScores, Map<String, Integer> lastGameChanges) {
        // Every player in the map gets a result, including a change of 0, and that result is
        // counted as not won. Players whose cell was unreadable are absent and get nothing.
        for (Map.Entry<String, Integer> entry : lastGameChanges.entrySet()) {
            String player = entry.getKey();
            int change = entry.getValue();
            PlayerProfile profile = this.playerProfiles.computeIfAbsent(player, PlayerProfile::new);
            profile.addGameResult(change, change > 0);
        }
    }


    private void updateBockHistory(int newBockCount) {
        // Add only if bock count actually changed AND a new game was processed
        // The second condition implicitly relies on the check in updateAndGetCurrentState
        if (readGameNumberFromRow(findLastGameRowIndex()) > this.lastGameNumber && newBockCount != this.currentBockCount) {
            this.bockHistory.add(newBockCount);
            if (bockHistory.size() > MAX_BOCK_HISTORY_SIZE) {
                bockHistory.remove(0);
            }
        }
    }

    private void updateGameTypeHistory(String newGameType) {
        // Add only if game type changed AND a new game was processed
        if (readGameNumberFromRow(findLastGameRowIndex()) > this.lastGameNumber && newGameType != null && !newGameType.isEmpty() && !newGameType.equals(this.currentGameType)) {
            // Add the new game type to the beginning of the list
            this.recentGameTypes.add(0, newGameType);
            if (recentGameTypes.size() > MAX_RECENT_GAME_TYPES) {
                recentGameTypes.remove(recentGameTypes.size() - 1);
            }
        }
    }

    // --- Helper Methods ---

    private String findCurrentLeader(Map<String, Integer> scores) {
        if (scores == null || scores.isEmpty()) {
            return "";
        }
        String leader = "";
        // Starting at Integer.MIN_VALUE still yields a leader when all scores are negative. The
        // strict > gives a tie to the player met first in the map's iteration order.
        int maxScore = Integer.MIN_VALUE;
        for (Map.Entry<String, Integer> entry : scores.entrySet()) {
            if (entry.getValue() > maxScore) {
                maxScore = entry.getValue();
                leader = entry.getKey();
            }
        }
        return leader;
    }

    private int findCurrentPosition(String player, Map<String, Integer> scores) {
        if (scores == null || scores.isEmpty()) {
            return -1;
        }
        if (!scores.containsKey(player)) return -1;

        List<Map.Entry<String, Integer>> sortedScores = new ArrayList<>(scores.entrySet());
        // The sort is descending by score and stable, so tied players get consecutive, distinct
        // positions in iteration order. For example, scores 40, 40, 10 give positions 1, 2, 3.
        sortedScores.sort((e1, e2) -> e2.getValue().compareTo(e1.getValue()));
        for (int i = 0; i < sortedScores.size(); i++) {
            if (sortedScores.get(i).getKey().equals(player)) {
                return i + 1; // Position startet bei 1
            }
        }
        return -1; // Sollte nicht passieren
    }

    /**
     * Bestimmt, wer der Geber für das *nächste* Spiel sein wird,
     * basierend auf der aktuellen Spielnummer.
     *
     * @param currentGameNumber Die Nummer des aktuell betrachteten/letzten Spiels.
     * @return Der Name des Spielers, der geben wird (oder "unbekannt").
     */
    public String determineNextDealer(int currentGameNumber) {
        if (currentGameNumber < 0) return "unbekannt";
        try {
            // Die Nummer des *nächsten* Spiels ist currentGameNumber + 1
            int nextGameNumber = currentGameNumber + 1;
            int spielerAnzahl = sheet.getSpielerAnzahl();
            if (spielerAnzahl <= 0) return "unbekannt";

            // Berechnung des nächsten Gebers basierend auf der nächsten Spielnummer
            // Geber für Spiel 1 ist Spieler 1 (Index 0), Geber für Spiel 2 ist Spieler 2 (Index 1), etc.
            // Modulo-Operation verwendet die nächste Spielnummer.
            int nextGeberPositionIndex = (nextGameNumber - 1) % spielerAnzahl; // (nextGameNumber-1) weil wir nullbasierten Index wollen

            // Spaltenindex ist positionIndex + 1
            int nextGeberColumn = nextGeberPositionIndex + 1; // +1 wegen Spielnummer-Spalte

            Object headerValue = sheet.getColumnModel().getColumn(nextGeberColumn).getHeaderValue();
            return headerValue != null ? headerValue.toString() : "SP" + (nextGeberPositionIndex + 1);

        } catch (Exception e) {
            logger.error("Error determining next dealer for game number {}", currentGameNumber, e);
            return "unbekannt";
        }
    }

    public int determineNextBockCount(int currentGameNumber) {
        if (currentGameNumber < 0) return 0;
        try {
            // Bock count for the *next* game, so check the row for currentGameNumber + 1
            int nextRow = currentGameNumber + 1; // Next row index
            if (nextRow >= sheet.getRowCount()) { // Check if next row exists
                logger.debug("Next row {} is out of bounds ({} rows). Assuming 0 bocks.", nextRow, sheet.getRowCount());
                return 0; // No bocks if the next row doesn't exist yet
            }

            int bockColumn = findBockColumnIndex();
            if (bockColumn == -1) return 0;

            Object bockObj = sheet.getValueAt(nextRow, bockColumn);
            if (bockObj == null || bockObj.toString().isEmpty()) {
                return 0;
            }

            try {
                return Integer.parseInt(bockObj.toString());
            } catch (NumberFormatException e) {
                return 0; // Wenn keine Zahl, gehen wir von 0 aus
            }
        } catch (Exception e) {
            logger.error("Error determining next bock count for game number {}", currentGameNumber, e);
            return 0;
        }
    }

    // --- Getters for internal state (can be useful for debugging or other components) ---
    public Map<String, Integer> getLastScores() {
        return new HashMap<>(lastScores);
    }

    public String getCurrentLeader() {
        return currentLeader;
    }

    public int getCurrentBockCount() {
        return currentBockCount;
    }

    public String getCurrentGameType() {
        return currentGameType;
    }

    public Map<String, Integer> getWinningStreaks() {
        return new HashMap<>(winningStreaks);
    }

    public Map<String, Integer> getLosingStreaks() {
        return new HashMap<>(losingStreaks);
    }

    // Methode, um die Zeile des letzten Spiels öffentlich verfügbar zu machen
    public int getLastGameRowIndex() {
        // This and the row-based getters below read the sheet directly and do not consult or
        // change the tracked state.
        return findLastGameRowIndex();
    }

    // Methode, um Punkteänderungen für eine gegebene Zeile verfügbar zu machen
    public Map<String, Integer> getLastGameChangesFromRow(int gameRow) {
        return readLastGameChanges(gameRow);
    }

    // Methode, um Spieltyp für eine gegebene Zeile verfügbar zu machen
    public String getGameTypeFromRow(int gameRow) {
        return readCurrentGameType(gameRow);
    }

    // Methode, um Spielnummer für eine gegebene Zeile verfügbar zu machen
    public int getGameNumberFromRow(int gameRow) {
        return readGameNumberFromRow(gameRow);
    }

    // Methode, um aktuelle Gesamtpunkte verfügbar zu machen
    public Map<String, Integer> getCurrentTotalScores() {
        return readCurrentTotalScores();
    }
}
