package test.java.view;

import javax.swing.JPanel;

import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;
import org.mockito.Mockito;

import util.ai.commentgeneration.AIGameCommenter;
import util.ai.tts.TTSEngine;
import util.api.ApiClient;

import view.Header;

public class HeaderTest {

	/**
	 * Runs before each test. It passes mock TTS and API objects to AIGameCommenter.getInstance, so
	 * that shared instance needs no real engine or client when this is the first call.
	 */
	@Before
	public void setUp() {
		TTSEngine mockTtsEngine = Mockito.mock(TTSEngine.class);
		ApiClient mockApiClient = Mockito.mock(ApiClient.class);
		AIGameCommenter.getInstance(mockTtsEngine, mockApiClient);
	}

	@Test
	public void testSingletonInstance() {
		Header header1 = Header.getInstance();
		Header header2 = Header.getInstance();
		Assert.assertNotNull(header1);
		Assert.assertSame(header1, header2);
	}

	@Test
	public void testInitialVisibility() {
		// Expects the defaults. Because Header is shared, this holds only if earlier tests leave
		// isSichtbar true and the clock hidden.
		Header header = Header.getInstance();
		Assert.assertTrue(header.isVisible());
		Assert.assertTrue(header.isSichtbar());
		// Standardmäßig ist die Uhr nicht sichtbar:
		Assert.assertFalse(header.isUhrVisible());
	}

	@Test
	public void testSetAndGetUhr() {
		Header header = Header.getInstance();
		JPanel testPanel = new JPanel();
		header.setUhr(testPanel);
		Assert.assertSame(testPanel, header.getUhr());
	}

	@Test
	public void testSetUhrVisibleFlag() {
		Header header = Header.getInstance();
		// Uhr sichtbar setzen
		header.setUhrVisible(true);
		Assert.assertTrue(header.isUhrVisible());
		// Uhr unsichtbar setzen
		header.setUhrVisible(false);
		Assert.assertFalse(header.isUhrVisible());
	}

	@Test
	public void testSwitchUhrVisibleToggle() {
		Header header = Header.getInstance();
		// Setze den Ausgangszustand auf "false"
		header.setUhrVisible(false);
		boolean before = header.isUhrVisible();
		// Toggle: Uhr wird sichtbar gemacht (da zuvor unsichtbar)
		header.switchUhrVisible();
		// Hier erwarten wir, dass sich der Zustand geändert hat
		Assert.assertNotEquals(before, header.isUhrVisible());
		// Ein erneutes Toggle sollte wieder den ursprünglichen Zustand herstellen
		header.switchUhrVisible();
		Assert.assertEquals(before, header.isUhrVisible());
	}

	@Test
	public void testToggleSichtbarkeit() {
		Header header = Header.getInstance();
		boolean before = header.isSichtbar();
		// Toggle Sichtbarkeit
		header.toggleSichtbarkeit();
		Assert.assertNotEquals(before, header.isSichtbar());
		// Erneutes Toggle sollte wieder den ursprünglichen Zustand herstellen
		header.toggleSichtbarkeit();
		Assert.assertEquals(before, header.isSichtbar());
	}

	@Test
	public void testSetUhrWithNull() {
		Header header = Header.getInstance();
		// null must be accepted and returned unchanged, without an exception.
		JPanel uhr = header.getUhr();
		header.setUhr(null);
		Assert.assertNull(header.getUhr());
		// The clock is put back, so a later toggle does not add null.
		header.setUhr(uhr);
	}

	@Test
	public void testMultipleToggleSichtbarkeit() {
		Header header = Header.getInstance();
		boolean before = header.isSichtbar();
		// Beispielsweise 5x toggeln
		for (int i = 0; i < 5; i++) {
			header.toggleSichtbarkeit();
		}
		// Bei ungerader Anzahl an Toggles ergibt sich ein anderer Zustand
		Assert.assertEquals(!before, header.isSichtbar());
		// One more toggle leaves the shared instance as it was found.
		header.toggleSichtbarkeit();
	}
}
