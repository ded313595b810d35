package util.ui;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.util.HashMap;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * Manager für alle UI-Icons mit Theme-Unterstützung.
 * Stellt sowohl Bitmap- als auch Vektor-Icons in verschiedenen Größen bereit.
 */
public class IconManager {
    
    // Singleton Pattern
    private static IconManager instance;
    
    // Theme-Referenz für Icon-Erzeugung
    private final GameStatsTheme theme;
    
    // Icon-Bibliothek
    private final Map<String, Icon> iconCache = new HashMap<>();
    
    // Icon-Typen
    public enum IconType {
        ACTION,      // Aktionssymbole (Speichern, Laden, etc.)
        STATUS,      // Statussymbole (Erfolg, Warnung, etc.)
        NAVIGATION,  // Navigationssymbole (Pfeile, etc.)
        THEME        // Theme-Symbole (Hell, Dunkel, etc.)
    }
    
    // Vordefinierte Icon-Größen
    public static final int SMALL_ICON = 16;
    public static final int MEDIUM_ICON = 24;
    public static final int LARGE_ICON = 32;
    
    /**
     * Privater Konstruktor für Singleton-Pattern
     */
    private IconManager() {
        // The theme singleton is fetched once here, but icons still read their colours from it
        // each time they are painted, not when they are created.
        this.theme = GameStatsTheme.getInstance();
    }
    
    /**
     * Gibt die Singleton-Instanz zurück
     * 
     * @return IconManager-Instanz
     */
    public static synchronized IconManager getInstance() {
        // Lazy creation happens inside a synchronized method, so concurrent first calls get the
        // same instance.
        if (instance == null) {
            instance = new IconManager();
        }
        return instance;
    }
    
    /**
     * Liefert ein Aktionssymbol in der gewünschten Größe
     * 
     * @param icon Das gewünschte Symbol
     * @param size Größe des Symbols in Pixeln
     * @return Icon-Objekt
     */
    public Icon getActionIcon(ActionIcon icon, int size) {
        // The key includes the dark-mode flag, e.g. "action_SAVE_24_true", so each theme gets its
        // own entry. Entries for the other theme stay in the map until clearCache. The other three
        // getters use the same pattern with their own prefix, which keeps their keys apart.
        String cacheKey = "action_" + icon.name() + "_" + size + "_" + theme.isDarkTheme();
        
        // Im Cache nachschauen und ggf. erzeugen
        if (!iconCache.containsKey(cacheKey)) {
            Icon newIcon = createActionIcon(icon, size);
            iconCache.put(cacheKey, newIcon);
        }
        
        return iconCache.get(cacheKey);
    }
    
    /**
     * Liefert ein Statussymbol in der gewünschten Größe
     * 
     * @param icon Das gewünschte Symbol
     * @param size Größe des Symbols in Pixeln
     * @return Icon-Objekt
     */
    public Icon getStatusIcon(StatusIcon icon, int size) {
        String cacheKey = "status_" + icon.name() + "_" + size + "_" + theme.isDarkTheme();
        
        // Im Cache nachschauen und ggf. erzeugen
        if (!iconCache.containsKey(cacheKey)) {
            Icon newIcon = createStatusIcon(icon, size);
            iconCache.put(cacheKey, newIcon);
        }
        
        return iconCache.get(cacheKey);
    }
    
    /**
     * Liefert ein Navigationssymbol in der gewünschten Größe
     * 
     * @param icon Das gewünschte Symbol
     * @param size Größe des Symbols in Pixeln
     * @return Icon-Objekt
     */
    public Icon getNavigationIcon(NavigationIcon icon, int size) {
        String cacheKey = "navigation_" + icon.name() + "_" + size + "_" + theme.isDarkTheme();
        
        // Im Cache nachschauen und ggf. erzeugen
        if (!iconCache.containsKey(cacheKey)) {
            Icon newIcon = createNavigationIcon(icon, size);
            iconCache.put(cacheKey, newIcon);
        }
        
        return iconCache.get(cacheKey);
    }
    
    /**
     * Liefert ein Themesymbol in der gewünschten Größe
     * 
     * @param icon Das gewünschte Symbol
     * @param size Größe des Symbols in Pixeln
     * @return Icon-Objekt
     */
    public Icon getThemeIcon(ThemeIcon icon, int size) {
        String cacheKey = "theme_" + icon.name() + "_" + size + "_" + theme.isDarkTheme();
        
        // Im Cache nachschauen und ggf. erzeugen
        if (!iconCache.containsKey(cacheKey)) {
            Icon newIcon = createThemeIcon(icon, size);
            iconCache.put(cacheKey, newIcon);
        }
        
        return iconCache.get(cacheKey);
    }
    
    /**
     * Löscht den Icon-Cache
     */
    public void clearCache() {
        // Icons already handed out keep working after this, because each holds its own painter and
        // reads theme colours when painted.
        iconCache.clear();
    }
    
    // ===== Icon-Erzeugungsmethoden =====
    
    /**
     * Lädt ein Bitmap-Icon aus den Ressourcen und skaliert es bei Bedarf
     * 
     * @param path Ressourcenpfad des Icons
     * @param size Größe des Icons in Pixeln
     * @return Icon-Objekt
     */
    public Icon loadBitmapIcon(String path,int size) {
        // A path without a leading '/' is resolved relative to this class's package.
        ImageIcon icon = new ImageIcon(getClass().getResource(path));
        // The loaded image is returned unchanged only when it is already exactly size×size.
        // Anything else, including a non-square image, is stretched to a square.
        if (icon.getIconWidth() == size && icon.getIconHeight() == size) {
            return icon;
        } else {
            Image scaledImage = icon.getImage().getScaledInstance(size, size, Image.SCALE_SMOOTH);
            return new ImageIcon(scaledImage);
        }
    }

    
    /**
     * Erzeugt ein Aktions-Icon
     * 
     * @param icon Das zu zeichnende Symbol
     * @param size Größe des Icons in Pixeln
     * @return Icon-Objekt
     */
    private Icon createActionIcon(ActionIcon icon, int size) {
        // Erzeuge ein Icon basierend auf dem Namen
        return new IconImpl(size, size, (g, width, height) -> {
            // The letter's position does not scale with size. For size 24 it starts at x=8 with
            // its baseline at y=17, and the +5 stays fixed at every size.
            g.setColor(theme.getTextColor());
            
            // Rahmen
            g.drawRect(2, 2, width-4, height-4);
            
            // Ersten Buchstaben als Beschriftung
            g.drawString(icon.name().substring(0, 1), width/3, height/2+5);
        });
    }
    
    /**
     * Erzeugt ein Status-Icon
     * 
     * @param statusicon Das zu zeichnende Symbol
     * @param size Größe des Icons in Pixeln
     * @return Icon-Objekt
     */
    private Icon createStatusIcon(StatusIcon statusicon, int size) {
        return new IconImpl(size, size, (g, width, height) -> {
            // Farbe je nach Status
            switch (statusicon.name()) {
                case "SUCCESS":
                    g.setColor(theme.getSuccessColor());
                    break;
                case "WARNING":
                    g.setColor(theme.getWarningColor());
                    break;
                case "ERROR":
                    g.setColor(theme.getErrorColor());
                    break;
                default:
                    g.setColor(theme.getTextColor());
            }
            
            // Einfaches Statussymbol
            g.fillOval(2, 2, width-4, height-4);
            
            // Ersten Buchstaben als Beschriftung
            g.setColor(theme.getBackgroundColor());
            // The letter is drawn in the background colour so it stands out against the filled
            // circle.
            g.drawString(statusicon.name().substring(0, 1), width/3, height/2+5);
        });
    }
    
    /**
     * Erzeugt ein Navigations-Icon
     * 
     * @param icon Das zu zeichnende Symbol
     * @param size Größe des Icons in Pixeln
     * @return Icon-Objekt
     */
    private Icon createNavigationIcon(NavigationIcon icon, int size) {
        return new IconImpl(size, size, (g, width, height) -> {
            g.setColor(theme.getTextColor());
            
            // Pfeilsymbole für Navigation
            switch (icon.name()) {
                case "BACK":
                case "LEFT":
                    drawArrow(g, width, height, 180);
                    break;
                case "FORWARD":
                case "RIGHT":
                    drawArrow(g, width, height, 0);
                    break;
                case "UP":
                    drawArrow(g, width, height, 270);
                    break;
                case "DOWN":
                    drawArrow(g, width, height, 90);
                    break;
                default:
                    // Fallback: Rahmen mit erstem Buchstaben
                    g.drawRect(2, 2, width-4, height-4);
                    g.drawString(icon.name().substring(0, 1), width/3, height/2+5);
            }
        });
    }
    
    /**
     * Erzeugt ein Theme-Icon
     * 
     * @param icon Das zu zeichnende Symbol
     * @param size Größe des Icons in Pixeln
     * @return Icon-Objekt
     */
    private Icon createThemeIcon(ThemeIcon icon, int size) {
        return new IconImpl(size, size, (g, width, height) -> {
            // There is no default branch, so a constant not listed here paints nothing and leaves
            // a blank icon of the requested size.
            switch (icon.name()) {
                case "LIGHT":
                    // Hell - Sonnen-Symbol
                    g.setColor(theme.getWarningColor());
                    g.fillOval(4, 4, width-8, height-8); // Sonne
                    break;
                case "DARK":
                    // Dunkel - Mond-Symbol
                    g.setColor(theme.getTextColor());
                    g.fillOval(4, 4, width-8, height-8); // Mond
                    g.setColor(theme.getBackgroundColor());
                    // The cut-out disc has the same diameter but starts width/2-6 further right.
                    // For width 24 the moon spans x 4..20 and the cut-out x 10..26, leaving a
                    // crescent on the left, and the cut-out can reach past the icon's right edge.
                    g.fillOval(width/2-2, 4, width-8, height-8); // Ausschnitt für Halbmond
                    break;
                case "CONTRAST":
                    // Kontrast - Halbkreise
                    g.setColor(theme.getTextColor());
                    // Arc angles run counter-clockwise from 3 o'clock, so 0..180 fills the upper
                    // half and 180..360 the lower half.
                    g.fillArc(2, 2, width-4, height-4, 0, 180);
                    g.setColor(theme.getBackgroundColor());
                    g.fillArc(2, 2, width-4, height-4, 180, 180);
                    break;
            }
        });
    }
    
    /**
     * Zeichnet einen Pfeil in der angegebenen Richtung
     * 
     * @param g Grafikkontext
     * @param width Breite des Bereichs
     * @param height Höhe des Bereichs
     * @param angle Winkel in Grad
     */
    private void drawArrow(Graphics2D g, int width, int height, int angle) {
        // The triangle is built for angle 0 with its tip at (centerX + arrowSize, centerY) and
        // then rotated about the centre. The saved transform is restored afterwards because the
        // same Graphics2D is used for any further drawing.
        int centerX = width / 2;
        int centerY = height / 2;
        // This is half the smaller side minus a 2 px margin. Size 16 gives 6, so the triangle
        // spans 12 px around the centre.
        int arrowSize = Math.min(width, height) / 2 - 2;
        
        // Sichern der ursprünglichen Transform
        AffineTransform oldTransform = g.getTransform();
        
        // Transformation: Drehung um das Zentrum
        g.rotate(Math.toRadians(angle), centerX, centerY);
        
        // Zeichne Dreieck (Pfeilspitze)
        int[] xPoints = {centerX - arrowSize, centerX - arrowSize, centerX + arrowSize};
        int[] yPoints = {centerY - arrowSize, centerY + arrowSize, centerY};
        g.fillPolygon(xPoints, yPoints, 3);
        
        // Ursprüngliche Transform wiederherstellen
        g.setTransform(oldTransform);
    }
    
    // ===== Interne Enums und Klassen =====
    
    // Vordefinierte Aktions-Icons
    public enum ActionIcon {
        /**
         * Only the first letter is drawn, so SAVE, SEARCH and SETTINGS all get the label "S".
         */
        SAVE, LOAD, NEW, DELETE, EDIT, REFRESH, SEARCH, PRINT, SETTINGS, HELP
    }
    
    // Vordefinierte Status-Icons
    public enum StatusIcon {
        /**
         * Only SUCCESS, WARNING and ERROR get their own colour; the rest use the text colour.
         */
        SUCCESS, WARNING, ERROR, INFO, PENDING, LOCKED, UNLOCKED
    }
    
    // Vordefinierte Navigations-Icons
    public enum NavigationIcon {
        BACK, FORWARD, UP, DOWN, LEFT, RIGHT, HOME, MENU, CLOSE
    }
    
    // Vordefinierte Theme-Icons
    public enum ThemeIcon {
        LIGHT, DARK, CONTRAST
    }
    
    /**
     * Interne Icon-Implementierung
     */
    private class IconImpl implements Icon {
        private final int width;
        private final int height;
        private final IconPainter painter;
        
        public IconImpl(int width, int height, IconPainter painter) {
            this.width = width;
            this.height = height;
            this.painter = painter;
        }
        
        @Override
        public void paintIcon(Component c, Graphics g, int x, int y) {
            // Drawing happens on a copy so the antialiasing hint and the translation do not leak
            // into the caller's Graphics. The dispose below releases only the copy.
            Graphics2D g2 = (Graphics2D) g.create();
            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            
            // Transformiere zum Erstellen der Pinselstriche an der richtigen Position
            g2.translate(x, y);
            
            // After the translate the painter draws in icon-local coordinates, with (0,0) at the
            // icon's top-left corner.
            painter.paint(g2, width, height);
            
            g2.dispose();
        }
        
        @Override
        public int getIconWidth() {
            return width;
        }
        
        @Override
        public int getIconHeight() {
            return height;
        }
    }
    
    /**
     * Funktionales Interface für Icon-Malerei
     */
    @FunctionalInterface
    private interface IconPainter {
        /**
         * The painter receives a private Graphics2D copy already translated to the icon origin,
         * plus the fixed icon size.
         */
        void paint(Graphics2D g, int width, int height);
    }
}
