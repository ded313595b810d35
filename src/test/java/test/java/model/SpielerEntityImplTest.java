package test.java.model;

import java.util.List;

import model.SpielerEntity;
import model.SpielerEntityImpl;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

public class SpielerEntityImplTest {

    // =======================================================
    // == SpielerEntityImpl Tests
    // =======================================================

    /**
     * Testet den Standard-Konstruktor und prüft, ob alle Felder initial null sind.
     */
    @Test
    public void testDefaultConstructor() {
        SpielerEntityImpl player = new SpielerEntityImpl();
        // Without arguments, both fields start as null, not as empty strings.
        assertNull(player.getNickname(), "Nickname should be null by default");
        assertNull(player.getVorname(), "Vorname should be null by default");
    }

    /**
     * Testet den parametrisierten Konstruktor und prüft, ob die Felder korrekt gesetzt werden.
     */
    @Test
    public void testParameterizedConstructor() {
        SpielerEntityImpl player = new SpielerEntityImpl("TestNick", "TestVorname");
        assertEquals("TestNick", player.getNickname(), "Nickname should be set by constructor");
        assertEquals("TestVorname", player.getVorname(), "Vorname should be set by constructor");
    }

    /**
     * Testet die Setter-Methoden zur Überprüfung der Zuweisung von Werten.
     */
    @Test
    public void testSetters() {
        SpielerEntityImpl player = new SpielerEntityImpl();
        player.setNickname("NewNick");
        player.setVorname("NewVorname");
        assertEquals("NewNick", player.getNickname());
        assertEquals("NewVorname", player.getVorname());
    }

    /**
     * Testet die statische Methode {@code getAllEntries}.
     * Stellt sicher, dass sie eine nicht-leere
     * und korrekt gefüllte Liste von Spielern zurückgibt.
     */
    @Test
    public void testGetAllEntries() {
        // The static call needs no setup, and the order of the returned list matters, because the
        // test expects the first entry to be "Nickname1" with first name "Vorname1".
        List<SpielerEntity> players = SpielerEntityImpl.getAllEntries();
        assertNotNull(players, "List of players should not be null");
        assertFalse(players.isEmpty(), "List of players should not be empty");

        // Testet, ob der erste Eintrag korrekt enthalten ist und geprüft werden kann.
        SpielerEntity firstPlayer = players.get(0);
        // Prüft den Nickname und den Vornamen des ersten Spielers.
        assertEquals("Nickname1", firstPlayer.getNickname(), "First player's nickname should be 'Nickname1'");
        assertEquals("Vorname1", firstPlayer.getVorname(), "First player's vorname should be 'Vorname1'");
    }
}
