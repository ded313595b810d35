package test.java.view;

import java.nio.file.Files;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.Assert;
import org.junit.Test;

import view.SpielerbildErstellenDialog;

public class SpielerbildErstellenDialogTest {

	/**
	 * Without ~/gamestats/vorlage.png the dialog reports the missing template and is then not
	 * shown, although the caller (Admintools, Spielerbild importieren) makes it visible.
	 */
	@Test
	public void testNotShownWithoutTemplate() throws Exception {
		String home = System.getProperty("user.home");
		System.setProperty("user.home", Files.createTempDirectory("spielerbild").toString());
		// Confirms the error message once it is shown.
		OptionPaneAnswer.answerWhenShown(JOptionPane.OK_OPTION);
		try {
			SpielerbildErstellenDialog[] dialog = new SpielerbildErstellenDialog[1];
			SwingUtilities.invokeAndWait(() -> dialog[0] = new SpielerbildErstellenDialog(null));
			SwingUtilities.invokeLater(() -> dialog[0].setVisible(true));
			// Runs while a shown modal dialog waits, and closes it.
			boolean[] shown = new boolean[1];
			SwingUtilities.invokeAndWait(() -> {
				shown[0] = dialog[0].isShowing();
				dialog[0].dispose();
			});
			Assert.assertFalse(shown[0]);
		} finally {
			System.setProperty("user.home", home);
		}
	}
}
