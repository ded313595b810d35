package test.java.view;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.JLabel;
import javax.swing.JPanel;

import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

import org.junit.Assert;
import org.junit.Test;

import view.Center;
import view.DokoApiPanel;
import view.centerTabs.KiTerminal;

/**
 * Every test shares the one Center from getInstance, so state left by one test, such as visibility
 * or size, carries into the next. JUnit does not fix the method order.
 */
public class CenterTest {

	@Test
	public void testCenterInitialization() {
		Center center = Center.getInstance();
		Assert.assertNotNull(center.getTabpane());

		// Überprüfe, ob alle ScrollPanes korrekt initialisiert wurden
		Assert.assertNotNull(center.scrollPaneSpielblatt);
		// The scroll panes are read as fields from another package, so they must stay public for
		// this test to compile.
		Assert.assertNotNull(center.scrollPaneHallOfFame);
		Assert.assertNotNull(center.scrollPaneSessionStats);
		Assert.assertNotNull(center.scrollPaneRules);
		Assert.assertNotNull(center.scrollPaneKiTerminal);
		Assert.assertNotNull(center.scrollPanePointsHistory);
		Assert.assertNotNull(center.scrollPaneApiClient);

		// Überprüfe, ob die Komponente sichtbar ist
		Assert.assertTrue(center.isSichtbar());
	}

	@Test
	public void testSingletonInstance() {
		Center center1 = Center.getInstance();
		Center center2 = Center.getInstance();
		Assert.assertSame(center1, center2);
	}

	@Test
	public void testToggleSichtbarkeit() {
		Center center = Center.getInstance();

		// Ausgangszustand der Sichtbarkeit merken
		boolean initialVisibility = center.isSichtbar();

		// Toggle die Sichtbarkeit und überprüfe, ob sich der Wert ändert
		center.toggleSichtbarkeit();
		// Toggling twice leaves the shared instance as it was found.
		Assert.assertEquals(!initialVisibility, center.isSichtbar());

		// Toggle nochmal und überprüfe, ob der ursprüngliche Zustand wiederhergestellt
		// wird
		center.toggleSichtbarkeit();
		Assert.assertEquals(initialVisibility, center.isSichtbar());
	}

	@Test
	public void testSetSichtbar() {
		Center center = Center.getInstance();

		// Setze die Sichtbarkeit auf false und überprüfe
		center.setSichtbar(false);
		Assert.assertFalse(center.isSichtbar());

		// Setze die Sichtbarkeit auf true und überprüfe
		center.setSichtbar(true);
		Assert.assertTrue(center.isSichtbar());
	}

	@Test
	public void testTabpaneContents() {
		Center center = Center.getInstance();
		JTabbedPane tabPane = center.getTabpane();

		// Stelle sicher, dass das Tabpane alle 7 Tabs enthält
		Assert.assertEquals(7, tabPane.getTabCount());

		// Überprüfe, ob die Tabs die richtigen Beschriftungen haben
		Assert.assertEquals("Spielblatt", tabPane.getTitleAt(0));
		// Titles are checked by index, so reordering the tabs fails this test even when all seven
		// are present.
		Assert.assertEquals("SessionStats", tabPane.getTitleAt(1));
		Assert.assertEquals("Punkteverlauf", tabPane.getTitleAt(2));
		Assert.assertEquals("Hall Of Fame", tabPane.getTitleAt(3));
		Assert.assertEquals("Regeln", tabPane.getTitleAt(4));
		Assert.assertEquals("KI-Bilder/Statistiken", tabPane.getTitleAt(5));
		Assert.assertEquals("Chat mit KI-Uwe", tabPane.getTitleAt(6));
	}

	@Test
	public void testGetPanelWidth() {
		Center center = Center.getInstance();

		// Setze eine bestimmte Größe
		int testWidth = 800;
		int testHeight = 600;
		// The width is read back from the size set here; the height is not checked.
		center.setSize(new Dimension(testWidth, testHeight));

		// Überprüfe, ob die Methode die richtige Breite zurückgibt
		Assert.assertEquals(testWidth, center.getPanelWidth());
	}

	/**
	 * The chat tab never scrolls itself: after five long answers the panel still has the height of
	 * the tab and the input field lies inside it.
	 */
	@Test
	public void testChatInputFieldStaysInViewAfterManyAnswers() throws Exception {
		Center center = Center.getInstance();
		JScrollPane chatTab = center.scrollPaneApiClient;
		DokoApiPanel panel = center.getDokoApiPanel();
		for (int i = 1; i <= 5; i++) {
			panel.displayUpdate("Frage " + i, "Antwort<br>".repeat(20), 7, false);
		}
		// displayUpdate and its scroll to the end each pass through the event queue.
		SwingUtilities.invokeAndWait(() -> { });
		SwingUtilities.invokeAndWait(() -> {
			// Outside a shown window validate() does nothing, so the layouts are run directly.
			chatTab.setSize(600, 300);
			chatTab.doLayout();
			chatTab.getViewport().doLayout();
			panel.doLayout();
		});
		Rectangle field = SwingUtilities.convertRectangle(panel, panel.getInputField().getBounds(), chatTab.getViewport());
		Assert.assertEquals(chatTab.getViewport().getHeight(), panel.getHeight());
		Assert.assertTrue(new Rectangle(chatTab.getViewport().getSize()).contains(field));
	}

	/**
	 * A picture file from disk given to BilderGalerie appears as a 200 px thumbnail in the
	 * KI-Bilder tab.
	 */
	@Test
	public void testBilderGalerieShowsFileFromDisk() throws Exception {
		File bild = File.createTempFile("DALL", ".png");
		bild.deleteOnExit();
		ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", bild);
		KiTerminal terminal = KiTerminal.getInstance();
		SwingUtilities.invokeAndWait(() -> terminal.BilderGalerie(List.of(bild)));
		JScrollPane gallery = (JScrollPane) terminal.getComponent(terminal.getComponentCount() - 1);
		JPanel bilder = (JPanel) gallery.getViewport().getView();
		JLabel thumbnail = (JLabel) bilder.getComponent(bilder.getComponentCount() - 1);
		Assert.assertEquals(200, thumbnail.getIcon().getIconWidth());
	}

}
