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
 * Each test starts from a fresh commenter whose enabled flag is true, matching the EnabledState
 * under test.
 */
public class EnabledStateTest {

	private AIGameCommenter commenter;
	private EnabledState enabledState;

	@Before
	public void setUp() {
		// Create dummy implementations for TTS engine and API client
		final TTSEngine dummyTtsEngine = new DummyTTSEngine();
		final DokoApiClient apiClient = new DokoApiClient();

		// Create a fresh instance of AIGameCommenter for each test
		try {
			// Reset the singleton instance before each test
			resetSingletonInstance();
			this.commenter = AIGameCommenter.getInstance(dummyTtsEngine, apiClient);
		} catch (final Exception e) {
			Assert.fail("Failed to set up AIGameCommenter instance: " + e.getMessage());
		}

		// Ensure commenter is in enabled state
		this.enabledState = new EnabledState();
		// The commenter's flag is set to enabled so it agrees with the EnabledState before any
		// transition.
		commenter.setEnabled(true);
	}

	// Helper method to reset the singleton instance between tests
	private void resetSingletonInstance() throws Exception {
		// Reset the 'instance' field in AIGameCommenter to null
		final Field instanceField = AIGameCommenter.class.getDeclaredField("instance");
		instanceField.setAccessible(true);
		instanceField.set(null, null);
	}

	@Test
	public void testIsEnabled() {
		// Verify that EnabledState always reports as enabled
		Assert.assertTrue("EnabledState should report as enabled", this.enabledState.isEnabled());
	}

	@Test
	public void testToggle() {
		// Test toggling from enabled state
		final CommentState newState = this.enabledState.toggle(this.commenter);

		Assert.assertNotNull("Toggle should return a non-null state", newState);
		// Toggling from enabled must produce a DisabledState, checked by type as well as by
		// isEnabled.
		Assert.assertTrue("Toggle should return a DisabledState", newState instanceof DisabledState);
		Assert.assertFalse("New state should not be enabled", newState.isEnabled());
	}

	@Test
	public void testEnsureEnabled() {
		// Test ensuring enabled when already enabled
		final CommentState newState = this.enabledState.ensureEnabled(this.commenter);

		// When already enabled, ensureEnabled must return this very object. A fresh EnabledState
		// would pass the type checks but fail the identity check below.
		Assert.assertNotNull("EnsureEnabled should return a non-null state", newState);
		Assert.assertTrue("EnsureEnabled should return the same EnabledState", newState instanceof EnabledState);
		Assert.assertTrue("New state should still be enabled", newState.isEnabled());

		// Verify we got back the same instance
		Assert.assertSame("EnsureEnabled should return the same instance when already enabled",
				this.enabledState, newState);
	}

	@Test
	public void testNotifyGameChange() {
		// While enabled, a game change is passed on to the commenter.
		final AIGameCommenter mockCommenter = Mockito.mock(AIGameCommenter.class);
		this.enabledState.notifyGameChange(mockCommenter);
		Mockito.verify(mockCommenter).processGameChange();
	}
}
