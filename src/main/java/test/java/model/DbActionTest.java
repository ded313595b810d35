package test.java.model;

import model.DbAction;

import org.junit.jupiter.api.Assertions;
import org.junit.jupiter.api.Test;

public class DbActionTest {
    @Test
    public void testInstantiation() {
        // Only checks that DbAction can be built with its no-argument constructor.
        DbAction action = new DbAction();
        Assertions.assertNotNull(action); // Prüft, dass action nicht null ist

    }
}
