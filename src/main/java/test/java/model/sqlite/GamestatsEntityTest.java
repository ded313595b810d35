package test.java.model.sqlite;

import model.sqlite.GamestatsEntity;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

public class GamestatsEntityTest {

    @Test
    public void testGettersAndSetters() {
        GamestatsEntity entity = new GamestatsEntity();
        entity.setId(1);
        entity.setGamesession("session1");
        // The two foreign keys get different values, 2 and 3, so swapped foreign-key accessors
        // would fail the asserts below.
        entity.setFkSpielgruppe(2);
        entity.setFkSessiontable(3);
        entity.setSessionheader("header");
        // Timestamps are held as plain strings and compared as text, not parsed as dates.
        entity.setCreated("2020-01-01");
        entity.setUpdated("2020-01-02");
        entity.setDeleted(0);
        entity.setClosed(1);

        assertEquals(1, entity.getId());
        assertEquals("session1", entity.getGamesession());
        assertEquals(2, entity.getFkSpielgruppe());
        assertEquals(3, entity.getFkSessiontable());
        assertEquals("header", entity.getSessionheader());
        assertEquals("2020-01-01", entity.getCreated());
        assertEquals("2020-01-02", entity.getUpdated());
        assertEquals(0, entity.getDeleted());
        assertEquals(1, entity.getClosed());
    }

    @Test
    public void testEqualsSameObject() {
        GamestatsEntity entity = new GamestatsEntity();
        entity.setId(1);
        entity.setGamesession("session1");
        entity.setFkSpielgruppe(2);
        entity.setFkSessiontable(3);
        entity.setSessionheader("header");
        entity.setCreated("2020-01-01");
        entity.setUpdated("2020-01-02");
        entity.setDeleted(0);
        entity.setClosed(1);

        // Reflexivity: an entity must equal itself.
        assertTrue(entity.equals(entity));
    }

    @Test
    public void testEqualsEqualObjects() {
        GamestatsEntity entity1 = new GamestatsEntity();
        entity1.setId(1);
        entity1.setGamesession("session1");
        entity1.setFkSpielgruppe(2);
        entity1.setFkSessiontable(3);
        entity1.setSessionheader("header");
        entity1.setCreated("2020-01-01");
        entity1.setUpdated("2020-01-02");
        entity1.setDeleted(0);
        entity1.setClosed(1);

        GamestatsEntity entity2 = new GamestatsEntity();
        entity2.setId(1);
        entity2.setGamesession("session1");
        entity2.setFkSpielgruppe(2);
        entity2.setFkSessiontable(3);
        entity2.setSessionheader("header");
        entity2.setCreated("2020-01-01");
        entity2.setUpdated("2020-01-02");
        entity2.setDeleted(0);
        entity2.setClosed(1);

        assertTrue(entity1.equals(entity2));
        // Equal objects must report equal hash codes, or hash-based collections would treat them
        // as different keys.
        assertEquals(entity1.hashCode(), entity2.hashCode());
    }

    @Test
    public void testEqualsDifferentObjects() {
        GamestatsEntity entity1 = new GamestatsEntity();
        entity1.setId(1);
        entity1.setGamesession("session1");
        entity1.setFkSpielgruppe(2);
        entity1.setFkSessiontable(3);
        entity1.setSessionheader("header");
        entity1.setCreated("2020-01-01");
        entity1.setUpdated("2020-01-02");
        entity1.setDeleted(0);
        entity1.setClosed(1);

        GamestatsEntity entity2 = new GamestatsEntity();
        // Only the id differs from entity1, so this fails if equals ignores the id.
        entity2.setId(2);
        entity2.setGamesession("session1");
        entity2.setFkSpielgruppe(2);
        entity2.setFkSessiontable(3);
        entity2.setSessionheader("header");
        entity2.setCreated("2020-01-01");
        entity2.setUpdated("2020-01-02");
        entity2.setDeleted(0);
        entity2.setClosed(1);

        assertFalse(entity1.equals(entity2));
    }

    @Test
    public void testEqualsNullAndDifferentType() {
        GamestatsEntity entity = new GamestatsEntity();
        entity.setId(1);
        entity.setGamesession("session1");
        entity.setFkSpielgruppe(2);
        entity.setFkSessiontable(3);
        entity.setSessionheader("header");
        entity.setCreated("2020-01-01");
        entity.setUpdated("2020-01-02");
        entity.setDeleted(0);
        entity.setClosed(1);

        // Comparing against null has to return false rather than throw.
        assertFalse(entity.equals(null));
        // A String argument checks that equals rejects objects of another type instead of failing
        // on a cast.
        assertFalse(entity.equals("Not a GamestatsEntity"));
    }
}
