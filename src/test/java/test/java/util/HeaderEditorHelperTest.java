/*
 * Tests the helper that holds a player list for header editing. Each player entity is shown as
 * "nickname vorname". A player can be removed by nickname alone, added as a display string, and
 * the list can be reset to the entities given to the constructor. A small subclass supplies fixed
 * names by overriding the two getters the helper reads.
 */
package test.java.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import model.sqlite.SpielerEntity;

import org.junit.After;
import org.junit.Test;

import util.HeaderEditorHelper;

public class HeaderEditorHelperTest {

    // Dummy subclass to construct test data.
    private static class DummySpielerEntity extends SpielerEntity {
        /**
         * These fields hide nothing in the parent class; the overridden getters below read them
         * instead of any inherited state.
         */
        private String nickname;
        private String vorname;
        /**
         * The implicit super() call needs SpielerEntity to have an accessible no-argument
         * constructor.
         */
        public DummySpielerEntity(String nickname, String vorname) {
            this.nickname = nickname;
            this.vorname = vorname;
        }
        @Override
        public String getNickname() {
            return nickname;
        }
        @Override
        public String getVorname() {
            return vorname;
        }
    }

    @Test
    public void testGetPlayerList() {
        // Create a list with dummy player entities.
        List<SpielerEntity> entities = new ArrayList<>();
        entities.add(new DummySpielerEntity("Nick1", "Vorname1"));
        entities.add(new DummySpielerEntity("Nick2", "Vorname2"));
        HeaderEditorHelper helper = new HeaderEditorHelper(entities);
        List<String> playerList = helper.getPlayerList();
        // The list keeps constructor order, one entry per entity.
        assertEquals(2, playerList.size());
        // The format is "Nick Vorname".
        assertEquals("Nick1 Vorname1", playerList.get(0));
        assertEquals("Nick2 Vorname2", playerList.get(1));
    }

    @Test
    public void testRemovePlayer() {
        List<SpielerEntity> entities = new ArrayList<>();
        entities.add(new DummySpielerEntity("Nick1", "Vorname1"));
        entities.add(new DummySpielerEntity("Nick2", "Vorname2"));
        HeaderEditorHelper helper = new HeaderEditorHelper(entities);
        // Removal takes only the nickname, not the full display string.
        helper.removePlayer("Nick1");
        List<String> playerList = helper.getPlayerList();
        assertEquals(1, playerList.size());
        // The entity that remains must be Nick2.
        assertTrue(playerList.get(0).startsWith("Nick2"));
    }

    @Test
    public void testAddPlayer() {
        List<SpielerEntity> entities = new ArrayList<>();
        entities.add(new DummySpielerEntity("Nick1", "Vorname1"));
        HeaderEditorHelper helper = new HeaderEditorHelper(entities);
        // Adding takes the combined display string, the same form that getPlayerList returns.
        helper.addPlayer("Nick2 Vorname2");
        List<String> playerList = helper.getPlayerList();
        assertEquals(2, playerList.size());
        assertTrue(playerList.contains("Nick2 Vorname2"));
    }

    @Test
    public void testResetPlayerList() {
        List<SpielerEntity> entities = new ArrayList<>();
        entities.add(new DummySpielerEntity("Nick1", "Vorname1"));
        entities.add(new DummySpielerEntity("Nick2", "Vorname2"));
        HeaderEditorHelper helper = new HeaderEditorHelper(entities);
        // Modify list (remove one and add a new one)
        helper.removePlayer("Nick1");
        helper.addPlayer("Nick3 Vorname3");
        // Reset list -> should restore original 2 entries.
        helper.resetPlayerList();
        List<String> playerList = helper.getPlayerList();
        assertEquals(2, playerList.size());
        // Original entries should be present.
        assertTrue(playerList.contains("Nick1 Vorname1"));
        assertTrue(playerList.contains("Nick2 Vorname2"));
    }
    
    /**
     * Read when the test instance is created; JUnit 4 creates a new instance for each test method,
     * so every test restores the value seen just before it ran.
     */
    private String originalHeadlessProperty = System.getProperty("java.awt.headless");

    @After
    public void tearDown() {
        // Restore the original property if it existed
        if (originalHeadlessProperty != null) {
            System.setProperty("java.awt.headless", originalHeadlessProperty);
        } else {
            System.clearProperty("java.awt.headless");
        }
    }
}
