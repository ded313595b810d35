package util.ui;

import com.formdev.flatlaf.FlatDarkLaf;
import com.formdev.flatlaf.FlatLightLaf;
import com.formdev.flatlaf.util.UIScale;

import java.awt.Color;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Insets;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.plaf.ColorUIResource;
import javax.swing.plaf.FontUIResource;

/**
 * Zentrale Theme-Klasse für konsistentes Styling in der GameStats-Anwendung.
 * Bietet Theme-Umschaltung zwischen hellem und dunklem Modus mit Anwendungen von FlatLaf.
 */
public class GameStatsTheme {
    /**
     * Single shared instance, created lazily in getInstance. The constructor reads the preference
     * file, so the first call does file I/O.
     */
    private static GameStatsTheme instance;

    // Farbschema - Helle Variante
    private static final Color PRIMARY_COLOR = new Color(0x123456);
    private static final Color SECONDARY_COLOR = new Color(0x5a9bd5);
    private static final Color LIGHT_BACKGROUND = new Color(0xf5f5f5);
    private static final Color LIGHT_BACKGROUND_SECONDARY = new Color(0xe5e5e5);
    private static final Color LIGHT_TEXT = new Color(0x333333);

    // Farbschema - Dunkle Variante
    private static final Color DARK_BACKGROUND = new Color(0x2b2b2b);
    private static final Color DARK_BACKGROUND_SECONDARY = new Color(0x3c3f41);
    private static final Color DARK_TEXT = new Color(0xf2f2f2);

    // Statusfarben (für beide Themes)
    private static final Color SUCCESS_COLOR = new Color(0xadffb2);
    private static final Color WARNING_COLOR = new Color(0xfff59d);
    private static final Color ERROR_COLOR  = new Color(0xff6b68);
    private static final Color SELECTED_COLOR = new Color(0xadffb2);
    private static final Color LIGHT_GRAY_COLOR = Color.lightGray;

    // Spielwert-Highlight (besondere Hintergrundfarbe für Spielwerte in Tabellen)
    private static final Color SPIELWERT_COLOR = new Color(0xffffcc); // #FFFFCC

    // Spezialspaltenfarbe
    private static final Color SPECIAL_COLUMN_COLOR = new Color(0xc7dcf1); // #C7DCF1

    // Abgerundete Ecken - Standard-Radius
    private static final int DEFAULT_ARC = 13;
    private static final int BUTTON_ARC = 13;
    private static final int PANEL_ARC = 15;

    // Standardabstände (automatisch mit UIScale skaliert)
    private static final int DEFAULT_INSET = 8;
    private static final int SMALL_GAP = 5;
    private static final int MEDIUM_GAP = 10;
    private static final int LARGE_GAP = 15;

    // Standard-Font-Größen
    private static final String DEFAULT_FONT_FAMILY = "SansSerif";
    private static final int DEFAULT_FONT_SIZE = 12;
    private static final int HEADER_FONT_SIZE = 14;
    private static final int TITLE_FONT_SIZE = 16;

    // Aktuelle Theme-Einstellung
    private boolean isDarkTheme = false;

    // Konfigurationsdatei für Themenpräferenzen
    private static final String CONFIG_FILE = "gamestats_theme.properties";
    private static final String THEME_MODE_KEY = "darkTheme";

    /**
     * Privater Konstruktor für Singleton-Pattern.
     */
    private GameStatsTheme() {
        // Lade Theme-Einstellung aus der Konfiguration
        loadThemePreference();
    }

    /**
     * Gibt die Singleton-Instanz des Themes zurück.
     *
     * @return Die Singleton-Instanz des Themes
     */
    public static synchronized GameStatsTheme getInstance() {
        // The method is synchronized, so concurrent first calls still create only one instance and
        // read the preference file only once.
        if (instance == null) {
            instance = new GameStatsTheme();
        }
        return instance;
    }

    /**
     * Initialisiert das FlatLaf-Theme mit den definierten Einstellungen.
     * Diese Methode sollte beim Start der Anwendung aufgerufen werden.
     */
    public void initialize() {
        applyTheme();
    }

    /**
     * Wendet das aktuelle Theme an (hell oder dunkel).
     */
    private void applyTheme() {
        // Any failure here is only logged. isDarkTheme keeps its new value even when setup fails,
        // and callers get no signal.
        try {
            // Setze FlatLaf-Theme
            if (isDarkTheme) {
                // setup installs the chosen FlatLaf look and feel globally. The custom keys are
                // written after it so they are in place before the component tree is refreshed
                // below.
                FlatDarkLaf.setup();
            } else {
                FlatLightLaf.setup();
            }

            // Aktualisiere UI-Manager mit benutzerdefinierten Eigenschaften
            configureUIManagerProperties();

            // Aktualisiere alle Frames samt Komponenten
            Frame[] frames = Frame.getFrames();
            // Every frame is refreshed; dialogs are not updated here. With no frame yet, for
            // example during initialize at startup, this step does nothing.
            for (Frame frame : frames) {
                SwingUtilities.updateComponentTreeUI(frame);
            }

        } catch (Exception e) {
            // Only the message is printed. The stack trace is dropped.
            System.err.println("Fehler beim Anwenden des Themes: " + e.getMessage());
        }
    }

    /**
     * Konfiguriert UIManager-Eigenschaften für das ausgewählte Theme.
     */
    private void configureUIManagerProperties() {
        // Farbkonfiguration basierend auf dem aktiven Theme
        Color backgroundColor = isDarkTheme ? DARK_BACKGROUND : LIGHT_BACKGROUND;
        Color backgroundSecondaryColor = isDarkTheme ? DARK_BACKGROUND_SECONDARY : LIGHT_BACKGROUND_SECONDARY;
        Color textColor = isDarkTheme ? DARK_TEXT : LIGHT_TEXT;

        // Allgemeine UI-Eigenschaften
        UIManager.put("Panel.background", new ColorUIResource(backgroundColor));
        // The button and menu bar colors are the same in both themes. Only the background,
        // secondary background and text colors depend on isDarkTheme.
        UIManager.put("Button.background", new ColorUIResource(PRIMARY_COLOR));
        UIManager.put("Button.foreground", new ColorUIResource(Color.WHITE));
        // Integer values for the FlatLaf arc keys. Button.arc and Component.arc use the same
        // radius, 13. BUTTON_ARC is not used here.
        UIManager.put("Button.arc", DEFAULT_ARC);
        UIManager.put("Component.arc", DEFAULT_ARC);
        UIManager.put("TextComponent.arc", DEFAULT_ARC);

        // Font-Einstellungen
        FontUIResource defaultFont = new FontUIResource(DEFAULT_FONT_FAMILY, Font.PLAIN, DEFAULT_FONT_SIZE);
        FontUIResource headerFont = new FontUIResource(DEFAULT_FONT_FAMILY, Font.BOLD, HEADER_FONT_SIZE);
        FontUIResource titleFont = new FontUIResource(DEFAULT_FONT_FAMILY, Font.BOLD, TITLE_FONT_SIZE);

        // defaultFont is the base font key FlatLaf reads. The per-component keys below override it
        // for labels, buttons, tabs, titled borders and table headers.
        UIManager.put("defaultFont", defaultFont);
        UIManager.put("Label.font", defaultFont);
        UIManager.put("Button.font", defaultFont);
        UIManager.put("TabbedPane.font", headerFont);
        UIManager.put("TitledBorder.font", headerFont);

        // Tabellen-Einstellungen
        UIManager.put("Table.selectionBackground", new ColorUIResource(SELECTED_COLOR));
        UIManager.put("Table.alternateRowColor", new ColorUIResource(backgroundSecondaryColor));
        UIManager.put("TableHeader.background", new ColorUIResource(isDarkTheme ? DARK_BACKGROUND_SECONDARY : LIGHT_BACKGROUND_SECONDARY));
        UIManager.put("TableHeader.foreground", new ColorUIResource(textColor));
        UIManager.put("TableHeader.font", headerFont);

        // Menu-Einstellungen
        UIManager.put("MenuBar.background", new ColorUIResource(PRIMARY_COLOR));
        UIManager.put("MenuBar.foreground", new ColorUIResource(Color.WHITE));
        UIManager.put("Menu.foreground", new ColorUIResource(Color.WHITE));
        UIManager.put("MenuItem.foreground", new ColorUIResource(textColor));

        // TabbedPane-Einstellungen
        UIManager.put("TabbedPane.selectedBackground", new ColorUIResource(SECONDARY_COLOR));
        UIManager.put("TabbedPane.underlineColor", new ColorUIResource(SECONDARY_COLOR));
        UIManager.put("TabbedPane.hoverColor", new ColorUIResource(SECONDARY_COLOR.brighter()));
    }

    /**
     * Wechselt zwischen hellem und dunklem Theme.
     *
     * @return true, wenn das neue Theme dunkel ist, false für helles Theme
     */
    public boolean toggleTheme() {
        // The steps run in order: flip the flag, apply it, then persist it. The preference is
        // written even if applyTheme failed.
        isDarkTheme = !isDarkTheme;
        applyTheme();
        saveThemePreference();
        return isDarkTheme;
    }

    /**
     * Setzt das Theme auf dunkle oder helle Variante.
     *
     * @param darkTheme true für dunkles Theme, false für helles Theme
     * @return true, wenn danach das dunkle Theme aktiv ist
     */
    public boolean setDarkTheme(boolean darkTheme) {
        // If the requested theme is already active, nothing is reapplied and the file is not
        // written.
        if (isDarkTheme != darkTheme) {
            isDarkTheme = darkTheme;
            applyTheme();
            saveThemePreference();
        }
        return isDarkTheme;
    }

    /**
     * Prüft, ob das dunkle Theme aktiv ist.
     *
     * @return true, wenn das dunkle Theme aktiv ist, false sonst
     */
    public boolean isDarkTheme() {
        return isDarkTheme;
    }

    /**
     * Speichert die Theme-Präferenz in der Konfigurationsdatei.
     */
    private void saveThemePreference() {
        // A fresh Properties object holds only THEME_MODE_KEY, so saving replaces the whole file
        // with this one entry.
        Properties props = new Properties();
        props.setProperty(THEME_MODE_KEY, String.valueOf(isDarkTheme));

        // CONFIG_FILE is a relative path, so it is resolved against the process working directory
        // for both save and load.
        try (FileOutputStream out = new FileOutputStream(CONFIG_FILE)) {
            props.store(out, "GameStats Theme Configuration");
        } catch (IOException e) {
            // A write failure is only logged. The in-memory theme stays switched for this run.
            System.err.println("Fehler beim Speichern der Theme-Präferenz: " + e.getMessage());
        }
    }

    /**
     * Lädt die Theme-Präferenz aus der Konfigurationsdatei.
     */
    private void loadThemePreference() {
        // If the file is missing, isDarkTheme stays false, which means the light theme.
        File configFile = new File(CONFIG_FILE);
        if (configFile.exists()) {
            Properties props = new Properties();
            try (FileInputStream in = new FileInputStream(configFile)) {
                props.load(in);
                // A missing key falls back to "false". Boolean.parseBoolean returns true only for
                // "true" in any case, so any other value gives the light theme.
                isDarkTheme = Boolean.parseBoolean(props.getProperty(THEME_MODE_KEY, "false"));
            } catch (IOException e) {
                // A read error leaves the light default in place.
                System.err.println("Fehler beim Laden der Theme-Präferenz: " + e.getMessage());
            }
        }
    }

    /**
     * Liefert die Primärfarbe der Anwendung.
     *
     * @return Primärfarbe
     */
    public Color getPrimaryColor() {
        return PRIMARY_COLOR;
    }

    /**
     * Liefert die Sekundärfarbe der Anwendung.
     *
     * @return Sekundärfarbe
     */
    public Color getSecondaryColor() {
        return SECONDARY_COLOR;
    }

    /**
     * Liefert die aktuelle Hintergrundfarbe abhängig vom Theme.
     *
     * @return Hintergrundfarbe
     */
    public Color getBackgroundColor() {
        return isDarkTheme ? DARK_BACKGROUND : LIGHT_BACKGROUND;
    }

    /**
     * Liefert die aktuelle sekundäre Hintergrundfarbe abhängig vom Theme.
     *
     * @return Sekundäre Hintergrundfarbe
     */
    public Color getBackgroundSecondaryColor() {
        return isDarkTheme ? DARK_BACKGROUND_SECONDARY : LIGHT_BACKGROUND_SECONDARY;
    }

    /**
     * Liefert die aktuelle Textfarbe abhängig vom Theme.
     *
     * @return Textfarbe
     */
    public Color getTextColor() {
        return isDarkTheme ? DARK_TEXT : LIGHT_TEXT;
    }

    /**
     * Liefert die Erfolgsfarbe der Anwendung.
     *
     * @return Erfolgsfarbe
     */
    public Color getSuccessColor() {
        return SUCCESS_COLOR;
    }

    /**
     * Liefert die Warnungsfarbe der Anwendung.
     *
     * @return Warnungsfarbe
     */
    public Color getWarningColor() {
        return WARNING_COLOR;
    }

    /**
     * Liefert die Fehlerfarbe der Anwendung.
     *
     * @return Fehlerfarbe
     */
    public Color getErrorColor() {
        return ERROR_COLOR;
    }

    /**
     * Liefert die Farbe für ausgewählte Elemente.
     *
     * @return Farbe für ausgewählte Elemente
     */
    public Color getSelectedColor() {
        return SELECTED_COLOR;
    }

    /**
     * Liefert die Spielwert-Highlight-Farbe für besonders markierte Zellen in Tabellen.
     *
     * @return Spielwert-Highlight-Farbe
     */
    public Color getSpielwertColor() {
        return SPIELWERT_COLOR;
    }

    /**
     * Liefert die Spezialspaltenfarbe für Tabellen.
     *
     * @return Spezialspaltenfarbe
     */
    public Color getSpecialColumnColor() {
        return SPECIAL_COLUMN_COLOR;
    }

    /**
     * Liefert den Standard-Ecken-Radius für UI-Elemente.
     *
     * @return Standard-Ecken-Radius
     */
    public int getDefaultArc() {
        return DEFAULT_ARC;
    }

    /**
     * Liefert den Ecken-Radius für Buttons.
     *
     * @return Ecken-Radius für Buttons
     */
    public int getButtonArc() {
        return BUTTON_ARC;
    }

    /**
     * Liefert den Ecken-Radius für Panels.
     *
     * @return Ecken-Radius für Panels
     */
    public int getPanelArc() {
        return PANEL_ARC;
    }

    /**
     * Liefert den Standard-Abstand (inset) für UI-Elemente.
     *
     * @return Standard-Abstand
     */
    public int getDefaultInset() {
        // UIScale.scale multiplies by the current UI scale factor. For example, 8 at factor 1.5
        // gives 12. Unlike the fonts, the gaps and insets are scaled.
        return UIScale.scale(DEFAULT_INSET);
    }

    /**
     * Liefert den kleinen Abstand für Layout-Gaps.
     *
     * @return Kleiner Abstand
     */
    public int getSmallGap() {
        return UIScale.scale(SMALL_GAP);
    }

    /**
     * Liefert den mittleren Abstand für Layout-Gaps.
     *
     * @return Mittlerer Abstand
     */
    public int getMediumGap() {
        return UIScale.scale(MEDIUM_GAP);
    }

    /**
     * Liefert den großen Abstand für Layout-Gaps.
     *
     * @return Großer Abstand
     */
    public int getLargeGap() {
        return UIScale.scale(LARGE_GAP);
    }

    /**
     * Liefert den Standard-Font.
     *
     * @return Standard-Font
     */
    public Font getDefaultFont() {
        // Each call returns a new, unscaled, plain Font. Components given this font keep it across
        // theme switches.
        return new Font(DEFAULT_FONT_FAMILY, Font.PLAIN, DEFAULT_FONT_SIZE);
    }

    /**
     * Liefert den Header-Font.
     *
     * @return Header-Font
     */
    public Font getHeaderFont() {
        return new Font(DEFAULT_FONT_FAMILY, Font.BOLD, HEADER_FONT_SIZE);
    }

    /**
     * Liefert den Title-Font.
     *
     * @return Title-Font
     */
    public Font getTitleFont() {
        return new Font(DEFAULT_FONT_FAMILY, Font.BOLD, TITLE_FONT_SIZE);
    }

    /**
     * Liefert einen Font mit den angegebenen Eigenschaften.
     *
     * @param style Font-Style (Font.PLAIN, Font.BOLD, Font.ITALIC, etc.)
     * @param size Font-Größe
     * @return Font mit angegebenen Eigenschaften
     */
    public Font createFont(int style, int size) {
        // style and size are passed through unchecked.
        return new Font(DEFAULT_FONT_FAMILY, style, size);
    }

    /**
     * Erstellt Standard-MigLayout-Constraints mit angemessenen Abständen.
     *
     * @param fillConstraint Der Fill-Constraint (z.B. "fill", "fillx", "filly", etc.)
     * @return String mit MigLayout-Constraints
     */
    public String createMigLayoutConstraints(String fillConstraint) {
        // Example at scale 1.0: "fillx" becomes "fillx, insets 8, gap 5".
        return fillConstraint + ", insets " + getDefaultInset() + ", gap " + getSmallGap();
    }

    /**
     * Erstellt Standard-Insets für Panels und Container.
     *
     * @return Insets-Objekt
     */
    public Insets createDefaultInsets() {
        int inset = getDefaultInset();
        return new Insets(inset, inset, inset, inset);
    }

    /**
     * Erstellt einen leeren Rahmen mit dem Standard-Abstand auf allen Seiten.
     *
     * @return Leerer Rahmen mit Standard-Abstand
     */
    public Border createRoundedBorder() {
        // This is a plain empty border with the scaled default inset on all four sides. It draws
        // nothing rounded.
        return BorderFactory.createEmptyBorder(getDefaultInset(), getDefaultInset(),
                getDefaultInset(), getDefaultInset());
    }

    /**
     * Wendet das Standard-Theme auf eine Komponente an.
     *
     * @param component Die Komponente, auf die das Theme angewendet werden soll
     */
    public void applyToComponent(JComponent component) {
        // The font and colors are set as plain values, so later theme switches do not change them.
        // The border replaces any border the component already had.
        component.setFont(getDefaultFont());
        component.setBackground(getBackgroundColor());
        component.setForeground(getTextColor());
        component.setBorder(createRoundedBorder());
    }

    /**
     * Wendet das Standard-Theme auf einen Button an.
     *
     * @param button Der Button, auf den das Theme angewendet werden soll
     */
    public void applyToButton(JButton button) {
        button.setFont(getDefaultFont());
        // The background is set explicitly, not as a UIResource. The primary color therefore
        // survives theme switches, and setOpaque(true) makes sure the fill is painted.
        button.setBackground(getPrimaryColor());
        button.setForeground(Color.WHITE);
        button.setFocusPainted(false);
        button.setBorderPainted(false);
        button.setContentAreaFilled(true);
        button.setOpaque(true);
    }
}
