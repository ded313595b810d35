/*
 * Provides the main window's central area: a singleton panel holding one tabbed pane with the
 * score sheet, session stats, points history, hall of fame, rules, an image/statistics terminal
 * and the chat panel, each wrapped in its own scroll pane. Construction runs in a fixed order:
 * scroll panes first, then the warning window, then the tabs that use those panes. Selecting a tab
 * moves focus into the chat input or registers the points chart with its commenter. userWarnung
 * shows a borderless, rounded, always-on-top message window that a one-shot timer closes after
 * seven seconds.
 */
package view;

import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.geom.RoundRectangle2D;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import lombok.Getter;

import model.Sheet;

import util.api.DokoApiClient;

import view.centerTabs.HallOfFame;
import view.centerTabs.KiTerminal;
import view.centerTabs.PointsHistoryChart;
import view.centerTabs.Regeln;
import view.centerTabs.SessionStats;

/**
 * Das ist das "Center" des Hauptfensters und besteht aus einem Tabpane mit Tabs für das interaktive Spielblatt,
 * die Statistik für Session, Punkteverlauf und Hall Of Fame, die Regeln, KI-Bilder/Statistiken sowie den KI-Chat.
 */
public final class Center extends JPanel {

    static final long serialVersionUID = 4345L;
    private static Center instance = null;
    private boolean sichtbar = true;
    /**
     * Read once when the instance is built; userWarnung sizes and places the warning window from
     * its height.
     */
    private Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
    // TODO::WARNUNG IN EIGENE KLASSE!!!
    private JTable mySheet = Sheet.getInstance();
    public JScrollPane scrollPaneSpielblatt;
    private JTable myHall = HallOfFame.getInstance();
    public JScrollPane scrollPaneHallOfFame;
    private JTable mySessionStats = SessionStats.getInstance();
    public JScrollPane scrollPaneSessionStats;
    private Regeln myRules = Regeln.getInstance();
    public JScrollPane scrollPaneRules;
    
    private KiTerminal myKiTerminal = KiTerminal.getInstance();
    public JScrollPane scrollPaneKiTerminal;
    @Getter
    private PointsHistoryChart pointsHistoryChart = PointsHistoryChart.getInstance();
    public JScrollPane scrollPanePointsHistory;
    /**
     * This field must stay declared before dokoApiPanel: field initializers run top to bottom, and
     * DokoApiPanel throws IllegalArgumentException for a null client.
     */
    @Getter
    private DokoApiClient dokoApiClientLogic = new DokoApiClient();
    @Getter
    private DokoApiPanel dokoApiPanel = new DokoApiPanel(dokoApiClientLogic);
    @Getter
    public JScrollPane scrollPaneApiClient;
    //TODO::MOVE IN EIGENE KLASSE -> userWarnung!!
    private JFrame hinweisFrame;
    private JLabel hinweisLabel;
    /**
     * Closes the warning window seven seconds after its last start; setRepeats(false) in the
     * constructor makes it fire once. A disposed window can be shown again, which userWarnung does
     * with setVisible.
     */
    private Timer warnungTimer = new Timer(7000, e -> { if(hinweisFrame != null) hinweisFrame.dispose(); } );
    /**
     * SCROLL_TAB_LAYOUT keeps all seven tabs in one row with scroll arrows instead of wrapping
     * them into several rows.
     */
    private JTabbedPane tabpane = new JTabbedPane(SwingConstants.TOP, JTabbedPane.SCROLL_TAB_LAYOUT);

    /**
     * initCenter adds the scroll panes as tabs, so initScrollPanes must run before it.
     */
    private Center() {
        this.initScrollPanes();
        this.initHinweisFrame();
        this.initCenter();

        warnungTimer.setRepeats(false);
    } // Konstruktor Ende

    /**
     * Initialisiert den Hinweis-Frame für Warnungen.
     */
    private void initHinweisFrame() {
        hinweisFrame = new JFrame("Hinweis!");
        // Must precede setBackground: a color with alpha below 255, as the 210 here, makes the
        // window translucent, and AWT allows that only on an undecorated frame and throws
        // IllegalComponentStateException otherwise.
        hinweisFrame.setUndecorated(true);
        hinweisFrame.setBackground(new Color(135, 206, 235, 210));
        hinweisFrame.setAlwaysOnTop(true);
        hinweisLabel = new JLabel();
        hinweisFrame.getContentPane().add(hinweisLabel);
    }

//   TODO:: REFACTOR SINGLETON
    public static synchronized Center getInstance(){
        if(instance==null)
            instance = new Center();
        return (instance);
    }

    private JScrollPane createScrollPane(JComponent view1, int verticalPolicy, int horizontalPolicy) {
        return new JScrollPane(view1, verticalPolicy, horizontalPolicy);
    }

    private void initScrollPanes() {
        this.scrollPaneSpielblatt     = this.createScrollPane(this.mySheet,          ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS,    ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        this.scrollPaneHallOfFame     = this.createScrollPane(this.myHall,           ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS,    ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        this.scrollPaneSessionStats   = this.createScrollPane(this.mySessionStats,   ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS,    ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        this.scrollPaneRules          = this.createScrollPane(this.myRules,          ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS,    ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        this.scrollPaneKiTerminal     = this.createScrollPane(this.myKiTerminal,     ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS,    ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        this.scrollPanePointsHistory  = this.createScrollPane(this.pointsHistoryChart, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        // Both scroll bars are off for the chat panel, so it is held to the tab's size and does
        // its own scrolling inside.
        this.scrollPaneApiClient      = this.createScrollPane(this.dokoApiPanel,     ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER,     ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
    }

    public int getPanelWidth() {
        return this.getSize().width;
    }

    /**
     * Runs the operation at once when already on the event dispatch thread, as in the tab change
     * listener, and queues it otherwise, as when the constructor runs on another thread.
     */
    private void runInEDT(Runnable operation) {
        if (SwingUtilities.isEventDispatchThread()) {
            operation.run();
        } else {
            SwingUtilities.invokeLater(operation);
        }
    }

    private void initCenter() {
        // The tab pane is the only card, so CardLayout simply lets it fill the whole panel.
        CardLayout cl = new CardLayout();
        setLayout(cl);
        tabpane.addTab("Spielblatt", this.scrollPaneSpielblatt);
        tabpane.addTab("SessionStats", this.scrollPaneSessionStats);
        tabpane.addTab("Punkteverlauf", this.scrollPanePointsHistory);
        tabpane.addTab("Hall Of Fame", this.scrollPaneHallOfFame);
        tabpane.addTab("Regeln", this.scrollPaneRules);
        tabpane.addTab("KI-Bilder/Statistiken", this.scrollPaneKiTerminal);
        tabpane.addTab("Chat mit KI-Uwe", this.scrollPaneApiClient);
        tabpane.addChangeListener(e -> {
            // Tabs are matched by title; if a title in addTab changes without this string,
            // indexOfTab returns -1 and the branch never matches.
            if (tabpane.getSelectedIndex() == tabpane.indexOfTab("Chat mit KI-Uwe")) {
                runInEDT(() -> {
                    this.dokoApiPanel.getInputField().requestFocusInWindow();
                });
            } else if (tabpane.getSelectedIndex() == tabpane.indexOfTab("Punkteverlauf")) {
                runInEDT(() -> {
                    // Make sure the chart is registered with the commenter when selected
                    this.pointsHistoryChart.ensureRegisteredWithCommenter();
                });
            }
        });

        add(this.tabpane);
        this.setAlignmentX(0f);
        this.setVisible(sichtbar);
        
        // Proactively ensure the PointsHistoryChart gets initialized with the commenter
        runInEDT(() -> {
            this.pointsHistoryChart.ensureRegisteredWithCommenter();
        });
    }


    /**
     * Shows the message in the warning window; farbe becomes the CSS text color of the whole
     * message block, and the message is inserted as HTML after the bold heading line.
     */
    public void userWarnung(String message, String farbe) {
        // Set sizes and positions
        hinweisFrame.setSize(getPanelWidth() * 7 / 8, (int) screenSize.getHeight() * 3 / 8);
        // Integer math from panel width and screen height: an 800 pixel panel on a 1080 pixel
        // screen gives a 700 by 405 window at x 66 and y 405. Before the panel is laid out its
        // width is 0, and so is the window width.
        hinweisFrame.setLocation(getPanelWidth() * 1 / 12, (int) screenSize.getHeight() * 3 / 8);

        // Construct HTML content: image and text side by side
        StringBuilder htmlBuilder = new StringBuilder();
        htmlBuilder.append(
                "<div style='overflow: hidden; padding-top: 10px;'>"  // Container div
        );

        // Create a table to position the image and text side by side
        htmlBuilder.append("<table border='0' cellpadding='0' cellspacing='0' style='width:100%;'><tr>");

        // Cell for the image, with a left margin for spacing
        String uri = "https://media.example/avatar/picture-400.png"; // URL of the image
        // Fixed-width image cell on the left; the text cell after it takes the rest of the 100
        // percent table width.
        htmlBuilder.append("<td style='width:190px; vertical-align:top; padding-left: 20px;'>")  // Added padding-left for 20px margin
        .append("<img src='").append(uri).append("' width='150' height='200' style='border: 2px solid #a0d8ef; padding: 5px; border-radius: 10px;' />")

        .append("</td>");

        // Cell for the text
        htmlBuilder.append("<td style='vertical-align:top;'>")  // Align text to the top
        .append("<div style='font-size: 40px; color: ").append(farbe).append(";'><strong>KI-Uwe (42):</strong><br>");

        // Set the label text with the image and message content
        hinweisLabel.setText("<html>" + htmlBuilder.toString() + message + "</div></td></tr></table></div></html>");

        // The shape is built from the size set above, so it must follow setSize; the 30 by 30 arc
        // rounds the corners, and setShape is only allowed on an undecorated frame.
        hinweisFrame.setShape(new RoundRectangle2D.Float(0, 0, hinweisFrame.getWidth(), hinweisFrame.getHeight(), 30, 30));
        hinweisFrame.setVisible(true);
        // Raises the main window afterwards; the warning window is always-on-top, so it stays
        // above it.
        MainFenster.getInstance().toFront();
        // Stopping and starting again gives each new warning the full seven seconds, even if an
        // earlier one is still showing.
        if (warnungTimer.isRunning()) {
            warnungTimer.stop();
        }
        warnungTimer.start();
    }

    public boolean isSichtbar() {
        return sichtbar;
    }

    /**
     * Only stores the flag; unlike toggleSichtbarkeit it does not call setVisible.
     */
    public void setSichtbar(boolean sichtbar) {
        this.sichtbar = sichtbar;
    }

    public JTabbedPane getTabpane() {
        return this.tabpane;
    }

    public void toggleSichtbarkeit(){
        sichtbar = !sichtbar;
        this.setVisible(sichtbar);
    }
}
