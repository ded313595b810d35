package util.ui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

import net.miginfocom.swing.MigLayout;

/**
 * Demo-Panel zur Veranschaulichung des {@link IconManager}.
 * Zeigt alle verfügbaren Icons an und demonstriert deren Anwendung.
 */
public class IconDemo extends JPanel {
    /**
     * This is the shared theme singleton. Toggling here changes the look and feel for the whole
     * application and rewrites the preference file.
     */
    private final GameStatsTheme theme = GameStatsTheme.getInstance();
    private JPanel contentPanel;
    private JTabbedPane tabbedPane;

    /**
     * Erstellt ein neues IconDemo-Panel.
     */
    public IconDemo() {
        // Layout einrichten
        setLayout(new BorderLayout());

        // Header-Panel
        JPanel headerPanel = createHeaderPanel();
        add(headerPanel, BorderLayout.NORTH);

        // Hauptinhalt: Tabs für verschiedene Icon-Typen
        contentPanel = new JPanel(new BorderLayout());
        tabbedPane = new JTabbedPane();

        // Tabs für verschiedene Icon-Gruppen hinzufügen
        tabbedPane.addTab("Aktions-Icons", createActionIconsPanel());
        tabbedPane.addTab("Status-Icons", createStatusIconsPanel());
        tabbedPane.addTab("Navigations-Icons", createNavigationIconsPanel());
        tabbedPane.addTab("Theme-Icons", createThemeIconsPanel());

        contentPanel.add(tabbedPane, BorderLayout.CENTER);
        add(contentPanel, BorderLayout.CENTER);

        // Footer
        JPanel footerPanel = createFooterPanel();
        add(footerPanel, BorderLayout.SOUTH);

        // Theme anwenden
        applyTheme();
    }

    /**
     * Erstellt das Header-Panel.
     *
     * @return Header-Panel
     */
    private JPanel createHeaderPanel() {
        // The title column grows with extra width. The toggle button column keeps its preferred
        // size.
        JPanel panel = new JPanel(new MigLayout(
                theme.createMigLayoutConstraints("fillx"),
                "[grow][shrink]",
                "[]"
        ));

        JLabel titleLabel = new JLabel("IconManager Demo");
        titleLabel.setFont(theme.getTitleFont());

        JButton toggleThemeButton = new JButton(theme.isDarkTheme() ? "Helles Theme" : "Dunkles Theme");
        theme.applyToButton(toggleThemeButton);
        // The order matters. The global theme is switched first. The icon cache is cleared before
        // the tabs are rebuilt, so the rebuilt panels fetch their icons after the clear; then the
        // label and panel colors are updated.
        toggleThemeButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                theme.toggleTheme();
                // The label names the theme the next click switches to, not the current one.
                toggleThemeButton.setText(theme.isDarkTheme() ? "Helles Theme" : "Dunkles Theme");

                // Icons aktualisieren
                IconManager.getInstance().clearCache();
                // applyTheme runs after the rebuild, so the new panels and labels get the explicit
                // colors from applyThemeToContainer too.
                updateIconPanels();
                applyTheme();
            }
        });

        panel.add(titleLabel, "grow");
        panel.add(toggleThemeButton, "shrink");

        return panel;
    }

    /**
     * Erstellt das Panel mit Aktions-Icons.
     *
     * @return Panel mit Aktions-Icons
     */
    private JPanel createActionIconsPanel() {
        JPanel panel = new JPanel(new MigLayout(
                theme.createMigLayoutConstraints("fill"),
                "[grow]",
                "[]"
        ));

        JLabel titleLabel = new JLabel("Aktions-Icons");
        titleLabel.setFont(theme.getHeaderFont());
        panel.add(titleLabel, "wrap");

        // Icons in verschiedenen Größen anzeigen
        JPanel smallIconsPanel = createIconSizePanel("Klein (16px)", IconManager.SMALL_ICON, IconManager.IconType.ACTION);
        JPanel mediumIconsPanel = createIconSizePanel("Mittel (24px)", IconManager.MEDIUM_ICON, IconManager.IconType.ACTION);
        JPanel largeIconsPanel = createIconSizePanel("Groß (32px)", IconManager.LARGE_ICON, IconManager.IconType.ACTION);

        panel.add(smallIconsPanel, "growx, wrap");
        panel.add(mediumIconsPanel, "growx, wrap");
        panel.add(largeIconsPanel, "growx, wrap");

        return panel;
    }

    /**
     * Erstellt das Panel mit Status-Icons.
     *
     * @return Panel mit Status-Icons
     */
    private JPanel createStatusIconsPanel() {
        JPanel panel = new JPanel(new MigLayout(
                theme.createMigLayoutConstraints("fill"),
                "[grow]",
                "[]"
        ));

        JLabel titleLabel = new JLabel("Status-Icons");
        titleLabel.setFont(theme.getHeaderFont());
        panel.add(titleLabel, "wrap");

        // Icons in verschiedenen Größen anzeigen
        JPanel smallIconsPanel = createIconSizePanel("Klein (16px)", IconManager.SMALL_ICON, IconManager.IconType.STATUS);
        JPanel mediumIconsPanel = createIconSizePanel("Mittel (24px)", IconManager.MEDIUM_ICON, IconManager.IconType.STATUS);
        JPanel largeIconsPanel = createIconSizePanel("Groß (32px)", IconManager.LARGE_ICON, IconManager.IconType.STATUS);

        panel.add(smallIconsPanel, "growx, wrap");
        panel.add(mediumIconsPanel, "growx, wrap");
        panel.add(largeIconsPanel, "growx, wrap");

        return panel;
    }

    /**
     * Erstellt das Panel mit Navigations-Icons.
     *
     * @return Panel mit Navigations-Icons
     */
    private JPanel createNavigationIconsPanel() {
        JPanel panel = new JPanel(new MigLayout(
                theme.createMigLayoutConstraints("fill"),
                "[grow]",
                "[]"
        ));

        JLabel titleLabel = new JLabel("Navigations-Icons");
        titleLabel.setFont(theme.getHeaderFont());
        panel.add(titleLabel, "wrap");

        // Icons in verschiedenen Größen anzeigen
        JPanel smallIconsPanel = createIconSizePanel("Klein (16px)", IconManager.SMALL_ICON, IconManager.IconType.NAVIGATION);
        JPanel mediumIconsPanel = createIconSizePanel("Mittel (24px)", IconManager.MEDIUM_ICON, IconManager.IconType.NAVIGATION);
        JPanel largeIconsPanel = createIconSizePanel("Groß (32px)", IconManager.LARGE_ICON, IconManager.IconType.NAVIGATION);

        panel.add(smallIconsPanel, "growx, wrap");
        panel.add(mediumIconsPanel, "growx, wrap");
        panel.add(largeIconsPanel, "growx, wrap");

        return panel;
    }

    /**
     * Erstellt das Panel mit Theme-Icons.
     *
     * @return Panel mit Theme-Icons
     */
    private JPanel createThemeIconsPanel() {
        JPanel panel = new JPanel(new MigLayout(
                theme.createMigLayoutConstraints("fill"),
                "[grow]",
                "[]"
        ));

        JLabel titleLabel = new JLabel("Theme-Icons");
        titleLabel.setFont(theme.getHeaderFont());
        panel.add(titleLabel, "wrap");

        // Icons in verschiedenen Größen anzeigen
        JPanel smallIconsPanel = createIconSizePanel("Klein (16px)", IconManager.SMALL_ICON, IconManager.IconType.THEME);
        JPanel mediumIconsPanel = createIconSizePanel("Mittel (24px)", IconManager.MEDIUM_ICON, IconManager.IconType.THEME);
        JPanel largeIconsPanel = createIconSizePanel("Groß (32px)", IconManager.LARGE_ICON, IconManager.IconType.THEME);

        panel.add(smallIconsPanel, "growx, wrap");
        panel.add(mediumIconsPanel, "growx, wrap");
        panel.add(largeIconsPanel, "growx, wrap");

        return panel;
    }

    /**
     * Erstellt ein Panel für eine bestimmte Icon-Größe.
     *
     * @param title Titel des Panels
     * @param size Größe der Icons
     * @param type Typ der Icons
     * @return Panel mit Icons in der angegebenen Größe
     */
    private JPanel createIconSizePanel(String title, int size, IconManager.IconType type) {
        JPanel panel = new JPanel(new MigLayout(
                theme.createMigLayoutConstraints("fillx"),
                "[]",
                "[][]"
        ));

        JLabel titleLabel = new JLabel(title);
        panel.add(titleLabel, "wrap");

        IconManager iconManager = IconManager.getInstance();
        // Each case lists every constant of its icon enum. A type with no case here produces a
        // panel holding only the title label.
        switch (type) {
            case ACTION:
                for (IconManager.ActionIcon icon : IconManager.ActionIcon.values()) {
                    JLabel iconLabel = new JLabel(icon.name());
                    JLabel iconDisplay = new JLabel(iconManager.getActionIcon(icon, size));
                    // "split 2" puts the name and the icon in one cell, and "wrap" starts the next
                    // row.
                    panel.add(iconLabel, "split 2");
                    panel.add(iconDisplay, "wrap");
                }
                break;
            case STATUS:
                for (IconManager.StatusIcon icon : IconManager.StatusIcon.values()) {
                    JLabel iconLabel = new JLabel(icon.name());
                    JLabel iconDisplay = new JLabel(iconManager.getStatusIcon(icon, size));
                    panel.add(iconLabel, "split 2");
                    panel.add(iconDisplay, "wrap");
                }
                break;
            case NAVIGATION:
                for (IconManager.NavigationIcon icon : IconManager.NavigationIcon.values()) {
                    JLabel iconLabel = new JLabel(icon.name());
                    JLabel iconDisplay = new JLabel(iconManager.getNavigationIcon(icon, size));
                    panel.add(iconLabel, "split 2");
                    panel.add(iconDisplay, "wrap");
                }
                break;
            case THEME:
                for (IconManager.ThemeIcon icon : IconManager.ThemeIcon.values()) {
                    JLabel iconLabel = new JLabel(icon.name());
                    JLabel iconDisplay = new JLabel(iconManager.getThemeIcon(icon, size));
                    panel.add(iconLabel, "split 2");
                    panel.add(iconDisplay, "wrap");
                }
                break;
        }

        return panel;
    }

    /**
     * Erstellt das Footer-Panel.
     *
     * @return Footer-Panel
     */
    private JPanel createFooterPanel() {
        JPanel panel = new JPanel(new MigLayout(
                theme.createMigLayoutConstraints("fillx"),
                "[grow][shrink]",
                "[]"
        ));

        JLabel statusLabel = new JLabel("Status: Bereit");
        JLabel versionLabel = new JLabel("Version 1.0");

        panel.add(statusLabel, "grow");
        panel.add(versionLabel, "shrink");

        return panel;
    }

    /**
     * Aktualisiert alle Icon-Panels.
     */
    private void updateIconPanels() {
        // All old tabs are discarded and rebuilt. The selection therefore returns to the first
        // tab.
        tabbedPane.removeAll();

        // Tabs neu erstellen
        tabbedPane.addTab("Aktions-Icons", createActionIconsPanel());
        tabbedPane.addTab("Status-Icons", createStatusIconsPanel());
        tabbedPane.addTab("Navigations-Icons", createNavigationIconsPanel());
        tabbedPane.addTab("Theme-Icons", createThemeIconsPanel());

        // Layout neu validieren
        revalidate();
        repaint();
    }

    /**
     * Wendet das aktuelle Theme auf das gesamte Panel an.
     */
    private void applyTheme() {
        // contentPanel must already be assigned. That is why the constructor calls applyTheme
        // last.
        setBackground(theme.getBackgroundColor());
        contentPanel.setBackground(theme.getBackgroundColor());

        // Alle Panels im Theme aktualisieren
        applyThemeToContainer(this);

        // Layout neu validieren
        revalidate();
        repaint();
    }

    /**
     * Wendet das Theme rekursiv auf alle Container und Komponenten an.
     *
     * @param container Der Container, auf den das Theme angewendet werden soll
     */
    private void applyThemeToContainer(Container container) {
        // Only JPanel and JTabbedPane get background colors, and only JLabel gets a text color.
        // Every other container, including JButton, is only descended into, so buttons keep their
        // own colors.
        for (Component comp : container.getComponents()) {
            if (comp instanceof JPanel) {
                JPanel panel = (JPanel) comp;
                panel.setBackground(theme.getBackgroundColor());
                applyThemeToContainer(panel);
            } else if (comp instanceof JLabel) {
                JLabel label = (JLabel) comp;
                label.setForeground(theme.getTextColor());
            } else if (comp instanceof JTabbedPane) {
                // This local variable shadows the tabbedPane field. Both refer to tab panes found
                // during the walk.
                JTabbedPane tabbedPane = (JTabbedPane) comp;
                tabbedPane.setBackground(theme.getBackgroundColor());
                tabbedPane.setForeground(theme.getTextColor());
                applyThemeToContainer(tabbedPane);
            } else if (comp instanceof Container) {
                applyThemeToContainer((Container) comp);
            }
        }
    }

    /**
     * Hauptmethode zum Starten der Demo.
     *
     * @param args Kommandozeilenargumente
     */
    public static void main(String[] args) {
        // Theme initialisieren
        GameStatsTheme theme = GameStatsTheme.getInstance();
        // The look and feel is installed before any component is built. No frame exists yet, so
        // the tree refresh in applyTheme has nothing to update.
        theme.initialize();

        // GUI erstellen
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                JFrame frame = new JFrame("IconManager Demo");
                // Closing this window ends the whole JVM.
                frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
                frame.setSize(800, 600);
                // A null reference centers the window on the screen.
                frame.setLocationRelativeTo(null);

                IconDemo demo = new IconDemo();
                frame.add(demo);

                frame.setVisible(true);
            }
        });
    }
}
