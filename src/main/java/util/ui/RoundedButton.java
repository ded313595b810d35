package util.ui;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.ButtonModel;
import javax.swing.JButton;

/**
 * Button mit abgerundeten Ecken in der Primärfarbe des Themes: grau beim Drücken, rot beim
 * Überfahren mit der Maus.
 */
public class RoundedButton extends JButton {
    private static final long serialVersionUID = 1L;

    public RoundedButton(String text) {
        super(text);
        setOpaque(false);
        setContentAreaFilled(false);
        setFocusPainted(false);
        setBorderPainted(false);
        setRolloverEnabled(true);
        setForeground(Color.WHITE);
        setBackground(GameStatsTheme.getInstance().getPrimaryColor());
    }

    @Override
    protected void paintComponent(Graphics g) {
        Graphics2D g2 = (Graphics2D) g.create();
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        ButtonModel buttonModel = getModel();
        if (buttonModel.isPressed()) {
            g2.setColor(Color.GRAY);
        } else if (buttonModel.isRollover()) {
            g2.setColor(Color.RED);
        } else {
            g2.setColor(getBackground());
        }
        int arc = GameStatsTheme.getInstance().getButtonArc();
        g2.fillRoundRect(0, 0, getWidth(), getHeight(), arc, arc);
        g2.dispose();
        // Text und Icon zeichnet die UI, die Fläche bleibt wegen contentAreaFilled = false frei
        super.paintComponent(g);
    }
}
