package test.java.util;

import org.junit.Assert;
import org.junit.Test;

import util.PlatzierungLogic;

/**
 * These cases fix the rules of findSuitableSpielerIcon. For Doppelkopf, key equal to geberName
 * gives dealerOnlyIcon, and key equal to nextGeberName gives nextDealerIcon. When both match, the
 * two are joined by one space. Any other spieltyp gives emptyIcon.
 */
public class PlatzierungLogicTest {

    @Test
    public void testExtractPlayernameTypical() {
        // Example of normal HTML where the player's name is wrapped with <div align="center">
        String html = "<div align=\"center\">PlayerOne</div>";
        String result = PlatzierungLogic.extractPlayername(html);
        Assert.assertEquals("PlayerOne", result);
    }

    @Test
    public void testExtractPlayernameMultipleOccurrence() {
        // HTML with multiple occurrences of <div align="center">, the first one being empty
        String html = "<div align=\"center\"></div><div align='center'>PlayerTwo</div>";
        String result = PlatzierungLogic.extractPlayername(html);
        Assert.assertEquals("PlayerTwo", result);
    }

    @Test
    public void testExtractPlayernameNoMatch() {
        // HTML without the expected pattern, should return an empty string
        String html = "<div align=\"left\">NoMatch</div>";
        String result = PlatzierungLogic.extractPlayername(html);
        Assert.assertEquals("", result);
    }

    @Test
    public void testExtractPlayernameCaseInsensitive() {
        // HTML where the div tag is in a different case
        String html = "<div ALIGN='center'>CaseTest</div>";
        String result = PlatzierungLogic.extractPlayername(html);
        Assert.assertEquals("CaseTest", result);
    }

    @Test
    public void testFindSuitableSpielerIconForFourPlayersDealer() {
        String geberName = "Alice";
        String key = "Alice";
        String spieltyp = "Doppelkopf";
        // A one-element pattern is enough for four players at sortedIndex 0 and, in the next case,
        // at 1.
        int[] tempGeberPattern = {1};  // Example dealer pattern
        String[] spielerNamen = {"Alice", "Bob", "Charlie", "Dave"};
        int sortedIndex = 0;  // Alice is the first player in the current round
        int spielerAnzahl = 4;
        String dealerOnlyIcon = "DealerIcon";
        String emptyIcon = "EmptyIcon";
        String playerOnlyIcon = "PlayerIcon";
        String nextDealerIcon = "NextDealerIcon";
        String nextGeberName = "Bob";

        String icon = PlatzierungLogic.findSuitableSpielerIcon(geberName, key, spieltyp, tempGeberPattern,
                spielerNamen, sortedIndex, spielerAnzahl, dealerOnlyIcon, emptyIcon, playerOnlyIcon, nextDealerIcon, nextGeberName);

        // nextGeberName is Bob, not Alice, so only the dealer icon is expected.
        Assert.assertEquals(dealerOnlyIcon, icon);
    }

    @Test
    public void testFindSuitableSpielerIconForFourPlayersNonDealer() {
        String geberName = "Alice";
        String key = "Bob";
        String spieltyp = "Doppelkopf";
        int[] tempGeberPattern = {1};  // Example dealer pattern
        String[] spielerNamen = {"Alice", "Bob", "Charlie", "Dave"};
        int sortedIndex = 1;  // Bob is not the first player
        int spielerAnzahl = 4;
        String dealerOnlyIcon = "DealerIcon";
        String emptyIcon = "EmptyIcon";
        String playerOnlyIcon = "PlayerIcon";
        String nextDealerIcon = "NextDealerIcon";
        String nextGeberName = "Charlie";

        String icon = PlatzierungLogic.findSuitableSpielerIcon(geberName, key, spieltyp, tempGeberPattern,
                spielerNamen, sortedIndex, spielerAnzahl, dealerOnlyIcon, emptyIcon, playerOnlyIcon, nextDealerIcon, nextGeberName);

        // A four-player non-dealer who is not next dealer gets emptyIcon; playerOnlyIcon only
        // appears in six-player cases.
        Assert.assertEquals(emptyIcon, icon);
    }

    @Test
    public void testFindSuitableSpielerIconForSixPlayersDealer() {
        String geberName = "Alice";
        String key = "Alice";
        String spieltyp = "Doppelkopf";
        // The dealer's own entry is 0 here yet still gives dealerOnlyIcon, so dealer status wins
        // over the pattern.
        int[] tempGeberPattern = {0, 1, 1, 1, 1, 1};  // Dealer pattern for 6 players
        String[] spielerNamen = {"Alice", "Bob", "Charlie", "Dave", "Eve", "Frank"};
        int sortedIndex = 0;  // Alice is the first player in the current round
        int spielerAnzahl = 6;
        String dealerOnlyIcon = "DealerIcon";
        String emptyIcon = "EmptyIcon";
        String playerOnlyIcon = "PlayerIcon";
        String nextDealerIcon = "NextDealerIcon";
        String nextGeberName = "Bob";

        String icon = PlatzierungLogic.findSuitableSpielerIcon(geberName, key, spieltyp, tempGeberPattern,
                spielerNamen, sortedIndex, spielerAnzahl, dealerOnlyIcon, emptyIcon, playerOnlyIcon, nextDealerIcon, nextGeberName);

        Assert.assertEquals(dealerOnlyIcon, icon);
    }

    @Test
    public void testFindSuitableSpielerIconForSixPlayersEmptyIcon() {
        String geberName = "Alice";
        String key = "Bob";
        String spieltyp = "Doppelkopf";
        // With six players the entry at sortedIndex decides the icon: 0 here gives emptyIcon, and
        // 1 in the next case gives playerOnlyIcon.
        int[] tempGeberPattern = {1, 0, 1, 1, 1, 1};
        String[] spielerNamen = {"Alice", "Bob", "Charlie", "Dave", "Eve", "Frank"};
        int sortedIndex = 1;  // Bob is not the first player
        int spielerAnzahl = 6;
        String dealerOnlyIcon = "DealerIcon";
        String emptyIcon = "EmptyIcon";
        String playerOnlyIcon = "PlayerIcon";
        String nextDealerIcon = "NextDealerIcon";
        String nextGeberName = "Charlie";

        String icon = PlatzierungLogic.findSuitableSpielerIcon(geberName, key, spieltyp, tempGeberPattern,
                spielerNamen, sortedIndex, spielerAnzahl, dealerOnlyIcon, emptyIcon, playerOnlyIcon, nextDealerIcon, nextGeberName);

        Assert.assertEquals(emptyIcon, icon);
    }

    @Test
    public void testFindSuitableSpielerIconForSixPlayersPlayerIcon() {
        String geberName = "Alice";
        String key = "Charlie";
        String spieltyp = "Doppelkopf";
        int[] tempGeberPattern = {1, 1, 1, 1, 1, 1};  // Dealer pattern for 6 players
        String[] spielerNamen = {"Alice", "Bob", "Charlie", "Dave", "Eve", "Frank"};
        int sortedIndex = 2;  // Charlie is not the dealer
        int spielerAnzahl = 6;
        String dealerOnlyIcon = "DealerIcon";
        String emptyIcon = "EmptyIcon";
        String playerOnlyIcon = "PlayerIcon";
        String nextDealerIcon = "NextDealerIcon";
        String nextGeberName = "Dave";

        String icon = PlatzierungLogic.findSuitableSpielerIcon(geberName, key, spieltyp, tempGeberPattern,
                spielerNamen, sortedIndex, spielerAnzahl, dealerOnlyIcon, emptyIcon, playerOnlyIcon, nextDealerIcon, nextGeberName);

        Assert.assertEquals(playerOnlyIcon, icon);
    }

    @Test
    public void testFindSuitableSpielerIconDefault() {
        String geberName = "Alice";
        String key = "Alice";
        // Any type other than Doppelkopf gives emptyIcon, even for the dealer.
        String spieltyp = "Poker";  // Not "Doppelkopf", so should return default emptyIcon
        int[] tempGeberPattern = {0};  // Example dealer pattern
        String[] spielerNamen = {"Alice", "Bob"};
        int sortedIndex = 0;  // Alice is the first player
        int spielerAnzahl = 2;
        String dealerOnlyIcon = "DealerIcon";
        String emptyIcon = "EmptyIcon";
        String playerOnlyIcon = "PlayerIcon";
        String nextDealerIcon = "NextDealerIcon";
        String nextGeberName = "Bob";

        String icon = PlatzierungLogic.findSuitableSpielerIcon(geberName, key, spieltyp, tempGeberPattern,
                spielerNamen, sortedIndex, spielerAnzahl, dealerOnlyIcon, emptyIcon, playerOnlyIcon, nextDealerIcon, nextGeberName);

        Assert.assertEquals(emptyIcon, icon);  // Default behavior, should return emptyIcon
    }

    @Test
    public void testFindSuitableSpielerIconForNextDealer() {
        String geberName = "Alice";
        String key = "Bob";
        String spieltyp = "Doppelkopf";
        int[] tempGeberPattern = {1, 1, 1, 1};  // Example dealer pattern for 4 players
        String[] spielerNamen = {"Alice", "Bob", "Charlie", "Dave"};
        int sortedIndex = 1;  // Bob is not the first player but should get the nextDealerIcon
        int spielerAnzahl = 4;
        String dealerOnlyIcon = "DealerIcon";
        String emptyIcon = "EmptyIcon";
        String playerOnlyIcon = "PlayerIcon";
        String nextDealerIcon = "NextDealerIcon";
        // key matches only nextGeberName, which is enough for nextDealerIcon.
        String nextGeberName = "Bob";

        String icon = PlatzierungLogic.findSuitableSpielerIcon(geberName, key, spieltyp, tempGeberPattern,
                spielerNamen, sortedIndex, spielerAnzahl, dealerOnlyIcon, emptyIcon, playerOnlyIcon, nextDealerIcon, nextGeberName);

        Assert.assertEquals(nextDealerIcon, icon);
    }

    @Test
    public void testFindSuitableSpielerIconForCurrentAndNextDealer() {
        String geberName = "Alice";
        String key = "Alice";  // Alice is both the current dealer and the next dealer
        String spieltyp = "Doppelkopf";
        int[] tempGeberPattern = {1, 1, 1, 1};  // The player should be both the dealer and the next dealer
        String[] spielerNamen = {"Alice", "Bob", "Charlie", "Dave"};
        int sortedIndex = 0;  // Alice is the first player
        int spielerAnzahl = 4;
        String dealerOnlyIcon = "DealerIcon";
        String emptyIcon = "EmptyIcon";
        String playerOnlyIcon = "PlayerIcon";
        String nextDealerIcon = "NextDealerIcon";
        String nextGeberName = "Alice";  // Alice is also the next dealer

        String icon = PlatzierungLogic.findSuitableSpielerIcon(geberName, key, spieltyp, tempGeberPattern,
                spielerNamen, sortedIndex, spielerAnzahl, dealerOnlyIcon, emptyIcon, playerOnlyIcon, nextDealerIcon, nextGeberName);

        // Order and separator are compared literally: dealer icon first, then one space.
        Assert.assertEquals(dealerOnlyIcon + " " + nextDealerIcon, icon);
    }

    @Test
    public void testFindSuitableSpielerIconForSixPlayersNextDealer() {
        String geberName = "Alice";
        String key = "Charlie";  // Charlie is not the current dealer but will be the next dealer
        String spieltyp = "Doppelkopf";
        int[] tempGeberPattern = {1, 1, 1, 1, 1, 1};  // Dealer pattern for 6 players
        String[] spielerNamen = {"Alice", "Bob", "Charlie", "Dave", "Eve", "Frank"};
        int sortedIndex = 2;  // Charlie is not the first player but will be the next dealer
        int spielerAnzahl = 6;
        String dealerOnlyIcon = "DealerIcon";
        String emptyIcon = "EmptyIcon";
        String playerOnlyIcon = "PlayerIcon";
        String nextDealerIcon = "NextDealerIcon";
        // Same inputs as the six-player player case except this name. The next-dealer match wins
        // over a pattern entry of 1.
        String nextGeberName = "Charlie";  // Charlie will be the next dealer

        String icon = PlatzierungLogic.findSuitableSpielerIcon(geberName, key, spieltyp, tempGeberPattern,
                spielerNamen, sortedIndex, spielerAnzahl, dealerOnlyIcon, emptyIcon, playerOnlyIcon, nextDealerIcon, nextGeberName);

        Assert.assertEquals(nextDealerIcon, icon);
    }

}
