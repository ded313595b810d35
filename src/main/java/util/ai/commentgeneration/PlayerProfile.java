package util.ai.commentgeneration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Diese Klasse hält Spielerdaten für die KI-Analyse.
 * Sie sammelt und strukturiert relevante Informationen zu einem Spieler
 * für die KI-gestützte Analyse und Kommentargenerierung.
 */
public class PlayerProfile {
    private String playerName;
    private int totalGames = 0;
    private int gamesWon = 0;
    private int gamesLost = 0;
    private int totalPoints = 0;
    private int pointsInWins = 0;
    private int pointsInLosses = 0;
    /**
     * The largest positive win diff. It stays 0 unless a win with a positive diff is recorded.
     */
    private int maxWinPoints = 0;
    /**
     * The most negative loss diff. It stays 0 unless a loss with a negative diff is recorded.
     */
    private int maxLossPoints = 0;
    /**
     * Oldest first, and holds at most MAX_RECENT_RESULTS entries.
     */
    private List<Integer> recentResults = new ArrayList<>();
    private static final int MAX_RECENT_RESULTS = 20;
    private Map<String, Integer> opponentEncounters = new HashMap<>();
    /**
     * Per opponent, counts only encounters recorded as lost. When filled through
     * recordOpponentEncounter, it never exceeds opponentEncounters.
     */
    private Map<String, Integer> lossesAgainstPlayers = new HashMap<>();
    
    /**
     * Konstruiert ein PlayerProfile für einen bestimmten Spieler.
     * 
     * @param playerName Der Name des Spielers, für den ein Profil erstellt wird
     */
    public PlayerProfile(String playerName) {
        this.playerName = playerName;
    }
    
    /**
     * Fügt ein Spielergebnis zum Profil hinzu.
     * 
     * @param pointDiff Die Punktedifferenz des Spiels (positiv bei Gewinn, negativ bei Verlust)
     * @param isWin true, wenn der Spieler gewonnen hat; false, wenn der Spieler verloren hat
     */
    public void addGameResult(int pointDiff, boolean isWin) {
        // isWin picks the bucket, not the sign of pointDiff. gamesWon + gamesLost always equals
        // totalGames, and pointsInWins + pointsInLosses equals totalPoints.
        totalGames++;
        totalPoints += pointDiff;
        
        if (isWin) {
            gamesWon++;
            pointsInWins += pointDiff;
            if (pointDiff > maxWinPoints) {
                maxWinPoints = pointDiff;
            }
        } else {
            gamesLost++;
            pointsInLosses += pointDiff;
            if (pointDiff < maxLossPoints) {
                maxLossPoints = pointDiff;
            }
        }
        
        // Aktualisiere die letzten Ergebnisse
        recentResults.add(pointDiff);
        
        // Halte nur die neuesten Ergebnisse (die letzten 20)
        if (recentResults.size() > MAX_RECENT_RESULTS) {
            // Drops the oldest entry, so the 21st result pushes out the 1st. ArrayList.remove(0)
            // shifts the rest.
            recentResults.remove(0);
        }
    }
    
    /**
     * Registriert eine Begegnung mit einem Gegner.
     * 
     * @param opponentName Der Name des Gegners
     * @param didLose true, wenn dieser Spieler gegen den Gegner verloren hat
     */
    public void recordOpponentEncounter(String opponentName, boolean didLose) {
        // Counts per name as given. Different spellings count as different opponents.
        opponentEncounters.put(opponentName, opponentEncounters.getOrDefault(opponentName, 0) + 1);
        
        if (didLose) {
            lossesAgainstPlayers.put(opponentName, lossesAgainstPlayers.getOrDefault(opponentName, 0) + 1);
        }
    }
    
    /**
     * Gibt den Namen des Spielers zurück, dessen Profil dies ist.
     * 
     * @return Der Spielername
     */
    public String getPlayerName() {
        return playerName;
    }
    
    /**
     * Gibt die Gesamtzahl der gespielten Spiele zurück.
     * 
     * @return Anzahl der Spiele insgesamt
     */
    public int getTotalGames() {
        return totalGames;
    }
    
    /**
     * Gibt die Anzahl der gewonnenen Spiele zurück.
     * 
     * @return Anzahl der Siege
     */
    public int getGamesWon() {
        return gamesWon;
    }
    
    /**
     * Gibt die Anzahl der verlorenen Spiele zurück.
     * 
     * @return Anzahl der Niederlagen
     */
    public int getGamesLost() {
        return gamesLost;
    }
    
    /**
     * Gibt die Gesamtpunktzahl des Spielers zurück.
     * 
     * @return Gesamtpunkte (kann positiv oder negativ sein)
     */
    public int getTotalPoints() {
        return totalPoints;
    }
    
    /**
     * Gibt die kumulierten Punkte aus Siegen zurück.
     * 
     * @return Punkte aus Siegen
     */
    public int getPointsInWins() {
        return pointsInWins;
    }
    
    /**
     * Gibt die kumulierten Punkte aus Niederlagen zurück.
     * 
     * @return Punkte aus Niederlagen
     */
    public int getPointsInLosses() {
        return pointsInLosses;
    }
    
    /**
     * Gibt die maximale Punktzahl aus einem einzelnen Sieg zurück.
     * 
     * @return Maximale Gewinnpunkte
     */
    public int getMaxWinPoints() {
        return maxWinPoints;
    }
    
    /**
     * Gibt die minimale (niedrigste) Punktzahl aus einer einzelnen Niederlage zurück.
     * 
     * @return Minimale Verlustpunkte
     */
    public int getMaxLossPoints() {
        return maxLossPoints;
    }
    
    /**
     * Gibt die Liste der jüngsten Spielergebnisse zurück.
     * 
     * @return Liste mit den letzten Partiepunktzahlen
     */
    public List<Integer> getRecentResults() {
        // Returns a copy, so callers cannot change the internal window.
        return new ArrayList<>(recentResults);
    }
    
    /**
     * Berechnet und gibt die Siegesrate des Spielers zurück.
     * 
     * @return Siegesrate in Prozent (0-100)
     */
    public double getWinRate() {
        if (totalGames == 0) {
            return 0.0;
        }
        // Example: 3 wins in 8 games gives 37.5.
        return (double) gamesWon / totalGames * 100;
    }
    
    /**
     * Berechnet und gibt die durchschnittliche Punktzahl pro Spiel zurück.
     * 
     * @return Durchschnittspunkte pro Partie
     */
    public double getAveragePointsPerGame() {
        if (totalGames == 0) {
            return 0.0;
        }
        // The cast comes before the division, so fractions are kept. Example: -7 over 2 games
        // gives -3.5.
        return (double) totalPoints / totalGames;
    }
    
    /**
     * Berechnet und gibt die durchschnittliche Punktzahl in Siegspielen zurück.
     * 
     * @return Durchschnittspunkte pro Sieg
     */
    public double getAveragePointsInWins() {
        if (gamesWon == 0) {
            return 0.0;
        }
        return (double) pointsInWins / gamesWon;
    }
    
    /**
     * Berechnet und gibt die durchschnittliche Punktzahl in Verlustspielen zurück.
     * 
     * @return Durchschnittspunkte pro Niederlage
     */
    public double getAveragePointsInLosses() {
        if (gamesLost == 0) {
            return 0.0;
        }
        return (double) pointsInLosses / gamesLost;
    }
    
    /**
     * Prüft, ob der Spieler aktuell eine Siegesserie hat.
     * 
     * @param streakLength Die Mindestlänge der Siegesserie
     * @return true, wenn der Spieler mindestens streakLength Spiele in Folge gewonnen hat
     */
    public boolean isOnWinningStreak(int streakLength) {
        // A streakLength above 20 is always false because of the window. Zero or a negative value
        // skips the loop and returns true.
        if (recentResults.size() < streakLength) {
            return false;
        }
        
        for (int i = recentResults.size() - 1; i >= recentResults.size() - streakLength; i--) {
            // Streaks follow the sign of the stored diff, not isWin. A diff of 0 breaks both
            // winning and losing streaks.
            if (recentResults.get(i) <= 0) {
                return false;
            }
        }
        
        return true;
    }
    
    /**
     * Prüft, ob der Spieler aktuell eine Niederlagenserie hat.
     * 
     * @param streakLength Die Mindestlänge der Niederlagenserie
     * @return true, wenn der Spieler mindestens streakLength Spiele in Folge verloren hat
     */
    public boolean isOnLosingStreak(int streakLength) {
        if (recentResults.size() < streakLength) {
            return false;
        }
        
        for (int i = recentResults.size() - 1; i >= recentResults.size() - streakLength; i--) {
            if (recentResults.get(i) >= 0) {
                return false;
            }
        }
        
        return true;
    }
    
    /**
     * Gibt die Liste häufiger Gegner zurück.
     * 
     * @return Map mit Gegnernamen als Schlüssel und Begegnungsanzahl als Wert
     */
    public Map<String, Integer> getFrequentOpponents() {
        // Copy, like the losses map below.
        return new HashMap<>(opponentEncounters);
    }
    
    /**
     * Gibt die Liste der Spieler zurück, gegen die dieser Spieler Niederlagen erlitten hat.
     * 
     * @return Map mit Gegnernamen als Schlüssel und Niederlageanzahl als Wert
     */
    public Map<String, Integer> getLossesAgainstPlayers() {
        return new HashMap<>(lossesAgainstPlayers);
    }
    
    /**
     * Prüft, ob dieser Spieler einen "Erzfeind" in einem bestimmten Gegner hat.
     * 
     * @param opponentName Der Name des potentiellen Gegners
     * @param minLossesToConsiderNemesis Die minimale Anzahl an Niederlagen, um von einem Nemesis zu sprechen
     * @return true, wenn der Gegner als Erzfeind betrachtet wird
     */
    public boolean hasNemesis(String opponentName, int minLossesToConsiderNemesis) {
        // The threshold is inclusive. An unknown name counts as 0, so a threshold of 0 or less is
        // always met.
        if (lossesAgainstPlayers.getOrDefault(opponentName, 0) >= minLossesToConsiderNemesis) {
            return true;
        }
        return false;
    }
    
    /**
     * Prüft, ob es eine Rivalität mit einem bestimmten Gegner gibt.
     * 
     * @param opponentName Der Name des potentiellen Rivalen
     * @param minEncountersToConsiderRivalry Die minimale Anzahl an Begegnungen, um von einer Rivalität zu sprechen
     * @return true, wenn es eine Rivalität mit diesem Gegner gibt
     */
    public boolean hasRivalry(String opponentName, int minEncountersToConsiderRivalry) {
        if (opponentEncounters.getOrDefault(opponentName, 0) >= minEncountersToConsiderRivalry) {
            return true;
        }
        return false;
    }
}
