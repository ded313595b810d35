/*
 * Unit tests for the SessiontableEntityImpl data-access class, run against Mockito mocks of the
 * JPA factory, entity manager, transaction and queries instead of a database. setUp builds a fresh
 * DAO around a factory whose createEntityManager always hands back the same mock manager, and
 * routes each JPQL string to a query mock by matching a fragment of its text. Each test stubs the
 * query or manager result it needs, calls one DAO method, checks the returned value and verifies
 * the call sequence: one manager opened, the query parameterised and run, a transaction begun and
 * then committed or rolled back for writes, and the manager closed.
 */
package test.java.model.sqlite;

import static org.junit.jupiter.api.Assertions.*;
import static org.mockito.Mockito.*;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;
import javax.persistence.EntityTransaction;
import javax.persistence.NoResultException;
import javax.persistence.Query;
import javax.persistence.TypedQuery;

import model.sqlite.SessiontableEntity;
import model.sqlite.SessiontableEntityImpl;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Tests are independent because setUp replaces every mock and the DAO before each one, so the
 * default verify count of one call applies per test.
 */
public class SessiontableEntityImplTest {

    /**
     * Class under test; it receives only the factory and opens its own manager per call, which is
     * why tests verify createEntityManager instead of handing it a manager directly.
     */
    private SessiontableEntityImpl sessionDao;
    private EntityManagerFactory mockEmf;
    private EntityManager mockEm;
    private EntityTransaction mockTx;
    /**
     * Returned both for the by-id lookup and for the list-all query, so each test stubs only the
     * terminal method it needs, getSingleResult or getResultList.
     */
    private TypedQuery<SessiontableEntity> mockTypedQuerySession;
    /**
     * Answers the COUNT query, which serves both getEntryCountByGameSession and the existence
     * check inside persist.
     */
    private TypedQuery<Long> mockTypedQueryLong;
    /**
     * Answers both the MIN and the MAX query, so a stubbed getSingleResult value serves whichever
     * one the DAO runs; tests tell them apart by verifying the query text.
     */
    private TypedQuery<Integer> mockTypedQueryInt;
    private Query mockQueryGeneric; // Für DELETE

    @BeforeEach
    void setUp() {
        // Created per test so stubbings and recorded calls from one test never leak into another.
        mockEmf = mock(EntityManagerFactory.class);
        mockEm = mock(EntityManager.class);
        mockTx = mock(EntityTransaction.class);
        // Mocks für verschiedene TypedQuery-Typen
        mockTypedQuerySession = mock(TypedQuery.class);
        // TypedQuery.class is a raw type, so these assignments are unchecked and the mock does not
        // enforce the element type; the stubbed return values decide what comes out.
        mockTypedQueryLong = mock(TypedQuery.class);
        mockTypedQueryInt = mock(TypedQuery.class);
        mockQueryGeneric = mock(Query.class);

        // Built before any stubbing; construction must not touch the factory, otherwise
        // verifyNoInteractions in the null persist tests would fail.
        sessionDao = new SessiontableEntityImpl(mockEmf);

        // Basis-Mocking für Factory, EntityManager und Transaktion
        when(mockEmf.isOpen()).thenReturn(true);
        // Every call returns the same manager mock, so a method that opened two managers would
        // still get answers but would fail the times(1) verifications.
        when(mockEmf.createEntityManager()).thenReturn(mockEm);
        when(mockEm.isOpen()).thenReturn(true);
        // getTransaction is verified once per write, so the DAO must fetch the transaction a
        // single time and reuse it for begin, commit and rollback.
        when(mockEm.getTransaction()).thenReturn(mockTx);

        // Mock spezifische createQuery Aufrufe
        when(mockEm.createQuery(contains("SELECT se FROM SessiontableEntity se WHERE se.id"), eq(SessiontableEntity.class))).thenReturn(mockTypedQuerySession);
        // Both arguments use matchers because Mockito does not allow mixing a matcher with a plain
        // value; contains lets the DAO append WHERE clauses without breaking the stub.
        when(mockEm.createQuery(contains("SELECT COUNT(se) FROM SessiontableEntity se"), eq(Long.class))).thenReturn(mockTypedQueryLong);
        when(mockEm.createQuery(contains("SELECT MIN(se.id) FROM SessiontableEntity se"), eq(Integer.class))).thenReturn(mockTypedQueryInt);
        when(mockEm.createQuery(contains("SELECT MAX(se.id) FROM SessiontableEntity se"), eq(Integer.class))).thenReturn(mockTypedQueryInt);
        // The single-argument createQuery overload is a separate method from the typed one, so
        // DELETE needs its own stub returning an untyped Query, whose executeUpdate yields the
        // affected row count.
        when(mockEm.createQuery(contains("DELETE FROM SessiontableEntity se"))).thenReturn(mockQueryGeneric); // Verwendet generische Query für DELETE

        // Mock für getAllEntries createQuery
        when(mockEm.createQuery(eq("SELECT se FROM SessiontableEntity se"), eq(SessiontableEntity.class))).thenReturn(mockTypedQuerySession);

    }

    // === Tests für createEntry ===

    @Test
    public void testCreateEntry() {
        // Needs no stubbing at all; only the non-null result is checked.
        SessiontableEntity entry = sessionDao.createEntry();
        assertNotNull(entry, "createEntry sollte eine non-null Instanz zurückgeben");
    }

    // === Tests für getEntryByID ===

    @Test
    public void testGetEntryByID_Success() {
        // Worked case: id 1 is bound to the named parameter, the stubbed result carries id 1 back,
        // and the assertion compares the boxed values.
        Integer testId = 1;
        SessiontableEntity expectedEntity = new SessiontableEntity();
        expectedEntity.setId(testId);

        // Konfiguriere den Mock *dieses* TypedQuery-Mocks speziell für diesen Test
        when(mockTypedQuerySession.getSingleResult()).thenReturn(expectedEntity);

        SessiontableEntity actualEntity = sessionDao.getEntryByID(testId);

        assertNotNull(actualEntity);
        assertEquals(testId, actualEntity.getId());

        // Verifiziere Interaktionen
        verify(mockEmf).createEntityManager();
        verify(mockEm).createQuery(contains("WHERE se.id"), eq(SessiontableEntity.class));
        // The name must match the :id placeholder the DAO writes into its query string; a
        // different name fails this verification even if the result is right.
        verify(mockTypedQuerySession).setParameter("id", testId);
        verify(mockTypedQuerySession).getSingleResult();
        verify(mockEm).close();
    }

    @Test
    public void testGetEntryByID_NotFound() {
        // Id 99 is arbitrary; only the thrown NoResultException drives the null result.
        Integer testId = 99;
        // Konfiguriere den Mock, um eine NoResultException auszulösen
        when(mockTypedQuerySession.getSingleResult()).thenThrow(NoResultException.class);

        SessiontableEntity result = sessionDao.getEntryByID(testId);

        // Der Helper-Code fängt Exceptions und gibt null zurück
        assertNull(result, "getEntryByID sollte null zurückgeben, wenn keine Entität gefunden wird (aufgrund des Exception-Handlings im Helper)");

        verify(mockEmf).createEntityManager();
        verify(mockEm).createQuery(contains("WHERE se.id"), eq(SessiontableEntity.class));
        verify(mockTypedQuerySession).setParameter("id", testId);
        verify(mockTypedQuerySession).getSingleResult();
        // close is still required after the exception, so the DAO must release the manager even
        // when the lookup finds nothing.
        verify(mockEm).close();
    }

    // === Tests für getEntryByIDOrNull (verwendet em.find) ===

    @Test
    public void testGetEntryByIDOrNull_Found() {
        // A primitive int is used here; autoboxing makes the find stub and its verification match
        // the Integer key the DAO passes.
        int testId = 5;
        SessiontableEntity expectedEntity = new SessiontableEntity();
        expectedEntity.setId(testId);

        // Konfiguriere em.find()
        when(mockEm.find(SessiontableEntity.class, testId)).thenReturn(expectedEntity);

        SessiontableEntity result = sessionDao.getEntryByIDOrNull(testId);

        assertNotNull(result);
        assertEquals(testId, result.getId());

        verify(mockEmf).createEntityManager();
        verify(mockEm).find(SessiontableEntity.class, testId);
        verify(mockEm).close();
    }

    @Test
    public void testGetEntryByIDOrNull_NotFound() {
        // find returns null rather than throwing for a missing key, so no exception handling is
        // exercised here, unlike in getEntryByID.
        int testId = -1;
        // Konfiguriere em.find(), um null für ID -1 zurückzugeben
        when(mockEm.find(SessiontableEntity.class, testId)).thenReturn(null);

        SessiontableEntity result = sessionDao.getEntryByIDOrNull(testId);

        assertNull(result, "getEntryByIDOrNull sollte null für nicht-existente ID zurückgeben");

        verify(mockEmf).createEntityManager();
        verify(mockEm).find(SessiontableEntity.class, testId);
        verify(mockEm).close();
    }

    // === Tests für merge ===

    @Test
    public void testMerge_Success() {
        // The DAO's result is compared by id with the separate instance that em.merge is stubbed
        // to return.
        SessiontableEntity entryToMerge = new SessiontableEntity();
        entryToMerge.setId(1); // Simuliere bestehende Entität
        SessiontableEntity mergedEntity = new SessiontableEntity(); // Simuliere Rückgabe von merge
        mergedEntity.setId(1);

        // Konfiguriere em.merge()
        when(mockEm.merge(entryToMerge)).thenReturn(mergedEntity);

        SessiontableEntity result = sessionDao.merge(entryToMerge);

        assertNotNull(result);
        assertEquals(mergedEntity.getId(), result.getId());

        // Verifiziere Interaktionen
        verify(mockEmf).createEntityManager();
        verify(mockEm).getTransaction();
        verify(mockTx).begin();
        verify(mockEm).merge(entryToMerge);
        verify(mockTx).commit();
        // A clean merge must commit and never roll back.
        verify(mockTx, never()).rollback();
        verify(mockEm).close();
    }

    @Test
    public void testMerge_ThrowsException() {
        SessiontableEntity entryToMerge = new SessiontableEntity();
        // The same instance is compared after the call, so the DAO must rethrow it as it is rather
        // than wrapping it in another exception.
        RuntimeException dbException = new RuntimeException("Merge Fehler");

        // Konfiguriere em.merge(), um eine Exception auszulösen
        when(mockEm.merge(entryToMerge)).thenThrow(dbException);
        // Simuliere Transaktion ist aktiv, damit Rollback aufgerufen wird
        when(mockTx.isActive()).thenReturn(true);

        RuntimeException thrown = assertThrows(RuntimeException.class, () -> {
            sessionDao.merge(entryToMerge);
        });

        // Stelle sicher, dass die ursprüngliche Exception erneut geworfen wird
        assertEquals(dbException, thrown);

        // Verifiziere Interaktionen
        verify(mockEmf).createEntityManager();
        verify(mockEm).getTransaction();
        verify(mockTx).begin();
        verify(mockEm).merge(entryToMerge);
        // commit must not run once merge has thrown; the transaction is rolled back instead.
        verify(mockTx, never()).commit();
        verify(mockTx).isActive(); // Rollback-Logik im catch prüft dies
        verify(mockTx).rollback(); // Rollback wird aufgerufen
        verify(mockEm).close();
    }

    // === Tests für getMaxId ===

    @Test
    public void testGetMaxId_Success() {
        // Both MIN and MAX stubs return mockTypedQueryInt, so verifying the MAX text below is what
        // ties this result to getMaxId.
        Integer expectedMaxId = 123;
        // Konfiguriere den Mock *dieser spezifischen* TypedQuery
        when(mockTypedQueryInt.getSingleResult()).thenReturn(expectedMaxId);

        Integer actualMaxId = sessionDao.getMaxId();

        assertEquals(expectedMaxId, actualMaxId);

        verify(mockEmf).createEntityManager();
        verify(mockEm).createQuery(contains("SELECT MAX(se.id)"), eq(Integer.class));
        verify(mockTypedQueryInt).getSingleResult();
        verify(mockEm).close();
    }

    @Test
    public void testGetMaxId_NoEntries() {
        // Simuliere eine leere Datenbank, die NULL als max ID zurückgibt
        when(mockTypedQueryInt.getSingleResult()).thenReturn(null);

        // MAX over no rows yields null from JPA rather than throwing, which is the case stubbed
        // here.
        Integer actualMaxId = sessionDao.getMaxId();

        // Der Code gibt 0 zurück, wenn das Ergebnis null ist
        assertEquals(0, actualMaxId);

        verify(mockEmf).createEntityManager();
        verify(mockEm).createQuery(contains("SELECT MAX(se.id)"), eq(Integer.class));
        verify(mockTypedQueryInt).getSingleResult();
        verify(mockEm).close();
    }

    @Test
    public void testGetMaxId_NoResultException() {
        // Falls die Abfrage eine NoResultException wirft
        when(mockTypedQueryInt.getSingleResult()).thenThrow(NoResultException.class);

        // Both the null result and a NoResultException end up as 0, so callers cannot tell an
        // empty table from a real maximum of 0 through this method.
        Integer actualMaxId = sessionDao.getMaxId();

        // Der Code fängt NoResultException und gibt 0 zurück
        assertEquals(0, actualMaxId);

        verify(mockEmf).createEntityManager();
        verify(mockEm).createQuery(contains("SELECT MAX(se.id)"), eq(Integer.class));
        verify(mockTypedQueryInt).getSingleResult();
        verify(mockEm).close();
    }


    // === Tests für deleteEntry ===

    @Test
    public void testDeleteEntry_Success() {
        // Worked case: id 5 is bound to :id, executeUpdate reports 1 row, and the DAO passes that
        // count back as an Integer.
        Integer testId = 5;
        int expectedDeletedCount = 1;
        // Konfiguriere den generischen Query-Mock für DELETE
        when(mockQueryGeneric.executeUpdate()).thenReturn(expectedDeletedCount);

        Integer actualDeletedCount = sessionDao.deleteEntry(testId);

        assertEquals(expectedDeletedCount, actualDeletedCount);

        // Verifiziere Interaktionen
        verify(mockEmf).createEntityManager();
        verify(mockEm).getTransaction();
        verify(mockTx).begin();
        verify(mockEm).createQuery(contains("DELETE FROM SessiontableEntity se"));
        verify(mockQueryGeneric).setParameter("id", testId);
        verify(mockQueryGeneric).executeUpdate();
        verify(mockTx).commit();
        verify(mockTx, never()).rollback();
        verify(mockEm).close();
    }

    @Test
    public void testDeleteEntry_NotFound() {
        Integer testId = 99;
        int expectedDeletedCount = 0; // executeUpdate gibt 0 zurück, wenn nichts gefunden wurde
        // Konfiguriere den generischen Query-Mock für DELETE
        when(mockQueryGeneric.executeUpdate()).thenReturn(expectedDeletedCount);

        // A count of 0 is still a success: the transaction commits and nothing rolls back, so
        // not-found is visible only in the returned count.
        Integer actualDeletedCount = sessionDao.deleteEntry(testId);

        assertEquals(expectedDeletedCount, actualDeletedCount);

        // Verifiziere Interaktionen (gleich wie bei Erfolg außer executeUpdate-Ergebnis)
        verify(mockEmf).createEntityManager();
        verify(mockEm).getTransaction();
        verify(mockTx).begin();
        verify(mockEm).createQuery(contains("DELETE FROM SessiontableEntity se"));
        verify(mockQueryGeneric).setParameter("id", testId);
        verify(mockQueryGeneric).executeUpdate();
        verify(mockTx).commit();
        verify(mockTx, never()).rollback();
        verify(mockEm).close();
    }

    @Test
    public void testDeleteEntry_ThrowsException() {
        Integer testId = 5;
        RuntimeException dbException = new RuntimeException("Delete Fehler");
        // Konfiguriere executeUpdate für das Auslösen einer Exception
        when(mockQueryGeneric.executeUpdate()).thenThrow(dbException);
        // The DAO asks isActive before rolling back, as verified below, so without this stub the
        // rollback verification would fail.
        when(mockTx.isActive()).thenReturn(true); // Um Rollback zu simulieren

        RuntimeException thrown = assertThrows(RuntimeException.class, () -> {
            sessionDao.deleteEntry(testId);
        });

        // Stelle sicher, dass die ursprüngliche Exception erneut geworfen wird
        assertEquals(dbException, thrown);

        // Verifiziere Interaktionen
        verify(mockEmf).createEntityManager();
        verify(mockEm).getTransaction();
        verify(mockTx).begin();
        verify(mockEm).createQuery(contains("DELETE FROM SessiontableEntity se"));
        verify(mockQueryGeneric).setParameter("id", testId);
        verify(mockQueryGeneric).executeUpdate();
        verify(mockTx, never()).commit();
        verify(mockTx).isActive();
        verify(mockTx).rollback();
        verify(mockEm).close();
    }


    // === Tests für getMinIdByGameSession ===

    @Test
    public void testGetMinIdByGameSession_Success() {
        // Worked case: "session1" is bound to :gamesession and the stubbed 10 is unboxed to the
        // int the method returns.
        String testSession = "session1";
        Integer expectedMinId = 10;
        when(mockTypedQueryInt.getSingleResult()).thenReturn(expectedMinId);

        // Aufruf der Methode
        int actualMinId = sessionDao.getMinIdByGameSession(testSession);

        // Überprüfung des Ergebnisses
        assertEquals(expectedMinId.intValue(), actualMinId);

        // Überprüfung der Interaktionen
        verify(mockEmf).createEntityManager();
        verify(mockEm).createQuery(contains("SELECT MIN(se.id)"), eq(Integer.class));
        verify(mockTypedQueryInt).setParameter("gamesession", testSession);
        verify(mockTypedQueryInt).getSingleResult();
        verify(mockEm).close();
    }

    @Test
    public void testGetMinIdByGameSession_NotFound() {
        // The int return type means no null can come back, so a missing session maps to 0.
        String testSession = "nonExistingSession";
        // Simuliere, dass keine Einträge gefunden werden
        when(mockTypedQueryInt.getSingleResult()).thenThrow(NoResultException.class);

        // Aufruf der Methode
        int actualMinId = sessionDao.getMinIdByGameSession(testSession);

        // Überprüfung des Ergebnisses
        assertEquals(0, actualMinId);

        // Überprüfung der Interaktionen
        verify(mockEmf).createEntityManager();
        verify(mockEm).createQuery(contains("SELECT MIN(se.id)"), eq(Integer.class));
        verify(mockTypedQueryInt).setParameter("gamesession", testSession);
        verify(mockTypedQueryInt).getSingleResult();
        verify(mockEm).close();
    }

    @Test
    public void testGetMinIdByGameSession_ReturnsNull() {
        // A null from MIN, as for a session with no rows, must also map to 0; unboxing the null
        // into the int result would throw a NullPointerException.
        String testSession = "sessionWithNullIds";
        // Simuliere einen NULL-Wert, der zurückgegeben wird
        when(mockTypedQueryInt.getSingleResult()).thenReturn(null);

        // Aufruf der Methode
        int actualMinId = sessionDao.getMinIdByGameSession(testSession);

        // Überprüfung des Ergebnisses
        assertEquals(0, actualMinId);

        // Überprüfung der Interaktionen
        verify(mockEmf).createEntityManager();
        verify(mockEm).createQuery(contains("SELECT MIN(se.id)"), eq(Integer.class));
        verify(mockTypedQueryInt).setParameter("gamesession", testSession);
        verify(mockTypedQueryInt).getSingleResult();
        verify(mockEm).close();
    }

    // === Tests für getEntryCountByGameSession ===

    @Test
    public void testGetEntryCountByGameSession_Success() {
        // Worked case: 5L from COUNT is returned unchanged as a Long.
        String testSession = "session1";
        Long expectedCount = 5L;
        when(mockTypedQueryLong.getSingleResult()).thenReturn(expectedCount);

        // Aufruf der Methode
        Long actualCount = sessionDao.getEntryCountByGameSession(testSession);

        // Überprüfung des Ergebnisses
        assertEquals(expectedCount, actualCount);

        // Überprüfung der Interaktionen
        verify(mockEmf).createEntityManager();
        verify(mockEm).createQuery(contains("SELECT COUNT(se)"), eq(Long.class));
        verify(mockTypedQueryLong).setParameter("gamesession", testSession);
        verify(mockTypedQueryLong).getSingleResult();
        verify(mockEm).close();
    }

    @Test
    public void testGetEntryCountByGameSession_NotFound() {
        // COUNT returns 0 rather than no result for an unknown session, so a value is stubbed here
        // instead of an exception.
        String testSession = "nonExistingSession";
        Long expectedCount = 0L;
        when(mockTypedQueryLong.getSingleResult()).thenReturn(expectedCount);

        // Aufruf der Methode
        Long actualCount = sessionDao.getEntryCountByGameSession(testSession);

        // Überprüfung des Ergebnisses
        assertEquals(expectedCount, actualCount);

        // Überprüfung der Interaktionen
        verify(mockEmf).createEntityManager();
        verify(mockEm).createQuery(contains("SELECT COUNT(se)"), eq(Long.class));
        verify(mockTypedQueryLong).setParameter("gamesession", testSession);
        verify(mockTypedQueryLong).getSingleResult();
        verify(mockEm).close();
    }

    // === Tests für getAllEntries ===

    @Test
    public void testGetAllEntries_Success() {
        SessiontableEntity entry1 = new SessiontableEntity();
        entry1.setId(1);
        SessiontableEntity entry2 = new SessiontableEntity();
        entry2.setId(2);
        List<SessiontableEntity> expectedList = Arrays.asList(entry1, entry2);

        // Konfiguriere den Mock für die getAllEntries-Abfrage
        when(mockTypedQuerySession.getResultList()).thenReturn(expectedList);

        // The DAO's list query must be exactly the text of the eq stub in setUp; any extra clause
        // would leave createQuery returning Mockito's default null.
        List<SessiontableEntity> result = sessionDao.getAllEntries();

        assertNotNull(result);
        assertEquals(2, result.size());
        assertEquals(expectedList, result);

        verify(mockEmf).createEntityManager();
        verify(mockEm).createQuery(eq("SELECT se FROM SessiontableEntity se"), eq(SessiontableEntity.class));
        verify(mockTypedQuerySession).getResultList();
        verify(mockEm).close();
    }

    @Test
    public void testGetAllEntries_Empty() {
        // For an empty table the DAO must pass the empty list through, not null.
        List<SessiontableEntity> expectedList = Collections.emptyList();
        when(mockTypedQuerySession.getResultList()).thenReturn(expectedList);

        List<SessiontableEntity> result = sessionDao.getAllEntries();

        assertNotNull(result);
        assertTrue(result.isEmpty());

        verify(mockEmf).createEntityManager();
        verify(mockEm).createQuery(eq("SELECT se FROM SessiontableEntity se"), eq(SessiontableEntity.class));
        verify(mockTypedQuerySession).getResultList();
        verify(mockEm).close();
    }

    // === Tests für persist ===

    @Test
    public void testPersist_NewEntry() {
        // No id is set; only gamesession drives the existence check and the choice between persist
        // and merge.
        SessiontableEntity newEntry = new SessiontableEntity();
        newEntry.setGamesession("newSession");

        // Simuliere, dass kein Eintrag mit diesem GameSession existiert
        when(mockTypedQueryLong.getSingleResult()).thenReturn(0L);

        // Worked case: COUNT for "newSession" returns 0, so the DAO calls persist; a positive
        // count such as 1 takes the merge branch instead.
        sessionDao.persist(newEntry);

        // Verifiziere Interaktionen
        verify(mockEmf, times(1)).createEntityManager();
        verify(mockEm).createQuery(contains("SELECT COUNT(se)"), eq(Long.class));
        verify(mockTypedQueryLong).setParameter("gamesession", "newSession");
        verify(mockTypedQueryLong).getSingleResult();
        // The count query and the write share one manager and one transaction fetch, so the check
        // and the insert run within the same manager.
        verify(mockEm, times(1)).getTransaction();
        verify(mockTx, times(1)).begin();
        verify(mockEm).persist(newEntry); // persist wird aufgerufen
        verify(mockEm, never()).merge(any()); // merge wird nicht aufgerufen
        verify(mockTx, times(1)).commit();
        verify(mockTx, never()).rollback();
        verify(mockEm, times(1)).close();
    }

    @Test
    public void testPersist_ExistingEntry() {
        SessiontableEntity existingEntry = new SessiontableEntity();
        existingEntry.setGamesession("existingSession");
        existingEntry.setId(42); // Setze eine ID, um einen bestehenden Eintrag zu simulieren
        // Stubbed only so merge returns a non-null value; the result of persist is never
        // inspected.
        SessiontableEntity mergedEntity = new SessiontableEntity();

        // Simuliere, dass ein Eintrag mit diesem GameSession existiert
        when(mockTypedQueryLong.getSingleResult()).thenReturn(1L);
        when(mockEm.merge(existingEntry)).thenReturn(mergedEntity);

        // A count of 1 sends the entry to merge, and persist is never called on the manager.
        sessionDao.persist(existingEntry);

        // Verifiziere Interaktionen
        verify(mockEmf, times(1)).createEntityManager();
        verify(mockEm).createQuery(contains("SELECT COUNT(se)"), eq(Long.class));
        verify(mockTypedQueryLong).setParameter("gamesession", "existingSession");
        verify(mockTypedQueryLong).getSingleResult();
        verify(mockEm, times(1)).getTransaction();
        verify(mockTx, times(1)).begin();
        verify(mockEm, never()).persist(any()); // persist wird nicht aufgerufen
        verify(mockEm).merge(existingEntry); // merge wird aufgerufen
        verify(mockTx, times(1)).commit();
        verify(mockTx, never()).rollback();
        verify(mockEm, times(1)).close();
    }

    @Test
    public void testPersist_NullObject() {
        // Null input is rejected before any manager is created; verifyNoInteractions covers the
        // factory too, so not even createEntityManager may run.
        sessionDao.persist(null);

        // Überprüfung, dass keine Datenbankinteraktionen stattfinden
        verifyNoInteractions(mockEmf);
        verifyNoInteractions(mockEm);
        verifyNoInteractions(mockTx);
    }

    @Test
    public void testPersist_NullGameSession() {
        SessiontableEntity entry = new SessiontableEntity();
        // An entity with a null gamesession is skipped just like a null entity, before the count
        // query that would need that value.
        entry.setGamesession(null);

        sessionDao.persist(entry);

        // Überprüfung, dass keine Datenbankinteraktionen stattfinden
        verifyNoInteractions(mockEmf);
        verifyNoInteractions(mockEm);
        verifyNoInteractions(mockTx);
    }
}
