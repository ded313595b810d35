package view;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import model.sqlite.SessiontableEntity;
import model.sqlite.SessiontableEntityImpl;

/**
 * Modale Dialog-Klasse zum Auswählen einer Session aus der SQLite-Datenbank.
 */
public class LoadSheetFromDbDialog extends JDialog {

    private JComboBox<String> sessionComboBox;
    private SessiontableEntityImpl sessionEntity = new SessiontableEntityImpl();

    public LoadSheetFromDbDialog(Frame owner) {
        // The dialog is modal. It only blocks the caller once the caller makes it visible, because
        // the constructor never does.
        super(owner, "Blatt aus DB laden", true);
        initComponents();
        // The listener is added in initComponents before the list is filled. Adding the first
        // entry to the empty combo box selects it, which already fires the listener.
        loadSessions();

        setSize(400, 150);
        setLocationRelativeTo(owner);
    }

    private void initComponents() {
        JPanel panel = new JPanel(new BorderLayout());

        // DropDown mit Session-Daten
        sessionComboBox = new JComboBox<String>();
        panel.add(sessionComboBox, BorderLayout.CENTER);

        // Event, wenn eine Session ausgewählt wird
        sessionComboBox.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                String selectedSession = (String) sessionComboBox.getSelectedItem();
                // The selection is null while the list is empty or has just been cleared.
                if (selectedSession != null) {
                    try {
                        loadSession(selectedSession);
                    } catch (Exception ex) {
                        JOptionPane.showMessageDialog(
                                LoadSheetFromDbDialog.this, "Fehler beim Laden der Session: " + ex.getMessage(),
                                "Ladefehler", JOptionPane.ERROR_MESSAGE
                        );
                    }
                }
            }
        });

        add(panel);
    }

    /**
     * Lädt die Session-Daten aus der DB in die Combobox (toString).
     */
    private void loadSessions() {
        try {
            List<SessiontableEntity> sessions = sessionEntity.getAllEntries();
            sessionComboBox.removeAllItems();
            for (SessiontableEntity s : sessions) {
                // The entries are shown through toString, so the listener and loadSession receive
                // this text, not the entity.
                sessionComboBox.addItem(s.toString());
            }
        } catch (Exception ex) {
            JOptionPane.showMessageDialog(
                    this, "Fehler beim Laden der Sessions: " + ex.getMessage(),
                    "Ladefehler", JOptionPane.ERROR_MESSAGE
            );
        }
    }

    private void loadSession(String sessionValue) throws Exception {
        JOptionPane.showMessageDialog(
                this,
                "Session '" + sessionValue + "' wird geladen.",
                "Session laden",
                JOptionPane.INFORMATION_MESSAGE
        );

        // Closes the dialog after the message, so any selection leads to exactly one load.
        dispose();
    }
}
