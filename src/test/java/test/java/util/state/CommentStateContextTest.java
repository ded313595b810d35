package test.java.util.state;

import java.lang.reflect.Field;

import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;
import org.mockito.Mockito;

import util.ai.commentgeneration.AIGameCommenter;
import util.ai.commentgeneration.state.CommentState;
import util.ai.commentgeneration.state.CommentStateContext;
import util.ai.commentgeneration.state.DisabledState;
import util.ai.commentgeneration.state.EnabledState;
import util.ai.tts.DummyTTSEngine;
import util.ai.tts.TTSEngine;
import util.api.DokoApiClient;

/**
 * The context delegates isEnabled, toggle and ensureEnabled to its current state object and
 * replaces that object on transitions.
 */
public class CommentStateContextTest {

	private AIGameCommenter commenter;

	@Before
	public void setUp() {
		// Create dummy implementations for TTS engine and API client
		final TTSEngine dummyTtsEngine = new DummyTTSEngine();
		final DokoApiClient apiClient = new DokoApiClient();

		// Create a fresh instance of AIGameCommenter for each test
		try {
			// Reset the singleton instance before each test
			resetSingletonInstance();
			// The reset must run before getInstance so the commenter used here is built with this
			// test's dummy engine and client.
			this.commenter = AIGameCommenter.getInstance(dummyTtsEngine, apiClient);
		} catch (final Exception e) {
			Assert.fail("Failed to set up AIGameCommenter instance: " + e.getMessage());
		}
	}

	// Helper method to reset the singleton instance between tests
	private void resetSingletonInstance() throws Exception {
		// Reset the 'instance' field in AIGameCommenter to null
		final Field instanceField = AIGameCommenter.class.getDeclaredField("instance");
		instanceField.setAccessible(true);
		// The field is static, so the receiver passed to set is null. If the field were an
		// instance field, this would throw NullPointerException.
		instanceField.set(null, null);
	}

	@Test
	public void testInitialState() {
		// Test that initial state is properly set
		CommentState enabledState = new EnabledState();
		// The initial state comes only from the constructor argument.
		CommentStateContext context = new CommentStateContext(enabledState, this.commenter);
		Assert.assertTrue("Context should be enabled with EnabledState", context.isEnabled());

		CommentState disabledState = new DisabledState();
		context = new CommentStateContext(disabledState, this.commenter);
		Assert.assertFalse("Context should be disabled with DisabledState", context.isEnabled());
	}

	@Test
	public void testToggle() {
		// Test toggling from enabled state
		CommentState enabledState = new EnabledState();
		CommentStateContext context = new CommentStateContext(enabledState, this.commenter);

		// Two toggles must return to the starting state, so toggle has to swap in the opposite
		// state each time.
		context.toggle();
		Assert.assertFalse("Context should be disabled after toggle from enabled", context.isEnabled());

		// Toggle again to go back to enabled
		context.toggle();
		Assert.assertTrue("Context should be enabled after toggle from disabled", context.isEnabled());
	}

	@Test
	public void testEnsureEnabled() {
		// Start with disabled state
		CommentState disabledState = new DisabledState();
		CommentStateContext context = new CommentStateContext(disabledState, this.commenter);

		// ensureEnabled reports whether it changed the state: true only on the first call from
		// disabled, false once already enabled.
		boolean changed = context.ensureEnabled();
		Assert.assertTrue("ensureEnabled should return true when state changes", changed);
		Assert.assertTrue("Context should be enabled after ensureEnabled", context.isEnabled());

		// Call again, should return false as already enabled
		changed = context.ensureEnabled();
		Assert.assertFalse("ensureEnabled should return false when already enabled", changed);
		Assert.assertTrue("Context should still be enabled", context.isEnabled());
	}

	@Test
	public void testNotifyGameChange() {
		// The context hands game changes to its commenter while enabled, and no longer after a
		// toggle to disabled: exactly one of the two notifications reaches the commenter.
		AIGameCommenter mockCommenter = Mockito.mock(AIGameCommenter.class);
		CommentStateContext context = new CommentStateContext(new EnabledState(), mockCommenter);
		context.notifyGameChange();
		context.toggle();
		context.notifyGameChange();
		Mockito.verify(mockCommenter, Mockito.times(1)).processGameChange();
	}
}
