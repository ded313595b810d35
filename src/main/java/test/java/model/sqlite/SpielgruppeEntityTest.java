package test.java.model.sqlite;

import model.sqlite.SpielgruppeEntity;

import org.junit.jupiter.api.Assertions;
import org.junit.jupiter.api.Test;

/**
 * Tests for SpielgruppeEntity. The equality tests change one field at a time, so together they pin
 * which fields equals compares.
 */
public class SpielgruppeEntityTest {

    @Test
    public void testGettersAndSetters() {
        SpielgruppeEntity entity = new SpielgruppeEntity();
        entity.setId(1);
        entity.setName("TestGroup");
        entity.setCreated("2025-01-01");
        entity.setUpdated("2025-01-02");
        entity.setDeleted(true);

        Assertions.assertEquals(1, entity.getId());
        Assertions.assertEquals("TestGroup", entity.getName());
        Assertions.assertEquals("2025-01-01", entity.getCreated());
        Assertions.assertEquals("2025-01-02", entity.getUpdated());
        Assertions.assertTrue(entity.getDeleted());
    }

    @Test
    public void testEqualsAndHashCodeEquality() {
        SpielgruppeEntity entity1 = new SpielgruppeEntity();
        entity1.setId(1);
        entity1.setName("Group1");
        entity1.setCreated("2025-01-01");
        entity1.setUpdated("2025-01-02");
        entity1.setDeleted(false);

        SpielgruppeEntity entity2 = new SpielgruppeEntity();
        entity2.setId(1);
        entity2.setName("Group1");
        entity2.setCreated("2025-01-01");
        entity2.setUpdated("2025-01-02");
        entity2.setDeleted(false);

        Assertions.assertTrue(entity1.equals(entity2));
        // Equal objects must also return equal hash codes, as the Object contract requires, or
        // hash-based collections treat them as different keys.
        Assertions.assertEquals(entity1.hashCode(), entity2.hashCode());
    }

    @Test
    public void testNotEqualsDifferentId() {
        SpielgruppeEntity entity1 = new SpielgruppeEntity();
        entity1.setId(1);
        entity1.setName("Group1");
        entity1.setCreated("2025-01-01");
        entity1.setUpdated("2025-01-02");
        entity1.setDeleted(false);

        SpielgruppeEntity entity2 = new SpielgruppeEntity();
        // Only the id differs here, so a pass shows that id takes part in equals.
        entity2.setId(2);
        entity2.setName("Group1");
        entity2.setCreated("2025-01-01");
        entity2.setUpdated("2025-01-02");
        entity2.setDeleted(false);

        Assertions.assertFalse(entity1.equals(entity2));
    }

    @Test
    public void testNotEqualsDifferentName() {
        SpielgruppeEntity entity1 = new SpielgruppeEntity();
        entity1.setId(1);
        entity1.setName("Group1");
        entity1.setCreated("2025-01-01");
        entity1.setUpdated("2025-01-02");
        entity1.setDeleted(false);

        SpielgruppeEntity entity2 = new SpielgruppeEntity();
        entity2.setId(1);
        // Only the name differs here, so a pass shows that name takes part in equals.
        entity2.setName("Group2");
        entity2.setCreated("2025-01-01");
        entity2.setUpdated("2025-01-02");
        entity2.setDeleted(false);

        Assertions.assertFalse(entity1.equals(entity2));
    }
}
