package controller;

import com.formdev.flatlaf.FlatLightLaf;

import java.io.File;
import java.io.IOException;
import java.time.LocalDateTime;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.swing.SwingUtilities;

import model.GameModel;
import model.ModelInterface;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import util.FTPSUpload;
import util.FolderStructureAndDbFile;
import util.PlatzierungLogic;
import util.WebClientManager;
import util.ai.OpenAITTS;
import util.ai.commentgeneration.AIGameCommenter;
import util.ai.tts.TTSEngine;
import util.api.DokoApiClient;
import util.ui.GameStatsTheme;

import view.MainFenster;
import view.Platzierung;

/**
 * Hauptklasse der Anwendung, die alle Kernkomponenten initialisiert und startet.
 */
public final class Start {
    private static final Logger logger = LoggerFactory.getLogger("GAMESTATS");
    private static final String DEBUG_ARG = "--debug";
    private static Boolean isDebug = false;
    /**
     * Each upload thread counts this latch down in its finally block, so an await returns once the
     * most recent upload has ended, however it ended.
     */
    private static CountDownLatch uploadLatch = new CountDownLatch(1);
    private static Process bleServerProcess;

    /**
     * The look and feel is set up before any window exists. Failures in init are logged and
     * startup continues. The shutdown hook is registered last.
     */
    public static void main(String[] args) {
        // Prüfe, ob das Debug-Argument gesetzt wurde
        if (args != null && args.length > 0 && DEBUG_ARG.equalsIgnoreCase(args[0])) {
            isDebug = true;
            logger.info("Debug-Modus aktiviert.");
        }

        setupFlatLaf();

        try {
            // Exceptions from init, including the RuntimeException it rethrows, are only logged
            // here, so Platzierung, model and controller are still created.
            init();
        } catch (Exception e) {
            logger.error("Fehler bei der Initialisierung: ", e);
        }

        Platzierung platzierung = Platzierung.getInstance();
        new PlatzierungLogic();

        // Zuerst das Model erstellen
        ModelInterface model = new GameModel();

        // Dann den Controller mit dem Model erstellen
        ControllerInterface controller = new Controller(model);

        // Model und Controller an das Platzierung-Objekt übergeben
        platzierung.setModelAndController(model, controller);

        // Shutdown-Hook registrieren
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            // Runs on JVM exit: a last upload and sync unless in debug mode, then closing the
            // database and stopping the BLE process.
            System.out.println(LocalDateTime.now() + " Shutdown hook läuft ...");
            shutdown();
        }));
    }

    private static void init() {
        try {
            // Initialisiere die Datenbank
            FolderStructureAndDbFile.initialize();
            // Initialisiere den Web-Client
            WebClientManager.getInstance().copyHtmlFileAndOpenBrowser();

            // Start BLE GATT server as child process
            try {
                // The script path is resolved against the working directory. Stderr is merged into
                // stdout, which goes to this program's console, so the child never blocks on a
                // full pipe. If Node.js is missing, an IOException leaves bleServerProcess null, BLE
                // is disabled and startup goes on.
                bleServerProcess = new ProcessBuilder("node", "ble-gatt-server/index.js")
                    .directory(new File("."))
                    .redirectErrorStream(true)
                    .redirectOutput(ProcessBuilder.Redirect.INHERIT)
                    .start();
                logger.info("BLE GATT server gestartet.");
            } catch (IOException e) {
                logger.warn("BLE GATT server konnte nicht gestartet werden (Node.js nicht gefunden oder fehlerhaft). BLE-Funktionalität deaktiviert.");
            }

            // Initialisiere die Core-Komponenten in der richtigen Reihenfolge
            logger.info("Initialisiere Kernkomponenten (Logik, TTS, AI Commenter)...");
            
            // 1. Erstelle den API-Client
            final DokoApiClient sharedApiClientLogic = new DokoApiClient();

            // 2. Erstelle die TTS-Engine
            final TTSEngine ttsEngine = new OpenAITTS();

            // 3. Erstelle den AIGameCommenter direkt mit den Instanzen
            AIGameCommenter.getInstance(ttsEngine, sharedApiClientLogic);
            // The commenter is built here with its engine and API client before any window exists.
            // TableLogic later obtains it through getInitializedInstance.
            logger.info("AIGameCommenter Singleton initialisiert.");

            // Erstelle das Hauptfenster und rufe evtl. FTP auf
            SwingUtilities.invokeLater(() -> {
                try {
                    // The main window is built on the event dispatch thread. Errors there are
                    // logged and do not stop the upload below.
                    MainFenster.getInstance();
                } catch (Exception ex) {
                    logger.error("Fehler beim Starten des Hauptfensters: ", ex);
                }
            });
            // The upload runs on its own thread, so startup does not wait for it.
            if (!isDebug) {
                performFTPAndSync();
            } else {
                logger.info("FTP-Upload deaktiviert (Debug-Modus).");
            }
        } catch (RuntimeException e) {
            logger.error("Kritischer Fehler: ", e);
            // Rethrown so the caller's handler logs it too; the success message below is then
            // skipped.
            throw e;
        }
        logger.info("Anwendung erfolgreich gestartet.");
    }

    /**
     * Order: upload and sync, wait at most 20 s, close the database, then stop BLE. The database
     * is closed only after the wait because the sync writes into it.
     */
    private static void shutdown() {
        if (!isDebug) {
            // A fresh latch is needed because the startup latch may already be at zero, which
            // would make await return at once.
            uploadLatch = new CountDownLatch(1);
            performFTPAndSync();
            try {
                // On timeout shutdown goes on anyway, while the upload thread may still be
                // running.
                if (!uploadLatch.await(20, TimeUnit.SECONDS)) {
                    logger.warn("FTP-Upload konnte nicht innerhalb von 20 Sekunden abgeschlossen werden.");
                }
            } catch (InterruptedException e) {
                logger.error("Warten auf FTP-Upload unterbrochen: ", e);
                // Restores the interrupt flag that await cleared.
                Thread.currentThread().interrupt();
            }
        }

        // Schließe die Datenbankverbindung
        try {
            FolderStructureAndDbFile.closeConnectionToDatabase();
        } catch (Exception e) {
            logger.error("Fehler beim Herunterfahren: ", e);
        }

        System.out.println(LocalDateTime.now() + " GameStats ist beendet.");
        // Stop BLE GATT server
        if (bleServerProcess != null && bleServerProcess.isAlive()) {
            // destroy only requests termination; shutdown does not wait for the process to end.
            bleServerProcess.destroy();
            logger.info("BLE GATT server gestoppt.");
        }
    }

    private static void setupFlatLaf() {
        try {
            // Initialisiere GameStatsTheme, was FlatLaf automatisch einrichtet
            GameStatsTheme.getInstance().initialize();
            logger.info("GameStatsTheme und FlatLaf Look and Feel erfolgreich initialisiert.");
        } catch (Exception e) {
            logger.error("Fehler bei der Initialisierung von GameStatsTheme: ", e);
            // Fallback zum Standard-FlatLaf wenn GameStatsTheme fehlschlägt
            try {
                FlatLightLaf.setup();
                logger.info("Fallback auf Standard FlatLightLaf erfolgreich.");
            } catch (Exception ex) {
                logger.error("Fehler beim Fallback auf Standard FlatLightLaf: ", ex);
            }
        }
    }

    /**
     * Each call starts a new thread. The .png upload runs only if the .csv upload succeeded. The
     * sync runs only if both succeeded. The latch is counted down on every path, including the
     * early return.
     */
    public static void performFTPAndSync() {
        final CountDownLatch latch = uploadLatch; // the latch of this upload, not a later one
        new Thread(() -> {
            FTPSUpload ftps = FTPSUpload.getInstance();
            MenuLogic menuLogic = MenuLogic.getInstance();
            try {
                logger.info("Starte FTP-Upload: {}", Thread.currentThread().getName());
                if (Thread.currentThread().isInterrupted()) {
                    logger.warn("Upload-Thread wurde unterbrochen.");
                    return;
                }
                boolean uploadSuccessful = ftps.runFTPupload(".csv") && ftps.runFTPupload(".png");
                if (uploadSuccessful) {
                    menuLogic.syncFilesToDatabase(null);
                    logger.info("Datenbanksynchronisation erfolgreich nach Upload / Download.");
                } else {
                    logger.error("FTP-Upload fehlgeschlagen. Datenbanksynchronisation wird übersprungen.");
                }
            } catch (Exception e) {
                logger.error("Fehler während des Uploads oder der Synchronisation: ", e);
            } finally {
                latch.countDown();
            }
        }).start();
    }
}
