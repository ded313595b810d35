/*
 * Runs a delayed, debounced game commentary pipeline. Callers report changes through
 * notifyGameChange, which hands them to the state context, while processGameChange schedules
 * analyzeAndComment on a daemon timer and drops any run still waiting. Each analysis takes a fresh
 * game state snapshot and compares it with the previous one through EventDetector, using an
 * AIConfig built from the current mode, length and a copy of the active events. Any resulting
 * comment goes to the history manager and, when available, to the TTS engine. Listeners hear about
 * enable/disable changes and about the timer starting and going idle; the first scan after
 * activation only records a baseline.
 */
package util.ai.commentgeneration;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.OptionalInt;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.IntStream;

import javax.swing.SwingUtilities;

import lombok.Getter;
import lombok.Setter;

import model.Sheet;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import util.ai.commentgeneration.state.CommentStateContext;
import util.ai.commentgeneration.state.EnabledState;
import util.ai.tts.TTSEngine;
import util.api.ApiClient;

public class AIGameCommenter {
    /**
     * The single lazily created instance; it is read and written only inside the synchronized
     * static accessors below.
     */
    private static AIGameCommenter instance;
    private static final Logger logger = LogManager.getLogger(AIGameCommenter.class);

    // --- Statische Konfigurationswerte ---
    private static final int DEFAULT_COMMENT_LENGTH = 2;
    public static final int MAX_HISTORY_SIZE = 100;
    public static final boolean AUTO_SAVE_HISTORY = true;

    // --- Hauptkonfiguration (Einstellungen, die den Kommentator steuern) ---
    @Getter
    private CommentMode commentMode = CommentMode.SIMPLE_GAME_REPORT;
    @Getter
    @Setter
    private int commentLength = DEFAULT_COMMENT_LENGTH;
    /**
     * The timer thread copies this set during analysis while other callers may toggle events, and
     * a concurrent key set lets both happen without extra locking. It rejects null elements, which
     * is why every mutator filters or guards against null.
     */
    @Getter
    private final Set<GameEvent> activeEvents = ConcurrentHashMap.newKeySet();

    private final GameStateTracker gameStateTracker;
    private final EventDetector eventDetector;
    private final CommentGenerator commentGenerator;
    private final CommentHistoryManager historyManager;
    private final TTSEngine ttsEngine;
    private final ApiClient apiClient;
    private final Sheet sheet;

    private final CommentStateContext stateContext;
    /**
     * The baseline for event detection. It stays null until a first scan and is replaced after
     * each completed analysis, including the all-zero new-game case.
     */
    private GameState previousGameState = null;
    /**
     * While true, the next activation, ensureEnabled call or analysis run only captures a baseline
     * state and then clears the flag, so no comment is produced for that first snapshot.
     */
    @Setter
    @Getter
    private boolean initialScan = true;

    // --- Listener-Logik ---
    private final List<AIGameCommenterListener> listeners = new ArrayList<>();

    // --- Timer-Logik ---
    private Timer changeTimer;
    /**
     * The most recently scheduled analysis. A running task compares itself with this field to
     * decide whether it may report the timer as idle.
     */
    private TimerTask pendingTask;
    /**
     * The delay is in milliseconds.
     */
    private static final int CHANGE_DELAY = 8000; // 8 Sekunden

    // --- Singleton Implementierung ---

    public static synchronized AIGameCommenter getInstance(TTSEngine ttsEngine, ApiClient apiClient) {
        // The arguments are validated and used only on the first call. Later calls ignore them,
        // even if they are null, and return the existing instance.
        if (instance == null) {
            if (ttsEngine == null || apiClient == null) {
                throw new IllegalArgumentException("TTSEngine and ApiClient must be provided for initialization.");
            }
            instance = new AIGameCommenter(ttsEngine, apiClient);
        }
        return instance;
    }

    /**
     * Fails until getInstance has created the singleton, so callers that cannot supply
     * dependencies must run after initialization.
     */
    public static synchronized AIGameCommenter getInitializedInstance() {
        if (instance == null) {
            throw new IllegalStateException("AIGameCommenter has not been initialized. Call getInstance(TTSEngine, ApiClient) first.");
        }
        return instance;
    }

    private AIGameCommenter(TTSEngine ttsEngine, ApiClient apiClient) {
        logger.info("AIGameCommenter wird initialisiert...");
        this.ttsEngine = Objects.requireNonNull(ttsEngine, "ttsEngine cannot be null");
        this.apiClient = Objects.requireNonNull(apiClient, "apiClient cannot be null");
        this.sheet = Sheet.getInstance();

        // Sub-Komponenten initialisieren
        this.gameStateTracker = new GameStateTracker();
        this.eventDetector = new EventDetector();
        this.commentGenerator = new CommentGenerator(this.apiClient, this.ttsEngine);
        this.historyManager = new CommentHistoryManager(this, gameStateTracker, commentGenerator, sheet);

        // Standard-Events initialisieren (basierend auf GameEvent.enabledByDefault)
        initializeDefaultEvents();

        // A daemon timer thread, so a pending analysis does not keep the JVM running on exit.
        this.changeTimer = new Timer("GameChangeTimer", true);
        // The context starts from an EnabledState and receives this commenter, so toggling,
        // ensureEnabled and change notifications are routed through it.
        this.stateContext = new CommentStateContext(new EnabledState(), this);

        logger.info("AIGameCommenter Initialisierung abgeschlossen.");
    }

    /**
     * Initialisiert die Standard-Event-Konfiguration basierend auf den
     * in GameEvent definierten Werten für "enabledByDefault".
     */
    private void initializeDefaultEvents() {
        // Clearing first makes the set match the defaults exactly instead of merging with earlier
        // choices.
        activeEvents.clear();
        for (GameEvent event : GameEvent.values()) {
            if (event.isEnabledByDefault()) {
                activeEvents.add(event);
            }
        }
        logger.debug("Standardmäßig aktive Events initialisiert: {}", activeEvents);
    }

    // --- Event Management Methoden (Direkte Verwaltung) ---

    /**
     * Überprüft, ob ein bestimmtes GameEvent derzeit aktiv ist.
     *
     * @param event Das GameEvent, das geprüft werden soll
     * @return true, wenn das Event aktiv ist, sonst false
     */
    public boolean isEventActive(GameEvent event) {
        // The null guard is needed because a ConcurrentHashMap key set throws NullPointerException
        // on contains(null); a null event therefore just reports false.
        return event != null && activeEvents.contains(event);
    }

    /**
     * Setzt den Aktivierungsstatus für ein bestimmtes GameEvent.
     *
     * @param event  Das GameEvent, dessen Status gesetzt werden soll
     * @param active true zum Aktivieren, false zum Deaktivieren
     * @return Der AIGameCommenter selbst für Fluent-API-Calls
     */
    public AIGameCommenter setEventActive(GameEvent event, boolean active) {
        if (event == null) {
            logger.warn("Versuch, ein null-Event zu setzen");
            return this;
        }

        if (active) {
            // add and remove return false when nothing changes, so only real changes are logged.
            if (activeEvents.add(event)) {
                logger.debug("Event aktiviert: {}", event);
            }
        } else {
            if (activeEvents.remove(event)) {
                logger.debug("Event deaktiviert: {}", event);
            }
        }

        return this;
    }

    /**
     * Aktiviert mehrere GameEvents auf einmal.
     *
     * @param events Die zu aktivierenden GameEvents
     * @return Der AIGameCommenter selbst für Fluent-API-Calls
     */
    public AIGameCommenter activateEvents(GameEvent... events) {
        if (events == null || events.length == 0) {
            return this;
        }

        // Nulls are skipped because the concurrent set rejects them. Unlike setEventActive, each
        // remaining element is logged even if it was already active.
        Arrays.stream(events)
                .filter(Objects::nonNull)
                .forEach(event -> {
                    activeEvents.add(event);
                    logger.debug("Event aktiviert: {}", event);
                });

        return this;
    }

    /**
     * Deaktiviert mehrere GameEvents auf einmal.
     *
     * @param events Die zu deaktivierenden GameEvents
     * @return Der AIGameCommenter selbst für Fluent-API-Calls
     */
    public AIGameCommenter deactivateEvents(GameEvent... events) {
        if (events == null || events.length == 0) {
            return this;
        }

        Arrays.stream(events)
                .filter(Objects::nonNull)
                .forEach(event -> {
                    activeEvents.remove(event);
                    logger.debug("Event deaktiviert: {}", event);
                });

        return this;
    }

    /**
     * Schaltet den Aktivierungsstatus für ein bestimmtes GameEvent um.
     *
     * @param event Das GameEvent, dessen Status umgeschaltet werden soll
     * @return Der neue Aktivierungsstatus (true = aktiv, false = inaktiv)
     */
    public boolean toggleEvent(GameEvent event) {
        if (event == null) {
            logger.warn("Versuch, ein null-Event umzuschalten");
            return false;
        }

        boolean isActive;
        // The return value is the new state. For example, an active event is removed and false is
        // returned, while an inactive one is added and true is returned.
        if (activeEvents.contains(event)) {
            activeEvents.remove(event);
            isActive = false;
            logger.debug("Event deaktiviert: {}", event);
        } else {
            activeEvents.add(event);
            isActive = true;
            logger.debug("Event aktiviert: {}", event);
        }

        return isActive;
    }

    // --- State Management Methods (using Pattern) ---

    public void toggleEnabled() {
        logger.debug("toggleEnabled(): Delegiere an State Context");
        // The enabled flag is read before and after delegating so that the actual transition can
        // be derived; listeners are notified on every call, even if the context did not change
        // state.
        boolean wasEnabled = isEnabled();
        stateContext.toggle();
        boolean isNowEnabled = isEnabled();

        notifyStateChanged(isNowEnabled);

        // The branches are exclusive: an off-to-on transition with initialScan set captures a
        // baseline without a comment and skips the plain activation log; an on-to-off or a later
        // off-to-on transition is only logged.
        if (!wasEnabled && isNowEnabled && initialScan) {
            logger.info("Kommentator aktiviert, führe initialen Scan durch...");
            previousGameState = gameStateTracker.updateAndGetCurrentState();
            initialScan = false;
            logger.info("Initialer Scan abgeschlossen. Vorheriger Zustand: {}", previousGameState);
        } else if (wasEnabled && !isNowEnabled) {
            logger.info("Kommentator deaktiviert.");
        } else if (!wasEnabled && isNowEnabled) {
            logger.info("Kommentator aktiviert.");
        }
    }

    public void setEnabled(boolean enabled) {
        logger.debug("setEnabled({}) aufgerufen. Aktueller Zustand: {}", enabled, isEnabled());
        // A real change goes through toggleEnabled. Otherwise listeners are still told the
        // unchanged value, which lets them resynchronize their display.
        if (enabled != isEnabled()) {
            toggleEnabled(); // Nutzt die modifizierte toggleEnabled-Logik
        } else {
            notifyStateChanged(enabled);
        }
    }

    public boolean ensureEnabled() {
        // The baseline scan runs whenever initialScan is true, even if the commenter was already
        // enabled. Listeners are always told true, and the return value reports only whether the
        // context changed.
        boolean changed = stateContext.ensureEnabled();
        if (initialScan) {
            logger.info("ensureEnabled(): Performing initial scan as initialScan flag was true.");
            previousGameState = gameStateTracker.updateAndGetCurrentState();
            initialScan = false;
            logger.info("Initialer Scan nach ensureEnabled() abgeschlossen. Vorheriger Zustand: {}", previousGameState);
        } else if (changed) {
            logger.info("ensureEnabled(): Zustand wurde zu 'aktiviert' geändert (kein initialer Scan nötig).");
        }
        notifyStateChanged(true);
        return changed;
    }

    public boolean isEnabled() {
        return stateContext.isEnabled();
    }

    /**
     * Löst eine Änderung im Spielzustand aus, die eine Kommentierung triggern könnte.
     * Diese Methode ist von außen aufrufbar (z.B. nach Dateneingabe/-änderung).
     */
    public void notifyGameChange() {
        logger.debug("notifyGameChange(): Delegiere an State Context");
        stateContext.notifyGameChange();
    }

    /**
     * Plant die Analyse einer Spieländerung nach einer festen Verzögerung.
     * Eine bereits geplante, noch nicht ausgeführte Analyse wird dabei verworfen.
     */
    public void processGameChange() {
        logger.debug("processGameChange(): Plane Analyse nach Verzögerung ({}ms)", CHANGE_DELAY);

        // Listeners hear that the timer is active on the calling thread, before the task is
        // scheduled.
        notifyTimerStateChanged(true); // Signalisiert Start der Wartephase

        // Debounce: the waiting task is cancelled and purged from the timer queue. For example,
        // changes at 0 s and 3 s lead to a single analysis at 11 s.
        if (pendingTask != null) {
            pendingTask.cancel();
            changeTimer.purge();
        }

        // In finally, the task reports idle only if it is still the latest pending task. A run
        // superseded after it started stays silent, so the indicator remains active for the newer
        // task.
        pendingTask = new TimerTask() {
            @Override
            public void run() {
                // Exceptions are caught and written to history so that they do not escape run,
                // which would end the timer thread and stop all later scheduling.
                try {
                    analyzeAndComment(); // Führt die Hauptlogik aus
                } catch (Exception e) {
                    logger.error("Fehler während der Analyse und Kommentierung", e);
                    historyManager.addToHistory("Interner Fehler bei der Kommentarerstellung: " + e.getMessage(), false);
                } finally {
                    // Invokieren, um UI im Event Dispatch Thread zu aktualisieren; nur wenn keine neuere Analyse geplant ist
                    if (pendingTask == this) SwingUtilities.invokeLater(() -> notifyTimerStateChanged(false)); // Timer Idle signalisieren
                }
            }
        };
        // A one-shot run after CHANGE_DELAY; it does not repeat.
        changeTimer.schedule(pendingTask, CHANGE_DELAY);
    }

    /**
     * Die Kernlogik zur Analyse des Spielzustands und Erzeugung eines Kommentars.
     * Wird nur ausgeführt, wenn der Kommentator aktiviert (`isEnabled()`) ist.
     */
    private void analyzeAndComment() {
        // The task can fire after the commenter was disabled during the wait, so the state is
        // checked again here.
        if (!isEnabled()) {
            logger.warn("analyzeAndComment aufgerufen, obwohl Kommentator deaktiviert ist.");
            return;
        }

        // Handle initial scan explicitly
        if (initialScan) {
            // With no baseline yet, this run only records the current state and returns without
            // detecting events or commenting.
            logger.info("Führe initialen Scan durch...");
            previousGameState = gameStateTracker.updateAndGetCurrentState();
            initialScan = false;
            logger.info("Initialer Scan abgeschlossen.");
            return;
        }

        logger.info("--- Starte Analyse und Kommentierung ---");
        try {
            GameState currentState = gameStateTracker.updateAndGetCurrentState();
            // Returning here leaves previousGameState unchanged, so the next run compares against
            // the older baseline.
            if (currentState == null) {
                logger.error("Aktueller Spielzustand konnte nicht ermittelt werden.");
                return;
            }
            logger.debug("Aktueller Zustand: {}, Vorheriger Zustand: {}", currentState, previousGameState);

            // Überspringe wenn alle Punkte 0
            if (currentState.getCurrentScores() != null &&
                    currentState.getCurrentScores().values().stream().allMatch(score -> score == 0)) {
                // All-zero scores are treated as a new game: the baseline is reset to this state
                // and no comment is made. An empty score map also lands here, because allMatch on
                // an empty stream is true.
                logger.info("Neues Spiel erkannt (alle Punkte 0). Überspringe Kommentierung.");
                previousGameState = currentState;
                return;
            }

            // Config aus aktuellen Einstellungen erstellen
            AIConfig config = new AIConfig(commentMode, commentLength, new HashSet<>(activeEvents), isEnabled());

            // The empty default means that without a baseline only an enabled EVERY_GAME event can
            // still trigger a comment.
            List<GameEvent> detectedEvents = Collections.emptyList();

            // Events erkennen
            if (previousGameState != null) {
                // The config carries a copy of the active events, so toggles made during detection
                // or generation do not affect this run.
                detectedEvents = eventDetector.analyzeGameChanges(previousGameState, currentState, config);
                logger.info("Erkannte Events: {}", detectedEvents);
            } else {
                logger.warn("Kein vorheriger Zustand verfügbar für Eventvergleich.");
            }

            // Kommentar generieren, wenn relevante Events erkannt wurden
            if (!detectedEvents.isEmpty() || config.isEventEnabled(GameEvent.EVERY_GAME)) {
                // EVERY_GAME forces a comment even when no events were detected; the generator
                // then receives an empty list.
                generateAndOutputComment(currentState, detectedEvents, config);
            } else {
                logger.info("Keine relevanten Events für Kommentierung erkannt.");
            }

            // The baseline advances only when the try block completes; after an exception
            // previousGameState keeps its older value.
            previousGameState = currentState;

        } catch (Exception e) {
            logger.error("Unerwarteter Fehler während der Spielanalyse", e);
            // Failures are stored as history entries with the flag set to false, unlike generated
            // comments, which use true.
            historyManager.addToHistory("Fehler bei der Spielanalyse: " + e.getMessage(), false);
        } finally {
            logger.info("--- Analyse und Kommentierung abgeschlossen ---");
        }
    }

    /**
     * Generiert einen Kommentar basierend auf den erkannten Events und gibt ihn aus.
     */
    private void generateAndOutputComment(GameState currentState, List<GameEvent> detectedEvents, AIConfig config) {
        try {
            logger.info("Generiere Kommentar für Events: {}", detectedEvents);
            String comment = commentGenerator.generateComment(currentState, detectedEvents, config);

            // A null or blank result is neither recorded nor spoken.
            if (comment == null || comment.trim().isEmpty()) {
                logger.warn("Leerer Kommentar generiert für Events: {}", detectedEvents);
                return;
            }

            // Only the first 50 characters are logged, to keep log lines short.
            if (comment.length() > 50) {
                logger.info("Generierter Kommentar: {}...", comment.substring(0, 50));
            } else {
                logger.info("Generierter Kommentar: {}", comment);
            }

            // The comment is stored before speech starts, so a TTS failure does not lose the text.
            historyManager.addToHistory(comment, true);

            // TTS failures add their own history entry; any other exception falls through to the
            // outer catch.
            if (ttsEngine != null && ttsEngine.isAvailable()) {
                try {
                    ttsEngine.speak(comment);
                } catch (TTSEngine.TTSEngineException e) {
                    logger.error("TTS-Fehler bei der Sprachausgabe", e);
                    historyManager.addToHistory("TTS-Fehler: " + e.getMessage(), false);
                }
            } else {
                logger.warn("TTS Engine nicht verfügbar, überspringe Sprachausgabe.");
            }

        } catch (Exception e) {
            logger.error("Fehler bei der Kommentargenerierung", e);
            historyManager.addToHistory("Fehler bei der Kommentargenerierung: " + e.getMessage(), false);
        }
    }

    // --- Delegation von Methoden an den HistoryManager ---

    public void showHistoryFrame() {
        historyManager.showHistoryFrame();
    }

    public void hideHistoryFrame() {
        historyManager.hideHistoryFrame();
    }

    public void bringToFront() {
        historyManager.bringToFront();
    }

    // --- Mode Management Methods ---

    /**
     * Setzt den Kommentar-Modus.
     */
    public void setCommentMode(CommentMode mode) {
        // A null mode is ignored and the current mode is kept.
        if (mode != null) {
            this.commentMode = mode;
            logger.info("Kommentar-Modus geändert zu: {}", mode);
        }
    }

    /**
     * Wechselt zum nächsten Kommentar-Modus in der Reihenfolge der Enum-Definition.
     */
    public void cycleCommentMode() {
        CommentMode[] modes = CommentMode.values();
        OptionalInt currentIndexOptional = IntStream.range(0, modes.length)
                .filter(i -> modes[i] == commentMode)
                .findFirst();

        // orElse(0) applies only if the current mode is not found. The index wraps around, so with
        // eight modes ANNALEENA at index 7 gives (7 + 1) % 8 = 0, which is SIMPLE_GAME_REPORT.
        int currentIndex = currentIndexOptional.orElse(0);
        int nextIndex = (currentIndex + 1) % modes.length;
        CommentMode nextMode = modes[nextIndex];
        CommentMode previousMode = this.commentMode;
        setCommentMode(nextMode);
        logger.debug("Kommentar-Modus gewechselt von {} zu {}", previousMode.getDisplayName(), nextMode.getDisplayName());
    }

    // --- Listener Management ---

    public void addListener(AIGameCommenterListener listener) {
        // Null and duplicate registrations are ignored, so each listener is notified at most once
        // per event.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(AIGameCommenterListener listener) {
        listeners.remove(listener);
    }

    /**
     * Each listener call is isolated: an exception is logged and the remaining listeners are still
     * notified.
     */
    private void notifyStateChanged(boolean isEnabled) {
        listeners.forEach(listener -> {
            try {
                listener.onCommenterStateChanged(isEnabled);
            } catch (Exception e) {
                logger.error("Fehler beim Benachrichtigen des Listeners über Zustandsänderung", e);
            }
        });
    }

    /**
     * Listeners are invoked on the caller's thread: the calling thread at the start of the delay,
     * and the Swing event thread when the timer goes idle.
     */
    private void notifyTimerStateChanged(boolean isActive) {
        listeners.forEach(listener -> {
            try {
                listener.onCommenterTimerStateChanged(isActive);
            } catch (Exception e) {
                logger.error("Fehler beim Benachrichtigen des Listeners über Timer-Zustandsänderung", e);
            }
        });
    }

    // --- Enum Definitions ---

    /**
     * Enum defining the available comment modes.
     * Each mode represents a different style or focus for the generated comments.
     */
    @Getter
    public enum CommentMode {
        SIMPLE_GAME_REPORT("Simple Game Report only"),
        FUNNY("lustig"),
        CRAZY("crazy"),
        SERIOUS("seriös"),
        SPORTREPORTER("sportreporter"),
        DRAMATISCH("dramatisch"),
        JODA("Joda"),
        ANNALEENA("Annalena");

        private final String displayName;

        CommentMode(String displayName) {
            this.displayName = displayName;
        }
    }

    /**
     * Gibt eine unveränderliche Sicht auf die aktiven Events zurück.
     */
    public Set<GameEvent> getActiveEventsSet() {
        // A read-only live view, so later changes to the active events show through it and callers
        // cannot modify the set.
        return Collections.unmodifiableSet(activeEvents);
    }
}
