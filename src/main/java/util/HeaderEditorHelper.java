package util;

import java.awt.GraphicsEnvironment;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.table.JTableHeader;

import model.sqlite.SpielerEntity;

/**
 * Verwaltet die Auswahlliste der Spieler für die Spaltenheader SP1 bis SP7. Einträge haben die
 * Form "nickname vorname" in der Reihenfolge der übergebenen Entities.
 */
public class HeaderEditorHelper {
    private final List<SpielerEntity> spielerEntities;
    private final List<String> playerList = new ArrayList<>();

    public HeaderEditorHelper(List<SpielerEntity> spielerEntities) {
        this.spielerEntities = spielerEntities != null ? new ArrayList<>(spielerEntities) : new ArrayList<>();
        resetPlayerList();
    }

    /**
     * @return Kopie der aktuell auswählbaren Spieler
     */
    public List<String> getPlayerList() {
        return new ArrayList<>(playerList);
    }

    /**
     * Entfernt den Spieler mit diesem Nickname (oder genau diesem Eintrag) aus der Auswahl.
     */
    public void removePlayer(String nickname) {
        if (nickname == null) {
            return;
        }
        playerList.removeIf(item -> item.equals(nickname) || getNickname(item).equals(nickname));
    }

    /**
     * Nimmt einen Spieler wieder in die Auswahl auf. Ein bloßer Nickname eines bekannten Spielers
     * wird zu seinem vollen Eintrag "nickname vorname" ergänzt.
     */
    public void addPlayer(String player) {
        if (player == null || player.trim().isEmpty()) {
            return;
        }
        String item = player.trim();
        for (SpielerEntity entity : spielerEntities) {
            if (entity != null && item.equals(entity.getNickname())) {
                item = toDisplayText(entity);
                break;
            }
        }
        if (!playerList.contains(item)) {
            playerList.add(item);
        }
    }

    /**
     * Stellt die Auswahl aus den ursprünglichen Entities wieder her.
     */
    public void resetPlayerList() {
        playerList.clear();
        for (SpielerEntity entity : spielerEntities) {
            if (entity != null && entity.getNickname() != null) {
                playerList.add(toDisplayText(entity));
            }
        }
    }

    /**
     * Zeigt den Auswahldialog für die Spalte.
     *
     * @return Nickname des gewählten Spielers, null bei Abbruch
     */
    public String showPlayerSelectionDialog(JTableHeader header, String oldValue, int column) {
        if (GraphicsEnvironment.isHeadless()) {
            return null;
        }
        String[] options = playerList.toArray(new String[0]);
        String initial = null;
        for (String option : options) {
            if (option.equals(oldValue) || getNickname(option).equals(oldValue)) {
                initial = option;
                break;
            }
        }
        String selected = (String) JOptionPane.showInputDialog(
                header,
                "Wähle Spieler " + column + ":",
                "Spieler Auswahl",
                JOptionPane.INFORMATION_MESSAGE,
                null,
                options,
                initial);
        return selected != null ? getNickname(selected) : null;
    }

    private static String toDisplayText(SpielerEntity entity) {
        String vorname = entity.getVorname() != null ? entity.getVorname() : "";
        return (entity.getNickname() + " " + vorname).trim();
    }

    private static String getNickname(String item) {
        int space = item.indexOf(' ');
        return space < 0 ? item : item.substring(0, space);
    }
}
