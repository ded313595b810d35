package test.java.view;

import java.awt.Component;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;
import org.mockito.Mockito;

import controller.MenuLogic;

import util.ai.commentgeneration.AIGameCommenter;
import util.ai.tts.TTSEngine;
import util.api.ApiClient;

import view.Center;
import view.MenuBar;

public class MenuBarTest {

	@Before
	public void setUp() {
		TTSEngine mockTtsEngine = Mockito.mock(TTSEngine.class);
		ApiClient mockApiClient = Mockito.mock(ApiClient.class);
		AIGameCommenter.getInstance(mockTtsEngine, mockApiClient);
	}

	@Test
	public void testSingletonInstance() {
		MenuBar menuBar1 = MenuBar.getInstance();
		MenuBar menuBar2 = MenuBar.getInstance();
		Assert.assertNotNull(menuBar1);
		Assert.assertSame(menuBar1, menuBar2);
	}

	@Test
	public void testMenuStructure() {
		MenuBar menuBar = MenuBar.getInstance();
		// Die wichtigen Menüs hängen mit ihrer Beschriftung in der Leiste. The menu texts end with
		// a space, so the expected strings must keep it; "Datei" alone would not match.
		List<String> menuTexts = new ArrayList<>();
		for (Component comp : menuBar.getComponents()) {
			if (comp instanceof JMenu) {
				menuTexts.add(((JMenu) comp).getText());
			}
		}
		Assert.assertTrue(menuTexts.toString(),
				menuTexts.containsAll(Arrays.asList("Datei ", "Database ", "Ansicht ", "Admintools ")));
	}

	@Test
	public void testTriggerLEDAndRemoveLED() throws Exception {
		MenuBar menuBar = MenuBar.getInstance();

		// Stelle sicher, dass zu Beginn kein LED vorhanden ist
		menuBar.removeFtpLed();
		// The baseline is taken after removeFtpLed, so an LED left by another test is not counted
		// in it.
		int compCountBefore = menuBar.getComponentCount();

		// Setze einen Flag, der das Blinken erwartet
		menuBar.setUploading(true);
		// triggerLED startet das LED-Blinken
		menuBar.triggerLED();

		// Warte kurz, damit die LED blinken kann
		Thread.sleep(600);
		// The 600 ms pause gives triggerLED time to add the LED before counting.
		int compCountAfterLED = menuBar.getComponentCount();
		// Erwartet: LED wurde hinzugefügt
		Assert.assertTrue(compCountAfterLED > compCountBefore);

		// Entferne die LED manuell
		menuBar.removeFtpLed();
		// Warte kurz, damit UI Updates verarbeitet werden können
		Thread.sleep(200);
		// Only requires the count to be back at or below the baseline, not strictly below it.
		int compCountAfterRemove = menuBar.getComponentCount();
		// Erwartet: Die LED wird entfernt
		Assert.assertTrue(compCountAfterRemove <= compCountBefore);
	}

	@Test
	public void testCreateLedIcon() {
		MenuBar menuBar = MenuBar.getInstance();

		// Starte ein LED (setUploading wird nicht gesetzt, aber triggerLED erzeugt
		// trotzdem ein Icon)
		menuBar.triggerLED();

		boolean foundLedIcon = false;
		// Durchlaufe die Komponenten, um nach einem JMenuItem mit einem Icon zu suchen
		for (int i = 0; i < menuBar.getComponentCount(); i++) {
			// JMenu extends JMenuItem, so a menu with an icon would also satisfy this check.
			if (menuBar.getComponent(i) instanceof JMenuItem) {
				JMenuItem item = (JMenuItem) menuBar.getComponent(i);
				if (item.getIcon() != null) {
					foundLedIcon = true;
					break;
				}
			}
		}

		Assert.assertTrue(foundLedIcon);
		// Aufräumen: LED entfernen
		menuBar.removeFtpLed();
	}

	@Test
	public void testTriggerLEDNoBlinkConditions() throws Exception {
		MenuBar menuBar = MenuBar.getInstance();

		// Stelle sicher, dass kein LED vorhanden ist
		menuBar.removeFtpLed();

		// Setze Upload- und Recording-Flags auf false
		menuBar.setUploading(false);
		menuBar.setRecording(false);

		// Starte das LED-Blinken manuell
		menuBar.triggerLED();

		// Warte, um sicherzustellen, dass kein LED hinzugefügt wird
		Thread.sleep(1000);

		// Überprüfe, dass kein LED vorhanden ist
		boolean ledFound = false;
		for (Component comp : menuBar.getComponents()) {
			if (comp instanceof JMenuItem) {
				JMenuItem item = (JMenuItem) comp;
				// The LED is recognised only by its 10x10 preferred size. Any menu item of that
				// size would count as one.
				if (item.getPreferredSize().equals(new Dimension(10, 10))) {
					ledFound = true;
				}
			}
		}

		Assert.assertFalse("LED should not be present when uploading and recording are false", ledFound);
	}

	@Test
	public void testJMenuBarProperties() {
		MenuBar menuBar = MenuBar.getInstance();
		// Überprüfe, dass bestimmte Eigenschaften korrekt gesetzt sind
		Dimension preferredSize = menuBar.getPreferredSize();
		// The preferred width is a fixed 1920 and does not depend on the screen. An X alignment of
		// 0.0 is Component.LEFT_ALIGNMENT.
		Assert.assertEquals(new Dimension(1920, 25), preferredSize);
		Assert.assertEquals(0.0, menuBar.getAlignmentX(), 0.0001);
	}
	/**
	 * "Modell wechseln (Toggle)" with the menu logic wired as the program does it: each click moves
	 * the model on by exactly one, through all five models and back to the first.
	 */
	@Test
	public void testModelToggleStepsOneModelPerClick() throws Exception {
		MenuBar menuBar = MenuBar.getInstance();
		MenuLogic.getInstance();
		ApiClient client = Center.getInstance().getDokoApiClientLogic();
		client.setCurrentModel("gpt-4o");
		List<String> seen = new ArrayList<>();
		for (int i = 0; i < 5; i++) {
			SwingUtilities.invokeAndWait(() -> menuBar.getMenu11A().doClick());
			seen.add(client.getCurrentModel());
		}
		Assert.assertEquals(Arrays.asList("gpt-4o-mini", "o4-mini-2025-04-16", "gpt-4.1-mini-2025-04-14",
				"gpt-4.1-nano-2025-04-14", "gpt-4o"), seen);
	}
}
