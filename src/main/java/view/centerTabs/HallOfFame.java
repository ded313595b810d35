/*
 * Builds a read-only Swing table, created once, that lists past game sessions from the database,
 * with each session shown as a two-row block. A static initializer creates the database service
 * before any instance exists, because the constructor sizes the table through that service while
 * calling super. init sets fonts, column widths, a shared cell renderer and header labels, then
 * clears and numbers the cells, and only then fills them from the query results. In the fill loop,
 * list entries at even positions write the date, number and import columns, while entries at odd
 * positions write the food donor and location of the block above.
 */
package view.centerTabs;

import controller.MenuLogic;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.util.Iterator;
import java.util.List;

import javax.persistence.EntityManager;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import model.DbGameStats;
import model.sqlite.SessiontableEntity;

import org.slf4j.LoggerFactory;

public final class HallOfFame extends JTable {

	static final long serialVersionUID = 5092458L;

	/**
	 * Twelve columns: number, date, seven player/result columns (2 to 8), food donor (9), location
	 * (10) and import time (11); setDbResultsToHoFJTable writes to these fixed indexes.
	 */
	private static final Integer COLS = 12;

	private static HallOfFame INSTANCE;

	/**
	 * Set once in the static block below, so it is ready before the constructor's super call asks
	 * it for the row count.
	 */
	private static final HallOfFameDbService dbService;

	private int rowHeight = 28;

	private Font font = new Font("SansSerif", Font.PLAIN, 15);

	private Font headerFont = new Font("SansSerif", Font.BOLD, 18);

	/**
	 * The HTML line breaks give two-line headers, which is why init makes the header 60 pixels
	 * high; the array has one entry per column, twelve in all.
	 */
	private Object[] columnNames = { "Nr", "Spieldatum", "<html>Spieler<br>Ergebnis</html>",
			"<html>Spieler<br>Ergebnis</html>", "<html>Spieler<br>Ergebnis</html>", "<html>Spieler<br>Ergebnis</html>",
			"<html>Spieler<br>Ergebnis</html>", "<html>Spieler<br>Ergebnis</html>", "<html>Spieler<br>Ergebnis</html>",
			"<html>Essen-<br>spender</html>", "<html>Spielort</html>", "<html>in DB im-<br>portiert</html>" };

	static {
		final EntityManager em = DbGameStats.getInstance().getEntityManager();
		dbService = new HallOfFameDbService(em);
	}

	private HallOfFame() {
		// Row count comes from the service as 2 * (n + 2) - 1, where n is the number of "Nr"
		// header rows; for example, 3 headers give 9 rows.
		super(getCountOfRowsForTableLength(), COLS);
		init();
	}

	/**
	 * Builds the table on the first call only, so the database fill inside init runs once; later
	 * refreshes must call setDbResultsToHoFJTable again.
	 */
	public static HallOfFame getInstance() {
		if (INSTANCE == null) {
			INSTANCE = new HallOfFame();
		}
		return INSTANCE;
	}

	public static List<SessiontableEntity> getHeaderResultsFromDb() {
		return dbService.getHeaderResultsFromDb();
	}

	private static int getCountOfRowsForTableLength() {
		return dbService.getCountOfRowsForTableLength();
	}

	/**
	 * Walks the results in order and uses the parity of the running row index to decide which
	 * cells an entry fills, so each pair of consecutive entries makes one two-row block.
	 */
	public void setDbResultsToHoFJTable() {
		final List<SessiontableEntity> list = getHeaderResultsFromDb();
		if (list == null || list.isEmpty()) {
			LoggerFactory.getLogger("GAMESTATS").error("No data returned from database.");
			return;
		}
		final DefaultTableModel model = (DefaultTableModel) getModel();

		// make sure the model has at least one row per result
		final int requiredRowCount = list.size();
		// Grows the model so the row at the current index exists even when the results outnumber
		// the rows sized at construction.
		while (model.getRowCount() < requiredRowCount) {
			model.addRow(new Object[COLS]);
		}
		int rowCount = 0;
		boolean dbCorrupt = false;
		for (final SessiontableEntity s : list) {
			String spieldatum = s.getGamesession();
			if (spieldatum == null) {
				LoggerFactory.getLogger("GAMESTATS").error("Session has null gamesession: " + s);
				continue;
			}
			if (spieldatum == null || spieldatum.isEmpty()) {
				spieldatum = "0000000.doko_1900-01-01_00-00-00.csv";
				dbCorrupt = true;
			}
			// A name shaped like "prefix.doko_D_T.csv" splits into three parts; the middle part
			// becomes "D T" after the underscore and "doko " are replaced. Any other shape falls
			// back to the placeholder name and marks the data as corrupt.
			String[] temp = spieldatum.split("\\.");
			if (temp.length != 3) {
				spieldatum = "0000000.doko_1900-01-01_00-00-00.csv";
				temp = spieldatum.split("\\.");
				dbCorrupt = true;
			}
			spieldatum = temp[1].replace("_", " ").replace("doko ", "");
			// set the date rows
			if (rowCount % 2 == 0) {
				final String[] spielzeitpunkt = spieldatum.split(" ");
				String datum = spielzeitpunkt.length > 0 ? spielzeitpunkt[0] : "1900-01-01";
				String zeit = spielzeitpunkt.length > 1 ? spielzeitpunkt[1] : "00-00-00";
				// The time part uses dashes, so "20-15-00" becomes "20:15:00"; the date goes on
				// this row and the time on the row below.
				zeit = zeit.replace("-", ":");
				model.setValueAt(datum, rowCount, 1);
				model.setValueAt(zeit, rowCount + 1, 1);
			}
			// set the name rows
			model.setValueAt(s.getColumn1(), rowCount, 2);
			model.setValueAt(s.getColumn2(), rowCount, 3);
			model.setValueAt(s.getColumn3(), rowCount, 4);
			model.setValueAt(s.getColumn4(), rowCount, 5);
			model.setValueAt(s.getColumn5(), rowCount, 6);
			model.setValueAt(s.getColumn6(), rowCount, 7);
			model.setValueAt(s.getColumn7(), rowCount, 8);
			// set the essensspende row
			if (rowCount % 2 != 0) {
				String essenSpender = s.getColumn8();
				if (essenSpender != null) {
					// A trimmed "Wert" in any case is treated as empty, and a leading "Essen:" is
					// cut off, so "Essen:X" shows as "X". The value goes into the block's first
					// row.
					if (essenSpender.trim().equalsIgnoreCase("Wert")) {
						essenSpender = "";
					} else if (essenSpender.startsWith("Essen:")) {
						essenSpender = essenSpender.substring(6);
					}
				} else {
					essenSpender = "";
				}
				model.setValueAt(essenSpender, rowCount - 1, 9);

				String spielOrtName = s.getColumn22();
				String spielOrtIp = s.getColumn21();
				// Values of three characters or fewer are blanked; the name goes in the block's
				// first row and the second value in its second row.
				spielOrtName = spielOrtName == null || spielOrtName.length() <= 3 ? "" : spielOrtName;
				spielOrtIp = spielOrtIp == null || spielOrtIp.length() <= 3 ? "" : spielOrtIp;
				model.setValueAt(spielOrtName, rowCount - 1, 10);
				model.setValueAt(spielOrtIp, rowCount, 10);
			}

			// set the created row
			if (rowCount % 2 == 0) {
				String created = s.getCreated();
				// The creation time is split like the session time, as "date time" with dashes in
				// the time, and its two parts go on the two rows of the block.
				if (created == null || created.isEmpty()) {
					created = "1900-01-01 00-00-00";
				}
				final String[] createdArr = created.split(" ");
				String datum = createdArr.length > 0 ? createdArr[0] : "1900-01-01";
				String zeit = createdArr.length > 1 ? createdArr[1] : "00-00-00";
				zeit = zeit.replace("-", ":");
				model.setValueAt(datum, rowCount, 11);
				model.setValueAt(zeit, rowCount + 1, 11);
			}
			rowCount++;
		}

		// Shown once after the loop, however many entries fell back to the placeholder.
		if (dbCorrupt) {
			MenuLogic.getInstance().sicherheitsAbfrage(
					"  Die Datenbank enthält korrupte Daten. \r\n Bitte den Entwickler benachrichtigen (siehe Spieldatum = 1900-01-01_00-00-00) ",
					false, " Hinweis ");
		}

	}

	@Override
	public boolean isCellEditable(final int row, final int column) {
		return false;
	}

	private void init() {
		setShowGrid(false);
		setIntercellSpacing(new Dimension(0, 0));
		setAutoResizeMode(JTable.AUTO_RESIZE_SUBSEQUENT_COLUMNS);
		setAutoscrolls(true);
		setRowHeight(rowHeight);
		setFont(font);
		getTableHeader().setFont(headerFont);
		getTableHeader().setPreferredSize(new Dimension(100, 60));
		setCellSelectionEnabled(true);

		getTableHeader().setReorderingAllowed(false);
		// Widths, renderer and headers are set before any data is written. The clearing and
		// numbering in lfdNr must come before the database fill, or it would blank the loaded
		// values.
		spaltenBreite();

		zeilenFormatter();
		setKopfzeilenWert();
		setFocusable(false);
		setRowSelectionAllowed(false);

		lfdNr();
		repaint();

		// fill in the remaining cells and grid
		setDbResultsToHoFJTable();
	}

	/**
	 * Sets every cell to an empty string, then numbers the first row of each block: rows 0, 2 and
	 * 4 get 1, 2 and 3. The last row is left out.
	 */
	private void lfdNr() {
		int countR = this.getRowCount();
		int countC = this.getColumnCount();

		for (int i = 0; i < countR; i++) {
			for (int k = 0; k < countC; k++) {
				setValueAt("", i, k);
			}
		}

		for (int i = 0; i < countR - 1; i++) {
			if (i % 2 == 0) {
				this.setValueAt((i / 2 + 1), i, 0);
			}
		}
	}

	public void spaltenBreite() {
		for (int i = 0; i < this.getColumnCount(); i++) {
			final TableColumn column = this.getColumnModel().getColumn(i);

			if (i > 12) {
				column.setMaxWidth(20);
			}
			// Column 0 is capped at 48 pixels, column 1 at 155 and all later columns at 185.
			if (i == 0) {
				column.setMaxWidth(48);
			}
			if (i == 1) {
				column.setMaxWidth(155);
			}
			if (i > 1) {
				column.setMaxWidth(185);
			}
		}
	}

	public void setKopfzeilenWert() {

		final JTableHeader th = this.getTableHeader();
		final TableColumnModel tcm = th.getColumnModel();

		// Uses the column model's index, so the table must have at least as many columns as there
		// are names.
		for (int i = 0; i < columnNames.length; i++) {

			final TableColumn tc = tcm.getColumn(i);

			tc.setHeaderValue(columnNames[i]);
		}
	}

	private void zeilenFormatter() {
		final DefaultTableCellRenderer centerRenderer = new DefaultTableCellRenderer() {

			@Override
			public Component getTableCellRendererComponent(final JTable table, final Object value,
					final boolean isSelected, final boolean hasFocus, final int row, final int column) {

				super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
				setText(String.valueOf(value));
				setBackground(null);
				setForeground(Color.black);
				// Unterschiedliche Hintergrundfarbe für bestimmte Zeilen
				final boolean interestingRow = row % 4 == 0 || (row - 1) % 4 == 0;
				if (interestingRow) {
					setBackground(Color.lightGray);
				}
				// Hintergrundfarbe für ausgewählte Zelle
				if (table.isCellSelected(row, column)) {
					// A selected cell turns light green, overriding the grey.
					setBackground(new Color(0xADFFB2));
				}

				try {
					if (value != null) {
						try {
							// Cell text that parses as a negative integer, such as "-3", is drawn
							// in red; text that is not a number keeps the black set above.
							final int intValue = Integer.parseInt(value.toString());
							if (intValue < 0) {
								setForeground(Color.red);
							}
						} catch (final NumberFormatException e) {
						}
					}
				} catch (final NumberFormatException e) {
				}
				return this;
			}
		};

		// Ausrichtung und Renderer hinzufügen

		centerRenderer.setHorizontalAlignment(SwingConstants.CENTER);
		// One renderer instance is shared by every column, so the shading and colouring rules
		// apply to every cell.
		for (int i = 0; i < this.getColumnCount(); i++) {
			this.getColumnModel().getColumn(i).setCellRenderer(centerRenderer);
		}
	}
}
