/*
 * Checks that MainFenster hands out one shared window, and that setting a new title changes both
 * the frame's title and its title label. Before each test, AIGameCommenter's instance is requested
 * with mocked speech and API parts.
 */
package test.java.view;

import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;
import org.mockito.Mockito;

import util.ai.commentgeneration.AIGameCommenter;
import util.ai.tts.TTSEngine;
import util.api.ApiClient;

import view.MainFenster;

public class MainFensterTest {

	@Before
	public void setUp() {
		TTSEngine mockTtsEngine = Mockito.mock(TTSEngine.class);
		ApiClient mockApiClient = Mockito.mock(ApiClient.class);
		AIGameCommenter.getInstance(mockTtsEngine, mockApiClient);
	}

	@Test
	public void testSingletonInstance() {
		MainFenster mf1 = MainFenster.getInstance();
		MainFenster mf2 = MainFenster.getInstance();
		Assert.assertSame(mf1, mf2);
	}

	@Test
	public void testTitleUpdate() {
		MainFenster mainFenster = MainFenster.getInstance();

		// Set new title
		String newTitle = "New Title";
		// This single call must update both places, the frame title and the label, as the two
		// asserts below check.
		mainFenster.setNewMainFensterTitle(newTitle);

		// Assert that the title is updated
		Assert.assertEquals(newTitle, mainFenster.getTitle());
		Assert.assertEquals(newTitle, mainFenster.titleLabel.getText());
	}
}
