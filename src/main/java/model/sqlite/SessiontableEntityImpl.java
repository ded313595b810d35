/*
 * Provides JPA data access for SessiontableEntity rows, and each public method opens its own
 * EntityManager from one factory and closes it before returning. Reads go through
 * executeWithEntityManager, which logs any exception raised inside the action and hands back a
 * fallback chosen by the caller: an empty list, 0, 0L or null. Writes go through
 * executeInTransaction, which begins, commits, rolls back on a RuntimeException and rethrows it,
 * so a failed write reaches the caller. Entities handed out are detached once their call ends.
 * Several queries filter on the gamesession string, and persist uses such a count to choose
 * between persist and merge.
 */
package model.sqlite;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;
import javax.persistence.EntityNotFoundException;
import javax.persistence.EntityTransaction;
import javax.persistence.NoResultException;
import javax.persistence.Query;
import javax.persistence.TypedQuery;

import model.DbGameStats;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The factory is fixed at construction and, besides the logger, is the only state an instance
 * keeps.
 */
public class SessiontableEntityImpl implements EntityDAOGenerics<SessiontableEntity> {
    private final EntityManagerFactory emf;
    /**
     * Logs under the fixed name GAMESTATS rather than the class name, the same name the
     * SpielerEntity DAO uses, so both write to one logger.
     */
    private final Logger logger = LoggerFactory.getLogger("GAMESTATS");

    /**
     * Standardkonstruktor. Initialisiert die EntityManagerFactory mit der EntityManagerFactory von {@link DbGameStats}.
     */
    public SessiontableEntityImpl() {
        // Passes the factory from DbGameStats on to the checking constructor, which throws
        // IllegalArgumentException if that factory is null.
        this(DbGameStats.getInstance().getEntityManagerFactory());
        if (this.emf == null) {
            logger.error("Standardkonstruktor konnte keine EntityManagerFactory von DbGameStats erhalten!"); 
        }
    }

    /**
     * Konstruktor mit einer übergebenen EntityManagerFactory.
     * @param factory Die zu verwendende EntityManagerFactory. Darf nicht null sein.
     */
    public SessiontableEntityImpl(EntityManagerFactory factory) {
        // Rejecting null here means the helpers only need to check isOpen, because a factory that
        // was set can still be closed later.
        if (factory == null) {
            throw new IllegalArgumentException("EntityManagerFactory darf nicht null sein.");
        }
        this.emf = factory;
    }

    /**
     * Hilfsmethode zum Ausführen von Operationen mit einem EntityManager.
     * Kapselt das Erstellen und Schließen des EntityManagers.
     *
     * @param <R> Der Rückgabetyp der auszuführenden Operation.
     * @param action Eine Funktion, die den EntityManager verwendet und einen Wert zurückgibt.
     * @param errorReturnValue Der Wert, der zurückgegeben wird, wenn ein Fehler auftritt oder emf nicht verfügbar ist.
     * @return Das Ergebnis der Aktion oder der errorReturnValue im Fehlerfall.
     */
    private <R> R executeWithEntityManager(Function<EntityManager, R> action, R errorReturnValue) {
        EntityManager em = null;
        if (this.emf != null && this.emf.isOpen()) {
            try {
                em = this.emf.createEntityManager();
                // Returning from inside try still runs the finally block, so the EntityManager is
                // closed right after the result is computed, and any entity in that result is
                // detached from then on.
                return action.apply(em);
            } catch (Exception e) {
                // Exceptions the action throws on purpose, such as EntityNotFoundException in
                // getEntryByID, also end here, so the caller receives the fallback value instead.
                logger.error("Fehler bei der Ausführung mit EntityManager.", e);
            } finally {
                // Closing is guarded and a failure to close is only logged, so it can never
                // replace the result or the fallback already chosen.
                if (em != null && em.isOpen()) {
                    try {
                        em.close();
                    } catch (Exception e) {
                        logger.error("Fehler beim Schließen des EntityManagers.", e);
                    }
                }
            }
        } else {
            logger.error("EntityManagerFactory ist null oder geschlossen.");
        }
        return errorReturnValue;
    }

    /**
     * Hilfsmethode zum Ausführen von Operationen innerhalb einer Transaktion.
     * Kapselt Begin, Commit, Rollback und das Schließen des EntityManagers.
     *
     * @param <R> Der Rückgabetyp der auszuführenden Operation, falls vorhanden.
     * @param action Eine Funktion, die den EntityManager verwendet.
     * @return Das Ergebnis der Aktion.
     * @throws RuntimeException Wenn ein Fehler während der Transaktion auftritt.
     */
    private <R> R executeInTransaction(Function<EntityManager, R> action) {
        R result = null;
        EntityManager em = null;
        EntityTransaction tx = null;
        // Unlike the read helper, a missing or closed factory counts as an error for writes and is
        // thrown as IllegalStateException instead of being hidden behind a default value.
        if (this.emf != null && this.emf.isOpen()) {
            try {
                em = this.emf.createEntityManager();
                tx = em.getTransaction();
                // Begin, action and commit run in that order on one EntityManager, so every query
                // the action makes, including the count in persist, belongs to the same
                // transaction as its write.
                tx.begin();
                result = action.apply(em);
                tx.commit();
            } catch (RuntimeException ex) {
                logger.error("Fehler während der Transaktion. Rollback wird versucht.", ex);
                // tx is still null if creating the EntityManager or the transaction failed, and it
                // may already be inactive if a failed commit ended it, so rollback is only tried
                // on a live transaction.
                if (tx != null && tx.isActive()) {
                    try {
                        tx.rollback();
                        logger.info("Transaktion erfolgreich zurückgerollt.");
                    } catch (Exception rbEx) {
                        logger.error("Fehler beim Rollback der Transaktion.", rbEx);
                        // Originalfehler bleibt wichtiger
                    }
                }
                // Rethrowing the caught exception rather than any rollback failure lets the caller
                // see what made the write fail.
                throw ex; // Originalfehler weiterwerfen
            } finally {
                if (em != null && em.isOpen()) {
                    try {
                        em.close();
                    } catch (Exception e) {
                        logger.error("Fehler beim Schließen des EntityManagers nach Transaktion.", e);
                    }
                }
            }
        } else {
            logger.error("EntityManagerFactory ist null oder geschlossen.");
            throw new IllegalStateException("EntityManagerFactory ist nicht verfügbar für Transaktion.");
        }
        // This line is reached only after a successful commit; for actions that return null, such
        // as the one in persist, the result is null.
        return result;
    }


    @Override
    public SessiontableEntity createEntry() {
        return new SessiontableEntity();
    }

    @Override
    public List<SessiontableEntity> getAllEntries() {
        // Loads the whole table with one query; when it fails, the caller gets a new empty list
        // rather than null.
        return executeWithEntityManager(em ->
            em.createQuery("SELECT se FROM SessiontableEntity se", SessiontableEntity.class).getResultList(),
            new ArrayList<>() // Standardwert im Fehlerfall
        );
    }

    @Override
    public SessiontableEntity getEntryByID(Integer id) {
        // A null ID is treated as a caller error and thrown before any EntityManager is opened,
        // whereas most other null checks in this class log a warning and return a default.
        if (id == null) {
            throw new IllegalArgumentException("ID darf nicht null sein für getEntryByID.");
        }
        return executeWithEntityManager(em -> {
                    TypedQuery<SessiontableEntity> query = em.createQuery(
                            "SELECT se FROM SessiontableEntity se WHERE se.id = :id", SessiontableEntity.class);
                    query.setParameter("id", id);
                    try {
                        return query.getSingleResult();
                    } catch (NoResultException ex) {
                        logger.warn("Keine SessiontableEntity gefunden für ID: {}", id);
                        // executeWithEntityManager catches this exception, logs it and returns
                        // null, so a missing ID reaches the caller as null and not as an
                        // exception.
                        throw new EntityNotFoundException("Keine SessiontableEntity gefunden für ID: " + id);
                    }
                },
                null // Standardwert im Fehlerfall
        );
    }

    @Override
    public Integer deleteEntry(Integer id) {
        if (id == null) {
            logger.warn("Versuch, Eintrag mit null ID zu löschen.");
            // Returning 0 matches the row count of a delete that removed nothing.
            return 0;
        }
        return executeInTransaction(em -> {
            Query query = em.createQuery("DELETE FROM SessiontableEntity se WHERE se.id = :id");
            query.setParameter("id", id);
            // executeUpdate returns the number of rows removed, for example 0 when no row has this
            // ID, and it needs the active transaction that executeInTransaction supplies.
            return query.executeUpdate();
        });
    }

    /**
     * A null gamesession returns 0L without touching the database, and a failed query also yields
     * 0L.
     */
    public Long getEntryCountByGameSession(String gamesession) {
        if (gamesession == null) {
            logger.warn("getEntryCountByGameSession mit null gamesession aufgerufen.");
            return 0L;
        }
        return executeWithEntityManager(em -> {
            TypedQuery<Long> query = em.createQuery(
                    "SELECT COUNT(se) FROM SessiontableEntity se WHERE se.gamesession = :gamesession", Long.class);
            query.setParameter("gamesession", gamesession);
            return query.getSingleResult();
        }, 0L);
    }

    // Löscht alle Zeilen der GameSession und liefert ihre Anzahl
    public Integer deleteByGameSession(String gamesession) {
        // Runs one bulk delete inside a transaction and returns the row count from executeUpdate,
        // for example 3 when three rows carry this gamesession; a failure is rolled back and
        // rethrown.
        return executeInTransaction(em -> em.createQuery("DELETE FROM SessiontableEntity se WHERE se.gamesession = :gamesession")
                .setParameter("gamesession", gamesession).executeUpdate());
    }

    /**
     * Returns the smallest ID in a gamesession, and callers get 0 when the session is null, has no
     * rows or the query fails.
     */
    public int getMinIdByGameSession(String gamesession) {
        if (gamesession == null) {
            logger.warn("getMinIdByGameSession mit null gamesession aufgerufen.");
            return 0;
        }
        return executeWithEntityManager(em -> {
            TypedQuery<Integer> query = em.createQuery(
                "SELECT MIN(se.id) FROM SessiontableEntity se WHERE se.gamesession = :gamesession", Integer.class);
            query.setParameter("gamesession", gamesession);
            try {
                Integer minId = query.getSingleResult();
                // MIN over zero matching rows gives null in JPQL, and this maps that null to 0.
                return minId != null ? minId : 0;
            } catch (NoResultException e) {
                logger.debug("Keine Einträge gefunden für GameSession '{}' in getMinIdByGameSession.", gamesession);
                return 0;
            }
        }, 0);
    }

    @Override
    public void persist(SessiontableEntity object) {
        if (object == null) {
            logger.warn("Versuch, ein null SessiontableEntity zu persistieren.");
            return;
        }
        // Without a gamesession the count that decides between persist and merge has no key, so
        // such objects are skipped with a warning and nothing is written.
        if (object.getGamesession() == null) {
            logger.warn("Versuch, ein SessiontableEntity ohne gamesession zu persistieren/mergen.");
            return;
        }
        executeInTransaction(em -> {
            // Vorhandene GameSession wird gemergt, neue wird persistiert
            Long count = getEntryCountByGameSessionInternal(em, object.getGamesession());
            // The choice rests only on how many rows share the gamesession, not on the object's
            // own ID: a count of 2 leads to merge, a count of 0 leads to persist.
            if (count > 0) {
                logger.debug("SessiontableEntity für GameSession '{}' existiert, führe Merge durch.", object.getGamesession());
                em.merge(object);
            } else {
                logger.debug("SessiontableEntity für GameSession '{}' ist neu, führe Persist durch.", object.getGamesession());
                em.persist(object);
            }
            // The action has to return a value of type R, and persist ignores whatever it returns.
            return null; // Persist/Merge benötigt keinen R Rückgabewert
        });
    }
    
    // Interne Version, die einen EntityManager entgegennimmt
    private Long getEntryCountByGameSessionInternal(EntityManager em, String gamesession) {
        if (gamesession == null) return 0L;
        // Uses the caller's EntityManager instead of opening a new one, so the count belongs to
        // the caller's transaction rather than to a separate one.
        try {
            TypedQuery<Long> query = em.createQuery(
                    "SELECT COUNT(se) FROM SessiontableEntity se WHERE se.gamesession = :gamesession", Long.class);
            query.setParameter("gamesession", gamesession);
            return query.getSingleResult();
        } catch (Exception e) {
            // IllegalStateException is a RuntimeException, so executeInTransaction rolls back the
            // surrounding write and passes this exception on to the caller of persist.
            logger.error("Fehler beim internen Zählen der Einträge für GameSession: {}", gamesession, e);
            // nicht als 0 Einträge ansehen: die Transaktion wird zurückgerollt
            throw new IllegalStateException("Zählen der Einträge fehlgeschlagen: " + gamesession, e);
        }
    }

    @Override
    public SessiontableEntity merge(SessiontableEntity object) {
        // For a non-null argument the value returned is the managed copy produced by em.merge,
        // which becomes detached once the EntityManager closes; the argument itself does not
        // become managed.
        if (object == null) {
            logger.warn("Versuch, ein null SessiontableEntity zu mergen.");
            return null;
        }
        return executeInTransaction(em -> {
            logger.debug("Führe Merge für SessiontableEntity aus (ID: {}, Session: {}).", object.getId(), object.getGamesession());
            return em.merge(object);
        });
    }

    @Override
    public Integer getMaxId() {
        // Gives the highest ID in the table, or 0 for an empty table or any failure, because MAX
        // over no rows is null and is mapped to 0.
        return executeWithEntityManager(em -> {
                    TypedQuery<Integer> query = em.createQuery(
                            "SELECT MAX(se.id) FROM SessiontableEntity se", Integer.class);
                    try {
                        Integer maxId = query.getSingleResult();
                        return maxId != null ? maxId : 0;
                    } catch (NoResultException e) {
                        logger.debug("Keine Einträge in SessiontableEntity gefunden für getMaxId.");
                        return 0;
                    }
                }, 0
        );
    }

    // Liefert den Eintrag zur ID oder null, falls keiner existiert
    public SessiontableEntity getEntryByIDOrNull(int id) {
        // em.find returns null when no row has this primary key, and a failure also gives null, so
        // null covers both cases.
        return executeWithEntityManager(em ->
                em.find(SessiontableEntity.class, id),
                null
        );
    }
}
