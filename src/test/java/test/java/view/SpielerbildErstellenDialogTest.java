package test.java.view;

import java.awt.Window;
import java.nio.file.Files;

import javax.swing.JDialog;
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
		new Thread(() -> {
			for (int i = 0; i < 200; i++) {
				for (Window w : Window.getWindows()) {
					if (w.isShowing() && w instanceof JDialog && ((JDialog) w).getContentPane().getComponent(0) instanceof JOptionPane) {
						JOptionPane pane = (JOptionPane) ((JDialog) w).getContentPane().getComponent(0);
						SwingUtilities.invokeLater(() -> pane.setValue(JOptionPane.OK_OPTION));
						return;
					}
				}
				try {
					Thread.sleep(50);
				} catch (InterruptedException e) {
					return;
				}
			}
		}).start();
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
