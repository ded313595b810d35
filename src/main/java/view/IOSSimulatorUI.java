package view;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Testfenster für die iOS-Anbindung: ruft die laufende API (GameStatsApiServer) so auf, wie es
 * die iOS-App tut. "Laden" zeigt GET /api/gamedata, "Senden" schickt den JSON-Text links per
 * POST an /api/gamedata und zeigt die Antwort. Nach dem Laden übernimmt der JSON-Text die nächste
 * freie Zeile (nextRow) und die Spieleranzahl des Blatts, sodass "Senden" ein neues Spiel einträgt.
 */
public final class IOSSimulatorUI extends JFrame {
    static final long serialVersionUID = 1L;

    private static final String API_URL = "http://localhost:8080/api/gamedata";

    /**
     * Beispielspiel im Format von GameStatsApiServer.processGameData: SP1 und SP2 gewinnen ein
     * Normalspiel mit Grundwert 1 ohne Böcke. "row" und "spielerAnzahl" setzt das Laden.
     */
    private static final String BEISPIEL_SPIEL = new JSONObject()
            .put("row", 1)
            .put("players", new JSONObject().put("SP1", 1).put("SP2", 1))
            .put("boecke", new JSONArray().put(0))
            .put("gameType", "Normal")
            .put("spielerAnzahl", 4)
            .put("basiswert", 1)
            .toString(2);

    private static IOSSimulatorUI instance = null;

    private final JTextArea requestArea = new JTextArea(BEISPIEL_SPIEL);
    private final JTextArea responseArea = new JTextArea();
    private final JLabel statusLabel = new JLabel(" ");

    private IOSSimulatorUI() {
        super("iOS-Simulator");
        Font mono = new Font(Font.MONOSPACED, Font.PLAIN, 13);
        requestArea.setFont(mono);
        responseArea.setFont(mono);
        responseArea.setEditable(false);

        JScrollPane requestScroll = new JScrollPane(requestArea);
        requestScroll.setBorder(BorderFactory.createTitledBorder("POST-Body (JSON)"));
        JScrollPane responseScroll = new JScrollPane(responseArea);
        responseScroll.setBorder(BorderFactory.createTitledBorder("Antwort"));
        JPanel center = new JPanel(new GridLayout(1, 2, 5, 0));
        center.add(requestScroll);
        center.add(responseScroll);

        JButton ladenButton = new JButton("Laden");
        ladenButton.addActionListener(e -> sendeAnfrage("GET", null));
        JButton sendenButton = new JButton("Senden");
        sendenButton.addActionListener(e -> sendeAnfrage("POST", requestArea.getText()));
        // Ein fokussierter Knopf ist im GameStats-Theme kaum lesbar (weiße Schrift auf Hellblau)
        ladenButton.setFocusable(false);
        sendenButton.setFocusable(false);
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.LEFT));
        buttons.add(ladenButton);
        buttons.add(sendenButton);
        buttons.add(statusLabel);

        add(buttons, BorderLayout.NORTH);
        add(center, BorderLayout.CENTER);
        // Das Fenster wird beim Schließen nur versteckt und bei getInstance wiederverwendet
        setDefaultCloseOperation(JFrame.HIDE_ON_CLOSE);
        setSize(900, 600);
        setLocationRelativeTo(null);
        // Beim Öffnen gleich den aktuellen Stand laden
        addComponentListener(new ComponentAdapter() {
            @Override
            public void componentShown(ComponentEvent e) {
                sendeAnfrage("GET", null);
            }
        });
    }

    public static synchronized IOSSimulatorUI getInstance() {
        if (instance == null) {
            instance = new IOSSimulatorUI();
        }
        return instance;
    }

    /**
     * Führt die Anfrage in einem eigenen Thread aus, damit die Oberfläche nicht blockiert.
     */
    private void sendeAnfrage(String method, String body) {
        statusLabel.setText(method + " " + API_URL + " ...");
        new Thread(() -> {
            String text;
            String status;
            String antwort = null;
            try {
                HttpURLConnection conn = (HttpURLConnection) new URL(API_URL).openConnection();
                conn.setRequestMethod(method);
                conn.setConnectTimeout(3000);
                conn.setReadTimeout(10000);
                if (body != null) {
                    byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
                    conn.setDoOutput(true);
                    conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
                    conn.setFixedLengthStreamingMode(bytes.length);
                    try (OutputStream os = conn.getOutputStream()) {
                        os.write(bytes);
                    }
                }
                int code = conn.getResponseCode();
                InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
                antwort = in != null ? lese(in) : "";
                text = formatiere(antwort);
                if (code != 200) {
                    antwort = null;
                } else if (!"GET".equals(method)) {
                    // Spiel eingetragen: der nächste "Senden" gilt der folgenden Zeile
                    antwort = new JSONObject().put("nextRow", new JSONObject(body).optInt("row", 0) + 1).toString();
                }
                status = method + ": HTTP " + code;
                conn.disconnect();
            } catch (Exception ex) {
                text = "Fehler: " + ex.getMessage() + "\nLäuft der API-Server auf Port 8080?";
                status = method + ": Fehler";
            }
            final String anzeige = text;
            final String statusText = status;
            final String spielDaten = antwort;
            SwingUtilities.invokeLater(() -> {
                responseArea.setText(anzeige);
                responseArea.setCaretPosition(0);
                statusLabel.setText(statusText);
                if (spielDaten != null) {
                    uebernimmNaechsteZeile(spielDaten);
                }
            });
        }, "IOSSimulator-Request").start();
    }

    /**
     * Setzt im JSON-Text "row" auf die nächste freie Zeile und "spielerAnzahl" auf die des Blatts.
     * Ist der JSON-Text ungültig, bleibt er unverändert.
     */
    private void uebernimmNaechsteZeile(String spielDaten) {
        try {
            JSONObject daten = new JSONObject(spielDaten);
            JSONObject body = new JSONObject(requestArea.getText());
            body.put("row", daten.optInt("nextRow", body.optInt("row", 1)));
            body.put("spielerAnzahl", daten.optInt("spielerAnzahl", body.optInt("spielerAnzahl", 4)));
            requestArea.setText(body.toString(2));
        } catch (Exception e) {
            // Text des Benutzers nicht überschreiben
        }
    }

    private static String lese(InputStream in) throws IOException {
        try (InputStream stream = in; ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            stream.transferTo(out);
            return out.toString(StandardCharsets.UTF_8);
        }
    }

    /**
     * Rückt JSON zur besseren Lesbarkeit ein, anderen Text gibt sie unverändert zurück.
     */
    private static String formatiere(String text) {
        String trimmed = text.trim();
        try {
            if (trimmed.startsWith("{")) {
                return new JSONObject(trimmed).toString(2);
            } else if (trimmed.startsWith("[")) {
                return new JSONArray(trimmed).toString(2);
            }
        } catch (Exception e) {
            // kein gültiges JSON: Rohtext anzeigen
        }
        return text;
    }
}
