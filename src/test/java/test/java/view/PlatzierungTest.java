package test.java.view;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import model.Sheet;

import org.junit.Assert;
import org.junit.Test;
import org.mockito.Mockito;

import util.ai.commentgeneration.AIGameCommenter;
import util.ai.tts.TTSEngine;
import util.api.ApiClient;

import view.Platzierung;

public class PlatzierungTest {

	@Test
	public void testSingletonInstance() {
		Platzierung p1 = Platzierung.getInstance();
		Platzierung p2 = Platzierung.getInstance();
		Assert.assertSame("Singleton instance should be the same", p1, p2);
	}

	@Test
	public void testRotateArray() {
		Platzierung p = Platzierung.getInstance();
		int[] input = { 1, 2, 3, 4, 5 };
		// A right rotation by 2 moves the last two elements, 4 and 5, to the front.
		int[] expected = { 4, 5, 1, 2, 3 };
		p.rotateArray(input, 2);
		Assert.assertArrayEquals("Array should be rotated right by 2 positions", expected, input);
	}

	@Test
	public void testRotateArrayNegative() {
		Platzierung p = Platzierung.getInstance();
		int[] input = { 1, 2, 3, 4, 5 };
		// A negative count rotates left: -1 moves the first element, 1, to the end.
		int[] expected = { 2, 3, 4, 5, 1 };
		p.rotateArray(input, -1);
		Assert.assertArrayEquals("Array should be rotated left by 1 position", expected, input);
	}

	@Test
	public void testExtractPlayername() {
		Platzierung p = Platzierung.getInstance();
		// The name is the text between the div tags.
		String html = "<html><div align='center'>John Doe</div></html>";
		String extracted = p.extractPlayername(html);
		Assert.assertEquals("Extracted player name should be 'John Doe'", "John Doe", extracted);
	}

	/**
	 * null input must throw NullPointerException rather than return an empty name.
	 */
	@Test(expected = NullPointerException.class)
	public void testExtractPlayernameWithNull() {
		Platzierung p = Platzierung.getInstance();
		p.extractPlayername(null);
	}

	@Test
	public void testSimulateImageUpdate() {
		Platzierung p = Platzierung.getInstance();
		p.simulateImageUpdate();
		// Über getPlayerImageNames() prüfen, ob die Namen den erwarteten Anfang haben.
		String[] names = p.getPlayerImageNames();
		// If the array were empty, this loop would pass without checking anything.
		for (String name : names) {
			// Jeder Label-Name sollte mit "simulated_" beginnen
			Assert.assertNotNull("Label name should not be null", name);
			Assert.assertTrue("Label name should start with 'simulated_'", name.startsWith("simulated_"));
		}
	}

	@Test
	public void testGetPlayerImageNamesLength() {
		Platzierung p = Platzierung.getInstance();
		String[] names = p.getPlayerImageNames();
		// Erwartet werden 7 Einträge
		Assert.assertEquals("There should be 7 player image names", 7, names.length);
	}

	@Test
	public void testRotateArrayWithZeroRotation() {
		Platzierung p = Platzierung.getInstance();
		int[] input = { 1, 2, 3, 4 };
		int[] expected = { 1, 2, 3, 4 };
		p.rotateArray(input, 0);
		Assert.assertArrayEquals("Array should remain the same with zero rotation", expected, input);
	}

	@Test
	public void testRotateArrayWithRotationLargerThanLength() {
		Platzierung p = Platzierung.getInstance();
		// Bei einem Array der Länge 5 entspricht eine Rotation von 7 einer Rotation von
		// 2
		int[] input = { 1, 2, 3, 4, 5 };
		// 7 mod 5 = 2, so the result matches a rotation by 2.
		int[] expected = { 4, 5, 1, 2, 3 };
		p.rotateArray(input, 7);
		Assert.assertArrayEquals("Array should be rotated right by 2 positions when rotation exceeds array length", expected,
				input);
	}

	@Test
	public void testUpdatePlayerNamesWithoutModel() {
		Platzierung p = Platzierung.getInstance();
		// Setze MainFensterModel und Controller auf null, um den Fehlerfall zu
		// simulieren
		p.setModelAndController(null, null);
		try {
			p.updatePlayerNames();
		} catch (Exception e) {
			Assert.fail("updatePlayerNames threw an exception: " + e.getMessage());
		}
		// Auch ohne Model sollte getPlayerImageNames weiterhin
		// einen Array mit 7 Einträgen liefern
		String[] names = p.getPlayerImageNames();
		Assert.assertEquals("There should be 7 player image names after update", 7, names.length);
	}

	@Test
	public void testFindIndexNonExisting() {
		String[] array = { "a", "b", "c" };
		// findIndex is static and needs no instance. A missing element gives -1.
		int index = Platzierung.findIndex(array, "d");
		Assert.assertEquals("findIndex should return -1 when element is not found", -1, index);
	}

	@Test
	public void testExtractPlayernameEmptyHtml() {
		Platzierung p = Platzierung.getInstance();
		String result = p.extractPlayername("");
		// Empty input must give an empty name, not null or an exception.
		Assert.assertEquals("Empty HTML should result in an empty player name", "", result);
	}

	/**
	 * Six players, three games entered, game 3 selected: CARL (seat 3) dealt and sits out with the
	 * dealer icon, FRIDA opposite him sits out too (empty icon), DORA deals game 4 (next-dealer
	 * icon) and the other three play.
	 */
	@Test
	public void testIconsForSixPlayers() throws Exception {
		AIGameCommenter.getInstance(Mockito.mock(TTSEngine.class), Mockito.mock(ApiClient.class));
		Map<String, String> iconByPlayer = new HashMap<>();
		// On the event thread, as in the program, so the sheet's own listeners run after this.
		SwingUtilities.invokeAndWait(() -> {
			Sheet sheet = Sheet.getInstance();
			sheet.createNewAbrechnungsblatt();
			String[] names = { "ANNA", "BERT", "CARL", "DORA", "EMIL", "FRIDA" };
			for (int col = 1; col <= names.length; col++) {
				sheet.getColumnModel().getColumn(col).setHeaderValue(names[col - 1]);
			}
			for (int game = 1; game <= 3; game++) {
				sheet.setValueAt("1", game, Sheet.SheetColumns.SPIELER.getIndex());
			}
			Platzierung p = Platzierung.getInstance();
			p.setModelAndController(() -> sheet, null);
			p.aktualisierePlatzierung(3, 6);
			for (Component c : p.getComponents()) {
				String text = ((JLabel) c).getText();
				if (!text.isEmpty()) { // SP7 without points is not shown
					iconByPlayer.put(p.extractPlayername(text).trim(), text.replaceAll("(?s).*/([^/]+\\.png)'.*", "$1"));
				}
			}
		});
		Map<String, String> expected = new HashMap<>();
		expected.put("ANNA", "yes64px.png");
		expected.put("BERT", "yes64px.png");
		expected.put("CARL", "geberhand3_40px.png");
		expected.put("DORA", "geberhand2_64px.png");
		expected.put("EMIL", "yes64px.png");
		expected.put("FRIDA", "leer64px.png");
		Assert.assertEquals(expected, iconByPlayer);
	}

	/**
	 * A click on a picture, confirmed with Yes, makes that player the meal payer, and every picture
	 * still shows the name and score it showed before.
	 */
	@Test
	public void testMealPayerClickKeepsNamesAndScores() throws Exception {
		AIGameCommenter.getInstance(Mockito.mock(TTSEngine.class), Mockito.mock(ApiClient.class));
		Sheet sheet = Sheet.getInstance();
		Platzierung p = Platzierung.getInstance();
		String[] before = new String[7];
		SwingUtilities.invokeAndWait(() -> {
			sheet.createNewAbrechnungsblatt();
			sheet.getColumnModel().getColumn(1).setHeaderValue("ANNA");
			p.setModelAndController(() -> sheet, sheet::setEssenSpender);
			p.aktualisierePlatzierung(1, sheet.getSpielerAnzahl());
			for (int i = 0; i < 7; i++) {
				before[i] = ((JLabel) p.getComponent(i)).getText();
			}
		});
		// Answers Yes in the confirmation dialog once it is shown.
		OptionPaneAnswer.answerWhenShown(JOptionPane.YES_OPTION);
		SwingUtilities.invokeAndWait(() -> {
			Component first = p.getComponent(0);
			first.dispatchEvent(new MouseEvent(first, MouseEvent.MOUSE_CLICKED, 0, 0, 5, 5, 1, false));
		});
		Assert.assertEquals("Essen: " + p.extractPlayername(before[0]), sheet.getValueAt(0, Sheet.SheetColumns.WERT.getIndex()));
		for (int i = 0; i < 7; i++) {
			Assert.assertEquals(before[i], ((JLabel) p.getComponent(i)).getText());
		}
	}
}
