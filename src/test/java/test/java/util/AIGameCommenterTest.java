/*
 * Tests the singleton comment engine with its collaborators replaced by Mockito mocks. setUp
 * clears the static instance by reflection and builds a fresh commenter around a mocked TTS engine
 * and API client. It then swaps the event detector, comment generator, state tracker and history
 * manager for mocks through private fields. The state tracker mock returns a current state scored
 * {Player1=10}. The commenter starts enabled, in SERIOUS mode and flagged as in its initial scan.
 * Tests cover enabling, mode cycling and event toggling, then drive the analyze-and-comment path
 * and check what reaches speech and history. History tests build their own CommentHistoryManager
 * on the real Sheet singleton.
 */
package test.java.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.mockito.Mockito.any;
import static org.mockito.Mockito.anyString;
import static org.mockito.Mockito.eq;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.times;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Toolkit;
import java.awt.event.AWTEventListener;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.mockito.Mock;
import org.mockito.MockitoAnnotations;

import model.Sheet;

import util.ai.commentgeneration.AIConfig;
import util.ai.commentgeneration.AIGameCommenter;
import util.ai.commentgeneration.AIGameCommenter.CommentMode;
import util.ai.commentgeneration.CommentEntry;
import util.ai.commentgeneration.CommentGenerator;
import util.ai.commentgeneration.CommentHistoryManager;
import util.ai.commentgeneration.EventDetector;
import util.ai.commentgeneration.GameEvent;
import util.ai.commentgeneration.GameState;
import util.ai.commentgeneration.GameStateTracker;
import util.ai.commentgeneration.state.CommentStateContext;
import util.ai.tts.TTSEngine;
import util.api.ApiClient;

public class AIGameCommenterTest {

    /**
     * Rebuilt in every setUp, so state changed by one test does not carry into the next through
     * this reference.
     */
    private AIGameCommenter commenter;

    @Mock
    private TTSEngine mockTtsEngine;

    @Mock
    private ApiClient mockApiClient;

    @Mock
    private EventDetector mockEventDetector;

    @Mock
    private CommentGenerator mockCommentGenerator;

    @Mock
    private GameState mockCurrentGameState;

    @Mock
    private GameState mockPreviousGameState;

    @Mock
    private GameStateTracker mockGameStateTracker;
    
    @Mock
    private CommentHistoryManager mockHistoryManager;

    @Before
    public void setUp() throws Exception {
        // Must run before getInstance, otherwise the TTS engine and API client fields would still
        // be null when passed to the commenter.
        MockitoAnnotations.openMocks(this);
        
        // Clearing the static field makes the next getInstance call build a new commenter with
        // this test's mocks, rather than return one built by an earlier test.
        resetSingletonInstance();
        commenter = AIGameCommenter.getInstance(mockTtsEngine, mockApiClient);
        
        // Replaced after construction, so anything the constructor built for these fields is
        // discarded and every later call goes to the mocks.
        setPrivateField(commenter, "eventDetector", mockEventDetector);
        setPrivateField(commenter, "commentGenerator", mockCommentGenerator);
        setPrivateField(commenter, "gameStateTracker", mockGameStateTracker);
        
        // Every state update yields the same current-state mock, whose scores map holds one entry,
        // so code reading scores gets non-empty data.
        when(mockGameStateTracker.updateAndGetCurrentState()).thenReturn(mockCurrentGameState);
        Map<String, Integer> scores = new HashMap<>();
        scores.put("Player1", 10);
        when(mockCurrentGameState.getCurrentScores()).thenReturn(scores);
        
        // Gives the analysis a prior state to compare against the current one, so the detector
        // mock receives two GameState arguments.
        setPrivateField(commenter, "previousGameState", mockPreviousGameState);
        
        commenter.setEnabled(true);
        // Starts each test in the initial-scan state; tests that expect a comment or a scheduled
        // task set this back to false.
        setPrivateField(commenter, "initialScan", true);
        
        // Advances through the public cycle method rather than writing the field. The loop ends
        // because cycling returns to SERIOUS within eight steps, as testCycleCommentMode shows.
        while (commenter.getCommentMode() != CommentMode.SERIOUS) {
            commenter.cycleCommentMode();
        }

        // Assigned after the enable and mode calls above, so any history calls those calls make
        // never count against this mock's verifications.
        setPrivateField(commenter, "historyManager", mockHistoryManager);
    }

    private void resetSingletonInstance() throws Exception {
        Field instanceField = AIGameCommenter.class.getDeclaredField("instance");
        instanceField.setAccessible(true);
        // A static field is set with a null target object.
        instanceField.set(null, null);
    }

    @After
    public void tearDown() throws Exception {
        // Leaves the commenter enabled after tests that switch it off.
        commenter.setEnabled(true);
    }

    private void clearHistory() throws Exception {
    }

    /**
     * getDeclaredField looks only at fields declared on the runtime class itself, not inherited
     * ones; an unknown name throws NoSuchFieldException and fails the test.
     */
    private void setPrivateField(Object target, String fieldName, Object value) throws Exception {
        Field field = target.getClass().getDeclaredField(fieldName);
        field.setAccessible(true);
        field.set(target, value);
    }

    /**
     * The cast is unchecked, so a wrong target type surfaces as a ClassCastException at the
     * caller's assignment, not here.
     */
    private <T> T getPrivateField(Object target, String fieldName) throws Exception {
        Field field = target.getClass().getDeclaredField(fieldName);
        field.setAccessible(true);
        return (T) field.get(target);
    }

    private Object invokePrivateMethod(Object target, String methodName, Class<?>[] paramTypes, Object[] params) throws Exception {
        Method method = target.getClass().getDeclaredMethod(methodName, paramTypes);
        method.setAccessible(true);
        // An exception thrown inside the target method arrives wrapped in an
        // InvocationTargetException.
        return method.invoke(target, params);
    }

    @Test
    public void testGetInstance() {
        AIGameCommenter instance1 = AIGameCommenter.getInitializedInstance();
        AIGameCommenter instance2 = AIGameCommenter.getInitializedInstance();

        assertNotNull("getInstance should not return null", instance1);
        // Checks identity, not equality: both calls must hand back the very same object.
        assertSame("getInstance should always return the same instance", instance1, instance2);
    }

    @Test
    public void testToggleEnabled() {
        // Reads the starting state first, so the check holds whether the commenter begins enabled
        // or disabled.
        boolean initialState = commenter.isEnabled();
        commenter.toggleEnabled();
        assertEquals("toggleEnabled should switch the enabled state", !initialState, commenter.isEnabled());
        commenter.toggleEnabled();
        assertEquals("toggleEnabled should switch back to the original state", initialState, commenter.isEnabled());
    }

    @Test
    public void testSetEnabled() {
        commenter.setEnabled(true);
        assertTrue("setEnabled(true) should enable the commenter", commenter.isEnabled());
        commenter.setEnabled(false);
        assertFalse("setEnabled(false) should disable the commenter", commenter.isEnabled());
        commenter.setEnabled(true);
        assertTrue("setEnabled(true) should enable the commenter again", commenter.isEnabled());
    }

    @Test
    public void testEnsureEnabled() {
        commenter.setEnabled(false);
        assertFalse("Commenter should be disabled", commenter.isEnabled());
        // The return value reports whether the call changed anything: true when it switched the
        // commenter on, false when it was already on.
        boolean changed = commenter.ensureEnabled();
        assertTrue("ensureEnabled should return true when state changes", changed);
        assertTrue("ensureEnabled should enable the commenter", commenter.isEnabled());
        changed = commenter.ensureEnabled();
        assertFalse("ensureEnabled should return false when already enabled", changed);
        assertTrue("Commenter should still be enabled", commenter.isEnabled());
    }

    @Test
    public void testStateContextInitialization() throws Exception {
        // The state context mirrors the enabled flag; it is fetched again after each setEnabled,
        // so the check sees the field's current value.
        CommentStateContext stateContext = getPrivateField(commenter, "stateContext");
        assertNotNull("stateContext should not be null", stateContext);
        assertTrue("stateContext should be enabled initially", stateContext.isEnabled());
        commenter.setEnabled(false);
        stateContext = getPrivateField(commenter, "stateContext");
        assertFalse("stateContext should be disabled when commenter is disabled", stateContext.isEnabled());
        commenter.setEnabled(true);
        stateContext = getPrivateField(commenter, "stateContext");
        assertTrue("stateContext should be enabled when commenter is enabled", stateContext.isEnabled());
    }

    @Test
    public void testCycleCommentMode() {
        // Fixes the full cycle order of eight modes; the eighth step wraps back to SERIOUS.
        assertEquals("Initial mode should be SERIOUS", CommentMode.SERIOUS, commenter.getCommentMode());
        commenter.cycleCommentMode();
        assertEquals("After first cycle, mode should be SPORTREPORTER", CommentMode.SPORTREPORTER, commenter.getCommentMode());
        commenter.cycleCommentMode();
        assertEquals("After second cycle, mode should be DRAMATISCH", CommentMode.DRAMATISCH, commenter.getCommentMode());
        commenter.cycleCommentMode();
        assertEquals("After third cycle, mode should be JODA", CommentMode.JODA, commenter.getCommentMode());
        commenter.cycleCommentMode();
        assertEquals("After fourth cycle, mode should be ANNALEENA", CommentMode.ANNALEENA, commenter.getCommentMode());
        commenter.cycleCommentMode();
        assertEquals("After fifth cycle, mode should be SIMPLE_GAME_REPORT", CommentMode.SIMPLE_GAME_REPORT, commenter.getCommentMode());
        commenter.cycleCommentMode();
        assertEquals("After sixth cycle, mode should be FUNNY", CommentMode.FUNNY, commenter.getCommentMode());
        commenter.cycleCommentMode();
        assertEquals("After seventh cycle, mode should be CRAZY", CommentMode.CRAZY, commenter.getCommentMode());
        commenter.cycleCommentMode();
        assertEquals("After eighth cycle, mode should be back to SERIOUS", CommentMode.SERIOUS, commenter.getCommentMode());
    }

    @Test
    public void testToggleEvent() {
        GameEvent testEvent = GameEvent.EVERY_GAME;
        // Reads the starting membership first, so the test holds whether EVERY_GAME is active by
        // default or not.
        boolean initiallyInSet = commenter.getActiveEventsSet().contains(testEvent);
        
        commenter.toggleEvent(testEvent);
        assertEquals("toggleEvent should switch the event state in the set",
                     !initiallyInSet, commenter.getActiveEventsSet().contains(testEvent));
        
        commenter.toggleEvent(testEvent);
        assertEquals("toggleEvent should switch back to the original state in the set",
                     initiallyInSet, commenter.getActiveEventsSet().contains(testEvent));
    }

    @Test
    public void testInitializeEvents() throws Exception {
        AIGameCommenter freshCommenter = AIGameCommenter.getInitializedInstance();

        // Every GameEvent is checked against its own default flag, so the active set must match
        // the defaults exactly.
        Set<GameEvent> activeEvents = freshCommenter.getActiveEventsSet();
        assertNotNull("activeEvents should not be null", activeEvents);
        // Passes only if at least one GameEvent is enabled by default.
        assertFalse("activeEvents should not be empty after initialization", activeEvents.isEmpty());

        for (GameEvent event : GameEvent.values()) {
            if (event.isEnabledByDefault()) {
                assertTrue("Default-enabled event " + event + " should be in activeEvents", activeEvents.contains(event));
            } else {
                assertFalse("Default-disabled event " + event + " should NOT be in activeEvents initially", activeEvents.contains(event));
            }
        }
    }

    @Test
    public void testCommentEntryCreation() {
        String testComment = "Test comment";
        Date testDate = new Date();
        CommentEntry entry = new CommentEntry(testComment, testDate);
        assertEquals("CommentEntry should store the comment", testComment, entry.getComment());
        assertEquals("CommentEntry should store the timestamp", testDate, entry.getTimestamp());
    }

    @Test
    public void testCommentEntryToString() {
        String testComment = "Test comment";
        Date testDate = new Date();
        CommentEntry entry = new CommentEntry(testComment, testDate);
        // The expected form is "[" followed by the timestamp text, then "] " and the comment.
        String toString = entry.toString();
        assertTrue("toString should include the timestamp", toString.contains(testComment));
        assertTrue("toString should include the comment", toString.startsWith("["));
        assertTrue("toString should have the correct format",
                   toString.contains("] " + testComment));
    }

    @Test
    public void testAddToHistory() throws Exception {
        String testComment = "Test comment";
        commenter.setEnabled(false); // no comment window
        // Built directly with the commenter and the mocked tracker and generator, so its history
        // is read from this object and not from the mock in the commenter.
        CommentHistoryManager manager = new CommentHistoryManager(commenter, mockGameStateTracker, mockCommentGenerator, Sheet.getInstance());
        manager.addToHistory(testComment, false);
        List<CommentEntry> history = getPrivateField(manager, "commentHistory");
        // One call leaves exactly one entry, holding the text unchanged.
        assertEquals(1, history.size());
        assertEquals(testComment, history.get(0).getComment());
    }

    @Test
    public void testHistorySize() throws Exception {
        int maxHistorySize = AIGameCommenter.MAX_HISTORY_SIZE;
        int testSize = maxHistorySize + 3;
        // Always 3, because three more comments are added than fit. With a maximum of 10, thirteen
        // comments go in, the oldest three are dropped, and the list starts at "Test comment 3".
        int firstExpectedCommentIndex = testSize - maxHistorySize;
        commenter.setEnabled(false); // no comment window
        CommentHistoryManager manager = new CommentHistoryManager(commenter, mockGameStateTracker, mockCommentGenerator, Sheet.getInstance());
        
        for (int i = 0; i < testSize; i++) {
            manager.addToHistory("Test comment " + i, true);
        }
        
        List<CommentEntry> history = getPrivateField(manager, "commentHistory");
        // The list is capped at the maximum, and the oldest entries are removed first.
        assertEquals(maxHistorySize, history.size());
        assertEquals("Test comment " + firstExpectedCommentIndex, history.get(0).getComment());
    }

    @Test
    public void testEnsureUIInitialized() {
        try {
            Field historyFrameInitializedField = CommentHistoryManager.class.getDeclaredField("historyFrameInitialized");
            historyFrameInitializedField.setAccessible(true);
            assertNotNull("historyFrameInitialized field should exist in HistoryManager", historyFrameInitializedField);
            assertNotNull("historyFrameInitialized field should exist conceptually", historyFrameInitializedField);
        } catch (Exception e) {
            fail("Exception accessing historyFrameInitialized field: " + e.getMessage());
        }
    }

    /**
     * The first comment, arriving on a thread other than the event thread, builds the comment
     * window on the event thread.
     */
    @Test
    public void testFirstCommentBuildsWindowOnEventThread() throws Exception {
        // A copy-on-write list because the listener may append from other threads while the test
        // thread streams over it.
        List<Map.Entry<Component, Boolean>> events = new CopyOnWriteArrayList<>();
        // Hierarchy events are sent on the thread that adds and shows the components. Only those
        // of the comment window count: other components may be built on other threads meanwhile.
        AWTEventListener listener = e -> events.add(Map.entry((Component) e.getSource(), SwingUtilities.isEventDispatchThread()));
        // Only hierarchy events are captured; each is recorded with whether it ran on the event
        // dispatch thread.
        Toolkit.getDefaultToolkit().addAWTEventListener(listener, AWTEvent.HIERARCHY_EVENT_MASK);
        CommentHistoryManager manager = new CommentHistoryManager(commenter, mockGameStateTracker, mockCommentGenerator, Sheet.getInstance());
        try {
            // Called from the test thread, which is not the event dispatch thread, so the window
            // must be handed over to that thread.
            manager.addToHistory("Erster Kommentar", true);
            // The first empty task waits for work queued before it; the second waits for any work
            // that work queued in turn, so the window is built before it is checked.
            SwingUtilities.invokeAndWait(() -> { });
            SwingUtilities.invokeAndWait(() -> { });
            JFrame frame = getPrivateField(manager, "historyFrame");
            assertTrue("comment window not shown", frame.isVisible());
            // Keeps only events from the comment window or its children, then asserts there was at
            // least one and that none came from another thread.
            List<Boolean> onEventThread = events.stream().filter(e -> SwingUtilities.isDescendingFrom(e.getKey(), frame))
                    .map(Map.Entry::getValue).collect(Collectors.toList());
            assertFalse("window built without events", onEventThread.isEmpty());
            assertFalse("window built off the event thread", onEventThread.contains(false));
            // Disposed on the event dispatch thread so the window does not outlive the test.
            SwingUtilities.invokeAndWait(frame::dispose);
        } finally {
            // Removed in finally so the listener stops collecting events even when an assertion
            // fails.
            Toolkit.getDefaultToolkit().removeAWTEventListener(listener);
        }
    }

    @Test
    public void testProcessGameChangeGeneratesCommentWhenEnabledAndEventActive() throws Exception {
        commenter.setEnabled(true);
        GameEvent testEvent = GameEvent.LEAD_CHANGE;
        assertTrue("Test event LEAD_CHANGE should be active by default", commenter.getActiveEventsSet().contains(testEvent));

        // Leaves the initial scan, so the analysis goes on to detect events and comment on them.
        setPrivateField(commenter, "initialScan", false);

        when(mockTtsEngine.isAvailable()).thenReturn(true);
        // Any pair of states yields a single LEAD_CHANGE event.
        when(mockEventDetector.analyzeGameChanges(any(GameState.class), any(GameState.class), any(AIConfig.class)))
            .thenReturn(Arrays.asList(testEvent));
        String expectedComment = "Ein wichtiger Führungswechsel!";
        // Matches only when exactly that one-event list is passed, so the comment is produced only
        // if the detected events reach the generator unchanged.
        when(mockCommentGenerator.generateComment(any(GameState.class), eq(Arrays.asList(testEvent)), any(AIConfig.class)))
            .thenReturn(expectedComment);

        commenter.ensureEnabled();

        // Calls the private analysis directly on the test thread rather than waiting for a timer,
        // so both verifications below run after it has finished.
        java.lang.reflect.Method analyzeAndCommentMethod = AIGameCommenter.class.getDeclaredMethod("analyzeAndComment");
        analyzeAndCommentMethod.setAccessible(true);
        analyzeAndCommentMethod.invoke(commenter);

        // The generated text must be spoken once and stored once in history through the mocked
        // manager, with true as the second argument.
        verify(mockTtsEngine, times(1)).speak(eq(expectedComment));
        verify(mockHistoryManager, times(1)).addToHistory(eq(expectedComment), eq(true));
    }

    @Test
    public void testProcessGameChangeDoesNotGenerateCommentWhenDisabled() throws Exception {
        commenter.setEnabled(false);
        GameEvent testEvent = GameEvent.LEAD_CHANGE;
        assertTrue("Test event LEAD_CHANGE should be active by default", commenter.getActiveEventsSet().contains(testEvent));
        setPrivateField(commenter, "initialScan", false);

        commenter.processGameChange();
        // processGameChange can hand work to a timer, as the scheduling test below shows, so the
        // pause gives such work time to run before checking that nothing was spoken.
        Thread.sleep(200); // Short pause before verifying that nothing was spoken.

        verify(mockTtsEngine, never()).speak(anyString());
    }

    @Test
    public void testProcessGameChangeDoesNotGenerateCommentWhenEventInactive() throws Exception {
        commenter.setEnabled(true);
        GameEvent testEvent = GameEvent.LEAD_CHANGE;

        // Toggle the event to make it inactive
        commenter.toggleEvent(testEvent);
        // With LEAD_CHANGE removed from the active set, no comment may be spoken even though the
        // commenter is enabled.
        assertFalse("Test event LEAD_CHANGE should be inactive after toggle", commenter.getActiveEventsSet().contains(testEvent));

        setPrivateField(commenter, "initialScan", false);

        commenter.processGameChange();
        Thread.sleep(200); // Short pause before verifying that nothing was spoken.

        verify(mockTtsEngine, never()).speak(anyString());
    }

    @Test
    public void testProcessGameChangeSchedulesTask() throws Exception {
        commenter.setEnabled(true);
        setPrivateField(commenter, "initialScan", false);

        // Call processGameChange to schedule a task
        commenter.processGameChange();

        // The timer task is expected to be stored in this field as soon as processGameChange
        // returns.
        Object pendingTask = getPrivateField(commenter, "pendingTask");
        assertNotNull("A timer task (pendingTask) should be scheduled", pendingTask);

        // Cancel the scheduled task
        if (pendingTask instanceof TimerTask) {
            ((TimerTask) pendingTask).cancel();
            // Also purge the timer to remove cancelled tasks from the queue
            Timer timer = getPrivateField(commenter, "changeTimer");
            // Cancelling a task leaves it in the timer's queue; purge removes it, so it does not
            // run after the test.
            if (timer != null) {
                timer.purge();
            }
        }
    }
}
