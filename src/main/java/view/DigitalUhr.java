package view;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.Timer;

/**
 * Digitaluhr: zeigt die aktuelle Uhrzeit und wird jede Sekunde aktualisiert.
 */
public class DigitalUhr extends JPanel {
    static final long serialVersionUID = 1L;

    private static final DateTimeFormatter FORMAT = DateTimeFormatter.ofPattern("HH:mm:ss");

    private final JLabel zeit = new JLabel("", SwingConstants.CENTER);

    public DigitalUhr() {
        super(new BorderLayout());
        setBackground(Color.BLACK);
        zeit.setFont(new Font("NI7seg", Font.PLAIN, 60));
        zeit.setForeground(Color.GREEN);
        add(zeit, BorderLayout.CENTER);
        aktualisiereZeit();
        // Der Swing-Timer läuft auf dem EDT, das Label wird also thread-sicher gesetzt
        Timer timer = new Timer(1000, e -> aktualisiereZeit());
        timer.start();
    }

    private void aktualisiereZeit() {
        zeit.setText(LocalTime.now().format(FORMAT));
    }
}
