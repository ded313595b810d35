/*
 * Turns the detected events and the game state into a German prompt for a chat model and returns
 * the model's reply as the comment text. generateComment checks its input and decides whether a
 * comment is due. buildEnhancedPrompt then picks one style branch: simple report mode first, then
 * the comment mode, else a generic text. Each branch groups the players with a nonzero point
 * change by value and ends with the bock count and dealer for the next game. getCommentFromAPI
 * swaps the api client's system prompt for a style-specific one and restores it in a finally
 * block. getDirectApiResponse sends that system prompt and the user prompt as one HTTP POST and
 * extracts the first reply.
 */
package util.ai.commentgeneration;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Random;
import java.util.TreeMap;
import java.util.stream.Collectors;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.json.JSONArray;
import org.json.JSONObject;

import util.ai.tts.TTSEngine;
import util.api.ApiClient;
import util.api.ApiConstants;

/**
 * Generates comments for Doppelkopf games using AI.
 * Takes detected events and the current game state to build a context-aware prompt
 * for the underlying AI model.
 */
public class CommentGenerator {
    private static final Logger logger = LogManager.getLogger(CommentGenerator.class);

    /**
     * Supplies the model name and the system prompt for each request. getCommentFromAPI replaces
     * its system prompt for the length of one call and then puts the old one back.
     */
    private final ApiClient apiClient;
    private final TTSEngine ttsEngine; // Referenz, wird aber hier nicht direkt für TTS verwendet

    /**
     * Sets up a new generator with the needed dependencies.
     * Both parameters must not be null.
     *
     * @param apiClient The client for the AI API.
     * @param ttsEngine The engine for text-to-speech.
     */
    public CommentGenerator(ApiClient apiClient, TTSEngine ttsEngine) {
        // Both dependencies are checked here, so a null argument fails at construction with a
        // NullPointerException carrying the given message, not later during comment generation.
        this.apiClient = Objects.requireNonNull(apiClient, "apiClient cannot be null");
        this.ttsEngine = Objects.requireNonNull(ttsEngine, "ttsEngine cannot be null");
        logger.info("CommentGenerator initialisiert mit Abhängigkeiten.");
    }

    /**
     * Generates a game comment based on the current game state and events.
     * Builds the prompt and sends it to the API.
     *
     * @param currentState The current game state.
     * @param events The list of detected game events.
     * @param config The configuration with settings like the comment mode.
     * @return The generated comment text, or null if none was appropriate.
     * @throws Exception If an error occurs with the API or another step.
     */
    public String generateComment(GameState currentState, List<GameEvent> events, AIConfig config) throws Exception {
        // Any null argument or an empty event list ends the call with null before any prompt is
        // built or any request is sent, so callers must treat null as "no comment".
        if (currentState == null || events == null || events.isEmpty() || config == null) {
             logger.warn("generateComment aufgerufen mit ungültigen Parametern (State, Events oder Config ist null/leer).");
             return null;
        }
        // The event list is logged through its toString, so the log shows every detected event
        // including EVERY_GAME entries.
        logger.info("Generiere Kommentar für Spiel #{}, Events: {}", currentState.getGameNumber(), events);

        // 1. Sammle relevante Daten für Prompt-Erstellung
        String reasons = buildReasonsString(events);
        // Because the list is known to be non-empty here, reasons can only be empty when every
        // event is EVERY_GAME. For example, events [EVERY_GAME] with EVERY_GAME disabled in the
        // config return null and make no API call.
        if (reasons.isEmpty() && !config.isEventEnabled(GameEvent.EVERY_GAME)) { // Kein Event und keine generelle Aktivierung
            logger.info("Keine spezifischen Gründe für Kommentar gefunden und EVERY_GAME ist nicht aktiv.");
            return null; // Kein Kommentar wenn keine Events und keine "jedes Mal Kommentieren" Option
        }
        // Wenn EVERY_GAME aktiv ist, aber keine anderen Events, geben wir einen generischen Grund an
        if (reasons.isEmpty() && config.isEventEnabled(GameEvent.EVERY_GAME)) {
             // This placeholder only keeps reasons non-empty. buildEnhancedPrompt receives it but
             // does not write it into any of its prompt texts.
             reasons = "Allgemeiner Spielbericht.";
        }


        // 2. Baue erweiterten Prompt
        String prompt = buildEnhancedPrompt(reasons, currentState, events, config);

        // 3. Rufe API an
        return getCommentFromAPI(prompt, config);
    }

    /**
     * Builds a human-readable description of the reasons for the comment
     * based on the detected events.
     *
     * @param events The list of detected game events.
     * @return A comma-separated string of the reasons.
     */
    private String buildReasonsString(List<GameEvent> events) {
        // Hier werden die EVERY_GAME Events ausgefiltert, da sie keinen spezifischen "Grund" darstellen.
        return events.stream()
            .filter(e -> e != GameEvent.EVERY_GAME)
            .map(GameEvent::getDisplayName)
            .collect(Collectors.joining(", "));
    }

    /**
     * Builds the enhanced prompt for the AI.
     *
     * @param reasons The formatted string of detected reasons (currently not used in the prompt).
     * @param currentState The current game state.
     * @param events The list of detected game events.
     * @param config The AI configuration.
     * @return The formatted prompt string.
     */
    private String buildEnhancedPrompt(String reasons, GameState currentState, List<GameEvent> events, AIConfig config) {
        // Each style branch below fills this builder and returns. Only the generic fallback at the
        // end uses its own builder.
        StringBuilder prompt = new StringBuilder();
        // currentScores and currentBockCount are read from the state but are not written into any
        // prompt text below.
        Map<String, Integer> currentScores = currentState.getCurrentScores();
        int gameNumber = currentState.getGameNumber();
        String currentGameType = currentState.getCurrentGameType();
        int currentBockCount = currentState.getCurrentBockCount();

        // Daten für "Im nächsten Spiel"

        String nextDealer = currentState.getNextDealer();
        // The closing sentence of every branch uses this value, not currentBockCount, to state how
        // many bocks apply to the next game.
        int nextBockCount = currentState.getNextBockCount(); // Stand nach dem letzten Spiel

        // Punkteveränderung des letzten Spiels
        Map<String, Integer> lastGameChanges = currentState.getLastGameChanges();
        // Without point changes no result line can be built. The warning is logged, but prompt
        // building continues with an empty map.
        if (lastGameChanges == null || lastGameChanges.isEmpty()) {
            logger.warn("Keine 'lastGameChanges' im GameState DTO gefunden für Spiel #{} in buildEnhancedPrompt. Kann keinen sinnvollen Kommentar generieren.", gameNumber);
            // With an empty map, playerNames is empty, no winner or loser group is formed, and
            // every branch writes its "no point changes" fallback text instead of a result list.
            lastGameChanges = new HashMap<>(); // Verhindert NullPointerException bei den folgenden Operationen
        }

        // Player names sollten sortiert sein für konsistente Ausgabe
        String[] playerNames = lastGameChanges.keySet().stream().toArray(String[]::new);
        // Sorting fixes the order of names inside each group regardless of the map's iteration
        // order. Sorting is by natural String order, so changes {B:+30, A:+30} give "A und B".
        // Uppercase letters sort before lowercase.
        Arrays.sort(playerNames);

        // Wenn der Modus "Einfacher Spielbericht" aktiv ist, verwende den speziellen Prompt
        if (config.isSimpleGameReportMode()) {
            // Simple report mode is checked before the comment mode, so it wins over any mode the
            // config also holds. getCommentFromAPI uses the same precedence for its system prompt.
            prompt.append("Du bist ein sachlicher Spielberichterstatter für ein Doppelkopfspiel. ");
            prompt.append("Gib einen kurzen, objektiven Bericht über das Ergebnis des letzten Spiels (Spiel #").append(gameNumber).append("). ");
            prompt.append("Fasse Spieler mit identischer Punkteänderung und gleichem Ergebnis zusammen. Beispiel: 'ABC und DEF haben gewonnen (+60 Punkte)'. ");
            prompt.append("Liste NUR die Spieler auf, deren Punkteänderung in diesem Spiel UNGLEICH 0 war. Gib für diese Spieler an, ob sie gewonnen (Punkteänderung > 0) oder verloren (Punkteänderung < 0) haben. Nenne die genaue Punkteänderung (z.B. +30 oder -10). **Nenne auch den Spieltyp.** Spieler mit einer Punkteänderung von genau 0 dürfen unter KEINEN Umständen erwähnt werden, auch nicht mit einem Text wie '(keine Änderung)'. ");
            prompt.append("Keine zusätzlichen Kommentare, Analysen, Witze oder Bezugnahme auf den Gesamtstand. ");
            // The game type line is added only when the state holds a non-empty type. The
            // instruction above still asks the model to name the type in either case.
            if (currentGameType != null && !currentGameType.isEmpty()) {
                prompt.append("\nSpieltyp: ").append(currentGameType);
            }
            // Gruppiere Spieler nach gleicher Punkteänderung und Ergebnis
            // Es werden nur Spieler mit nicht-null Änderung berücksichtigt.
            Map<Integer, List<String>> winners = new TreeMap<>(Collections.reverseOrder());
            // Natural order on negative keys puts the largest loss first, because -60 sorts before
            // -20.
            Map<Integer, List<String>> losers = new TreeMap<>();
            for (String player : playerNames) {
                // Each value is unboxed to int. The map's keys come from the same map, so every
                // lookup finds an entry.
                int change = lastGameChanges.get(player);
                if (change > 0) {
                    // computeIfAbsent creates the name list the first time a change value is seen.
                    // Later players with the same value join that group, giving one entry per
                    // distinct change.
                    winners.computeIfAbsent(change, k -> new ArrayList<>()).add(player);
                } else if (change < 0) {
                    losers.computeIfAbsent(change, k -> new ArrayList<>()).add(player);
                }
                // Spieler mit change == 0 werden explizit ignoriert (nicht in winners/losers)
            }
            prompt.append("\nErgebnis: ");
            // This flag tracks whether any group has been written yet. It controls the "; "
            // separator and, if it stays true, the fallback text.
            boolean firstGroup = true;
            // Erst Gewinner
            for (Map.Entry<Integer, List<String>> entry : winners.entrySet()) {
                // The separator goes only between groups. Changes {A:+30, B:+30, C:-30, D:-30}
                // give "A und B haben gewonnen (+30 Punkte); C und D haben verloren (-30 Punkte)".
                if (!firstGroup) prompt.append("; ");
                List<String> names = entry.getValue();
                int change = entry.getKey();
                prompt.append(String.join(" und ", names));
                // The plus sign is written by hand because Java's int-to-string form gives no sign
                // for positive values. Losses below need none, since their negative values already
                // print with a minus sign.
                prompt.append(" haben gewonnen (+").append(change).append(" Punkte)");
                firstGroup = false;
            }
            // Dann Verlierer
            for (Map.Entry<Integer, List<String>> entry : losers.entrySet()) {
                if (!firstGroup) prompt.append("; ");
                List<String> names = entry.getValue();
                int change = entry.getKey();
                prompt.append(String.join(" und ", names));
                prompt.append(" haben verloren (").append(change).append(" Punkte)");
                firstGroup = false;
            }
            // Falls keine Änderungen, Fallback
            if (firstGroup) {
                // This is reached only when no player had a nonzero change, which includes the
                // empty map set up above.
                prompt.append("Keine Punkteänderungen in diesem Spiel.");
            }
            // Bock- und Geberinfo am Ende
            String bockText;
            // Picks the grammatical number for the closing sentence. A count of 1 gives "ein
            // Bock", while 0 gives "0 Böcke" and 3 gives "3 Böcke".
            if (nextBockCount == 1) {
                bockText = "ein Bock";
            } else {
                bockText = nextBockCount + " Böcke";
            }
            // The leading period closes the result line. The next game number is derived as
            // gameNumber + 1, so game 12 yields "Spiel #13". nextDealer is inserted as-is.
            prompt.append(".\n\nEnde deinen Bericht IMMER mit dem Hinweis: \"Im nächsten Spiel (Spiel #").append(gameNumber + 1).append(") haben wir ").append(bockText).append(" und ").append(nextDealer).append(" ist der Geber.\"");
            // Only the first 100 characters are logged. Math.min keeps substring within bounds
            // when the prompt is shorter than that.
            logger.debug("Erstellter Prompt (Länge: {}): {}", prompt.length(),
                prompt.toString().substring(0, Math.min(100, prompt.length())) + "...");
            return prompt.toString();
        }

        // JODA-Modus: umgekehrte Satzstellung wie Joda
        if (config.getCommentMode() == AIGameCommenter.CommentMode.JODA) {
            // JODA mode keeps the same data layout as the other branches but asks for inverted
            // sentence order. Its fixed result phrases are also written with the verb moved to the
            // end.
            prompt.append("Du bist Joda aus Star Wars. Sprich in umgekehrter Satzstellung. ");
            prompt.append("Bericht über das Ergebnis des letzten Spiels (Spiel #").append(gameNumber).append(") geben du sollst. ");
            prompt.append("Spieler mit gleicher Punkteänderung und gleichem Ergebnis zusammenfassen du musst. Beispiel: 'ABC und DEF gewonnen haben (+60 Punkte)'. ");
            prompt.append("Nur Spieler mit Punkteänderung ungleich 0 nennen. Für diese sagen, ob gewonnen (>0) oder verloren (<0) sie haben, und genaue Punkteänderung nennen. Spieltyp auch nennen. Spieler mit 0 nicht erwähnen, auch nicht mit '(keine Änderung)'. Keine weiteren Kommentare, Analysen oder Gesamtstände. ");
            if (currentGameType != null && !currentGameType.isEmpty()) {
                prompt.append("\nSpieltyp: ").append(currentGameType);
            }
            Map<Integer, List<String>> winners = new TreeMap<>(Collections.reverseOrder());
            Map<Integer, List<String>> losers = new TreeMap<>();
            for (String player : playerNames) {
                int change = lastGameChanges.get(player);
                if (change > 0) {
                    winners.computeIfAbsent(change, k -> new ArrayList<>()).add(player);
                } else if (change < 0) {
                    losers.computeIfAbsent(change, k -> new ArrayList<>()).add(player);
                }
            }
            prompt.append("\nErgebnis: ");
            boolean firstGroup = true;
            for (Map.Entry<Integer, List<String>> entry : winners.entrySet()) {
                if (!firstGroup) prompt.append("; ");
                List<String> names = entry.getValue();
                int change = entry.getKey();
                prompt.append(String.join(" und ", names));
                // The verb-final wording here matches the inverted style requested above, unlike
                // the "haben gewonnen" order used in most other branches.
                prompt.append(" gewonnen haben (+").append(change).append(" Punkte)");
                firstGroup = false;
            }
            for (Map.Entry<Integer, List<String>> entry : losers.entrySet()) {
                if (!firstGroup) prompt.append("; ");
                List<String> names = entry.getValue();
                int change = entry.getKey();
                prompt.append(String.join(" und ", names));
                prompt.append(" verloren haben (").append(change).append(" Punkte)");
                firstGroup = false;
            }
            if (firstGroup) {
                prompt.append("Keine Punkteänderungen in diesem Spiel.");
            }
            String bockText;
            if (nextBockCount == 1) {
                bockText = "ein Bock";
            } else {
                bockText = nextBockCount + " Böcke";
            }
            prompt.append(".\n\nBericht beenden du sollst mit: \"Im nächsten Spiel (Spiel #").append(gameNumber + 1).append(") ");
            // The closing sentence repeats the singular/plural choice inline instead of using
            // bockText, and ends with "der Geber ist" to keep the inverted order.
            if (nextBockCount == 1) {
                prompt.append("haben wir ein Bock");
            } else {
                prompt.append("haben wir ").append(nextBockCount).append(" Böcke");
            }
            prompt.append(" und ").append(nextDealer).append(" der Geber ist.\"");
            logger.debug("Erstellter Prompt (Länge: {}): {}", prompt.length(),
                prompt.toString().substring(0, Math.min(100, prompt.length())) + "...");
            return prompt.toString();
        }

        // CRAZY-Modus: Joda-Style, aber noch verrückter und wilder
        if (config.getCommentMode() == AIGameCommenter.CommentMode.CRAZY) {
            // CRAZY mode reuses the JODA structure. It differs in a wilder style instruction,
            // exclamation marks after each group, and its own fallback text when nothing changed.
            prompt.append("Du bist Joda aus Star Wars im verrückten Modus. Sprich in umgekehrter Satzstellung, sei dabei kreativ, wild und überraschend, aber immer verständlich. ");
            prompt.append("Bericht über das Ergebnis des letzten Spiels (Spiel #").append(gameNumber).append(") geben du sollst! ");
            prompt.append("Spieler mit gleicher Punkteänderung und gleichem Ergebnis zusammenfassen du musst. Beispiel: 'ABC und DEF gewonnen haben (+60 Punkte)!'. ");
            prompt.append("Nur Spieler mit Punkteänderung ungleich 0 nennen. Für diese sagen, ob gewonnen (>0) oder verloren (<0) sie haben, und genaue Punkteänderung nennen. Spieltyp auch nennen. Spieler mit 0 nicht erwähnen, auch nicht mit '(keine Änderung)'. Keine weiteren Analysen oder Gesamtstände. ");
            if (currentGameType != null && !currentGameType.isEmpty()) {
                prompt.append("\nSpieltyp: ").append(currentGameType);
            }
            Map<Integer, List<String>> winners = new TreeMap<>(Collections.reverseOrder());
            Map<Integer, List<String>> losers = new TreeMap<>();
            for (String player : playerNames) {
                int change = lastGameChanges.get(player);
                if (change > 0) {
                    winners.computeIfAbsent(change, k -> new ArrayList<>()).add(player);
                } else if (change < 0) {
                    losers.computeIfAbsent(change, k -> new ArrayList<>()).add(player);
                }
            }
            prompt.append("\nErgebnis: ");
            boolean firstGroup = true;
            for (Map.Entry<Integer, List<String>> entry : winners.entrySet()) {
                if (!firstGroup) prompt.append("; ");
                List<String> names = entry.getValue();
                int change = entry.getKey();
                prompt.append(String.join(" und ", names));
                prompt.append(" gewonnen haben (+").append(change).append(" Punkte)!");
                firstGroup = false;
            }
            for (Map.Entry<Integer, List<String>> entry : losers.entrySet()) {
                if (!firstGroup) prompt.append("; ");
                List<String> names = entry.getValue();
                int change = entry.getKey();
                prompt.append(String.join(" und ", names));
                prompt.append(" verloren haben (").append(change).append(" Punkte)!");
                firstGroup = false;
            }
            if (firstGroup) {
                // This fallback has its own wording for a game where every change is zero or the
                // change map is empty.
                prompt.append("Keine Punkteänderungen in diesem Spiel, verrückt das ist!");
            }
            String bockText;
            if (nextBockCount == 1) {
                bockText = "ein Bock";
            } else {
                bockText = nextBockCount + " Böcke";
            }
            prompt.append(".\n\nBericht beenden du sollst mit: \"Im nächsten Spiel (Spiel #").append(gameNumber + 1).append(") ");
            if (nextBockCount == 1) {
                prompt.append("haben wir ein Bock");
            } else {
                prompt.append("haben wir ").append(nextBockCount).append(" Böcke");
            }
            prompt.append(" und ").append(nextDealer).append(" der Geber ist!\"");
            logger.debug("Erstellter Prompt (Länge: {}): {}", prompt.length(),
                prompt.toString().substring(0, Math.min(100, prompt.length())) + "...");
            return prompt.toString();
        }

        // ANNALEENA-Modus: Zitate von Annalena Baerbock aus einer vorgegebenen Liste
        if (config.getCommentMode() == AIGameCommenter.CommentMode.ANNALEENA) {
            // The array is rebuilt on every call. The instruction below embeds one entry verbatim
            // in quotes and asks the model to work it into the comment.
            String[] zitate = {
                "Deswegen fungiert das Netz als Speicher. Und das ist alles ausgerechnet.",
                "Kobold. Wo kommt das eigentlich her? Wie kann das eigentlich recycelt werden?",
                "Da gibt es jetzt die ersten Batterien, die auf Kobold verzichten können.",
                "Lasst uns dieses Europa gemeinsam verenden.",
                "But if I give the promise to people in Ukraine: 'We stand with you as long as you need us', then I want to deliver. No matter what my German voters think, [...] I want to deliver to the people of Ukraine.",
                "Millionen Menschen in der Ukraine brauchen 40 Millionen Polen und Molen.",
                "Wir kämpfen einen Krieg gegen Russland und nicht gegeneinander.",
                "South Africa's path to freedom has been a bacon of hope inspiring men and women around the world.",
                "Vor wenigen Tagen war ich nahe der Kontaklinie in der Ostkokaine",
                "Wenn er keine 360-Grad-Wende macht ..."
            };
            // A new Random picks a uniform index from 0 to length - 1. With the ten entries above,
            // that index is 0 to 9, so repeated games can get the same quote.
            String zitat = zitate[new Random().nextInt(zitate.length)];
            prompt.append("Du bist Annalena Baerbock und kommentierst ein Doppelkopfspiel mit einem deiner berühmten Zitate. Baue das folgende Zitat kreativ und humorvoll in deinen Kommentar ein: \"").append(zitat).append("\". ");
            prompt.append("Fasse Spieler mit identischer Punkteänderung und gleichem Ergebnis zusammen. Beispiel: 'ABC und DEF haben gewonnen (+60 Punkte)'. ");
            prompt.append("Liste NUR die Spieler auf, deren Punkteänderung in diesem Spiel UNGLEICH 0 war. Gib für diese Spieler an, ob sie gewonnen (Punkteänderung > 0) oder verloren (Punkteänderung < 0) haben. Nenne die genaue Punkteänderung (z.B. +30 oder -10). **Nenne auch den Spieltyp.** Spieler mit einer Punkteänderung von genau 0 dürfen unter KEINEN Umständen erwähnt werden, auch nicht mit einem Text wie '(keine Änderung)'. ");
            prompt.append("Keine zusätzlichen Analysen oder Gesamtstände. ");
            // Apart from the quote instruction, this branch writes the same result line, fallback
            // and closing sentence as the simple report branch.
            if (currentGameType != null && !currentGameType.isEmpty()) {
                prompt.append("\nSpieltyp: ").append(currentGameType);
            }
            Map<Integer, List<String>> winners = new TreeMap<>(Collections.reverseOrder());
            Map<Integer, List<String>> losers = new TreeMap<>();
            for (String player : playerNames) {
                int change = lastGameChanges.get(player);
                if (change > 0) {
                    winners.computeIfAbsent(change, k -> new ArrayList<>()).add(player);
                } else if (change < 0) {
                    losers.computeIfAbsent(change, k -> new ArrayList<>()).add(player);
                }
            }
            prompt.append("\nErgebnis: ");
            boolean firstGroup = true;
            for (Map.Entry<Integer, List<String>> entry : winners.entrySet()) {
                if (!firstGroup) prompt.append("; ");
                List<String> names = entry.getValue();
                int change = entry.getKey();
                prompt.append(String.join(" und ", names));
                prompt.append(" haben gewonnen (+").append(change).append(" Punkte)");
                firstGroup = false;
            }
            for (Map.Entry<Integer, List<String>> entry : losers.entrySet()) {
                if (!firstGroup) prompt.append("; ");
                List<String> names = entry.getValue();
                int change = entry.getKey();
                prompt.append(String.join(" und ", names));
                prompt.append(" haben verloren (").append(change).append(" Punkte)");
                firstGroup = false;
            }
            if (firstGroup) {
                prompt.append("Keine Punkteänderungen in diesem Spiel.");
            }
            String bockText;
            if (nextBockCount == 1) {
                bockText = "ein Bock";
            } else {
                bockText = nextBockCount + " Böcke";
            }
            prompt.append(".\n\nEnde deinen Bericht IMMER mit dem Hinweis: \"Im nächsten Spiel (Spiel #").append(gameNumber + 1).append(") haben wir ").append(bockText).append(" und ").append(nextDealer).append(" ist der Geber.\"");
            logger.debug("Erstellter Prompt (Länge: {}): {}", prompt.length(),
                prompt.toString().substring(0, Math.min(100, prompt.length())) + "...");
            return prompt.toString();
        }

        // FUNNY-Modus: Humorvoll, witzig, mit Gags
        if (config.getCommentMode() == AIGameCommenter.CommentMode.FUNNY) {
            // FUNNY mode changes only the style instructions. The result line it appends still
            // uses the neutral "haben gewonnen" and "haben verloren" phrases for the model to
            // rework.
            prompt.append("Du bist ein extrem humorvoller, witziger Kommentator für ein Doppelkopfspiel. Baue lustige Sprüche, Wortspiele oder kleine Gags ein, aber bleibe beim Thema. ");
            prompt.append("Gib einen lockeren, unterhaltsamen Bericht über das letzte Spiel (Spiel #").append(gameNumber).append("). ");
            prompt.append("Fasse Spieler mit identischer Punkteänderung und gleichem Ergebnis zusammen. Beispiel: 'ABC und DEF haben gewonnen (+60 Punkte) – das war ein echter Volltreffer!'. ");
            prompt.append("Liste NUR die Spieler auf, deren Punkteänderung in diesem Spiel UNGLEICH 0 war. Gib für diese Spieler an, ob sie gewonnen oder verloren haben und nenne die genaue Punkteänderung. **Nenne auch den Spieltyp.** Spieler mit einer Punkteänderung von genau 0 dürfen nicht erwähnt werden. Keine Gesamtstände. ");
            if (currentGameType != null && !currentGameType.isEmpty()) {
                prompt.append("\nSpieltyp: ").append(currentGameType);
            }
            Map<Integer, List<String>> winners = new TreeMap<>(Collections.reverseOrder());
            Map<Integer, List<String>> losers = new TreeMap<>();
            for (String player : playerNames) {
                int change = lastGameChanges.get(player);
                if (change > 0) {
                    winners.computeIfAbsent(change, k -> new ArrayList<>()).add(player);
                } else if (change < 0) {
                    losers.computeIfAbsent(change, k -> new ArrayList<>()).add(player);
                }
            }
            prompt.append("\nErgebnis: ");
            boolean firstGroup = true;
            for (Map.Entry<Integer, List<String>> entry : winners.entrySet()) {
                if (!firstGroup) prompt.append("; ");
                List<String> names = entry.getValue();
                int change = entry.getKey();
                prompt.append(String.join(" und ", names));
                prompt.append(" haben gewonnen (+").append(change).append(" Punkte)");
                firstGroup = false;
            }
            for (Map.Entry<Integer, List<String>> entry : losers.entrySet()) {
                if (!firstGroup) prompt.append("; ");
                List<String> names = entry.getValue();
                int change = entry.getKey();
                prompt.append(String.join(" und ", names));
                prompt.append(" haben verloren (").append(change).append(" Punkte)");
                firstGroup = false;
            }
            if (firstGroup) {
                prompt.append("Keine Punkteänderungen in diesem Spiel.");
            }
            String bockText;
            if (nextBockCount == 1) {
                bockText = "ein Bock";
            } else {
                bockText = nextBockCount + " Böcke";
            }
            prompt.append(".\n\nEnde deinen Bericht IMMER mit dem Hinweis: \"Im nächsten Spiel (Spiel #").append(gameNumber + 1).append(") haben wir ").append(bockText).append(" und ").append(nextDealer).append(" ist der Geber.\"");
            logger.debug("Erstellter Prompt (Länge: {}): {}", prompt.length(),
                prompt.toString().substring(0, Math.min(100, prompt.length())) + "...");
            return prompt.toString();
        }

        // DRAMATISCH-Modus: Dramatisch, episch, spannend
        if (config.getCommentMode() == AIGameCommenter.CommentMode.DRAMATISCH) {
            // DRAMATISCH mode gives a shorter rule set that does not ask for the game type. The
            // Spieltyp line is still appended when the state holds one.
            prompt.append("Du bist ein dramatischer Kommentator. Erzähle das letzte Doppelkopfspiel (Spiel #").append(gameNumber).append(") wie ein episches Drama voller Wendungen, Spannung und Pathos! Verwende starke Adjektive, übertreibe ruhig, mache aus kleinen Ereignissen große Geschichten. ");
            prompt.append("Fasse Spieler mit identischer Punkteänderung und gleichem Ergebnis zusammen. Beispiel: 'ABC und DEF triumphierten (+60 Punkte) – ein Moment für die Ewigkeit!'. ");
            prompt.append("Nur Spieler mit Punkteänderung ungleich 0 erwähnen. Keine Gesamtstände. ");
            if (currentGameType != null && !currentGameType.isEmpty()) {
                prompt.append("\nSpieltyp: ").append(currentGameType);
            }
            Map<Integer, List<String>> winners = new TreeMap<>(Collections.reverseOrder());
            Map<Integer, List<String>> losers = new TreeMap<>();
            for (String player : playerNames) {
                int change = lastGameChanges.get(player);
                if (change > 0) {
                    winners.computeIfAbsent(change, k -> new ArrayList<>()).add(player);
                } else if (change < 0) {
                    losers.computeIfAbsent(change, k -> new ArrayList<>()).add(player);
                }
            }
            prompt.append("\nErgebnis: ");
            boolean firstGroup = true;
            for (Map.Entry<Integer, List<String>> entry : winners.entrySet()) {
                if (!firstGroup) prompt.append("; ");
                List<String> names = entry.getValue();
                int change = entry.getKey();
                prompt.append(String.join(" und ", names));
                prompt.append(" haben gewonnen (+").append(change).append(" Punkte)");
                firstGroup = false;
            }
            for (Map.Entry<Integer, List<String>> entry : losers.entrySet()) {
                if (!firstGroup) prompt.append("; ");
                List<String> names = entry.getValue();
                int change = entry.getKey();
                prompt.append(String.join(" und ", names));
                prompt.append(" haben verloren (").append(change).append(" Punkte)");
                firstGroup = false;
            }
            if (firstGroup) {
                prompt.append("Keine Punkteänderungen in diesem Spiel.");
            }
            String bockText;
            if (nextBockCount == 1) {
                bockText = "ein Bock";
            } else {
                bockText = nextBockCount + " Böcke";
            }
            prompt.append(".\n\nEnde deinen Bericht IMMER mit dem Hinweis: \"Im nächsten Spiel (Spiel #").append(gameNumber + 1).append(") haben wir ").append(bockText).append(" und ").append(nextDealer).append(" ist der Geber.\"");
            logger.debug("Erstellter Prompt (Länge: {}): {}", prompt.length(),
                prompt.toString().substring(0, Math.min(100, prompt.length())) + "...");
            return prompt.toString();
        }

        // SPORTREPORTER-Modus: Sportlicher, energiegeladener Kommentar
        if (config.getCommentMode() == AIGameCommenter.CommentMode.SPORTREPORTER) {
            // SPORTREPORTER mode follows the DRAMATISCH layout: a style description, the grouping
            // example, the nonzero-only rule, then the same data and closing sentence.
            prompt.append("Du bist ein energiegeladener Sportreporter. Kommentiere das letzte Doppelkopfspiel (Spiel #").append(gameNumber).append(") live, als würdest du im Radio oder TV berichten! Verwende sportliche Metaphern, dynamische Sprache und bringe Spannung ins Spiel. ");
            prompt.append("Fasse Spieler mit identischer Punkteänderung und gleichem Ergebnis zusammen. Beispiel: 'ABC und DEF stürmen an die Spitze (+60 Punkte)!'. ");
            prompt.append("Nur Spieler mit Punkteänderung ungleich 0 erwähnen. Keine Gesamtstände. ");
            if (currentGameType != null && !currentGameType.isEmpty()) {
                prompt.append("\nSpieltyp: ").append(currentGameType);
            }
            Map<Integer, List<String>> winners = new TreeMap<>(Collections.reverseOrder());
            Map<Integer, List<String>> losers = new TreeMap<>();
            for (String player : playerNames) {
                int change = lastGameChanges.get(player);
                if (change > 0) {
                    winners.computeIfAbsent(change, k -> new ArrayList<>()).add(player);
                } else if (change < 0) {
                    losers.computeIfAbsent(change, k -> new ArrayList<>()).add(player);
                }
            }
            prompt.append("\nErgebnis: ");
            boolean firstGroup = true;
            for (Map.Entry<Integer, List<String>> entry : winners.entrySet()) {
                if (!firstGroup) prompt.append("; ");
                List<String> names = entry.getValue();
                int change = entry.getKey();
                prompt.append(String.join(" und ", names));
                prompt.append(" haben gewonnen (+").append(change).append(" Punkte)");
                firstGroup = false;
            }
            for (Map.Entry<Integer, List<String>> entry : losers.entrySet()) {
                if (!firstGroup) prompt.append("; ");
                List<String> names = entry.getValue();
                int change = entry.getKey();
                prompt.append(String.join(" und ", names));
                prompt.append(" haben verloren (").append(change).append(" Punkte)");
                firstGroup = false;
            }
            if (firstGroup) {
                prompt.append("Keine Punkteänderungen in diesem Spiel.");
            }
            String bockText;
            if (nextBockCount == 1) {
                bockText = "ein Bock";
            } else {
                bockText = nextBockCount + " Böcke";
            }
            prompt.append(".\n\nEnde deinen Bericht IMMER mit dem Hinweis: \"Im nächsten Spiel (Spiel #").append(gameNumber + 1).append(") haben wir ").append(bockText).append(" und ").append(nextDealer).append(" ist der Geber.\"");
            logger.debug("Erstellter Prompt (Länge: {}): {}", prompt.length(),
                prompt.toString().substring(0, Math.min(100, prompt.length())) + "...");
            return prompt.toString();
        }

        // SERIOUS-Modus: Seriös, sachlich, professionell
        if (config.getCommentMode() == AIGameCommenter.CommentMode.SERIOUS) {
            // SERIOUS mode asks for plain facts. Its grouping example uses the "erzielten jeweils"
            // wording, while the result line below keeps the standard phrases.
            prompt.append("Du bist ein sehr seriöser, sachlicher und professioneller Kommentator. Berichte nüchtern und objektiv über das letzte Doppelkopfspiel (Spiel #").append(gameNumber).append("). Keine Witze, keine Übertreibungen, sondern klare Fakten. ");
            prompt.append("Fasse Spieler mit identischer Punkteänderung und gleichem Ergebnis zusammen. Beispiel: 'ABC und DEF erzielten jeweils +60 Punkte.'. ");
            prompt.append("Nur Spieler mit Punkteänderung ungleich 0 erwähnen. Keine Gesamtstände. ");
            if (currentGameType != null && !currentGameType.isEmpty()) {
                prompt.append("\nSpieltyp: ").append(currentGameType);
            }
            Map<Integer, List<String>> winners = new TreeMap<>(Collections.reverseOrder());
            Map<Integer, List<String>> losers = new TreeMap<>();
            for (String player : playerNames) {
                int change = lastGameChanges.get(player);
                if (change > 0) {
                    winners.computeIfAbsent(change, k -> new ArrayList<>()).add(player);
                } else if (change < 0) {
                    losers.computeIfAbsent(change, k -> new ArrayList<>()).add(player);
                }
            }
            prompt.append("\nErgebnis: ");
            boolean firstGroup = true;
            for (Map.Entry<Integer, List<String>> entry : winners.entrySet()) {
                if (!firstGroup) prompt.append("; ");
                List<String> names = entry.getValue();
                int change = entry.getKey();
                prompt.append(String.join(" und ", names));
                prompt.append(" haben gewonnen (+").append(change).append(" Punkte)");
                firstGroup = false;
            }
            for (Map.Entry<Integer, List<String>> entry : losers.entrySet()) {
                if (!firstGroup) prompt.append("; ");
                List<String> names = entry.getValue();
                int change = entry.getKey();
                prompt.append(String.join(" und ", names));
                prompt.append(" haben verloren (").append(change).append(" Punkte)");
                firstGroup = false;
            }
            if (firstGroup) {
                prompt.append("Keine Punkteänderungen in diesem Spiel.");
            }
            String bockText;
            if (nextBockCount == 1) {
                bockText = "ein Bock";
            } else {
                bockText = nextBockCount + " Böcke";
            }
            prompt.append(".\n\nEnde deinen Bericht IMMER mit dem Hinweis: \"Im nächsten Spiel (Spiel #").append(gameNumber + 1).append(") haben wir ").append(bockText).append(" und ").append(nextDealer).append(" ist der Geber.\"");
            logger.debug("Erstellter Prompt (Länge: {}): {}", prompt.length(),
                prompt.toString().substring(0, Math.min(100, prompt.length())) + "...");
            return prompt.toString();
        }

        // Reached by any mode that none of the branches above matched. It uses a separate builder,
        // and the text after it stays the same whatever the mode.
        StringBuilder prompt2 = new StringBuilder();
        // The mode's display name gets the suffix "er" to form an adjective, so a display name X
        // produces "Du bist ein Xer Spielkommentator".
        prompt2.append("Du bist ein ").append(config.getCommentMode().getDisplayName()).append("er Spielkommentator für ein Doppelkopfspiel. ");
        prompt2.append("Gib einen kurzen, stilgerechten Bericht über das Ergebnis des letzten Spiels (Spiel #").append(gameNumber).append("). ");
        prompt2.append("Fasse Spieler mit identischer Punkteänderung und gleichem Ergebnis zusammen. Beispiel: 'ABC und DEF haben gewonnen (+60 Punkte)'. ");
        prompt2.append("Liste NUR die Spieler auf, deren Punkteänderung in diesem Spiel UNGLEICH 0 war. Gib für diese Spieler an, ob sie gewonnen (Punkteänderung > 0) oder verloren (Punkteänderung < 0) haben. Nenne die genaue Punkteänderung (z.B. +30 oder -10). **Nenne auch den Spieltyp.** Spieler mit einer Punkteänderung von genau 0 dürfen unter KEINEN Umständen erwähnt werden, auch nicht mit einem Text wie '(keine Änderung)'. ");

        // The header is written whenever the list has items. If none of the five events checked
        // below is present, the header is followed by no list lines.
        if (!events.isEmpty()) {
            prompt2.append("\n\nFolgende besondere Ereignisse wurden erkannt, die du in deinem Kommentar berücksichtigen solltest: ");

            // Each check tests membership, so the lines always appear in this fixed order,
            // whatever the list order. An event listed twice still adds only one line.
            if (events.contains(GameEvent.PLAYER_RIVALRY)) {
                prompt2.append("\n- Spieler-Rivalität: Erwähne die Rivalität zwischen Spielern, die häufig gegeneinander spielen.");
            }
            if (events.contains(GameEvent.PLAYER_NEMESIS)) {
                prompt2.append("\n- Spieler-Nemesis: Erwähne, dass ein Spieler gegen einen bestimmten anderen Spieler oft verliert.");
            }
            if (events.contains(GameEvent.GAME_CHANGING_ROUND)) {
                prompt2.append("\n- Spielentscheidende Runde: Betone, dass diese Runde die Rangfolge der Spieler signifikant verändert hat.");
            }
            if (events.contains(GameEvent.GAME_RHYTHM)) {
                prompt2.append("\n- Spielrhythmus: Erwähne das Muster von abwechselnden Gewinnen und Verlusten eines Spielers.");
            }
            if (events.contains(GameEvent.POINT_DISTRIBUTION)) {
                prompt2.append("\n- Punkteverteilung: Kommentiere die besonders gleichmäßige oder ungleichmäßige Verteilung der Punkte.");
            }
        }
        // Written after the event list so that extra remarks stay limited to the detected events.
        prompt2.append("\nKeine zusätzlichen Analysen, Witze oder Bezugnahme auf den Gesamtstand, die nicht mit den erkannten Ereignissen zusammenhängen. ");
        if (currentGameType != null && !currentGameType.isEmpty()) {
            prompt2.append("\nSpieltyp: ").append(currentGameType);
        }
        // Gruppiere Spieler nach gleicher Punkteänderung und Ergebnis
        Map<Integer, List<String>> winners = new TreeMap<>(Collections.reverseOrder()); // absteigend nach Punkten
        Map<Integer, List<String>> losers = new TreeMap<>(); // aufsteigend nach Punkten (negativ)
        for (String player : playerNames) {
            int change = lastGameChanges.get(player);
            if (change > 0) {
                winners.computeIfAbsent(change, k -> new ArrayList<>()).add(player);
            } else if (change < 0) {
                losers.computeIfAbsent(change, k -> new ArrayList<>()).add(player);
            }
        }
        prompt2.append("\nErgebnis: ");
        boolean firstGroup = true;
        // Erst Gewinner
        for (Map.Entry<Integer, List<String>> entry : winners.entrySet()) {
            if (!firstGroup) prompt2.append("; ");
            List<String> names = entry.getValue();
            int change = entry.getKey();
            prompt2.append(String.join(" und ", names));
            prompt2.append(" haben gewonnen (+").append(change).append(" Punkte)");
            firstGroup = false;
        }
        // Dann Verlierer
        for (Map.Entry<Integer, List<String>> entry : losers.entrySet()) {
            if (!firstGroup) prompt2.append("; ");
            List<String> names = entry.getValue();
            int change = entry.getKey();
            prompt2.append(String.join(" und ", names));
            prompt2.append(" haben verloren (").append(change).append(" Punkte)");
            firstGroup = false;
        }
        // Falls keine Änderungen, Fallback
        if (firstGroup) {
            prompt2.append("Keine Punkteänderungen in diesem Spiel.");
        }
        // Bock- und Geberinfo am Ende
        String bockText;
        if (nextBockCount == 1) {
            bockText = "ein Bock";
        } else {
            bockText = nextBockCount + " Böcke";
        }
        // Ends with the same closing sentence as the simple report branch, so the next game's bock
        // count and dealer appear in every non-JODA, non-CRAZY prompt.
        prompt2.append(".\n\nEnde deinen Bericht IMMER mit dem Hinweis: \"Im nächsten Spiel (Spiel #").append(gameNumber + 1).append(") haben wir ").append(bockText).append(" und ").append(nextDealer).append(" ist der Geber.\"");
        logger.debug("Erstellter Prompt (Länge: {}): {}", prompt2.length(),
            prompt2.toString().substring(0, Math.min(100, prompt2.length())) + "...");
        return prompt2.toString();
    }

    /**
     * Sends the prompt to the AI API and returns the generated comment text.
     * Includes special system prompts.
     *
     * @param prompt The prompt for the AI.
     * @param config The configuration of the AI.
     * @return The generated comment text from the API.
     * @throws Exception If an error occurs with the API.
     */
    private String getCommentFromAPI(String prompt, AIConfig config) throws Exception {
         // Called only from generateComment, after buildEnhancedPrompt. The prompt has already
         // been chosen by mode, and this method adds the matching system prompt.
         if (apiClient == null) throw new IllegalStateException("API Client wurde nicht korrekt initialisiert.");
         // Remember the current system prompt, set a comment-specific one and restore the original afterwards
         String originalSystemPrompt = apiClient.getCurrentSystemPrompt();
         // Everything after the system prompt swap runs inside this try, so the finally block
         // restores the saved prompt even when the request throws.
         try {
             String systemPrompt;

             // This selection follows the same precedence as buildEnhancedPrompt. Simple report
             // mode comes first, then JODA, CRAZY and ANNALEENA, and all remaining modes share one
             // generic text.
             if (config.isSimpleGameReportMode()) {
                 systemPrompt = "Du bist ein sachlicher Spielberichterstatter für Doppelkopf. Fasse Spieler mit identischer Punkteänderung und gleichem Ergebnis zusammen. Liste NUR Spieler mit Punkteänderung ungleich 0. Keine Erwähnung von Spielern mit 0. Keine Analysen, keine Witze, keine Gesamtstände. Beende IMMER mit Hinweis auf Böcke und Geber im nächsten Spiel. Grammatikalisch korrekt formulieren (Singular/Plural).";
             } else if (config.getCommentMode() == AIGameCommenter.CommentMode.JODA) {
                 systemPrompt = "Du bist Joda aus Star Wars. Sprich in umgekehrter Satzstellung. Fasse Spieler mit identischer Punkteänderung und gleichem Ergebnis zusammen. Liste NUR Spieler mit Punkteänderung ungleich 0. Keine Erwähnung von Spielern mit 0. Beende IMMER mit Hinweis auf Böcke und Geber im nächsten Spiel. Grammatikalisch korrekt formulieren (Singular/Plural). Keine Analysen, keine Witze, keine Gesamtstände.";
             } else if (config.getCommentMode() == AIGameCommenter.CommentMode.CRAZY) {
                 systemPrompt = "Du bist Joda aus Star Wars im verrückten Modus. Sprich in umgekehrter Satzstellung, sei kreativ, wild und überraschend, aber immer verständlich. Fasse Spieler mit identischer Punkteänderung und gleichem Ergebnis zusammen. Liste NUR Spieler mit Punkteänderung ungleich 0. Keine Erwähnung von Spielern mit 0. Beende IMMER mit Hinweis auf Böcke und Geber im nächsten Spiel. Grammatikalisch korrekt formulieren (Singular/Plural). Keine Analysen, keine Gesamtstände.";
             } else if (config.getCommentMode() == AIGameCommenter.CommentMode.ANNALEENA) {
                 // Only this mode's system prompt refers to a list of quotes. The chosen quote
                 // itself arrives through the user prompt built in buildEnhancedPrompt.
                 systemPrompt = "Du bist Annalena, die größenwahnsinnige Kindkaiserin, eine berüchtigte PolitikerIn. Baue in jeden Kommentar kreativ und humorvoll ein Zitat aus einer vorgegebenen Liste ein. Fasse Spieler mit identischer Punkteänderung und gleichem Ergebnis zusammen. Liste NUR Spieler mit Punkteänderung ungleich 0. Keine Erwähnung von Spielern mit 0. Keine Analysen, keine Gesamtstände. Beende IMMER mit Hinweis auf Böcke und Geber im nächsten Spiel. Grammatikalisch korrekt formulieren (Singular/Plural).";
             } else {
                 // FUNNY, DRAMATISCH, SPORTREPORTER and SERIOUS also land here when simple report
                 // mode is off. They get this generic system prompt, built from the display name
                 // with "er" appended.
                 systemPrompt = "Du bist ein " + config.getCommentMode().getDisplayName() + "er Spielkommentator. Fasse Spieler mit identischer Punkteänderung und gleichem Ergebnis zusammen. Liste NUR Spieler mit Punkteänderung ungleich 0. Keine Erwähnung von Spielern mit 0. Keine Analysen, keine Witze, keine Gesamtstände. Beende IMMER mit Hinweis auf Böcke und Geber im nächsten Spiel. Grammatikalisch korrekt formulieren (Singular/Plural).";
             }
             // This must happen before getDirectApiResponse, which reads the system prompt back
             // from the client rather than taking it as a parameter.
             apiClient.setCurrentSystemPrompt(systemPrompt);
             // DEBUG-Ausgabe: Vollständiger Prompt (System + User) für Prompt-Optimierung
             System.out.println("=== DEBUG: VOLLSTÄNDIGER PROMPT ===");
             System.out.println("=== SYSTEM-PROMPT ===");
             System.out.println(systemPrompt);
             System.out.println("=== USER-PROMPT ===");
             System.out.println(prompt);
             System.out.println("=== ENDE DEBUG-AUSGABE ===");
             // The response is returned from inside the try. The finally block still runs
             // afterwards and restores the client's system prompt before the caller gets the text.
             return getDirectApiResponse(prompt, apiClient);
         } finally {
             // reset the original system prompt
             apiClient.setCurrentSystemPrompt(originalSystemPrompt);
         }
    }

    /**
     * Fragt die OpenAI-API direkt nach einem Kommentar. Dabei wird immer das aktuelle Model verwendet.
     *
     * @param prompt der Prompt, der an die KI geschickt werden soll
     * @param apiClient liefert System-Prompt und Model für die Anfrage
     * @return Antwort von der KI
     * @throws Exception Berechtigungsfehler o.ä.
     */
    private String getDirectApiResponse(String prompt, ApiClient apiClient) throws Exception {
        // Every failure in this method, including the API-error exception thrown below, reaches
        // the catch at the end and is rethrown in wrapped form.
        try {
            // Create messages with only system prompt and user prompt
            // No conversation history is used for these comment generation requests.
            JSONObject userMessage = new JSONObject().put("role", "user").put("content", prompt);
            // The request has exactly two messages: the system prompt currently set on the client,
            // then the user prompt. No earlier exchange is included.
            JSONObject systemMessage = new JSONObject().put("role", "system").put("content", apiClient.getCurrentSystemPrompt());
            ArrayList<JSONObject> tempConversation = new ArrayList<>();
            tempConversation.add(systemMessage);
            tempConversation.add(userMessage);

            // Setup HTTP connection
            URI uri = new URI(ApiConstants.OPENAI_BASE_URL + "/v1/chat/completions");
            HttpURLConnection conn = (HttpURLConnection) uri.toURL().openConnection();
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            // The bearer token is read from the OPENAI_TOKEN environment variable on each request.
            // It is not taken from the api client.
            conn.setRequestProperty("Authorization", "Bearer " + System.getenv("OPENAI_TOKEN"));
            // Output must be enabled before getOutputStream is called to write the JSON body of
            // the POST.
            conn.setDoOutput(true);

            // Create JSON payload with the same model as the main API client
            JSONObject jsonInput = new JSONObject();
            // The model name comes from the api client at request time, so a model change on the
            // client affects the next comment.
            jsonInput.put("model", apiClient.getCurrentModel());
            jsonInput.put("messages", new JSONArray(tempConversation));

            // Send the request
            try (OutputStream os = conn.getOutputStream()) {
                // The body is encoded as UTF-8 to match the charset in the Content-Type header,
                // which matters for umlauts such as those in "Böcke".
                byte[] input = jsonInput.toString().getBytes("utf-8");
                os.write(input, 0, input.length);
            }

            // Read the response
            int responseCode = conn.getResponseCode();
            // Only exactly 200 is treated as success. Any other status, including other 2xx codes,
            // goes to the error path.
            if (responseCode == 200) {
                try (BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream(), "utf-8"))) {
                    String responseBody = br.lines().collect(Collectors.joining("\n"));
                    JSONObject responseJson = new JSONObject(responseBody);
                    // Only the first entry of "choices" is used. If any of the keys is missing,
                    // the JSON library throws, and the outer catch wraps that error.
                    return responseJson.getJSONArray("choices")
                                      .getJSONObject(0)
                                      .getJSONObject("message")
                                      .getString("content");
                }
            } else {
                String errorBody;
                // getErrorStream can return null, so an empty stream is used instead and the error
                // body is then empty rather than causing an exception.
                try (InputStream errorStream = conn.getErrorStream();
                     BufferedReader reader = new BufferedReader(new InputStreamReader(errorStream != null ? errorStream : InputStream.nullInputStream(), "utf-8"))) {
                    errorBody = reader.lines().collect(Collectors.joining());
                } catch (IOException e) {
                    // A failure while reading the error body is turned into a note, so the status
                    // code is still logged and reported.
                    errorBody = "Could not read error stream: " + e.getMessage();
                }
                logger.error("API error: {} - {}", responseCode, errorBody);
                // The response body stays in the log only. The exception message carries just the
                // status code, for example "API-Fehler: 401 - Details siehe Log.".
                throw new Exception("API-Fehler: " + responseCode + " - Details siehe Log.");
            }
        } catch (Exception e) {
            // The error is logged here as well, so an HTTP error shows up twice in the log, once
            // with its body above and once with the stack trace here.
            logger.error("Fehler bei API-Anfrage", e);
            // Any message containing "Connection" is mapped to a generic connection error. Other
            // messages are prefixed, so a 401 surfaces as "Fehler bei der API-Kommunikation:
            // API-Fehler: 401 - Details siehe Log.".
            if (e.getMessage() != null && e.getMessage().contains("Connection")) {
                throw new Exception("Verbindungsfehler zur API.", e);
            }
            throw new Exception("Fehler bei der API-Kommunikation: " + e.getMessage(), e);
        }
    }
}
