package controller;

import java.util.Random;

import javax.swing.SwingUtilities;

import model.Sheet;

import org.json.JSONObject;

import view.Center;
import view.Platzierung;

/**
 * Executes one voice command given as JSON on the Sheet singleton. The constructor only stores its
 * arguments; all checks happen in run().
 */
public class VoiceMessageOrder {
	
	/**
	 * Methode run() is started by outside of instance and starts all actions
	 */

	private int spielerAnzahl;
	private int spielNummer;
	private String spielTyp;
	private String spielWert;
	private String spieler1;
	private String spieler2;
	private String boeckeNeu;
	private String action; // "create", "update", "delete", "read" (zum Vorlesen)
	private Sheet sheet;
	private int rowID4Action; // Zeilennummer, in der die Aktion im Sheet ausgeführt werden soll
	private JSONObject json;
	private boolean isApproved;

	public VoiceMessageOrder(JSONObject json, int rowID4Action) {
		this.json = json;
		this.rowID4Action = rowID4Action;
	}
	
	private void init() {
		if (json == null)
			throw new IllegalArgumentException("VoiceMessageOrder: json must not be null");
		if (!checkJSON())
			throw new IllegalArgumentException("json format or content error");
		sheet = Sheet.getInstance();
	}
	
	private boolean checkJSON() {
		boolean isValidJSON = false;
		action = json.get("Action").toString();
		// Both "Action" and "approved" are required, and json.get throws if either is missing.
		// Approval matches any value containing "yes" in any case, e.g. "Yes please".
		isApproved = json.get("approved").toString().toLowerCase().contains("yes");
		if (!isApproved) {
			return false;
		}
		for (String validAction : new String[] { "create", "read", "update", "delete" }) {
			if (action.equals(validAction)) {
				extractValuesfromJSON();
				isValidJSON = true;
				break;
			}
		}
		return isValidJSON;
	}

	private void extractValuesfromJSON() {
		
		// Die Zeile fuer update, delete und read gibt der Aufrufer vor (create nimmt die erste leere Zeile)
		// TODO Die rowID4Action ist womöglich nicht das Gleiche wie spielNummer
		spielNummer = rowID4Action; // TODO Die Unterschiede ermitteln bzw. ein System entwickeln, wie diese
									// Informationen sinnvoll ermittelt und gesetzt werden sollen.
		
		spielTyp = json.optString("Spieltyp", "default"); // "default", wenn nicht vorhanden

		spielWert = json.optString("Spielwert", "0"); // "0", wenn nicht vorhanden

		boeckeNeu = json.optString("Boecke", "0"); // "0", wenn nicht vorhanden
		
		spielerAnzahl = Sheet.getInstance().getSpielerAnzahl();
	}
	
	public void run() {
		// init() must come first because it sets action and the values used below. It throws
		// IllegalArgumentException for null JSON, a command that is not approved, or an unknown
		// action.
		init();
 		switch (action) { 		
			case "create":
				createSheetRowNewGame();
				break;
			case "update":
				updateSheetRow();
				break;
			case "delete":
				deleteSheetRow();
				break;
			case "read":
				readSheetRow();
				break;
			default:
				Center.getInstance().userWarnung("VoiceMessageOrder: keine valide Action im JSON gefunden", "red");
		}
	}
	
	private void createSheetRowNewGame() {
		int row = sheet.getFirstEmptyRowForAddsFromEnd();
		
		int wetenColNr = getRandom(1, 3, 1);
		int gegenColNr = getRandom(4, 7, 1);
		// Sheet changes run on the Swing event thread. The row and both random columns are fixed
		// before the task is queued.
		SwingUtilities.invokeLater(() -> {
			sheet.setValueAt(spielWert, row, Sheet.SheetColumns.SPIELER.getIndex());
			sheet.setValueAt(spielWert, row, wetenColNr);
			sheet.setValueAt(spielWert, row, gegenColNr);
			sheet.setValueAt(spielTyp, row, Sheet.SheetColumns.SPIELTYP.getIndex());
			Platzierung.getInstance().aktualisierePlatzierung(row, spielerAnzahl);		
			sheet.repaint(); // Aktualisiert Zeile
		});
	}
	
	private void readSheetRow() {
		int row = rowID4Action;
		SwingUtilities.invokeLater(() -> {
			String rowData = "";
			for (int col = 0; col < sheet.getColumnCount(); col++)
			{
				// Null cells appear as "null", and the text ends with a trailing ", ".
				rowData += sheet.getValueAt(row, col) + ", ";
			}
			Center.getInstance().userWarnung("Zeileninhalt: " + rowData, "blue");
		});
	}
	
	private void updateSheetRow() {
		int row = rowID4Action;
		SwingUtilities.invokeLater(() -> {
			// Spielwert für random Team loggen
			int wetenColNr = getRandom(1, 3, 1);
			int gegenColNr = getRandom(4, 7, 1);
			sheet.setValueAt(spielWert, row, Sheet.SheetColumns.SPIELER.getIndex());
			sheet.setValueAt(spielWert, row, wetenColNr);
			sheet.setValueAt(spielWert, row, gegenColNr);
			sheet.setValueAt(spielTyp, row, Sheet.SheetColumns.SPIELTYP.getIndex());
			Platzierung.getInstance().aktualisierePlatzierung(row, spielerAnzahl);
			sheet.repaint(); // Aktualisiert Zeile
		});
	}
	
	private void deleteSheetRow() {
		int row = rowID4Action;
		SwingUtilities.invokeLater(() -> {
			int columnCount = sheet.getColumnCount();
			for (int col = 0; col < columnCount; col++) {
				// Empties every cell with "" rather than removing the row.
				sheet.setValueAt("", row, col);
			}
			sheet.repaint(); // Aktualisiert Sheet
		});
	}
	
	private int getRandom(int min, int max, int intervall) {
		Random rand = new Random();
		// For example, min 4, max 7, intervall 1 gives 4 options, 4 to 7. Min 1, max 6, intervall
		// 2 gives 3 options: 1, 3 and 5.
		int numOfOptions = ((max - min) / intervall) + 1;
		return rand.nextInt(numOfOptions) * intervall + min;
	}

}
