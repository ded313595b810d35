package test.java.model.sqlite;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.contains;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.verifyNoInteractions;
import static org.mockito.Mockito.when;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;
import javax.persistence.EntityTransaction;
import javax.persistence.NoResultException;
import javax.persistence.Query;
import javax.persistence.TypedQuery;

import model.sqlite.SpielerEntity;
import model.sqlite.SpielerEntityImpl;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Unit-Tests für die Klasse {@link SpielerEntityImpl}.
 * Diese Klasse implementiert das DAO-Interface für SpielerEntity-Entitäten.
 */
public class SpielerEntityImplTest {

    private SpielerEntityImpl spielerDao;
    private EntityManagerFactory mockEmf;
    private EntityManager mockEm;
    private EntityTransaction mockTx;
    /**
     * One mock serves the by-id, all-entries and by-nickname queries.
     */
    private TypedQuery<SpielerEntity> mockTypedQuerySpieler;
    private TypedQuery<Long> mockTypedQueryLong;
    /**
     * One mock serves both the MIN and the MAX query.
     */
    private TypedQuery<Integer> mockTypedQueryInt;
    private Query mockQueryGeneric;


    /**
     * Setzt die gemeinsame Testumgebung vor jedem Test auf.
     * Richtet Mocks für EntityManagerFactory, EntityManager, EntityTransaction und verschiedene TypedQuery-Typen ein,
     * initialisiert eine Instanz von {@link SpielerEntityImpl} und konfiguriert grundlegende Mock-Verhaltensweisen.
     */
    @BeforeEach
    void setUp() {
        mockEmf = mock(EntityManagerFactory.class);
        mockEm = mock(EntityManager.class);
        mockTx = mock(EntityTransaction.class);
        // Mocking a generic interface yields a raw TypedQuery. The unchecked assignment goes
        // through a local variable because the annotation can be placed there.
        @SuppressWarnings("unchecked")
        TypedQuery<SpielerEntity> tempQuerySpieler = mock(TypedQuery.class);
        mockTypedQuerySpieler = tempQuerySpieler;
        @SuppressWarnings("unchecked")
        TypedQuery<Long> tempQueryLong = mock(TypedQuery.class);
        mockTypedQueryLong = tempQueryLong;
        @SuppressWarnings("unchecked")
        TypedQuery<Integer> tempQueryInt = mock(TypedQuery.class);
        mockTypedQueryInt = tempQueryInt;
        mockQueryGeneric = mock(Query.class);

        // The DAO is built before any stub exists, so its constructor must not call the factory.
        // Such a call would be recorded and break the verifyNoInteractions checks in the
        // null-input tests. The stubbing calls below are not counted as interactions.
        spielerDao = new SpielerEntityImpl(mockEmf);

        when(mockEmf.isOpen()).thenReturn(true);
        when(mockEmf.createEntityManager()).thenReturn(mockEm);
        when(mockEm.isOpen()).thenReturn(true);
        when(mockEm.getTransaction()).thenReturn(mockTx);

        // Query strings are matched by substring, so the DAO's JPQL must keep this alias and
        // wording. Any createQuery call that matches no stub gets null from the mock and fails
        // with a NullPointerException inside the DAO.
        when(mockEm.createQuery(contains("SELECT se FROM SpielerEntity se WHERE se.id"), eq(SpielerEntity.class)))
                .thenReturn(mockTypedQuerySpieler);
        when(mockEm.createQuery(contains("SELECT COUNT(se) FROM SpielerEntity se"), eq(Long.class)))
                .thenReturn(mockTypedQueryLong);
        // MIN and MAX both return the same Integer query mock, so a getSingleResult stub on it
        // serves whichever of getMaxId or getMinIdByGroup the test calls.
        when(mockEm.createQuery(contains("SELECT MIN(se.id) FROM SpielerEntity se"), eq(Integer.class)))
            .thenReturn(mockTypedQueryInt);
        when(mockEm.createQuery(contains("SELECT MAX(se.id) FROM SpielerEntity se"), eq(Integer.class)))
            .thenReturn(mockTypedQueryInt);

        // This is the single-argument createQuery overload, so deleteEntry must build its DELETE
        // as an untyped Query. A typed createQuery call for it would receive null.
        when(mockEm.createQuery(contains("DELETE FROM SpielerEntity se"))).thenReturn(mockQueryGeneric);
        // Matched exactly, since the by-id and by-nickname query strings start with this same
        // text. All three return the same mock, so tests tell them apart only through the verified
        // query string and parameters.
        when(mockEm.createQuery(eq("SELECT se FROM SpielerEntity se"), eq(SpielerEntity.class)))
                .thenReturn(mockTypedQuerySpieler);
        when(mockEm.createQuery(contains("WHERE se.nickname"), eq(SpielerEntity.class)))
                .thenReturn(mockTypedQuerySpieler);
    }


    /**
     * Testet die Methode {@link SpielerEntityImpl#createEntry()}.
     * Stellt sicher, dass die Methode eine nicht-null Instanz von {@link SpielerEntity} zurückgibt.
     */
    @Test
    public void testCreateEntry() {
        // Nothing is stubbed or verified for the factory here; only a non-null result is required.
        SpielerEntity entry = spielerDao.createEntry();
        assertNotNull(entry, "createEntry sollte eine non-null Instanz zurückgeben");
    }

    /**
     * Testet die Methode {@link SpielerEntityImpl#getEntryByID(Integer)} im Erfolgsfall.
     * Simuliert, dass ein {@link SpielerEntity} mit der angegebenen ID gefunden wird.
     * Überprüft, ob die Abfrage korrekt konstruiert wird, die ID als Parameter gesetzt wird,
     * das korrekte Ergebnis zurückgegeben wird und alle Ressourcen (EntityManager) freigegeben werden.
     * Verwendet Mockito, um das Verhalten von {@link javax.persistence.TypedQuery#getSingleResult()}
     * so zu konfigurieren, dass es ein erwartetes {@link SpielerEntity}-Objekt zurückgibt.
     */
    @Test
    public void testGetEntryByID_Success() {
        Integer testId = 1;
        SpielerEntity expectedEntity = new SpielerEntity();
        expectedEntity.setId(testId);
        when(mockTypedQuerySpieler.getSingleResult()).thenReturn(expectedEntity);

        SpielerEntity actualEntity = spielerDao.getEntryByID(testId);

        assertNotNull(actualEntity);
        assertEquals(testId.intValue(), actualEntity.getId());
        // Every DAO call opens its own EntityManager from the factory and closes it before
        // returning.
        verify(mockEmf).createEntityManager();
        // getEntryByID goes through a JPQL query with the named parameter "id", unlike
        // getEntryByIDOrNull, which uses EntityManager.find.
        verify(mockEm).createQuery(contains("WHERE se.id"), eq(SpielerEntity.class));
        verify(mockTypedQuerySpieler).setParameter("id", testId);
        // The by-id lookup uses getSingleResult, so "not found" arrives as NoResultException, not
        // as an empty list.
        verify(mockTypedQuerySpieler).getSingleResult();
        verify(mockEm).close();
    }

    /**
     * Testet die Methode {@link SpielerEntityImpl#getEntryByID(Integer)} in einem Fall, in dem die Entität nicht gefunden wird.
     * Simuliert, dass die Abfrage eine {@link NoResultException} auslöst,
     * wie es durch die Helfer-Methode intern behandelt wird.
     * Stellt sicher, dass in diesem Fall ein {@code null}-Wert zurückgegeben wird.
     * Verifiziert, dass die Abfrage aufgerufen und der EntityManager korrekt geschlossen wurde.
     */
    @Test
    public void testGetEntryByID_NotFound() {
        Integer testId = 99;
        // getEntryByID must turn NoResultException into null instead of letting it propagate.
        // Mockito creates the exception instance from the class.
        when(mockTypedQuerySpieler.getSingleResult()).thenThrow(NoResultException.class);

        SpielerEntity result = spielerDao.getEntryByID(testId);

        assertNull(result, "getEntryByID sollte null zurückgeben, wenn keine Entität gefunden wird (aufgrund des Exception-Handlings im Helper)");
        verify(mockEmf).createEntityManager();
        verify(mockEm).createQuery(contains("WHERE se.id"), eq(SpielerEntity.class));
        verify(mockTypedQuerySpieler).setParameter("id", testId);
        verify(mockTypedQuerySpieler).getSingleResult();
        // The manager is closed on the not-found path too, so closing must not depend on getting a
        // result.
        verify(mockEm).close();
    }

    /**
     * Testet die Methode {@link SpielerEntityImpl#getEntryByIDOrNull(int)} im Erfolgsfall.
     * Simuliert, dass ein {@link SpielerEntity} mit der angegebenen ID existiert.
     * Überprüft, ob die {@link EntityManager#find} Methode korrekt aufgerufen wird,
     * das korrekte Ergebnis zurückgegeben wird und alle Ressourcen (EntityManager) freigegeben werden.
     * Verwendet Mockito, um das Verhalten von {@link javax.persistence.EntityManager#find} so zu konfigurieren,
     * dass es ein vorbereitetes {@link SpielerEntity}-Objekt zurückgibt.
     * */
    @Test
    public void testGetEntryByIDOrNull_Found() {
        int testId = 5;
        SpielerEntity expectedEntity = new SpielerEntity();
        expectedEntity.setId(testId);
        // testId is autoboxed to Integer here and in the DAO call. The stub matches by equals, so
        // the same value must reach find unchanged.
        when(mockEm.find(SpielerEntity.class, testId)).thenReturn(expectedEntity);

        SpielerEntity result = spielerDao.getEntryByIDOrNull(testId);

        assertNotNull(result);
        assertEquals(testId, result.getId());
        verify(mockEmf).createEntityManager();
        verify(mockEm).find(SpielerEntity.class, testId);
        verify(mockEm).close();
    }

    /**
     * Testet die Methode {@link SpielerEntityImpl#getEntryByIDOrNull(int)} wenn keine Entität gefunden wird.
     * Simuliert, dass die {@link EntityManager#find} Methode null zurückgibt.
     * Stellt sicher, dass in diesem Fall null zurückgegeben wird
     * und alle Ressourcen (EntityManager) freigegeben werden.
     */
    @Test
    public void testGetEntryByIDOrNull_NotFound() {
        // A negative id is passed to find as is; no range check is expected before the lookup.
        int testId = -1;
        when(mockEm.find(SpielerEntity.class, testId)).thenReturn(null);

        SpielerEntity result = spielerDao.getEntryByIDOrNull(testId);

        assertNull(result);
        verify(mockEmf).createEntityManager();
        verify(mockEm).find(SpielerEntity.class, testId);
        verify(mockEm).close();
    }


    /**
     * Testet die Methode {@link SpielerEntityImpl#merge(SpielerEntity)} im Erfolgsfall.
     * Simuliert das erfolgreiche Zusammenführen eines Entitätsobjekts.
     * Überprüft, ob eine Transaktion korrekt gestartet wird, die {@link EntityManager#merge} Methode aufgerufen wird,
     * die Transaktion erfolgreich committet wird, das zusammengeführte Ergebnis zurückgegeben wird
     * und alle Ressourcen (Transaktion und EntityManager) korrekt freigegeben werden.
     * Verwendet Mockito, um das Verhalten von {@link javax.persistence.EntityManager#merge} so zu konfigurieren,
     * dass es ein vorbereitetes {@link SpielerEntity}-Objekt zurückgibt.
     */
    @Test
    public void testMerge_Success() {
        SpielerEntity entryToMerge = new SpielerEntity();
        entryToMerge.setId(1);

        SpielerEntity mergedEntity = new SpielerEntity();
        mergedEntity.setId(1);

        when(mockEm.merge(entryToMerge)).thenReturn(mergedEntity);

        SpielerEntity result = spielerDao.merge(entryToMerge);

        assertNotNull(result);
        // Both entities carry id 1, so this check compares ids only, not which instance was
        // returned.
        assertEquals(mergedEntity.getId(), result.getId());
        verify(mockEmf).createEntityManager();
        verify(mockEm).getTransaction();
        verify(mockTx).begin();
        verify(mockEm).merge(entryToMerge);
        verify(mockTx).commit();
        // On success rollback must never be called, even though isActive is not stubbed here.
        verify(mockTx, never()).rollback();
        verify(mockEm).close();
    }

    /**
     * Testet die Methode {@link SpielerEntityImpl#merge(SpielerEntity)}, wenn eine Ausnahme auftritt.
     * Simuliert einen Fehler während des Zusammenführens.
     * Überprüft, ob die Ausnahme erneut geworfen wird, ob die Transaktion zurückgerollt wird
     * und ob alle Ressourcen korrekt freigegeben werden.
     * Verwendet Mockito, um das Verhalten von {@link javax.persistence.EntityManager#merge} so zu konfigurieren,
     * dass es eine {@link RuntimeException} wirft.
     */
    @Test
    public void testMerge_ThrowsException() {
        SpielerEntity entryToMerge = new SpielerEntity();
        RuntimeException dbException = new RuntimeException("Merge Fehler");
        when(mockEm.merge(entryToMerge)).thenThrow(dbException);
        // Without this stub isActive returns false, and rollback would not be expected. The test
        // requires exactly one isActive check before the rollback.
        when(mockTx.isActive()).thenReturn(true); // Simuliere, dass die Transaktion aktiv ist und zurückgerollt werden muss

        RuntimeException thrown = assertThrows(RuntimeException.class, () -> spielerDao.merge(entryToMerge));
        // The same instance must come back, so merge rethrows the original exception instead of
        // wrapping it.
        assertEquals(dbException, thrown);

        verify(mockEmf).createEntityManager();
        verify(mockEm).getTransaction();
        verify(mockTx).begin();
        verify(mockEm).merge(entryToMerge);
        // A failing merge must not reach commit.
        verify(mockTx, never()).commit();
        verify(mockTx).isActive();
        verify(mockTx).rollback();
        // The manager is still closed while the exception propagates out of merge.
        verify(mockEm).close();
    }

    /**
     * Testet die Methode {@link SpielerEntityImpl#getMaxId()}.
     * Simuliert, dass die maximale ID in der Datenbank z.B. 123 ist.
     * Überprüft, ob die Abfrage korrekt ausgeführt und die maximale ID zurückgegeben wird,
     * und ob alle Ressourcen (EntityManager) korrekt freigegeben werden.
     * Verwendet Mockito, um das Verhalten von {@link javax.persistence.TypedQuery#getSingleResult()}
     * so zu konfigurieren, dass es die erwartete maximale ID zurückgibt.
     */
    @Test
    public void testGetMaxId_Success() {
        Integer expectedMaxId = 123;
        when(mockTypedQueryInt.getSingleResult()).thenReturn(expectedMaxId);

        Integer actualMaxId = spielerDao.getMaxId();

        assertEquals(expectedMaxId, actualMaxId);
        verify(mockEmf).createEntityManager();
        verify(mockEm).createQuery(contains("SELECT MAX(se.id)"), eq(Integer.class));
        verify(mockTypedQueryInt).getSingleResult();
        verify(mockEm).close();
    }

    /**
     * Testet die Methode {@link SpielerEntityImpl#getMaxId()}, wenn die Datenbank leer ist.
     * Simuliert, dass {@link javax.persistence.TypedQuery#getSingleResult()} null zurückgibt
     * (was beim Aggregieren mit {@code MAX()} bei leeren Tabellen üblich ist).
     * Stellt sicher, dass die Methode 0 zurückgibt und die Ressourcen korrekt freigegeben werden.
     */
    @Test
    public void testGetMaxId_NoEntries() {
        when(mockTypedQueryInt.getSingleResult()).thenReturn(null);

        Integer actualMaxId = spielerDao.getMaxId();

        // The 0 is boxed to Integer and compared by equals. A null MAX over an empty table must
        // therefore come back as 0, not as null.
        assertEquals(0, actualMaxId);
        verify(mockEmf).createEntityManager();
        verify(mockEm).createQuery(contains("SELECT MAX(se.id)"), eq(Integer.class));
        verify(mockTypedQueryInt).getSingleResult();
        verify(mockEm).close();
    }

    /**
     * Testet die Methode {@link SpielerEntityImpl#getMaxId()}, wenn eine {@link NoResultException} auftritt.
     * Simuliert, dass {@link javax.persistence.TypedQuery#getSingleResult()} eine {@link NoResultException} wirft.
     * Überprüft, ob die Methode 0 zurückgibt und die Ressourcen korrekt freigegeben werden.
     */
    @Test
    public void testGetMaxId_NoResultException() {
        when(mockTypedQueryInt.getSingleResult()).thenThrow(NoResultException.class);

        Integer actualMaxId = spielerDao.getMaxId();

        // Both a null MAX and a NoResultException end as 0, so callers cannot tell them apart from
        // a real maximum id of 0.
        assertEquals(0, actualMaxId);
        verify(mockEmf).createEntityManager();
        verify(mockEm).createQuery(contains("SELECT MAX(se.id)"), eq(Integer.class));
        verify(mockTypedQueryInt).getSingleResult();
        verify(mockEm).close();
    }


    /**
     * Testet die Methode {@link SpielerEntityImpl#deleteEntry(Integer)} im Erfolgsfall mit einem Spieler.
     * Simuliert, dass {@link javax.persistence.Query#executeUpdate()} eine {@code Integer} von 1 zurückgibt,
     * was darauf hinweist, dass ein Spieler gelöscht wurde.
     * Überprüft, ob die Löschtransaktion korrekt ausgeführt wird und ob alle Ressourcen
     * (Transaktion und EntityManager) ordnungsgemäß freigegeben werden.
     */
    @Test
    public void testDeleteEntry_Success() {
        Integer testId = 5;
        int expectedDeletedCount = 1;
        when(mockQueryGeneric.executeUpdate()).thenReturn(expectedDeletedCount);

        Integer actualDeletedCount = spielerDao.deleteEntry(testId);

        // The update count from executeUpdate is returned unchanged, e.g. 1 for one deleted row.
        assertEquals(expectedDeletedCount, actualDeletedCount);
        verify(mockEmf).createEntityManager();
        verify(mockEm).getTransaction();
        verify(mockTx).begin();
        verify(mockEm).createQuery(contains("DELETE FROM SpielerEntity se"));
        verify(mockQueryGeneric).setParameter("id", testId);
        verify(mockQueryGeneric).executeUpdate();
        verify(mockTx).commit();
        verify(mockTx, never()).rollback();
        verify(mockEm).close();
    }

    /**
     * Testet die Methode {@link SpielerEntityImpl#deleteEntry(Integer)}, wenn kein Spieler gelöscht wird.
     * Simuliert, dass
     * {@link javax.persistence.Query#executeUpdate()} eine {@code Integer} von 0 zurückgibt, was darauf hinweist,
     * dass kein Spieler mit der angegebenen ID gefunden oder gelöscht wurde.
     * Stellt sicher, dass dieser Fall keine Ausnahme auslöst, die Transaktion abgeschlossen wird und die Ressourcen
     * (Transaktion und EntityManager) korrekt freigegeben werden.
     * Die Methode sollte 0 zurückgeben.
     */
    @Test
    public void testDeleteEntry_NotFound() {
        Integer testId = 99;
        // Zero deleted rows is not an error: the transaction still commits and nothing is rolled
        // back.
        int expectedDeletedCount = 0;
        when(mockQueryGeneric.executeUpdate()).thenReturn(expectedDeletedCount);

        Integer actualDeletedCount = spielerDao.deleteEntry(testId);

        assertEquals(expectedDeletedCount, actualDeletedCount);
        verify(mockEmf).createEntityManager();
        verify(mockEm).getTransaction();
        verify(mockTx).begin();
        verify(mockEm).createQuery(contains("DELETE FROM SpielerEntity se"));
        verify(mockQueryGeneric).setParameter("id", testId);
        verify(mockQueryGeneric).executeUpdate();
        verify(mockTx).commit();
        verify(mockTx, never()).rollback();
        verify(mockEm).close();
    }

    /**
     * Testet die Methode {@link SpielerEntityImpl#deleteEntry(Integer)}, wenn eine Ausnahme auftritt.
     * Simuliert einen Fehler während des {@code executeUpdate}-Aufrufs für das Löschen.
     * Überprüft, ob die Ausnahme erneut geworfen wird, ob die Transaktion zurückgerollt wird
     * und ob alle Ressourcen korrekt freigegeben werden.
     * Verwendet Mockito, um das Verhalten von {@link javax.persistence.Query#executeUpdate()} so zu konfigurieren,
     * dass es eine {@link RuntimeException} wirft.
     */
    @Test
    public void testDeleteEntry_ThrowsException() {
        Integer testId = 5;
        RuntimeException dbException = new RuntimeException("Delete Fehler");
        when(mockQueryGeneric.executeUpdate()).thenThrow(dbException);
        when(mockTx.isActive()).thenReturn(true);

        RuntimeException thrown = assertThrows(RuntimeException.class, () -> spielerDao.deleteEntry(testId));
        assertEquals(dbException, thrown);

        verify(mockEmf).createEntityManager();
        verify(mockEm).getTransaction();
        verify(mockTx).begin();
        verify(mockEm).createQuery(contains("DELETE FROM SpielerEntity se"));
        verify(mockQueryGeneric).setParameter("id", testId);
        verify(mockQueryGeneric).executeUpdate();
        // On failure commit is skipped entirely, and the exception reaches the caller only after
        // rollback and close.
        verify(mockTx, never()).commit();
        verify(mockTx).isActive();
        verify(mockTx).rollback();
        verify(mockEm).close();
    }


    /**
     * Testet die Methode {@link SpielerEntityImpl#getMinIdByGroup(int)} im Erfolgsfall.
     * Simuliert, dass die kleinste ID einer Gruppe mit dem Bezeichner 1 10 ist.
     * Überprüft, ob die Abfrage korrekt ausgeführt, der Parameter gesetzt und die minimale ID zurückgegeben wird,
     * sowie ob alle Ressourcen (EntityManager) korrekt freigegeben werden.
     * Verwendet Mockito, um das Verhalten von {@link javax.persistence.TypedQuery#getSingleResult()}
     * so zu konfigurieren, dass es die erwartete minimale ID zurückgibt.
     */
    @Test
    public void testGetMinIdByGroup_Success() {
        int testGroup = 1;
        Integer expectedMinId = 10;
        when(mockTypedQueryInt.getSingleResult()).thenReturn(expectedMinId);

        int actualMinId = spielerDao.getMinIdByGroup(testGroup);

        assertEquals(expectedMinId.intValue(), actualMinId);
        verify(mockEmf).createEntityManager();
        verify(mockEm).createQuery(contains("SELECT MIN(se.id) FROM SpielerEntity se WHERE se.fkSpielgruppe"), eq(Integer.class));
        // The named parameter is "groupIdentifier"; the JPQL text and setParameter must use the
        // same name.
        verify(mockTypedQueryInt).setParameter("groupIdentifier", testGroup);
        verify(mockTypedQueryInt).getSingleResult();
        verify(mockEm).close();
    }

    /**
     * Testet die Methode {@link SpielerEntityImpl#getMinIdByGroup(int)}, wenn keine Spieler
     * für die angegebene Gruppe gefunden werden.
     * Simuliert, dass {@link javax.persistence.TypedQuery#getSingleResult()}eine {@link NoResultException} wirft.
     * Stellt sicher, dass die Methode 0 zurückgibt und die Ressourcen korrekt freigegeben werden.
     */
    @Test
    public void testGetMinIdByGroup_NotFound() { // No spieli in group, result is NoResultException, convert to 0
        int testGroup = 99;
        // NoResultException for an empty group maps to 0 as well.
        when(mockTypedQueryInt.getSingleResult()).thenThrow(NoResultException.class);

        int actualMinId = spielerDao.getMinIdByGroup(testGroup);

        assertEquals(0, actualMinId);
         verify(mockEmf).createEntityManager();
        verify(mockEm).createQuery(contains("SELECT MIN(se.id) FROM SpielerEntity se WHERE se.fkSpielgruppe"), eq(Integer.class));
        verify(mockTypedQueryInt).setParameter("groupIdentifier", testGroup);
        verify(mockTypedQueryInt).getSingleResult();
        verify(mockEm).close();
    }

    /**
     * Testet die Methode {@link SpielerEntityImpl#getMinIdByGroup(int)}, wenn {@link javax.persistence.TypedQuery#getSingleResult()}
     * null zurückgibt (z.B. MIN über leere Gruppe).
     * Stellt sicher, dass die Methode 0 zurückgibt und die Ressourcen korrekt freigegeben werden.
     */
    @Test
    public void testGetMinIdByGroup_ReturnsNull() { // getSingleResult might return null instead of throwing NoResultException if the group has no entries
        int testGroup = 2;
        // MIN over no rows yields null rather than throwing. getMinIdByGroup returns a primitive
        // int, so it must map null to 0 before unboxing.
        when(mockTypedQueryInt.getSingleResult()).thenReturn(null);

        int actualMinId = spielerDao.getMinIdByGroup(testGroup);
        assertEquals(0, actualMinId);
        verify(mockEmf).createEntityManager();
        verify(mockEm).createQuery(contains("SELECT MIN(se.id) FROM SpielerEntity se WHERE se.fkSpielgruppe"), eq(Integer.class));
        verify(mockTypedQueryInt).setParameter("groupIdentifier", testGroup);
        verify(mockTypedQueryInt).getSingleResult();
        verify(mockEm).close();
    }


    /**
     * Testet die Methode {@link SpielerEntityImpl#getEntryCountByGroup(int)} im Erfolgsfall.
     * Simuliert, dass 5 Einträge für die Gruppe mit dem Bezeichner 1 aufgelistet werden.
     * Überprüft, ob die Anzahlabfrage korrekt ausgeführt, der Parameter gesetzt und die Anzahl zurückgegeben wird,
     * sowie ob alle Ressourcen (EntityManager) korrekt freigegeben werden.
     * Verwendet Mockito, um das Verhalten von {@link javax.persistence.TypedQuery#getSingleResult()} in Bezug auf Long
     * so zu konfigurieren, dass es die erwartete Anzahl zurückgibt.
     */
    @Test
    public void testGetEntryCountByGroup_Success() {
        int testGroup = 1;
        Long expectedCount = 5L;
        when(mockTypedQueryLong.getSingleResult()).thenReturn(expectedCount);

        // getEntryCountByGroup returns the COUNT for the group as a Long, e.g. 5, rather than entities.
        Long actualCount = spielerDao.getEntryCountByGroup(testGroup);

        assertEquals(expectedCount, actualCount);
        verify(mockEmf).createEntityManager();
        verify(mockEm).createQuery(contains("SELECT COUNT(se) FROM SpielerEntity se WHERE se.fkSpielgruppe"), eq(Long.class));
        verify(mockTypedQueryLong).setParameter("groupIdentifier", testGroup);
        verify(mockTypedQueryLong).getSingleResult();
        verify(mockEm).close();
    }

    /**
     * Testet die Methode {@link SpielerEntityImpl#getEntryCountByGroup(int)}, wenn keine Spieler für die angegebene Gruppe existieren.
     * Simuliert, dass {@link javax.persistence.TypedQuery#getSingleResult()} 0 zurückgibt.
     * Stellt sicher, dass die Methode 0 zurückgibt und die Ressourcen korrekt freigegeben werden.
     */
    @Test
    public void testGetEntryCountByGroup_NotFound() { // No spieli in group, result is 0
        int testGroup = 99;
        Long expectedCount = 0L;
        // An empty group gives a count of 0 from the query itself, so no exception mapping is
        // involved here.
        when(mockTypedQueryLong.getSingleResult()).thenReturn(expectedCount);

        Long actualCount = spielerDao.getEntryCountByGroup(testGroup);

        assertEquals(expectedCount, actualCount);
        verify(mockEmf).createEntityManager();
        verify(mockEm).createQuery(contains("SELECT COUNT(se) FROM SpielerEntity se WHERE se.fkSpielgruppe"), eq(Long.class));
        verify(mockTypedQueryLong).setParameter("groupIdentifier", testGroup);
        verify(mockTypedQueryLong).getSingleResult();
        verify(mockEm).close();
    }


    /**
     * Testet die Methode {@link SpielerEntityImpl#getAllEntries()} im Erfolgsfall.
     * Simuliert, dass eine Liste von Spielerentitäten zurückgegeben wird.
     * Überprüft, ob die Abfrage korrekt konstruiert wird, die {@link javax.persistence.TypedQuery#getResultList()}
     * Methode aufgerufen wird, die Ergebnisliste zurückgegeben wird und alle Ressourcen (EntityManager) freigegeben werden.
     * Verwendet Mockito, um das Verhalten von {@link javax.persistence.TypedQuery#getResultList()} so zu konfigurieren,
     * dass es eine vorbereitete Liste von SpielerEntity-Objekten zurückgibt.
     */
    @Test
    public void testGetAllEntries_Success() {
        SpielerEntity entry1 = new SpielerEntity(); entry1.setId(1);
        SpielerEntity entry2 = new SpielerEntity(); entry2.setId(2);
        List<SpielerEntity> expectedList = Arrays.asList(entry1, entry2);
        when(mockTypedQuerySpieler.getResultList()).thenReturn(expectedList);

        List<SpielerEntity> result = spielerDao.getAllEntries();

        assertNotNull(result);
        assertEquals(2, result.size());
        // List equality is positional, so the DAO must keep the order in which the query returned
        // the rows.
        assertEquals(expectedList, result);
        verify(mockEmf).createEntityManager();
        verify(mockEm).createQuery(eq("SELECT se FROM SpielerEntity se"), eq(SpielerEntity.class));
        verify(mockTypedQuerySpieler).getResultList();
        verify(mockEm).close();
    }

    /**
     * Testet die Methode {@link SpielerEntityImpl#getAllEntries()} in dem Fall, in dem keine Spieler
     * in der Datenbank existieren.
     * Simuliert, dass {@link javax.persistence.TypedQuery#getResultList()} eine leere Liste zurückgibt.
     * Stellt sicher, dass eine nicht-null, leere Liste zurückgegeben wird und die Ressourcen korrekt freigegeben werden.
     */
    @Test
    public void testGetAllEntries_Empty() {
        // An empty result is passed through as a non-null empty list, not as null.
        List<SpielerEntity> expectedList = Collections.emptyList();
        when(mockTypedQuerySpieler.getResultList()).thenReturn(expectedList);

        List<SpielerEntity> result = spielerDao.getAllEntries();

        assertNotNull(result);
        assertTrue(result.isEmpty());
        verify(mockEmf).createEntityManager();
        verify(mockEm).createQuery(eq("SELECT se FROM SpielerEntity se"), eq(SpielerEntity.class));
        verify(mockTypedQuerySpieler).getResultList();
        verify(mockEm).close();
    }

    // --- Tests for persist(Object) ---

    /**
     * Testet die Methode {@link SpielerEntityImpl#persist(Object)} für einen neuen SpielerEntity (bei dem die ID standardmäßig 0 ist).
     * Überprüft, ob {@link EntityManager#persist} aufgerufen wird,
     * {@link EntityManager#merge} nicht aufgerufen wird,
     * die Transaktion korrekt ausgeführt wird und alle Ressourcen freigegeben werden.
     */
    @Test
    public void testPersist_NewEntry() {
        // Given, When
        SpielerEntity newEntry = new SpielerEntity();
        // persist chooses its path from the id: 0 leads to EntityManager.persist, any other value,
        // such as 42 in the next test, leads to merge.
        newEntry.setId(0); // Assuming 0 is default/unsaved state for test SpielerEntity
        spielerDao.persist(newEntry);

        // Then
        verify(mockEmf).createEntityManager();
        verify(mockEm).getTransaction();
        verify(mockTx).begin();
        verify(mockEm).persist(newEntry);
        // A new entry must not go through merge as well as persist.
        verify(mockEm, never()).merge(any());
        verify(mockTx).commit();
        verify(mockTx, never()).rollback();
        verify(mockEm).close();
    }

    /**
     * Testet die Methode {@link SpielerEntityImpl#persist(Object)} für einen vorhandenen (zu speichernden) SpielerEntity.
     * Simuliert ein bestehendes Objekt mit einer ID ungleich 0.
     * Überprüft, ob {@link EntityManager#merge} aufgerufen wird,
     * {@link EntityManager#persist} nicht aufgerufen wird,
     * die Transaktion korrekt ausgeführt wird und alle Ressourcen freigegeben werden.
     */
    @Test
    public void testPersist_ExistingEntry() {
        // Given
        SpielerEntity existingEntry = new SpielerEntity();
        existingEntry.setId(42); // A non-zero ID marks an existing entry
        SpielerEntity mergedEntity = new SpielerEntity();
        // merge is stubbed to return an object; the return value of persist itself is not
        // examined.
        when(mockEm.merge(existingEntry)).thenReturn(mergedEntity);

        // When
        spielerDao.persist(existingEntry);

        // Then
        verify(mockEmf).createEntityManager();
        verify(mockEm).getTransaction();
        verify(mockTx).begin();
        // An existing entry must not be persisted a second time.
        verify(mockEm, never()).persist(any());
        verify(mockEm).merge(existingEntry);
        verify(mockTx).commit();
        verify(mockTx, never()).rollback();
        verify(mockEm).close();
    }

    /**
     * Testet die Methode {@link SpielerEntityImpl#persist(Object)} mit einem {@code null}-Objekt.
     * Stellt sicher, dass Interaktionen mit EntityManagerFactory, EntityManager und Transaction vermieden werden.
     */
    @Test
    public void testPersist_NullObject() {
        // When
        spielerDao.persist(null);
        

        // Then
        verifyNoInteractions(mockEmf); // null is rejected before the EntityManagerFactory is used
        // A null argument returns before a manager or transaction is opened, so there is also no
        // close, commit or rollback.
        verifyNoInteractions(mockEm);
        verifyNoInteractions(mockTx);
    }

    // --- Tests for getEntryByNick(String) ---

    /**
     * Tests method {@link SpielerEntityImpl#getEntryByNick(String)}.
     * Simulates that exactly one player with the given nickname is returned.
     * Checks whether the correct query is executed with the nickname and a singular result is returned.
     */
    @Test
    public void testGetEntryByNick_Found() {
        // Given
        String testNick = "TestNick";
        SpielerEntity expectedEntity = new SpielerEntity();
        expectedEntity.setNickname(testNick);
        // getEntryByNick reads getResultList rather than getSingleResult, so duplicate nicknames
        // yield one entity instead of a NonUniqueResultException.
        when(mockTypedQuerySpieler.getResultList()).thenReturn(Arrays.asList(expectedEntity));

        // When
        SpielerEntity result = spielerDao.getEntryByNick(testNick);

        // Then
        assertNotNull(result);
        assertEquals(testNick, result.getNickname());
        verify(mockEmf).createEntityManager();
        verify(mockEm).createQuery(contains("WHERE se.nickname"), eq(SpielerEntity.class));
        verify(mockTypedQuerySpieler).setParameter("nickname", testNick);
        verify(mockTypedQuerySpieler).getResultList();
        verify(mockEm).close();
    }

    /**
     * Tests method {@link SpielerEntityImpl#getEntryByNick(String)}.
     * Simulates that no player with the given nickname is found.
     * Checks whether {@code null} is returned and all resources are released.
     */
    @Test
    public void testGetEntryByNick_NotFound() {
        // Given
        String testNick = "NotFoundNick";
        // An empty result list maps to null rather than throwing.
        when(mockTypedQuerySpieler.getResultList()).thenReturn(Collections.emptyList());

        // When
        SpielerEntity result = spielerDao.getEntryByNick(testNick);

        // Then
        assertNull(result);
        verify(mockEmf).createEntityManager();
        verify(mockEm).createQuery(contains("WHERE se.nickname"), eq(SpielerEntity.class));
        verify(mockTypedQuerySpieler).setParameter("nickname", testNick);
        verify(mockTypedQuerySpieler).getResultList();
        verify(mockEm).close();
    }

    /**
     * Tests method {@link SpielerEntityImpl#getEntryByNick(String)}.
     * Simulates that multiple players with the same nickname are found.
     * Checks whether the first Player is returned.
     */
    @Test
    public void testGetEntryByNick_MultipleFound() { // Should return the first one
        // Given
        String testNick = "DuplicateNick";
        SpielerEntity entity1 = new SpielerEntity(); entity1.setId(1); entity1.setNickname(testNick);
        SpielerEntity entity2 = new SpielerEntity(); entity2.setId(2); entity2.setNickname(testNick);
        when(mockTypedQuerySpieler.getResultList()).thenReturn(Arrays.asList(entity1, entity2));

        // When
        SpielerEntity result = spielerDao.getEntryByNick(testNick);

        // Then
        assertNotNull(result);
        // The position in the result list decides which duplicate is returned; here the entity
        // with id 1 comes first.
        assertEquals(entity1.getId(), result.getId()); // Verify it returned the first one
        verify(mockEmf).createEntityManager();
        verify(mockEm).createQuery(contains("WHERE se.nickname"), eq(SpielerEntity.class));
        verify(mockTypedQuerySpieler).setParameter("nickname", testNick);
        verify(mockTypedQuerySpieler).getResultList();
        verify(mockEm).close();
    }

    /**
     * Testet die Methode {@link SpielerEntityImpl#getEntryByNick(String)} mit einem {@code null}-Spitznamen.
     * Stellt sicher, dass in diesem Fall Interaktionen mit der EntityManager Factory vermieden werden.
     */
    @Test
    public void testGetEntryByNick_NullNickname() {
        // When
        SpielerEntity result = spielerDao.getEntryByNick(null);

        // Then
        assertNull(result);
        // Null is rejected before the factory is touched, so no manager is created or closed.
        verifyNoInteractions(mockEmf);
    }

    /**
     * Testet die Methode {@link SpielerEntityImpl#getEntryByNick(String)} mit einem leeren Spitznamen (nur Leerzeichen).
     * Stellt sicher, dass in diesem Fall Interaktionen mit der EntityManager Factory vermieden werden.
     */
    @Test
    public void testGetEntryByNick_EmptyNickname() {
        // When
        SpielerEntity result = spielerDao.getEntryByNick("  ");

        // Then
        assertNull(result);
        // Blank input, not only null, is rejected before any EntityManager is opened, and null is
        // returned.
        verifyNoInteractions(mockEmf);
    }
}
