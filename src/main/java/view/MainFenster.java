/*
 * Builds the single undecorated main window: a custom draggable title bar, the menu bar and the
 * header stacked in a north panel, and the Center panel below filling the rest. The constructor
 * sizes the frame, builds the title bar, fetches the Center, Header and MenuBar singletons, then
 * lays them out, packs and shows the window. Afterwards it registers a Ctrl double-tap that starts
 * speech recording on background threads and tries to start the API server, showing its address in
 * the menu bar. Layout refreshes are coalesced through a 100 ms one-shot timer.
 */
package view;

import controller.MainFensterController;
import controller.MenuLogic;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.GraphicsEnvironment;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.HierarchyBoundsListener;
import java.awt.event.HierarchyEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.RoundRectangle2D;
import java.awt.image.BufferedImage;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import lombok.Getter;
import lombok.Setter;

import net.miginfocom.swing.MigLayout;

import util.ai.OpenAISTT;
import util.ai.OpenAITTS;
import util.ai.commentgeneration.AIGameCommenter;
import util.ios_api.ApiServerStarter;
import util.ui.GameStatsTheme;
import util.ui.RoundedButton;

@SuppressWarnings("ALL")
public final class MainFenster extends JFrame {
    static final long serialVersionUID = 43575;
    private static MenuBar MENUBAR;
    private static Header HEADER;
    public static String version = "2.3.71";
    private static String versionMessage = version + " - 05/2025";

    private static MainFenster instance;
    private MainFensterController controller;

    private Timer doubleClickTimer;
    private final int DOUBLE_CLICK_DELAY = 400; // Zeit in Millisekunden, zB 400
    private boolean isCtrlClickedOnce = false;
    /**
     * Read once from the MenuBar when the window is built; later changes on the MenuBar do not
     * update this field.
     */
    private boolean isRecording = MenuBar.getInstance().isRecording();
    public Thread recordingThread = new Thread();

    @Getter
    @Setter
    private static String mainFensterName = computeInitialMainFensterName();
    /**
     * Keeps the starting title, because setNewMainFensterTitle overwrites mainFensterName.
     */
    @Getter
    private static String initialMainFensterName = new String(mainFensterName);


    private GameStatsTheme theme = GameStatsTheme.getInstance();

    /**
     * anpassungSize ist die Höhe, die in setAnpassungSize von der Fensterhöhe für den Center-Bereich
     * abgezogen wird...
     */
    @Getter
    private Integer anpassungSize = 340;

    /**
     * Captured from the screen size when the object is built; initMainFenster derives the window's
     * preferred and maximum size from these values.
     */
    @Getter
    @Setter
    private int screenWidth = Toolkit.getDefaultToolkit().getScreenSize().width;

    @Getter
    @Setter
    private int screenHeight = Toolkit.getDefaultToolkit().getScreenSize().height;

    @Getter
    @Setter
    private int xStart = 50;

    @Getter
    @Setter
    private int yStart = 50;

    @Setter
    @Getter
    private Center center;

    // Server status label for API communication status
    private JLabel serverStatusLabel;

    // Custom title bar components
    private JPanel titleBar = new JPanel();
    private JButton closeBtn = new RoundedButton("X");
    private JButton minBtn = new RoundedButton("_");
    private JButton maxBtn = new RoundedButton("□");
    public JLabel titleLabel;
    private Timer renderTimer;

    static {
        MENUBAR = MenuBar.getInstance();
        instance = null;
    }

    private static String computeInitialMainFensterName() {
        return "© ingenious gameStats by Max Muster (Version " + versionMessage + ")";
    }

    /**
     * Updates the main window title depending on headless mode
     */
    public void updateTitleWithModelNames() {
        if (!GraphicsEnvironment.isHeadless()) {
            setNewMainFensterTitle(computeInitialMainFensterName() + " AI powered by OpenAI");
        } else {
            setNewMainFensterTitle(computeInitialMainFensterName() + " - Headless Mode");
        }
    }

    /**
     * If the constructor throws CloneNotSupportedException, the trace is printed and null is
     * returned, and the next call tries again.
     */
    public synchronized static MainFenster getInstance() {
        if (instance == null) {
            try {
                instance = new MainFenster();
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }
        }
        return instance;
    }

    private MainFenster() throws CloneNotSupportedException {
        super(mainFensterName);

        closeBtn.setBackground(new Color(0xE81123)); // Rot
        minBtn.setBackground(theme.getPrimaryColor().brighter());
        maxBtn.setBackground(new Color(0x3A7CA5));

        titleLabel = new JLabel(mainFensterName, SwingConstants.CENTER);

        renderTimer = new Timer(100, e -> internalReRender());

        controller = new MainFensterController();

        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        int screenWidth = (int) screenSize.getWidth();
        int screenHeight = (int) screenSize.getHeight();

        setSize(screenWidth, screenHeight);

        setDefaultCloseOperation(EXIT_ON_CLOSE);
        // setUndecorated must run before the frame becomes displayable, so it precedes pack and
        // setVisible in initMainFenster.
        setUndecorated(true);

        // Title Bar
        initTitleBar();
        // initMainFenster later calls setLayout on the frame, which replaces this content pane
        // layout. It also adds titleBar to its north panel, which moves it there, since a
        // component has only one parent.
        getContentPane().setLayout(new MigLayout("fill, insets 0", "[grow]", "[][][grow]"));
        getContentPane().add(titleBar, "growx, wrap");

        initializeUIComponents();

        this.addComponentListener(new ComponentAdapter() {
            public void componentResized(ComponentEvent e) {
                // Rounds the window corners with 30 px arcs. This runs on every resize so the
                // shape always matches the current size.
                setShape(new RoundRectangle2D.Double(0, 0, getWidth(), getHeight(), 30, 30));
            }
        });



        initMainFenster();

        AIGameCommenter commenter = AIGameCommenter.getInitializedInstance();
        if (commenter.isEnabled()) {
            MenuBar.getInstance().triggerAILED();
        }


    }

    private void initializeUIComponents() {
        center = Center.getInstance();
        HEADER = Header.getInstance();
        MENUBAR = MenuBar.getInstance();
    }

    private void initTitleBar() {
        titleBar.setLayout(new MigLayout("fill, insets 0", "[grow][shrink]", "[]"));
        titleBar.setBackground(theme.getPrimaryColor());
        // The frame was already sized to the screen, so the title bar prefers the full screen
        // width at 33 px high.
        titleBar.setPreferredSize(new Dimension(getWidth(), 33));

        // Button-Verhalten
        closeBtn.addActionListener((ActionEvent e) -> System.exit(0));
        minBtn.addActionListener(e -> setState(JFrame.ICONIFIED));

        maxBtn.addActionListener(e -> {
            if (getExtendedState() == JFrame.MAXIMIZED_BOTH) {
                this.setExtendedState(JFrame.NORMAL);
                maxBtn.setText("□");
            } else {
                this.setExtendedState(JFrame.MAXIMIZED_BOTH);
                maxBtn.setText("❐");
            }
        });


        // Button-Panel rechts
        JPanel buttonPanel = new JPanel(new MigLayout("insets 0", "[][][]", "[]"));
        buttonPanel.setOpaque(false);

        buttonPanel.add(minBtn, "w 25!, h 25!");
        buttonPanel.add(maxBtn, "w 25!, h 25!");
        buttonPanel.add(closeBtn, "w 25!, h 25!, gapright 15");

        titleBar.add(titleLabel, "grow");
        titleBar.add(buttonPanel, "shrink");

        titleLabel.setForeground(Color.WHITE);
        titleLabel.setFont(theme.getHeaderFont());

        // Dragging moves the window by the pointer's on-screen delta. For example, a press at
        // (100,100) followed by a drag to (130,90) shifts the window 30 px right and 10 px up.
        MouseAdapter ma = new MouseAdapter() {
            private int lastX, lastY;

            @Override
            public void mousePressed(MouseEvent e) {
                lastX = e.getXOnScreen();
                lastY = e.getYOnScreen();
            }

            @Override
            public void mouseDragged(MouseEvent e) {
                int x = e.getXOnScreen();
                int y = e.getYOnScreen();
                setLocation(getLocationOnScreen().x + x - lastX,
                        getLocationOnScreen().y + y - lastY);
                lastX = x;
                lastY = y;
            }
        };
        titleBar.addMouseListener(ma);
        titleBar.addMouseMotionListener(ma);
    }


    private void initMainFenster() {
        setDefaultCloseOperation(EXIT_ON_CLOSE);
        setLayout(new MigLayout("fill, insets 0", "[grow]", "[shrink][grow]"));

        // The returned instance is discarded; the call only ensures the MenuLogic singleton exists
        // before the menu bar is placed.
        MenuLogic.getInstance();

        // Create a panel to hold the menu components
        JPanel northPanel = new JPanel(new MigLayout("fill, insets 0", "[grow]", "[][][][]"));
        northPanel.add(titleBar, "growx, wrap");
        northPanel.add(MENUBAR, "growx, wrap");
        northPanel.add(HEADER, "growx, wrap");
        add(northPanel, "growx, wrap");

        // Add the Center panel to fill the remaining space
        add(center, "grow");

        // Update title
        updateTitleWithModelNames();

        // pack uses the preferred size, so on a 1920 x 1080 screen the window ends up 1910 x 1030
        // rather than the full-screen size set in the constructor.
        setMaximumSize(new Dimension(screenWidth - 10, screenHeight - 50));
        setBackground(theme.getBackgroundColor());
        setPreferredSize(new Dimension(screenWidth - 10, screenHeight - 50));
        getContentPane().addHierarchyBoundsListener(new HierarchyBoundsListener() {
            @Override
            public void ancestorMoved(HierarchyEvent e) {
            }

            @Override
            public void ancestorResized(HierarchyEvent e) {
                MainFenster.this.revalidate();
            }
        });

        // The window is packed and shown before the Ctrl binding and server start, so the later
        // status label is added to a visible menu bar.
        pack();
        setVisible(true);

        doubleClickforVoiceChat();

        // Try to start the API server
        String serverUrl = ApiServerStarter.startServer();
        // startServer returns null when the server did not start; only a started server gets the
        // shutdown hook and the status label.
        if (serverUrl != null) {
            // Server started successfully, register shutdown hook
            ApiServerStarter.addShutdownHook();

            // Add a label to show server status in the UI
            updateServerStatus("API: " + serverUrl);
        }
    }



    @Override
    public String toString() {
        return "Ich bin das MainFenster...   :-)";
    }


    /**
     * Updates the static name, the frame title and the custom title label together; the label is
     * the visible title because the frame is undecorated.
     */
    public void setNewMainFensterTitle(String title) {
        mainFensterName = title;
        this.setTitle(title);
        titleLabel.setText(title);
    }


    /**
     * Re-adds the center with a fixed height of window height minus anpassung. For example, in a
     * 1030 px window, 340 gives a 690 px center and 72 gives 958 px. The null check covers calls
     * made before the center exists.
     */
    public void setAnpassungSize(Integer anpassung) {
        this.anpassungSize = anpassung;

        if (center != null) {
            this.remove(this.center);
            this.add(center, "grow, h " + (getHeight() - anpassung) + "!");
            revalidate();
            repaint();
        }
    }


    private void doubleClickforVoiceChat() {
        // The last argument makes the stroke fire on releasing Ctrl. WHEN_IN_FOCUSED_WINDOW lets
        // it fire whichever component in the window has focus.
        KeyStroke ctrlKeyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_CONTROL, 0, true);
        Action ctrlAction = new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Two releases within DOUBLE_CLICK_DELAY start recording. Releases at 0 ms and 300
                // ms start it. With releases at 0 ms and 500 ms, the timer clears the flag at 400
                // ms, so the second release counts as a new first one.
                if (isCtrlClickedOnce) {
                    // Doppelklick erkannt

                    System.out.println("Double Click Detected");

                    startVoiceRecording();

                    doubleClickTimer.stop();
                    isCtrlClickedOnce = false;
                } else {
                    // Erster Klick erkannt
                    isCtrlClickedOnce = true;

                    doubleClickTimer.restart();
                }
            }
        };

        doubleClickTimer = new Timer(DOUBLE_CLICK_DELAY,
                new ActionListener() {
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        System.out.println("Timer Expired");
                        isCtrlClickedOnce = false;
                    }
                });
        // One-shot, so the flag is cleared once per first release and not repeatedly.
        doubleClickTimer.setRepeats(false);

        // Tastenevent für STRG-klicken hinzufügen
        this.getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(ctrlKeyStroke, "ctrlReleased");
        this.getRootPane().getActionMap().put("ctrlReleased", ctrlAction);

    }



    private void startVoiceRecording() {
        MenuBar.getInstance().setRecording(true);
        // Runs off the event thread. It stops text-to-speech playback and allows recording before
        // triggerRecording launches the speech recognizer on yet another thread.
        recordingThread = new Thread(
                () -> {
                    OpenAITTS.stopPlayback();
                    OpenAISTT.recordingIsAllowed = true;
                    isRecording = true;

                    triggerRecording();
                });

        recordingThread.start();
    }


    private void triggerRecording() {
        System.out.println("Triggerfunction: Doppelklick auf STRG erkannt");

        // ┌─────────────────────────────────────────────────────────┐
        // │ Aufnahme starten:                                       │
        // └─────────────────────────────────────────────────────────┘

        MenuBar.getInstance().setRecording(true);
        MenuBar.getInstance().triggerLED();

        // The input field stays disabled while recording; the error path below enables it again.
        Center.getInstance().getDokoApiPanel().getInputField().setEnabled(false);
        Center.getInstance().getDokoApiPanel().getInputField().requestFocusInWindow();

        // Starten der Spracherkennung in einem separaten Thread
        new Thread(() -> {
            try {
                OpenAISTT stt = new OpenAISTT();

                stt.start();
            } catch (Exception e) {
                e.printStackTrace();
                // GUI-Feedback für den Benutzer bei Fehlern
                SwingUtilities.invokeLater(() -> {
                    JOptionPane.showMessageDialog(null,
                            "Fehler beim Starten der Spracherkennung.");
                    MenuBar.getInstance().setRecording(false);
                    Center.getInstance().getDokoApiPanel().getInputField().setEnabled(true);


                    System.out.println("Exception: " + e);
                });
            }
        }).start();
    }


    /**
     * Coalesces refreshes: each call within 100 ms of the previous one restarts the timer, so a
     * burst of calls leads to a single revalidate and repaint 100 ms after the last call.
     */
    public void forceReRender() {
        if (renderTimer.isRunning()) {
            // Wenn der Timer schon läuft → neu starten!
            renderTimer.restart();
        } else {
            // Wenn Timer nicht läuft → einmalig starten
            renderTimer.setRepeats(false);
            renderTimer.start();
        }
    }

    private void internalReRender() {
        // The Swing timer fires on the event thread, so the first branch is the usual one; the
        // else branch covers calls from other threads.
        if (SwingUtilities.isEventDispatchThread()) {
            revalidate();
            repaint();
        } else {
            SwingUtilities.invokeLater(() -> {
                revalidate();
                repaint();
            });
        }
    }


    /**
     * Aktualisiert den Serverstatus.
     *
     * @param status aktueller Status als Text
     */
    public void updateServerStatus(String status) {
        // The first call creates the label with an 8 px icon and adds it to the menu bar; later
        // calls only change its text. Either way the label is resized to its preferred size and a
        // coalesced refresh is scheduled.
        if (serverStatusLabel == null) {
            // Erstelle Label zur Anzeige des Server-Status in der MenuBar
            serverStatusLabel = new JLabel(status);
            serverStatusLabel.setForeground(theme.getSuccessColor());
            serverStatusLabel.setFont(theme.getDefaultFont());

            serverStatusLabel.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 20)); // Innenabstand
            serverStatusLabel.setMinimumSize(new Dimension(250, 15));

            // Kleines Status-Icon
            ImageIcon serverIcon = new ImageIcon(createServerStatusIcon());
            serverStatusLabel.setIcon(serverIcon);

            // Zur MenuBar hinzufügen
            MENUBAR.add(serverStatusLabel, "gapright 20");
        } else {
            serverStatusLabel.setText(status);
        }

        // GRÖSSE ANPASSEN
        serverStatusLabel.setSize(serverStatusLabel.getPreferredSize());

        // Layout neu berechnen
        SwingUtilities.invokeLater(this::forceReRender);
    }

    /**
     * Erstellt ein rundes Server-Status-Icon.
     */
    private BufferedImage createServerStatusIcon() {
        // ARGB with a transparent background, so only the filled 8 px circle in the success colour
        // is visible.
        BufferedImage icon = new BufferedImage(8, 8, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g2 = icon.createGraphics();

        g2.setColor(GameStatsTheme.getInstance().getSuccessColor());

        g2.fillOval(0, 0, 8, 8);

        g2.dispose();
        return icon;
    }
}
