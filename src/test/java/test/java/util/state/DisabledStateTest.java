package test.java.util.state;

import java.lang.reflect.Field;

import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;
import org.mockito.Mockito;

import util.ai.commentgeneration.AIGameCommenter;
import util.ai.commentgeneration.state.CommentState;
import util.ai.commentgeneration.state.DisabledState;
import util.ai.commentgeneration.state.EnabledState;
import util.ai.tts.DummyTTSEngine;
import util.ai.tts.TTSEngine;
import util.api.DokoApiClient;

/**
 * Each state object is tested directly against a fresh commenter whose enabled flag is set to
 * match that state.
 */
public class DisabledStateTest {

	private AIGameCommenter commenter;
	private DisabledState disabledState;

	@Before
	public void setUp() {
		// We need a new disabled state for each test
		this.disabledState = new DisabledState();

		// Create dummy implementations for TTS engine and API client
		final TTSEngine dummyTtsEngine = new DummyTTSEngine();
		final DokoApiClient apiClient = new DokoApiClient();

		// Create a fresh instance of AIGameCommenter for each test
		try {
			// Reset the singleton instance before each test
			resetSingletonInstance();
			// This replaces the commenter read at the start of setUp, so every test uses the
			// instance built with the dummy engine.
			this.commenter = AIGameCommenter.getInstance(dummyTtsEngine, apiClient);
		} catch (final Exception e) {
			Assert.fail("Failed to set up AIGameCommenter instance: " + e.getMessage());
		}

		// Ensure commenter is in disabled state
		this.disabledState = new DisabledState();
		// The commenter's flag is set to disabled so it agrees with the DisabledState under test
		// before any transition.
		commenter.setEnabled(false);
	}

	// Helper method to reset the singleton instance between tests
	private void resetSingletonInstance() throws Exception {
		// Reset the 'instance' field in AIGameCommenter to null
		final Field instanceField = AIGameCommenter.class.getDeclaredField("instance");
		instanceField.setAccessible(true);
		// Passing null as the receiver works only for a static field.
		instanceField.set(null, null);
	}

	@Test
	public void testIsEnabled() {
		// Verify that DisabledState always reports as disabled
		Assert.assertFalse("DisabledState should report as disabled", this.disabledState.isEnabled());
	}

	@Test
	public void testToggle() {
		// Test toggling from disabled state
		final CommentState newState = this.disabledState.toggle(this.commenter);

		Assert.assertNotNull("Toggle should return a non-null state", newState);
		// Toggling from disabled must produce an EnabledState, checked by type as well as by
		// isEnabled.
		Assert.assertTrue("Toggle should return an EnabledState", newState instanceof EnabledState);
		Assert.assertTrue("New state should be enabled", newState.isEnabled());
	}

	@Test
	public void testEnsureEnabled() {
		// Test ensuring enabled state from disabled state
		final CommentState newState = this.disabledState.ensureEnabled(this.commenter);

		// From disabled, ensureEnabled gives the same kind of result as toggle: a new enabled
		// state.
		Assert.assertNotNull("EnsureEnabled should return a non-null state", newState);
		Assert.assertTrue("EnsureEnabled should return an EnabledState", newState instanceof EnabledState);
		Assert.assertTrue("New state should be enabled", newState.isEnabled());
	}

	@Test
	public void testNotifyGameChange() {
		// While disabled, game changes are ignored: the commenter is not touched at all.
		final AIGameCommenter mockCommenter = Mockito.mock(AIGameCommenter.class);
		this.disabledState.notifyGameChange(mockCommenter);
		Mockito.verifyNoInteractions(mockCommenter);
	}

	@Test
	public void testInitialScanHandling() {
		// Reflection failures, such as a renamed initialScan field, land in the catch and fail the
		// test. Assertion failures are Errors and pass through unchanged.
		try {
			// Setup initialScan to true
			final Field initialScanField = AIGameCommenter.class.getDeclaredField("initialScan");
			initialScanField.setAccessible(true);
			// initialScan is set on the instance, so it is an instance field and must hold a
			// boolean for the cast when it is read back.
			initialScanField.set(this.commenter, true);

			// Test toggle with initialScan true
			final CommentState newState = this.disabledState.toggle(this.commenter);

			// Check if initialScan was set to false after toggle
			final boolean initialScan = (Boolean) initialScanField.get(this.commenter);
			// Toggling from disabled must clear initialScan; this is the only test that checks
			// that side effect.
			Assert.assertFalse("initialScan should be set to false after first toggle", initialScan);

			// Verify state changed to enabled
			Assert.assertTrue("New state should be enabled", newState.isEnabled());

		} catch (final Exception e) {
			Assert.fail("Exception during test: " + e.getMessage());
		}
	}
}
