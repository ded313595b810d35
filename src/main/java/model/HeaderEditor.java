package model;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

import javax.persistence.EntityManagerFactory;
import javax.swing.JOptionPane;

import model.sqlite.SpielerEntity;
import model.sqlite.SpielerEntityImpl;

/**
 * Holds the player display strings loaded through the given factory. The list is filled in the
 * constructor and is never null afterwards.
 */
public class HeaderEditor {
    private final EntityManagerFactory emf;
    private List<String> playerItems;

    // No default constructor to ensure dependency is always provided

    public HeaderEditor(EntityManagerFactory emf) {
        if (emf == null) {
            throw new IllegalArgumentException("EntityManagerFactory darf nicht null sein.");
        }
        this.emf = emf;
        // Loads the list right away. On a load error the list ends up empty rather than null.
        this.refreshPlayerList();
    }

    private void refreshPlayerList() {
        SpielerEntityImpl spielerDAO = new SpielerEntityImpl(emf);
        List<SpielerEntity> spieler = new ArrayList<>();
        try {
            spieler = spielerDAO.getAllEntries();
            this.playerItems = new ArrayList<>(spieler.size());
            for (SpielerEntity item : spieler) {
                if (item != null && item.getNickname() != null) {
                    String vorname = item.getVorname() != null ? item.getVorname() : "";
                    // The text is "nickname firstname", trimmed. With nickname "Ab" and no first
                    // name this gives "Ab". Entries without a nickname are skipped.
                    String displayText = (item.getNickname() + " " + vorname).trim();
                    this.playerItems.add(displayText);
                }
            }
        } catch (Exception e) {
            System.err.println("Fehler beim Laden der Spielerliste in HeaderEditor: " + e.getMessage());
            this.playerItems = new ArrayList<>();
        }
    }

    /**
     * Shows a dialog to select a player for the given column.
     * @return the selected player or the old value if canceled
     */
    public String setPlayerInSheetHeader(Component parent, int col, String currentValue) {
        // WICHTIG: Verwende eine Kopie der Originalliste, nicht die gleiche Referenz
        List<String> optionsList = new ArrayList<>(playerItems);
        // A non-blank current value missing from the pool goes to the front, so the dialog can
        // show it as the initial selection.
        if (currentValue != null && !currentValue.trim().isEmpty() && !optionsList.contains(currentValue)) {
            optionsList.add(0, currentValue); // Add old value if not in list
        }

        final String[] options = optionsList.toArray(new String[0]);
        String selectedPlayer = showPlayerSelectionDialog(parent, col, options, currentValue);
        // Cancel, a null parent or an empty choice all keep the current value.
        return (selectedPlayer != null && !selectedPlayer.isEmpty()) ? selectedPlayer : currentValue; // Return old if canceled or empty
    }

    protected String showPlayerSelectionDialog(Component parent, int col, String[] options, String currentValue) {
        // Without a parent no dialog is shown. The caller then keeps the current value.
        if (parent == null) {
            System.out.println("HeaderEditor: showPlayerSelectionDialog mit parent=null aufgerufen (Test-Szenario?), gebe null zurück.");
            return null; // In Test-Umgebungen kein Dialog anzeigen
        }
        return (String) JOptionPane.showInputDialog(
                parent, // Parent muss 'Component' sein, nicht 'this' für Testbarkeit
                "Wähle Spieler " + col + ":",
                "Spieler Auswahl",
                JOptionPane.INFORMATION_MESSAGE,
                null,
                options,
                currentValue); // Current value as initial selection
    }

    public void refreshPlayerData() {
        refreshPlayerList();
    }

    public List<String> getPlayerItems() {
        // Returns a copy, so callers cannot change the internal list.
        return new ArrayList<>(playerItems);
    }
}
