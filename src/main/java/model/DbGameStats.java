package model;

import controller.StatsMaintenanceToDatabase;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;
import javax.persistence.EntityTransaction;
import javax.persistence.Persistence;
import javax.persistence.Query;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import model.sqlite.SessiontableEntity;
import model.sqlite.SessiontableEntityImpl;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import util.FolderStructureAndDbFile;

public final class DbGameStats implements Runnable {

	private static final Logger logger = LoggerFactory.getLogger(DbGameStats.class);

	/**
	 * init runs during class initialisation. A RuntimeException thrown there surfaces as
	 * ExceptionInInitializerError the first time the class is used.
	 */
	private static DbGameStats instance = new DbGameStats();

	private EntityManagerFactory managerFactory;
	private DefaultTableModel defaultTableModel;
	private String gameSession;

	private model.sqlite.SpielerEntityImpl spielerEntityDAO;
    private SessiontableEntityImpl sessiontableEntityDAO;

	private DbGameStats() {
	    init();
	}

	public static synchronized DbGameStats getInstance() {
		if (instance == null) {
			instance = new DbGameStats();
		}
		return instance;
	}

	public void init() {
		Map<String, String> persistenceMap = new HashMap<>();
		String url = FolderStructureAndDbFile.getDriverPathToDb();

		persistenceMap.put("javax.persistence.jdbc.url", url);
		persistenceMap.put("javax.persistence.jdbc.driver", "org.sqlite.JDBC");

		try {
			// Erstelle die Konfiguration aus persistence.xml
			this.managerFactory = Persistence.createEntityManagerFactory("GameStatsUnit", persistenceMap);
		} catch (Exception e) {
			logger.error("FATAL: Fehler beim Erstellen der EntityManagerFactory in init()", e);
			this.managerFactory = null;
			// Werfen als RuntimeException, um den Start zu verhindern
			throw new RuntimeException("Konnte EntityManagerFactory nicht initialisieren.", e);
		}

		try {
			spielerEntityDAO = new model.sqlite.SpielerEntityImpl(managerFactory);
			sessiontableEntityDAO = new SessiontableEntityImpl(managerFactory);
		} catch (Exception e) {
			logger.error("FATAL: Fehler beim Initialisieren der DAOs mit EntityManagerFactory", e);
			if(managerFactory != null && managerFactory.isOpen()) {
				managerFactory.close();
			}
			throw new RuntimeException("Konnte DAOs nicht initialisieren.", e);
		}

		// The maintenance step is optional. A failure here is logged and does not stop
		// initialisation.
		try {
			new StatsMaintenanceToDatabase();
		} catch (Exception e) {
			logger.error("Fehler beim Starten von StatsMaintenanceToDatabase", e);
			// Fortfahren, aber die Wartung ist möglicherweise nicht verfügbar.
		}
	}

	public EntityManagerFactory getEntityManagerFactory() {
        if (managerFactory == null) {
             logger.warn("getEntityManagerFactory() aufgerufen, aber Factory ist null. Möglicherweise Initialisierungsfehler?");
        }
		return managerFactory;
	}

    public SessiontableEntityImpl getSessiontableEntityDAO() {
        if (sessiontableEntityDAO == null) {
             logger.warn("getSessiontableEntityDAO() aufgerufen, aber DAO ist null. Möglicherweise Initialisierungsfehler?");
        }
        return sessiontableEntityDAO;
    }

    public model.sqlite.SpielerEntityImpl getSpielerEntityDAO() {
        if (spielerEntityDAO == null) {
             logger.warn("getSpielerEntityDAO() aufgerufen, aber DAO ist null. Möglicherweise Initialisierungsfehler?");
        }
        return spielerEntityDAO;
    }

	/**
	 * The old factory is closed before it is replaced, so EntityManagers obtained from it cannot
	 * be used afterwards.
	 */
	public void setEntityManagerFactory(EntityManagerFactory factory) {
	     // Alte Factory schließen, bevor sie ersetzt wird
	     if (this.managerFactory != null && this.managerFactory.isOpen()) {
	         try {
	            this.managerFactory.close();
	         } catch (Exception e) {
	             logger.warn("Fehler beim Schließen der alten EntityManagerFactory im Setter.", e);
	         }
	     }
		this.managerFactory = factory;
	}

	/**
	 * This method returns null instead of throwing when the factory is missing or closed, so every
	 * caller must check for null. The caller owns the manager and must close it.
	 */
	public EntityManager getEntityManager() {
        EntityManagerFactory currentFactory = getEntityManagerFactory();
        if (currentFactory == null) {
            logger.error("EntityManagerFactory ist null. Kann keinen EntityManager erstellen.");
            return null;
        }
        if (!currentFactory.isOpen()) {
            logger.error("EntityManagerFactory ist geschlossen. Kann keinen EntityManager erstellen.");
            return null;
        }
        try {
            return currentFactory.createEntityManager();
        } catch (Exception e) {
            logger.error("Fehler beim Erstellen des EntityManagers.", e);
            return null;
        }
	}

	public void insertSessionData(SessiontableEntity sessionData) {
        if (sessiontableEntityDAO != null) {
            try {
                sessiontableEntityDAO.persist(sessionData);
            } catch (Exception e) {
                logger.error("Fehler beim Aufruf von sessiontableEntityDAO.persist()", e);
            }
        } else {
            logger.error("sessiontableEntityDAO ist null in insertSessionData.");
        }
    }

	public String getGameSession() {
		return gameSession;
	}

	public void setGameSession(String gameSession) {
		this.gameSession = gameSession;
	}

    // Der Setter für das DAO wird benötigt, wenn man es von außen setzen will,
    // aber die DAOs sollten besser intern erstellt werden.
    public void setSpielerEntityDAO(model.sqlite.SpielerEntityImpl dao) {
        this.spielerEntityDAO = dao;
    }

    public void setSessiontableEntityDAO(SessiontableEntityImpl dao) {
        this.sessiontableEntityDAO = dao;
    }

	/**
	 * Both separators are accepted. For example, "a\b/c.doko" gives "c.doko". Trailing separators
	 * are ignored, so "a/b/" gives "b". A path of only separators such as "/" splits to nothing
	 * and is returned unchanged. Null gives the placeholder text.
	 */
	public String splitFileName(String filePath) {
        if (filePath == null) {
            // Sinnvolles Verhalten bei null-Input definieren
            filePath = "kein Dateiname vorhanden";
            logger.info("splitFileName wurde mit null aufgerufen."); // Technische Info
        }
        // Normalisiere Pfadtrennzeichen, um Plattformunabhängigkeit sicherzustellen
        String normalizedPath = filePath.replace("\\", "/");
        String[] fileNameParts = normalizedPath.split("/");
        if (fileNameParts.length > 0) {
            return fileNameParts[fileNameParts.length - 1];
        }
        return filePath; // Fallback, falls split keine Teile liefert
    }

	/**
	 * Errors are only logged on the worker thread. The caller gets no result and no exception.
	 */
	public void saveToDatabaseNewThread(String identifier) {
		Thread t = new Thread(() -> {
			try {
				saveToDatabase(identifier);
			} catch (Exception ex) {
				logger.error("Fehler im Hintergrundthread saveToDatabase", ex);
                // Keine Benutzernachricht hier, da dies im Hintergrund läuft
			}
		}, "saveToDatabase-Thread");
		t.start();
	}

	public void saveToDatabase(String identifier) {
		SessiontableEntityImpl currentSessionDAO = this.sessiontableEntityDAO;
		if (currentSessionDAO == null) {
			logger.error("sessiontableEntityDAO ist null in saveToDatabase. Breche ab.");
			return;
		}

		DefaultTableModel currentModel;
		try {
            // Annahme: Sheet ist ein Singleton mit getModel()
			currentModel = (DefaultTableModel) Sheet.getInstance().getModel();
		} catch (Exception e) {
			logger.error("Fehler beim Holen des TableModels vom Sheet Singleton.", e);
			return;
		}

        if (currentModel == null) {
			logger.error("TableModel vom Sheet Singleton ist null.");
			return;
        }

		String filePath = FileAction.getFilePath();
        // Präfix "0000001." vor dem Dateinamen
		setGameSession("0000001." + splitFileName(filePath));

		int countC = currentModel.getColumnCount();
        Object[] headerNames = new Object[countC]; // Initialisieren mit bekannter Größe

        // Header aus der Sheet-Instanz holen
        JTableHeader th = null;
        try {
             th = Sheet.getInstance().getTableHeader();
        } catch (Exception e) {
             logger.error("Fehler beim Holen des TableHeaders vom Sheet Singleton.", e);
        }

        // When no header is available, placeholders "Spalte 0", "Spalte 1" and so on are written
        // in its place, so the header row is still saved.
        if (th == null) {
            logger.warn("Verwende Dummy-Header, da TableHeader nicht verfügbar ist.");
            for (int i = 0; i < countC; i++) {
                headerNames[i] = "Spalte " + i;
            }
        } else {
             TableColumnModel tcm = th.getColumnModel();
            for (int x = 0; x < countC; x++) {
                 try {
                    TableColumn tc = tcm.getColumn(x);
                    headerNames[x] = tc.getHeaderValue();
                 } catch (Exception e) {
                      logger.error("Fehler beim Holen des Header-Wertes für Spalte {}", x, e);
                      headerNames[x] = "Fehler Spalte " + x;
                 }
            }
        }


		// This is the model's own row storage, read from this thread while the table can still
		// change.
		Vector<Vector> rows = currentModel.getDataVector(); // Nutze getDataVector für direkten Zugriff

		int maxId = 0;
		String szenario = ""; // i=insert, u=update

        // The session's lowest existing ID marks an update, and rewriting starts there. For
        // example, with rows 40 to 45 stored under this session, maxId becomes 39 here and 40
        // after the increment below, so the header row reuses ID 40 and the data rows follow from
        // 41. A result of 0 means the session is not stored yet. A stored session with another
        // row count than header plus table rows is deleted and written anew behind the highest ID,
        // so no ID of another session is overwritten and no old row of this one is left.
        try {
            if(currentSessionDAO.getMinIdByGameSession(getGameSession()) != 0
                    && currentSessionDAO.getEntryCountByGameSession(getGameSession()) == rows.size() + 1) {
                 // Szenario 1: Update der vorhandenen Session ab ihrer kleinsten ID
                 maxId = currentSessionDAO.getMinIdByGameSession(getGameSession());
 				maxId = maxId -1;
 				szenario = "u";
            } else {
                // Szenario 2: Neue Session (oder andere Zeilenzahl) -> neue ID
                currentSessionDAO.deleteByGameSession(getGameSession());
                maxId = currentSessionDAO.getMaxId();
                szenario = "i";
            }
         } catch (Exception e) {
             logger.error("Fehler beim Ermitteln der maxId oder des Szenarios via DAO.", e);
             return; // Abbruch, wenn DB-Zugriff fehlschlägt
         }


		maxId = maxId +1; // Nächste freie ID (oder ID zum Überschreiben bei Update)

		// Timestamp erstellen
		Date date= new Date();
		long time = date.getTime();
		Timestamp ts = new Timestamp(time);
        // Timestamp.toString gives the JDBC text form. Every row of one save shares this single
        // value.
        String timestampNow = String.valueOf(ts); // Aktueller Zeitstempel

        SessiontableEntity einzufuegendesSpieltagEntry;

        // Speichern der Header-Zeile
        try {
            einzufuegendesSpieltagEntry = currentSessionDAO.createEntry(); // Erstellt leere Entität
            einzufuegendesSpieltagEntry.setId(maxId);
            einzufuegendesSpieltagEntry.setGamesession(getGameSession());

            // The 24 entity columns match the 24 columns of DokoTableModel. Headers beyond index
            // 23 are dropped, and missing or null ones are stored as "".
            for (int i = 0; i < 24; i++) { // Die Entity hat 24 Spalten
                 String value = (i < headerNames.length && headerNames[i] != null) ? headerNames[i].toString() : ""; // Leerer String bei fehlenden/null Werten
                 switch (i) {
                    case 0: einzufuegendesSpieltagEntry.setColumn0(value); break;
                    case 1: einzufuegendesSpieltagEntry.setColumn1(value); break;
                    case 2: einzufuegendesSpieltagEntry.setColumn2(value); break;
                    case 3: einzufuegendesSpieltagEntry.setColumn3(value); break;
                    case 4: einzufuegendesSpieltagEntry.setColumn4(value); break;
                    case 5: einzufuegendesSpieltagEntry.setColumn5(value); break;
                    case 6: einzufuegendesSpieltagEntry.setColumn6(value); break;
                    case 7: einzufuegendesSpieltagEntry.setColumn7(value); break;
                    case 8: einzufuegendesSpieltagEntry.setColumn8(value); break;
                    case 9: einzufuegendesSpieltagEntry.setColumn9(value); break;
                    case 10: einzufuegendesSpieltagEntry.setColumn10(value); break;
                    case 11: einzufuegendesSpieltagEntry.setColumn11(value); break;
                    case 12: einzufuegendesSpieltagEntry.setColumn12(value); break;
                    case 13: einzufuegendesSpieltagEntry.setColumn13(value); break;
                    case 14: einzufuegendesSpieltagEntry.setColumn14(value); break;
                    case 15: einzufuegendesSpieltagEntry.setColumn15(value); break;
                    case 16: einzufuegendesSpieltagEntry.setColumn16(value); break;
                    case 17: einzufuegendesSpieltagEntry.setColumn17(value); break;
                    case 18: einzufuegendesSpieltagEntry.setColumn18(value); break;
                    case 19: einzufuegendesSpieltagEntry.setColumn19(value); break;
                    case 20: einzufuegendesSpieltagEntry.setColumn20(value); break;
                    case 21: einzufuegendesSpieltagEntry.setColumn21(value); break;
                    case 22: einzufuegendesSpieltagEntry.setColumn22(value); break;
                    case 23: einzufuegendesSpieltagEntry.setColumn23(value); break;
                    default: break;
                }
            }
            // Created/Updated pro Zeile setzen
             if(szenario.equals("i")){
                 einzufuegendesSpieltagEntry.setCreated(timestampNow);
                 einzufuegendesSpieltagEntry.setUpdated(timestampNow);
             } else {
                 // Bei Updates das 'created' Datum der vorhandenen Entry mit gleicher ID übernehmen
                 try {
                     SessiontableEntity oldEntry = currentSessionDAO.getEntryByIDOrNull(maxId);
                     String oldCreated = (oldEntry != null) ? oldEntry.getCreated() : null;
                     einzufuegendesSpieltagEntry.setCreated(oldCreated != null ? oldCreated : timestampNow); // Fallback: aktuelle Zeit, falls Original nicht gefunden
                 } catch (Exception e) {
                     logger.warn("Konnte altes Created-Datum für ID {} nicht holen (DAO), verwende aktuelles.", maxId, e);
                     einzufuegendesSpieltagEntry.setCreated(timestampNow);
                 }
                 einzufuegendesSpieltagEntry.setUpdated(timestampNow);
             }

            currentSessionDAO.persist(einzufuegendesSpieltagEntry);
        } catch (Exception e) {
            logger.error("Fehler beim Speichern des Headers in die Datenbank via DAO.", e);
        }


		// Speichern der Daten-Zeilen, jede Zeile mit eigener ID
		maxId = maxId +1; // Nächste ID für die erste Daten-Zeile

		for (Object o : rows) { // Iteriere über die Zeilen des DataVector
			try {
				Vector<?> currentRowData = (Vector<?>) o;

                einzufuegendesSpieltagEntry = currentSessionDAO.createEntry(); // Neue leere Entität pro Zeile
				einzufuegendesSpieltagEntry.setId(maxId);
				einzufuegendesSpieltagEntry.setGamesession(getGameSession());

				for (int j = 0; j < 24; j++) { // Die Entity hat 24 Spalten
                    // Hole Wert, handle fehlende Daten oder null-Werte
                    String value = (j < currentRowData.size() && currentRowData.get(j) != null) ? currentRowData.get(j).toString() : "";

					switch (j) {
						case 0: einzufuegendesSpieltagEntry.setColumn0(value); break;
						case 1: einzufuegendesSpieltagEntry.setColumn1(value); break;
						case 2: einzufuegendesSpieltagEntry.setColumn2(value); break;
						case 3: einzufuegendesSpieltagEntry.setColumn3(value); break;
						case 4: einzufuegendesSpieltagEntry.setColumn4(value); break;
						case 5: einzufuegendesSpieltagEntry.setColumn5(value); break;
						case 6: einzufuegendesSpieltagEntry.setColumn6(value); break;
						case 7: einzufuegendesSpieltagEntry.setColumn7(value); break;
						case 8: einzufuegendesSpieltagEntry.setColumn8(value); break;
						case 9: einzufuegendesSpieltagEntry.setColumn9(value); break;
						case 10: einzufuegendesSpieltagEntry.setColumn10(value); break;
						case 11: einzufuegendesSpieltagEntry.setColumn11(value); break;
						case 12: einzufuegendesSpieltagEntry.setColumn12(value); break;
						case 13: einzufuegendesSpieltagEntry.setColumn13(value); break;
						case 14: einzufuegendesSpieltagEntry.setColumn14(value); break;
						case 15: einzufuegendesSpieltagEntry.setColumn15(value); break;
						case 16: einzufuegendesSpieltagEntry.setColumn16(value); break;
						case 17: einzufuegendesSpieltagEntry.setColumn17(value); break;
						case 18: einzufuegendesSpieltagEntry.setColumn18(value); break;
						case 19: einzufuegendesSpieltagEntry.setColumn19(value); break;
						case 20: einzufuegendesSpieltagEntry.setColumn20(value); break;
						case 21: einzufuegendesSpieltagEntry.setColumn21(value); break;
						case 22: einzufuegendesSpieltagEntry.setColumn22(value); break;
						case 23: einzufuegendesSpieltagEntry.setColumn23(value); break;
						default: break;
					}
				}
                 // Created/Updated pro Zeile setzen
                 if(szenario.equals("i")){
                     einzufuegendesSpieltagEntry.setCreated(timestampNow);
                     einzufuegendesSpieltagEntry.setUpdated(timestampNow);
                 } else {
                     try {
                          SessiontableEntity oldEntry = currentSessionDAO.getEntryByIDOrNull(maxId);
                          String oldCreated = (oldEntry != null) ? oldEntry.getCreated() : null;
                          einzufuegendesSpieltagEntry.setCreated(oldCreated != null ? oldCreated : timestampNow);
                      } catch (Exception e) {
                          logger.warn("Konnte altes Created-Datum für ID {} nicht holen (DAO), verwende aktuelles.", maxId, e);
                          einzufuegendesSpieltagEntry.setCreated(timestampNow);
                      }
                     einzufuegendesSpieltagEntry.setUpdated(timestampNow);
                 }


                currentSessionDAO.persist(einzufuegendesSpieltagEntry);
                // This line is reached only after a successful persist. A row that throws keeps
                // the same ID, and the next row is written with it.
                maxId = maxId +1; // ID für die nächste Zeile erhöhen

			} catch (Exception e) {
                logger.error("Fehler beim Speichern der Datenzeile mit ID {} in die Datenbank via DAO.", maxId, e);
			}
		}
	}

	/**
	 * The result is "Vorname Name" with surrounding spaces trimmed. A missing nickname or an empty
	 * name gives "Unbekannt". A missing DAO gives an error text instead of a name.
	 */
	public String getPlayerByNickName(int playergroup, String nickName) {
		String playerName = "";
		model.sqlite.SpielerEntityImpl currentSpielerDAO = this.spielerEntityDAO;

		if (currentSpielerDAO == null) {
			logger.error("SpielerEntityDAO ist null in getPlayerByNickName!");
			return "Fehler: DAO nicht initialisiert"; // Klare Fehlermeldung
		}

		model.sqlite.SpielerEntity spieler;
		try {
			// Annahme: getEntryByNick gibt null zurück, wenn nicht gefunden
            // oder wirft eine Exception, die hier gefangen wird.
			spieler = currentSpielerDAO.getEntryByNick(nickName);
            // Null is turned into an exception so that not-found and DAO errors share the fallback
            // below.
            if (spieler == null) {
                 // Explizite Behandlung von null, falls die DAO-Methode null zurückgibt
                throw new NullPointerException("Spieler nicht gefunden (DAO gab null zurück)");
            }

		} catch (Exception e) {
			// Fängt Fehler vom DAO ab ODER wenn spieler null ist
			logger.warn("Fehler oder Spieler nicht gefunden beim Abrufen von Nickname '{}': {}", nickName, e.getMessage());
            // Setze einen Standard-Spieler, um NullPointerExceptions zu vermeiden
			spieler = new model.sqlite.SpielerEntity();
			// Setze Standardwerte, die keine Exceptions beim Zugriff erzeugen
            spieler.setName("Unbekannt");
            spieler.setVorname("");
		}

		try {
			String vorname = (spieler.getVorname() != null) ? spieler.getVorname() : "";
			String nachname = (spieler.getName() != null) ? spieler.getName() : "";

            // Baue den Namen zusammen und trimme Leerzeichen
            playerName = (vorname + " " + nachname).trim();

            // Wenn der Name nach dem Trimmen leer ist (weil beide Teile leer waren),
            // setze einen Standardwert.
            if(playerName.isEmpty()) {
                 playerName = "Unbekannt";
            }

		} catch (Exception e) {
			logger.warn("Unerwarteter Fehler beim Zusammensetzen des Spielernamens für Nickname '{}'", nickName, e);
			playerName = "Fehler"; // Setze einen generischen Fehlerwert
		}

		return playerName;
	}

	@Override
	public void run() {
		// Dieser Code wird auf dem neuen Thread ausgeführt
        try {
		    saveToDatabase(""); // Speichert die Daten
        } catch (Exception ex) {
             logger.error("Fehler in DbGameStats.run()", ex);
        }
	}

    // Holt die Liste der Dateinamen aus den gespeicherten GameSessions mittels Native Query
    public List<String> getFileNamesFromDatabase() {
        // gamesession besteht aus dem 8-stelligen Präfix "0000001." und dem Dateinamen
        String nativeQuery = "select DISTINCT substr(gamesession,9) as 'files' from sessiontable order by 1 desc";

        List<String> result = new ArrayList<>();
        EntityManager em = getEntityManager();

        if (em == null) {
             logger.error("Konnte keinen EntityManager für getFileNamesFromDatabase erhalten.");
             return result; // Leere Liste zurückgeben
        }

        try {
            // Verwende createNativeQuery, da substr keine Standard JPQL Funktion ist
            Query fileQuery = em.createNativeQuery(nativeQuery);
            result = fileQuery.getResultList();
        } catch (Exception e) {
            logger.error("Fehler beim Ausführen der Query in getFileNamesFromDatabase", e);
        } finally {
             if (em != null && em.isOpen()) {
                 try { em.close(); } catch (Exception ex) { logger.error("Fehler beim Schließen des EntityManagers nach getFileNamesFromDatabase", ex); }
             }
        }
        // The list stays empty when the manager is missing or the query fails.
        return (result != null) ? result : new ArrayList<>(); // Fallback, falls ResultList null ist
    }

    // Prüft für jede Zeile (ID in der ersten Spalte), ob eine passende Entity existiert; Werte werden nicht übernommen
	public void updateDatabaseFromTableModel(DefaultTableModel model1) {
        EntityManager em = getEntityManager();
        if (em == null) {
            logger.error("Konnte keinen EntityManager für updateDatabaseFromTableModel erhalten.");
            return;
        }
        EntityTransaction tx = null;

        try {
            // Each row is handled in its own try, so one bad ID is logged and skipped without
            // rolling back the whole transaction.
            tx = em.getTransaction();
            tx.begin();

            if (model1 != null) {
                 Vector<Vector> dataVector = model1.getDataVector(); // Zugriff auf interne Daten
                 for (Vector<?> row : dataVector) {
                     try {
                         if (row != null && !row.isEmpty() && row.get(0) != null) {
                             // Annahme: ID ist der erste Wert
                             Integer id = Integer.valueOf(row.get(0).toString());
                             SessiontableEntity entity = (sessiontableEntityDAO != null) ? sessiontableEntityDAO.getEntryByIDOrNull(id.intValue()) : null;

                             if (entity != null) {
                                 logger.info("Entity mit ID {} gefunden, aber Update-Logik fehlt.", id);
                                 continue;
                             }
                             logger.warn("Keine Entity mit ID {} für Update gefunden.", id);
                             continue;
                         }
                         logger.warn("Ungültige Zeile im TableModel übersprungen: {}", row);
                     } catch (NumberFormatException nfe) {
                         logger.error("Fehler beim Parsen der ID aus Zeile: {}", row, nfe);
                     } catch (Exception findEx) {
                          logger.error("Fehler beim Suchen oder Verarbeiten der Entity für Zeile: {}", row, findEx);
                     }
                 }
            } else {
                 logger.warn("updateDatabaseFromTableModel wurde mit null-Model aufgerufen.");
            }

            tx.commit();

        } catch (Exception e) {
            logger.error("Fehler während der Transaktion in updateDatabaseFromTableModel", e);
            if (tx != null && tx.isActive()) {
                 try { tx.rollback(); } catch (Exception rbEx) { logger.error("Fehler beim Rollback der Transaktion für updateDatabaseFromTableModel", rbEx); }
            }
        } finally {
            // Immer schließen
            if (em != null && em.isOpen()) {
                 try { em.close(); } catch (Exception closeEx) { logger.error("Fehler beim Schließen des EntityManagers nach updateDatabaseFromTableModel", closeEx); }
            }
        }
    }
}
