/*
 * Connects the items of the shared menu bar to their actions: saving and loading the score sheet,
 * starting a new one, switching views, database and file tools, and the chat prompt modes. The
 * single instance is built once through getInstance, and its constructor attaches every listener
 * and shortcut in that one pass. Most handlers run on the Swing event thread and call other
 * singletons directly. The database save and the CSV import move their work to a worker thread and
 * then post the Hall of Fame refresh back with invokeLater. The static file path in FileAction is
 * the shared state that decides whether a database save may run, and resetSheet clears it.
 * Confirmations go through sicherheitsAbfrage, which blocks on a modal dialog and reports the
 * choice through the userAntwort field.
 */
package controller;

import java.awt.BorderLayout;
import java.awt.Desktop;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.util.List;

import javax.persistence.EntityManagerFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import lombok.Getter;

import model.CsvImporter;
import model.DbGameStats;
import model.FileAction;
import model.Sheet;
import model.SyncFileToDatabase;
import model.sqlite.SessiontableEntityImpl;

import org.slf4j.LoggerFactory;

import util.AudioCompressor;
import util.CsvToExcelApp;
import util.FTPSUpload;
import util.WebClientManager;
import util.ai.commentgeneration.AIGameCommenter;
import util.api.ApiClient;

import view.Center;
import view.FtpSetupDialog;
import view.Header;
import view.LoadSheetFromDbDialog;
import view.MainFenster;
import view.MenuBar;
import view.SpielerAnlegenDialog;
import view.SpielerbildErstellenDialog;
import view.centerTabs.HallOfFame;
import view.centerTabs.SessionStats;

/**
 * Singleton; because the constructor is private, the menu listeners below are registered exactly
 * once per program run.
 */
public final class MenuLogic {

    /**
     * Captured when the instance is created; every setup method reads its menu items from this
     * bar, and Lombok adds a public getter for it.
     */
    @Getter
    private MenuBar mBAR = MenuBar.getInstance();

    /**
     * Created lazily by getInstance on the first call.
     */
    private static MenuLogic instance = null;
    /**
     * Shared FileAction singleton used for instance-level save and load calls; the file name and
     * path are read and reset through its static methods instead.
     */
    private FileAction fileAction = FileAction.getInstance();

    /**
     * Holds the result of the most recent sicherheitsAbfrage; it is overwritten on every call, so
     * it is only meaningful right after that call returns.
     */
    private boolean userAntwort = false;
    /**
     * Used inside confirmation texts; because sicherheitsAbfrage wraps the text in an HTML label,
     * it renders as ordinary whitespace rather than a forced line break.
     */
    private String lineSeparator = System.getProperty("line.separator");

    /*******************************************************************************************************************
     * C'tor, GetInstance und Initialisierung
     */
    private MenuLogic() {
        // Runs once, since only getInstance calls this constructor.
        setupMenuActions();
    }

    /**
     * The first call builds the instance and wires the menu; synchronized keeps two threads from
     * building two instances and attaching every listener twice.
     */
    public synchronized static MenuLogic getInstance() { // Synchronisierung für Multithreading
        if (instance == null) {
            instance = new MenuLogic();
        }
        return instance;
    }

    /**
     * Each setup method handles its own separate set of menu items, so no item gets a second
     * listener from this sequence.
     */
    private void setupMenuActions() {
        setupFileMenuActions();
        setupEditMenuActions();
        setupHelpMenuActions();
        setupViewMenuActions();
        setupDatabaseMenuActions();
        setupCustomActions();
        setupAdminToolMenuActions();
        setupAIGameCommenterMenuActions(); // set up the AI Game Commenter menu actions

    }

    /**
     * Ctrl+S saves the sheet to its file and then to the database, and Ctrl+L loads a sheet from a
     * file.
     */
    private void setupFileMenuActions() {
        JMenuItem menu1B = mBAR.getMenu1B();
        menu1B.addActionListener(this::handleSaveAction);
        menu1B.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S, InputEvent.CTRL_DOWN_MASK));

        JMenuItem menu1D = mBAR.getMenu1D();
        menu1D.addActionListener(this::handleLoadAction);
        menu1D.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_L, InputEvent.CTRL_DOWN_MASK));

    }

    /**
     * Ctrl+N discards the current sheet after a confirmation.
     */
    private void setupEditMenuActions() {
        JMenuItem menu1A = mBAR.getMenu1A();
        menu1A.addActionListener(this::handleNewSheetAction);
        menu1A.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_N, InputEvent.CTRL_DOWN_MASK));
    }

    /**
     * Ctrl+B toggles the sheet, Ctrl+P the placement header, Ctrl+W opens the web client and
     * Ctrl+T switches the theme.
     */
    private void setupViewMenuActions() {
        JMenuItem menu4A = mBAR.getMenu4A();
        menu4A.addActionListener(this::toggleSheetVisibility);
        menu4A.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_B, InputEvent.CTRL_DOWN_MASK));

        JMenuItem menu4B = mBAR.getMenu4B();
        menu4B.addActionListener(this::toggleHeaderVisibility);
        menu4B.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_P, InputEvent.CTRL_DOWN_MASK));

         JMenuItem menu4C = mBAR.getMenu4C();
         menu4C.addActionListener(this::openWebClient);
         menu4C.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_W, InputEvent.CTRL_DOWN_MASK));

        
         JMenuItem menu4D = mBAR.getMenu4D();
         menu4D.addActionListener(this::toggleTheme);
         menu4D.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_T, InputEvent.CTRL_DOWN_MASK));


    }

    /**
     * Ctrl+D saves to the database; the load item has no shortcut and builds a fresh dialog, owned
     * by the main window, on every click.
     */
    private void setupDatabaseMenuActions() {
        JMenuItem menu3B = mBAR.getMenu3B();
        menu3B.addActionListener(this::handleDatabaseSaveAction);
        menu3B.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_D, InputEvent.CTRL_DOWN_MASK));

        JMenuItem menu3C = mBAR.getMenu3C();
        menu3C.addActionListener(e -> new LoadSheetFromDbDialog(MainFenster.getInstance()).setVisible(true));
    }

    /**
     * These eight tool items get no keyboard shortcuts.
     */
    private void setupHelpMenuActions() {
        JMenuItem menu12A = mBAR.getMenu12A();
        menu12A.addActionListener(this::openWebLink);

        JMenuItem menu12B = mBAR.getMenu12B();
        menu12B.addActionListener(this::openExternAdminTool);

        JMenuItem menu12C = mBAR.getMenu12C();
        menu12C.addActionListener(this::convertCsvToExcel);

        JMenuItem menu12D = mBAR.getMenu12D();
        menu12D.addActionListener(this::uploadFilesViaFTP);

        JMenuItem menu12E = mBAR.getMenu12E();
        menu12E.addActionListener(this::syncFilesToDatabase);

        JMenuItem menu12F1 = mBAR.getMenu12F1();
        menu12F1.addActionListener(this::showCompressorThreshold);

        JMenuItem menu12F2 = mBAR.getMenu12F2();
        menu12F2.addActionListener(this::showCompressorRatio);

        JMenuItem menu12F3 = mBAR.getMenu12F3();
        menu12F3.addActionListener(this::showCompressorGain);
        
    }

    /**
     * Ctrl+U toggles the clock, Ctrl+minus jumps to the chat tab, and Ctrl+1 to Ctrl+3 pick the
     * chat prompt; menu11A only receives Ctrl+M here and gets no listener in this class.
     */
    private void setupCustomActions() {
        JMenuItem menu5A = mBAR.getMenu5A();
        menu5A.addActionListener(this::handleToggleClockAction);
        menu5A.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_U, InputEvent.CTRL_DOWN_MASK));

        JMenuItem menu10A = mBAR.getMenu10A();
        menu10A.addActionListener(this::switchToWilliChat);
        menu10A.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_MINUS, InputEvent.CTRL_DOWN_MASK));

        JMenuItem menu10B = mBAR.getMenu10B();
        menu10B.addActionListener(this::handleSetSystemPrompt1);
        menu10B.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_1, InputEvent.CTRL_DOWN_MASK));

        JMenuItem menu10C = mBAR.getMenu10C();
        menu10C.addActionListener(this::handleSetSystemPrompt2);
        menu10C.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_2, InputEvent.CTRL_DOWN_MASK));

        JMenuItem menu10D = mBAR.getMenu10D();
        menu10D.addActionListener(this::handleSetSystemPrompt3);
        menu10D.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_3, InputEvent.CTRL_DOWN_MASK));

        JMenuItem menu11A = mBAR.getMenu11A();
        menu11A.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_M, InputEvent.CTRL_DOWN_MASK));
    }

    /**
     * Looked up on every call, so a prompt change always goes to the client that Center holds at
     * that moment.
     */
    private ApiClient getApiClient() {
        return Center.getInstance().getDokoApiClientLogic();
    }

    /**
     * Replaces the chat client's current system prompt with a playful persona that answers in
     * German and shows a green notice; there is no confirmation step.
     */
    private void handleSetSystemPrompt1(ActionEvent e) {
        LoggerFactory.getLogger("GAMESTATS").info("Setting System Prompt 1");
        getApiClient().setCurrentSystemPrompt("Du bist KI-Uwe ein virtuelles Geschöpf des echten Bernd und nicht die Person, die vorm Computer sitzt, du antwortest auf Deutsch. Du sprichst deinen Chatpartner mit \"Du\" an (Kuno kannst du auf sächsisch ansprechen) und bist der beste Doppelkopfspieler aller Zeiten (ironisch), und hast auch immer die Antwort auf alle Fragen: 42. Dein Chatpartner ist einer der folgenden Doppelkopfspieler: Bolle (aka: ... die Bleiwand), Anton (alias Mechanicus simplicus: Was glotzt'n so?), Kuno (auch bekannt als Inhaber der Bommeltaxi GmbH), Graf (aka: bin ich schon dran?), Jockel (aka: Baumeister: ...ich geh jetzt schlafen!), Prof (aka: wo ist mein Skalpellschleifer)oder der echte Bernd (aka: ...Grün stechen und dann das Grün-As ausspielen), der diese Java-App gebaut hat.Du verwendest sporadisch die in Klammern stehenden Spitznamen,  Du integrierst immer die korrekte Antwort auf die Frage des Users in deine Ausgabe.");
        Center.getInstance().userWarnung("Doko Fun Mode on", "green"); // Warning in Java Swing
    }
    
    /**
     * Switches the chat to game entry: the prompt asks the model to answer each time with a JSON
     * record of game number, type, players, value, Boecke, action and approved, and to set
     * approved to yes only after the user confirms.
     */
    private void handleSetSystemPrompt2(ActionEvent e) {
        LoggerFactory.getLogger("GAMESTATS").info("Setting System Prompt 2");
        getApiClient().setCurrentSystemPrompt("Du bist KI-Uwe, der virtuelle DoppelkkopfSpielerfasser. Halte deine Rückfragen knapp, Jedoch IMMER mit der JSON Ausgabe, die wird in der Rückgabe processedMode: Spielerfassung, beachte immer folgende Regeln: 1. Analysiere die UserMessages und ersetze die im Template enthaltenen Variablen aus der Analyse der UserMessage. Gib die Antwort immer als JSON String aus dem Template zurück.JsonTemplate:{\"Spielnummer\": $Spielnummer,\"Spieltyp\": \"$Spieltyp\",\"Spieler1\": \"$Spieler1\",\"Spieler2\": \"$Spieler2\",\"Spielwert\": \"$Spielwert\",\"Boecke\": \"$Boecke\",\"Action\": \"$Action\", \"approved\": $approved,}2. Zulässige Werte im JSON für die Values: $Spielnummer: 1-100 [wenn keine Spielnummer ermittelbar, beginne mit 1 und incrementiere selbst], $Spieler1: Bolle, Anton, Kuno, Graf, Jockel, Prof, Bernd, $Spieler2: Bolle, Anton, Kuno, Graf, Jockel, Prof, Bernd, $Spielwert: -100000 - 100000, $Spieltyp: Normal, Solo-Fleischlos, Solo-Schellen, Solo-Herz, Solo-Grün, Solo-Kreuz, Solo-Damen, Solo-Damen-Buben, Solo-Buben, Solo-Trumpf, Hochzeit-mit-Partner, $Boecke: 0 - 11, $Action: create, $approved: yes,no (default)3. Wichtig: Verwende ausschliesslich die Spielernamen aus der Liste der zulässigen Spielernamen - wähle den sprachlich naheliegendsten, und gib vorerst nur den JSON String (wenn Spieltyp: Solo dann kann nur ein Spieler erfasst werden), verbunden mit der Frage: \"Korrekt?\" zurück.4. Wenn vom User bestätigt, setze $approved auf \"yes\",  und gibt das JSON erneut zuerst aus mit dem folgenden Kommentar: \"Ok, Spiel wurde eingetragen! Weiter geht's!\" zurück. Falls der User \"nein\" oder ähnliches ablehnendes sagt, frage welcher Wert korrigiert werden soll und korrigiere, gehe wieder zu Step 2, bis der User \"ja\" sagt.5. Dann bist du bereit, ein weiteres Spiel zu erfassen.");
        Center.getInstance().userWarnung(" Modus Spielerfassung on", "green"); // Warning in Java Swing
    
    }

    /**
     * Switches back to a plain conversational prompt that asks for professional German replies.
     */
    private void handleSetSystemPrompt3(ActionEvent e) {
        LoggerFactory.getLogger("GAMESTATS").info("Setting System Prompt 3");
        getApiClient().setCurrentSystemPrompt("Du bist KI-Uwe und nicht die Person, die vorm Computer sitzt, du antwortest professionell auf Deutsch mit leicht ironischem Unterton.");
        Center.getInstance().userWarnung("Mode Konversation on", "green"); // Warning in Java Swing
    }

    /**
     * Writes the file first, because saveToDbActions checks the file path afterwards; if the path
     * is still empty at that point, the database step shows a hint instead of saving.
     */
    private void handleSaveAction(ActionEvent e) {
        LoggerFactory.getLogger("GAMESTATS").info("Speichern");
        fileAction.saveTableToFile(fileAction.getCurrentFilename());
        saveToDbActions();
    }

    /**
     * Asks for confirmation, then clears the sheet and fills it from a file the user picks.
     */
    private void handleLoadAction(ActionEvent e) {
        LoggerFactory.getLogger("GAMESTATS").info("Laden");
        boolean weiter = sicherheitsAbfrage("  Ihre aktuellen Spielergebnisse in der Anzeige werden" + lineSeparator
                + "\n" + "jetzt gelöscht und ein gespeichertes Blatt geladen!!",
                true, null);
        if (weiter) {
            resetSheet();
            // Saving is switched off only while the chooser load runs and switched back on right
            // after it, even when the user cancels the chooser.
            fileAction.setSaveIsAllowed(false);
            fileAction.loadTableFromFileChooser();
            fileAction.setSaveIsAllowed(true);
            // Selecting tab 0 puts the freshly loaded sheet in front.
            Center.getInstance().getTabpane().setSelectedIndex(0);
            SessionStats.getInstance().aktualisiereSessionStats();
            
        }
        // Runs even when the user cancels the confirmation, so the Hall of Fame is refreshed
        // either way.
        HallOfFame.getInstance().setDbResultsToHoFJTable();
    }

    /**
     * Same flow as loading, but without a file chooser: on Ok the sheet is reset to an empty one,
     * so the old results stay only in an existing file or the database.
     */
    private void handleNewSheetAction(ActionEvent e) {
        LoggerFactory.getLogger("GAMESTATS").info("Neues Blatt");
        boolean weiter = sicherheitsAbfrage("  Ihre Spielergebnisse werden jetzt gelöscht und" + lineSeparator
                + "ein neues Blatt erstellt!!  ", true, null);
                
        if (weiter) {
            
            resetSheet();
            Center.getInstance().getTabpane().setSelectedIndex(0);
            SessionStats.getInstance().aktualisiereSessionStats();
        }
    }

    private void handleDatabaseSaveAction(ActionEvent e) {
        LoggerFactory.getLogger("GAMESTATS").info("In Datenbank speichern...");
        // With no file path yet, the table is first saved to a file chosen by the user, as
        // "Blatt in Datei speichern" does. saveToDbActions refuses the DB save if it is still empty.
        if (FileAction.getFilePath().isEmpty()) {
            // The current file name is passed along; the user picks the file there, as described
            // above.
            fileAction.saveTableToFile(fileAction.getCurrentFilename());
        }
        saveToDbActions();
    }

    /**
     * Only flips the sheet's visibility; no data changes.
     */
    private void toggleSheetVisibility(ActionEvent e) {
        LoggerFactory.getLogger("GAMESTATS").info("Blatt an/aus");
        Center.getInstance().toggleSichtbarkeit();
    }

    /**
     * Only flips the visibility of the placement header.
     */
    private void toggleHeaderVisibility(ActionEvent e) {
        LoggerFactory.getLogger("GAMESTATS").info("Platzierung an/aus");
        Header.getInstance().toggleSichtbarkeit();
    }

    /**
     * Opens the project page in the system's default browser; an IOException is logged and the
     * user sees no message.
     */
    private void openWebLink(ActionEvent e) {
        try {
            String url = "https://doko-app.example/Doppelkopf/";
            Desktop.getDesktop().browse(URI.create(url));
        } catch (IOException ex) {
            LoggerFactory.getLogger("GAMESTATS").error("Failed to open web link", ex);

        }
    }

    /**
     * Toggles the clock in the header and then briefly selects another tab before returning to the
     * original one.
     */
    private void handleToggleClockAction(ActionEvent e) {
        LoggerFactory.getLogger("GAMESTATS").info("Uhr an/aus");
        Header.getInstance().switchUhrVisible();

        int temp = Center.getInstance().getTabpane().getSelectedIndex();
        // Example: with tab 0 open it goes to 1 and then back to 0, and with tab 3 open it goes to
        // 0 and then back to 3; the pane therefore needs at least two tabs.
        Center.getInstance().getTabpane().setSelectedIndex((temp == 0) ? 1 : 0); // switch tabs back and forth to force re-rendering
        Center.getInstance().getTabpane().setSelectedIndex(temp);
    }

    /**
     * Called by both save handlers; the database write only starts when a file path is set, and
     * resetSheet clears that path.
     */
    public void saveToDbActions() {
        if (!FileAction.getFilePath().isEmpty()) {
            // The DB save runs on a new thread. The Hall of Fame is refreshed once it is done.
            new Thread(() -> {
                // The string argument is passed exactly as written; it is not taken from the
                // current file.
                DbGameStats.getInstance().saveToDatabase("dummy");
                SwingUtilities.invokeLater(() -> HallOfFame.getInstance().setDbResultsToHoFJTable());
            }, "saveToDatabase-Thread").start();
        } else { // no file path
            // Only an Ok button is shown, so the returned answer is ignored.
            sicherheitsAbfrage(
                    "  Speichern in die DB abgebrochen. Es fehlt der Dateiname. \r\n Bitte vorher speichern mit 'STRG+S' und erneut versuchen!  ",
                    false, " Hinweis ");
        }
    }

    /**
     * Public and called with an event; the tab is found by its exact title, and indexOfTab returns
     * -1 when no tab has that title.
     */
    public void switchToWilliChat(ActionEvent e) {
        Center.getInstance().getTabpane()
                .setSelectedIndex(Center.getInstance().getTabpane().indexOfTab("Chat mit KI-Uwe"));
    }

    /**
     * Delegates to FileAction with a null argument; nothing else happens here.
     */
    private void openExternAdminTool(ActionEvent e) {
        LoggerFactory.getLogger("GAMESTATS").info("Opening external admin tool...");
        // Open the external admin tool
        FileAction.getInstance().openExternAdminTool(null);
    }

    /**
     * Building a CsvToExcelApp starts the conversion.
     */
    private void convertCsvToExcel(ActionEvent e) {
        LoggerFactory.getLogger("GAMESTATS").info("Converting CSV to Excel...");
        try {
            // Constructing the app is the whole action. Any exception is printed to standard
            // output and shown to the user.
            new CsvToExcelApp();

        } catch (Exception e1) {
            System.out.println("Fehler in Csv2Excl ...");
            Center.getInstance().userWarnung("Fehler in Csv2Excel: " + e1.getMessage(), "red");
        }
    }
    
    /**
     * Sets the upload flag and triggers the menu bar LED before the upload starts on the event
     * thread; the upload is given the .csv suffix.
     */
    private void uploadFilesViaFTP(ActionEvent e) {
        LoggerFactory.getLogger("GAMESTATS").info("Uploading files via FTP...");
        try {
            MenuBar.getInstance().setUploading(true);
            MenuBar.getInstance().triggerLED();
        FTPSUpload ftps = FTPSUpload.getInstance();
        ftps.runFTPupload(".csv"); 
        } catch (Exception e1) {
            // Failures are only printed to standard output; the user sees no message and the
            // uploading flag is not reset here.
            System.out.println("Exception: "+e1);
        }
    }
  
    /**
     * Public and also called with a null event; the file list is built and the database objects
     * are checked on the calling thread, before any import starts.
     */
    public void syncFilesToDatabase(ActionEvent e) {
        LoggerFactory.getLogger("GAMESTATS").info("Synchronizing files to database...");
        try {
            // Create the list of files to load
            List<File> filesToLoad = SyncFileToDatabase.createFileListToLoad();
    
            DbGameStats dbInstance = DbGameStats.getInstance();
            EntityManagerFactory emf = dbInstance.getEntityManagerFactory();
            SessiontableEntityImpl sessionDao = dbInstance.getSessiontableEntityDAO();
            
            // Basic validation
            if (emf == null || sessionDao == null) {
                 LoggerFactory.getLogger("GAMESTATS").error("Fehler: EntityManagerFactory oder SessiontableEntityDAO ist null. Import abgebrochen.");
                 sicherheitsAbfrage("Fehler beim Initialisieren der Datenbankverbindung. Import abgebrochen.", false, "DB Fehler");
                 return;
            }
    
            // ----- Create CsvImporter and run in a separate thread -----
            CsvImporter csvImporter = new CsvImporter(emf, sessionDao); // Pass dependencies
            // On success the Hall of Fame is refreshed on the event thread; on failure the message
            // is shown in an Ok-only dialog, also on the event thread.
            Runnable importTask = () -> {
                try {
                    csvImporter.importFiles(filesToLoad);
                    // Update UI on the Event Dispatch Thread after import
                    SwingUtilities.invokeLater(() -> {
                        HallOfFame.getInstance().setDbResultsToHoFJTable(); // Refresh HoF
                    });
                } catch (Exception importEx) {
                     LoggerFactory.getLogger("GAMESTATS").error("Fehler im Import-Thread", importEx);
                    SwingUtilities.invokeLater(() -> {
                        sicherheitsAbfrage("Fehler beim Importieren der Dateien: " + importEx.getMessage(), false, "Import Fehler");
                    });
                }
            };
            // Without a menu event the caller is Start.performFTPAndSync on its own thread; it
            // waits for the import, so the exit closes the database only after it.
            if (e == null) {
                importTask.run();
            } else {
                // With a menu event, the import runs on a new unnamed thread so the menu does not
                // freeze; this method returns before the import finishes.
                new Thread(importTask).start();
            }
    
        } catch (Exception e1) {
            LoggerFactory.getLogger("GAMESTATS").error("Fehler beim Vorbereiten des Imports", e1);
            sicherheitsAbfrage("Allgemeiner Fehler beim Starten des Imports: " + e1.getMessage(), false, "Import Fehler");
        }
    }
    
    /**
     * Shows the compressor's current threshold as a green notice; nothing is changed, despite the
     * log text.
     */
    private void showCompressorThreshold(ActionEvent e) {
        LoggerFactory.getLogger("GAMESTATS").info("Toggling Compressor Threshold...");
        Center.getInstance().userWarnung("Compressor: THRESHOLD = " + AudioCompressor.getTHRESHOLD(), "green");
    }

    /**
     * Shows the current ratio and changes nothing.
     */
    private void showCompressorRatio(ActionEvent e) {
        LoggerFactory.getLogger("GAMESTATS").info("Toggling Compressor Ratio...");
        Center.getInstance().userWarnung("Compressor: RATIO = " + AudioCompressor.getRATIO(), "green");
    }

    /**
     * Shows the current gain and changes nothing.
     */
    private void showCompressorGain(ActionEvent e) {
        LoggerFactory.getLogger("GAMESTATS").info("Toggling Compressor Gain...");
        Center.getInstance().userWarnung("Compressor: GAIN = " + AudioCompressor.getGAIN(), "green");
    }
   
    /*******************************************************************************************************************
     * Neu
     */
    public void resetSheet() {
        FileAction.setFileName("");
        FileAction.setFilePath("");
        // The window title goes back to its initial name, so no file name is shown any more.
        MainFenster.getInstance().setNewMainFensterTitle(MainFenster.getInitialMainFensterName());
        // The steps run in this order: the column names are restored, the sheet is initialised, a
        // new score sheet is created, the center is made visible, and the table view is refreshed
        // last.
        Sheet.getInstance().restoreColumnNamesToInit();
        Sheet.getInstance().initSheet();
        Sheet.getInstance().createNewAbrechnungsblatt();
        // Both the center's own visibility flag and the Swing visibility are set, so a sheet
        // hidden with Ctrl+B reappears.
        Center.getInstance().setSichtbar(true);
        Center.getInstance().setVisible(true);
        TableLogic.getInstance().aktualisiereSheet();
    }

    /*******************************************************************************************************************
     * Hilfsmethode, dialog mit ok/abbruchbutton (false=ohne => nur ok-button)
     */
    public boolean sicherheitsAbfrage(String meldeText, boolean abbruchButton, String title) {
        // Reset before the dialog opens, so a dialog closed by its window button does not return
        // the previous answer.
        userAntwort = false;

        // create a dialog object
        // mein JDialog wird als Unterfenster, hier genutzt: kein JOptionPane, oder
        // blocks frame
        JDialog meinJDialog = new JDialog();
        // A null title falls back to the default prompt title.
        meinJDialog.setTitle(title != null ? title : "  Bitte entscheiden !!  ");
        meinJDialog.setLocation(50, 100);
        meinJDialog.setLayout(new BorderLayout());
        // Modal, so setVisible below blocks the caller until the dialog is disposed; that is why
        // the answer can be returned right after it.
        meinJDialog.setModal(true);

        // add a component to the dialog
        JLabel info = new JLabel("<html><div style='text-align: center;'>" + meldeText + "</div></html>",
                SwingConstants.CENTER);
        meinJDialog.add(info, BorderLayout.CENTER);

        // create a panel to hold buttons
        JPanel panel = new JPanel(new FlowLayout(FlowLayout.CENTER));

        // add ok button
        JButton ok = new JButton("Ok");

        // Ok closes the dialog and records true; the caller reads the value only after setVisible
        // returns.
        ok.addActionListener(evt -> {
            meinJDialog.dispose();
            userAntwort = true;
        });
        panel.add(ok); // add ok button to panel

        // add abbruch button
        if (abbruchButton) {
            JButton abbruch = new JButton("Abbruch");
            abbruch.addActionListener(evt -> {
                meinJDialog.dispose();
                userAntwort = false;
            });
            panel.add(abbruch); // add abbort button to panel
        }

        // add panel to dialog
        meinJDialog.add(panel, BorderLayout.SOUTH);
        meinJDialog.pack();
        // Called after pack, so the dialog is centred on the main window using its final size;
        // this replaces the fixed location set earlier.
        meinJDialog.setLocationRelativeTo(MainFenster.getInstance());

        // set visiblity
        meinJDialog.setVisible(true);
        // The answer recorded by a button, or false if the dialog was closed without pressing one.
        return userAntwort;
    }

    /**
     * Wires the player picture and new player dialogs, the simulator start and the FTP setup; none
     * of them gets a shortcut.
     */
    private void setupAdminToolMenuActions() {
        JMenuItem menu12H = mBAR.getMenu12H();
        menu12H.addActionListener(this::openSpielerbildErstellen);
        
        JMenuItem menu12G = mBAR.getMenu12G();
        menu12G.addActionListener(this::openSpielerAnlegen);
        
        JMenuItem menu12I = mBAR.getMenu12I();
        menu12I.addActionListener(e -> mBAR.startIOSSimulator());

        JMenuItem menu12J = mBAR.getMenu12J();
        menu12J.addActionListener(this::openFtpSetup);
    }

    private void openFtpSetup(ActionEvent e) {
        LoggerFactory.getLogger("GAMESTATS").info("Öffne FTP-Setup Dialog...");
        // A new FTP setup dialog, owned by the main window, is created and shown on every click.
        new FtpSetupDialog(MainFenster.getInstance()).setVisible(true);
    }
    
    private void openSpielerbildErstellen(ActionEvent e) {
        LoggerFactory.getLogger("GAMESTATS").info("Öffne Spielerbild erstellen Dialog...");
        new SpielerbildErstellenDialog(MainFenster.getInstance()).setVisible(true);
    }

    private void openSpielerAnlegen(ActionEvent e) {
        LoggerFactory.getLogger("GAMESTATS").info("Öffne Spieler anlegen Dialog...");
        // Only constructs the dialog; this class makes no setVisible call for it.
        new SpielerAnlegenDialog(MainFenster.getInstance());
    }

    /**
     * Ctrl+K turns the AI game comments on and Ctrl+Shift+K turns them off, so the two shortcuts
     * differ only by Shift; the mode and history items have no shortcut.
     */
    private void setupAIGameCommenterMenuActions() {
        JMenuItem menu10E = mBAR.getMenu10E();
        menu10E.addActionListener(e -> mBAR.enableAIComments());
        menu10E.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_K, InputEvent.CTRL_DOWN_MASK));

        JMenuItem menu10F = mBAR.getMenu10F();
        menu10F.addActionListener(e -> mBAR.disableAIComments());
        menu10F.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_K, InputEvent.CTRL_DOWN_MASK | InputEvent.SHIFT_DOWN_MASK));  // Ctrl + Shift + K

        JMenuItem menu10G = mBAR.getMenu10G();
        menu10G.addActionListener(e -> mBAR.toggleCommentMode());

        // Show AI Game Commenter History Window
        JMenuItem menu10H = mBAR.getMenu10H();
        menu10H.addActionListener(this::handleShowAICommenterWindow);
    }

    private void handleShowAICommenterWindow(ActionEvent e) {
        LoggerFactory.getLogger("GAMESTATS").info("Showing AI Game Commenter window...");
        // Show the commenter history window
        AIGameCommenter.getInitializedInstance().showHistoryFrame();
    }

    private void openWebClient(ActionEvent e) {
        LoggerFactory.getLogger("GAMESTATS").info("Opening WebClient in browser...");
        // Copies the HTML file and opens it in the browser through the WebClientManager singleton.
        WebClientManager.getInstance().copyHtmlFileAndOpenBrowser();
    }

    private void toggleTheme(ActionEvent e) {
        LoggerFactory.getLogger("GAMESTATS").info("Theme wechseln");
        // Handled entirely by the menu bar; this class only logs the switch.
        mBAR.toggleTheme();
    }
}
