/*
 * Provides the single header panel, which holds the Platzierung panel and can show a digital clock
 * or be hidden. switchUhrVisible toggles the clock: on screens up to 1920 px wide it sits in a
 * separate always-on-top frame, and on wider ones it sits in the header. toggleSichtbarkeit hides
 * or shows the header and tells MainFenster how much height the center area must give up.
 */
package view;

import java.awt.Component;
import java.awt.Toolkit;

import javax.swing.JFrame;
import javax.swing.JPanel;

import lombok.Getter;

public final class Header extends JPanel {

    static final long serialVersionUID = 431512;
    /**
     * Created lazily by getInstance; the constructor is private, so this is the only Header.
     */
    private static Header instance = null;

    /**
     * Boolean, ob die Uhr gerade sichtbar ist...
     */
    boolean uhrVisible;
    @Getter
    private boolean isSichtbar = true;

    private JPanel uhr = new DigitalUhr();

    private JFrame uhrFrame = new JFrame("Uhr");

    private Header() {
        uhrVisible = false;
        initHeader();
    }

    /**
     * Singleton für Header
     *
     * @return Als Singelton - immer die gleiche Instanz von Header...
     */
    public static synchronized Header getInstance() {
        if (instance == null) {
            instance = new Header();
        }
        return instance;
    }

    public void initHeader() {

        setAlignmentX(Component.LEFT_ALIGNMENT);

        add(Platzierung.getInstance());

    }

    public JPanel getUhr() {
        return uhr;
    }

    public void setUhr(JPanel uhr) {
        this.uhr = uhr;
    }


    public boolean isUhrVisible() {
        return uhrVisible;
    }

    public void setUhrVisible(boolean uhrVisible) {
        this.uhrVisible = uhrVisible;
    }

    public void switchUhrVisible() {
        // On screens 1920 px wide or less, the frame is packed, shown and sized to 340 x 120
        // before the branch below decides whether it stays visible.
        int width = Toolkit.getDefaultToolkit().getScreenSize().width;
        if (width <= 1920) {
            uhrFrame.pack();
            uhrFrame.setVisible(true);
            uhrFrame.setSize(340, 120);
        }
        if (uhrVisible) {
            uhrVisible = false;
            remove(uhr);
            uhrFrame.setVisible(false);
            uhrFrame.setAlwaysOnTop(false);
        } else {
            uhrVisible = true;
            add(uhr);

            // In Swing a component has only one parent, so on screens up to 1920 px this moves the
            // clock out of the header and into the frame. Wider screens keep it in the header.
            if (width <= 1920) {
                uhrFrame.add(uhr);
            }
            uhrFrame.setAlwaysOnTop(true);

            Integer heightUhr = MainFenster.getInstance().getScreenHeight();
            // Places the frame 20 px from the left and 200 px above the recorded screen height,
            // for example y 880 on a 1080 px screen.
            uhrFrame.setLocation(20, heightUhr - 200);
        }
        repaint();
    }

    public void setIsSichtbar(boolean sichtbar) {
        isSichtbar = sichtbar;
    }

    /**
     * Header.getInstance() returns this same object, so both calls set one flag. The height handed
     * to MainFenster is 72 while the header is hidden and 340 while it is shown.
     */
    public void toggleSichtbarkeit() {
        if (isSichtbar) {
            this.setIsSichtbar(false);
            Header.getInstance().setIsSichtbar(false);
            Header.getInstance().setVisible(false);
            MainFenster.getInstance().setAnpassungSize(72);
        } else {
            this.setIsSichtbar(true);
            Header.getInstance().setIsSichtbar(true);
            Header.getInstance().setVisible(true);
            MainFenster.getInstance().setAnpassungSize(340);
        }
    }

}
