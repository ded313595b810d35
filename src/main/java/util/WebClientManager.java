package util;

import java.awt.Desktop;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Hilfsklasse zum Verwalten des Web-Clients.
 * Diese Klasse kopiert die HTML-Datei in einen lokalen Ordner
 * und öffnet diese dann im Standard-Browser.
 * Implementiert als Singleton.
 */
public class WebClientManager {
    
    // Singleton-Instanz
    private static WebClientManager instance = null;
    
    // Logger für Ausgabemeldungen
    private static final Logger logger = LoggerFactory.getLogger("GAMESTATS");
    
    /**
     * The page is read from the classpath and written to a "gamestats" folder in the user's home
     * directory.
     */
    private static final String HTML_RESOURCE_PATH = "/resources/html/gamestats_web_client.html";
    private static final String HTML_TARGET_DIR = System.getProperty("user.home") + File.separator + "gamestats";
    private static final String HTML_TARGET_FILE = HTML_TARGET_DIR + File.separator + "gamestats_web_client.html";
    
    /**
     * Privater Konstruktor für Singleton-Pattern.
     */
    private WebClientManager() {
    }
    
    /**
     * Liefert die Singleton-Instanz des WebClientManager.
     * 
     * @return Singleton-Instanz
     */
    public static synchronized WebClientManager getInstance() {
        // The method is synchronized, so concurrent first calls still create only one instance.
        if (instance == null) {
            instance = new WebClientManager();
        }
        return instance;
    }
    
    /**
     * Kopiert die HTML-Datei in den Benutzerordner und öffnet sie im Browser.
     * Wird asynchron in einem eigenen Thread durchgeführt.
     */
    public void copyHtmlFileAndOpenBrowser() {
        // Ausführung in separatem Thread
        new Thread(() -> {
            // Copying must finish first, because openBrowser throws if the file does not exist.
            // The method returns at once, and failures in this thread are only logged, never
            // reported to the caller.
            try {
                // HTML-Datei kopieren
                copyHtmlFile();
                
                // Browser öffnen
                openBrowser();
                
            } catch (Exception e) {
                handleError(e);
            }
        }).start();
    }
    
    /**
     * Kopiert die HTML-Datei in den Zielordner.
     */
    private void copyHtmlFile() throws IOException {
        // Zielordner erstellen, falls nicht vorhanden
        File targetDir = new File(HTML_TARGET_DIR);
        // The directory is created only when missing. If that fails, the IOException stops the
        // copy and the browser is not opened.
        if (!targetDir.exists()) {
            boolean created = targetDir.mkdirs();
            if (!created) {
                throw new IOException("Konnte Verzeichnis nicht erstellen: " + HTML_TARGET_DIR);
            }
        }
        
        // HTML-Datei von Ressource kopieren 
        try (InputStream in = getClass().getResourceAsStream(HTML_RESOURCE_PATH)) {
            if (in == null) {
                throw new IOException("Ressource nicht gefunden: " + HTML_RESOURCE_PATH);
            }
            
            // FileOutputStream replaces an existing file, so every call overwrites the copy with
            // the bundled resource.
            try (FileOutputStream out = new FileOutputStream(HTML_TARGET_FILE)) {
                byte[] buffer = new byte[4096];
                int bytesRead;
                while ((bytesRead = in.read(buffer)) != -1) {
                    out.write(buffer, 0, bytesRead);
                }
            }
            
            logger.info("HTML-Datei erfolgreich kopiert nach: " + HTML_TARGET_FILE);
        }
    }
    
    /**
     * Öffnet die HTML-Datei im Standard-Browser, sofern dies unterstützt wird.
     */
    private void openBrowser() throws IOException, URISyntaxException {
        // Prüfen, ob die Datei existiert
        File htmlFile = new File(HTML_TARGET_FILE);
        if (!htmlFile.exists()) {
            throw new IOException("HTML-Datei nicht gefunden: " + HTML_TARGET_FILE);
        }
        
        // Browser öffnen
        if (Desktop.isDesktopSupported()) {
            Desktop desktop = Desktop.getDesktop();
            if (desktop.isSupported(Desktop.Action.BROWSE)) {
                URI uri = htmlFile.toURI();
                desktop.browse(uri);
                logger.info("Browser erfolgreich geöffnet mit: " + uri);
            } else {
                logger.warn("Browsing wird nicht unterstützt. Browser kann nicht automatisch geöffnet werden.");
                logger.info("Bitte öffnen Sie die Datei manuell: " + HTML_TARGET_FILE);
            }
        } else {
            logger.warn("Desktop wird nicht unterstützt. Browser kann nicht automatisch geöffnet werden.");
            logger.info("Bitte öffnen Sie die Datei manuell: " + HTML_TARGET_FILE);
        }
    }
    
    /**
     * Behandelt Fehler beim Kopieren oder Öffnen.
     */
    private void handleError(Exception e) {
        // Fehler anzeigen
        logger.error("Fehler beim Kopieren der HTML-Datei oder Öffnen des Browsers: " + e.getMessage(), e);
    }
}
