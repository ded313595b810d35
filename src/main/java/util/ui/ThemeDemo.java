/*
 * Builds a sample panel that shows how the shared GameStatsTheme colors and fonts look on a
 * header, buttons, input fields and a table, with a button that switches between the light and the
 * dark theme. The constructor assembles the header, content and footer panels, then applyTheme
 * walks the whole component tree and sets colors by component type. Each toggle click flips the
 * theme, relabels the button and repeats that walk. main initializes the theme and shows the panel
 * in its own window.
 */
package util.ui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import net.miginfocom.swing.MigLayout;

/**
 * Demonstriert die Verwendung des GameStatsTheme
 */
public class ThemeDemo extends JPanel {
    
    /**
     * Theme instance that supplies the colors and fonts used here and holds the light/dark state
     * that the toggle button flips.
     */
    private GameStatsTheme theme = GameStatsTheme.getInstance();
    /**
     * Kept as a field because applyTheme sets its background directly, so it must be assigned
     * before applyTheme runs at the end of the constructor.
     */
    private JPanel contentPanel;
    
    public ThemeDemo() {
        // BorderLayout gives the header and footer their preferred height and lets the content
        // panel take all the remaining space.
        setLayout(new BorderLayout());
        
        // Header-Panel
        JPanel headerPanel = createHeaderPanel();
        add(headerPanel, BorderLayout.NORTH);
        
        // Content-Panel
        contentPanel = createContentPanel();
        add(contentPanel, BorderLayout.CENTER);
        
        // Footer-Panel
        JPanel footerPanel = createFooterPanel();
        add(footerPanel, BorderLayout.SOUTH);
        
        // Initial Theme anwenden
        applyTheme();
    }
    
    private JPanel createHeaderPanel() {
        JPanel panel = new JPanel(new MigLayout(theme.createMigLayoutConstraints("fillx"), "[grow][shrink]", "[]"));
        
        JLabel titleLabel = new JLabel("GameStatsTheme Demo");
        titleLabel.setFont(theme.getTitleFont());
        
        // The label names the theme a click will switch to, not the current one: in dark mode it
        // reads "Helles Theme".
        JButton toggleThemeButton = new JButton(theme.isDarkTheme() ? "Helles Theme" : "Dunkles Theme");
        theme.applyToButton(toggleThemeButton);
        
        // Theme-Umschalter
        toggleThemeButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // The theme is flipped first so that the new button text and applyTheme both read
                // the updated state.
                theme.toggleTheme();
                toggleThemeButton.setText(theme.isDarkTheme() ? "Helles Theme" : "Dunkles Theme");
                applyTheme();
            }
        });
        
        // With the column spec "[grow][shrink]" the title takes the spare width and the button
        // keeps its own size at the right.
        panel.add(titleLabel, "grow");
        panel.add(toggleThemeButton, "shrink");
        
        return panel;
    }
    
    private JPanel createContentPanel() {
        JPanel panel = new JPanel(new MigLayout(theme.createMigLayoutConstraints("fill"), "[grow]", "[][][][]"));
        
        // Buttons
        JPanel buttonsPanel = new JPanel(new MigLayout(theme.createMigLayoutConstraints("fillx"), "[][]", "[]"));
        
        JButton primaryButton = new JButton("Primär-Button");
        theme.applyToButton(primaryButton);
        
        JButton secondaryButton = new JButton("Sekundär-Button");
        // Styled by hand instead of through applyToButton; applyTheme sets no colors on buttons,
        // so these colors stay as set here after a toggle.
        secondaryButton.setBackground(theme.getSecondaryColor());
        secondaryButton.setForeground(Color.WHITE);
        secondaryButton.setFocusPainted(false);
        secondaryButton.setBorderPainted(false);
        
        buttonsPanel.add(primaryButton, "grow");
        buttonsPanel.add(secondaryButton, "grow");
        
        // Eingabefelder
        JPanel inputPanel = new JPanel(new MigLayout(theme.createMigLayoutConstraints("fillx"), "[][grow]", "[][]"));
        
        JLabel nameLabel = new JLabel("Name:");
        JTextField nameField = new JTextField(20);
        
        JLabel commentLabel = new JLabel("Kommentar:");
        JTextArea commentArea = new JTextArea(3, 20);
        commentArea.setLineWrap(true);
        commentArea.setWrapStyleWord(true);
        JScrollPane scrollPane = new JScrollPane(commentArea);
        
        inputPanel.add(nameLabel);
        // The wrap keyword ends the first row, so the comment label and its scroll pane start a
        // second row in the same two columns.
        inputPanel.add(nameField, "growx, wrap");
        inputPanel.add(commentLabel);
        inputPanel.add(scrollPane, "grow");
        
        // Tabelle
        JPanel tablePanel = new JPanel(new MigLayout(theme.createMigLayoutConstraints("fill"), "[grow]", "[grow]"));
        
        String[] columnNames = {"Spieler", "Punkte", "Rang"};
        // Fixed sample rows; JTable wraps them in a default model whose cells are editable and
        // whose column class is Object, so the numbers render as plain text.
        Object[][] data = {
            {"Spieler 1", 120, 1},
            {"Spieler 2", 95, 2},
            {"Spieler 3", 85, 3},
            {"Spieler 4", 70, 4}
        };
        
        JTable table = new JTable(data, columnNames);
        JScrollPane tableScrollPane = new JScrollPane(table);
        
        tablePanel.add(tableScrollPane, "grow");
        
        // Zusammenfügen
        panel.add(new JLabel("Buttons:"), "wrap");
        panel.add(buttonsPanel, "growx, wrap");
        panel.add(new JLabel("Eingabefelder:"), "wrap");
        panel.add(inputPanel, "growx, wrap");
        panel.add(new JLabel("Tabelle:"), "wrap");
        panel.add(tablePanel, "grow");
        
        return panel;
    }
    
    private JPanel createFooterPanel() {
        JPanel panel = new JPanel(new MigLayout(theme.createMigLayoutConstraints("fillx"), "[grow][shrink]", "[]"));
        
        JLabel statusLabel = new JLabel("Status: Bereit");
        JLabel versionLabel = new JLabel("Version 1.0");
        
        panel.add(statusLabel, "grow");
        panel.add(versionLabel, "shrink");
        
        return panel;
    }
    
    /**
     * Called once from the constructor and again after every toggle, and reads the current theme
     * colors each time.
     */
    private void applyTheme() {
        // Panel-Background
        setBackground(theme.getBackgroundColor());
        contentPanel.setBackground(theme.getBackgroundColor());
        
        // Alle Komponenten rekursiv durchlaufen und Theme anwenden
        applyThemeToContainer(this);
        
        // Repaint erzwingen
        revalidate();
        repaint();
    }
    
    /**
     * Walks a container's direct children and recurses into nested ones. Branch order matters:
     * JPanel and JScrollPane are Containers too and must be tested before the final branch, which
     * only recurses. Buttons land in that last branch and keep their colors; a JTable or JTextArea
     * sits inside a scroll pane's viewport, which is neither a JPanel nor a JScrollPane, and is
     * reached through that generic recursion.
     */
    private void applyThemeToContainer(Container container) {
        for (Component comp : container.getComponents()) {
            if (comp instanceof JPanel) {
                JPanel panel = (JPanel) comp;
                panel.setBackground(theme.getBackgroundColor());
                applyThemeToContainer(panel);
            } else if (comp instanceof JLabel) {
                ((JLabel) comp).setForeground(theme.getTextColor());
            } else if (comp instanceof JTextField) {
                JTextField textField = (JTextField) comp;
                textField.setBackground(theme.getBackgroundSecondaryColor());
                textField.setForeground(theme.getTextColor());
                textField.setCaretColor(theme.getTextColor());
            } else if (comp instanceof JTextArea) {
                JTextArea textArea = (JTextArea) comp;
                textArea.setBackground(theme.getBackgroundSecondaryColor());
                textArea.setForeground(theme.getTextColor());
                textArea.setCaretColor(theme.getTextColor());
            } else if (comp instanceof JScrollPane) {
                JScrollPane scrollPane = (JScrollPane) comp;
                // The viewport paints the area its view does not cover, for example below the four
                // table rows, so it gets the same secondary background as the fields.
                scrollPane.getViewport().setBackground(theme.getBackgroundSecondaryColor());
                applyThemeToContainer(scrollPane);
            } else if (comp instanceof JTable) {
                JTable table = (JTable) comp;
                table.setBackground(theme.getBackgroundSecondaryColor());
                table.setForeground(theme.getTextColor());
                // darker() derives the grid color from the text color, so grid lines follow the
                // theme without a color of their own.
                table.setGridColor(theme.getTextColor().darker());
                // The header sits in the scroll pane's column header rather than inside the table,
                // so it is styled here explicitly through the table.
                table.getTableHeader().setBackground(theme.getPrimaryColor());
                table.getTableHeader().setForeground(Color.WHITE);
            } else if (comp instanceof Container) {
                applyThemeToContainer((Container) comp);
            }
        }
    }
    
    /**
     * Main-Methode für separaten Test des Demo-Panels
     */
    public static void main(String[] args) {
        // Theme initialisieren
        GameStatsTheme.getInstance().initialize();
        
        // The theme is initialized on the calling thread first; the frame and the panel are then
        // built on the event dispatch thread.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                JFrame frame = new JFrame("GameStatsTheme Demo");
                frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
                frame.setSize(800, 600);
                // Passing null centers the 800 by 600 window on the screen.
                frame.setLocationRelativeTo(null);
                
                ThemeDemo demo = new ThemeDemo();
                frame.add(demo);
                
                frame.setVisible(true);
            }
        });
    }
}
