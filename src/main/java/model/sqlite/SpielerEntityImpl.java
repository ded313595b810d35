/*
 * Provides JPA data access for SpielerEntity rows and is built like SessiontableEntityImpl: each
 * call opens and closes its own EntityManager from one factory. Reads go through
 * executeWithEntityManager, which logs exceptions and returns a fallback value; writes go through
 * executeInTransaction, which commits, or rolls back and rethrows. Lookups work by ID, by nickname
 * and by the fkSpielgruppe group key. persist decides between persist and merge from the entity's
 * ID and runs no query for it.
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

public class SpielerEntityImpl implements EntityDAOGenerics<SpielerEntity> {
    private final EntityManagerFactory emf;
    private final Logger logger = LoggerFactory.getLogger("GAMESTATS");

    /**
     * Standardkonstruktor. Initialisiert die EntityManagerFactory mit der EntityManagerFactory von {@link DbGameStats}.
     */
    public SpielerEntityImpl() {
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
    public SpielerEntityImpl(EntityManagerFactory factory) {
        // A factory that passes this check can still be closed later, which is why both helpers
        // check isOpen before each use.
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
        // Seeding result with the fallback means that any path without a successful apply, whether
        // an exception or a closed factory, returns that fallback.
        R result = errorReturnValue; // Standardrückgabe im Fehlerfall
        if (this.emf != null && this.emf.isOpen()) {
            try {
                em = this.emf.createEntityManager();
                result = action.apply(em);
            } catch (Exception e) {
                // Exceptions the action throws on purpose, such as EntityNotFoundException in
                // getEntryByID, are logged and swallowed here as well.
                logger.error("Fehler bei der Ausführung mit EntityManager.", e);
            } finally {
                // A failure to close is only logged, so it cannot replace a result that was
                // already computed.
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
        return result;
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
        if (this.emf != null && this.emf.isOpen()) {
            try {
                em = this.emf.createEntityManager();
                tx = em.getTransaction();
                // Begin, action and commit share one EntityManager, so the whole action runs as
                // one unit of work that is either committed or rolled back.
                tx.begin();
                result = action.apply(em);
                tx.commit();
            } catch (RuntimeException ex) {
                logger.error("Fehler während der Transaktion. Rollback wird versucht.", ex);
                // tx is null if setup failed before getTransaction, and a failed commit may
                // already have ended it, so rollback is only tried while the transaction is
                // active.
                if (tx != null && tx.isActive()) {
                    try {
                        tx.rollback();
                        logger.info("Transaktion erfolgreich zurückgerollt.");
                    } catch (Exception rbEx) {
                        logger.error("Fehler beim Rollback der Transaktion.", rbEx);
                        // Originalfehler bleibt wichtiger
                    }
                }
                // Rethrowing the caught exception rather than any rollback failure keeps the real
                // cause visible to the caller.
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
            // For writes a missing or closed factory is thrown as IllegalStateException instead of
            // being answered with a default value.
            logger.error("EntityManagerFactory ist null oder geschlossen.");
            throw new IllegalStateException("EntityManagerFactory ist nicht verfügbar für Transaktion.");
        }
        return result;
    }


    @Override
    public SpielerEntity createEntry() {
        return new SpielerEntity();
    }

    @Override
    public List<SpielerEntity> getAllEntries() {
        // Loads every player with one query; on failure the caller gets a new empty list rather
        // than null.
        return executeWithEntityManager(em ->
            em.createQuery("SELECT se FROM SpielerEntity se", SpielerEntity.class).getResultList(),
            new ArrayList<>() // Standardwert im Fehlerfall
        );
    }

    @Override
    public SpielerEntity getEntryByID(Integer id) {
        if (id == null) {
            // A null ID is thrown as a caller error before any EntityManager is opened.
            throw new IllegalArgumentException("ID darf nicht null sein für getEntryByID.");
        }
        return executeWithEntityManager(em -> {
                    TypedQuery<SpielerEntity> query = em.createQuery(
                            "SELECT se FROM SpielerEntity se WHERE se.id = :id", SpielerEntity.class);
                    query.setParameter("id", id);
                    try {
                        return query.getSingleResult();
                    } catch (NoResultException e) {
                        logger.warn("Keine SpielerEntity gefunden für ID: {}", id);
                        // executeWithEntityManager catches this exception and returns null, so a
                        // missing ID reaches the caller as null.
                        throw new EntityNotFoundException("Keine SpielerEntity gefunden für ID: " + id);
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
            Query query = em.createQuery("DELETE FROM SpielerEntity se WHERE se.id = :id");
            query.setParameter("id", id);
            // Returns the number of rows removed, for example 0 for an unknown ID; bulk deletes
            // need the active transaction supplied around this action.
            return query.executeUpdate();
        });
    }

    /**
     * Counts players whose fkSpielgruppe equals the group key; the int parameter rules out null,
     * and a failed query yields 0L.
     */
    public Long getEntryCountByGroup(int groupIdentifier) {
        return executeWithEntityManager(em -> {
            TypedQuery<Long> query = em.createQuery(
                    "SELECT COUNT(se) FROM SpielerEntity se WHERE se.fkSpielgruppe = :groupIdentifier", Long.class);
            query.setParameter("groupIdentifier", groupIdentifier);
            return query.getSingleResult();
        }, 0L);
    }

    public int getMinIdByGroup(int groupIdentifier) {
        return executeWithEntityManager(em -> {
            TypedQuery<Integer> query = em.createQuery(
                "SELECT MIN(se.id) FROM SpielerEntity se WHERE se.fkSpielgruppe = :groupIdentifier", Integer.class);
            query.setParameter("groupIdentifier", groupIdentifier);
            try {
                Integer minId = query.getSingleResult();
                // MIN over no matching rows is null in JPQL and is mapped to 0, so an empty group,
                // an ID of 0 and a failed query all look the same to callers.
                return minId != null ? minId : 0;
            } catch (NoResultException e) {
                logger.debug("Keine Einträge gefunden für Gruppe '{}' in getMinIdByGroup.", groupIdentifier);
                return 0;
            }
        }, 0);
    }

    @Override
    public void persist(SpielerEntity object) {
        if (object == null) {
            logger.warn("Versuch, ein null SpielerEntity zu persistieren.");
            return;
        }
        executeInTransaction(em -> {
            // ID 0 kennzeichnet eine neue Entität
            if (object.getId() == 0) {
                logger.debug("Persistiere neues SpielerEntity (Name: {}).", object.getName());
                // Only in this branch does the caller's own object become managed, and it stays
                // managed until the EntityManager closes at the end of the transaction.
                em.persist(object);
            } else {
                logger.debug("Merge vorhandenes SpielerEntity (ID: {}).", object.getId());
                // Any nonzero ID, for example 7, takes this branch; the choice rests on the ID
                // value alone and not on whether a row exists.
                em.merge(object);
            }
            return null; // Persist/Merge benötigt keinen spezifischen Rückgabewert hier
        });
    }

    @Override
    public SpielerEntity merge(SpielerEntity object) {
        // A null argument returns null without opening a transaction.
        if (object == null) {
            logger.warn("Versuch, ein null SpielerEntity zu mergen.");
            return null;
        }
        return executeInTransaction(em -> {
            logger.debug("Führe Merge für SpielerEntity aus (ID: {}, Name: {}).", object.getId(), object.getName());
            // em.merge returns a managed copy, and that copy is what the caller gets; the argument
            // itself stays detached.
            return em.merge(object);
        });
    }

    @Override
    public Integer getMaxId() {
        // Gives the highest player ID, or 0 for an empty table or any failure, because MAX over no
        // rows is null.
        return executeWithEntityManager(em -> {
                    TypedQuery<Integer> query = em.createQuery(
                            "SELECT MAX(se.id) FROM SpielerEntity se", Integer.class);
                    try {
                        Integer maxId = query.getSingleResult();
                        return maxId != null ? maxId : 0;
                    } catch (NoResultException e) {
                        logger.debug("Keine Einträge in SpielerEntity gefunden für getMaxId.");
                        return 0;
                    }
                }, 0
        );
    }

    // Liefert den Eintrag zur ID oder null, falls keiner existiert
    public SpielerEntity getEntryByIDOrNull(int id) {
        // em.find returns null when no row has this primary key, so a missing player and a failed
        // lookup both give null.
        return executeWithEntityManager(em ->
                em.find(SpielerEntity.class, id),
                null
        );
    }
    
    public SpielerEntity getEntryByNick(String nickname){
        // Blank input such as two spaces is rejected because trim leaves it empty, but the query
        // itself still uses the untrimmed nickname.
        if (nickname == null || nickname.trim().isEmpty()) {
            logger.warn("Versuch, Spieler mit null oder leerem Nickname abzurufen.");
            return null;
        }
        
        return executeWithEntityManager(em -> {
                    TypedQuery<SpielerEntity> query = em.createQuery(
                            "SELECT se FROM SpielerEntity se WHERE se.nickname = :nickname",
                            SpielerEntity.class
                    );
                    query.setParameter("nickname", nickname);
                    // getResultList is used instead of getSingleResult so that zero or several
                    // matches do not throw; with two matches, the first element of the list is
                    // returned after a warning.
                    List<SpielerEntity> results = query.getResultList();
                    if (!results.isEmpty()) {
                        if (results.size() > 1) {
                            logger.warn("Mehrere Spieler mit Nickname '{}' gefunden. Erster wird zurückgegeben.", nickname);
                        }
                        return results.get(0);
                    }
                    logger.debug("Kein Spieler mit Nickname '{}' gefunden.", nickname);
                    // No match returns null, the same value callers get for a blank nickname or a
                    // failed query.
                    return null;
                }, 
            null
        );
    }
}
