/*
 * Holds a mutable snapshot of one point in a game: totals, leader, game type, bock counts,
 * streaks, histories and player profiles, for EventDetector to compare two such snapshots. The
 * constructor creates empty collections, so the getters return non-null maps and lists until a
 * setter stores null. Setters keep the reference they are given and getters return that same
 * reference, so changes made through either side show in the state.
 */
package util.ai.commentgeneration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Classe pour stocker l'état d'un jeu (scores, joueurs, etc.) à un moment donné.
 */
public class GameState {
	/**
	 * Stays 0 unless set; EventDetector treats a negative value as a first game.
	 */
	private int gameNumber;
	/**
	 * EventDetector compares this map with equals between two states to decide whether any event
	 * detection runs at all.
	 */
	private Map<String, Integer> currentScores; // Current total scores
	private Map<String, Integer> lastGameChanges; // Score changes from the last game
	/**
	 * A null or empty previous leader suppresses LEAD_CHANGE in EventDetector.
	 */
	private String currentLeader;
	/**
	 * Null, empty, "Normal" and "unbestimmt" (any case) are the values EventDetector does not
	 * treat as a special game type.
	 */
	private String currentGameType; // e.g., "Normal"
	/**
	 * EventDetector reports BOCK_IMPACT when this rises from the previous state or is at least 2.
	 */
	private int currentBockCount;
	/**
	 * EventDetector compares each value against the configured streak threshold, inclusively.
	 */
	private Map<String, Integer> winningStreaks; // Consecutive wins
	private Map<String, Integer> losingStreaks; // Consecutive losses
	/**
	 * EventDetector reads the last three entries per player for trends and the last five for
	 * rhythm; shorter lists are skipped.
	 */
	private Map<String, List<Integer>> playerPointHistory; // Point history per player
	/**
	 * Source of the frequent-opponent and loss counts that EventDetector uses for rivalry and
	 * nemesis detection.
	 */
	private Map<String, PlayerProfile> playerProfiles; // Profils historiques des joueurs
	private List<Integer> bockHistory; // Suivi des nombres de bocks
	private List<String> recentGameTypes; // Types des derniers jeux joués
	private Map<String, Map<String, Integer>> playerMatchups; // Qui a joué contre qui
	private String nextDealer;		  // Dealer pour le prochain jeu
	private int nextBockCount;		// Bock-Niveau pour le prochain jeu

	/**
	 * Every collection field starts empty rather than null; the String fields stay null and the
	 * int fields stay 0.
	 */
	public GameState() {
		this.currentScores = new HashMap<>();
		this.lastGameChanges = new HashMap<>();
		this.winningStreaks = new HashMap<>();
		this.losingStreaks = new HashMap<>();
		this.playerPointHistory = new HashMap<>();
		this.playerProfiles = new HashMap<>();
		this.bockHistory = new ArrayList<>();
		this.recentGameTypes = new ArrayList<>();
		this.playerMatchups = new HashMap<>();
	}

	// Getters and Setters
	public int getGameNumber() {
		return gameNumber;
	}

	public void setGameNumber(final int gameNumber) {
		this.gameNumber = gameNumber;
	}

	public Map<String, Integer> getCurrentScores() {
		return currentScores;
	}

	public void setCurrentScores(final Map<String, Integer> currentScores) {
		this.currentScores = currentScores;
	}

	public Map<String, Integer> getLastGameChanges() {
		return lastGameChanges;
	}

	public void setLastGameChanges(final Map<String, Integer> lastGameChanges) {
		this.lastGameChanges = lastGameChanges;
	}

	public String getCurrentLeader() {
		return currentLeader;
	}

	public void setCurrentLeader(final String currentLeader) {
		this.currentLeader = currentLeader;
	}

	public String getCurrentGameType() {
		return currentGameType;
	}

	public void setCurrentGameType(final String currentGameType) {
		this.currentGameType = currentGameType;
	}

	public int getCurrentBockCount() {
		return currentBockCount;
	}

	public void setCurrentBockCount(final int currentBockCount) {
		this.currentBockCount = currentBockCount;
	}

	public Map<String, Integer> getWinningStreaks() {
		return winningStreaks;
	}

	public void setWinningStreaks(final Map<String, Integer> winningStreaks) {
		this.winningStreaks = winningStreaks;
	}

	public Map<String, Integer> getLosingStreaks() {
		return losingStreaks;
	}

	public void setLosingStreaks(final Map<String, Integer> losingStreaks) {
		this.losingStreaks = losingStreaks;
	}

	public Map<String, List<Integer>> getPlayerPointHistory() {
		return playerPointHistory;
	}

	public void setPlayerPointHistory(final Map<String, List<Integer>> playerPointHistory) {
		this.playerPointHistory = playerPointHistory;
	}

	public Map<String, PlayerProfile> getPlayerProfiles() {
		return playerProfiles;
	}

	public void setPlayerProfiles(final Map<String, PlayerProfile> playerProfiles) {
		this.playerProfiles = playerProfiles;
	}

	public List<Integer> getBockHistory() {
		return bockHistory;
	}

	public void setBockHistory(final List<Integer> bockHistory) {
		this.bockHistory = bockHistory;
	}

	public List<String> getRecentGameTypes() {
		return recentGameTypes;
	}

	public void setRecentGameTypes(final List<String> recentGameTypes) {
		this.recentGameTypes = recentGameTypes;
	}

	public Map<String, Map<String, Integer>> getPlayerMatchups() {
		return playerMatchups;
	}

	public void setPlayerMatchups(final Map<String, Map<String, Integer>> playerMatchups) {
		this.playerMatchups = playerMatchups;
	}

	public String getNextDealer() {
		return nextDealer;
	}

	public void setNextDealer(String nextDealer) {
		this.nextDealer = nextDealer;
	}

	public int getNextBockCount() {
		return nextBockCount;
	}

	public void setNextBockCount(int nextBockCount) {
		this.nextBockCount = nextBockCount;
	}

	/**
	 * Includes only the game number, the scores, the leader, the game type and the bock count; the
	 * other maps and lists are left out.
	 */
	@Override
	public String toString() {
		return "GameState{" + "gameNumber=" + gameNumber + ", currentScores=" + currentScores
				+ ", currentLeader='" + currentLeader + '\'' + ", currentGameType='" + currentGameType
				+ '\'' + ", currentBockCount=" + currentBockCount + '}';
	}
}
