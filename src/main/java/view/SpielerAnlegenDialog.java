/*
 * Modal dialog that collects a first name, last name and three-letter nickname, validates them and
 * stores a new player through SpielerEntityImpl. The constructor builds the form and then shows
 * it; because the dialog is modal, the constructor does not return until the dialog is disposed.
 * Saving checks the names, then the nickname pattern, then whether the nickname is taken, derives
 * the next id and persists. A validation failure keeps the dialog open, while a successful save or
 * a caught exception closes it.
 */
package view;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

import model.sqlite.SpielerEntity;
import model.sqlite.SpielerEntityImpl;

import util.JTextFieldLimit;

public class SpielerAnlegenDialog extends JDialog {
    private JTextField vornameField;
    private JTextField nachnameField;
    private JTextField nicknameField;
    private JButton speichernButton;
    private JButton abbrechenButton;

    public SpielerAnlegenDialog(JFrame parent) {
        super(parent, "Neuen Spieler anlegen", true);
        setSize(500, 250);
        setResizable(false);
        setLocationRelativeTo(parent);

        // The components must be added before setVisible(true), because the modal show blocks here
        // until the dialog closes.
        initComponents();
        setVisible(true);
    }

    private void initComponents() {
        JPanel mainPanel = new JPanel(new GridBagLayout());
        mainPanel.setBorder(BorderFactory.createEmptyBorder(20, 20, 20, 20));

        GridBagConstraints gbc = new GridBagConstraints();
        // A single constraints object is reused for every cell, which works because GridBagLayout
        // keeps its own copy on each add; every row therefore resets gridx, gridy and weightx
        // explicitly.
        gbc.insets = new Insets(8, 8, 8, 8);
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.weightx = 0.0;
        gbc.anchor = GridBagConstraints.WEST;

        // Vorname
        gbc.gridx = 0;
        gbc.gridy = 0;
        JLabel vornameLabel = new JLabel("Vorname:");
        vornameLabel.setFont(new Font(vornameLabel.getFont().getName(), Font.BOLD, 12));
        mainPanel.add(vornameLabel, gbc);

        gbc.gridx = 1;
        // A weight of 1.0 lets the field column take any extra width, while the label columns are
        // set back to 0.0 on the next row.
        gbc.weightx = 1.0;
        vornameField = new JTextField();
        vornameField.setPreferredSize(new Dimension(300, 25));
        mainPanel.add(vornameField, gbc);

        // Nachname
        gbc.gridx = 0;
        gbc.gridy = 1;
        gbc.weightx = 0.0;
        JLabel nachnameLabel = new JLabel("Nachname:");
        nachnameLabel.setFont(new Font(nachnameLabel.getFont().getName(), Font.BOLD, 12));
        mainPanel.add(nachnameLabel, gbc);

        gbc.gridx = 1;
        gbc.weightx = 1.0;
        nachnameField = new JTextField();
        nachnameField.setPreferredSize(new Dimension(300, 25));
        mainPanel.add(nachnameField, gbc);

        // Nickname
        gbc.gridx = 0;
        gbc.gridy = 2;
        gbc.weightx = 0.0;
        JLabel nicknameLabel = new JLabel("Nickname (3 Buchstaben):");
        nicknameLabel.setFont(new Font(nicknameLabel.getFont().getName(), Font.BOLD, 12));
        mainPanel.add(nicknameLabel, gbc);

        gbc.gridx = 1;
        gbc.weightx = 1.0;
        nicknameField = new JTextField();
        nicknameField.setPreferredSize(new Dimension(80, 25));
        nicknameField.setDocument(new JTextFieldLimit(3));
        mainPanel.add(nicknameField, gbc);

        // Buttons
        JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));

        abbrechenButton = new JButton("  Abbrechen  ");
        abbrechenButton.setFont(new Font(abbrechenButton.getFont().getName(), Font.PLAIN, 12));
        abbrechenButton.setMargin(new Insets(5, 15, 5, 15));
        abbrechenButton.setFocusPainted(false);
        // Cancelling only disposes the dialog, so nothing is persisted.
        abbrechenButton.addActionListener(e -> dispose());
        buttonPanel.add(abbrechenButton);

        speichernButton = new JButton("  Speichern  ");
        speichernButton.setFont(new Font(speichernButton.getFont().getName(), Font.BOLD, 12));
        speichernButton.setMargin(new Insets(5, 15, 5, 15));
        speichernButton.setBackground(new Color(59, 89, 152));
        speichernButton.setForeground(Color.WHITE);
        speichernButton.addActionListener(e -> spielerSpeichern());
        speichernButton.setFocusPainted(false);
        buttonPanel.add(speichernButton);

        gbc.gridx = 0;
        gbc.gridy = 3;
        // The button row spans both columns; gridwidth is not reset because this is the last cell
        // added.
        gbc.gridwidth = 2;
        mainPanel.add(buttonPanel, gbc);

        // Hintergrundfarbe des gesamten Dialogs
        getContentPane().setBackground(new Color(240, 240, 240));
        getContentPane().add(mainPanel);
    }

    private void spielerSpeichern() {
        // Text is taken as entered, without trimming, so the emptiness check below rejects only
        // zero-length names and a name of spaces passes.
        String vorname = vornameField.getText();
        String nachname = nachnameField.getText();
        // Upper-casing before validation and before the duplicate lookup means "abc" and "ABC" are
        // checked and stored as the same nickname "ABC".
        String nickname = nicknameField.getText().toUpperCase();

        // Validierung
        if (vorname.isEmpty() || nachname.isEmpty()) {
            JOptionPane.showMessageDialog(this,
                    "Bitte geben Sie Vor- und Nachname ein!",
                    "Fehler",
                    JOptionPane.ERROR_MESSAGE);
            return;
        }

        // The pattern accepts exactly three ASCII letters, so input such as "AB1" or "ÄBC" is
        // rejected and the dialog stays open.
        if (nickname.length() != 3 || !nickname.matches("[A-Za-z]{3}")) {
            JOptionPane.showMessageDialog(this,
                    "Nickname muss genau 3 Buchstaben enthalten!",
                    "Fehler",
                    JOptionPane.ERROR_MESSAGE);
            return;
        }

        // Prüfung, ob Nickname bereits existiert
        SpielerEntityImpl spielerDAO = new SpielerEntityImpl();
        // A non-null result means the nickname is taken; this lookup sits outside the try block,
        // so its exceptions are not handled by the catch below.
        SpielerEntity existingPlayer = spielerDAO.getEntryByNick(nickname);

        if (existingPlayer != null) {
            JOptionPane.showMessageDialog(this,
                    "Ein Spieler mit dem Nickname '" + nickname + "' existiert bereits!",
                    "Fehler",
                    JOptionPane.ERROR_MESSAGE);
            return;
        }

        // Spieler anlegen wenn alles gültig ist
        SpielerEntity spieler = new SpielerEntity();
        spieler.setVorname(vorname);
        spieler.setName(nachname);
        spieler.setNickname(nickname);
        // Every player created here is assigned to group 1.
        spieler.setFkSpielgruppe(1);

        // Generiere ID für den neuen Spieler
        try {
            // The new id is one above the current maximum, e.g. a maximum of 7 gives 8, and a null
            // maximum gives 1.
            Integer maxId = spielerDAO.getMaxId();
            if (maxId != null) {
                spieler.setId(maxId + 1);
            } else {
                spieler.setId(1);
            }

            // Created and updated come from two separate Date objects, so they could differ,
            // though toString's one-second resolution usually makes them equal.
            spieler.setCreated(new java.util.Date().toString());
            spieler.setUpdated(new java.util.Date().toString());
            spieler.setDeleted(0);

            // Persistiere den neuen Spieler
            spielerDAO.persist(spieler);

            JOptionPane.showMessageDialog(this,
                    "Spieler erfolgreich angelegt!",
                    "Erfolg",
                    JOptionPane.INFORMATION_MESSAGE);
        } catch (Exception e) {
            // After this error message the dialog is still disposed, so the entered values are
            // discarded.
            JOptionPane.showMessageDialog(this,
                    "Fehler beim Speichern des Spielers: " + e.getMessage(),
                    "Fehler",
                    JOptionPane.ERROR_MESSAGE);
        }

        // Reached only after a successful save or a caught exception, since every validation
        // failure returned earlier.
        dispose();
    }
}
