/*
 * Turns two snapshots of the game, the one before and the one after a round, into a sorted list of
 * GameEvent values. analyzeGameChanges first checks three gates: the config must be enabled, the
 * current state must be non-null and the scores must have changed. It then runs either the
 * lead-change check alone (SIMPLE mode) or every detector in turn. Each detector only adds to one
 * shared HashSet and none reads it, so several players triggering the same event give one entry.
 * Detectors that compare ranks get 1-based positions from calculatePositions, and most that
 * compare against the previous state return early when it is null.
 */
package util.ai.commentgeneration;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Enthält die Logik zum Erkennen von tracked game events aus Spielzustandsänderungen
 */
public class EventDetector {
	private static final Logger logger = LogManager.getLogger(EventDetector.class);

	/** Analyzes the changes between two game states to detect events. */
	public List<GameEvent> analyzeGameChanges(final GameState previousState,
			final GameState currentState, final AIConfig config) {

		// A set rather than a list, so an event found for several players, or by both modes'
		// calls, appears once in the result.
		Set<GameEvent> detectedEvents = new HashSet<>();

		// The config gate runs before the null check on currentState, so a disabled commenter
		// returns empty even for a null current state.
		if (config == null || !config.isEnabled()) {
			logger.debug("Event detection skipped: AI commenter is disabled in config.");
			return Collections.emptyList();
		}

		// Basic validation
		if (currentState == null) {
			logger.warn("Event detection skipped: currentState is null.");
			return Collections.emptyList();
		}

		// Do not generate events if the scores did not change
		boolean isFirstGame = previousState == null || previousState.getGameNumber() < 0;
		boolean scoreChanged = isFirstGame || !currentState.getCurrentScores().equals(previousState.getCurrentScores());

		// Reaching this branch means isFirstGame was false, so previousState is non-null here and
		// logging its game number is safe.
		if (!scoreChanged) {
			logger.debug(
				"Event detection skipped: No score change detected between game #{} and #{}.",
				previousState.getGameNumber(), currentState.getGameNumber());
			return Collections.emptyList(); // Return early
		} else {
			// The "N/A" choice is needed because previousState may be null on the first game.
			logger.info("Analyzing events between game #{} and #{}. Score changed: {}",
				isFirstGame ? "N/A" : previousState.getGameNumber(), currentState.getGameNumber(),
				scoreChanged);
		}

		// Check if we're using SIMPLE mode which only reports lead changes
		if (config.isSimpleGameReportMode()) {
			// In SIMPLE mode, only check for lead change event
			detectLeadChange(previousState, currentState, config, detectedEvents);
		} else {
			// In FULL mode, use all the event detection logic
			detectLeadChange(previousState, currentState, config, detectedEvents);
			// The order of these calls only affects the order of debug log lines, since each
			// detector just adds to detectedEvents and the set is sorted afterwards.
			detectScoreEvents(previousState, currentState, config, detectedEvents);
			detectStreakEvents(currentState, config, detectedEvents);
			detectComebackFallEvents(previousState, currentState, config, detectedEvents);
			detectCloseGame(currentState, config, detectedEvents);
			detectSpecialGameType(currentState, config, detectedEvents);
			detectBockImpact(previousState, currentState, config, detectedEvents);
			detectPointTrendEvents(currentState, config, detectedEvents);
			detectExtremePoints(previousState, currentState, config, detectedEvents);
			detectRivalryEvents(currentState, config, detectedEvents);
			detectGameChangingRound(previousState, currentState, config, detectedEvents);
			detectGameRhythm(currentState, config, detectedEvents);
			detectPointDistribution(currentState, config, detectedEvents);
		}

		// scoreChanged is always true at this point because the unchanged case returned earlier,
		// so only the config flag decides; EVERY_GAME is added in both SIMPLE and FULL mode.
		if (config.isEventEnabled(GameEvent.EVERY_GAME) && scoreChanged) {
			detectedEvents.add(GameEvent.EVERY_GAME);
			logger.debug("Detected Event: EVERY_GAME (score changed)");
		}

		// Convert to sorted list for consistent ordering
		List<GameEvent> sortedEvents = detectedEvents.stream().sorted().collect(Collectors.toList());

		logger.info("Detected events: {}", sortedEvents);
		return sortedEvents;
	}

	/**
	 * Fires only when the previous leader is non-null and non-empty, the current leader is
	 * non-null and the two differ; "A" -> "B" fires, while null -> "A" and "A" -> null do not.
	 */
	private void detectLeadChange(final GameState previousState, final GameState currentState,
			final AIConfig config, final Set<GameEvent> detectedEvents) {
		if (previousState == null || !config.isEventEnabled(GameEvent.LEAD_CHANGE))
			return;
		String previousLeader = previousState.getCurrentLeader();
		String currentLeader = currentState.getCurrentLeader();

		if (previousLeader != null && !previousLeader.isEmpty() && currentLeader != null
				&& !currentLeader.equals(previousLeader)) {
			logger
					.debug("Detected Event: LEAD_CHANGE ({} -> {})", previousLeader, currentLeader);
			detectedEvents.add(GameEvent.LEAD_CHANGE);
		}
	}

	/**
	 * For each player in the current scores, change = current minus previous total, with a player
	 * missing from the previous map counted as 0. A negative change gives LOST_GAME; otherwise a
	 * change strictly above the high-score threshold gives HIGH_SCORE, e.g. 30 -> 90 with
	 * threshold 50 is 60 > 50.
	 */
	private void detectScoreEvents(final GameState previousState, final GameState currentState,
			final AIConfig config, final Set<GameEvent> detectedEvents) {
		if (previousState == null)
			return;
		Map<String, Integer> prevScores = previousState.getCurrentScores();
		Map<String, Integer> currScores = currentState.getCurrentScores();

		for (String player : currScores.keySet()) {
			int currentScore = currScores.get(player);
			int lastScore = prevScores.getOrDefault(player, 0);
			int change = currentScore - lastScore;

			if (change < 0 && config.isEventEnabled(GameEvent.LOST_GAME)) {
				logger.debug("Detected Event: LOST_GAME (Player: {}, Change: {})", player, change);
				detectedEvents.add(GameEvent.LOST_GAME);
			} else if (change > config.getHighScoreThreshold()
					&& config.isEventEnabled(GameEvent.HIGH_SCORE)) {
				logger.debug("Detected Event: HIGH_SCORE (Player: {}, Change: {})", player, change);
				detectedEvents.add(GameEvent.HIGH_SCORE);
			}
		}
	}

	/**
	 * Both streak checks share one threshold and compare inclusively, so with threshold 3 a streak
	 * of exactly 3 fires; any single player reaching it is enough.
	 */
	private void detectStreakEvents(final GameState currentState, final AIConfig config,
			final Set<GameEvent> detectedEvents) {
		Map<String, Integer> winningStreaks = currentState.getWinningStreaks();
		Map<String, Integer> losingStreaks = currentState.getLosingStreaks();
		int streakThreshold = config.getStreakThreshold();

		if (config.isEventEnabled(GameEvent.WINNING_STREAK)) {
			for (Map.Entry<String, Integer> entry : winningStreaks.entrySet()) {
				if (entry.getValue() >= streakThreshold) {
					logger.debug("Detected Event: WINNING_STREAK (Player: {}, Streak: {})",
							entry.getKey(), entry.getValue());
					detectedEvents.add(GameEvent.WINNING_STREAK);
				}
			}
		}

		if (config.isEventEnabled(GameEvent.LOSING_STREAK)) {
			for (Map.Entry<String, Integer> entry : losingStreaks.entrySet()) {
				if (entry.getValue() >= streakThreshold) {
					logger.debug("Detected Event: LOSING_STREAK (Player: {}, Streak: {})",
							entry.getKey(), entry.getValue());
					detectedEvents.add(GameEvent.LOSING_STREAK);
				}
			}
		}
	}

	/**
	 * Ranks come from calculatePositions, with 1 as the highest total. rankChange = previous minus
	 * current rank, so 3 -> 1 gives +2 and fires COMEBACK when comebackMinRankDrop is at most 2.
	 * Only when that test fails is the drop tested against fallMinRankDrop, e.g. 1 -> 4 gives a
	 * drop of 3.
	 */
	private void detectComebackFallEvents(final GameState previousState,
			final GameState currentState, final AIConfig config,
			final Set<GameEvent> detectedEvents) {
		if (previousState == null)
			return; // Need previous state to compare ranks

		Map<String, Integer> prevScores = previousState.getCurrentScores();
		Map<String, Integer> currScores = currentState.getCurrentScores();
		Map<String, Integer> prevPositions = calculatePositions(prevScores);
		Map<String, Integer> currPositions = calculatePositions(currScores);

		for (String player : currScores.keySet()) {
			// -1 marks a player absent from either ranking, e.g. a player with no previous score,
			// and such players are skipped.
			int prevPos = prevPositions.getOrDefault(player, -1);
			int currPos = currPositions.getOrDefault(player, -1);

			if (prevPos != -1 && currPos != -1) { // Both valid positions
				int rankChange = prevPos - currPos; // Positive means improved rank (e.g., 3 -> 1 is +2)

				if (rankChange >= config.getComebackMinRankDrop()
						&& config.isEventEnabled(GameEvent.COMEBACK)) {
					logger.debug(
						"Detected Event: COMEBACK (Player: {}, Rank Change: {} -> {})", player, prevPos,
						currPos);
					detectedEvents.add(GameEvent.COMEBACK);
				} else if (-rankChange >= config.getFallMinRankDrop() // Negative change, e.g. 1 -> 3 is -2
						&& config.isEventEnabled(GameEvent.DRAMATIC_FALL)) {
					logger.debug(
						"Detected Event: DRAMATIC_FALL (Player: {}, Rank Change: {} -> {})", player,
						prevPos, currPos);
					detectedEvents.add(GameEvent.DRAMATIC_FALL);
				}
			}
		}
	}

	/**
	 * Needs at least two players; compares the two highest totals, strictly below the configured
	 * difference. 120 and 115 with a difference setting of 10 gives 5 and fires; a tie at the top
	 * gives 0.
	 */
	private void detectCloseGame(final GameState currentState, final AIConfig config,
			final Set<GameEvent> detectedEvents) {
		if (!config.isEventEnabled(GameEvent.CLOSE_GAME))
			return;
		Map<String, Integer> scores = currentState.getCurrentScores();
		if (scores.size() < 2)
			return;

		List<Integer> sortedScores =
				scores.values().stream().sorted(Comparator.reverseOrder()).collect(Collectors.toList());
		int difference = sortedScores.get(0) - sortedScores.get(1);

		if (difference < config.getCloseGamePointDifference()) {
			logger.debug("Detected Event: CLOSE_GAME (Difference: {})", difference);
			detectedEvents.add(GameEvent.CLOSE_GAME);
		}
	}

	/**
	 * Any non-null, non-empty type other than "Normal" or "unbestimmt" counts as special, with
	 * case ignored, so "normal" is not special.
	 */
	private void detectSpecialGameType(final GameState currentState, final AIConfig config,
			final Set<GameEvent> detectedEvents) {
		if (!config.isEventEnabled(GameEvent.SPECIAL_GAME_TYPE))
			return;
		String gameType = currentState.getCurrentGameType();
		boolean isSpecial = gameType != null && !gameType.isEmpty()
				&& !gameType.equalsIgnoreCase("Normal") && !gameType.equalsIgnoreCase("unbestimmt");

		if (isSpecial) {
			logger.debug("Detected Event: SPECIAL_GAME_TYPE (Type: {})", gameType);
			detectedEvents.add(GameEvent.SPECIAL_GAME_TYPE);
		}
	}

	/**
	 * Fires when the bock count rose, or whenever it is at least 2 whatever the change: 0 -> 1
	 * fires, 1 -> 1 does not, 3 -> 2 fires.
	 */
	private void detectBockImpact(final GameState previousState, final GameState currentState,
			final AIConfig config, final Set<GameEvent> detectedEvents) {
		if (previousState == null || !config.isEventEnabled(GameEvent.BOCK_IMPACT))
			return;
		int prevBocks = previousState.getCurrentBockCount();
		int currBocks = currentState.getCurrentBockCount();

		// Detect if bocks increased OR if there are 2 or more bocks
		if (currBocks > prevBocks || currBocks >= 2) {
			logger.debug("Detected Event: BOCK_IMPACT (Change: {} -> {}, Current: {})", prevBocks,
					currBocks, currBocks);
			detectedEvents.add(GameEvent.BOCK_IMPACT);
		}
	}

	/**
	 * Looks only at each player's last three history entries. Each of the two steps adds +1 for a
	 * rise, -1 for a fall and 0 when equal, and only two steps in the same direction count. [10,
	 * 20, 30] scores +2 (rising); [10, 20, 20] scores +1 and is ignored.
	 */
	private void detectPointTrendEvents(final GameState currentState, final AIConfig config,
			final Set<GameEvent> detectedEvents) {
		if (!config.isEventEnabled(GameEvent.POINT_TREND))
			return;

		// Bestimmt Trends basierend auf den letzten Spielergebnissen aus der Historie
		Map<String, java.util.List<Integer>> historyMap = currentState.getPlayerPointHistory();

		if (historyMap == null) {
			return;
		}

		for (Map.Entry<String, java.util.List<Integer>> entry : historyMap.entrySet()) {
			String player = entry.getKey();
			java.util.List<Integer> history = entry.getValue();

			if (history == null || history.size() < 3) {
				continue; // Mindestens 3 Datenpunkte für einen Trend benötigt
			}

			// Nimm die letzten 3 Datenpunkte
			int last = history.size() - 1;
			int trendScore = 0;

			// Vergleicht die letzten drei Spiele
			if (history.get(last) > history.get(last - 1))
				trendScore++;
			else if (history.get(last) < history.get(last - 1))
				trendScore--;

			if (history.get(last - 1) > history.get(last - 2))
				trendScore++;
			else if (history.get(last - 1) < history.get(last - 2))
				trendScore--;

			// Trendstark: beide Vergleiche in dieselbe Richtung
			if (trendScore >= 2) {
				logger.debug("Detected Event: POINT_TREND (Player: {}, Trend: aufsteigend)",
						player);
				detectedEvents.add(GameEvent.POINT_TREND);
			} else if (trendScore <= -2) {
				logger.debug("Detected Event: POINT_TREND (Player: {}, Trend: absteigend)", player);
				detectedEvents.add(GameEvent.POINT_TREND);
			}
		}
	}

	/**
	 * Uses the magnitude of the total's change, with a missing previous total taken as 0, so both
	 * gains and losses count. 80 -> 10 is 70, which fires when the threshold is 50; equal to the
	 * threshold does not fire.
	 */
	private void detectExtremePoints(final GameState previousState, final GameState currentState,
			final AIConfig config, final Set<GameEvent> detectedEvents) {
		if (previousState == null || !config.isEventEnabled(GameEvent.EXTREME_POINTS))
			return;
		Map<String, Integer> prevScores = previousState.getCurrentScores();
		Map<String, Integer> currScores = currentState.getCurrentScores();
		int threshold = config.getExtremePointChangeThreshold();

		for (String player : currScores.keySet()) {
			int currentScore = currScores.get(player);
			int lastScore = prevScores.getOrDefault(player, 0);
			int change = Math.abs(currentScore - lastScore); // Check magnitude of change

			if (change > threshold) {
				logger.debug("Detected Event: EXTREME_POINTS (Player: {}, Change: {})", player,
						change);
				detectedEvents.add(GameEvent.EXTREME_POINTS);
			}
		}
	}

	/**
	 * Returns at once when both events are disabled or no profiles exist. Each event then stops at
	 * the first player that qualifies, because the set can hold it only once anyway.
	 */
	private void detectRivalryEvents(final GameState currentState, final AIConfig config,
			final Set<GameEvent> detectedEvents) {

		if (!config.isEventEnabled(GameEvent.PLAYER_RIVALRY)
				&& !config.isEventEnabled(GameEvent.PLAYER_NEMESIS)) {
			return;
		}

		Map<String, PlayerProfile> profiles = currentState.getPlayerProfiles();

		if (profiles == null || profiles.isEmpty()) {
			logger.debug("Keine Spielerprofile für Rivalitätserkennung verfügbar");
			return;
		}

		// Check for rivalries
		if (config.isEventEnabled(GameEvent.PLAYER_RIVALRY)) {
			for (Map.Entry<String, PlayerProfile> entry : profiles.entrySet()) {
				String player = entry.getKey();
				PlayerProfile profile = entry.getValue();
				Map<String, Integer> opponents = profile.getFrequentOpponents();

				if (opponents == null || opponents.isEmpty()) {
					continue;
				}

				// Finde den häufigsten Gegner
				String topOpponent = null;
				// Starting at 0 with a strict > means entries with counts of 0 or less are never
				// chosen. Among tied counts, the first one in the map's iteration order wins.
				int maxCount = 0;

				for (Map.Entry<String, Integer> oppEntry : opponents.entrySet()) {
					if (oppEntry.getValue() > maxCount) {
						maxCount = oppEntry.getValue();
						topOpponent = oppEntry.getKey();
					}
				}

				// Wenn ein Spieler 3 oder mehr Spiele gegen denselben Gegner hatte, ist das eine
				// Rivalität
				if (topOpponent != null && maxCount >= config.getRivalryMatchThreshold()) {
					logger.debug(
						"Detected Event: PLAYER_RIVALRY (Player: {}, Rival: {}, Count: {})", player,
						topOpponent, maxCount);
					detectedEvents.add(GameEvent.PLAYER_RIVALRY);
					break; // Einen Rivalitätsevent pro Spiel ist genug
				}
			}
		}

		// Check for nemesis
		if (config.isEventEnabled(GameEvent.PLAYER_NEMESIS)) {
			for (Map.Entry<String, PlayerProfile> entry : profiles.entrySet()) {
				String player = entry.getKey();
				PlayerProfile profile = entry.getValue();
				Map<String, Integer> nemesisData = profile.getLossesAgainstPlayers();

				if (nemesisData == null || nemesisData.isEmpty()) {
					continue;
				}

				// Finde den Spieler, gegen den der aktuelle Spieler am häufigsten verloren hat
				String nemesis = null;
				int maxLosses = 0;

				for (Map.Entry<String, Integer> nemEntry : nemesisData.entrySet()) {
					if (nemEntry.getValue() > maxLosses) {
						maxLosses = nemEntry.getValue();
						nemesis = nemEntry.getKey();
					}
				}

				// Wenn ein Spieler 3 oder mehr Verluste gegen denselben Spieler hatte, ist das
				// ein Nemesis
				if (nemesis != null && maxLosses >= 3) {
					logger.debug(
						"Detected Event: PLAYER_NEMESIS (Player: {}, Nemesis: {}, Losses: {})", player,
						nemesis, maxLosses);
					detectedEvents.add(GameEvent.PLAYER_NEMESIS);
					break; // Ein Nemesis-Event pro Spiel ist genug
				}
			}
		}
	}

	/**
	 * Compares the 1-based ranks of players present in both states. It counts every moved player,
	 * and separately every move of two or more places. The event fires when the moved count
	 * reaches half the current player count (integer division) or any move is two or more places.
	 */
	private void detectGameChangingRound(final GameState previousState,
			final GameState currentState, final AIConfig config,
			final Set<GameEvent> detectedEvents) {
		if (previousState == null || !config.isEventEnabled(GameEvent.GAME_CHANGING_ROUND))
			return;

		// Calculate rank changes
		Map<String, Integer> prevPositions = calculatePositions(previousState.getCurrentScores());
		Map<String, Integer> currPositions = calculatePositions(currentState.getCurrentScores());

		// Check if any position changed
		int positionChanges = 0;
		int significantChanges = 0; // Changes of 2+ positions

		for (String player : currPositions.keySet()) {
			if (prevPositions.containsKey(player)) {
				int prevPos = prevPositions.get(player);
				int currPos = currPositions.get(player);

				if (prevPos != currPos) {
					positionChanges++;

					if (Math.abs(prevPos - currPos) >= 2) {
						significantChanges++;
					}
				}
			}
		}

		// Wenn mindestens die Hälfte der Spieler ihren Rang geändert hat oder mindestens
		// eine signifikante Änderung (2+ Positionen) stattgefunden hat
		int playerCount = currPositions.size();
		// With 4 players, a swap of two neighbours moves 2 players, and 2 >= 4 / 2 fires. With
		// fewer than two players the half is 0, so the test passes on every round.
		if (positionChanges >= playerCount / 2 || significantChanges > 0) {
			logger.debug(
				"Detected Event: GAME_CHANGING_ROUND (Position Changes: {}, Significant: {})",
				positionChanges, significantChanges);
			detectedEvents.add(GameEvent.GAME_CHANGING_ROUND);
		}
	}

	/**
	 * Needs five history entries per player. It checks that the last four steps each reverse
	 * direction, with an equal pair counting as "not up". [10, 20, 15, 25, 18] goes up, down, up,
	 * down and fires. The method stops at the first such player.
	 */
	private void detectGameRhythm(final GameState currentState, final AIConfig config,
			final Set<GameEvent> detectedEvents) {
		if (!config.isEventEnabled(GameEvent.GAME_RHYTHM))
			return;

		Map<String, java.util.List<Integer>> historyMap = currentState.getPlayerPointHistory();

		if (historyMap == null || historyMap.isEmpty()) {
			return;
		}

		for (Map.Entry<String, java.util.List<Integer>> entry : historyMap.entrySet()) {
			String player = entry.getKey();
			java.util.List<Integer> history = entry.getValue();

			if (history == null || history.size() < 5) {
				continue; // Mindestens 5 Datenpunkte für ein Muster benötigt
			}

			// Check for patterns and alternation
			// This is a simplified algorithm to detect if the last few scores have an
			// alternating positive/negative pattern
			boolean hasAlternatingPattern = true;
			boolean lastWasPositive =
					history.get(history.size() - 1) > history.get(history.size() - 2);

			// Runs for i = size-2, size-3 and size-4, comparing entry i with i-1; with the step
			// tested before the loop, this covers the four steps between the last five entries.
			for (int i = history.size() - 2; i > history.size() - 5; i--) {
				boolean isPositive = history.get(i) > history.get(i - 1);

				// If two consecutive changes are in the same direction, it's not a pure
				// alternation
				if (isPositive == lastWasPositive) {
					hasAlternatingPattern = false;
					break;
				}

				lastWasPositive = isPositive;
			}

			if (hasAlternatingPattern) {
				logger.debug(
					"Detected Event: GAME_RHYTHM (Player: {}, Alternating Pattern)", player);
				detectedEvents.add(GameEvent.GAME_RHYTHM);
				break;
			}
		}
	}

	private void detectPointDistribution(final GameState currentState, final AIConfig config,
			final Set<GameEvent> detectedEvents) {
		if (!config.isEventEnabled(GameEvent.POINT_DISTRIBUTION))
			return;

		Map<String, Integer> scores = currentState.getCurrentScores();

		// The checks below need at least three totals.
		if (scores.size() < 3) {
			return; // Need at least 3 players for distribution analysis
		}

		// Calculate distribution metrics
		List<Integer> scoreValues = new java.util.ArrayList<>(scores.values());
		// Sorting is needed only for the range, which takes the last minus the first element.
		Collections.sort(scoreValues);

		// Calculate mean
		double mean =
				scoreValues.stream().mapToInt(Integer::intValue).average().orElse(0.0);

		// Calculate standard deviation
		double variance = scoreValues.stream()
				.mapToDouble(score -> Math.pow(score - mean, 2)).average().orElse(0.0);
		// Population standard deviation, the mean of the squared deviations under a square root.
		// For 30, 35 and 40: mean 35, variance (25 + 0 + 25) / 3 ≈ 16.7, stdDev ≈ 4.1. That is
		// below 10 with a mean above 20, so it is reported as an even distribution.
		double stdDev = Math.sqrt(variance);

		// Calculate range
		int range =
				scoreValues.get(scoreValues.size() - 1) - scoreValues.get(0);

		// Detect even distribution (low standard deviation relative to scores)
		if (stdDev < 10 && mean > 20) {
			logger.debug(
				"Detected Event: POINT_DISTRIBUTION (Even Distribution, StdDev: {})", stdDev);
			detectedEvents.add(GameEvent.POINT_DISTRIBUTION);
		} else if (stdDev > 50 || range > 100) {
			// Detect highly uneven distribution (high standard deviation or large range)
			logger.debug(
				"Detected Event: POINT_DISTRIBUTION (Uneven Distribution, StdDev: {}, Range: {})",
				stdDev, range);
			detectedEvents.add(GameEvent.POINT_DISTRIBUTION);
		}
	}

	/**
	 * Ranks players by descending total, starting at 1; tied totals still get distinct consecutive
	 * ranks, in whatever order the sort yields them. Null or empty input gives an empty map, so
	 * callers' getOrDefault lookups fall back to their defaults.
	 */
	private Map<String, Integer> calculatePositions(final Map<String, Integer> scores) {
		if (scores == null || scores.isEmpty())
			return Collections.emptyMap();
		List<Map.Entry<String, Integer>> sortedScores = scores.entrySet().stream()
				.sorted(Map.Entry.<String, Integer>comparingByValue().reversed())
				.collect(Collectors.toList());
		Map<String, Integer> positions = new HashMap<>();
		for (int i = 0; i < sortedScores.size(); i++) {
			positions.put(sortedScores.get(i).getKey(), i + 1);
		}
		return positions;
	}
}
