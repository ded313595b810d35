package util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import view.Platzierung;

/**
 * Holds only static helpers for the placement view.
 */
public final class PlatzierungLogic {

    /**
     * Extracts the player name from the given HTML string.
     * Searches for content within div tags that have align="center".
     * 
     * @param htmlString The HTML string to parse
     * @return The extracted player name, or empty string if not found
     */
    public static String extractPlayername(String htmlString) {
        // RegExp, um Inhalt innerhalb von <div align='center'>...</div> zu extrahieren
        String regex = "(?i)<div\\s+align=['\"]center['\"]>(.*?)</div>";

        // Kompiliere RegExp-Muster und erstelle Matcher
        Pattern pattern = Pattern.compile(regex);
        // htmlString must not be null, because Pattern.matcher throws NullPointerException on
        // null.
        Matcher matcher = pattern.matcher(htmlString);

        // Suche nach dem Namen
        String extractedText = "";
        // Returns the first non-empty div content and skips empty ones. The lazy group stops at
        // the first closing div, and without DOTALL a name spanning a line break does not match.
        // Example: <div align='center'></div><DIV align="center">X</DIV> gives X.
        while (matcher.find()) {
            extractedText = matcher.group(1);
            if (!extractedText.isEmpty()) {
                break;
            }
        }
        return extractedText;
    }

    /**
     * Creates the appropriate icon string for a player based on their role in the game.
     * 
     * @param geberName The name of the current dealer
     * @param key The current player being checked
     * @param spieltyp The type of game being played
     * @param tempGeberPattern Array containing the pattern of dealer rotation
     * @param spielerNamen Array of all player names
     * @param sortedSpielerArrayIndex Current index in the sorted player array
     * @param spielerAnzahl Total number of players
     * @param dealerOnlyIcon Icon for the current dealer
     * @param emptyIcon Default/empty icon
     * @param playerOnlyIcon Icon for regular player
     * @param nextDealerIcon Icon for player who will be next dealer
     * @param nextGeberName The name of the next dealer
     * @return String containing the appropriate icon for the player
     */
    public static String findSuitableSpielerIcon(
            final String geberName,
            final String key,
            final String spieltyp,
            final int[] tempGeberPattern,
            final String[] spielerNamen,
            int sortedSpielerArrayIndex,
            final int spielerAnzahl,
            final String dealerOnlyIcon,
            final String emptyIcon,
            final String playerOnlyIcon,
            final String nextDealerIcon,
            final String nextGeberName) {
        String returnIcon = "";
        // spieltyp and key must be non-null, since trim and equals are called on them directly.
        String switchstring = spieltyp.trim(); // als String für Case-Switches
        int currrentPlayerIndex = Platzierung.findIndex(spielerNamen, key);
        // boolean zum speichern ob der aktuelle Spieler der nächste neue Geber ist
        boolean isNextDealer = key.equals(nextGeberName) && !key.equals(geberName);
        // boolean zum speichern ob der aktuelle Spieler der alte und nächste neue Geber ist
        boolean isCurrentAndNextDealer = key.equals(geberName) && key.equals(nextGeberName);
        
        // Doppelkopf mit 4 oder 5 Spielern: der Geber erhält das Geber-Icon, alle anderen höchstens das Icon für den nächsten Geber
        if ((spielerAnzahl == 4 || spielerAnzahl == 5) && key.equals(geberName) && switchstring.equals("Doppelkopf")) {
            // With 4 or 5 players in Doppelkopf, tempGeberPattern is not consulted. The dealer
            // gets the dealer icon, plus a space and the next-dealer icon when also next dealer.
            if (isCurrentAndNextDealer) {
                returnIcon = dealerOnlyIcon + " " + nextDealerIcon;
            } else {
                returnIcon = dealerOnlyIcon;
            }

        } else if ((spielerAnzahl == 4 || spielerAnzahl == 5) && switchstring.equals("Doppelkopf")) {
            if (isNextDealer) {
                returnIcon = nextDealerIcon;
            } else {
                returnIcon = emptyIcon;
            }
        } else {
            // Only Doppelkopf with a player count other than 4 or 5 uses the pattern. Every other
            // game type shows just the next-dealer icon or the empty icon.
            switch (switchstring) {
            case "Doppelkopf":
                // An index of spielerAnzahl or more is never looked up. Below that,
                // tempGeberPattern needs at least spielerAnzahl entries.
                if (currrentPlayerIndex > spielerAnzahl-1) {
                    // setz nächsten neuen Geber noch ein icon als Vorwarnung für alle
                    if (isNextDealer) {
                        returnIcon = nextDealerIcon;
                    } else {
                        returnIcon = emptyIcon;
                    }

                } else {

                    // ein Eintrag 0 im Geber-Muster bedeutet: der Spieler setzt in dieser Runde aus
                    if (tempGeberPattern[currrentPlayerIndex] == 0 && key.equals(geberName)) {
                        if (isCurrentAndNextDealer) {
                            returnIcon = dealerOnlyIcon + " " + nextDealerIcon;
                        } else {
                            returnIcon = dealerOnlyIcon;
                        }

                    } else if (tempGeberPattern[currrentPlayerIndex] == 0) {
                        if (isNextDealer) {
                            returnIcon = nextDealerIcon;
                        } else {
                            returnIcon = emptyIcon;
                        }

                    } else if (isNextDealer) {
                        returnIcon = nextDealerIcon;

                    } else {
                        // A non-zero pattern entry marks the player as taking part in this round.
                        returnIcon = playerOnlyIcon;
                    }
                }
                break;
            default:
                if (isNextDealer) {
                    returnIcon = nextDealerIcon;

                } else {
                    returnIcon = emptyIcon;
                }
                break;

            }
        }
        return returnIcon;
    }
}
