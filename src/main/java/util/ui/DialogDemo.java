/*
 * Builds a demo window that opens a plain GameStatsDialog or the CustomDialog subclass and reports
 * whether each was confirmed. main initializes the GameStatsTheme singleton and then builds the
 * frame on the Swing event thread through createDemoPanel. Each dialog button opens a modal
 * dialog, so setVisible blocks until the dialog is disposed, and only then passes it to
 * showResult. showResult delegates to the static showResult field, which createDemoPanel replaces
 * so that results appear in the result area and not only on the console.
 */
package util.ui;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import net.miginfocom.swing.MigLayout;

/**
 * Demo-Klasse, die zeigt, wie der GameStatsDialog verwendet werden kann.
 */
public class DialogDemo {

    /**
     * The theme is initialized here, before any component is created, so the panels built later
     * can read its fonts and layout constraints.
     */
    public static void main(String[] args) {
        // Theme initialisieren
        GameStatsTheme.getInstance().initialize();

        // Anwendung starten
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                // Hauptfenster erstellen
                final JFrame frame = new JFrame("GameStatsDialog Demo");
                // Closing the main window ends the whole JVM, not just this frame.
                frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
                frame.setSize(800, 600);
                frame.setLocationRelativeTo(null);

                // Hauptpanel erstellen
                JPanel panel = createDemoPanel(frame);

                // Panel zum Fenster hinzufügen
                frame.add(panel);

                // Fenster anzeigen
                frame.setVisible(true);
            }
        });
    }

    /**
     * Erstellt das Demo-Panel mit Buttons
     */
    private static JPanel createDemoPanel(JFrame frame) {
        // The same singleton instance is captured by the theme button listener, so toggling it
        // affects every later theme lookup.
        GameStatsTheme theme = GameStatsTheme.getInstance();

        // Hauptpanel mit MigLayout
        JPanel panel = new JPanel(new MigLayout(
                theme.createMigLayoutConstraints("fill"),
                "[grow]",
                "[][][][grow]"
        ));

        // Überschrift
        JLabel titleLabel = new JLabel("GameStatsDialog Demo");
        titleLabel.setFont(theme.getTitleFont());
        panel.add(titleLabel, "growx, wrap");

        // Beschreibung
        JLabel descLabel = new JLabel(
                "Klicken Sie auf die Buttons, um verschiedene Dialog-Varianten zu öffnen."
        );
        panel.add(descLabel, "growx, wrap");

        // Buttons-Panel
        JPanel buttonsPanel = new JPanel(new MigLayout(
                theme.createMigLayoutConstraints("fillx"),
                "[grow][grow][grow]",
                "[][]"
        ));

        // Standard-Dialog-Button
        JButton standardButton = new RoundedButton("Standard-Dialog");
        // Because the dialog is modal, showResult runs only after OK, Cancel or the window close
        // button has disposed it; closing via the window leaves confirmed false, so it reports
        // "abgebrochen".
        standardButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Standard-Dialog erstellen und anzeigen
                GameStatsDialog dialog = new GameStatsDialog(frame, "Standard-Dialog", true);
                dialog.setVisible(true);

                // Ergebnis anzeigen
                showResult(dialog);
            }
        });

        // Benutzerdefinierter Dialog-Button
        JButton customButton = new RoundedButton("Benutzerdefinierter Dialog");
        customButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Benutzerdefinierten Dialog erstellen und anzeigen
                CustomDialog dialog = new CustomDialog(frame);
                dialog.setVisible(true);

                // Ergebnis anzeigen
                showResult(dialog);
            }
        });

        // Theme-Umschalter-Button
        final JButton themeButton = new RoundedButton(
                theme.isDarkTheme() ? "Helles Theme" : "Dunkles Theme"
        );
        // toggleTheme returns the new state, and the button then offers the opposite one: if it
        // returns true (dark), the label becomes "Helles Theme".
        themeButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Theme umschalten
                boolean isDark = theme.toggleTheme();

                // Button-Text aktualisieren
                themeButton.setText(isDark ? "Helles Theme" : "Dunkles Theme");

                // UI aktualisieren
                SwingUtilities.updateComponentTreeUI(frame);
                // After updateComponentTreeUI swaps the look-and-feel delegates, revalidate and
                // repaint make sure sizes and colors are redrawn.
                frame.revalidate();
                frame.repaint();
            }
        });

        // Buttons zum Panel hinzufügen
        buttonsPanel.add(standardButton, "growx");
        buttonsPanel.add(customButton, "growx");
        buttonsPanel.add(themeButton, "growx, wrap");

        panel.add(buttonsPanel, "growx, wrap");

        // Ergebnis-Panel
        JPanel resultPanel = new JPanel(new MigLayout(
                theme.createMigLayoutConstraints("fill"),
                "[grow]",
                "[grow]"
        ));
        resultPanel.setBorder(BorderFactory.createTitledBorder("Dialog-Ergebnis"));

        // Declared final so the local ResultDisplayer class can capture it.
        final JTextArea resultArea = new JTextArea();
        resultArea.setEditable(false);
        JScrollPane scrollPane = new JScrollPane(resultArea);

        resultPanel.add(scrollPane, "grow");
        panel.add(resultPanel, "grow");

        // Dialog-Ergebnis-Anzeige-Methode
        class ResultDisplayer {
            void displayResult(String result) {
                resultArea.setText(result);
            }
        }

        // The static showResult assignment below happens while the panel is built, so every click
        // after startup goes through this displayer; each further call to createDemoPanel would
        // overwrite it again.
        final ResultDisplayer resultDisplayer = new ResultDisplayer();

        // showResult-Implementierung durch Anzeige im Ergebnisbereich ersetzen
        DialogDemo.showResult = new ShowResultInterface() {
            @Override
            public void show(GameStatsDialog dialog) {
                String result = "Dialog wurde " + (dialog.isConfirmed() ? "bestätigt" : "abgebrochen");
                resultDisplayer.displayResult(result);

                // Konsolenausgabe
                System.out.println(result);
            }
        };

        return panel;
    }

    // Interface für die showResult-Methode
    private interface ShowResultInterface {
        void show(GameStatsDialog dialog);
    }

    // Instanz der showResult-Methode
    private static ShowResultInterface showResult = new ShowResultInterface() {
        // This console-only default is in effect only until createDemoPanel replaces the field.
        @Override
        public void show(GameStatsDialog dialog) {
            // Standard-Implementierung: nur Konsolenausgabe
            System.out.println("Dialog wurde " + (dialog.isConfirmed() ? "bestätigt" : "abgebrochen"));
        }
    };

    /**
     * Zeigt das Ergebnis des Dialogs an
     */
    private static void showResult(GameStatsDialog dialog) {
        // Resolves the field on each call, so whichever implementation was assigned last handles
        // the dialog.
        showResult.show(dialog);
    }

    /**
     * Beispielklasse für einen benutzerdefinierten Dialog
     */
    static class CustomDialog extends GameStatsDialog {

        /**
         * These fields are assigned in createContentPanel, which the GameStatsDialog constructor
         * calls before this subclass's own initializers run; they have no initializers, so those
         * assignments survive, whereas an explicit "= null" here would erase them once super
         * returns.
         */
        private JTextField nameField;
        private JTextField emailField;
        private JComboBox<String> categoryComboBox;
        private JTextArea descriptionArea;

        public CustomDialog(Frame owner) {
            // The super constructor builds the layout, including okButton, cancelButton and
            // statusLabel, so the setter calls after it depend on running afterwards.
            super(owner, "Spieler-Daten", true, 600, 450);

            // OK-Button-Text ändern
            setOkButtonText("Speichern");
            setCancelButtonText("Verwerfen");

            // Status setzen
            setStatus("Bitte füllen Sie alle Felder aus.");
        }

        @Override
        protected JPanel createContentPanel() {
            // theme is already set at this point because the base constructor assigns it before
            // calling initializeLayout.
            JPanel panel = new JPanel(new MigLayout(
                    theme.createMigLayoutConstraints("fill"),
                    "[right][grow]",
                    "[][][][]10[]"
            ));

            // Persönliche Daten
            JLabel sectionLabel1 = new JLabel("Persönliche Daten");
            sectionLabel1.setFont(theme.getHeaderFont());
            panel.add(sectionLabel1, "span 2, growx, wrap");

            JLabel nameLabel = new JLabel("Name:");
            nameField = new JTextField(20);
            JLabel emailLabel = new JLabel("E-Mail:");
            emailField = new JTextField(20);

            panel.add(nameLabel);
            panel.add(nameField, "growx, wrap");
            panel.add(emailLabel);
            panel.add(emailField, "growx, wrap");

            // Spieler-Daten
            JLabel sectionLabel2 = new JLabel("Spieler-Daten");
            sectionLabel2.setFont(theme.getHeaderFont());
            panel.add(sectionLabel2, "span 2, growx, wrap");

            JLabel categoryLabel = new JLabel("Kategorie:");
            String[] categories = {"Anfänger", "Fortgeschritten", "Profi"};
            categoryComboBox = new JComboBox<String>(categories);

            JLabel descriptionLabel = new JLabel("Beschreibung:");
            descriptionArea = new JTextArea(5, 20);
            descriptionArea.setLineWrap(true);
            descriptionArea.setWrapStyleWord(true);
            JScrollPane scrollPane = new JScrollPane(descriptionArea);

            panel.add(categoryLabel);
            panel.add(categoryComboBox, "growx, wrap");
            // "top" keeps the label aligned with the first line of the multi-line text area
            // instead of its vertical center.
            panel.add(descriptionLabel, "top");
            panel.add(scrollPane, "grow");

            return panel;
        }

        /**
         * Whitespace-only input counts as empty: "  " trims to "" and shows the error. Returning
         * early leaves the dialog open with confirmed still false; only when both name and e-mail
         * are non-blank does super set confirmed and dispose.
         */
        @Override
        protected void onOkButtonClicked() {
            // Validierung
            if (nameField.getText().trim().isEmpty()) {
                setStatus("Fehler: Name darf nicht leer sein!");
                return;
            }

            if (emailField.getText().trim().isEmpty()) {
                setStatus("Fehler: E-Mail darf nicht leer sein!");
                return;
            }

            // Hier würden Daten gespeichert werden
            setStatus("Daten werden gespeichert...");

            // Standardmäßige OK-Behandlung
            super.onOkButtonClicked();
        }

        // Getter für die Eingabedaten
        @Override
        public String getName() {
            // Overrides Component.getName, so this returns the typed name rather than the
            // component's name property.
            return nameField.getText();
        }

        public String getEmail() {
            return emailField.getText();
        }

        public String getCategory() {
            // The combo box is not editable, so the selection is one of the three category strings
            // and the cast holds.
            return (String) categoryComboBox.getSelectedItem();
        }

        public String getDescription() {
            return descriptionArea.getText();
        }
    }
}
