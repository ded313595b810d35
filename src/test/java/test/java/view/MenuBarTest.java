package test.java.view;

import java.awt.Component;
import java.awt.Dimension;

import javax.swing.JMenu;
import javax.swing.JMenuItem;

import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;
import org.mockito.Mockito;

import util.ai.commentgeneration.AIGameCommenter;
import util.ai.tts.TTSEngine;
import util.api.ApiClient;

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
		// Überprüfe, dass einige der wichtigen Menüs vorhanden sind
		boolean foundDatei = false, foundDatabase = false, foundAnsicht = false;

		// Iteriere über alle Komponenten, die Menüs sind
		for (int i = 0; i < menuBar.getComponentCount(); i++) {
			if (menuBar.getComponent(i) instanceof JMenu) {
				JMenu menu = (JMenu) menuBar.getComponent(i);
				// The menu texts end with a space, so the expected strings must keep it; "Datei"
				// alone would not match.
				if ("Datei ".equals(menu.getText())) {
					foundDatei = true;
				}
				if ("Database ".equals(menu.getText())) {
					foundDatabase = true;
				}
				if ("Ansicht ".equals(menu.getText())) {
					foundAnsicht = true;
				}
			}
		}

		Assert.assertTrue(foundDatei);
		Assert.assertTrue(foundDatabase);
		Assert.assertTrue(foundAnsicht);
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
	public void testMenuItemAction() {
		MenuBar menuBar = MenuBar.getInstance();
		// Verifiziere, dass das MenuItem existiert
		JMenuItem menuItem = menuBar.getMenu12(); // Beispielhaft für ein MenuItem
		Assert.assertNotNull(menuItem);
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

	@Test
	public void testMenuItemsText() {
		MenuBar menuBar = MenuBar.getInstance();
		// Überprüfe, ob die Menü-Items korrekt beschriftet sind
		Assert.assertEquals("Datei ", menuBar.getMenu1().getText());
		Assert.assertEquals("Database ", menuBar.getMenu3().getText());
		Assert.assertEquals("Ansicht ", menuBar.getMenu4().getText());
		Assert.assertEquals("Admintools ", menuBar.getMenu12().getText());
	}

	@Test
	public void testExample() {
	    // Beispiel eines weiteren Tests
	    Assert.assertTrue(true);
	}
}
