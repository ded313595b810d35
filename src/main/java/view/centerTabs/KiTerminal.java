/*
 * Shows a gallery of images in a panel that exists once, using a scrollable, left-aligned flow
 * panel. init adds thumbnails of bundled classpath images. Each thumbnail is scaled to 200 by 200,
 * and a click opens a new window showing the unscaled image. bilderHolen picks the newest matching
 * PNG files from a directory, and BilderGalerie adds thumbnails for a list of files and wraps the
 * panel in a new scroll pane.
 */
package view.centerTabs;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Image;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public final class KiTerminal extends JPanel {

	static final long serialVersionUID = 41234345L;

	/**
	 * Created eagerly when the class loads, so getInstance only returns it.
	 */
	private static final KiTerminal INSTANCE = new KiTerminal();

	private Integer width = 200;
	private Integer height = 200;

	/**
	 * Directory paths built from the user's home directory.
	 */
	File targetDirectoryUser = new File(System.getProperty("user.home") + "\\gamestats\\");
	File targetDirectoryDown = new File(System.getProperty("user.home") + "\\downloads\\");

	/**
	 * File names must start with this prefix and end in ".png" to be picked by bilderHolen.
	 */
	private String filterPrefix = "DALL";

	private JPanel scrollPanePanel = new JPanel(); // alles kommt hier rein, dann wird das gescrollt

	public ClassLoader cl = this.getClass().getClassLoader();

	/**
	 * Overwritten on each bilderHolen call and also returned by it.
	 */
	List<File> fileList;

	private KiTerminal() {
		init();
	}

	public static synchronized KiTerminal getInstance() {
		return INSTANCE;
	}

	private void init() {
		addImageLabel("resources/pics/analyse1.png");
		addImageLabel("resources/pics/analyse2.png");
		addImageLabel("resources/pics/analyse3.png");

		addImageLabel(
				"resources/pics/DALL·E 2023-12-24 15.44.41 - An intelligent alien life form that is not carbon-based, standing in its natural, alien environment. The creature is made of silicon-based structures .png");
		addImageLabel(
				"resources/pics/DALL·E 2023-12-31 11.54.45 - A comical and exaggerated image of a German professor surgeon, clean-shaven, with wild, spiky hair, performing a hand surgery at an operating table. H.png");
		addImageLabel(
				"resources/pics/DALL·E 2023-12-29 16.25.32 - A whimsical and funny illustration for an advertising brochure of a small mechanical company, 'A-Z Zeuner Mechanik.' The image features caricatured ve.png");
		addImageLabel(
				"resources/pics/DALL·E 2024-01-04 15.04.44 - A humorous scene set in Germany featuring a plump shuttle bus driver, with a bald head, no beard, and wearing traditional lederhosen. He's cheerfully .png");
		// attach scrollPanePanel to a scrollpane
		final JScrollPane scrollPane = new JScrollPane(scrollPanePanel);
		scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);

		// add the scrollpane panel
		add(scrollPane);
		// set the layout for all labels added to the flowpane
		scrollPanePanel.setLayout(new FlowLayout(FlowLayout.LEFT));
	}

	/**
	 * The frame is packed around the label, so its size follows the image. It is centred on screen
	 * and disposed when closed, so each click opens its own window.
	 */
	private void showImageInFullScreen(final JLabel label) {

		final JFrame fullScreenFrame = new JFrame();
		fullScreenFrame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		fullScreenFrame.setLayout(new BorderLayout());
		fullScreenFrame.add(label, BorderLayout.CENTER);

		fullScreenFrame.pack();
		fullScreenFrame.setLocationRelativeTo(null); // Center the frame

		fullScreenFrame.setVisible(true);
	}

	/**
	 * Starts from an empty list, so a failure still returns something. If the path is not a
	 * readable directory, listFiles gives null, Arrays.asList throws, and the catch prints a
	 * message, leaving the empty list.
	 */
	private List<File> bilderHolen(File targetDirectory) {
		fileList = new ArrayList<>();
		try {
			final List<File> files = Arrays.asList(targetDirectory.listFiles());
			File[] filteredFiles = new File[0];

			for (final File file : files) {
				if (file.getName().endsWith(".png") && file.getName().startsWith(filterPrefix)) {
					// The array is copied and grown by one slot for each match.
					filteredFiles = Arrays.copyOf(filteredFiles, filteredFiles.length + 1);
					filteredFiles[filteredFiles.length - 1] = file;
				}
			}

			// Neuste zuerst sortieren
			fileList = Arrays.asList(filteredFiles);

			// Sorted by last-modified time, newest first; with 12 matches, only the 9 newest are
			// kept as a view of the sorted list.
			fileList.sort(Comparator.comparingLong(File::lastModified).reversed());

			// Wir nehmen die ersten 9 Bilder
			if (fileList.size() > 9) {
				fileList = fileList.subList(0, 9);
			}
		} catch (final Exception e) {
			System.out.println("Fehler beim Laden der Bilder im KI Terminal");
			e.printStackTrace();
		}
		System.out.println("String TargetDirectory: " + targetDirectory);
		return fileList;
	}

	/**
	 * Adds one thumbnail per file, using the file's path string, which addImageLabel loads from
	 * disk when it is not found as a classpath resource.
	 */
	public void BilderGalerie(List<File> fileList) {

		for (final File f : fileList) {
			addImageLabel(f.toString());
		}
		final JScrollPane scrollPane = new JScrollPane(scrollPanePanel);
		scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);

		// add the scrollpane panel
		add(scrollPane);

	}

	private void addImageLabel(final String imagePath) {

		// The classpath lookup is tried first, so bundled resources such as
		// "resources/pics/analyse1.png" load from the jar or classes folder.
		URL tmpURL = cl.getResource(imagePath);
		// Gallery files from disk are not on the classpath and are read from their path.
		final ImageIcon originalIcon = (tmpURL != null) ? new ImageIcon(tmpURL) : new ImageIcon(imagePath);
		final Image originalImage = originalIcon.getImage();
		// Scaled to exactly width by height, so images that are not square are stretched.
		final Image resizedImage = originalImage.getScaledInstance(width, height, Image.SCALE_SMOOTH);
		final ImageIcon resizedIcon = new ImageIcon(resizedImage);
		final JLabel label = new JLabel(resizedIcon);
		label.setAlignmentY(TOP_ALIGNMENT);
		// Clearing the preferred size lets the label take its size from the scaled icon.
		label.setPreferredSize(null);

		label.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(final MouseEvent e) {
				// The click handler keeps the unscaled image, so the new window shows it at full
				// size rather than the thumbnail.
				showImageInFullScreen(new JLabel(new ImageIcon(originalImage)));
			}
		});
		scrollPanePanel.add(label);
	}
}
