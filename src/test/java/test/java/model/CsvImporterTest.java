/*
 * Tests CsvImporter against a mocked entity manager factory and a mocked session DAO, so no
 * database is touched. importFiles with an empty or null list returns 0 without opening an entity
 * manager. importReaderData reads semicolon-separated rows, asks the DAO once for the highest ID
 * and persists one SessiontableEntity per row inside a single transaction. The tests check that
 * good input commits, and that a blank line, a short row or a failing persist rolls back instead
 * of committing. They also check that the entity manager is closed in every case tested.
 */
package test.java.model;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.util.Collections;
import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;
import javax.persistence.EntityTransaction;

import model.CsvImporter;
import model.sqlite.SessiontableEntity;
import model.sqlite.SessiontableEntityImpl;

import org.junit.jupiter.api.Assertions;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.mockito.ArgumentCaptor;
import org.mockito.Mockito;

public class CsvImporterTest {

    private CsvImporter csvImporter;
    private EntityManagerFactory mockEmf;
    private SessiontableEntityImpl mockSessionDao;
    private EntityManager mockEm;
    private EntityTransaction mockTx;

    @BeforeEach
    void setUp() {
        mockEmf = Mockito.mock(EntityManagerFactory.class);
        mockSessionDao = Mockito.mock(SessiontableEntityImpl.class);
        mockEm = Mockito.mock(EntityManager.class);
        mockTx = Mockito.mock(EntityTransaction.class);

        // The importer gets the mocked factory and DAO through its constructor, so each test
        // starts with a fresh importer and fresh mocks.
        csvImporter = new CsvImporter(mockEmf, mockSessionDao);

        // Mock-Konfiguration (Standardmocks)
        Mockito.when(mockEmf.isOpen()).thenReturn(true);
        Mockito.when(mockEmf.createEntityManager()).thenReturn(mockEm);
        Mockito.when(mockEm.isOpen()).thenReturn(true);
        Mockito.when(mockEm.getTransaction()).thenReturn(mockTx);
        Mockito.when(mockSessionDao.getMaxId()).thenReturn(0); // Default
        // Each createEntry call answers a new entity, so the two rows captured in the success test
        // are distinct objects and not one entity overwritten twice.
        Mockito.when(mockSessionDao.createEntry()).thenAnswer(invocation -> new SessiontableEntity());
    }

    @Test
    public void testImportFilesWithEmptyList() {
        List<File> emptyList = Collections.emptyList();
        int count = csvImporter.importFiles(emptyList);
        Assertions.assertEquals(0, count);
        // With no files the importer is expected to return before it creates an entity manager.
        Mockito.verify(mockEmf, Mockito.never()).createEntityManager();
    }

    @Test
    public void testImportFilesWithNullList() {
        // Testet ob eine null-Liste abgehandelt wird - (uses importFiles)
        int count = csvImporter.importFiles(null);
        Assertions.assertEquals(0, count);
        Mockito.verify(mockEmf, Mockito.never()).createEntityManager();
    }

    @Test
    void testImportReaderData_Success() throws IOException {
        String csvData = "1;Spieler1;10;Spieler2;20;Spieler3;30;Spieler4;40;50;Solo;Ja;B1;B2;B3;B4;B5;B6;B7;B8;B9;B10;B11;B12;Normal\n" +
                "2;A;1;B;2;C;3;D;4;10;Trumpf;Nein;C1;C2;C3;C4;C5;C6;C7;C8;C9;C10;C11;C12;Hochzeit";
        StringReader reader = new StringReader(csvData);
        String sourceName = "test.csv";
        int expectedStartId = 100;
        // With the highest stored ID at 100, the importer is expected to number the two rows 101
        // and 102.
        Mockito.when(mockSessionDao.getMaxId()).thenReturn(expectedStartId);

        csvImporter.importReaderData(reader, sourceName);

        ArgumentCaptor<SessiontableEntity> entityCaptor = ArgumentCaptor.forClass(SessiontableEntity.class);
        // The captor keeps every persisted entity in call order, so index 0 is the first CSV line
        // and index 1 the second.
        Mockito.verify(mockEm, Mockito.times(2)).persist(entityCaptor.capture());

        SessiontableEntity firstEntity = entityCaptor.getAllValues().get(0);
        Assertions.assertEquals(expectedStartId + 1, firstEntity.getId());
        Assertions.assertEquals("0000001." + sourceName, firstEntity.getGamesession());
        Assertions.assertEquals("1", firstEntity.getColumn0());
        Assertions.assertEquals("Spieler1", firstEntity.getColumn1());
        // Column 23 is the 24th field, B12 in the first line; the 25th field, Normal, is not
        // checked here.
        Assertions.assertEquals("B12", firstEntity.getColumn23());
        Assertions.assertNotNull(firstEntity.getCreated());
        Assertions.assertNotNull(firstEntity.getUpdated());

        SessiontableEntity secondEntity = entityCaptor.getAllValues().get(1);
        Assertions.assertEquals(expectedStartId + 2, secondEntity.getId());
        Assertions.assertEquals("2", secondEntity.getColumn0());
        Assertions.assertEquals("A", secondEntity.getColumn1());
        Assertions.assertEquals("C12", secondEntity.getColumn23());

        Mockito.verify(mockEmf).createEntityManager();
        Mockito.verify(mockEm).getTransaction();
        Mockito.verify(mockTx).begin();
        Mockito.verify(mockTx).commit();
        Mockito.verify(mockTx, Mockito.never()).rollback();
        Mockito.verify(mockEm).close();
        // getMaxId is called exactly once for the whole import, not once per row, so the IDs come
        // from one starting value plus a running count.
        Mockito.verify(mockSessionDao).getMaxId();
    }

    @Test
    void testImportReaderData_EmptyReader() throws IOException {
        // Puts an empty reader - nothing gets persisted.
        StringReader reader = new StringReader("");
        String sourceName = "empty.csv";

        csvImporter.importReaderData(reader, sourceName);

        Mockito.verify(mockEm, Mockito.never()).persist(Mockito.any(SessiontableEntity.class));
        // An empty reader still opens a transaction and commits it; only the persist step is
        // skipped.
        Mockito.verify(mockEmf).createEntityManager();
        Mockito.verify(mockEm).getTransaction();
        Mockito.verify(mockTx).begin();
        Mockito.verify(mockTx).commit();
        Mockito.verify(mockTx, Mockito.never()).rollback();
        Mockito.verify(mockEm).close();
        Mockito.verify(mockSessionDao).getMaxId();
    }

    @Test
    void testImportReaderData_BlankLine() {
        // Checks the processing of "blank line" - Expects an exception for empty lines
        String csvData = "1;A;B;C;D;E;F;G;H;I;J;K;L;M;N;O;P;Q;R;S;T;U;V;W\n" +
                "\n" +
                "3;MoreData;...";
        StringReader reader = new StringReader(csvData);
        String sourceName = "blankline.csv";

        // isActive is stubbed true so the importer's error path sees an open transaction and is
        // expected to call rollback; an unstubbed Mockito mock would answer false.
        Mockito.when(mockTx.isActive()).thenReturn(true);

        RuntimeException exception = Assertions.assertThrows(RuntimeException.class, () ->
                csvImporter.importReaderData(reader, sourceName)
        );


        Assertions.assertTrue(exception.getMessage().contains("Leere Zeile gefunden"));

        Mockito.verify(mockEmf).createEntityManager();
        Mockito.verify(mockEm).getTransaction();
        Mockito.verify(mockTx).begin();
        // The first line has 24 fields and is persisted before the blank second line stops the
        // import, so the rollback has a row to undo.
        Mockito.verify(mockEm, Mockito.times(1)).persist(Mockito.any(SessiontableEntity.class));
        Mockito.verify(mockTx, Mockito.never()).commit();
        Mockito.verify(mockTx).isActive();
        Mockito.verify(mockTx).rollback();
        Mockito.verify(mockEm).close();
    }

    @Test
    void testImportReaderData_TooFewColumns() {
        String csvData = "1;A;B;C;D;E;F;G;H;I;J;K;L;M;N;O;P;Q;R;S;T;U;V;W\n" +
                "2;NotEnoughColumns"; // Zeile 2 hat zu wenige Spalten
        StringReader reader = new StringReader(csvData);
        String sourceName = "fewcols.csv";

        Mockito.when(mockTx.isActive()).thenReturn(true);

        RuntimeException exception = Assertions.assertThrows(RuntimeException.class, () ->
                csvImporter.importReaderData(reader, sourceName)
        );
        Assertions.assertTrue(exception.getMessage().contains("Zu wenige Spalten"));

        Mockito.verify(mockEmf).createEntityManager();
        Mockito.verify(mockEm).getTransaction();
        Mockito.verify(mockTx).begin();
        Mockito.verify(mockEm, Mockito.times(1)).persist(Mockito.any(SessiontableEntity.class));
        Mockito.verify(mockTx, Mockito.never()).commit();
        Mockito.verify(mockTx).isActive();
        Mockito.verify(mockTx).rollback();
        Mockito.verify(mockEm).close();
    }

    @Test
    void testImportReaderData_PersistThrowsException() {
        String csvData = "1;A;B;C;D;E;F;G;H;I;J;K;L;M;N;O;P;Q;R;S;T;U;V;W";
        StringReader reader = new StringReader(csvData);
        String sourceName = "persistError.csv";

        RuntimeException dbException = new RuntimeException("DB Fehler");
        // The first persist call throws, so the import fails on its only row.
        Mockito.doThrow(dbException).when(mockEm).persist(Mockito.any(SessiontableEntity.class));

        Mockito.when(mockTx.isActive()).thenReturn(true);

        RuntimeException thrown = Assertions.assertThrows(RuntimeException.class, () ->
                csvImporter.importReaderData(reader, sourceName)
        );
        // The exception is expected unchanged, as the same instance, not wrapped in another one.
        Assertions.assertEquals(dbException, thrown);

        Mockito.verify(mockEmf).createEntityManager();
        Mockito.verify(mockEm).getTransaction();
        Mockito.verify(mockTx).begin();
        Mockito.verify(mockEm).persist(Mockito.any(SessiontableEntity.class));
        Mockito.verify(mockTx, Mockito.never()).commit();
        Mockito.verify(mockTx).isActive();
        Mockito.verify(mockTx).rollback();
        Mockito.verify(mockEm).close();
    }

    @Test
    void testImportReaderData_GetMaxIdThrowsException() {
        String csvData = "1;A;B;C;D;E;F;G;H;I;J;K;L;M;N;O;P;Q;R;S;T;U;V;W";
        StringReader reader = new StringReader(csvData);
        String sourceName = "maxIdError.csv";

        RuntimeException dbException = new RuntimeException("Fehler bei getMaxId");
        // getMaxId failing must stop the import before the transaction begins.
        Mockito.when(mockSessionDao.getMaxId()).thenThrow(dbException);

        RuntimeException thrown = Assertions.assertThrows(RuntimeException.class, () ->
                csvImporter.importReaderData(reader, sourceName)
        );
        Assertions.assertEquals(dbException, thrown);

        Mockito.verify(mockSessionDao).getMaxId();
        Mockito.verify(mockEmf).createEntityManager();
        // The entity manager already exists when getMaxId fails, but no transaction has begun, so
        // nothing is rolled back, yet the manager is still closed.
        Mockito.verify(mockTx, Mockito.never()).begin();
        Mockito.verify(mockEm, Mockito.never()).persist(Mockito.any(SessiontableEntity.class));
        Mockito.verify(mockTx, Mockito.never()).commit();
        Mockito.verify(mockTx, Mockito.never()).rollback();
        Mockito.verify(mockEm).close();
    }
}
