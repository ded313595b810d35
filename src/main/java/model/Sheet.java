package model;

import controller.TableLogic;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.DefaultCellEditor;
import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

import lombok.Getter;
import lombok.Setter;

import util.FTPSUpload;
import util.HeaderEditorHelper;
import util.ui.GameStatsTheme;
import util.ui.SheetUIHelper;

import view.Center;
import view.SheetHeader.EditableHeader;

/**
 * Implementierung des Abrechnungsblattes als Datenmodell. Der Controller ruft
 * die entsprechenden Funktonen auf
 */
public final class Sheet extends JTable {

	private static final long serialVersionUID = 4551L;
	private boolean isProcessingBockVerteilung = false;

	// Konstanten für die Tabelle
	private static final Integer ROWS = 101;
	private static final Integer COLS = 24;
	private static final Font DEFAULT_FONT = new Font("SansSerif", Font.PLAIN, 15);
	private static final Font COMBO_FONT = new Font("SansSerif", Font.PLAIN, 11);
	private static final Font HEADER_FONT = new Font("SansSerif", Font.PLAIN, 18);
	/**
	 * These must be the indices of SP1 to SP7. The placeholder header for column n is "SP" + n.
	 */
	private static final int[] SPIELER_COLUMNS = { 1, 2, 3, 4, 5, 6, 7 };
	@Getter
	private static final String[] GAME_TYPES = {
			"",
			"Normal",
			"Hochzeit-mit-Partner",
			"Solo-Schellen",
			"Solo-Herz",
			"Solo-Grün",
			"Solo-Kreuz",
			"Solo-Trumpf",
			"Solo-Fleischlos",
			"Solo-Damen",
			"Solo-Buben",
			"Solo-Damen-Buben",
			"3-Trumpf-abgeben",
			"Hochzeit-allein-gelassen",
			"Hochzeit-still",
			"-------------------------",
			"Doppelkopf",
			"Skat",
			"unbestimmt"
	};
	@lombok.Getter
	@lombok.Setter
	private HeaderEditorHelper headerEditorHelper;
	@lombok.Getter
	private final SheetColumns gameTypeColumn = SheetColumns.SPIELTYP;
	@Getter
	private int spielerAnzahl = 5;
	@Getter
	@Setter
	private Font font = Sheet.DEFAULT_FONT;
	@lombok.Getter
	private Font comboFont = Sheet.COMBO_FONT;

	/**
	 * ipExt and userID are read once per instance and handed to every row data initialisation.
	 */
	private String ipExt = FTPSUpload.getInstance().getIpExt();

	private String userID = FTPSUpload.getInstance().getUserID();
	@lombok.Getter
	@lombok.Setter
	private HeaderSelector headerSelector;
	@lombok.Getter
	@lombok.Setter
	private HeaderEditor headerEditor;
	@lombok.Getter
	@lombok.Setter
	private JComboBox<String> spielTyp = new JComboBox<>();
	/**
	 * Enum für die Spaltenbeschreibungen. 24 Spalten: Nr, 7 SP Spalten (SPieler),
	 * Wert, Spiel(er), Böcke, 12 Bockspalten (B1-B12) und 1 Spieltyp
	 * 
	 * !!! caution, changes might affect other parts too
	 */
	public enum SheetColumns {
		/**
		 * Each index must equal the column's position in initialColumnNames and in the table.
		 * Placeholders "SP1" to "SP7" also rely on SPn having index n.
		 */
		NUMBER(0), SP1(1), SP2(2), SP3(3), SP4(4), SP5(5), SP6(6), SP7(7), WERT(8), SPIELER(9), BOECKE(10), B1(11), B2(
				12), B3(13), B4(14), B5(15), B6(16), B7(17), B8(18), B9(19), B10(20), B11(21), B12(22), SPIELTYP(23);

		@Getter
		private final int index;

		private SheetColumns(int index) {
			this.index = index;
		}
	}
	@lombok.Getter
	@lombok.Setter
	private Object[] columnNames = Sheet.initialColumnNames.clone();

	private static final String[] initialColumnNames = { "Nr", "SP1", "SP2", "SP3", "SP4", "SP5", "SP6", "SP7", "Wert",
			"Spiel(er)", "Böcke", "B1", "B2", "B3", "B4", "B5", "B6", "B7", "B8", "B9", "B10", "B11", "B12", "Spieltyp"
	};

	/**
	 * Konstruktor: Anlegen einer Tabelle die per Vorgabe 101 Zeilen und 24
	 * Spalten hat.
	 */
	private Sheet() {
		super(Sheet.ROWS, Sheet.COLS);
		initSheet();
	}

	/**
	 * singleton instance holder
	 */
	private static class Holder {

		/**
		 * The sheet is built on the first getInstance call. JVM class initialisation guarantees a
		 * single instance.
		 */
		private static final Sheet INSTANCE = new Sheet();
	}

	/**
	 * Accessor der Klasse
	 * @return Instanz des Abrechnungsblattes
	 */
	public static Sheet getInstance() {

		return Holder.INSTANCE;
	} // getInstance

	/**
	 * Initialisieren des Blattes
	 */
	public void initSheet() {
		this.setTableHeader(new EditableHeader(getColumnModel()));
		// shows the new header in the scroll pane too (not yet there on the first call)
		configureEnclosingScrollPane();
		this.getTableHeader()
				.addMouseListener(new HeaderSelector(this, new model.sqlite.SpielerEntityImpl()
							.getAllEntries()));
		
		// AutoResizeMode für Tabelle einsetzen

		setAutoResizeMode(JTable.AUTO_RESIZE_SUBSEQUENT_COLUMNS);
		this.setAutoscrolls(true);

		// Schriftart und Größe für die Tabelle beispielhaft: Rows in der Tabelle sind
		// hoeher
		setRowHeight(30);
		setFont(font);

		// Schriftart und Größe für die Tabellenheader
		getTableHeader().setFont(HEADER_FONT);

		// Einzelne Zellen selektierbar machen
		this.setCellSelectionEnabled(true);

		// Wechseln des Platzes der Spalten untersagen
		getTableHeader().setReorderingAllowed(false);

		// Breite der Spalten im Abrechnungsblatt setzen (SheetUIHelper verschoben)
		SheetUIHelper.configureColumns(this);

		// Zeilenindex Spalte und Headerkontext menu vorbereiten
		SheetDataManager.initializeRowData(this, ipExt, userID);
		SheetUIHelper.setupHeaders(this);

		// Renderer für die Tabelle vorbereiten
		SheetUIHelper.initializeCellRenderers(this);

		// Spieltypen-Combobox definieren
		defineSpieltypCombo();

		// Validierung für die Ergebnisse im Sheet Modell integrieren
		setupValidationGameResultsColumn();

		// Listener am Modell registrieren und Validierung der Bockspalten einrichten
		addModelListener();
		setupIntegerValidationForBoecke();

		// Dropdown-Menüs in den Spalten SP1 bis SP7 initial setzen
		if (headerEditorHelper != null) {
			String[] playerList = headerEditorHelper.getPlayerList()
					.toArray(new String[0]);
			aktualisiereHeaderDropdowns(this, playerList);
		} // if
		else {
			aktualisiereHeaderDropdowns(this, new String[0]);
		} // else

	} // initAbrechnungsblatt

	/**
	 * einmal neu Laden der Tabelle à la SQL refresh
	 */
	public void reloadTable() {
		// Spaltenmodell der aktuellen Tabelle festhalten
		TableColumnModel columnModel = this.getColumnModel();

		// Neues DefaultTableModel mit aktueller Größe erstellen
		DefaultTableModel newModel = new DefaultTableModel(this.getRowCount(), this.getColumnCount());

		// Spalten festhalten: setModel erzeugt sie neu, ohne Header, Editoren und Renderer
		List<TableColumn> columns = Collections.list(columnModel.getColumns());

		// Neues Model setzen
		this.setModel(newModel);

		// Spaltenmodell wieder mit den bisherigen Spalten belegen und zuweisen
		while (columnModel.getColumnCount() > 0) {
			columnModel.removeColumn(columnModel.getColumn(0));
		} // while
		columns.forEach(columnModel::addColumn);
		this.setColumnModel(columnModel);

		// Listener (Neuberechnung, Bockverteilung) am neuen Model registrieren
		addModelListener();

		// Tabelle und Header neu zeichnen
		this.repaint();
		this.getTableHeader()
				.repaint();
	}

	/**
	 * Erzeugt ein neues Abrechnungsblatt, mit vorbereiteten Inhalte für das neue
	 * Spiel. Die Zeilendaten werden neu initialisiert und die Spaltenheader der
	 * Spielerspalten zurückgesetzt.
	 */
	public void createNewAbrechnungsblatt() {
		// 1. Zeilenspezifische Daten initialisieren
		SheetDataManager.initializeRowData(this, ipExt, userID);

		// 2. Spalten-Header resetten
		TableColumnModel columnModel = this.getTableHeader()
				.getColumnModel();
		// Resetting to the "SPn" placeholders makes the following dropdown rebuild treat every
		// player as unselected again.
		for (int columnIndex : Sheet.SPIELER_COLUMNS) {
			columnModel.getColumn(columnIndex)
					.setHeaderValue("SP" + columnIndex);
		} // for

		// --- Dropdown-Menüs in den Spalten 1 bis 7 setzen ---
		if (headerEditorHelper != null) {
			String[] updatedPlayerList = headerEditorHelper.getPlayerList()
					.toArray(new String[0]);
			aktualisiereHeaderDropdowns(this, updatedPlayerList);
		} // if

		// 3. Header neu zeichnen
		JTableHeader tableHeader = this.getTableHeader();
		tableHeader.repaint();

	} // createAbrechenungsblatt

	/**
	 * Aktualisiert die Dropdown-Menüs in den Spalten SP1 bis SP7 mit einer
	 * übergebenen Liste von Spielernamen. Die Dropdowns in den Spaltenheadern
	 * werden entsprechend aktualisiert, inklusive der korrekten Behandlung vorab
	 * gesetzter Werte.
	 *
	 * @param table Die Instanz des Jtables
	 * @param items Die Liste der Spielernamen, die in den Dropdowns verwendet
	 *              werden sollen.
	 */
	public void aktualisiereHeaderDropdowns(JTable table, String[] items) {
		TableColumnModel columnModel = table.getColumnModel();

		// 1. Aktuelle Werte aller Dropdowns ERMITTELN und bereits ausgewählte Spieler
		// in eine Liste SPEICHERN
		Map<Integer, String> currentHeaderValues = new HashMap<>();
		List<String> selectedPlayers = new ArrayList<>();

		// Schritt 1a: Aktuelle Werte und ausgewählte Spieler ermitteln
		for (int columnIndex : Sheet.SPIELER_COLUMNS) {
			TableColumn column = columnModel.getColumn(columnIndex);
			Object headerValue = column.getHeaderValue();

			String headerValueStr = "";
			if (headerValue != null) {
				headerValueStr = headerValue.toString();
				currentHeaderValues.put(columnIndex, headerValueStr);
				if (!headerValueStr.isEmpty() && !headerValueStr.equals("SP" + columnIndex)) {
					selectedPlayers.add(headerValueStr);
				} // if
			} // if
		} // for

		// 2. Dropdowns neu AUFBAUEN
		for (int columnIndex : Sheet.SPIELER_COLUMNS) {
			TableColumn column = columnModel.getColumn(columnIndex);

			// Schritt 2a: Aktuellen Wert für DIESE Spalte ermitteln
			String currentValue = currentHeaderValues.getOrDefault(columnIndex, "SP" + columnIndex);

			// Schritt 2b: Dropdown-Optionen neu generieren
			List<String> availablePlayers = new ArrayList<>();
			// A column offers every name not chosen elsewhere, plus its own current choice.
			// Example: items {A, B, C}, SP1 shows "A", SP2 shows "SP2". Then SP1 offers A, B, C
			// and SP2 offers B, C.
			for (String player : items) {
				if (!selectedPlayers.contains(player) || player.equals(currentValue)) {
					availablePlayers.add(player);
				} // if
			} // for

			// Schritt 2c: Dropdown-Menü erzeugen (Instanz wird nicht gespeichert)
			JComboBox<String> comboBox = new JComboBox<>(availablePlayers.toArray(new String[0]));
			comboBox.setFont(comboFont);

			// Renderer wird immer neu gesetzt, damit der Startwert ersetzt wird.
			column.setHeaderRenderer(new DropdownHeaderRenderer(currentValue));

			// Schritt 2d: HeaderValue setzen (wird im Renderer verwendet)
			if (!currentValue.equals("SP" + columnIndex)) {
				column.setHeaderValue(currentValue);
			} // if
			else {
				column.setHeaderValue("SP" + columnIndex);
			} // else
		} // for

		// 3. Header neu zeichnen
		table.getTableHeader()
				.repaint();
	} // aktualisiereHeaderDropdowns

	/**
	 * forwarder for using as service and testing
	 * @return Map mit den sortierten Spielerergebnissen nach Spaltentitel als Key
	 */
	public Map<String, Integer> getSortedSpielerResults() {
		// deligation of implementation to SheetDataManager
		return SheetDataManager.getSortedSpielerResults(this);
	} // getSortedSpielerResults

	/**
	 * getter for SetupHelper a copy of the initial column names
	 * @return Ein Array von Strings, die die Spaltennamen des Blattes repräsentieren.
	 */
	public String[] getInitialColumnNames() {
		// tricky is clone() because otherwise you get the handle working on the same
		// instance
		return Sheet.initialColumnNames.clone();
	} // getInitialColumnNames

	@Override
	/**
	 * Die Spalten Nr. (Index 0), Wert (Index 8) und Böcke (Index 10) sind nicht bearbeitbar,
	 * ebenso der Spieltyp in Zeile 0.
	 */
	public boolean isCellEditable(int row, int column) {
		// Programmatic setValueAt ignores this check, as setEssenSpender does for WERT.
		return column != SheetColumns.NUMBER.getIndex() && column != SheetColumns.WERT.getIndex()
				&& column != SheetColumns.BOECKE.getIndex() &&
				!(row == 0 && column == gameTypeColumn.getIndex());
	} // isCellEditable

	/**
	 * dient dazu Spaltennamen, die mit einem Kontexmenue geändert wurden, wieder
	 * zurück zu bekommen
	 */
	public void restoreColumnNamesToInit() {
		columnNames = Sheet.initialColumnNames.clone();
		setupHeaders();
	} // restoreColumnNamesToInit

	/**
	 * Spaltenheader in folgender Reihenfolge mit Namen versehen:
	 * Nr. : 0; Sp1 : 1; Sp2 : 2; Sp3 : 3; Sp4 : 4; Sp5 : 5; Sp6 : 6; Sp7 : 7; Wert: 8;
	 * Spiel(er): 9; Boecke : 10; B1-12 : 11-22; Spieltyp : 23
	 */
	private void setupHeaders() {

		// Header und Spaltenmodell holen
		JTableHeader th = getTableHeader();
		TableColumnModel tcm = th.getColumnModel();

		// alle Spalten bekommen einen initialen Namen !!!
		for (int i = 0; i < columnNames.length; i++) {
			TableColumn tc = tcm.getColumn(i);
			// set initial column name
			tc.setHeaderValue(columnNames[i]);
		} // for
		th.repaint();
	} // setupHeaders

	/**
	 * getter for TableHeaderAsCsvString
	 *
	 * ToDo: Factor out to (stateless) Helper class.
	 * @return Die Spaltenköpfe der Tabelle als CSV-formatierter String.
	 */
	public String getTableHeaderAsCsvString() {
		StringBuilder csvBuilder = new StringBuilder();
		TableColumnModel columnModel = this.getTableHeader()
				.getColumnModel();
		int columnCount = columnModel.getColumnCount();
		// Produces e.g. "Nr;SP1;…;Spieltyp" followed by the platform line separator. Header values
		// are appended as they are, and a null appears as "null".
		for (int i = 0; i < columnCount; i++) {
			TableColumn column = columnModel.getColumn(i);
			csvBuilder.append(i > 0 ? ";" : "")
					.append(column.getHeaderValue());
		} // for
		csvBuilder.append(System.getProperty("line.separator"));
		return csvBuilder.toString();
	} // getTableHeaderAsCsvString

	/**
	 * definiert die Combobox fuer die Spielart
	 */
	private void defineSpieltypCombo() {
		// Erzeugen einer Combobox, die in einer Spalte verwendet werden soll, um den
		// Spieltyp anzuzeigen oder auszuwählen.
		JComboBox<String> spielTypDropdown = new JComboBox<>();

		// Durchlaufen des statischen Arrays GAME_TYPES, das alle möglichen Spieltypen
		// enthält.
		for (String type : GAME_TYPES) {
			spielTypDropdown.addItem(type);
		} // for

		// setzen des Fonts und Erzeugen eines cellEditors und zuweisen
		spielTypDropdown.setFont(comboFont);
		TableColumn gameTypeColumn = this.getColumnModel()
				.getColumn(SheetColumns.SPIELTYP.getIndex());
		gameTypeColumn.setCellEditor(new DefaultCellEditor(spielTypDropdown));
	} // defineSpieltypCombo

	/**
	 * Diese Methode richtet die Validierung für die Spalte ein, die die
	 * Ergebnisse enthält. Sie verwendet einen benutzerdefinierten NumericCellEditor
	 * für die Spalte SPIELER, um nur numerische Eingaben zu erlauben.
	 */
	private void setupValidationGameResultsColumn() {
		// Setzen des benutzerdefinierten Editors (NumericCellEditor) für die
		// SPIELERspalte
		TableColumn spielerColumn = this.getColumnModel()
				.getColumn(SheetColumns.SPIELER.getIndex());
		spielerColumn.setCellEditor(new NumericCellEditor());
	} // setupValidationGameResultsColumn

	/**
	 * Richtet die Eingabevalidierung für alle Spalten von B1 bis B12 ein, die
	 * Boeck-Werte (Integer zwischen 0 und 9) enthalten. Jede Spalte verwendet einen
	 * eigenen IntegerRangeValidator.
	 */
	private void setupIntegerValidationForBoecke() {
		// Bereich der Spalten, die validiert werden müssen (B1 bis B12)
		int firstBockCol = SheetColumns.B1.getIndex();
		int lastBockCol = SheetColumns.B12.getIndex();

		for (int col = firstBockCol; col <= lastBockCol; col++) {
			TableColumn column = this.getColumnModel()
					.getColumn(col);
			// IntegerRangeValidator mit Min 0, Max 9 und StartRow 1 (erstes Spiel).
			column.setCellEditor(new IntegerRangeValidator(0, 9, 1));
		} // for
	} // setupIntegerValidationForBoecke

	/**
	 * setzen der Breite der einzelnen Spalten auf Vorgabewerte
	 * ToDo: Refactor, mit SetupHeaders vereinigen
	 */
	public void configureColumns() {

		// Festlegen Spaltenbreite
		for (int i = 0; i < this.getColumnCount(); i++) {
			TableColumn column = this.getColumnModel()
					.getColumn(i);
			// Applies to every column after BOECKE, i.e. B1 to B12 and SPIELTYP.
			if (i > SheetColumns.BOECKE.getIndex()) {
				column.setMaxWidth(20);
			} // if
			if (i == SheetColumns.NUMBER.getIndex()) {
				column.setMaxWidth(45);
			} // if
			if (i == SheetColumns.BOECKE.getIndex()) {
				column.setMaxWidth(65);
			} // if
			if (i == SheetColumns.SPIELER.getIndex()) {
				column.setMaxWidth(100);
			} // if
			// This must follow the generic rule above, which also caps SPIELTYP (index 23) at 20.
			// Setting max then min to 160 fixes the width at exactly 160.
			if (i == SheetColumns.SPIELTYP.getIndex()) {
				column.setMaxWidth(160);
				column.setMinWidth(160);
			} // if
		} // for
	} // configureColumns

	/**
	 * extrahiert voellige Spalte mit gewuenschtem Spielernamen
	 * @param nickName handle des Spielers
	 * @return Werte der Spalte mit dem Spielernamen, nach Zeilenindex; null, wenn keine Spalte passt
	 */
	public HashMap<Integer, Object> getColumnByNick(Object nickName) {
		HashMap<Integer, Object> columnValue = new HashMap<>();
		Map<String, Integer> columnMap = new HashMap<>();
		int i = 0;
		// The lookup uses the columnNames array, not the header values currently shown. If a name
		// occurs twice, the later column wins. Since column reordering is disabled, this array
		// position is also the view column passed to getValueAt.
		for (Object item : getColumnNames()) {
			columnMap.put(item.toString(), i++);
		} // for
		Integer interestingColumn = columnMap.get(nickName.toString());
		if (interestingColumn == null)
			return null;
		// Reads the fixed ROWS count of 101, not getRowCount.
		for (int x = 0; x < ROWS; x++) {
			columnValue.put(x, getValueAt(x, interestingColumn));
		} // for
		return columnValue;
	} // getColumnByNick

	/**
	 * Liefert die Nummer (Spalte 0) der ersten leeren Zeile nach dem letzten Eintrag
	 * @return Nummer der ersten leeren Zeile oder -1
	 */
	public int getFirstEmptyRowForAddsFromEnd() {
		int lastRow = this.getRowCount() - 1;
		while (lastRow >= 0 && isEmptyCell(lastRow, SheetColumns.SPIELER.getIndex())) {
			lastRow--;
		} // while
		if (lastRow < 0) { // Leere Tabelle
			return -1;
		} // if
		// The result is the number held in column 0 of the first row after the last filled SPIELER
		// cell, not the row index itself. The value -1 covers an all-empty column, a filled
		// bottom row (no empty row left), a null number cell and a non-numeric string.
		lastRow++; // Gehe zur ersten leeren Zeile
		if (lastRow >= this.getRowCount()) {
			return -1;
		} // if

		Object value = this.getValueAt(lastRow, 0);
		if (value == null) {
			return -1;
		} // if
		if (value instanceof Integer) {
			return (Integer) value;
		} // if
		if (value instanceof String) {
			try {
				return Integer.parseInt((String) value);
			} // try
			catch (NumberFormatException e) {
				return -1;
			} // catch
		} // if
		// Column 0 holding anything other than an Integer or String is treated as a broken sheet,
		// not as "no row".
		throw new IllegalArgumentException("Erwartete Integer oder String in Zeile " + lastRow + ", Spalte 0");
	} // getFirstEmptyRowForAdds

	/**
	 * prueft, ob eine Zelle leer ist oder nicht
	 * @param row    zeilenindex
	 * @param column spaltenindex
	 * @return true if empty
	 */
	private boolean isEmptyCell(int row, int column) {
		Object value = this.getValueAt(row, column);
		// Whitespace-only cells count as empty.
		return (value == null) || (value.toString()
				.trim()
				.isEmpty());
	} // isEmptyCell

	/**
	 * setter spielerzahl
	 * @param spielerAnzahl anz spieler
	 */
	public void setSpielerAnzahl(int spielerAnzahl) {
		this.spielerAnzahl = spielerAnzahl;
	}

	/**
	 * setter for essenzahler
	 * @param essenzahler spielerhandle
	 */
	public void setEssenSpender(String essenzahler) {
		// Row 0 of WERT is reserved for this note. The resulting model event is ignored by the
		// listener, which reacts only to SPIELER and the Bock columns.
		this.setValueAt("Essen: " + essenzahler, 0, SheetColumns.WERT.getIndex());
	} // setEssensspender

	/**
	 * Wenn eine Zelle in der Spalte „Spieler“ geändert wird, wird eine Neuberechnung der Ergebnisse ausgelöst. Wird
	 * eine Zelle in den Bockspalten B1 bis B12 geändert, wird der neue Wert verteilt. Die Zellenaenderung wird über
	 * einen Listener am Tabellenmodell erkannt.
	 */
	private void addModelListener() {
		TableModel tableModel = this.getModel();

		tableModel.addTableModelListener(new TableModelListener() {
			@Override
			public void tableChanged(TableModelEvent e) {
				// Wenn wir gerade die Bockverteilung machen, keine weitere ausloesen!
				if (isProcessingBockVerteilung) {
					return;
				} // if

				int column = e.getColumn();
				int row = e.getFirstRow();
				if (column == SheetColumns.SPIELER.getIndex()) { // Spalte "Spieler"
					if (row > 0) {
						// InvokeLater, damit die Aktualisierung nach dem normalen Eingabeablauf erfolgt
						SwingUtilities.invokeLater(new Runnable() {
							@Override
							public void run() {
								// Hier wird die separate Methode (in TableLogic Klasse, vgl. MVC) für die komplette Aktualisierung aufgerufen
								TableLogic.getInstance()
										.aktualisiereSheet();
							} // run
						}); // invokeLater
					} // if
				} // if
				// Bock columns B1 to B12 are indices 11 to 22. Row 0 is excluded here; from row 1
				// on the range editor checks the input. Non-numeric text set by code reaches the
				// parse and is dropped by the empty catch. An empty or null cell distributes 0.
				if (column >= SheetColumns.B1.getIndex() && column <= SheetColumns.B12.getIndex() && row > 0) {
					// Wert der geänderten Zelle
					Object cellValue = Sheet.this.getValueAt(row, column);
					String valueStr = cellValue != null
							? cellValue.toString()
									: "";
					try {
						int value = 0;
						// The range editor commits the text field content untrimmed, so " 5 "
						// arrives with its spaces and must be trimmed before parsing.
						if (!valueStr.trim()
								.isEmpty()) {
							value = Integer.parseInt(valueStr.trim());
						} // if
						verteileBockwert(row, column, value);
					} // try
					catch (NumberFormatException ex) {
						// Ungültige Werte werden ohne Loggen und ohne Popup ignoriert
					} // catch
				} // if
			} // tableChanged
		}); // tableModel.addTableModelListener
	} // addModelListener

	/**
	 * Verteilt einen Bockwert auf die anderen Böcke
	 * @param row der row index
	 * @param column die Spalte
	 * @param value der Wert
	 */
	public void verteileBockwert(int row, int column, int value) {
		// The flag is reset in finally so that an exception thrown during distribution cannot
		// leave the listener permanently muted.
		try {
			// Gesetzte Verarbeitungskennzeichen, um Rekursion zu verhindern
			isProcessingBockVerteilung = true;
			TableLogic.getInstance()
					.verteileBockwert(row, column, value);
		} // try
		finally {
			// Wiederherstellen des Verarbeitungskennzeichnens
			isProcessingBockVerteilung = false;
		} // finally
	} // verteileBockwert

	/**
	 * helper function to get rid of this two simple lines in the actionListeners again and again :>
	 * @param items the String
	 * @param newPlayer der neu gesetzte Spieler
	 * @return the used items again
	 */
	public String[] removeChoosenPlayer(String[] items, String newPlayer) {
		if (items == null || newPlayer == null || newPlayer.isEmpty()) {
			return items;
		} // if
		for (int x = 0; x < items.length; x++) {
			// The array passed in is changed in place and then returned. Matching uses the trimmed
			// first three characters of newPlayer. Example: "Ab x" yields prefix "Ab", so every
			// item starting with "Ab" becomes "schon gesetzt". Names shorter than three characters
			// change nothing.
			if (items[x] != null && !items[x].isEmpty()
					&& newPlayer.length() >= 3
					&& items[x].startsWith(newPlayer.substring(0, Math.min(3, newPlayer.length())).trim())) {
				items[x] = "schon gesetzt";
			} // if
		} // for
		return items;
	} // removeChoosenPlayer

	/**
	 * Custom Renderer für Header in Dropdown-Form. Zeigt den Header der Spalte
	 * mit dem Spielernamen und einem Dropdown-Pfeil an.
	 */
	private class DropdownHeaderRenderer extends DefaultTableCellRenderer {
		private static final long serialVersionUID = 1L;
		private final String initialValue;

		/**
		 * Konstruktor der Renderer-Klasse.
		 * @param initialValue Der ursprüngliche Headername
		 */
		public DropdownHeaderRenderer(String initialValue) {
			this.initialValue = initialValue;
		} // DropdownHeaderRenderer

		@Override
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
				boolean hasFocus, int row, int column) {
			// Ein Panel, das den Spielerwert und den Dropdown-Pfeil enthält
			JPanel panel = new JPanel(new BorderLayout(5, 0));
			panel.setOpaque(true);

			// Label für den Spielerwert
			JLabel label = new JLabel(value != null
					? value.toString()
							: initialValue);
			label.setFont(HEADER_FONT);
			label.setHorizontalAlignment(SwingConstants.CENTER);

			// Farben aus dem UIManager, ersatzweise passend zum GameStatsTheme
			Color bg = UIManager.getColor("TableHeader.background");
			Color fg = UIManager.getColor("TableHeader.foreground");
			if (bg == null) {
				bg = GameStatsTheme.getInstance()
						.isDarkTheme() ? new Color(60, 63, 65) : new Color(229, 229, 229);
			} // if
			if (fg == null) {
				fg = GameStatsTheme.getInstance()
						.isDarkTheme() ? new Color(242, 242, 242) : new Color(51, 51, 51);
			} // if
			panel.setBackground(bg);
			label.setBackground(bg);
			label.setForeground(fg);
			// Pfeil wird in ein 8x8 BufferedImage gezeichnet
			int arrowSize = 8; // Pixel für den Hauptpfeil
			BufferedImage image = new BufferedImage(arrowSize, arrowSize, BufferedImage.TYPE_INT_ARGB);
			Graphics2D g = image.createGraphics();
			g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

			g.setColor(fg);

			// Dreieck zeichnen fuer zeigen daß es ein Dropdown gibt
			int[] xPoints = new int[] { 0, arrowSize, arrowSize / 2 };
			int[] yPoints = new int[] { 0, 0, arrowSize };
			g.fillPolygon(xPoints, yPoints, 3);

			g.dispose();

			ImageIcon arrowIcon = new ImageIcon(image);
			JLabel iconLabel = new JLabel(arrowIcon);
			iconLabel.setPreferredSize(new Dimension(arrowIcon.getIconWidth(), arrowIcon.getIconHeight()));
			iconLabel.setBackground(bg);
			iconLabel.setForeground(fg);
			panel.add(label, BorderLayout.CENTER);
			panel.add(iconLabel, BorderLayout.EAST);
			return panel;
		} // getTableCellRendererComponent
	} // DropdownHeaderRenderer

	/**
	 * A cell editor that allows only numeric input for the result column.
	 */
	private class NumericCellEditor extends DefaultCellEditor {
		public NumericCellEditor() {
			super(new JTextField());
			JTextField textField = (JTextField) getComponent();
			textField.setHorizontalAlignment(JTextField.RIGHT); // adjust the text field alignment
		} // NumericCellEditor

		@Override
		public boolean stopCellEditing() {
			JTextField textField = (JTextField) getComponent();
			String value = textField.getText();
			int row = getEditingRow();

			// DYNAMISCHE VALIDIERUNG: Nur ab Zeile 1 (die zweite Zeile des Blattes in der GUI) erzwingen.
			// Zeile 0 wird übersprungen (Erlaubt beliebige Texte, z.B. für Trennvermerke).
			if (row == 0) {
				return super.stopCellEditing();
			} // if

			// Beseitige führende und nachfolgende Leerzeichen eingegebener Werte.
			String trimmedValue = value.trim();
			// The text field is overwritten with the trimmed value so that the committed cell
			// value carries no spaces.
			if (!trimmedValue.equals(value)) {
				textField.setText(trimmedValue);
				value = trimmedValue;
			} // if

			// Überprüfen Sie, ob der bearbeitete Wert leer ist.
			if (trimmedValue.isEmpty()) {
				// Erlaube leere Zellen. ToDo: Entfernen Sie den Inhalt der Zelle.
				return super.stopCellEditing();
			} // if

			// Versuchen Sie, einen String in einen Integer zu konvertieren.
			try {
				// parseInt also rejects numbers outside the int range, e.g. 3000000000. Returning
				// false keeps the editor open with the text unchanged.
				Integer.parseInt(trimmedValue);
				// Die Eingabe ist eine gültige Zahl, auch negativ.
				return super.stopCellEditing();
			} // try
			catch (NumberFormatException e) {
				Center.getInstance()
						.userWarnung("Ungültige Eingabe: '" + trimmedValue + "'. Bitte geben Sie nur Zahlen ein (positiv oder negativ).", "red");
				return false; // Verhindert die Bearbeitung.
			} // catch
		} // stopCellEditing
	} // NumericCellEditor

	/**
	 * A DefaultCellEditor that validates and allows only integer values within a specified range.
	 * Leading and trailing spaces are ignored; input consisting only of spaces is rejected.
	 */
	private class IntegerRangeValidator extends DefaultCellEditor {
		private final int minValue;
		private final int maxValue;
		private final int startRow;

		public IntegerRangeValidator(int minValue, int maxValue, int startRow) {
			super(new JTextField());
			this.minValue = minValue;
			this.maxValue = maxValue;
			this.startRow = startRow;
			// Zahleneingaben rechtsbündig
			JTextField textField = (JTextField) getComponent();
			textField.setHorizontalAlignment(JTextField.RIGHT); // adjust the text field alignment
		} // IntegerRangeValidator

		@Override
		public boolean stopCellEditing() {
			JTextField textField = (JTextField) getComponent();
			String value = textField.getText();
			int row = getEditingRow();

			// Wenn die Zeile unter der für die Validierung konfigurierten Startzeile liegt,
			if (row < startRow) {
				return super.stopCellEditing(); // Stoppt die Bearbeitung ohne Validierung
			} // if

			// Wenn der Wert leer ist
			if (value == null || value.isEmpty()) {
				return super.stopCellEditing(); // allow empty
			} // if
			// First trim the value
			String trimmedValue = value.trim();
			// Wenn der bearbeitete Wert nur Leerzeichen enthält (nach dem Trimmen leer), verhindere die Bearbeitung.
			if (trimmedValue.isEmpty()) {
				Center.getInstance()
						.userWarnung("Ungültige Eingabe: Leerzeichen sind nicht erlaubt. Bitte geben Sie nur Zahlen zwischen " + minValue + " und "
								+ maxValue + " ein.", "red");
				return false;
			} // if

			// Prüfe, ob der getrimte Wert in den gültigen Bereich passt
			// Provide feedback to the user if the input is invalid
			try {
				// A leading sign is accepted by parseInt, so "+5" passes as 5.
				int intValue = Integer.parseInt(trimmedValue);
				if (intValue < minValue || intValue > maxValue) {
					Center.getInstance()
							.userWarnung(
									"Ungültige Eingabe: '" + trimmedValue + "'. Bitte geben Sie nur Zahlen zwischen " + minValue + " und " + maxValue
											+ " ein.",
									"red");
					return false; // Verhindert die Bearbeitung
				} // if
				return super.stopCellEditing();
			} // try
			catch (NumberFormatException e) {
				Center.getInstance()
						.userWarnung("Ungültige Eingabe: '" + trimmedValue + "'. Bitte geben Sie nur Zahlen zwischen " + minValue + " und " + maxValue
								+ " ein.",
								"red");
				return false; // Verhindert die Bearbeitung
			} // catch
		} // stopCellEditing
	} // IntegerRangeValidator

} // Sheet
