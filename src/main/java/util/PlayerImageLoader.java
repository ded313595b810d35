package util;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.net.URL;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;

import org.slf4j.LoggerFactory;

/**
 * Utility class for loading and validating player images.
 * Handles loading from user home directory, resources, and fallback to unknown image.
 */
public final class PlayerImageLoader {

    /**
     * Private constructor to prevent instantiation.
     */
    private PlayerImageLoader() {
        // does nothing
    }

    /**
     * Loads a player image either from user home directory or resources.
     * If no image is found, returns the unknown player image.
     *
     * @param playerName The name of the player whose image should be loaded
     * @param cl The class loader to use for resource loading
     * @return An ImageIcon for the player
     */
    public static ImageIcon loadPlayerIcon(String playerName, ClassLoader cl) {
        // first try to load from user home
        ImageIcon icon = tryLoadFromUserHome(playerName);
        // Lookup order is user folder, then resources, then the unknown image. A user image with
        // the wrong size falls through to the resource image.
        if (icon != null) {
            return icon;
        }

        // if not found in user home, try resources
        icon = tryLoadFromResources(playerName, cl);
        if (icon != null) {
            return icon;
        }

        // if no image found, return unknown image
        return loadUnknownIcon(cl);
    }

    /**
     * Attempts to load a player image from the user's home directory.
     *
     * @param playerName The name of the player
     * @return ImageIcon if successful, null otherwise
     */
    private static ImageIcon tryLoadFromUserHome(String playerName) {
        // The file name is the lower-cased player name, e.g. "Max" gives
        // <user.home>/gamestats/max.png. A null playerName throws here.
        final String basePath = System.getProperty("user.home") + "/" +
                FolderStructureAndDbFile.getGamestatsSaveDir() + "/" +
                playerName.toLowerCase() + ".png";

        File f = new File(basePath);
        if (f.exists() && !f.isDirectory() && f.canRead()) {
            try {
                URL fileUrl = f.toURI().toURL();
                // If the image cannot be loaded, its width and height are -1, so validateImageSize
                // rejects it.
                ImageIcon icon = new ImageIcon(fileUrl);
                
                if (validateImageSize(icon)) {
                    return icon;
                } else {
                    // image size is wrong, use resource image instead
                    LoggerFactory.getLogger("GAMESTATS").warn("Falsche Bildgröße für " + playerName + " im Benutzerordner. Verwende Ressourcen.");
                    return null;
                }
            } catch (IOException e) {
                LoggerFactory.getLogger("GAMESTATS").error("Fehler beim Laden des Bildes aus Benutzerordner für Spieler " + playerName + ": " + e.getMessage());
            }
        }
        return null;
    }

    /**
     * Attempts to load a player image from application resources.
     *
     * @param playerName  The name of the player
     * @param cl The class loader to use for resource loading
     * @return ImageIcon if successful, null otherwise
     */
    private static ImageIcon tryLoadFromResources(String playerName, ClassLoader cl) {
        try {
            // The resource path has no leading slash because ClassLoader.getResource resolves from
            // the classpath root.
            URL resourceUrl = cl.getResource("resources/pics/" + playerName.toLowerCase() + ".png");
            if (resourceUrl != null) {
                ImageIcon icon = new ImageIcon(resourceUrl);
                if (validateImageSize(icon)) {
                    return icon;
                } else {
                    // image size is wrong, use unknown image
                    LoggerFactory.getLogger("GAMESTATS").warn("Falsche Bildgröße für " + playerName + " in Ressourcen.");
                    return null;
                }
            }
        } catch (Exception ex) {
            LoggerFactory.getLogger("GAMESTATS").error("Ressourcen-Bild für " + playerName + " nicht gefunden oder ungültig: " + ex.getMessage());
        }
        return null;
    }

    /**
     * Loads the unknown player image from resources.
     *
     * @param  cl The class loader to use for resource loading
     * @return ImageIcon for the unknown player
     */
    private static ImageIcon loadUnknownIcon(ClassLoader cl) {
        final URL unknownUrl = cl.getResource("resources/pics/unknown.png");
        if (unknownUrl != null) {
            return new ImageIcon(unknownUrl);
        } else {
            // This method never returns null, so loadPlayerIcon always yields an icon.
            return new ImageIcon(); // empty icon as last resort fallback
        }
    }

    /**
     * Validates if the image has the correct dimensions.
     *
     * @param  icon The ImageIcon to validate
     * @return True if the image has the correct size, false otherwise
     */
    private static boolean validateImageSize(ImageIcon icon) {
        int height = icon.getIconHeight();
        int width = icon.getIconWidth();
        
        // additional sanity check of uploaded icon
        return (height == 180 && width >= 120 && width <= 155);
    }

    /**
     * Saves a player image to the user's gamestats directory as PNG.
     *
     * @param image The original player image
     * @param playerName The name of the player
     * @return true if the image was saved, false otherwise
     */
    public static boolean savePlayerImage(Image image, String playerName) {
        try {
            // get the path to user home
            File saveDir = new File(System.getProperty("user.home") + "/" + FolderStructureAndDbFile.getGamestatsSaveDir());
            if (!saveDir.exists()) {
                saveDir.mkdirs();
            }

            // First validate the original image
            ImageIcon tempIcon = new ImageIcon(image);
            if (!validateImageSize(tempIcon)) {
                LoggerFactory.getLogger("GAMESTATS").warn("Ungültige Bildgröße für " + playerName);
                return false;
            }

            // Create a buffered image to save as a file
            BufferedImage bufferedImage = new BufferedImage(
                image.getWidth(null),
                image.getHeight(null),
                BufferedImage.TYPE_INT_RGB
            );
            
            // Draw the image on the buffered image
            Graphics2D g2d = bufferedImage.createGraphics();
            // The target is TYPE_INT_RGB with no alpha, so transparent areas are drawn over the
            // initial black background.
            g2d.drawImage(image, 0, 0, null);
            g2d.dispose();

            // Save the image
            File outputFile = new File(saveDir, playerName.toLowerCase() + ".png");
            // Overwrites any existing file. Names differing only in case map to the same file.
            ImageIO.write(bufferedImage, "png", outputFile);
            return true;

        } catch (IOException e) {
            LoggerFactory.getLogger("GAMESTATS").error("Fehler beim Speichern des Bildes für " + playerName + ": " + e.getMessage());
            return false;
        }
    }
}
