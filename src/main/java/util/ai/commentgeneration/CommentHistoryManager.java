/*
 * Keeps a running history of generated game comments and shows it in a lazily built, undecorated
 * Swing window with a comments tab, a settings tab and action buttons. Comments come in through
 * addToHistory, which appends to a list guarded by its own monitor, trims the oldest entries, and
 * queues a redraw of the newest twenty as HTML on the event dispatch thread. The history can be
 * written to a text file under the user's home folder, the newest entry replayed through
 * OpenAITTS, and a test comment built by reading the last game straight from the Sheet, adding
 * GameStateTracker data and passing it to CommentGenerator. Every UI field stays null until
 * initializeUI runs and sets historyFrameInitialized, so display methods check that flag first and
 * post their Swing work with invokeLater.
 */
package util.ai.commentgeneration;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.RoundRectangle2D;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.JTextPane;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;

import model.Sheet;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import util.ai.OpenAITTS;
import util.ui.RoundedButton;

/**
 * Verwaltet den Verlauf der KI-Kommentare und die zugehörige GUI.
 */
public class CommentHistoryManager {

    /**
     * Shared logger for the whole class; messages are at debug, info, warn or error level
     * depending on how routine the event is.
     */
    private static final Logger logger = LogManager.getLogger(CommentHistoryManager.class);

    // Abhängigkeiten
    private final AIGameCommenter commenter;
    /**
     * Supplies totals, streaks, next dealer and bock count when a test comment is assembled.
     */
    private final GameStateTracker gameStateTracker;
    /**
     * Turns a GameState, a list of events and an AIConfig into comment text; only the test path
     * calls it here.
     */
    private final CommentGenerator commentGenerator;
    /**
     * Read directly by generateTestComment to locate the last played row and its point changes.
     */
    private final Sheet sheet; // Benötigt für Test-Kommentar

    // Verwaltung des Kommentarverlaufs
    private final List<CommentEntry> commentHistory = new ArrayList<>();

    // UI-Komponenten für den Verlauf (Lazy Initialization)
    private JFrame historyFrame;
    /**
     * The HTML view of the history; created in initializeUI and null before that.
     */
    private JTextPane historyPane;
    /**
     * Mode selector; its listener writes the chosen mode back to the commenter.
     */
    private JComboBox<AIGameCommenter.CommentMode> modeCombo;
    /**
     * Sentence-count selector bounded to 1..10 by its SpinnerNumberModel.
     */
    private JSpinner lengthSpinner;
    /**
     * One checkbox per GameEvent, kept so updateSettingsUI can resync them to the commenter's
     * active set; cleared and refilled on each build.
     */
    private Map<GameEvent, JCheckBox> eventCheckBoxes = new HashMap<>();
    /**
     * Set to true inside initializeUI once historyPane exists; updateHistoryDisplay and
     * updateSettingsUI return early while it is false.
     */
    private boolean historyFrameInitialized = false;


    /**
     * All four collaborators are required; a null argument fails at once with a
     * NullPointerException naming the parameter.
     */
    public CommentHistoryManager(AIGameCommenter commenter, GameStateTracker gameStateTracker, CommentGenerator commentGenerator, Sheet sheet) {
        this.commenter = Objects.requireNonNull(commenter, "commenter cannot be null");
        this.gameStateTracker = Objects.requireNonNull(gameStateTracker, "gameStateTracker cannot be null");
        this.commentGenerator = Objects.requireNonNull(commentGenerator, "commentGenerator cannot be null");
        this.sheet = Objects.requireNonNull(sheet, "sheet cannot be null");
    }

    /** Fügt einen Kommentar zum Verlauf hinzu und aktualisiert die Anzeige. */
    public void addToHistory(String comment, boolean checkSize) {
        // Null, empty and whitespace-only comments are dropped before anything is stored or shown.
        if (comment == null || comment.trim().isEmpty()) {
            logger.warn("Attempted to add null or empty comment to history.");
            return;
        }
        // Keeps at most the first 50 characters for the log; the ellipsis is appended even when
        // the comment is shorter.
        String logComment = comment.substring(0, Math.min(50, comment.length())) + "...";
        logger.debug("Adding comment to history: {}", logComment);

        // Stelle sicher, dass UI initialisiert ist: auf dem EDT, vor der Anzeige-Aktualisierung unten
        if (!historyFrameInitialized && commenter.isEnabled()) { // Nur wenn eh an
             // Queued before the redraw below; the EDT runs tasks in posting order, so when the
             // commenter is enabled the UI is built before that redraw checks the flag.
             SwingUtilities.invokeLater(this::ensureUIInitialized); // Wichtig für den ersten Aufruf
        }

        // The entry is built outside the lock; only the list changes happen under it.
        CommentEntry entry = new CommentEntry(comment);
        // All reads and writes of commentHistory lock on the list itself, so this append cannot
        // interleave with a display, save, clear or replay.
        synchronized (commentHistory) {
            commentHistory.add(entry);
            logger.info("Added comment to history: {}", entry);
            // Begrenze Verlauf
            if (checkSize && commentHistory.size() > AIGameCommenter.MAX_HISTORY_SIZE) {
                // Removes the oldest entries from the front; with a limit of 50 and 51 entries,
                // excess is 1 and only index 0 is cleared through the subList view. Calls passing
                // false skip trimming, so the list can exceed the limit until a later trimmed add.
                int excess = commentHistory.size() - AIGameCommenter.MAX_HISTORY_SIZE;
                if (excess > 0) {
                    logger.debug("Trimming history by removing {} oldest comments", excess);
                    commentHistory.subList(0, excess).clear();
                }
            }
            logger.debug("Current history size: {}", commentHistory.size());
        } // Ende synchronized

        // Anzeige aktualisieren, wenn UI bereits initialisiert und Frame ggf. sichtbar ist
        SwingUtilities.invokeLater(() -> {
            // The flag is read on the EDT here, after any queued initialization has run; if the UI
            // was never built, nothing is drawn.
            if(historyFrameInitialized) { // Sicherstellen, dass UI komponenten existieren
                updateHistoryDisplay();
                 // A frame the user has hidden reopens automatically with the next comment while
                 // the commenter is enabled.
                 if (!historyFrame.isVisible() && commenter.isEnabled()) {
                    // Automatisches Anzeigen
                    showHistoryFrame();
                 }
            }
        });
    }

    /** Aktualisiert die Anzeige des Kommentarverlaufs im Textfeld */
    public void updateHistoryDisplay() {
        // Without the UI there is no pane to fill, so the call is a no-op; the stored history is
        // unaffected.
        if (!historyFrameInitialized) return; // Nichts tun, wenn UI nicht existiert
        logger.debug("Updating history display...");

        // The HTML is built completely under the lock, then handed to the EDT as one string.
        StringBuilder html = new StringBuilder(1024);
        html.append("<html><body style='font-family: Arial; font-size: 12px; background-color: #f8f8f8;'>");

        synchronized(commentHistory) {
            if (commentHistory.isEmpty()) {
                html.append("<p><b>Keine Kommentare vorhanden.</b></p>");
            } else {
                // Shows only the newest 20 entries; with 35 stored, startIndex is 15 and entries
                // 15 to 34 are rendered.
                int startIndex = Math.max(0, commentHistory.size() - 20);
                List<CommentEntry> displayEntries = commentHistory.subList(startIndex, commentHistory.size());

                for (CommentEntry entry : displayEntries) {
                    html.append("<div style='margin-bottom: 8px; border-bottom: 1px solid #ccc; padding-bottom: 4px;'>");
                    // Escaping happens before the newline substitution, so the inserted <br> tags
                    // stay real markup while text from the comment cannot add tags.
                    String escapedComment = escapeHtml(entry.getComment());
                    String formattedTimestamp = formatTimestamp(entry.getTimestamp());
                    html.append("<b>[").append(formattedTimestamp).append("]</b> ");
                    html.append(escapedComment.replace("\n", "<br>"));
                    html.append("</div>");
                }
                // The notice goes in front of the first entry div, which is the first "<div" in
                // the buffer because the body tag holds none; for 35 entries it reads "newest 20
                // of 35".
                if (startIndex > 0) {
                    html.insert(html.indexOf("<div"),
                        "<div style='color: #666; font-style: italic; margin-bottom: 10px;'>" +
                        "Zeige die neuesten 20 von " + commentHistory.size() + " Kommentaren. " +
                        "<a href='#'>Alle anzeigen</a></div>");
                }
            }
        } // Ende synchronized

        html.append("</body></html>");
        logger.debug("Setting HTML text (length: {})", html.length());

        SwingUtilities.invokeLater(() -> {
            // Replaces the whole document each time rather than appending, so the pane always
            // mirrors the current list.
            historyPane.setText(html.toString());
             // The JScrollPane created in initializeUI; null while the UI is still being built
             // on another thread.
             JScrollPane scrollPane = (JScrollPane) SwingUtilities.getAncestorOfClass(JScrollPane.class, historyPane);
             if (scrollPane != null) {
                 JScrollBar verticalScrollBar = scrollPane.getVerticalScrollBar();
                  if (verticalScrollBar != null) {
                      // Jumps to the bottom so the newest comment, rendered last, is in view.
                      verticalScrollBar.setValue(verticalScrollBar.getMaximum());
                  }
             }
            // Forces layout and repaint after the document swap so the new content shows at once.
            historyPane.revalidate();
            historyPane.repaint();
        });
    }

    /**
     * A missing timestamp yields a placeholder instead of a formatting exception.
     */
    private String formatTimestamp(Date timestamp) {
        if (timestamp == null) return "No Timestamp";
        // A fresh SimpleDateFormat per call, so no formatter instance is shared between the
        // threads that may redraw.
        SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
        return sdf.format(timestamp);
    }

    /**
     * Null becomes an empty string, so callers can append the result directly.
     */
    private String escapeHtml(String text) {
        if (text == null) return "";
        // The ampersand must be replaced first; otherwise the ampersands of entities created by
        // the later replacements would be escaped again, for example "<" would end up as
        // "&amp;lt;".
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&#39;");
    }

    /** Speichert den Kommentarverlauf in einer Datei */
    public void saveHistoryToFile(boolean autoSave) {
        // A copy is taken under the lock so the file writing below runs without holding it and
        // cannot block new comments.
        List<CommentEntry> historyToSave;
        synchronized(commentHistory) { // Lese- und Kopieroperation synchronisieren
            historyToSave = new ArrayList<>(commentHistory);
        } // Ende synchronized
             // With autoSave set, an empty history returns silently; only a manual save shows the
             // hint dialog.
             if (historyToSave.isEmpty()) {
                 if(!autoSave) JOptionPane.showMessageDialog(historyFrame, "Keine Kommentare zum Speichern vorhanden.", "Hinweis", JOptionPane.INFORMATION_MESSAGE);
                 return;
             }

        try {
            // Bestimme den Pfad im Benutzerverzeichnis
            String userHome = System.getProperty("user.home");
            File gameStatsDir = new File(userHome, "gamestats");
            // The mkdirs result is not checked; if the folder cannot be created, opening the
            // FileWriter below throws an IOException that ends in the catch block.
            if (!gameStatsDir.exists()) gameStatsDir.mkdirs(); // Erstellt Verzeichnis, falls nicht vorhanden
            File commentsDir = new File(gameStatsDir, "game_comments");
            if (!commentsDir.exists()) commentsDir.mkdirs(); // Erstellt Verzeichnis, falls nicht vorhanden

            // Dateinamen mit Zeitstempel generieren
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss");
            // The name carries the time to the second, for example
            // kommentare_2024-01-31_18-05-09.txt; two saves in the same second use the same name
            // and the second replaces the first, since FileWriter opens without append.
            String filename = new File(commentsDir, "kommentare_" + sdf.format(new Date()) + ".txt").getAbsolutePath();

            // Try-with-resources closes the writer, and with it the FileWriter, even when a write
            // fails.
            try (PrintWriter writer = new PrintWriter(new FileWriter(filename))) {
                writer.println("KI-Spielkommentare - Gespeichert am " + new Date());
                writer.println("----------------------------------------------------");
                writer.println();
                for (CommentEntry entry : historyToSave) {
                    // Each entry is written through CommentEntry.toString, followed by a blank
                    // line between entries.
                    writer.println(entry.toString());
                    writer.println();
                }
            }

            // Dialogs appear only for manual saves; automatic saves report just to the log.
            if(!autoSave) {
                JOptionPane.showMessageDialog(historyFrame, "Kommentare wurden gespeichert in:\n" + filename, "Speichern erfolgreich", JOptionPane.INFORMATION_MESSAGE);
            }
            logger.info("Kommentarverlauf gespeichert in: {}", filename);

        } catch (IOException e) {
            // Failures are always logged; autoSave decides whether the user also sees a dialog.
            logger.error("Fehler beim Speichern des Verlaufs", e);
             if(!autoSave) {
                 JOptionPane.showMessageDialog(historyFrame, "Fehler beim Speichern: " + e.getMessage(), "Fehler", JOptionPane.ERROR_MESSAGE);
             }
        }
    }

    /** Löscht den Kommentarverlauf */
    public void clearHistory() {
        // Runs before clearing so the window exists to show the emptied list; this builds and
        // shows the frame if it was not yet built.
        ensureUIInitialized(); // Sicherstellen, dass UI da ist
        synchronized(commentHistory) {
             commentHistory.clear();
        }
        // Redraws to show the empty-history message.
        updateHistoryDisplay(); // UI aktualisieren
        logger.info("Kommentarverlauf geleert.");
    }

    /** Wiederholt den letzten Kommentar (TTS + Logging) */
    public void replayLastComment() {
        // Only the reference to the newest entry is taken under the lock; speaking happens after
        // the lock is released, so a long playback does not block addToHistory.
        CommentEntry lastEntry = null;
        synchronized(commentHistory) { // Synchronisieren beim Zugriff auf die Liste
             if (!commentHistory.isEmpty()) {
                 lastEntry = commentHistory.get(commentHistory.size() - 1);
             }
        }

        if (lastEntry != null) {
            String lastComment = lastEntry.getComment();
             if (lastComment != null && !lastComment.isEmpty()) {
                 logger.info("Wiederhole letzten Kommentar: {}", lastComment.substring(0, Math.min(50, lastComment.length())) + "...");
                 try {
                    // A new OpenAITTS is created for every replay and checked with isAvailable
                    // before speaking.
                    OpenAITTS tts = new OpenAITTS(); // Neue Instanz für Wiederholung
                    if (tts.isAvailable()) {
                         tts.speak(lastComment);
                    } else {
                         logger.warn("TTS Engine not available for replay.");
                    }
                 } catch (Exception e) {
                     logger.error("Fehler bei der TTS-Wiedergabe", e);
                 }
             } else {
                  logger.warn("Letzter Kommentar ist leer oder null, kann nicht wiederholt werden.");
             }
        } else {
             logger.warn("Kein Kommentar im Verlauf zum Wiederholen vorhanden.");
        }
    }


    /** Generiert einen Test-Kommentar für das letzte Spiel */
    public void generateTestComment() {
        // Builds the UI first so the status or error messages added below have a window to appear
        // in.
        ensureUIInitialized(); // Sicherstellen, dass UI da ist

        // When disabled, a hint is stored instead of a generated comment and no Sheet data is
        // read.
        if (!commenter.isEnabled()) {
            addToHistory("KI-Kommentare sind deaktiviert. Bitte erst aktivieren.", false);
            return;
        }

        logger.info("Test-Kommentar angefordert. Lese Daten direkt aus dem Sheet...");

        try {
            // === Daten direkt aus dem Sheet holen ===
            // Letzte Spielzeile dynamisch finden
            int calculatedLastGameRow = -1;
            // Scans upward from the bottom row and takes the first row whose column 9 holds
            // non-blank text; exceptions for single cells are swallowed so a bad cell is just
            // skipped. With zero rows the loop never runs and the row stays -1.
            int rowCount = sheet.getRowCount();
            int playerValueColumnIndex = 9; // Annahme
            for (int r = rowCount - 1; r >= 0; r--) {
                 try {
                    Object cellValue = sheet.getValueAt(r, playerValueColumnIndex); // Annahme
                    if (cellValue != null && !cellValue.toString().trim().isEmpty()) {
                        calculatedLastGameRow = r; break;
                    }
                } catch (Exception e) { /* Ignorieren */ }
            }
             logger.debug("[TestComment] Determined lastGameRow directly: {}", calculatedLastGameRow);

            // No filled row means no game to comment on, so an error line is added to the history
            // instead.
            if (calculatedLastGameRow < 0) {
                 logger.error("Konnte keine gültige letzte Spielzeile für Test-Kommentar finden.");
                 addToHistory("Fehler: Keine Spieldaten für Test-Kommentar gefunden.", false);
                 return;
            }

            // Punkteänderungen direkt aus dem Sheet lesen
            Map<String, Integer> lastChangesFromSheet = new HashMap<>();
             // Any exception while reading player columns aborts the test with an error entry.
             try {
                 // Spieleranzahl holen
                 int spielerAnzahl = sheet.getSpielerAnzahl();
                 // Player columns are taken as indexes 1 to spielerAnzahl; each header gives the
                 // player name, with "SP" plus the index as fallback when the header value is
                 // null.
                 for (int i = 1; i <= spielerAnzahl; i++) { // Annahme: Spielerspalten ab Index 1
                    Object playerNameObj = sheet.getColumnModel().getColumn(i).getHeaderValue();
                    String playerName = (playerNameObj != null) ? playerNameObj.toString() : "SP" + i;
                    Object changeValue = sheet.getValueAt(calculatedLastGameRow, i); // Änderung für die berechnete letzte Zeile
                    // A cell such as "-30" is stored as -30 and a blank cell as 0; text that is
                    // not an integer is skipped, so that player is absent from the map.
                    if (changeValue != null && !changeValue.toString().trim().isEmpty()) {
                        try { lastChangesFromSheet.put(playerName, Integer.parseInt(changeValue.toString().trim())); }
                        catch (NumberFormatException e) { /* Ignorieren */ }
                    } else {
                         lastChangesFromSheet.put(playerName, 0); // Explizit 0 bei leerer Zelle
                    }
                 }
            } catch (Exception e) {
                 logger.error("Fehler beim direkten Lesen der Punkteänderungen für Zeile {}", calculatedLastGameRow, e);
                  addToHistory("Fehler: Konnte Punkteänderungen nicht lesen.", false);
                  return;
            }
             logger.debug("[TestComment] Fetched lastGameChanges directly: {}", lastChangesFromSheet);

            // Spieltyp direkt aus dem Sheet holen
            String gameTypeFromSheet = "";
             // A missing game-type column or an error reading it leaves the type as an empty
             // string.
             try {
                  int gameTypeColIndex = sheet.getGameTypeColumn().getIndex(); // Versuche Spieltyp-Spalte zu finden
                  Object gameTypeObj = sheet.getValueAt(calculatedLastGameRow, gameTypeColIndex);
                  gameTypeFromSheet = (gameTypeObj != null) ? gameTypeObj.toString() : "";
             } catch (Exception e) { /* Ignorieren, bleibt leer */ }
             logger.debug("[TestComment] Fetched gameType directly: {}", gameTypeFromSheet);

             // Spielnummer direkt aus dem Sheet holen
             int gameNumberFromSheet = -1;
              // Column 0 counts only when its trimmed text is all digits: "12" gives 12, while
              // "-3" or "12a" leave -1, which then also appears in the prefix and log lines.
              try {
                  Object gameNumObj = sheet.getValueAt(calculatedLastGameRow, 0); // Annahme: Spalte 0
                  if (gameNumObj != null && gameNumObj.toString().trim().matches("\\d+")) {
                      gameNumberFromSheet = Integer.parseInt(gameNumObj.toString().trim());
                  }
              } catch (Exception e) { /* Ignorieren, bleibt -1 */}
             logger.debug("[TestComment] Fetched gameNumber directly: {}", gameNumberFromSheet);


            // === GameState manuell erstellen ===
            GameState testState = new GameState();
            // The state is assembled by hand from the Sheet values above plus tracker data, rather
            // than taken from the tracker's own state.
            testState.setGameNumber(gameNumberFromSheet);
            testState.setLastGameChanges(lastChangesFromSheet); // Direkt aus Sheet
            testState.setCurrentGameType(gameTypeFromSheet); // Direkt aus Sheet

            // Estimate next dealer and bock count
            String nextDealer = gameStateTracker.determineNextDealer(gameNumberFromSheet);
            int nextBockCount = gameStateTracker.determineNextBockCount(gameNumberFromSheet);
            testState.setNextDealer(nextDealer);
            testState.setNextBockCount(nextBockCount);

             // Hole Scores
             Map<String, Integer> scoresFromTracker = gameStateTracker.getCurrentTotalScores();
             testState.setCurrentScores(scoresFromTracker);

             // Hole Streaks
             Map<String, Integer> winningStreaks = gameStateTracker.getWinningStreaks();
             Map<String, Integer> losingStreaks = gameStateTracker.getLosingStreaks();
             testState.setWinningStreaks(winningStreaks);
             testState.setLosingStreaks(losingStreaks);

             logger.debug("[TestComment] Determined nextDealer='{}', nextBockCount={}", nextDealer, nextBockCount);
             logger.debug("[TestComment] Fetched totalScores: {}", scoresFromTracker);
             logger.debug("[TestComment] Fetched winningStreaks: {}", winningStreaks);
             logger.debug("[TestComment] Fetched losingStreaks: {}", losingStreaks);

             logger.debug("[TestComment] Created testState with gameNumber={}, gameType='{}', lastGameChanges={}, nextDealer='{}', nextBockCount={}, currentScores={}, winningStreaks={}, losingStreaks={}",
                          testState.getGameNumber(), testState.getCurrentGameType(), testState.getLastGameChanges(),
                          testState.getNextDealer(), testState.getNextBockCount(), testState.getCurrentScores(),
                          testState.getWinningStreaks(), testState.getLosingStreaks());

            // Konfiguration holen
            AIConfig config = new AIConfig(
                commenter.getCommentMode(),
                commenter.getCommentLength(),
                new HashSet<>(commenter.getActiveEventsSet()), // Kopie
                commenter.isEnabled()
            );
            logger.debug("[TestComment] Using config: {}", config);


            // Kommentar generieren
            // Nutze ein allgemeines Ereignis
             List<GameEvent> testEvents = Collections.singletonList(GameEvent.EVERY_GAME);
            String comment = commentGenerator.generateComment(testState, testEvents, config);
            logger.debug("[TestComment] Received comment from generator: {}", comment);

            // Only a real comment is added with trimming enabled; the informational and error
            // lines in this method use false and skip the size limit.
            if (comment != null && !comment.trim().isEmpty()) {
                 String prefix = "[Test für Spiel #" + gameNumberFromSheet + "] ";
                 addToHistory(prefix + comment, true);
                 logger.info("Test-Kommentar erfolgreich generiert und hinzugefügt für Spiel #{}", gameNumberFromSheet);
            } else {
                 logger.warn("CommentGenerator lieferte leeren Kommentar für Testanforderung (Spiel #{}).", gameNumberFromSheet);
                 addToHistory("Info: Für das letzte Spiel (#" + gameNumberFromSheet + ") wurde kein spezifischer Kommentar generiert.", false);
            }

        } catch (Exception e) {
            logger.error("Unerwarteter Fehler beim Generieren des Test-Kommentars", e);
            addToHistory("Fehler beim Generieren des Test-Kommentars: " + e.getMessage(), false);
        }
    }

    // --- Methoden zur GUI-Verwaltung ---

    /** Zeigt das Verlaufsfenster an und stellt sicher, dass die UI initialisiert ist. */
    public void showHistoryFrame() {
        logger.debug("Zeige Verlaufsfenster (Initialisiert: {})", historyFrameInitialized);

        // Stellt sicher, dass die UI sowohl initialisiert als auch auf dem EDT sichtbar gemacht wird.
         if (!historyFrameInitialized) {
              // Queued ahead of the display task below; the EDT runs tasks in order, so the frame
              // exists by the time that task runs.
              SwingUtilities.invokeLater(this::ensureUIInitialized); // Erst die UI bauen
         }

        // Dann auf dem EDT anzeigen (nachdem sie initialisiert wurde)
        SwingUtilities.invokeLater(() -> {
            // Still null only if initialization failed, in which case nothing is shown.
            if (historyFrame != null) {
                // Position auf dem Bildschirm anpassen
                Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
                // Docks the frame 20 pixels from the right screen edge and centres it vertically;
                // on a 1920x1080 screen with an 800x500 frame that is x 1100, y 290.
                historyFrame.setLocation(screenSize.width - historyFrame.getWidth() - 20, (screenSize.height - historyFrame.getHeight()) / 2);

                historyFrame.setVisible(true);
                // Refreshes content every time the window is shown, so entries added while it was
                // hidden appear.
                updateHistoryDisplay(); // Inhalt aktualisieren
            }
        });
    }

    /** Versteckt das Verlaufsfenster */
    public void hideHistoryFrame() {
        logger.debug("Verstecke Verlaufsfenster");
        SwingUtilities.invokeLater(() -> {
            // Before the first build there is no frame, and hiding does nothing.
            if (historyFrame != null) {
                historyFrame.setVisible(false);
            }
        });
    }

    /** Initialisiert die UI-Komponenten bei Bedarf (Lazy Initialization) */
    public void ensureUIInitialized() {
        // Initialization is skipped once the flag is set, so repeated calls do not build a second
        // frame.
        if (!historyFrameInitialized) {
            logger.info("Initialisiere UI-Komponenten...");
            initializeUI();
        }
    }

    /** Erstellt und konfiguriert die UI-Komponenten. Muss auf dem EDT laufen. */
    private void initializeUI() {
         logger.info("Initialisiere UI-Komponenten für Kommentarverlauf auf EDT");

         // Erstelle den Frame
         historyFrame = new JFrame("KI-Spielkommentare");
         // The frame is undecorated, so moving, minimising, maximising and closing are all handled
         // by the custom title bar built below.
         historyFrame.setFocusable(true);
         historyFrame.setFocusableWindowState(true);
         historyFrame.setUndecorated(true); // Entfernt Standard-Titelleiste
         historyFrame.setSize(800, 500);
         // Clips the window to a rectangle with 20 pixel rounded corners; the resize listener
         // keeps this shape matched to later sizes.
         historyFrame.setShape(new RoundRectangle2D.Double(0, 0, 800, 500, 20, 20)); // Abgerundete Ecken
         // Closing only hides the frame; the components and the stored history stay in place for
         // the next show.
         historyFrame.setDefaultCloseOperation(JFrame.HIDE_ON_CLOSE);
         historyFrame.setAlwaysOnTop(false);
         historyFrame.setType(Window.Type.NORMAL);

         // Textbereich für den Verlauf
         historyPane = new JTextPane();
         historyPane.setContentType("text/html");
         historyPane.setEditable(false);
         historyPane.setBackground(new Color(0xF5F5F5));
         // The flag is set here, before the scroll pane, title bar and tabs exist, because
         // updateHistoryDisplay returns at once while it is false. That display update only posts
         // its work to the EDT; the pane may not yet sit in the scroll pane below when it runs.
         historyFrameInitialized = true; // UI Komponenten existieren jetzt
         // Only posts the content update; the scroll-to-bottom part finds the scroll pane only if
         // it exists by the time the posted task runs.
         updateHistoryDisplay(); // Initialen Inhalt setzen

         // ScrollPane für den Verlauf
         JScrollPane scrollPane = new JScrollPane(historyPane);

         // Titelleiste mit MouseAdapter
         JPanel titleBar = new JPanel(new BorderLayout());
         titleBar.setBackground(new Color(0x123456));
         titleBar.setPreferredSize(new Dimension(800, 30));
         JLabel titleLabel = new JLabel("KI-Spielkommentare", SwingConstants.CENTER);
         titleLabel.setForeground(Color.WHITE);
         titleLabel.setFont(new Font("SansSerif", Font.BOLD, 12));
         titleBar.add(titleLabel, BorderLayout.CENTER);

         // Titelleisten-Buttons
         JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 0, 0));
         buttonPanel.setOpaque(false);

     	 // Iconifies the frame, since the undecorated window has no native minimise button.
     	 JButton minBtn = new RoundedButton("_");
	     minBtn.setBackground(new Color(0x3A7CA5));
	     minBtn.setPreferredSize(new Dimension(20, 20));
	     minBtn.addActionListener(e -> historyFrame.setState(Frame.ICONIFIED));
	     buttonPanel.add(minBtn);
	     
	     JButton maxBtn = new RoundedButton("\u25a1");
	     maxBtn.setBackground(new Color(0x2A5A85));
	     maxBtn.setPreferredSize(new Dimension(20, 20));
	     // Toggles between maximised and normal and swaps the glyph to show which action the next
	     // click performs.
	     maxBtn.addActionListener(e -> {
	         if (historyFrame.getExtendedState() == Frame.MAXIMIZED_BOTH) {
	             historyFrame.setExtendedState(Frame.NORMAL);
	             maxBtn.setText("\u25a1");
	         } else {
	             historyFrame.setExtendedState(Frame.MAXIMIZED_BOTH);
	             maxBtn.setText("\u2750");
	         }
	     });
	     buttonPanel.add(maxBtn);
	     
	     JButton closeBtn = new RoundedButton("X");
	     closeBtn.setBackground(new Color(0xE81123));
	     closeBtn.setPreferredSize(new Dimension(20, 20));
	     // Closing goes through hideHistoryFrame, so the window is hidden, never disposed.
	     closeBtn.addActionListener(e -> hideHistoryFrame());
	     buttonPanel.add(closeBtn); 

         titleBar.add(buttonPanel, BorderLayout.EAST);
         
         // MouseAdapter zum Verschieben
         MouseAdapter ma = createMoveWindowAdapter();
         titleBar.addMouseListener(ma);
         titleBar.addMouseMotionListener(ma);

         // Untere Leiste
         JPanel bottomPanel = new JPanel();
         bottomPanel.setLayout(new BoxLayout(bottomPanel, BoxLayout.X_AXIS));
         bottomPanel.setBorder(BorderFactory.createEmptyBorder(5, 10, 5, 10));

         // Clear and Save sit on the left, Replay and Test on the right, with horizontal glue
         // between them pushing the groups apart.
         JPanel leftButtonGroup = new JPanel(new FlowLayout(FlowLayout.LEFT, 3, 0));
         JButton clearButton = new JButton("Löschen");
         clearButton.setFont(new Font("SansSerif", Font.PLAIN, 11));
         clearButton.setMargin(new Insets(2, 4, 2, 4));
         clearButton.addActionListener(e -> clearHistory()); // Interne Methode
         leftButtonGroup.add(clearButton);

         JButton saveButton = new JButton("Speichern");
         saveButton.setFont(new Font("SansSerif", Font.PLAIN, 11));
         saveButton.setMargin(new Insets(2, 4, 2, 4));
         // A manual save, so success and failure dialogs are shown.
         saveButton.addActionListener(e -> saveHistoryToFile(false)); // Interne Methode
         leftButtonGroup.add(saveButton);

         JPanel rightButtonGroup = new JPanel(new FlowLayout(FlowLayout.RIGHT, 3, 0));
         JButton replayButton = new JButton("Wiederholen");
         replayButton.setFont(new Font("SansSerif", Font.PLAIN, 11));
         replayButton.setMargin(new Insets(2, 4, 2, 4));
         replayButton.addActionListener(e -> replayLastComment()); // Interne Methode
         rightButtonGroup.add(replayButton);

         JButton testButton = new JButton("Test");
         testButton.setFont(new Font("SansSerif", Font.PLAIN, 11));
         testButton.setMargin(new Insets(2, 4, 2, 4));
         testButton.addActionListener(e -> generateTestComment()); // Interne Methode
         rightButtonGroup.add(testButton);

         bottomPanel.add(leftButtonGroup);
         bottomPanel.add(Box.createHorizontalGlue());
         bottomPanel.add(rightButtonGroup);

         // Tabs
         JTabbedPane tabbedPane = new JTabbedPane();
         tabbedPane.setFont(new Font("SansSerif", Font.PLAIN, 11));
         tabbedPane.addTab("Kommentare", scrollPane);

         // Einstellungen-Tab
         JPanel settingsPanel = new JPanel();
         settingsPanel.setLayout(new BoxLayout(settingsPanel, BoxLayout.Y_AXIS));
         settingsPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

         // KI-Stil auswählen
         JPanel modePanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 5, 2));
         JLabel modeLabel = new JLabel("Kommentar-Stil:"); modeLabel.setFont(new Font("SansSerif", Font.BOLD, 11));
         modePanel.add(modeLabel);
         modeCombo = new JComboBox<>(AIGameCommenter.CommentMode.values()); // Interne Referenz
         // Shows each mode's display name instead of the enum constant's toString.
         modeCombo.setRenderer(new DefaultListCellRenderer() {
             @Override public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
                 super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
                  if (value instanceof AIGameCommenter.CommentMode) setText(((AIGameCommenter.CommentMode)value).getDisplayName());
                 return this;
             }
         });
         // The current mode is selected before the listener is attached, so this initial selection
         // does not call setCommentMode.
         modeCombo.setSelectedItem(commenter.getCommentMode());
         modeCombo.addActionListener(e -> commenter.setCommentMode((AIGameCommenter.CommentMode)modeCombo.getSelectedItem()));
         modePanel.add(modeCombo);
         settingsPanel.add(modePanel);

        // KI-Kommentarlänge
         JPanel lengthPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 5, 2));
         JLabel lengthLabel = new JLabel("Anzahl Sätze:"); lengthLabel.setFont(new Font("SansSerif", Font.BOLD, 11));
         lengthPanel.add(lengthLabel);
         // Starts from the commenter's current length; SpinnerNumberModel throws
         // IllegalArgumentException if that value lies outside 1 to 10.
         lengthSpinner = new JSpinner(new SpinnerNumberModel(commenter.getCommentLength(), 1, 10, 1)); // Interne Referenz
         lengthSpinner.addChangeListener(e -> commenter.setCommentLength((Integer)lengthSpinner.getValue()));
         lengthPanel.add(lengthSpinner);
         settingsPanel.add(lengthPanel);

        // Ereignistypen
         JPanel eventsPanel = new JPanel(new GridLayout(0, 3)); // Dynamische Zeilen
         eventsPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "Zu kommentierende Ereignisse", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("SansSerif", Font.BOLD, 11)));
         eventCheckBoxes.clear(); // Alte Referenzen entfernen, falls UI neu aufgebaut wird
         Set<GameEvent> initialActiveEvents = commenter.getActiveEventsSet(); // Hole aktuelle Events
         for (GameEvent event : GameEvent.values()) {
             // Each box starts checked when its event is in the commenter's active set at build
             // time.
             JCheckBox checkbox = new JCheckBox(event.getDisplayName(), initialActiveEvents.contains(event)); // Initial korrekt setzen
             checkbox.setFont(new Font("SansSerif", Font.PLAIN, 11));
             // The listener toggles the event in the commenter rather than setting the box state,
             // so the commenter's set and the box stay in step only while every change flows
             // through these boxes or updateSettingsUI.
             checkbox.addActionListener(e -> commenter.toggleEvent(event)); // Callback zum Commenter
             eventsPanel.add(checkbox);
             eventCheckBoxes.put(event, checkbox); // Interne Referenz
         }
         settingsPanel.add(eventsPanel);
         JScrollPane settingsScrollPane = new JScrollPane(settingsPanel);
         settingsScrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
         tabbedPane.addTab("Einstellungen", settingsScrollPane);

        // Hauptlayout des Frames
         historyFrame.getContentPane().setLayout(new BorderLayout());
         historyFrame.getContentPane().add(titleBar, BorderLayout.NORTH);
         historyFrame.getContentPane().add(tabbedPane, BorderLayout.CENTER);
         historyFrame.getContentPane().add(bottomPanel, BorderLayout.SOUTH);

         // Position und Komponenten-Listener
         historyFrame.pack();
         historyFrame.setSize(800, 500);
         // Uses the same right-edge placement as showHistoryFrame.
         centerFrameOnScreen(); // Positioniert rechts
         historyFrame.addComponentListener(createResizeListener()); // Für abgerundete Ecken
         // Building the UI also shows it, so any call that triggers initialization opens the
         // window.
         historyFrame.setVisible(true); // Jetzt initial sichtbar machen

         logger.info("UI-Initialisierung auf EDT abgeschlossen.");
     }

     /** Aktualisiert die UI-Einstellungen basierend auf dem aktuellen Commenter-Zustand. */
     public void updateSettingsUI() {
          // Nothing to sync before the UI is built; the next build reads the commenter's values
          // itself.
          if (!historyFrameInitialized) return; // Nur wenn UI existiert

          SwingUtilities.invokeLater(() -> { // Auf EDT
               logger.debug("Aktualisiere Einstellungs-UI...");
               // Pulls mode, length and events from the commenter so the controls match changes
               // made elsewhere; any listener this fires writes back the value just read.
               modeCombo.setSelectedItem(commenter.getCommentMode());
               lengthSpinner.setValue(commenter.getCommentLength());
               Set<GameEvent> currentActiveEvents = commenter.getActiveEventsSet();
               for (Map.Entry<GameEvent, JCheckBox> entry : eventCheckBoxes.entrySet()) {
                   // setSelected does not fire ActionListeners, so resyncing a box never calls
                   // toggleEvent and cannot flip the commenter's state.
                   entry.getValue().setSelected(currentActiveEvents.contains(entry.getKey()));
               }
                logger.debug("Einstellungs-UI aktualisiert.");
          });
     }


    /** Zentriert den Verlauf-Frame rechts auf dem Bildschirm */
    public void centerFrameOnScreen() {
        if (historyFrame != null) {
            Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
            // Despite the name, only the vertical position is centred; horizontally the frame sits
            // 20 pixels from the right edge.
            historyFrame.setLocation(screenSize.width - historyFrame.getWidth() - 20,
                                    (screenSize.height - historyFrame.getHeight()) / 2);
        }
    }

    /** Erstellt den MouseAdapter zum Verschieben des Fensters */
    private MouseAdapter createMoveWindowAdapter() {
        return new MouseAdapter() {
            // The press point relative to the title bar, kept between press and drag events.
            private Point initialClick;
            @Override public void mousePressed(MouseEvent e) { initialClick = e.getPoint(); }
            @Override public void mouseDragged(MouseEvent e) {
                // A drag that arrives without a recorded press is ignored.
                if (initialClick == null) return;
                int thisX = historyFrame.getLocationOnScreen().x; int thisY = historyFrame.getLocationOnScreen().y;
                // The result is the mouse's screen position minus the press offset: pressing at
                // (100, 10) and dragging to screen (600, 300) places the frame at (500, 290).
                int xMoved = e.getXOnScreen() - (thisX + initialClick.x); int yMoved = e.getYOnScreen() - (thisY + initialClick.y);
                int X = thisX + xMoved; int Y = thisY + yMoved;
                historyFrame.setLocation(X, Y);
            }
        };
    }

     /** Erstellt den Listener für Größenänderung (für abgerundete Ecken) */
     private ComponentAdapter createResizeListener() {
          return new ComponentAdapter() {
             @Override public void componentResized(ComponentEvent e) {
                // Only a displayable frame is reshaped.
                if (historyFrame != null && historyFrame.isDisplayable()) { // Sicherstellen, dass Frame existiert
                     // Recomputes the rounded outline for the new size, so a maximised frame is
                     // not clipped to the original 800x500 outline.
                     historyFrame.setShape(new RoundRectangle2D.Double(0, 0, historyFrame.getWidth(), historyFrame.getHeight(), 20, 20));
                 }
             }
         };
     }

     /** Bringt das Verlaufsfenster nach vorne, auch wenn minimiert. */
      public void bringToFront() {
           // Builds, and thereby shows, the UI if it does not exist yet before trying to raise it.
           ensureUIInitialized(); // Sicherstellen, dass UI da ist
           logger.debug("Bringe Verlaufsfenster nach vorne...");
           SwingUtilities.invokeLater(() -> { // Ausführen auf dem EDT
               // A hidden frame is left hidden; this method only raises a visible or iconified
               // window and never shows it.
               if (historyFrame != null && historyFrame.isVisible()) {
                    if (historyFrame.getState() == Frame.ICONIFIED) {
                         // Restores an iconified frame first, because raising it alone would leave
                         // it minimised.
                         historyFrame.setState(Frame.NORMAL);
                    }
                    historyFrame.toFront();
                    historyFrame.requestFocus();
               } else {
                   logger.debug("Verlaufsfenster nicht sichtbar, wird nicht nach vorne gebracht.");
               }
           });
      }
}
