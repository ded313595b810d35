/*
 * A single Swing panel shows seven player pictures as a ranking below a score sheet. At
 * construction it builds seven clickable labels from the sheet's header names. Each later call to
 * aktualisierePlatzierung refills those labels in ranking order with name, score and a dealer
 * marker. A click confirms that a player pays for the meal, tells the controller, rebuilds the
 * labels and redraws the last placement. setModelAndController must come before any placement
 * update: without it names stay "Unknown" and updates return early. Redraw requests are merged by
 * a single-shot 100 ms timer.
 */
package view;

import controller.ControllerInterface;

import java.awt.Component;
import java.awt.Font;
import java.awt.Image;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import lombok.Getter;
import lombok.Setter;

import model.ModelInterface;
import model.Sheet;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import util.DealerPatternUtil;
import util.PlatzierungFileManager;
import util.PlatzierungLogic;
import util.PlatzierungUtil;
import util.PlayerImageLoader;

/**
 * The constructor is private, so getInstance is the only way to obtain the panel, and it always
 * returns the same object.
 */
public final class Platzierung extends JPanel {
    private static final Logger logger = LoggerFactory.getLogger(Platzierung.class);
    /**
     * Created lazily by the first getInstance call and kept for the life of the class.
     */
    private static Platzierung instance = null;

    static final long serialVersionUID = 43345L;
    /**
     * All seven-slot arrays share one index. After initialisiereBilder, slot i belongs to sheet
     * column i + 1. After aktualisierePlatzierung, slot i belongs to the i-th entry of the sorted
     * results.
     */
    private JLabel[] picLabel = new JLabel[7];
    private URL[] url = new URL[7];
    private ImageIcon[] icon = new ImageIcon[7];
    private ClassLoader cl = this.getClass().getClassLoader();
    @Getter
    @Setter
    private boolean sichtbar = true;
    private Font font = new Font("NI7seg", Font.PLAIN, 45);
    /**
     * Filled by aktualisiereSpielerNamen from header columns 1 to 7. It is the lookup table for
     * dealer names, indexed 0 to 6.
     */
    private String[] spielerNamen = new String[7];
    private int[] leftPlayer = new int[7];
    private String geberName = "";
    private int bildNummer = 0;
    /**
     * Remembered so the click handler can redraw the same game after it rebuilds the labels.
     */
    private int letzteSpielnummer = 1;
    private Map<String, Integer> sortedResults;
    public int[] vierSpielerPattern = { 1, 1, 1, 1 };
    public int[] fünfeSpielerPattern = { 0, 1, 1, 1, 1 };
    public int[] sechsSpielerPattern = { 0, 1, 1, 0, 1, 1 };
    public int[] siebenSpielerPattern = { 0, 1, 0, 1, 0, 1, 1 };
    private JLabel[] spielerLabels;
    
    // HTML-String-Konstanten für bessere Lesbarkeit
    private final String emptyIconHtml;
    /**
     * Each of these strings holds an img tag whose src is a classpath resource URL. If neither the
     * image nor the fallback image is found, the URL is null and StringBuilder writes the text
     * "null" into the tag.
     */
    private final String dealerOnlyIconHtml;
    private final String playerOnlyIconHtml;
    private final String nextDealerIconHtml;
    private final ImageIcon money;
    
    // Model reference
    private ModelInterface model;
    // Controller
    private ControllerInterface controller;
    
    // Debounce timer for forceReRender
    private javax.swing.Timer renderTimer;

    /**
     * Field initializers such as cl have already run when this body starts, so safeGetResourcePath
     * can use the class loader here.
     */
    private Platzierung() {
        // Konstruktor bleibt privat
        // Timer for debouncing UI updates (100ms delay)
        this.renderTimer = new javax.swing.Timer(100, e -> internalReRender());
        
        // HTML-String-Konstanten initialisieren
        this.emptyIconHtml = new StringBuilder()
            .append("<img src='")
            .append(safeGetResourcePath("leer64px.png"))
            .append("'>")
            .toString();
        this.dealerOnlyIconHtml = new StringBuilder()
            .append("<img src='")
            .append(safeGetResourcePath("geberhand3_40px.png"))
            .append("'>")
            .toString();
        this.playerOnlyIconHtml = new StringBuilder()
            .append("<img src='")
            .append(safeGetResourcePath("yes64px.png"))
            .append("'>")
            .toString();
        this.nextDealerIconHtml = new StringBuilder()
            .append("<img src='")
            .append(safeGetResourcePath("geberhand2_64px.png"))
            .append("'>")
            .toString();
        // Shown as the icon of the confirmation dialog in userDialog.
        this.money = new ImageIcon(safeGetResourcePath("Essenspender256px.png"));
        // Runs while model is still null, so the first seven labels are built with the names
        // "Unknown".
        init();
    }

    /**
     * Synchronized so that two threads calling this for the first time cannot create two panels.
     */
    public static synchronized Platzierung getInstance() {
        if (instance == null) {
            instance = new Platzierung();
        }
        return instance;
    }

    /**
     * Setter für Model und Controller
     */
    public void setModelAndController(ModelInterface model, ControllerInterface controller) {
        // Existing labels keep the names they were built with. The new model only takes effect at
        // the next aktualisierePlatzierung, refreshImages, updatePlayerNames or click rebuild.
        this.model = model;
        this.controller = controller;
    }

    private void init() {
        initialisiereBilder();
        // A failed copy is only logged and construction carries on.
        copyPicVorlageToUserFolder();
    }

    public void copyPicVorlageToUserFolder() {
        try {
            PlatzierungFileManager.copyPicVorlageToUserFolder();
            logger.info("Bildvorlage erfolgreich kopiert.");
        } catch (IOException e) {
            logger.error("Fehler beim Kopieren der Bildvorlage: {}", e.getMessage());
        }
    }

    /**
     * Looks the name up under resources/pics on the classpath. If it is missing, unknown.png from
     * the same folder is used. If that is missing too, the method returns null. The exceptions are
     * thrown locally only to route into the two fallback paths.
     */
    private URL safeGetResourcePath(String resourceName) {
        try {
            URL resourceUrl = cl.getResource(
                "resources/pics/" + resourceName
            );
            
            if (resourceUrl == null) {
                throw new MalformedURLException("Resource not found: " + resourceName);
            }
            return resourceUrl;
        } catch (MalformedURLException e) {
            logger.error("MalformedURLException: {}", e.getMessage());
            try {
                URL resourceUrl = cl.getResource("resources/pics/unknown.png");
                if (resourceUrl == null) {
                    throw new IOException("Fallback resource not found: unknown.png");
                }
                return resourceUrl;
            } catch (IOException ex) {
                logger.error("Fehler beim Laden des Ersatzbildes: {}", ex.getMessage());
                return null;
            }
        }
    }

    /**
     * Clears the panel and creates seven new labels, each with its own click listener. Text set by
     * earlier placement updates is discarded. Once a model is set, its header needs columns 0 to
     * 7, because column 0 is skipped.
     */
    private synchronized void initialisiereBilder() {
        logger.info("Initialisiere Bilder...");
        this.removeAll();
        
        // Lokale Namensliste, unabhängig vom Feld spielerNamen
        String[] spielerNamen = new String[7];
        for (int x = 1; x < 8; x++) {
            final int finalX = x;
            // A null model, sheet or header falls through to "Unknown" instead of throwing.
            spielerNamen[x - 1] = Optional.ofNullable(model)
                .map(ModelInterface::getSheet)
                .map(JTable::getTableHeader)
                .map(header -> header.getColumnModel().getColumn(finalX).getHeaderValue().toString())
                .orElse("Unknown");
            logger.debug("Spieler {}: {}", x, spielerNamen[x - 1]);
        }
        for (int i = 0; i < 7; i++) {
            final int finalI = i;
            // Bild über PlayerImageLoader laden
            icon[i] = PlayerImageLoader.loadPlayerIcon(spielerNamen[i], cl);
            logger.debug("Lade Bild für Spieler {}: {}", i, spielerNamen[i]);
            int originalWidth = icon[i].getIconWidth();
            int originalHeight = icon[i].getIconHeight();
            // Scales by 1.5 and truncates. A 64×64 icon becomes 96×96, and a 65-pixel side becomes
            // 97, since 97.5 is cut down.
            int newWidth = (int)(originalWidth * 1.5);
            int newHeight = (int)(originalHeight * 1.5);
            Image originalImage = icon[i].getImage();
            Image resizedImage = originalImage.getScaledInstance(newWidth, newHeight, Image.SCALE_SMOOTH);
            ImageIcon resizedIcon = new ImageIcon(resizedImage);
            picLabel[i] = new JLabel(resizedIcon);
            // Centred horizontally and placed at the bottom, the HTML text from
            // aktualisierePlatzierung appears under the picture.
            picLabel[i].setHorizontalTextPosition(SwingConstants.CENTER);
            picLabel[i].setText("");
            picLabel[i].setFont(font);
            picLabel[i].setForeground(new java.awt.Color(73, 162, 255));
            picLabel[i].setVerticalTextPosition(SwingConstants.BOTTOM);
            // Mausklick-Ereignis hinzufügen
            picLabel[i].addMouseListener(new java.awt.event.MouseAdapter() {
                @Override
                public void mouseClicked(java.awt.event.MouseEvent e) {
                    // Dialog zur Bestätigung, dass der Spieler das Essen bezahlt
                    String tmpPlayerName = picLabel[finalI].getText();
                    tmpPlayerName = extractPlayername(tmpPlayerName);
                    
                    logger.info("Bild geklickt für Spieler: {}", tmpPlayerName);
                    
                    int antwort = userDialog("Möchte der Spieler " + tmpPlayerName + " wirklich das Essen bezahlen?");
                    // userDialog returns 1 only for Yes. No gives 0, and a closed dialog or an
                    // error gives -1, so both do nothing here.
                    if (antwort == 1) {
                        // Wenn "Nein" gewählt wird, wird nichts gemacht.
                        if(controller != null){
                            controller.setEssenSpender(tmpPlayerName);
                            logger.info("Essen-Spender gesetzt für Spieler: {}", tmpPlayerName);
                            // Sortierte Ergebnisse und Bilder aktualisieren
                            sortedResults = Optional.ofNullable(model.getSheet())
                                .map(Sheet::getSortedSpielerResults)
                                .orElse(null);
                            // Rebuilding the images replaces all seven labels with empty text, so
                            // the last placement is drawn again right after.
                            aktualisiereSpielerNamen();
                            initialisiereBilder();
                            aktualisierePlatzierung(letzteSpielnummer, model.getSheet().getSpielerAnzahl());
                        }
                        else{
                            logger.error("Controller ist nicht gesetzt.");
                        }
                    }
                }
            });
            this.add(picLabel[i]);
            this.setAlignmentX(Component.LEFT_ALIGNMENT);
        }
        logger.info("Bilderinitialisierung abgeschlossen.");
        this.revalidate();
        this.repaint();
    }

    /**
     * Unlike initialisiereBilder, this writes the spielerNamen field, which the dealer lookup in
     * aktualisierePlatzierung reads.
     */
    private void aktualisiereSpielerNamen() {
        if (model == null || model.getSheet() == null) {
            // Handle the case where model or sheet is not set
            // Optionally initialize spielerNamen with default values
            for (int i = 0; i < spielerNamen.length; i++) {
                spielerNamen[i] = "Unknown";
            }
            return;
        }
        // Header column y maps to name index y - 1. For example, column 3 fills spielerNamen[2].
        for (int y = 1; y < 8; y++) {
                final int finalY = y;
                String spielerName = Optional.ofNullable(model.getSheet())
                    .map(JTable::getTableHeader)
                    .map(header -> header.getColumnModel().getColumn(finalY).getHeaderValue().toString())
                    .orElse("Unknown");
                spielerNamen[y - 1] = spielerName;
                logger.debug("Aktualisierter Spieler {}: {}", y, spielerNamen[y - 1]);
        }
    }
    
    /**
     * Records the game number, fetches the sorted results and reloads the names. It then walks the
     * results in the map's iteration order: entry n fills label n with a picture, name, score and
     * an icon chosen by PlatzierungLogic from the current dealer, next dealer and game type.
     * Labels must already exist from construction. spielerAnzahl must not be zero, because it is
     * used as a divisor.
     */
    public void aktualisierePlatzierung(int spielnummer, int spielerAnzahl) {
        // Check if model and model.getSheet() are null before proceeding
        if (model == null || model.getSheet() == null) {
            logger.warn("Model or Sheet is not set. Skipping aktualisierePlatzierung.");
            return; // Exit the method early if model or sheet is not set
        }
        letzteSpielnummer = spielnummer;
        
        // A missing result map becomes an empty one. The loop below then runs zero times and the
        // labels keep their previous content.
        sortedResults = Optional.ofNullable(model.getSheet())
            .map(Sheet::getSortedSpielerResults)
            .orElse(new HashMap<>());
        int x = 0;
        String check = "";
        String key;
        String value;
        String keyRaw;
        ImageIcon resizedIcn;
        String bildIconString ="";
        Boolean labelZeichnen;
        String geberName = "";
        String spielerIcon = "";
        
        // Aktualisiere Spielernamen
        aktualisiereSpielerNamen();
        
        // Erzeuge Check-String für Pattern-Erkennung
        if (sortedResults != null) {
            // Builds a signature from the first two characters of each key followed by its score.
            // "SP3" with 0 gives "SP0", and "Anna" with 12 gives "An12". Keys therefore need at
            // least two characters.
            for (Map.Entry<String, Integer> temp : sortedResults.entrySet()) {
                keyRaw = temp.getKey();
                value = temp.getValue().toString();
                keyRaw.replace(value, "");
                check = new StringBuilder(String.valueOf(check))
                    .append(keyRaw.substring(0, 2))
                    .append(value)
                    .toString();
            }
            logger.debug("Check-String: {}", check);
        }
        // Durchlaufe die sortierten Ergebnisse
        for (Map.Entry<String, Integer> entry : sortedResults.entrySet()) {
            // The key is the player's name alone; the score is the value.
            key = entry.getKey();
            value = entry.getValue().toString();
            final int finalX = x; // Create a final copy of x
            
            // Lade Spieler-Icon mit PlayerImageLoader
            icon[finalX] = PlayerImageLoader.loadPlayerIcon(key, cl);
            // Try to obtain the URL from the icon description if available,
            // otherwise leave null.
            try {
                // The icon description is read as a URI. A parse failure or a missing description
                // leaves this slot's URL null.
                if (icon[finalX].getDescription() != null) {
                    java.net.URI uri = new java.net.URI(icon[finalX].getDescription());
                    url[finalX] = uri.toURL();
                } else {
                    url[finalX] = null;
                }
            } catch (MalformedURLException | java.net.URISyntaxException e) {
                logger.debug("Konnte URL nicht aus Icon-Beschreibung extrahieren: {}", e.getMessage());
                url[finalX] = null;
            }
            logger.debug("Bild geladen für Spieler {}: {}", finalX, key);
            
            // Hides entries whose key starts with "SP" and whose score is 0. "SP5" with 0 is
            // hidden, "SP5" with 3 is shown, and "Anna" with 0 is shown.
            labelZeichnen = !value.equals("0") || !key.startsWith("SP");
            // If all seven entries look like that, for example on an untouched sheet, every entry
            // is drawn anyway so the panel is not empty.
            if (check.equals("SP0SP0SP0SP0SP0SP0SP0")) {
                labelZeichnen = true;
            }
            if (labelZeichnen.booleanValue()) {
                int originalW = icon[finalX].getIconWidth();
                int originalH = icon[finalX].getIconHeight();
                int newW = (int)(originalW * 1.5);
                int newH = (int)(originalH * 1.5);
                Image originalImg = icon[finalX].getImage();
                Image resizedImg = originalImg.getScaledInstance(newW, newH, Image.SCALE_SMOOTH);
                resizedIcn = new ImageIcon(resizedImg);
                picLabel[finalX].setIcon(resizedIcn);
                // Eindeutigen Namen für das Bild setzen
                picLabel[finalX].setName("playerImage_" + spielerNamen[finalX] + "_" + System.currentTimeMillis());
                logger.debug("Icon aktualisiert für Spieler {}: {}", finalX, key);
                String nextGeberName = "";
                int nextGameNumber = -1;
                // Nächsten Geber bestimmen
                nextGameNumber = Optional.ofNullable(model)
                    .map(ModelInterface::getSheet)
                    .map(Sheet::getFirstEmptyRowForAddsFromEnd)
                    .orElse(-1);
                
                if (nextGameNumber > 0) {
                        // Example with 4 players: next game 9 gives 9 % 4 = 1, so index 0. Game 8
                        // gives 0, which is mapped to 4, so index 3.
                        int nextGeber = nextGameNumber%spielerAnzahl;
                    if (nextGeber == 0) {
                        nextGeber = spielerAnzahl;  // Wenn 0, dann ist der letzte Spieler Geber
                    }

                    int nextGeberNamenIndex = nextGeber - 1;  // Konvertiere von Sheet-Index (1-7) zu spielerNamen Index (0-6)
                    
                    // Sichere Array-Zugriffe mit Bounds-Check
                    if (nextGeberNamenIndex >= 0 && nextGeberNamenIndex < spielerNamen.length) {
                        nextGeberName = spielerNamen[nextGeberNamenIndex];
                    } else {
                        // Fallback: Verwende den letzten verfügbaren Spieler
                        nextGeberNamenIndex = spielerAnzahl - 1;
                        if (nextGeberNamenIndex >= 0 && nextGeberNamenIndex < spielerNamen.length) {
                            nextGeberName = spielerNamen[nextGeberNamenIndex];
                        } else {
                            nextGeberName = "Unknown";
                        }
                    }
                }
                
                // Berechne den aktuellen Geber basierend auf der Spielerzahl
                int geber = spielnummer % spielerAnzahl;
                
                // Konvertiere von Sheet-Index (1-7) zu spielerNamen Index (0-6)
                int GeberNamenIndex = geber - 1;
                
                // Sichere Array-Zugriffe mit Bounds-Check
                if (GeberNamenIndex >= 0 && GeberNamenIndex < spielerNamen.length) {
                    // Example with 4 players: game 6 gives geber 2, so index 1. Game 8 gives geber
                    // 0 and index -1, which fails the check, so the else branch uses index 3. That
                    // is the same seat the next-dealer code reaches by mapping 0 to spielerAnzahl.
                    geberName = spielerNamen[GeberNamenIndex];
                } else {
                    // Fallback: Verwende den letzten verfügbaren Spieler
                    GeberNamenIndex = spielerAnzahl - 1;
                    if (GeberNamenIndex >= 0 && GeberNamenIndex < spielerNamen.length) {
                        geberName = spielerNamen[GeberNamenIndex];
                    } else {
                        geberName = "Unknown";
                    }
                }

                // Receives the index after any fallback, so it is within 0 to 6 whenever
                // spielerAnzahl is between 1 and 7.
                int[] tempGeberPattern = DealerPatternUtil.findGeberPattern(GeberNamenIndex, spielerAnzahl);
                
                // Spieltyp sicher bestimmen
                String spielTyp = Optional.ofNullable(model)
                    .map(ModelInterface::getSheet)
                    .map(sheet -> {
                        try {
                            // Prüfe Spaltenindex bevor zugegriffen wird
                            int spielTypColumn = sheet.getGameTypeColumn().getIndex();
                            int columnCount = sheet.getColumnCount();
                            
                            if (spielTypColumn >= columnCount) {
                                LoggerFactory.getLogger("GAMESTATS").warn("Spieltyp-Spaltenindex ({}) ist außerhalb des gültigen Bereichs (0-{}). Verwende Standardwert.", 
                                    spielTypColumn, columnCount - 1);
                                return "Unbekannt";
                            }
                            
                            Object spielTypObj = sheet.getValueAt(0, spielTypColumn);
                            return (spielTypObj != null) ? spielTypObj.toString() : "Unbekannt";
                        } catch (Exception e) {
                            LoggerFactory.getLogger("GAMESTATS").error("Fehler beim Lesen des Spieltyps: {}", e.getMessage());
                            return "Unbekannt";
                        }
                    })
                    .orElse("Unbekannt");
                // Verwende den sortierten Index für die Spieleranzahl-basierte Logik
                final int sortedSpielerArrayIndex = finalX;
                // Bestimme das passende Icon
                spielerIcon = PlatzierungLogic.findSuitableSpielerIcon(geberName, key, spielTyp, tempGeberPattern, spielerNamen, sortedSpielerArrayIndex, spielerAnzahl, dealerOnlyIconHtml, 
                    emptyIconHtml, playerOnlyIconHtml, nextDealerIconHtml, nextGeberName);
                // Three centred lines: name, score and icon HTML. The click handler passes exactly
                // this text to extractPlayername, so changing the layout changes what a click
                // extracts.
                bildIconString = new StringBuilder("<html><div align=\"center\">")
                    .append(key)
                    .append(" </div><div align=\"center\">")
                    .append(value)
                    .append("</div><div align=\"center\">")
                    .append(spielerIcon)
                    .append("</div><html>").toString();
                picLabel[finalX].setText(bildIconString);
                logger.debug("Text für Spieler {} gesetzt: {}", finalX, bildIconString);
            }
            else {
                // Hidden entries lose both picture and text. A click on such a label hands an
                // empty string to extractPlayername.
                picLabel[finalX].setIcon(null);
                picLabel[finalX].setText("");
                logger.debug("Icon und Text entfernt für Spieler {}", finalX);
            }
            // Advances for hidden entries too, so the label position always equals the rank
            // position.
            x++;
        }
    }

    /**
     * Logs arr after the call, showing whatever PlatzierungUtil left in it.
     */
    public void rotateArray(int[] arr, int d) {
        // Delegate to utility class
        PlatzierungUtil.rotateArray(arr, d);
        logger.debug("Array rotiert um {} Positionen: {}", d, Arrays.toString(arr));
    }
    private void reverse(int[] arr, int start, int end) {
        // Delegate to utility class
        PlatzierungUtil.reverse(arr, start, end);
        logger.debug("Array umgekehrt von {} bis {}: {}", start, end, Arrays.toString(arr));
    }

    /**
     * Public entry point that supplies this panel's four icon strings. It gives the same result as
     * the direct call inside aktualisierePlatzierung.
     */
    public String findSuitableSpielerIcon(String geberName, String key, String spielTyp, int[] tempGeberPattern, String[] sheetSpielerNamen, int sortedSpielerArrayIndex, int spielerAnzahl, String nextGeberName) {
        // Delegate to logic class
        String icon = PlatzierungLogic.findSuitableSpielerIcon(geberName, key, spielTyp, tempGeberPattern, sheetSpielerNamen, sortedSpielerArrayIndex, spielerAnzahl, 
                dealerOnlyIconHtml, emptyIconHtml, playerOnlyIconHtml, nextDealerIconHtml, nextGeberName);
        logger.debug("Spieler Icon gefunden: {}", icon);
        return icon;
    }
    
    public static int findIndex(String[] array, String valueToFind) {
        // Delegate to utility class
        return PlatzierungUtil.findIndex(array, valueToFind);
    }

    /**
     * Shows a modal Yes/No dialog with the money icon and no parent component, and waits for the
     * answer. The result is mapped to 1, 0 or -1 so callers never have to compare against
     * JOptionPane constants.
     */
    public int userDialog(String frage) {
        int choice;
        try {
            choice = JOptionPane.showConfirmDialog(null, frage, "Bestätigung", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, this.money);
            logger.debug("Benutzerauswahl im Dialog: {}", choice);
        } catch (Exception e) {
            logger.error("Fehler beim Anzeigen des Dialogs: {}", e.getMessage());
            return -1; // Rückgabe -1 bei Fehlern
        }
        // JOptionPane.YES_OPTION == 0
        if (choice == JOptionPane.YES_OPTION) {
            return 1; // Zurückgeben von 1 bei Ja
        } else if (choice == JOptionPane.NO_OPTION) {
            return 0; // Zurückgeben von 0 bei Nein
        } else {
            return -1; // Rückgabe -1 bei Abbruch oder anderen Werten
        }
    }
    
    public String extractPlayername(String htmlString) {
        // Delegate to logic class
        String playerName = PlatzierungLogic.extractPlayername(htmlString);
        logger.debug("Extrahierter Spielername aus HTML: {}", playerName);
        return playerName;
    }    // Methode zum manuellen Aktualisieren der Anzeige
    /**
     * The rebuilt labels take their names from the header as it is now, and their text stays empty
     * until the next aktualisierePlatzierung.
     */
    public void refreshImages() {
        this.removeAll();
        initialisiereBilder();
    }
    
    /**
     * Führt eine vollständige Aktualisierung des UI durch.
     */
    public void updatePlayerNames() {
        // Aktualisiere die Spielernamen
        aktualisiereSpielerNamen();
        
        // Aktualisiere die Bilder
        initialisiereBilder();
    }

    
    /**
     * Setzt neue Namen für alle Spielerbilder und erzwingt einen Redraw
     */
    public void simulateImageUpdate() {
        // Trigger interne Änderungen für alle Spielerbilder
        for (int i = 0; i < picLabel.length; i++) {
            // Trigger ein Förmliches Update für das PICLAbel
            picLabel[i].setName("simulated_" + System.currentTimeMillis());
        }
        // Erzwinge einen Redraw der gesamten Komponente
        forceReRender();
    }
    
  /**
   * Erzwinge einen verzögerten Redraw der Spielerbilder
   */
    public void forceReRender() {
        // Use timer to debounce multiple rapid calls
        if (renderTimer.isRunning()) {
            // Restarting resets the 100 ms delay, so a burst of calls leads to a single redraw 100
            // ms after the last call.
            renderTimer.restart();
        } else {
            // Set before the first start so the timer fires once per request instead of repeating.
            renderTimer.setRepeats(false);
            renderTimer.start();
        }
    }
    
    /**
     * Internal re-render method called by timer
     */
    private void internalReRender() {
        // Ensure we're on EDT before calling revalidate/repaint
        if (SwingUtilities.isEventDispatchThread()) {
            // javax.swing.Timer runs its action on the event dispatch thread, so the timer path
            // takes this branch. The else branch only matters if internalReRender is reached from
            // another thread.
            revalidate();
            repaint();
        } else {
            SwingUtilities.invokeLater(() -> {
                revalidate();
                repaint();
            });
        }
    }
    
    /**
     * Getter for player image names
     */
    public String[] getPlayerImageNames() {
        // Labels that have never been through an update keep the default component name, which is
        // null. Otherwise the entries look like "playerImage_<name>_<millis>" or
        // "simulated_<millis>".
        String[] names = new String[picLabel.length];
        for (int i = 0; i < picLabel.length; i++) {
            names[i] = picLabel[i].getName();
        }
        return names;
    }
}
