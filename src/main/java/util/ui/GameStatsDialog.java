package util.ui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

/**
 * Base-Klasse für GameStats-Dialoge.
 * Stellt ein einheitliches Erscheinungsbild und grundlegende Funktionen zur Verfügung.
 */
public class GameStatsDialog extends JDialog {

    // Theme für einheitliches Design
    protected final GameStatsTheme theme;

    // Hauptbereiche des Dialogs
    protected JPanel contentPanel;
    protected JPanel buttonPanel;
    protected JPanel statusPanel;

    // Standard-UI-Komponenten
    protected JLabel titleLabel;
    protected JLabel statusLabel;
    protected JButton okButton;
    protected JButton cancelButton;

    // Dialog-Status
    protected boolean confirmed = false;

    /**
     * Konstruktor für den GameStatsDialog
     *
     * @param owner Elternfenster des Dialogs
     * @param title Titel des Dialogs
     * @param modal Ob der Dialog modal sein soll
     */
    public GameStatsDialog(Frame owner, String title, boolean modal) {
        this(owner, title, modal, 500, 400);
    }

    /**
     * Konstruktor für den GameStatsDialog mit benutzerdefinierter Größe
     *
     * @param owner  Elternfenster des Dialogs
     * @param title  Titel des Dialogs
     * @param modal  Ob der Dialog modal sein soll
     * @param width  Breite des Dialogs
     * @param height Höhe des Dialogs
     */
    public GameStatsDialog(Frame owner, String title, boolean modal, int width, int height) {
        // The theme must be assigned before initializeLayout, because every create method reads
        // it. These overridable methods run while the subclass constructor body and its field
        // initializers have not yet run.
        super(owner, title, modal);

        // Theme initialisieren
        this.theme = GameStatsTheme.getInstance();

        // Basiseinstellungen
        setSize(width, height);
        setLocationRelativeTo(owner);
        // Closing through the window frame disposes the dialog without touching confirmed, so it
        // reads as cancelled.
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);

        // Standard-Layout initialisieren
        initializeLayout();

        // Theme anwenden
        applyTheme();
    }

    /**
     * Initialisiert das Standard-Layout des Dialogs
     */
    protected void initializeLayout() {
        // The creation order guarantees that titleLabel, okButton, cancelButton and statusLabel
        // exist when the constructor returns. setStatus and the button-text setters rely on this.
        setLayout(new java.awt.BorderLayout());

        // Titel-Panel
        JPanel titlePanel = createTitlePanel();
        add(titlePanel, java.awt.BorderLayout.NORTH);

        // Content-Panel (wird von Unterklassen überschrieben)
        contentPanel = createContentPanel();
        add(contentPanel, java.awt.BorderLayout.CENTER);

        // Button- und Status-Panel
        buttonPanel = createButtonPanel();
        statusPanel = createStatusPanel();

        JPanel footerPanel = new JPanel(new MigLayout(
                theme.createMigLayoutConstraints("fillx"),
                "[grow]",
                "[][]"
        ));

        footerPanel.add(buttonPanel, "growx, wrap");
        footerPanel.add(statusPanel, "growx");

        add(footerPanel, java.awt.BorderLayout.SOUTH);
    }

    /**
     * Erstellt das Titel-Panel mit MigLayout
     */
    protected JPanel createTitlePanel() {
        JPanel panel = new JPanel(new MigLayout(
                theme.createMigLayoutConstraints("fillx"),
                "[grow]",
                "[]"
        ));

        // getTitle() already returns the title passed to the JDialog constructor at this point.
        titleLabel = new JLabel(getTitle());
        titleLabel.setFont(theme.getTitleFont());
        panel.add(titleLabel, "grow");

        return panel;
    }

    /**
     * Erstellt das Content-Panel (sollte von Unterklassen überschrieben werden)
     */
    protected JPanel createContentPanel() {
        JPanel panel = new JPanel(new MigLayout(
                theme.createMigLayoutConstraints("fill"),
                "[right][grow]",
                "[][]"
        ));

        // Standard-Inhalt (wird von Unterklassen überschrieben)
        JLabel nameLabel = new JLabel("Name:");
        JTextField nameField = new JTextField(20);
        JLabel valueLabel = new JLabel("Wert:");
        JTextField valueField = new JTextField(20);

        panel.add(nameLabel);
        panel.add(nameField, "growx, wrap");
        panel.add(valueLabel);
        panel.add(valueField, "growx");

        return panel;
    }

    /**
     * Erstellt das Button-Panel mit MigLayout
     */
    protected JPanel createButtonPanel() {
        // The first column grows and holds an empty label as a spacer, which pushes OK and Cancel
        // to the right edge.
        JPanel panel = new JPanel(new MigLayout(
                theme.createMigLayoutConstraints("fillx"),
                "[grow][button][button]",
                "[]"
        ));

        // OK-Button
        okButton = new RoundedButton("OK");
        okButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                onOkButtonClicked();
            }
        });

        // Cancel-Button
        cancelButton = new RoundedButton("Abbrechen");
        cancelButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                onCancelButtonClicked();
            }
        });

        // Buttons hinzufügen
        panel.add(new JLabel(""), "grow");
        panel.add(okButton);
        panel.add(cancelButton);

        return panel;
    }

    /**
     * Erstellt das Status-Panel mit MigLayout
     */
    protected JPanel createStatusPanel() {
        JPanel panel = new JPanel(new MigLayout(
                theme.createMigLayoutConstraints("fillx"),
                "[grow]",
                "[]"
        ));

        statusLabel = new JLabel("Bereit");
        panel.add(statusLabel, "grow");

        return panel;
    }

    /**
     * Wird aufgerufen, wenn auf OK geklickt wird
     */
    protected void onOkButtonClicked() {
        // confirmed is set before dispose, so a caller blocked in setVisible(true) sees the value
        // once the call returns.
        confirmed = true;
        dispose();
    }

    /**
     * Wird aufgerufen, wenn auf Cancel geklickt wird
     */
    protected void onCancelButtonClicked() {
        confirmed = false;
        dispose();
    }

    /**
     * Gibt zurück, ob der Dialog bestätigt wurde
     */
    public boolean isConfirmed() {
        return confirmed;
    }

    /**
     * Setzt den Status-Text
     */
    public void setStatus(String status) {
        // This needs statusLabel, which exists only after createStatusPanel has run during
        // construction.
        statusLabel.setText(status);
    }

    /**
     * Setzt den OK-Button-Text
     */
    public void setOkButtonText(String text) {
        okButton.setText(text);
    }

    /**
     * Setzt den Cancel-Button-Text
     */
    public void setCancelButtonText(String text) {
        cancelButton.setText(text);
    }

    /**
     * Wendet das aktuelle Theme auf alle UI-Komponenten an
     */
    protected void applyTheme() {
        // The theme is applied once, at the end of construction. Components added later keep their
        // default colors until applyTheme is called again.
        getContentPane().setBackground(theme.getBackgroundColor());

        // Rekursiv alle Komponenten finden und Theme anwenden
        applyThemeToContainer(getContentPane());

        // UI aktualisieren
        revalidate();
        repaint();
    }

    /**
     * Wendet das Theme rekursiv auf alle UI-Komponenten in einem Container an
     */
    protected void applyThemeToContainer(Container container) {
        // The order of the checks matters. JPanel and JScrollPane must come before the generic
        // Container branch, or they would only be recursed into and never get their own colors.
        // Buttons and combo boxes fall into the Container branch, so only their children are
        // visited.
        for (Component comp : container.getComponents()) {
            if (comp instanceof JPanel) {
                JPanel panel = (JPanel) comp;
                panel.setBackground(theme.getBackgroundColor());
                applyThemeToContainer(panel); // Rekursiv
            } else if (comp instanceof JLabel) {
                JLabel label = (JLabel) comp;
                label.setForeground(theme.getTextColor());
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
                scrollPane.getViewport().setBackground(theme.getBackgroundSecondaryColor());
                // Recursion reaches the JViewport, which is a Container, and from there its view.
                // This is how a JTextArea wrapped in a scroll pane gets the input colors.
                applyThemeToContainer(scrollPane); // Rekursiv
            } else if (comp instanceof Container) {
                applyThemeToContainer((Container) comp); // Rekursiv
            }
        }
    }
}
