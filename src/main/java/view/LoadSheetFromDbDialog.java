package view;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Arrays;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import controller.TableLogic;

import model.DbGameStats;
import model.FileAction;
import model.Sheet;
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

        setSize(400, 150);
        setLocationRelativeTo(owner);
    }

    private void initComponents() {
        JPanel panel = new JPanel(new BorderLayout());

        // DropDown mit Session-Daten
        sessionComboBox = new JComboBox<String>();
        panel.add(sessionComboBox, BorderLayout.CENTER);
        // The list is filled and left without a selection before the listener is added, so only
        // the user's choice loads a session.
        loadSessions();
        sessionComboBox.setSelectedIndex(-1);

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
            // One entry per stored sheet: its file name, the part of gamesession after "0000001.".
            List<String> sessions = DbGameStats.getInstance().getFileNamesFromDatabase();
            sessionComboBox.removeAllItems();
            for (String s : sessions) {
                sessionComboBox.addItem(s);
            }
        } catch (Exception ex) {
            JOptionPane.showMessageDialog(
                    this, "Fehler beim Laden der Sessions: " + ex.getMessage(),
                    "Ladefehler", JOptionPane.ERROR_MESSAGE
            );
        }
    }

    /**
     * Loads the stored rows of the session into the sheet, as FileAction does with a CSV file:
     * the header row (lowest id) gives the player names, the following rows the games.
     */
    private void loadSession(String sessionValue) throws Exception {
        String gamesession = "0000001." + sessionValue;
        int minId = sessionEntity.getMinIdByGameSession(gamesession);
        long count = sessionEntity.getEntryCountByGameSession(gamesession);
        String[][] data = new String[101][24];
        for (String[] row : data) {
            Arrays.fill(row, "");
        }
        for (int id = minId; id < minId + count; id++) {
            SessiontableEntity entry = sessionEntity.getEntryByID(id);
            String[] values = new String[24];
            for (int k = 0; k < 24; k++) {
                Object value = SessiontableEntity.class.getMethod("getColumn" + k).invoke(entry);
                values[k] = (value == null) ? "" : value.toString();
            }
            if (id == minId) {
                Sheet.getInstance().setColumnNames(values);
                Sheet.getInstance().initSheet();
            } else if (id - minId - 1 < data.length) {
                data[id - minId - 1] = values;
            }
        }
        String path = System.getProperty("user.home") + "/gamestats/" + sessionValue;
        FileAction.setFilePath(path);
        FileAction.setFileName(path);
        FileAction.writeFileDataToTableModel(data);
        TableLogic.getInstance().aktualisiereSheet();
        dispose();
    }
}
