package model;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.sql.Timestamp;
import java.util.Date;
import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;
import javax.persistence.EntityTransaction;

import model.sqlite.SessiontableEntity;
import model.sqlite.SessiontableEntityImpl;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Importiert Daten aus CSV-Dateien in die SessionTable.
 */
public class CsvImporter {

	private static final Logger logger = LoggerFactory.getLogger(CsvImporter.class);

	private final EntityManagerFactory emf;
	private final SessiontableEntityImpl sessionDao; // Für maxId

	/**
	 * Konstruktor
	 *
	 * @param emf Die EntityManagerFactory.
	 * @param sessionDao Das DAO für Sessiontable-Entitäten (wird für maxId genutzt).
	 */
	public CsvImporter(EntityManagerFactory emf, SessiontableEntityImpl sessionDao) {
		if (emf == null) {
			throw new IllegalArgumentException("EntityManagerFactory darf nicht null sein.");
		}
		if (sessionDao == null) {
			throw new IllegalArgumentException("SessiontableEntityImpl DAO darf nicht null sein.");
		}
		this.emf = emf;
		this.sessionDao = sessionDao;
	}

	/**
	 * Importiert die Daten aus den angegebenen Dateien.
	 *
	 * @param files Eine Liste von zu importierenden Dateien.
	 * @return Die Anzahl der erfolgreich und vollständig verarbeiteten Dateien (Top-Level).
	 */
	public int importFiles(List<File> files) {
		// Each file gets its own transaction. A file that fails is logged and not counted, and the
		// loop goes on with the next one.
		int successfulImports = 0;
		if (files == null) {
			logger.warn("Dateiliste für Import ist null.");
			return 0;
		}
		for (File file : files) {
			// Null, missing or directory entries are skipped and not counted.
			if (file == null || !file.exists() || !file.isFile()) {
				logger.warn("Überspringe ungültige oder nicht existierende Datei: {}",
						(file != null ? file.getName() : "null"));
				continue;
			}
			logger.info("Starte Import für Datei: {}", file.getName());

			// Lese die Datei und übergebe den Reader + Dateiname an die nächste Methode
			try (InputStreamReader isr = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8);
					BufferedReader br = new BufferedReader(isr)) {

				importReaderData(br, file.getName()); // Importiere aus Reader
				successfulImports++;
				logger.info("Datei erfolgreich importiert: {}", file.getName());

			} catch (IOException ioe) {
				logger.error("IOException beim Lesen der Datei: {}", file.getName(), ioe);
			} catch (Exception ex) { // Fängt Fehler von importReaderData ab (z.B. Transaktionsfehler, Formatfehler)
				logger.error("Fehler beim Importieren der Datei: {}", file.getName(), ex);
			}

		}
		return successfulImports;
	}

	/**
	 * Importiert Daten aus einem Reader in die SessionTable.
	 *
	 * @param reader     Der Reader, der die CSV-Daten enthält.
	 * @param sourceName Eine Bezeichnung für die Datenquelle (für Logging).
	 * @throws IOException      Bei Lesefehlern.
	 * @throws RuntimeException Bei Transaktions- oder Formatfehlern.
	 */
	public void importReaderData(Reader reader, String sourceName) throws IOException, RuntimeException {
		EntityManager em = null; // Deklariere außerhalb des try, damit es im finally zugänglich ist
		EntityTransaction tx = null; // Deklariere außerhalb des try für das finally
		if (emf == null || !emf.isOpen()) {
			logger.error("EntityManagerFactory ist null oder geschlossen.");
			throw new IllegalStateException("EntityManagerFactory ist nicht verfügbar.");
		}

		try {
			em = emf.createEntityManager();
			tx = em.getTransaction();

			// Hole maxId und setze Timestamps *vor* der Transaktion
			int maxId = sessionDao.getMaxId();
			// One timestamp is used for the whole file, so every row gets the same created and
			// updated value.
			Date date = new Date();
			long dTime = date.getTime();
			Timestamp sqlTimestampNow = new Timestamp(dTime);
			String formattedTimestampNow = String.valueOf(sqlTimestampNow);
			// All rows of one file share this session key, e.g. "0000001.spiel.csv".
			String gamesession = "0000001." + sourceName; // Dateiname als Gamesession

			tx.begin();

			String line;
			int lineNum = 0;
			// Verwende try-with-resources für den internen BufferedReader
			try (BufferedReader br = new BufferedReader(reader)) {
				// Closing this BufferedReader also closes the reader passed in.
				while ((line = br.readLine()) != null) {
					lineNum++;
					// A blank or whitespace-only line anywhere, including at the end of the file,
					// aborts and rolls back the whole file.
					if (line.trim().isEmpty()) {
						String errorMsg = "Ungültiges CSV-Format: Leere Zeile gefunden in " + sourceName + " (Zeile "
								+ lineNum + ")";
						// Wirfe RuntimeException -> löst Rollback aus
						throw new RuntimeException(errorMsg);
					}

					// Limit -1 keeps trailing empty fields, so "a;b;;" yields 4 columns instead of
					// 2. At least 24 are needed, and any beyond index 23 are ignored.
					String[] columns = line.split(";", -1);
					if (columns.length < 24) {
						String errorMsg = "Ungültiges CSV-Format: Zu wenige Spalten (" + columns.length + ") in "
								+ sourceName + " (Zeile " + lineNum + ")";
						// Wirfe RuntimeException -> löst Rollback aus
						throw new RuntimeException(errorMsg);
					}

					// Erzeuge Entität
					SessiontableEntity row = sessionDao.createEntry();
					row.setGamesession(gamesession);
					// Ids continue from the highest existing one, e.g. maxId 41 and three lines
					// give 42, 43 and 44.
					row.setId(++maxId); // Erhöhe maxID für jede gültige Zeile
					row.setCreated(formattedTimestampNow);
					row.setUpdated(formattedTimestampNow);
					// Spalten setzen
					row.setColumn0(columns[0]);
					row.setColumn1(columns[1]);
					row.setColumn2(columns[2]);
					row.setColumn3(columns[3]);
					row.setColumn4(columns[4]);
					row.setColumn5(columns[5]);
					row.setColumn6(columns[6]);
					row.setColumn7(columns[7]);
					row.setColumn8(columns[8]);
					row.setColumn9(columns[9]);
					row.setColumn10(columns[10]);
					row.setColumn11(columns[11]);
					row.setColumn12(columns[12]);
					row.setColumn13(columns[13]);
					row.setColumn14(columns[14]);
					row.setColumn15(columns[15]);
					row.setColumn16(columns[16]);
					row.setColumn17(columns[17]);
					row.setColumn18(columns[18]);
					row.setColumn19(columns[19]);
					row.setColumn20(columns[20]);
					row.setColumn21(columns[21]);
					row.setColumn22(columns[22]);
					row.setColumn23(columns[23]);

					// Persistiere innerhalb der Transaktion
					em.persist(row);
				} // Ende while Schleife

			}
			// An empty file still commits an empty transaction and counts as a successful import.
			if (lineNum == 0) {
				logger.warn("CSV-Quelle '{}' ist leer oder enthält keine Daten.", sourceName);
			}

			// Nur committen, wenn bis hierhin keine RuntimeException aufgetreten ist
			tx.commit();
			// Here lineNum equals the number of persisted rows, since any rejected line throws.
			logger.debug("{} Zeilen erfolgreich verarbeitet und committet für Quelle '{}'.", lineNum, sourceName);

		} catch (Exception ex) {
			logger.error("Fehler während der Transaktion beim Importieren von '{}'. Rollback wird versucht.", sourceName,
					ex);
			// A rollback only happens after tx.begin(). A failure before that point, such as in
			// getMaxId, leaves no active transaction.
			if (tx != null && tx.isActive()) {
				try {
					tx.rollback();
					logger.info("Transaktion für '{}' erfolgreich zurückgerollt.", sourceName);
				} catch (Exception rollbackEx) {
					logger.error("Fehler beim Rollback der Transaktion für '{}'.", sourceName, rollbackEx);
				}
			}
			// Werfe die Exception weiter, damit importFiles sie fangen kann
			if (ex instanceof IOException)
				throw (IOException) ex;
			// IOException and RuntimeException are rethrown with their own type. Any other checked
			// exception is wrapped.
			if (ex instanceof RuntimeException)
				throw (RuntimeException) ex;
			throw new RuntimeException("Unerwarteter Fehler beim Importieren von " + sourceName, ex); // Fallback

		} finally {
			// Stelle sicher, dass der EntityManager immer geschlossen wird
			if (em != null && em.isOpen()) {
				try {
					em.close();
				} catch (Exception closeEx) {
					logger.error("Fehler beim Schließen des EntityManagers nach Import von '{}'.", sourceName,
							closeEx);
				}
			}
		}
	}
}
