package util;

import java.io.File;
import java.io.IOException;

import model.FileAction;

/**
 * Static helper only. The private constructor blocks instantiation.
 */
public final class PlatzierungFileManager {

    /**
     * Private constructor to prevent instantiation of this utility class.
     */
    private PlatzierungFileManager() {
        // does nothing
    }

    // kopiert die Bildvorlage in den Benutzerordner
    public static void copyPicVorlageToUserFolder() throws IOException {
        // Quell- und Zielpfade
        String source = "src/resources/pics/vorlage.png";
        // The source path is resolved against the working directory, not the classpath. A missing
        // source throws before the target path is built.
        File src = new File(source);
        
        // Prüfe, ob Quelldatei existiert
        if (!src.exists()) {
            throw new IOException("Source file not found: " + source);
        }
        // Zielpfad im Benutzerordner
        String target = System.getProperty("user.home") + "/" + FolderStructureAndDbFile.getGamestatsSaveDir() + "/" + "vorlage.png";
        
        // Datei kopieren
        FileAction.getInstance();
        // Target is <user.home>/gamestats/vorlage.png.
        FileAction.copyFile(source, target);
    }
}
