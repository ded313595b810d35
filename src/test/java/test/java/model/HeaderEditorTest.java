package test.java.model;

import java.awt.Component;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;
import javax.persistence.TypedQuery;

import model.HeaderEditor;
import model.sqlite.SpielerEntity;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;
import static org.mockito.Mockito.*;

public class HeaderEditorTest {

    private HeaderEditor headerEditor;
    private EntityManagerFactory mockEmf;
    private EntityManager mockEm;
    private TypedQuery<SpielerEntity> mockTypedQuerySpieler;

    // Hilfsvariablen für das Mocken des Dialogs
    private String simulatedDialogSelection = null;
    /**
     * The inner class is non-static, so its overridden dialog writes straight into these fields of
     * the running test instance.
     */
    private String[] dialogOptionsReceived = null;
    private String dialogCurrentValueReceived = null;

    /**
     * Eine testbare Subklasse, um den Auswahldialog zu entkoppeln (zu mocken).
     * Erbt von HeaderEditor und überschreibt die geschützte Methode 'showPlayerSelectionDialog'.
     */
    private class TestableHeaderEditor extends HeaderEditor {
        /**
         * Passes the mocked factory through, so the constructor loads players from the stubs
         * prepared in setUp.
         */
        public TestableHeaderEditor(EntityManagerFactory emf) {
            super(emf);
        }

        /**
         * Überschreibt die ursprüngliche Methode, um einen simulierten Wert zurückzugeben.
         */
        @Override
        protected String showPlayerSelectionDialog(Component parent, int sheetColumnIndex, String[] options, String currentValue) {
            // Aufruf stoppen, wenn der übergeordnete Komponente (mock) null ist (für den NullParent-Test).
            if (parent == null) {
                // Clearing both fields here is what lets the null-parent test assert that no
                // options were recorded.
                dialogOptionsReceived = null;
                dialogCurrentValueReceived = null;
                return null;
            }
            // Wir speichern die empfangenen Argumente, um sie im Test überprüfen zu können.
            dialogOptionsReceived = options;
            // The captured options and current value let the tests check what the real method
            // passes to the dialog.
            dialogCurrentValueReceived = currentValue;
            return simulatedDialogSelection;
        }
    }

    @BeforeEach
    void setUp() {
        // Mocks für die Persistenzschicht vorbereiten
        mockEmf = mock(EntityManagerFactory.class);
        mockEm = mock(EntityManager.class);
        mockTypedQuerySpieler = mock(TypedQuery.class);

        // Standard-Mock-Verhalten
        when(mockEmf.isOpen()).thenReturn(true);
        // The constructor gets its EntityManager here. The query stub below matches only this
        // exact JPQL text; any other text gets Mockito's default null.
        when(mockEmf.createEntityManager()).thenReturn(mockEm);
        when(mockEm.isOpen()).thenReturn(true);

        // Abfrage-Setup: Standardmäßig eine leere Spielerliste zurückgeben
        when(mockEm.createQuery(eq("SELECT se FROM SpielerEntity se"), eq(SpielerEntity.class))).thenReturn(mockTypedQuerySpieler);
        // An empty result is the default, so tests that ignore players still construct without
        // error.
        when(mockTypedQuerySpieler.getResultList()).thenReturn(Collections.emptyList());

        // Reset der Dialog-Simulation
        simulatedDialogSelection = null;
        dialogOptionsReceived = null;
        dialogCurrentValueReceived = null;
    }

    // =======================================================
    // == Konstruktor und Laden der Spieler Tests
    // =======================================================

    /**
     * Testet, ob der Konstruktor korrekt einen EntityManager öffnet, die Spieler lädt
     * und die Liste korrekt formatiert und füllt. Testet das Fallback auf den Nickname.
     */
    @Test
    void testConstructor_LoadsPlayers() {
        SpielerEntity spieler1 = new SpielerEntity();
        spieler1.setNickname("Nick1"); spieler1.setVorname("Vorname1");
        SpielerEntity spieler2 = new SpielerEntity();
        spieler2.setNickname("Nick2"); spieler2.setVorname(null); // Fallback-Test

        List<SpielerEntity> spielerList = Arrays.asList(spieler1, spieler2);

        when(mockTypedQuerySpieler.getResultList()).thenReturn(spielerList);

        headerEditor = new TestableHeaderEditor(mockEmf);

        // Verifizieren, dass die DB-Interaktion stattgefunden hat
        verify(mockEmf).createEntityManager();
        verify(mockEm).createQuery(eq("SELECT se FROM SpielerEntity se"), eq(SpielerEntity.class));
        verify(mockTypedQuerySpieler).getResultList();
        // The EntityManager must be closed once loading finishes.
        verify(mockEm).close();

        // Assertions gegen die internen Daten
        List<String> expectedItems = Arrays.asList("Nick1 Vorname1", "Nick2");
        // Each entry is the nickname and first name joined by a space. A null first name leaves
        // only the nickname, so "Nick2" has no trailing space.
        assertEquals(expectedItems, headerEditor.getPlayerItems());
    }

    /**
     * Testet, ob die Liste der Spieler leer bleibt, wenn ein Datenbankfehler auftritt.
     */
    @Test
    void testConstructor_HandlesDBError() {
        // Simuliere, dass createEntityManager einen Fehler wirft (z.B. DB-Verbindungsproblem)
        when(mockEmf.createEntityManager()).thenThrow(new RuntimeException("DB nicht erreichbar"));

        // A failure while opening the EntityManager must be caught inside the constructor and must
        // not propagate.
        headerEditor = new TestableHeaderEditor(mockEmf);

        // Die Spielerliste sollte leer sein
        assertNotNull(headerEditor.getPlayerItems());
        // After such a failure the list is empty but never null.
        assertTrue(headerEditor.getPlayerItems().isEmpty());

        // The factory is asked exactly once, so there is no retry after the failure.
        verify(mockEmf).createEntityManager();
    }


    // =======================================================
    // == setPlayerInSheetHeader Core Logic Tests (Mockable Dialog)
    // =======================================================

    /**
     * Testet, ob ein neuer Spielername ausgewählt wird, und prüft die vollständige
     * Logik-Kette von der Liste über den Dialog bis zur Rückgabe des neuen Wertes.
     */
    @Test
    void testSetPlayerInSheetHeader_SelectExistingPlayer() {
        SpielerEntity spieler1 = new SpielerEntity(); spieler1.setNickname("Anna"); spieler1.setVorname("Z");
        SpielerEntity spieler2 = new SpielerEntity(); spieler2.setNickname("Bernd"); spieler2.setVorname("Y");

        when(mockTypedQuerySpieler.getResultList()).thenReturn(Arrays.asList(spieler1, spieler2));
        headerEditor = new TestableHeaderEditor(mockEmf);

        String currentValue = "Anna Z";
        String expectedSelection = "Bernd Y";

        // Konfiguriere den simulierten Dialog, den neuen Wert zurückzugeben
        simulatedDialogSelection = expectedSelection;

        // A non-null parent makes the overridden dialog record its arguments and return the
        // simulated choice.
        String result = headerEditor.setPlayerInSheetHeader(mock(Component.class), 1, currentValue);

        assertEquals(expectedSelection, result);
        // Überprüfe Inputs
        assertNotNull(dialogOptionsReceived);
        List<String> optionsList = Arrays.asList(dialogOptionsReceived);
        assertTrue(optionsList.contains("Anna Z"));
        assertTrue(optionsList.contains("Bernd Y"));
        assertEquals(currentValue, dialogCurrentValueReceived);
    }

    /**
     * Testet, ob der aktuelle Wert korrekt zur Liste hinzugefügt wird,
     * falls er nicht existiert (wichtige Logik in setPlayerInSheetHeader).
     */
    @Test
    void testSetPlayerInSheetHeader_SelectDifferentPlayer() {
        SpielerEntity spieler1 = new SpielerEntity(); spieler1.setNickname("Nick1"); spieler1.setVorname("V1");
        SpielerEntity spieler2 = new SpielerEntity(); spieler2.setNickname("Nick2"); spieler2.setVorname("V2");

        when(mockTypedQuerySpieler.getResultList()).thenReturn(Arrays.asList(spieler1, spieler2));
        headerEditor = new TestableHeaderEditor(mockEmf);

        String currentValue = "AlterWert"; // Nicht in der Liste
        String expectedSelection = "Nick1 V1";

        simulatedDialogSelection = expectedSelection;

        String result = headerEditor.setPlayerInSheetHeader(mock(Component.class), 2, currentValue);

        assertEquals(expectedSelection, result);
        // Überprüfe Inputs:
        assertNotNull(dialogOptionsReceived);
        List<String> optionsList = Arrays.asList(dialogOptionsReceived);
        // A current value that is not among the loaded players is added to the options, so the
        // existing entry remains selectable.
        assertTrue(optionsList.contains(currentValue)); // Der alte Wert muss in der Optionsliste sein
        assertTrue(optionsList.contains(expectedSelection));
        assertTrue(optionsList.contains("Nick2 V2"));
        assertEquals(currentValue, dialogCurrentValueReceived);
    }

    /**
     * Testet, ob der alte Wert beibehalten wird, wenn der Benutzer den Dialog abbricht (simuliert null).
     */
    @Test
    void testSetPlayerInSheetHeader_CancelDialog() {
        SpielerEntity spieler1 = new SpielerEntity(); spieler1.setNickname("Nick1"); spieler1.setVorname("V1");
        when(mockTypedQuerySpieler.getResultList()).thenReturn(Arrays.asList(spieler1));
        headerEditor = new TestableHeaderEditor(mockEmf);

        String currentValue = "Nick1 V1";
        simulatedDialogSelection = null; // Abbruch simulieren

        String result = headerEditor.setPlayerInSheetHeader(mock(Component.class), 3, currentValue);

        // A null choice (the dialog was cancelled) keeps the current value instead of clearing the
        // header.
        assertEquals(currentValue, result); // Sollte den alten Wert beibehalten
        assertNotNull(dialogOptionsReceived); // Dialog sollte aufgerufen worden sein
    }

    /**
     * Testet, ob der alte Wert beibehalten wird, wenn der Benutzer den Dialog mit einem leeren String bestätigt.
     */
    @Test
    void testSetPlayerInSheetHeader_SelectEmptyString() {
        SpielerEntity spieler1 = new SpielerEntity(); spieler1.setNickname("Nick1"); spieler1.setVorname("V1");
        when(mockTypedQuerySpieler.getResultList()).thenReturn(Arrays.asList(spieler1));
        headerEditor = new TestableHeaderEditor(mockEmf);

        String currentValue = "Nick1 V1";
        simulatedDialogSelection = ""; // Leerer String simulieren

        String result = headerEditor.setPlayerInSheetHeader(mock(Component.class), 4, currentValue);

        // An empty string is treated like a cancel and also keeps the current value.
        assertEquals(currentValue, result); // Sollte den alten Wert beibehalten
        assertNotNull(dialogOptionsReceived); // Dialog sollte aufgerufen worden sein
    }

    /**
     * Testet, ob der Dialog nicht aufgerufen wird und der alte Wert beibehalten wird,
     * wenn der übergeordnete Container (parent) null ist.
     */
    @Test
    void testSetPlayerInSheetHeader_NullParent() {
        SpielerEntity spieler1 = new SpielerEntity(); spieler1.setNickname("Nick1"); spieler1.setVorname("V1");
        when(mockTypedQuerySpieler.getResultList()).thenReturn(Arrays.asList(spieler1));
        headerEditor = new TestableHeaderEditor(mockEmf);

        String currentValue = "Nick1 V1";

        // Der parent-Parameter ist null
        String result = headerEditor.setPlayerInSheetHeader(null, 5, currentValue);

        assertEquals(currentValue, result); // Sollte den alten Wert beibehalten
        assertNull(dialogOptionsReceived, "Dialog sollte nicht aufgerufen worden sein (wegen null parent im Mock)");
    }

}
