package view;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.text.BadLocationException;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

import lombok.AccessLevel;
import lombok.Getter;
import lombok.Setter;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import util.ai.commentgeneration.AIGameCommenter;
import util.ai.commentgeneration.AIGameCommenterListener;
import util.api.DokoApiClient;
import util.ui.GameStatsTheme;

/**
 * Singleton menu bar. It also acts as a listener on the AI commenter, so it can show or remove the
 * orange AI LED when the commenter's state changes. Lombok generates getters for every field
 * except those marked AccessLevel.NONE.
 */
@Getter
public final class MenuBar extends JMenuBar implements AIGameCommenterListener {
	static final long serialVersionUID = 43571613L;

	private static MenuBar instance = null;
	private static final Logger logger = LogManager.getLogger(MenuBar.class);

	// Erstellung der Menükomponenten
	private JMenu menu1 = new JMenu("Datei ");
	private JMenuItem menu1A = new JMenuItem("Neues Abrechnungsblatt");
	private JMenuItem menu1B = new JMenuItem("Blatt in Datei speichern");
	private JMenuItem menu1C = new JMenuItem("Speichern");
	private JMenuItem menu1D = new JMenuItem("Blatt aus Datei laden");

	private JMenu menu3 = new JMenu("Database ");
	private JMenuItem menu3A = new JMenuItem("Kennwort für DB-Connect eingeben");
	private JMenuItem menu3B = new JMenuItem("Blatt in DB speichern");
	private JMenuItem menu3C = new JMenuItem("Blatt aus DB laden");

	private JMenu menu4 = new JMenu("Ansicht ");
	private JMenuItem menu4A = new JMenuItem("Blatt an/aus");
	private JMenuItem menu4B = new JMenuItem("Platzierung an/aus");
	private JMenuItem menu4C = new JMenuItem("WebClient");
	private JMenuItem menu4D = new JMenuItem("Theme: "
		+ (GameStatsTheme.getInstance().isDarkTheme() ? "Dunkel" : "Hell"));
	private JMenuItem menu5A = new JMenuItem("Uhr an/aus");

	private JMenu menu6 = new JMenu("Hilfe ");
	private JMenuItem menu6A = new JMenuItem("Bitte warten - Hotline ist besetzt. (Heute nur 3,95EUR/sek)");

	private JMenu menu7 = new JMenu("==>");
	private JMenu menu8 = new JMenu("Pizza ");
	private JMenuItem menu8A = new JMenuItem("Alanya Döner (am Stern): 01234/111111");
	private JMenuItem menu8B = new JMenuItem("Döner am Markt: 01234/222222");

	private JMenu menu9 = new JMenu("Taxi ");
	private JMenuItem menu9A = new JMenuItem("Taxi Beispiel: 01234/333333 oder 0170/0000001");
	private JMenuItem menu9B = new JMenuItem("EUROW Köthen: 01234/444444");
	private JMenuItem menu9C = new JMenuItem("Taxi Muster Köthen: 01234/555555");
	private JMenuItem menu9D = new JMenuItem("Taxi Glocke Dessau: 01234/666666");
	private JMenuItem menu9E = new JMenuItem("Taxi Nord Dessau: 0170/0000002");

	private JMenu menu10 = new JMenu("Chat mit KI-Bodo ");
	private JMenuItem menu10A = new JMenuItem("Klick hier drauf und du kannst mit KI-Bodo chatten.");
	private JMenuItem menu10B = new JMenuItem("ChatMode: DokoFun");
	private JMenuItem menu10C = new JMenuItem("ChatMode: Doko-Spielerfassung");
	private JMenuItem menu10D = new JMenuItem("ChatMode: Konversation");
	private JMenuItem menu10E = new JMenuItem("KI-Kommentare einschalten");
	private JMenuItem menu10F = new JMenuItem("KI-Kommentare ausschalten");
	private JMenuItem menu10G = new JMenuItem("Toggle Kommentarmodus"); // Komponente für den Kommentarmodus
	private JMenuItem menu10H = new JMenuItem("KI-Kommentarfenster anzeigen"); // Komponente für die Kommentarhistorie
	private JMenuItem menu10I = new JMenuItem("Disclaimer Annalena");

	// Menü für KI-Modell
	private JMenu menu11 = new JMenu("KI-Modell ");
	@Setter
	private JMenuItem menu11A = new JMenuItem("Modell wechseln (Toggle)");
	private JMenu menu11B = new JMenu("Modellauswahl");
	private JRadioButtonMenuItem modelGPT4O = new JRadioButtonMenuItem("GPT-4o");
	private JRadioButtonMenuItem modelGPT4OMini = new JRadioButtonMenuItem("GPT-4o-mini");
	private JRadioButtonMenuItem modelO4MiniDate = new JRadioButtonMenuItem("o4-mini-2025-04-16");
	private JRadioButtonMenuItem modelGPT41Mini = new JRadioButtonMenuItem("GPT-4.1-mini");
	private JRadioButtonMenuItem modelGPT41Nano = new JRadioButtonMenuItem("GPT-4.1-nano");
	@Getter(AccessLevel.NONE)
	private ButtonGroup modelButtonGroup = new ButtonGroup(); // Für exklusive Auswahl
	private JLabel statusModelLabel = new JLabel(); // Für Statusanzeige

	private JMenu menu12 = new JMenu("Admintools ");
	private JMenuItem menu12A = new JMenuItem("Download Admintool");
	private JMenuItem menu12B = new JMenuItem("Admintool aufrufen C# ");
	private JMenuItem menu12C = new JMenuItem("CSV2Excel Tool aufrufen ");
	private JMenuItem menu12D = new JMenuItem("Online Files to local synchronisieren ");
	private JMenuItem menu12E = new JMenuItem("Lokale Files to DB synchronisieren ");
	private JMenu menu12F = new JMenu("AudioCompression ");
	private JMenuItem menu12F1 = new JMenuItem("THRESHOLD AudioCompression");
	private JMenuItem menu12F2 = new JMenuItem("RATIO AudioCompression");
	private JMenuItem menu12F3 = new JMenuItem("GAIN AudioCompression");
	private JMenuItem menu12G = new JMenuItem("Spieler in DB anlegen");
	private JMenuItem menu12H = new JMenuItem("Spielerbild importieren");
	private JMenuItem menu12I = new JMenuItem("iOS-Simulator starten");
	private JMenuItem menu12J = new JMenuItem("FTP-Ordnerstruktur einrichten");

	/**
	 * Starts as true, so the first FTP blink timer keeps running until the setters clear both this
	 * flag and isRecording.
	 */
	@Setter
	private boolean isUploading = true;

	@Setter
	private boolean isRecording = false;
	@Getter(AccessLevel.NONE)
	private boolean blink = true;
	// The AI LED has a blink flag and each LED one blink timer of its own, so the LEDs do not
	// cancel each other and a repeated trigger starts no second timer.
	@Getter(AccessLevel.NONE)
	private boolean aiBlink = true;
	@Getter(AccessLevel.NONE)
	private final Timer[] ftpLedTimer = new Timer[1];
	@Getter(AccessLevel.NONE)
	private final Timer[] aiLedTimer = new Timer[1];
	private boolean isAICommenterEnabled = false;
	private boolean isAICommenterTimerActive = false;

	@Getter(AccessLevel.NONE)
	private JMenuItem ftpLed = new JMenuItem(" ");
	@Getter(AccessLevel.NONE)
	private JMenuItem aiLed = new JMenuItem(" ");

	/**
	 * The LED is shown at startup only if the commenter is already enabled. Later changes reach
	 * this class through the listener callbacks.
	 */
	private MenuBar() {
		initMenu();

		AIGameCommenter.getInitializedInstance().addListener(this);
		isAICommenterEnabled = AIGameCommenter.getInitializedInstance().isEnabled();

		if (isAICommenterEnabled) {
			triggerAILED();
		}

		// Setze das Theme-Icon
		updateThemeIcon();
	}

	// Singleton-Pattern: Statische Methode, um eine Instanz der Klasse zu erhalten
	public static synchronized MenuBar getInstance() {
		if (instance == null) {
			instance = new MenuBar();
		}
		return instance;
	}

	/**
	 * Menus appear on the bar from left to right in the order of these calls.
	 */
	private void initMenu() {
		// Hinzufügen der Menüpunkte zu menu1
		addMenuItems(menu1, menu1A, menu1B, menu1D);

		// Hinzufügen der Menüpunkte zu menu3
		addMenuItems(menu3, menu3B, menu3C);

		// Hinzufügen der Menüpunkte zu menu4
		addMenuItems(menu4, menu4A, menu5A, menu4B, menu4C, menu4D);

		// menu12F is first placed on the bar here. When it is added to menu12 further down, it is
		// moved there, because a Swing component can have only one parent. In the end it appears
		// only as a submenu of menu12.
		addMenuItems(menu12F, menu12F1, menu12F2, menu12F3);

		// Hinzufügen der Menüpunkte zu menu6
		addMenus(menu6, menu6A);

		// Hinzufügen der Menüpunkte zu menu7
		addMenus(menu7);

		// Hinzufügen der Menüpunkte zu menu8
		addMenus(menu8, menu8A, menu8B);

		// Hinzufügen der Menüpunkte zu menu9
		addMenus(menu9, menu9A, menu9B, menu9C, menu9D, menu9E);

		// Hinzufügen der Menüpunkte zu menu10
		addMenus(menu10, menu10A, menu10B, menu10C, menu10D, menu10E, menu10F, menu10G, menu10H, menu10I);

		// Initialisieren des KI-Modell Menüs
		initModelSelectionMenu();

		// Hinzufügen der Menüpunkte zu menu12
		addMenus(menu12, menu12A, menu12B, menu12C, menu12D, menu12E, menu12F, menu12G, menu12H, menu12I, menu12J);

		// Listener und Tooltips für einzelne Menüpunkte setzen
		initAIGameCommenterMenuItems();

		// The glue takes up all the free width, so the model label and any LEDs added later are
		// pushed to the right end of the bar.
		add(Box.createHorizontalGlue());
		// Statuslabel für das aktuelle KI-Modell hinzufügen
		statusModelLabel.setText("Modell: ");
		// A fixed width of 150 px keeps the right-hand part of the bar from shifting when the
		// model name changes length.
		statusModelLabel.setPreferredSize(new Dimension(150, 20));
		statusModelLabel.setBorder(BorderFactory.createEmptyBorder(0, 10, 0, 10));
		add(statusModelLabel);
		// If reading the model fails, the error is logged and the label stays at "Modell: ".
		updateModelStatusDisplay();

		setJMenuBarProperties();
	}

	// Methode, um Menüpunkte zu einem Menü hinzuzufügen
	private void addMenuItems(JMenu menu, JMenuItem... items) {
		for (JMenuItem item : items) {
			menu.add(item);
		}
		add(menu);
	}

	// Methode, um Menüpunkte zu einem Menü hinzuzufügen und das Menü zur Leiste hinzuzufügen
	private void addMenus(JMenu menu, JMenuItem... items) {
		for (JMenuItem item : items) {
			menu.add(item);
		}
		add(menu);
	}

	// Setzt die Eigenschaften der JMenuBar
	private void setJMenuBarProperties() {
		// Setting minimum, maximum and preferred size to the same 1920 x 25 keeps the height
		// fixed, so a layout cannot stretch or squeeze the bar.
		setMaximumSize(new Dimension(1920, 25));
		setMinimumSize(new Dimension(1920, 25));
		setPreferredSize(new Dimension(1920, 25));
		setAlignmentX(Component.LEFT_ALIGNMENT);
	}

	/**
	 * The first icon is red while recording and green otherwise. From the first timer tick on,
	 * blinkFtpLED switches between gray and red.
	 */
	public void triggerLED() {
		ftpLed.setIcon(new ImageIcon(createLedImage(isRecording ? Color.RED : Color.GREEN)));

		final int ledSize = 15;
		// Setzt die Größe des LEDs
		ftpLed.setPreferredSize(new Dimension(ledSize, ledSize)); // Breite x Höhe in Pixel
		ftpLed.setMaximumSize(new Dimension(ledSize, ledSize));
		ftpLed.setMinimumSize(new Dimension(ledSize, ledSize));

		// Setzt Rand und Polsterung
		ftpLed.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
		ftpLed.setMargin(new Insets(1, 1, 1, 1));

		// Scans the bar's children so the LED is added only once, no matter how often this method
		// is called.
		boolean firstRun = true;
		for (Component comp : getComponents()) {
			if (comp == ftpLed) {
				firstRun = false;
				break;
			}
		}
		if (firstRun) {
			// Fügt die LED nur einmal hinzu
			add(ftpLed);
		}

		// Erzwingt ein Neuzeichnen der MenuBar
		revalidate();
		repaint();

		blinkFtpLED();
	}

	public void triggerAILED() {
		aiLed.setIcon(new ImageIcon(createLedImage(Color.ORANGE)));

		final int ledSize = 15;
		// Setzt die Größe des LEDs
		aiLed.setPreferredSize(new Dimension(ledSize, ledSize)); // Breite x Höhe in Pixel
		aiLed.setMaximumSize(new Dimension(ledSize, ledSize));
		aiLed.setMinimumSize(new Dimension(ledSize, ledSize));

		// Setzt Rand und Polsterung
		aiLed.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
		aiLed.setMargin(new Insets(1, 1, 1, 1));

		boolean firstRun = true;
		for (Component comp : getComponents()) {
			if (comp == aiLed) {
				firstRun = false;
				break;
			}
		}
		if (firstRun) {
			// Fügt die LED nur einmal hinzu
			add(aiLed);
		}

		// Erzwingt ein Neuzeichnen der MenuBar
		revalidate();
		repaint();

		updateAILED();
	}

	// LED Blinken
	private void blinkFtpLED() {
		if (ftpLedTimer[0] != null && ftpLedTimer[0].isRunning()) {
			return;
		}

		// 333 ms per tick, so one full gray/red cycle takes about 666 ms, roughly 1.5 blinks per
		// second.
		final int blinkDuration = 333;

		ftpLedTimer[0] = new Timer(blinkDuration, e -> {
			// Macht hier Schluss, wenn wir aktuell weder hochladen noch aufnehmen.
			if (!isUploading && !isRecording) {
				ftpLedTimer[0].stop();
				removeFtpLed();
			} else {
				ftpLed.setIcon(blink ? new ImageIcon(createLedImage(Color.GRAY)) : new ImageIcon(createLedImage(Color.RED)));
				blink = !blink; // Wechseln zwischen true und false
			}
		});
		ftpLedTimer[0].start();
	}

	// KI-LED aktualisieren
	private void updateAILED() {
		if (aiLedTimer[0] != null && aiLedTimer[0].isRunning()) {
			return;
		}

		final int blinkDuration = 333;

		aiLedTimer[0] = new Timer(blinkDuration, e -> {
			// Macht hier Schluss, wenn der AICommenter-Modus ausgeschaltet ist.
			if (isAICommenterEnabled) {
				// The LED goes gray only while the commenter timer is active and aiBlink is true.
				// When the commenter is enabled but its timer is idle, the LED stays solid orange.
				aiLed.setIcon(isAICommenterTimerActive && aiBlink ? new ImageIcon(createLedImage(Color.GRAY)) : new ImageIcon(createLedImage(Color.ORANGE)));
				aiBlink = !aiBlink;
			} else {
				// When the commenter is off, this tick stops its own timer and removes the LED.
				aiLedTimer[0].stop();
				removeAILed();

			}
		});
		aiLedTimer[0].start();
	}

	// Hilfsmethode zum Erstellen eines LED-Bildes
	private BufferedImage createLedImage(Color color) {
		// An 8 x 8 ARGB image leaves the corners outside the oval transparent. The LED components
		// are 15 px, which leaves room for the 1 px border.
		final int ledSize = 8;

		BufferedImage image = new BufferedImage(ledSize, ledSize, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g2 = image.createGraphics();
		g2.setColor(color);
		g2.fillOval(0, 0, ledSize, ledSize); // Anpassung der LED-Größe
		g2.dispose();
		return image;
	}

	public void removeFtpLed() {
		// After removing, revalidate and repaint are needed so the bar lays out again and closes
		// the gap.
		remove(ftpLed);
		revalidate();
		repaint();
	}

	public void removeAILed() {
		remove(aiLed);
		revalidate();
		repaint();
	}

	/**
	 * Initialisiert das KI-Modell Menü
	 */
	private void initModelSelectionMenu() {
		// Gruppe zur exklusiven Auswahl der Radiobuttons hinzufügen
		modelButtonGroup.add(modelGPT4O);
		// Through the ButtonGroup, selecting one model deselects the others, including when
		// setSelected is called in code.
		modelButtonGroup.add(modelGPT4OMini);
		modelButtonGroup.add(modelO4MiniDate);
		modelButtonGroup.add(modelGPT41Mini);
		modelButtonGroup.add(modelGPT41Nano);

		// Aktionen für die Radiobuttons hinzufügen
		modelGPT4O.addActionListener(e -> setAIModel("gpt-4o"));
		modelGPT4OMini.addActionListener(e -> setAIModel("gpt-4o-mini"));
		modelO4MiniDate.addActionListener(e -> setAIModel("o4-mini-2025-04-16"));
		modelGPT41Mini.addActionListener(e -> setAIModel("gpt-4.1-mini-2025-04-14"));
		modelGPT41Nano.addActionListener(e -> setAIModel("gpt-4.1-nano-2025-04-14"));

		// Radiobuttons zum KI-Modell Untermenü hinzufügen
		menu11B.add(modelGPT4O);
		menu11B.add(modelGPT4OMini);
		menu11B.add(modelO4MiniDate);
		menu11B.add(modelGPT41Mini);
		menu11B.add(modelGPT41Nano);

		// Menüpunkte zum Hauptmenü hinzufügen
		menu11.add(menu11A);
		menu11.add(menu11B);

		// Action Listener für den Toggle-Button
		menu11A.addActionListener(e -> toggleAIModel());

		// KI-Modell Menü zur Menüleiste hinzufügen
		add(menu11);

		// Aktuelles Modell auswählen
		updateModelStatusDisplay();

		// Untermenü zum KI-Modell Menü hinzufügen
		menu11.add(menu11B);

		// KI-Modell Menü zur Menüleiste hinzufügen
		add(menu11);

		// Statuslabel für das aktuelle KI-Modell einrichten
		statusModelLabel.setText("Modell: ");
		statusModelLabel.setPreferredSize(new Dimension(150, 20));
		statusModelLabel.setBorder(BorderFactory.createEmptyBorder(0, 10, 0, 10));
	}

	/**
	 * Aktualisiert die Anzeige des aktuellen KI-Modells und setzt den korrekten Radiobutton
	 */
	private void updateModelStatusDisplay() {
		// Catches every exception, including the NullPointerException a switch throws on a null
		// model id. In that case the label and the selection keep their previous values.
		try {
			DokoApiClient apiClient = Center.getInstance().getDokoApiClientLogic();
			String currentModel = apiClient.getCurrentModel();

			// Kompakteren Modellnamen für die Statusanzeige setzen
			String displayName = getModelDisplayName(currentModel);
			statusModelLabel.setText("Modell: " + displayName);

			// Den entsprechenden Radiobutton basierend auf dem aktuellen Modell setzen
			switch (currentModel) {
				case "gpt-4o":
					modelGPT4O.setSelected(true);
					break;
				case "gpt-4o-mini":
					modelGPT4OMini.setSelected(true);
					break;
				case "o4-mini-2025-04-16":
					modelO4MiniDate.setSelected(true);
					break;
				case "gpt-4.1-mini-2025-04-14":
					modelGPT41Mini.setSelected(true);
					break;
				case "gpt-4.1-nano-2025-04-14":
					modelGPT41Nano.setSelected(true);
					break;
				// An unknown model id selects nothing, but any button already selected stays
				// selected.
				default:
					// Falls kein bekanntes Modell gesetzt ist, keinen Radiobutton auswählen
					break;
			}

		} catch (Exception e) {
			logger.error("Fehler beim Aktualisieren der Modellanzeige", e);
		}
	}

	/**
	 * Wandelt den technischen Modellnamen in einen besseren Anzeigenamen um
	 */
	private String getModelDisplayName(String modelName) {
		// Unknown ids are returned as they are. A null id throws a NullPointerException, because
		// switch on a String does.
		switch (modelName) {
			case "gpt-4o":
				return "GPT-4o";
			case "gpt-4o-mini":
				return "GPT-4o-mini";
			case "o4-mini-2025-04-16":
				return "o4-mini-2025-04-16";
			case "gpt-4.1-mini-2025-04-14":
				return "GPT-4.1-mini";
			case "gpt-4.1-nano-2025-04-14":
				return "GPT-4.1-nano";
			default:
				return modelName;
		}
	}

	/**
	 * Setzt das KI-Modell explizit
	 */
	private void setAIModel(String modelName) {
		try {
			DokoApiClient apiClient = Center.getInstance().getDokoApiClientLogic();
			apiClient.setCurrentModel(modelName);

			// Status-Anzeige aktualisieren
			updateModelStatusDisplay();

			// Bessere Anzeige im Log und Benutzer-Feedback
			String displayName = getModelDisplayName(modelName);
			this.showToggleMessage("KI-Modell", displayName);

		} catch (Exception e) {
			logger.error("Fehler beim Setzen des KI-Modells", e);
		}
	}

	/**
	 * Toggle-Funktion für das KI-Modell
	 */
	private void toggleAIModel() {
		try {
			DokoApiClient apiClient = Center.getInstance().getDokoApiClientLogic();
			// Which model comes next is decided by the client. The current model is read
			// afterwards only for the display and the message.
			apiClient.toggleModel();

			// Status-Anzeige aktualisieren
			updateModelStatusDisplay();

			// Bessere Anzeige im Log und Benutzer-Feedback
			String currentModel = apiClient.getCurrentModel();
			String displayName = getModelDisplayName(currentModel);
			this.showToggleMessage("KI-Modell", displayName);

		} catch (Exception e) {
			logger.error("Fehler beim Wechseln des KI-Modells", e);
		}
	}

	/**
	 * Setzt Listener und Tooltips für KI-Kommentar- und Admin-Menüpunkte
	 */
	public void initAIGameCommenterMenuItems() {
		// Only menu12I and menu10I get actions here. The other items in menu10 and menu12 have no
		// listener set in this class.
		menu12I.addActionListener(e -> startIOSSimulator());

		menu10G.setToolTipText("Wechselt zwischen verschiedenen KI-Kommentarmodi");
		menu12I.setToolTipText("Startet einen Simulator zum Testen der iOS-Integration");

		menu10I.addActionListener(e -> showAnnalenaDisclaimer());
		menu10I.setToolTipText("Zeigt einen Disclaimer mit Zitaten von Annalena Baerbock");
	}

	public void enableAIComments() {
		AIGameCommenter commenter = AIGameCommenter.getInitializedInstance();
		logger.debug("enableAIComments(): Requesting enable.");

		// The commenter is switched on first, then its history frame is shown, and then the
		// message appears.
		commenter.setEnabled(true);
		AIGameCommenter.getInitializedInstance().showHistoryFrame();
		this.showToggleMessage("KI-Kommentare", "aktiviert");
		logger.debug("enableAIComments(): requested enable, message shown.");
	}

	public void disableAIComments() {
		AIGameCommenter commenter = AIGameCommenter.getInitializedInstance();
		logger.debug("disableAIComments(): Requesting disable.");

		// This is the mirror of enableAIComments: the commenter is switched off before the frame
		// is hidden.
		commenter.setEnabled(false);
		AIGameCommenter.getInitializedInstance().hideHistoryFrame();
		this.showToggleMessage("KI-Kommentare", "deaktiviert");
		logger.debug("disableAIComments(): requested disable, message shown.");
	}

	public void toggleCommentMode() {
		AIGameCommenter commenter = AIGameCommenter.getInitializedInstance();
		// The mode is logged before and after cycling, so the log shows each step from one mode to
		// the next.
		logger.debug("toggleCommentMode(): before cycle, mode = " + commenter.getCommentMode().getDisplayName());

		commenter.cycleCommentMode();
		logger.debug("toggleCommentMode(): after cycle, mode = " + commenter.getCommentMode().getDisplayName());
		this.showToggleMessage("Kommentarmodus", commenter.getCommentMode().getDisplayName());
	}

	public void showToggleMessage(String setting, String status) {
		logger.info("Showing toggle message: " + setting + " ist jetzt: " + status);
		// Every toggle message is shown in blue through Center.userWarnung.
		Center.getInstance().userWarnung(setting + " ist jetzt: " + status, "blue");
	}

	public void toggleTheme() {
		GameStatsTheme theme = GameStatsTheme.getInstance();
		// toggleTheme returns the new state. The menu text, the icon and the message are all
		// derived from that return value.
		boolean isDarkTheme = theme.toggleTheme();

		// Theme-Menü-Text aktualisieren
		menu4D.setText("Theme: " + (isDarkTheme ? "Dunkel" : "Hell"));

		// Icon aktualisieren
		updateThemeIcon();

		// Statusmeldung anzeigen
		this.showToggleMessage("Theme", isDarkTheme ? "Dunkel" : "Hell");
	}

	private void updateThemeIcon() {
		boolean isDarkTheme = GameStatsTheme.getInstance().isDarkTheme();

		// Erstellen eines kleinen Sonnen/Mond-Symbols für das Menü
		int size = 16;
		BufferedImage icon = new BufferedImage(size, size, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g2 = icon.createGraphics();

		// Verbessert die Bildqualität
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

		if (!isDarkTheme) {
			// Sonnensymbol für helles Theme
			g2.setColor(new Color(255, 200, 50));
			// Sun disc from 2 to 14 px. It has 8 rays, one every 45°, running from radius 6 to
			// radius 10 around the center (8, 8).
			g2.fillOval(2, 2, size - 4, size - 4);

			// Strahlen
			g2.setStroke(new BasicStroke(1.5f));
			for (int i = 0; i < 8; i++) {
				double angle = Math.PI * i / 4;
				// Example for i = 1 (45°): cos ≈ 0.707, so x1 = 8 + (int)4.24 = 12 and x2 = 8 +
				// (int)7.07 = 15. The ray runs from (12, 12) to (15, 15).
				int x1 = size / 2 + (int)(Math.cos(angle) * (size / 2 - 2));
				int y1 = size / 2 + (int)(Math.sin(angle) * (size / 2 - 2));
				int x2 = size / 2 + (int)(Math.cos(angle) * (size / 2 + 2));
				int y2 = size / 2 + (int)(Math.sin(angle) * (size / 2 + 2));
				g2.drawLine(x1, y1, x2, y2);
			}
		} else {
			// Mondsymbol für dunkles Theme
			g2.setColor(new Color(200, 200, 255));
			g2.fillOval(2, 2, size - 4, size - 4);

			// Erzeugt Mondsichelform
			g2.setColor(new Color(50, 50, 100));
			// A dark oval from x 6 to 14 covers the right part of the light disc, which runs from
			// x 2 to 14. This leaves a crescent on the left side.
			g2.fillOval(6, 2, size - 8, size - 4);
		}

		g2.dispose();

		// Setzt das neue Icon
		menu4D.setIcon(new ImageIcon(icon));
	}

	public void startIOSSimulator() {
		// Start the simulator in the EDT
		SwingUtilities.invokeLater(() -> {
			IOSSimulatorUI simulator = IOSSimulatorUI.getInstance();
			simulator.setVisible(true);
		});
	}

	@Override
	public void onCommenterStateChanged(boolean isEnabled) {
		logger.debug("Listener: onCommenterStateChanged received: " + isEnabled);
		// The flag is set before the LED update is queued, so the queued code and the timer ticks
		// read the new state.
		this.isAICommenterEnabled = isEnabled;

		// The LED work is queued onto the event dispatch thread.
		SwingUtilities.invokeLater(() -> {
			if (isEnabled) {
				triggerAILED();
				updateAILED();
			} else {
				removeAILed();
			}
		});
	}

	@Override
	public void onCommenterTimerStateChanged(boolean isActive) {
		logger.debug("Listener: onCommenterTimerStateChanged received: " + isActive);
		this.isAICommenterTimerActive = isActive;
		// The LED is refreshed only while the commenter is enabled. When it is disabled, the LED
		// is removed by the state callback instead.
		if (this.isAICommenterEnabled) {
			SwingUtilities.invokeLater(this::updateAILED);
		}
	}

	/**
	 * Zeigt einen Disclaimer mit formatierten Zitaten von Annalena Baerbock an,
	 * bei dem die Zitate farblich hervorgehoben werden.
	 */
	public void showAnnalenaDisclaimer() {
		// JTextPane für formatierte Darstellung erstellen
		JTextPane textPane = new JTextPane();
		// Read-only. The text is only for display.
		textPane.setEditable(false);

		// Standard-Stil für normalen Text
		Style defaultStyle = textPane.getStyle("default");
		// If no "default" style exists, a new one is created, so the quote style always has a
		// parent to inherit from.
		if (defaultStyle == null) {
			defaultStyle = textPane.addStyle("default", null);
		}

		// Spezieller Stil für Zitate
		Style quoteStyle = textPane.addStyle("quote", defaultStyle);
		StyleConstants.setBold(quoteStyle, true);
		StyleConstants.setForeground(quoteStyle, Color.RED);

		// Styled Document abrufen und Text einfügen
		StyledDocument doc = textPane.getStyledDocument();

		try {
			// Einleitender Text
			doc.insertString(doc.getLength(), "Zitate von Annalena Baerbock (Quellen)\n", defaultStyle);

			// Zitat 1 mit Erklärung
			doc.insertString(doc.getLength(), "\"Deswegen fungiert das Netz als Speicher. Und das ist alles ausgerechnet.\"", quoteStyle);
			doc.insertString(doc.getLength(), " - Ausspruch in einem Deutschlandfunk-\"Interview der Woche\" am 21. Januar 2018, im Kontext einer Diskussion über Stromspeicher und erneuerbare Energien (deutschlandfunk.de). Baerbock argumentierte, Stromüberschüsse könnten quasi im Stromnetz zwischengespeichert werden - eine These, die vielfach als fachlich zweifelhaft kritisiert wurde.\n\n", defaultStyle);

			// Zitat 2 mit Erklärung
			doc.insertString(doc.getLength(), "\"Kobold. Wo kommt das eigentlich her? Wie kann das eigentlich recycelt werden?\"", quoteStyle);
			doc.insertString(doc.getLength(), " - Frage von Baerbock im ARD-Sommerinterview am 28. Juli 2019 (merkur.de). Sie sprach über Rohstoffe für E-Auto-Batterien und verwendete fälschlich das Wort \"Kobold\" (eigentlich meinte sie wohl Kobalt). Die ungewöhnliche Formulierung sorgte in der Öffentlichkeit für Spott, da \"Kobold\" im Deutschen einen Fabelwesen (Pumuckl) assoziiert.\n\n", defaultStyle);

			// Zitat 3 mit Erklärung
			doc.insertString(doc.getLength(), "\"Da gibt es jetzt die ersten Batterien, die auf Kobold verzichten können.\"", quoteStyle);
			doc.insertString(doc.getLength(), " - Aussage im selben ARD-Sommerinterview vom 28. Juli 2019 (merkur.de). Kurz nach dem obigen Versprecher blieb Baerbock bei der Fehlnennung \"Kobold\" statt Kobalt und behauptete, es gebe bereits Batterien, die ohne \"Kobold\" auskommen. Der doppelte Versprecher innerhalb weniger Sekunden machte den Patzer besonders auffällig.\n\n", defaultStyle);

			// Zitat 4 mit Erklärung
			doc.insertString(doc.getLength(), "\"Lasst uns dieses Europa gemeinsam verenden.\"", quoteStyle);
			doc.insertString(doc.getLength(), " - Versprecher in einer Rede von Baerbock als Grünen-Kanzlerkandidatin im Jahr 2021 (vermutlich gemeint war \"...gemeinsam verändern\") (overton-magazin.de). Die Fehlformulierung (\"verenden\" bedeutet \"versterben\") erregte Aufmerksamkeit und wurde vielfach satirisch aufgegriffen, da sie den Sinn des Appells ins Gegenteil verkehrte.\n\n", defaultStyle);

			// Zitat 5 mit Erklärung
			doc.insertString(doc.getLength(), "\"But if I give the promise to people in Ukraine: 'We stand with you as long as you need us', then I want to deliver. No matter what my German voters think, [...] I want to deliver to the people of Ukraine.\"", quoteStyle);
			doc.insertString(doc.getLength(), " - Baerbock auf Englisch bei der Konferenz Forum 2000 in Prag, am 31. August 2022 (tagesschau.de). Mit diesem Statement bekräftigte sie die Unterstützung für die Ukraine \"egal, was meine deutschen Wähler denken\", was in Deutschland teils kritisch diskutiert wurde, da es wie ein Ausblenden des Wählerwillens klang.\n\n", defaultStyle);

			// Zitat 6 mit Erklärung
			doc.insertString(doc.getLength(), "\"Millionen Menschen in der Ukraine brauchen 40 Millionen Polen und Molen.\"", quoteStyle);
			doc.insertString(doc.getLength(), " - Gesagt auf einer Pressekonferenz in Warschau am 4. Oktober 2022 während eines Besuchs in Polen (tag24.de). Baerbock wollte offenbar die gemeinsame Unterstützung Polens und Deutschlands für die Ukraine betonen, verzettelte sich jedoch bei \"Polen\" und erzeugte mit \"Molen\" einen sinnentleerten Begriff. Dieser Versprecher sorgte online für Rätselraten, was mit \"Molen\" gemeint sein könnte.\n\n", defaultStyle);

			// Zitat 7 mit Erklärung
			doc.insertString(doc.getLength(), "\"Wir kämpfen einen Krieg gegen Russland und nicht gegeneinander.\"", quoteStyle);
			doc.insertString(doc.getLength(), " - Bemerkung Baerbocks vor der Parlamentarischen Versammlung des Europarats in Straßburg am 24. Januar 2023 (morgenpost.de). Mit dieser missverständlichen Formulierung wollte sie den Zusammenhalt der westlichen Alliierten im Ukraine-Krieg betonen, löste aber Wirbel aus. Deutschland stellte anschließend klar, keine Kriegspartei gegen Russland zu sein.\n\n", defaultStyle);

			// Zitat 8 mit Erklärung
			doc.insertString(doc.getLength(), "\"South Africa's path to freedom has been a bacon of hope inspiring men and women around the world.\"", quoteStyle);
			doc.insertString(doc.getLength(), " - Aus Baerbocks englischer Rede in Pretoria (Südafrika) am 27. Juni 2023 (bild.de). Hier vertauschte sie in der Aussprache \"beacon\" (Leuchtfeuer) mit \"bacon\" (Speck), sodass von einem \"Speck der Hoffnung\" die Rede war. Der Versprecher fiel auf und führte international zu amüsierten Reaktionen.", defaultStyle);

		} catch (BadLocationException e) {
			// If an insert fails, the rest is skipped, and the dialog still shows the text
			// inserted up to that point.
			logger.error("Fehler beim Erstellen des formatierten Textes", e);
		}

		// ScrollPane zum Anzeigen des TextPane
		JScrollPane scrollPane = new JScrollPane(textPane);
		// A fixed 800 x 600 view. Longer content scrolls inside the pane. The dialog below has a
		// null parent and is modal: it blocks until closed.
		scrollPane.setPreferredSize(new Dimension(800, 600));

		// Modal anzeigen (blockiert das Hauptfenster)
		JOptionPane.showMessageDialog(
			null,
			scrollPane,
			"Disclaimer: Zitate von Annalena Baerbock",
			JOptionPane.INFORMATION_MESSAGE
		);
	}
}
