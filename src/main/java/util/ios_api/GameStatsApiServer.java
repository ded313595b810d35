package util.ios_api;

import controller.TableLogic;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.SwingUtilities;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import lombok.Getter;

import model.FileAction;
import model.Sheet;
import model.sqlite.SpielerEntity;
import model.sqlite.SpielerEntityImpl;

import org.json.JSONArray;
import org.json.JSONObject;

import util.NetworkUtil;
import util.PlayerImageLoader;
import util.TableToJson;

import view.MainFenster;

/**
 * REST-API Server für iPad-App Integration
 * BEOBACHTUNG: Multi-threaded Socket-Server mit JSON-API für Echtzeit-Datenaustausch
 * ROLE: API-Provider für iPad-Clients im lokalen Netzwerk
 * PATTERN: Das Singleton Pattern wird verwendet, um sicherzustellen, dass nur eine Instanz des Servers existiert.
 * ERWEITERTE FUNKTIONEN: Spielertabelle-Verwaltung, Header-Zuordnung
 */
public class GameStatsApiServer {

    private static GameStatsApiServer instance = null;
    @Getter
    private volatile boolean isRunning = false;

    private final Sheet sheet; // Verwaltet die Tabellenanzeige
    private String version;
    
    private ServerSocket serverSocket;

    private GameStatsApiServer() {
        sheet = Sheet.getInstance();
        version = MainFenster.version;
    }

    public static synchronized GameStatsApiServer getInstance() {
        if (instance == null) {
            instance = new GameStatsApiServer();
        }
        return instance;
    }

    // ZUGRIFFSMETHODEN

    public void startServer() {
        if (!isRunning) {
            try {
                serverSocket = new ServerSocket(8080);
                isRunning = true;

                new Thread(this::acceptConnections).start();
                System.out.println("GameStatsApiServer läuft auf " +
                        NetworkUtil.getInstance().getOwnerIp() + ":" + 8080);
            } catch (IOException e) {
                System.err.println("Server konnte nicht gestartet werden: " + e.getMessage());
            }
        }
    }

    public void stopServer() {
        if (isRunning) {
            try {
                if (serverSocket != null && !serverSocket.isClosed()) {
                    serverSocket.close();
                }
            } catch (IOException e) {
                System.err.println("Fehler beim Schließen des Servers: " + e.getMessage());
            }
            isRunning = false;
            System.out.println("GameStatsApiServer wurde gestoppt");
        }
    }

    private void acceptConnections() {
        while (isRunning) {
            try {
                Socket clientSocket = serverSocket.accept();
                new Thread(() -> handleRequest(clientSocket)).start();
            } catch (IOException e) {
                if (isRunning) {
                    System.err.println("Fehler beim Akzeptieren der Verbindung: " + e.getMessage());
                }
            }
        }
    }

    // SOCKET HANDLING

    private void handleRequest(Socket clientSocket) {
        try (
                BufferedReader in = new BufferedReader(new InputStreamReader(clientSocket.getInputStream(), StandardCharsets.UTF_8));
                PrintWriter out = new PrintWriter(new OutputStreamWriter(clientSocket.getOutputStream(), StandardCharsets.UTF_8), true);
                OutputStream rawOut = clientSocket.getOutputStream()
        ) {

            // HTTP-Request lesen
            String requestLine = in.readLine();
            if (requestLine == null) return;

            String[] requestParts = requestLine.split(" ");
            if (requestParts.length < 3) {
                sendErrorResponse(out, 400, "Bad Request");
                return;
            }

            String method = requestParts[0];
            String uri = requestParts[1];

            // Query-Parameter entfernen (z.B. ?param=value)
            uri = uri.split("\\?")[0];

            // API-Pfad-Normalisierung: Entferne trailing slash falls vorhanden
            if (uri.endsWith("/") && uri.length() > 1) {
                uri = uri.substring(0, uri.length() - 1);
            }

            // HTTP-Header lesen
            Map<String, String> headers = new HashMap<>();
            String headerLine;
            while ((headerLine = in.readLine()) != null && !headerLine.isEmpty()) {
                int colonPos = headerLine.indexOf(':');
                if (colonPos > 0) {
                    String headerName = headerLine.substring(0, colonPos).trim();
                    String headerValue = headerLine.substring(colonPos + 1).trim();
                    headers.put(headerName.toLowerCase(), headerValue);
                }
            }

            // GET-Request verarbeiten
            if ("GET".equals(method)) {
                if ("/api/gamedata".equals(uri)) {
                    // Spieldaten und Spielstand als JSON zurückgeben
                    JSONObject responseJson = TableToJson.createCompactGameDataJson(sheet);
                    responseJson.put("headerAssignments", getHeaderAssignments());
                    sendJsonResponse(out, responseJson.toString());
                } else if ("/api/players".equals(uri)) {
                    // Liste der Spielernamen zurückgeben
                    sendJsonResponse(out, getPlayersJson().toString());
                } else if ("/api/gametypes".equals(uri)) {
                    // Liste der verfügbaren Spieltypen
                    sendJsonResponse(out, getGameTypesJson().toString());
                } else if (uri.startsWith("/api/playerimages/")) {
                    // Spielerbild zurückgeben
                    String playerName = java.net.URLDecoder.decode(uri.substring("/api/playerimages/".length()), StandardCharsets.UTF_8);
                    sendPlayerImage(rawOut, playerName);
                } else if (uri.equals("/api/db/players") || uri.startsWith("/api/db/players")) {
                    // Spielernamen aus der Datenbank zurückgeben
                    sendJsonResponse(out, getDbPlayerNamesJson().toString());
                } else if ("/api/version".equals(uri)) {
                    // Version des Servers zurückgeben
                    sendJsonResponse(out, getVersionJson().toString());

                } else {
                    // Unbekannte Route
                    sendErrorResponse(out, 404, "Not Found");
                }
            }
            // POST-Request für Spieldaten verarbeiten
            else if ("POST".equals(method) && "/api/gamedata".equals(uri)) {
                // POST-Body einlesen
                int contentLength = 0;
                if (headers.containsKey("content-length")) {
                    contentLength = Integer.parseInt(headers.get("content-length"));
                }

                if (contentLength > 0) {
                    String requestBody = readBody(in, contentLength);

                    try {
                        JSONObject inputData = new JSONObject(requestBody);
                        boolean success = processGameData(inputData);

                        if (success) {
                            sendJsonResponse(out, "{\"status\":\"success\"}");
                        } else {
                            sendErrorResponse(out, 400, "Bad Request");
                        }
                    } catch (Exception ex) {
                        // Fehler bei JSON-Verarbeitung oder Spieldatenverarbeitung
                        sendErrorResponse(out, 500, "Internal Server Error");
                    }
                } else {
                    sendErrorResponse(out, 400, "Bad Request");
                }
            }
            // POST-Request für Spielernamen-Update
            else if ("POST".equals(method) && "/api/players".equals(uri)) {
                // POST-Body einlesen
                int contentLength = headers.containsKey("content-length") ? Integer.parseInt(headers.get("content-length")) : 0;

                if (contentLength > 0) {
                    JSONArray newNames = new JSONArray(readBody(in, contentLength));
                    boolean ok = updateSheetPlayerNames(newNames);
                    if (ok) {
                        sendJsonResponse(out, "{\"status\":\"success\"}");
                    } else {
                        sendErrorResponse(out, 500, "Could not update names");
                    }
                } else {
                    sendErrorResponse(out, 400, "Bad Request");
                }
            }
            // POST-Request für Header-Zuordnungen
            else if ("POST".equals(method) && "/api/header".equals(uri)) {
                // POST-Body einlesen
                int contentLength = headers.containsKey("content-length") ? Integer.parseInt(headers.get("content-length")) : 0;

                if (contentLength > 0) {
                    JSONObject headerAssignments = new JSONObject(readBody(in, contentLength));
                    boolean ok = updateHeaderAssignments(headerAssignments);
                    if (ok) {
                        sendJsonResponse(out, "{\"status\":\"success\"}");
                    } else {
                        sendErrorResponse(out, 500, "Could not update header assignments");
                    }
                } else {
                    sendErrorResponse(out, 400, "Bad Request");
                }
            }
            // OPTIONS für CORS-Preflight-Requests
            else if ("OPTIONS".equals(method)) {
                sendCorsResponse(out);
            }
            // Nicht unterstützte HTTP-Methode
            else {
                sendErrorResponse(out, 405, "Method Not Allowed");
            }

        } catch (IOException e) {
            System.err.println("Fehler bei der Verarbeitung der Anfrage: " + e.getMessage());
        } finally {
            try {
                clientSocket.close();
            } catch (IOException e) {
                System.err.println("Fehler beim Schließen des Sockets: " + e.getMessage());
            }
        }
    }

    // CLIENT METHODEN

    /**
     * Liest den Request-Body blockweise, sodass der Speicher mit den tatsächlich empfangenen Daten wächst.
     */
    private static String readBody(BufferedReader in, int contentLength) throws IOException {
        StringBuilder body = new StringBuilder();
        char[] chunk = new char[Math.min(contentLength, 8192)];
        int remaining = contentLength;
        while (remaining > 0) {
            int n = in.read(chunk, 0, Math.min(remaining, chunk.length));
            if (n < 0) {
                break;
            }
            body.append(chunk, 0, n);
            remaining -= new String(chunk, 0, n).getBytes(StandardCharsets.UTF_8).length; // Content-Length zählt Bytes
        }
        return body.toString();
    }

    private void sendJsonResponse(PrintWriter out, String jsonContent) {
        out.println("HTTP/1.1 200 OK");
        out.println("Content-Type: application/json; charset=UTF-8");
        out.println("Access-Control-Allow-Origin: *");
        out.println("Access-Control-Allow-Methods: GET, POST, OPTIONS");
        out.println("Access-Control-Allow-Headers: Content-Type");
        out.println("Content-Length: " + jsonContent.getBytes(StandardCharsets.UTF_8).length);
        out.println();
        out.println(jsonContent);
        out.flush();
    }

    private void sendCorsResponse(PrintWriter out) {
        out.println("HTTP/1.1 200 OK");
        out.println("Access-Control-Allow-Origin: *");
        out.println("Access-Control-Allow-Methods: GET, POST, OPTIONS");
        out.println("Access-Control-Allow-Headers: Content-Type");
        out.println("Content-Length: 0");
        out.println();
        out.flush();
    }

    private JSONArray getPlayersJson() {
        JSONArray players = new JSONArray();

        // Spaltennamen aus der Tabelle als Spielernamen holen
        for (int i = 1; i <= 7; i++) { // Spalten 1-7 sind die Spieler
            Object headerValue = sheet.getTableHeader().getColumnModel().getColumn(i).getHeaderValue();
            players.put(headerValue != null ? headerValue.toString() : "Spieler " + i);
        }

        return players;
    }

    /**
     * Erstellt ein JSON-Array mit allen Spieltypen
     * Verwendet Sheet.getGAME_TYPES() für konsistente Definition
     */
    private JSONArray getGameTypesJson() {
        JSONArray gameTypes = new JSONArray();

        // Spieltypen direkt aus dem Sheet holen
        for (String type : getGameTypesFromSheet()) {
            gameTypes.put(type);
        }

        return gameTypes;
    }

    private void sendErrorResponse(PrintWriter out, int statusCode, String statusMessage) {
        String jsonError = "{\"status\":\"error\",\"message\":\"" + statusMessage + "\"}";

        out.println("HTTP/1.1 " + statusCode + " " + statusMessage);
        out.println("Content-Type: application/json; charset=UTF-8");
        out.println("Access-Control-Allow-Origin: *");
        out.println("Content-Length: " + jsonError.getBytes(StandardCharsets.UTF_8).length);
        out.println();
        out.println(jsonError);
        out.flush();
    }

    /**
     * Verarbeitet die vom REST-API-Server empfangenen Spieldaten und trägt sie in das Sheet ein.
     * Diese Methode verarbeitet:
     * - Spielerpunkte für die ausgewählte Zeile
     * - Boecke (automatische Zuordnung zu freien Spalten)
     * - Spieltyp-Informationen
     * - Spieleranzahl
     * - Basiswert
     * @param data JSON-Objekt mit Spieldaten
     * @return true bei erfolgreicher Verarbeitung, false bei Fehlern
     */
    private boolean processGameData(JSONObject data) {
        try {
            int row = data.getInt("row");
            JSONObject players = data.getJSONObject("players");
            JSONArray boecke = data.getJSONArray("boecke");
            String gameType = data.getString("gameType");
            int spielerAnzahl = data.optInt("spielerAnzahl", 5);
            int basiswert = data.optInt("basiswert", spielerAnzahl); // Standard: Spieleranzahl

            // Spieldaten in Sheet eintragen
            // Spaltenzuordnung für Spielernamen anpassen
            Map<String, Integer> playerNameToColumnMap = new HashMap<>();
            for (int i = 1; i <= 7; i++) { // Spalten 1-7 sind die Spieler
                Object headerValue = sheet.getTableHeader().getColumnModel().getColumn(i).getHeaderValue();
                String playerName = headerValue != null ? headerValue.toString() : "SP" + i;
                playerNameToColumnMap.put(playerName, i);
                playerNameToColumnMap.put("SP" + i, i); // Zusätzliche Zuordnung für Standard-Spielernamen
            }

            // Spielerpunkte eintragen - Direkt zu den realen Spaltenindizes 1-7 für SP1-SP7
            Iterator<String> keys = players.keys();
            while (keys.hasNext()) {
                String playerKey = keys.next();
                Integer playerCol = playerNameToColumnMap.get(playerKey);
                if (playerCol != null) {
                    sheet.setValueAt(players.getInt(playerKey), row, playerCol);
                } else {
                    System.err.println("Warnung: Unbekannter Spielername '" + playerKey +
                            "' - konnte nicht auf Spaltenindex abgebildet werden.");
                }

            }

            // Boecke eintragen (automatisch zu einer freien Spalte)
            if (boecke.length() > 0 && boecke.getInt(0) > 0) {
                int targetRow = row + 1;
                // Prüfe, ob die Zielzeile im gültigen Bereich liegt
                if (targetRow < sheet.getRowCount()) {
                    int bockValue = boecke.getInt(0);
                    boolean bockEingetragen = false;

                    for (int bockCol = Sheet.SheetColumns.B1.getIndex(); bockCol <= Sheet.SheetColumns.B12.getIndex(); bockCol++) {
                        Object existingValue = sheet.getValueAt(targetRow, bockCol);
                        if (existingValue == null || existingValue.toString().trim().isEmpty()) {
                            sheet.setValueAt(String.valueOf(bockValue), targetRow, bockCol);
                            bockEingetragen = true;
                            break;
                        }
                    }

                    if (!bockEingetragen) {
                        System.err.println("Warnung: Keine freie Spalte für Böcke gefunden.");
                    }
                }
            }

            // Spieltyp eintragen
            sheet.setValueAt(gameType, row, Sheet.SheetColumns.SPIELTYP.getIndex());

            // Basiswert eintragen
            sheet.setValueAt(String.valueOf(basiswert), row, Sheet.SheetColumns.SPIELER.getIndex());

            // UI-Update in EDT ausführen
            SwingUtilities.invokeLater(() -> {
                // Spieleranzahl in die erste Tabellenzeile eintragen
                sheet.setValueAt(String.valueOf(spielerAnzahl), 0, Sheet.SheetColumns.SPIELER.getIndex());

                // Spieleranzahl im Sheet setzen (für Spalten-Ein-/Ausblenden)
                sheet.setSpielerAnzahl(spielerAnzahl);

                // Tabellenansicht aktualisieren und speichern
                TableLogic.getInstance().aktualisiereSheet();
                triggerSaveAfterApiOperation();
            });
            return true;

        } catch (Exception e) {
            System.err.println("Fehler beim Verarbeiten der Spieldaten: " + e.getMessage());
            return false;
        }
    }

    /**
     * Holt die Liste der Spieltypen direkt aus dem Sheet.
     * @return Array mit allen verfügbaren Spieltypen
     */
    private String[] getGameTypesFromSheet() {
        // Spieltypen aus dem Sheet verwenden
        return Sheet.getGAME_TYPES();
    }

    /**
     * Sendet ein Spielerbild als HTTP-Response.
     * @param out OutputStream für binäre Daten
     * @param playerName Name des Spielers (ohne .png Endung) wie er hinterlegt ist
     */
    private void sendPlayerImage(OutputStream out, String playerName) {
        try {
            // Bild laden mit der zentralen Utility-Klasse
            ImageIcon icon = PlayerImageLoader.loadPlayerIcon(playerName, getClass().getClassLoader());

            if (icon != null && icon.getIconWidth() > 0) {
                // ImageIcon in BufferedImage konvertieren
                BufferedImage bufferedImage = new BufferedImage(
                        icon.getIconWidth(),
                        icon.getIconHeight(),
                        BufferedImage.TYPE_INT_ARGB
                );
                Graphics2D g2d = bufferedImage.createGraphics();
                icon.paintIcon(null, g2d, 0, 0);
                g2d.dispose();

                // Response-Header senden
                PrintWriter writer = new PrintWriter(new OutputStreamWriter(out, "UTF-8"), true);
                writer.println("HTTP/1.1 200 OK");
                writer.println("Content-Type: image/png");
                writer.println("Access-Control-Allow-Origin: *");
                writer.println("Cache-Control: max-age=86400"); // Cache für 1 Tag
                writer.println();
                writer.flush();

                // Image in OutputStream schreiben
                ImageIO.write(bufferedImage, "png", out);
                out.flush();

            } else {
                // Fallback: 404 Not Found
                PrintWriter writer = new PrintWriter(new OutputStreamWriter(out, "UTF-8"), true);
                writer.println("HTTP/1.1 404 Not Found");
                writer.println("Content-Type: text/plain");
                writer.println("Access-Control-Allow-Origin: *");
                writer.println("Content-Length: 22");
                writer.println();
                writer.println("Player image not found");
                writer.flush();
            }

        } catch (IOException e) {
            System.err.println("Fehler beim Senden des Spielerbildes: " + e.getMessage());
            try {
                PrintWriter writer = new PrintWriter(new OutputStreamWriter(out, "UTF-8"), true);
                writer.println("HTTP/1.1 500 Internal Server Error");
                writer.println("Content-Type: text/plain");
                writer.println("Access-Control-Allow-Origin: *");
                writer.println("Content-Length: 22");
                writer.println();
                writer.println("Error processing image");
                writer.flush();
            } catch (Exception ex) {
                System.err.println("Fehler beim Senden der Fehlermeldung: " + ex.getMessage());
            }
        }
    }

    // AKTION: spielerverwaltung ========
    /**
     * Liefert die Spielernamen aus der lokalen SQLite-Datenbank als JSON-Array.
     */
    private JSONArray getDbPlayerNamesJson() {
        JSONArray names = new JSONArray();
        SpielerEntityImpl dao = new SpielerEntityImpl();
        List<SpielerEntity> players = dao.getAllEntries();
        for (SpielerEntity p : players) {
            names.put(p.getNickname());
        }
        return names;
    }

    // AKTION: Spieleranzahl ==================
    /**
     * Trägt ein JSON-Array von Spielernamen in die Tabelle (EDT) ein.
     * Reihenfolge: erstes Element → Spalte 1, zweites → Spalte 2, ...
     * MANIPULATION: Modifiziert Tabellenheader und aktualisiert über TableLogic
     */
    private boolean updateSheetPlayerNames(JSONArray names) {
        try {
            SwingUtilities.invokeAndWait(() -> {
                // Spalten ab Index 1, begrenzt durch die Spaltenanzahl
                int maxCols = sheet.getTableHeader().getColumnModel().getColumnCount();
                for (int i = 0; i < names.length() && i + 1 < maxCols; i++) {
                    String name = names.getString(i);
                    sheet.getTableHeader().getColumnModel().getColumn(i + 1).setHeaderValue(name);
                }
                sheet.getTableHeader().repaint(); // sonst zeigt das Blatt die alten Namen
                TableLogic.getInstance().aktualisiereSheet();
                triggerSaveAfterApiOperation();
            });
            return true;
        } catch (Exception e) {
            System.err.println("Fehler beim Aktualisieren der Spielernamen: " + e.getMessage());
            return false;
        }
    }

    /**
     * Aktualisiert die Header-Zuordnungen der Spalten und die Spieleranzahl in der Tabelle.
     * MANIPULATION: Modifiziert direkt den Tabellenheader und die Spieleranzahl über TableLogic
     * 
     * @param headerAssignments JSONObject mit der Zuordnung von Spaltenindizes zu Spielernamen und spielerAnzahl
     * @return true bei erfolgreicher Aktualisierung
     */
    private boolean updateHeaderAssignments(JSONObject headerAssignments) {
        try {
            SwingUtilities.invokeAndWait(() -> {
                int maxCols = sheet.getTableHeader().getColumnModel().getColumnCount();

                // Zuerst die Spieleranzahl setzen, falls vorhanden
                int newPlayerCount = 5; // Standardwert
                if (headerAssignments.has("spielerAnzahl")) {
                    try {
                        newPlayerCount = Integer.parseInt(headerAssignments.getString("spielerAnzahl"));
                        // Spieleranzahl setzen
                        sheet.setValueAt(String.valueOf(newPlayerCount), 0,
                                Sheet.SheetColumns.SPIELER.getIndex());
                        sheet.setSpielerAnzahl(newPlayerCount);
                        System.out.println("Spieleranzahl auf " + newPlayerCount + " gesetzt");
                    } catch (Exception ex) {
                        System.err.println("Fehler beim Setzen der Spieleranzahl: " + ex.getMessage());
                    }
                }

                // Header-Zuordnungen für Spieler setzen
                for (String key : headerAssignments.keySet()) {
                    if (key.startsWith("SP")) { // Schlüssel mit "SP" + Spaltenindex
                        try {
                            int colIndex = Integer.parseInt(key.substring(2));
                            // Stelle sicher, dass der Spaltenindex gültig ist
                            if (colIndex > 0 && colIndex < maxCols) {
                                String name = headerAssignments.getString(key);
                                sheet.getTableHeader().getColumnModel().getColumn(colIndex).setHeaderValue(name);
                                System.out.println("Header für " + key + " auf " + name + " gesetzt");
                            }
                        } catch (NumberFormatException ex) {
                            System.err.println("Ungültiger Spaltenindex in " + key + ": " + ex.getMessage());
                        }
                    }
                }

                // Header vollständig neu aufbauen
                JTableHeader th = sheet.getTableHeader();
                TableColumnModel tcm = th.getColumnModel();

                // Header-Werte erneut setzen, damit die Header mit aktualisierten Werten neu gezeichnet werden
                for (int i = 0; i < sheet.getColumnCount(); i++) {
                    TableColumn tc = tcm.getColumn(i);
                    Object headerValue = tc.getHeaderValue();
                    if (headerValue != null) {
                        tc.setHeaderValue(headerValue);
                    }
                }

                th.repaint();
                sheet.revalidate();
                sheet.repaint();

                // Tabelle aktualisieren
                TableLogic.getInstance().aktualisiereSheet();
                triggerSaveAfterApiOperation();
            });
            return true;
        } catch (Exception e) {
            System.err.println("Fehler beim Aktualisieren der Header-Zuordnungen: " + e.getMessage());
            return false;
        }
    }

    /**
     * Extrahiert die aktuellen Header-Zuordnungen der Spalten aus der Tabelle.
     * MANIPULATION: Liest die Spaltenheader aus dem Sheet und fügt die Spieleranzahl hinzu
     * 
     * @return JSONObject mit Spaltenindizes als Schlüssel und Spielernamen als Werte sowie spielerAnzahl
     */
    private JSONObject getHeaderAssignments() {
        JSONObject assignments = new JSONObject();
        int maxCols = sheet.getTableHeader().getColumnModel().getColumnCount();
        System.out.println("Extrahiere Header-Zuordnungen (maxCols: " + maxCols + ")");

        // Alle verfügbaren Spaltenheader sammeln (Spalten 1-7 sind die Spieler)
        for (int i = 1; i <= 7 && i < maxCols; i++) {
            Object headerValue = sheet.getTableHeader().getColumnModel().getColumn(i).getHeaderValue();
            if (headerValue != null) {
                String playerName = headerValue.toString();
                System.out.println("Spalte " + i + " hat Header-Wert: '" + playerName + "'");
                if (!playerName.trim().isEmpty()) {
                    // SP + Spaltenindex als Schlüssel
                    assignments.put("SP" + i, playerName);
                }
            }
        }

        // Aktuelle Spieleranzahl hinzufügen
        int spielerAnzahl = sheet.getSpielerAnzahl();
        assignments.put("spielerAnzahl", String.valueOf(spielerAnzahl));

        System.out.println("Ergebnis der Header-Zuordnungen mit Spieleranzahl: " + assignments.toString());
        return assignments;
    }
    // ENDE AKTION


    /**
     * Gibt die aktuelle Version des Servers zurück.
     */
    private JSONObject getVersionJson() {
        JSONObject versionJson = new JSONObject();
        versionJson.put("version", version);
        return versionJson;
    }

    /**
     * Triggert automatisches Speichern nach API-Operationen, die Änderungen am Sheet vorgenommen haben.
     * Dies stellt sicher, dass alle über die API erfolgten Änderungen dauerhaft gespeichert werden.
     */
    private void triggerSaveAfterApiOperation() {
        // Speichere nur wenn eine Datei-Pfad gesetzt ist
        if (!FileAction.getFilePath().equals("")) {
            // Aktualisiere zunächst die TableLogic um sicherzustellen, dass alle Daten synchron sind
            TableLogic.getInstance().aktualisiereSheet();
            FileAction.getInstance().saveTableToFile(FileAction.getFileName());
            System.out.println("API operation completed - file saved successfully");
        } else {
            System.out.println("API operation completed - no file path set, changes not saved to file");
        }
    }
}
