package test.java.util;

import org.junit.Assert;
import org.junit.Test;

import util.ai.commentgeneration.GameEvent;

/**
 * Unit Tests für die GameEvent Enum der AIGameCommenter Komponente.
 * Diese Klasse testet die Struktur und Funktionalität der GameEvent Enum,
 * die die verschiedenen Arten von Spielereignissen definiert, die der AI GameCommenter kommentieren kann.
 * 
 * Tests in dieser Klasse decken ab:
 * - Vorhandensein aller erwarteten Spielereignis-Typen
 * - Reihenfolge der Spielereignisse
 * - Anzeigenamen der Spielereignisse
 * - Standard-Aktivierungsstatus
 * - Änderung des Aktivierungsstatus
 * 
 */
public class AIGameCommenterGameEventTest {

    /**
     * Tests that all expected game event types exist.
     * This test checks if:
     * - All 18 game event types are defined in the GameEvent enum
     * - The order of events is consistent with the enum definition
     * 
     */
    @Test
    public void testGameEventValues() {
        // Act
        GameEvent[] events = GameEvent.values();
        
        // Assert
        Assert.assertEquals("There should be 18 game events", 18, events.length);
        
        // Überprüfe jede Ereignisinstanz basierend auf ihrer tatsächlichen Reihenfolge
        Assert.assertEquals("LEAD_CHANGE should be at index 0", GameEvent.LEAD_CHANGE, events[0]);
        // values() returns constants in declaration order, so these index checks fail when a
        // constant is inserted, removed or moved, even if the count stays at 18.
        Assert.assertEquals("LOST_GAME should be at index 1", GameEvent.LOST_GAME, events[1]);
        Assert.assertEquals("HIGH_SCORE should be at index 2", GameEvent.HIGH_SCORE, events[2]);
        Assert.assertEquals("WINNING_STREAK should be at index 3", GameEvent.WINNING_STREAK, events[3]);
        Assert.assertEquals("EVERY_GAME should be at index 4", GameEvent.EVERY_GAME, events[4]);
        Assert.assertEquals("COMEBACK should be at index 5", GameEvent.COMEBACK, events[5]);
        Assert.assertEquals("DRAMATIC_FALL should be at index 6", GameEvent.DRAMATIC_FALL, events[6]);
        Assert.assertEquals("PLAYER_RIVALRY should be at index 7", GameEvent.PLAYER_RIVALRY, events[7]);
        Assert.assertEquals("PLAYER_NEMESIS should be at index 8", GameEvent.PLAYER_NEMESIS, events[8]);
        Assert.assertEquals("CLOSE_GAME should be at index 9", GameEvent.CLOSE_GAME, events[9]);
        Assert.assertEquals("SPECIAL_GAME_TYPE should be at index 10", GameEvent.SPECIAL_GAME_TYPE, events[10]);
        Assert.assertEquals("EXTREME_POINTS should be at index 11", GameEvent.EXTREME_POINTS, events[11]);
        Assert.assertEquals("GAME_CHANGING_ROUND should be at index 12", GameEvent.GAME_CHANGING_ROUND, events[12]);
        Assert.assertEquals("POINT_TREND should be at index 13", GameEvent.POINT_TREND, events[13]);
        Assert.assertEquals("GAME_RHYTHM should be at index 14", GameEvent.GAME_RHYTHM, events[14]);
        Assert.assertEquals("BOCK_IMPACT should be at index 15", GameEvent.BOCK_IMPACT, events[15]);
        Assert.assertEquals("LOSING_STREAK should be at index 16", GameEvent.LOSING_STREAK, events[16]);
        // The last index is 17, one below the count of 18 asserted above. A new constant needs
        // both the count and a new index line changed.
        Assert.assertEquals("POINT_DISTRIBUTION should be at index 17", GameEvent.POINT_DISTRIBUTION, events[17]);
    }

    /**
     * Tests that each game event has a correct display name.
     * This test checks if:
     * - Each game event's display name matches the expected text
     * 
     */
    @Test
    public void testGameEventDisplayNames() {
        // Act & Assert
        Assert.assertEquals("LEAD_CHANGE should have correct display name", "Führungswechsel", 
                         GameEvent.LEAD_CHANGE.getDisplayName());
        // Display names are compared exactly, with umlauts, hyphens and "(3+ Spiele)" included, so
        // the source must be compiled with the encoding it is saved in.
        Assert.assertEquals("LOST_GAME should have correct display name", "Verlorene Spiele", 
                         GameEvent.LOST_GAME.getDisplayName());
        Assert.assertEquals("HIGH_SCORE should have correct display name", "Hohe Punktzahlen", 
                         GameEvent.HIGH_SCORE.getDisplayName());
        // Only the text is pinned here; the "3+" in the name is not checked against any streak
        // logic.
        Assert.assertEquals("WINNING_STREAK should have correct display name", "Gewinnstreak (3+ Spiele)", 
                         GameEvent.WINNING_STREAK.getDisplayName());
        Assert.assertEquals("EVERY_GAME should have correct display name", "Jedes Spiel kommentieren", 
                         GameEvent.EVERY_GAME.getDisplayName());
        Assert.assertEquals("COMEBACK should have correct display name", "Starke Aufholjagd", 
                         GameEvent.COMEBACK.getDisplayName());
        Assert.assertEquals("DRAMATIC_FALL should have correct display name", "Dramatischer Absturz", 
                         GameEvent.DRAMATIC_FALL.getDisplayName());
        Assert.assertEquals("PLAYER_RIVALRY should have correct display name", "Spieler-Rivalität", 
                         GameEvent.PLAYER_RIVALRY.getDisplayName());
        Assert.assertEquals("PLAYER_NEMESIS should have correct display name", "Spieler-Nemesis", 
                         GameEvent.PLAYER_NEMESIS.getDisplayName());
        Assert.assertEquals("CLOSE_GAME should have correct display name", "Knappes Spiel", 
                         GameEvent.CLOSE_GAME.getDisplayName());
        Assert.assertEquals("SPECIAL_GAME_TYPE should have correct display name", "Besondere Spieltypen", 
                         GameEvent.SPECIAL_GAME_TYPE.getDisplayName());
        Assert.assertEquals("EXTREME_POINTS should have correct display name", "Extreme Punktbewegung", 
                         GameEvent.EXTREME_POINTS.getDisplayName());
        Assert.assertEquals("GAME_CHANGING_ROUND should have correct display name", "Spielentscheidende Runde", 
                         GameEvent.GAME_CHANGING_ROUND.getDisplayName());
        Assert.assertEquals("POINT_TREND should have correct display name", "Punktetrend", 
                         GameEvent.POINT_TREND.getDisplayName());
        Assert.assertEquals("GAME_RHYTHM should have correct display name", "Spielrhythmus", 
                         GameEvent.GAME_RHYTHM.getDisplayName());
        Assert.assertEquals("BOCK_IMPACT should have correct display name", "Bock-Einfluss", 
                         GameEvent.BOCK_IMPACT.getDisplayName());
        Assert.assertEquals("LOSING_STREAK should have correct display name", "Pechsträhne", 
                         GameEvent.LOSING_STREAK.getDisplayName());
        Assert.assertEquals("POINT_DISTRIBUTION should have correct display name", "Punkteverteilung", 
                         GameEvent.POINT_DISTRIBUTION.getDisplayName());
    }

    /**
     * Tests the default enabled state of the game events.
     * This test checks if:
     * - Every game event is enabled by default
     * 
     */
    @Test
    public void testGameEventDefaultEnabledState() {
        // All events should be enabled by default
        Assert.assertTrue("LEAD_CHANGE should be enabled by default", GameEvent.LEAD_CHANGE.isEnabled());
        // isEnabled reads mutable state held on enum constants, which are shared across the whole
        // JVM. This test passes only while nothing earlier in the same run has left an event
        // disabled.
        Assert.assertTrue("LOST_GAME should be enabled by default", GameEvent.LOST_GAME.isEnabled());
        Assert.assertTrue("HIGH_SCORE should be enabled by default", GameEvent.HIGH_SCORE.isEnabled());
        Assert.assertTrue("WINNING_STREAK should be enabled by default", GameEvent.WINNING_STREAK.isEnabled());
        Assert.assertTrue("EVERY_GAME should be enabled by default", GameEvent.EVERY_GAME.isEnabled());
        Assert.assertTrue("COMEBACK should be enabled by default", GameEvent.COMEBACK.isEnabled());
        Assert.assertTrue("DRAMATIC_FALL should be enabled by default", GameEvent.DRAMATIC_FALL.isEnabled());
        Assert.assertTrue("PLAYER_RIVALRY should be enabled by default", GameEvent.PLAYER_RIVALRY.isEnabled());
        Assert.assertTrue("PLAYER_NEMESIS should be enabled by default", GameEvent.PLAYER_NEMESIS.isEnabled());
        Assert.assertTrue("CLOSE_GAME should be enabled by default", GameEvent.CLOSE_GAME.isEnabled());
        Assert.assertTrue("SPECIAL_GAME_TYPE should be enabled by default", GameEvent.SPECIAL_GAME_TYPE.isEnabled());
        Assert.assertTrue("EXTREME_POINTS should be enabled by default", GameEvent.EXTREME_POINTS.isEnabled());
        Assert.assertTrue("GAME_CHANGING_ROUND should be enabled by default", GameEvent.GAME_CHANGING_ROUND.isEnabled());
        Assert.assertTrue("POINT_TREND should be enabled by default", GameEvent.POINT_TREND.isEnabled());
        Assert.assertTrue("GAME_RHYTHM should be enabled by default", GameEvent.GAME_RHYTHM.isEnabled());
        Assert.assertTrue("BOCK_IMPACT should be enabled by default", GameEvent.BOCK_IMPACT.isEnabled());
        Assert.assertTrue("LOSING_STREAK should be enabled by default", GameEvent.LOSING_STREAK.isEnabled());
        Assert.assertTrue("POINT_DISTRIBUTION should be enabled by default", GameEvent.POINT_DISTRIBUTION.isEnabled());
    }

    /**
     * Tests that the setEnabled method changes the enabled state correctly.
     * This test checks if:
     * - The setEnabled method changes the enabled state
     * - The isEnabled method returns the correct state
     * 
     */
    @Test
    public void testGameEventSetEnabled() {
        // Arrange
        GameEvent event = GameEvent.LEAD_CHANGE;
        // The current state is read instead of being assumed true, so the toggle works in whatever
        // order the tests run. Saving it also lets the cleanup put the shared constant back.
        boolean initialState = event.isEnabled();
        
        // Act
        event.setEnabled(!initialState);
        
        // Assert
        Assert.assertEquals("setEnabled should change the enabled state", 
                          !initialState, event.isEnabled());
        
        // Cleanup
        event.setEnabled(initialState);
        // Confirms the shared constant is back in its starting state, which the default-enabled
        // test depends on.
        Assert.assertEquals("setEnabled should change the enabled state back", 
                          initialState, event.isEnabled());
    }
}
