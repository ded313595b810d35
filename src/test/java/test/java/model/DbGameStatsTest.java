/*
 * Tests the DbGameStats singleton with its DAOs and entity manager factory replaced by Mockito
 * mocks through setters. Because every test shares the one instance, setUp injects fresh mocks and
 * resets the game session to null before each test. The tests cover file-name splitting, the
 * session getter and setter, and name lookup by nickname with its fallback to "Unbekannt". They
 * also cover reading stored file names through a native query, saving a sheet as a session whose
 * row count changed, and inserting one session row straight through the DAO, including how each
 * reacts to nulls and exceptions.
 */
package test.java.model;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;
import javax.persistence.EntityTransaction;
import javax.persistence.Query;

import model.DbGameStats;
import model.sqlite.SessiontableEntity;
import model.sqlite.SessiontableEntityImpl;
import model.sqlite.SpielerEntity;
import model.sqlite.SpielerEntityImpl;

import org.junit.jupiter.api.Assertions;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.mockito.Mockito;

public class DbGameStatsTest {

    private DbGameStats dbGameStats;

    private SpielerEntityImpl mockSpielerDAO;
    private EntityManagerFactory mockEmf;
    private EntityManager mockEm;
    private Query mockQuery;
    private EntityTransaction mockTransaction;
    private SessiontableEntityImpl mockSessionDAO;

    @BeforeEach
    public void setUp() {
        // 1. Mocks instanziieren (keine @Mock Annotationen nutzen)
        mockSpielerDAO = Mockito.mock(SpielerEntityImpl.class);
        mockEmf = Mockito.mock(EntityManagerFactory.class);
        mockEm = Mockito.mock(EntityManager.class);
        mockQuery = Mockito.mock(Query.class);
        mockTransaction = Mockito.mock(EntityTransaction.class);
        mockSessionDAO = Mockito.mock(SessiontableEntityImpl.class);

        // 2. Eine reale Instanz holen (via Singleton getInstance)
        dbGameStats = DbGameStats.getInstance();

        // 3. Mocks in die reale Instanz injizieren. The program's background thread, started when
        // DbGameStats loads, may use the same factory too, so calls on it are verified atLeastOnce.
        dbGameStats.setSpielerEntityDAO(mockSpielerDAO);
        // Setters act on the shared instance, so whatever a test swaps in, such as the null DAO in
        // testInsertSessionData_NullDao, stays until the next setUp replaces it.
        dbGameStats.setEntityManagerFactory(mockEmf);
        dbGameStats.setSessiontableEntityDAO(mockSessionDAO);

        // --- Standard-Verhalten Mocks definieren ---
        // Diese werden von Tests genutzt, die sie benötigen.
        Mockito.when(mockEmf.isOpen()).thenReturn(true);
        Mockito.when(mockEmf.createEntityManager()).thenReturn(mockEm);
        Mockito.when(mockEm.isOpen()).thenReturn(true);
        Mockito.when(mockEm.createNativeQuery(Mockito.anyString())).thenReturn(mockQuery);
        // The transaction mock is handed out here, but only the insert tests check it, and they
        // expect it untouched.
        Mockito.when(mockEm.getTransaction()).thenReturn(mockTransaction);

        // Direkt den Zustand der realen Instanz zurücksetzen.
        dbGameStats.setGameSession(null);
    }

    @Test
    public void testSingletonInstance() { // JUnit 5 @Test
        // Two calls return the same object; the other tests rely on this, since setUp's mocks go
        // into that one instance.
        DbGameStats instance1 = DbGameStats.getInstance();
        DbGameStats instance2 = DbGameStats.getInstance();
        Assertions.assertNotNull(instance1); // JUnit 5 Assert
        Assertions.assertSame(instance1, instance2); // JUnit 5 Assert
    }

    @Test
    public void testSplitFileName() { // JUnit 5 @Test
        // Windows and Unix separators are both expected to split the path, leaving the part after
        // the last separator; a name without a separator comes back unchanged.
        Assertions.assertEquals("MyFile.txt", dbGameStats.splitFileName("C:\\Users\\Alex\\Documents\\MyFile.txt"));
        Assertions.assertEquals("MyFile.txt", dbGameStats.splitFileName("/home/user/docs/MyFile.txt"));
        Assertions.assertEquals("JustAFile.log", dbGameStats.splitFileName("JustAFile.log"));
        // Null yields the fixed text "kein Dateiname vorhanden", while an empty string stays
        // empty.
        Assertions.assertEquals("kein Dateiname vorhanden", dbGameStats.splitFileName(null));
        Assertions.assertEquals("", dbGameStats.splitFileName(""));
        // A trailing backslash does not give an empty result: the last directory name, Alex, is
        // expected.
        Assertions.assertEquals("Alex", dbGameStats.splitFileName("C:\\Users\\Alex\\"));
    }

    @Test
    public void testGetSetGameSession() { // JUnit 5 @Test
        // Methoden direkt auf der realen Instanz aufrufen
        Assertions.assertNull(dbGameStats.getGameSession());
        // The session starts null here only because setUp reset it; the singleton would otherwise
        // carry the value from an earlier test.
        String testSession = "MeineTestSession_123";
        dbGameStats.setGameSession(testSession);
        Assertions.assertEquals(testSession, dbGameStats.getGameSession());

        dbGameStats.setGameSession(null);
        Assertions.assertNull(dbGameStats.getGameSession());

        dbGameStats.setGameSession(""); // Testet leeren String
        // An empty session is kept as empty, not turned into null.
        Assertions.assertEquals("", dbGameStats.getGameSession());
    }

    @Test
    public void testGetPlayerByNickName_Found() { // JUnit 5 @Test
        String nickName = "maxi";
        SpielerEntity mockSpieler = new SpielerEntity();
        mockSpieler.setVorname("Max");
        mockSpieler.setName("Mustermann");
        Mockito.when(mockSpielerDAO.getEntryByNick(nickName)).thenReturn(mockSpieler);

        String result = dbGameStats.getPlayerByNickName(1, nickName);

        // First and last name are joined with one space, Vorname first.
        Assertions.assertEquals("Max Mustermann", result); // JUnit 5 Assert (Parameterreihenfolge beachten!)
        Mockito.verify(mockSpielerDAO).getEntryByNick(nickName);
    }

    @Test
    public void testGetPlayerByNickName_NotFound_ThrowsNPE() { // JUnit 5 @Test
        String nickName = "unbekannt";
        Mockito.when(mockSpielerDAO.getEntryByNick(nickName)).thenThrow(new NullPointerException("Spieler nicht gefunden"));
        // A NullPointerException from the DAO is caught and turned into the fallback name instead
        // of reaching the caller.
        String result = dbGameStats.getPlayerByNickName(1, nickName);
        Assertions.assertEquals("Unbekannt", result);
        Mockito.verify(mockSpielerDAO).getEntryByNick(nickName);
    }

    @Test
    public void testGetPlayerByNickName_NotFound_ReturnsNull() { // JUnit 5 @Test
        String nickName = "gibtnull";
        Mockito.when(mockSpielerDAO.getEntryByNick(nickName)).thenReturn(null);
        // A missing entry gives the same fallback as a failing lookup.
        String result = dbGameStats.getPlayerByNickName(1, nickName);
        Assertions.assertEquals("Unbekannt", result);
        Mockito.verify(mockSpielerDAO).getEntryByNick(nickName);
    }

    @Test
    public void testGetPlayerByNickName_Found_NullVorname() { // JUnit 5 @Test
        String nickName = "noVorname";
        SpielerEntity mockSpieler = new SpielerEntity();
        mockSpieler.setVorname(null);
        mockSpieler.setName("Nachname");
        Mockito.when(mockSpielerDAO.getEntryByNick(nickName)).thenReturn(mockSpieler);
        String result = dbGameStats.getPlayerByNickName(1, nickName);
        // With one part null only the other part is returned, without a leading or trailing space.
        Assertions.assertEquals("Nachname", result);
        Mockito.verify(mockSpielerDAO).getEntryByNick(nickName);
    }

    @Test
    public void testGetPlayerByNickName_Found_NullName() { // JUnit 5 @Test
        String nickName = "noName";
        SpielerEntity mockSpieler = new SpielerEntity();
        mockSpieler.setVorname("Vorname");
        mockSpieler.setName(null);
        Mockito.when(mockSpielerDAO.getEntryByNick(nickName)).thenReturn(mockSpieler);
        String result = dbGameStats.getPlayerByNickName(1, nickName);
        Assertions.assertEquals("Vorname", result);
        Mockito.verify(mockSpielerDAO).getEntryByNick(nickName);
    }

    @Test
    public void testGetPlayerByNickName_Found_BothNull() { // JUnit 5 @Test
        String nickName = "bothNull";
        SpielerEntity mockSpieler = new SpielerEntity();
        mockSpieler.setVorname(null);
        mockSpieler.setName(null);
        Mockito.when(mockSpielerDAO.getEntryByNick(nickName)).thenReturn(mockSpieler);
        String result = dbGameStats.getPlayerByNickName(1, nickName);
        // With both parts null there is nothing to join, so the fallback "Unbekannt" is returned,
        // not an empty string.
        Assertions.assertEquals("Unbekannt", result);
        Mockito.verify(mockSpielerDAO).getEntryByNick(nickName);
    }

    @Test
    public void testGetPlayerByNickName_DAO_ThrowsOtherException() { // JUnit 5 @Test
        String nickName = "errorDAO";
        Mockito.when(mockSpielerDAO.getEntryByNick(nickName)).thenThrow(new RuntimeException("Datenbankfehler"));
        // Any other RuntimeException from the DAO also ends in the fallback.
        String result = dbGameStats.getPlayerByNickName(1, nickName);
        Assertions.assertEquals("Unbekannt", result);
        Mockito.verify(mockSpielerDAO).getEntryByNick(nickName);
    }

    @Test
    public void testGetFileNamesFromDatabase_Success() { // JUnit 5 @Test
        // Three names stand in for the rows the native query returns; the method is expected to
        // pass them through in order.
        List<String> expectedFiles = Arrays.asList("file1.csv", "game_log.txt", "another.doko");
        Mockito.when(mockQuery.getResultList()).thenReturn(expectedFiles);
        // SQL-Query String muss nicht exakt gemockt werden, wenn anyString() verwendet wird

        List<String> actualFiles = dbGameStats.getFileNamesFromDatabase();

        Assertions.assertNotNull(actualFiles); // JUnit 5 Assert
        Assertions.assertEquals(expectedFiles, actualFiles); // JUnit 5 Assert
        Mockito.verify(mockEmf, Mockito.atLeastOnce()).createEntityManager();
        Mockito.verify(mockEm).createNativeQuery(Mockito.anyString());
        Mockito.verify(mockQuery).getResultList();
        // The entity manager is expected to be closed after the query as well.
        Mockito.verify(mockEm, Mockito.atLeastOnce()).close();
    }

    @Test
    public void testGetFileNamesFromDatabase_EmptyResult() { // JUnit 5 @Test
        List<String> expectedFiles = Collections.emptyList();
        Mockito.when(mockQuery.getResultList()).thenReturn(expectedFiles);

        List<String> actualFiles = dbGameStats.getFileNamesFromDatabase();

        Assertions.assertNotNull(actualFiles); // JUnit 5 Assert
        Assertions.assertTrue(actualFiles.isEmpty()); // JUnit 5 Assert
        Mockito.verify(mockEmf, Mockito.atLeastOnce()).createEntityManager();
        Mockito.verify(mockEm).createNativeQuery(Mockito.anyString());
        Mockito.verify(mockQuery).getResultList();
        Mockito.verify(mockEm, Mockito.atLeastOnce()).close();
    }

    @Test
    public void testGetFileNamesFromDatabase_QueryThrowsException() { // JUnit 5 @Test
        Mockito.when(mockQuery.getResultList()).thenThrow(new RuntimeException("SQL Fehler"));
        // A failing query is expected to give an empty list rather than an exception, and the
        // manager is still closed.
        List<String> actualFiles = dbGameStats.getFileNamesFromDatabase();
        Assertions.assertNotNull(actualFiles); // JUnit 5 Assert
        Assertions.assertTrue(actualFiles.isEmpty()); // JUnit 5 Assert
        Mockito.verify(mockEmf, Mockito.atLeastOnce()).createEntityManager();
        Mockito.verify(mockEm).createNativeQuery(Mockito.anyString());
        Mockito.verify(mockQuery).getResultList();
        Mockito.verify(mockEm, Mockito.atLeastOnce()).close();
    }

    @Test
    public void testGetFileNamesFromDatabase_GetEntityManagerReturnsNull() { // JUnit 5 @Test
        // Overrides setUp's stub so that the factory hands out no manager.
        Mockito.when(mockEmf.createEntityManager()).thenReturn(null);
        List<String> actualFiles = dbGameStats.getFileNamesFromDatabase();
        Assertions.assertNotNull(actualFiles); // JUnit 5 Assert
        Assertions.assertTrue(actualFiles.isEmpty()); // JUnit 5 Assert
        Mockito.verify(mockEmf, Mockito.atLeastOnce()).createEntityManager();
        // With no manager, no query is built and nothing is closed, yet the caller still gets an
        // empty, non-null list.
        Mockito.verify(mockEm, Mockito.never()).createNativeQuery(Mockito.anyString());
        Mockito.verify(mockEm, Mockito.never()).close();
    }

    @Test
    public void testSaveToDatabase_StoredSessionWithOtherRowCount() {
        // The session is stored with 3 rows from ID 5 on, the sheet gives header plus 101 rows:
        // its old rows are deleted and the new ones go behind the highest ID 20, so IDs 8 and up
        // of the next session are not overwritten.
        Mockito.when(mockSessionDAO.getMinIdByGameSession(Mockito.anyString())).thenReturn(5);
        Mockito.when(mockSessionDAO.getEntryCountByGameSession(Mockito.anyString())).thenReturn(3L);
        Mockito.when(mockSessionDAO.getMaxId()).thenReturn(20);
        // Each createEntry call yields a new entity, so the recorded IDs belong to separate rows.
        Mockito.when(mockSessionDAO.createEntry()).thenAnswer(i -> new SessiontableEntity());
        List<Integer> ids = new ArrayList<>();
        // persist is stubbed to record the ID of each entity as it arrives, so the test can check
        // the order in which the IDs were given.
        Mockito.doAnswer(i -> ids.add(((SessiontableEntity) i.getArgument(0)).getId()))
                .when(mockSessionDAO).persist(Mockito.any());

        dbGameStats.saveToDatabase("dummy");

        Assertions.assertEquals(102, ids.size());
        // The IDs run from 20 + 1 = 21 to 20 + 102 = 122, one per sheet row in order, so none
        // falls in the old range 5 to 7.
        Assertions.assertEquals(21, ids.get(0));
        Assertions.assertEquals(122, ids.get(101));
        // The delete is expected with the session value the instance holds after the save.
        Mockito.verify(mockSessionDAO).deleteByGameSession(dbGameStats.getGameSession());
    }

    @Test
    public void testInsertSessionData_Success() { // JUnit 5 @Test
        SessiontableEntity sessionData = new SessiontableEntity();
        sessionData.setId(1);
        sessionData.setGamesession("testSession");

        // One row goes straight to the session DAO; no entity manager or transaction of this class
        // is used.
        dbGameStats.insertSessionData(sessionData); // Methode auf der realen Instanz aufrufen

        Mockito.verify(mockSessionDAO).persist(sessionData); // DAO-Interaktion verifizieren
        Mockito.verifyNoInteractions(mockEmf);
        Mockito.verifyNoInteractions(mockEm);
        Mockito.verifyNoInteractions(mockTransaction);
    }

    @Test
    public void testInsertSessionData_PersistThrowsException() { // JUnit 5 @Test
        SessiontableEntity sessionData = new SessiontableEntity();
        RuntimeException dbException = new RuntimeException("DB Fehler beim Persistieren");
        Mockito.doThrow(dbException).when(mockSessionDAO).persist(sessionData);
        Mockito.when(mockTransaction.isActive()).thenReturn(true);

        // The DAO's exception is expected to be handled inside insertSessionData: the call returns
        // normally and the test goes on.
        dbGameStats.insertSessionData(sessionData); // Methode auf der realen Instanz aufrufen

        Mockito.verify(mockSessionDAO).persist(sessionData);
        Mockito.verifyNoInteractions(mockEmf); // Überprüfen, dass kein EntityManager erstellt wurde
        Mockito.verifyNoInteractions(mockEm);
        Mockito.verifyNoInteractions(mockTransaction);
    }

    @Test
    public void testInsertSessionData_NullDao() { // JUnit 5 @Test
        dbGameStats.setSessiontableEntityDAO(null); // DAO auf null setzen, um Fehlerfall zu simulieren
        SessiontableEntity sessionData = new SessiontableEntity();

        // With the DAO set to null, the insert is expected to do nothing and not throw; the
        // earlier DAO mock sees no call.
        dbGameStats.insertSessionData(sessionData); // Methode auf der realen Instanz aufrufen

        Mockito.verifyNoInteractions(mockSessionDAO);
        // Überprüfen, dass kein EntityManager erstellt wurde
        Mockito.verifyNoInteractions(mockEmf);
        Mockito.verifyNoInteractions(mockEm);
        Mockito.verifyNoInteractions(mockTransaction);
    }

}
