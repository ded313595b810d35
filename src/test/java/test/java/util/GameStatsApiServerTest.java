package test.java.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Socket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.SwingUtilities;

import model.Sheet;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.mockito.Mockito;

import util.FolderStructureAndDbFile;
import util.ai.commentgeneration.AIGameCommenter;
import util.ai.tts.TTSEngine;
import util.api.ApiClient;
import util.ios_api.ApiServerStarter;

import view.MainFenster;

/**
 * Calls the API on port 8080 over HTTP, with the server started through ApiServerStarter as
 * MainFenster starts it, and checks the answers against the sheet.
 */
public class GameStatsApiServerTest {

    private static final String BASE = "http://localhost:8080";
    private static final HttpClient HTTP = HttpClient.newHttpClient();
    private static Sheet sheet;

    @BeforeClass
    public static void startServer() {
        AIGameCommenter.getInstance(Mockito.mock(TTSEngine.class), Mockito.mock(ApiClient.class));
        sheet = Sheet.getInstance();
        assertNotNull("API-Server nicht gestartet (Port 8080 belegt?)", ApiServerStarter.startServer());
    }

    @AfterClass
    public static void stopServer() {
        ApiServerStarter.stopServer();
    }

    /** Every test starts from a new, empty sheet with the headers SP1..SP7. */
    @Before
    public void newSheet() throws Exception {
        SwingUtilities.invokeAndWait(() -> sheet.createNewAbrechnungsblatt());
    }

    @Test
    public void testGetGameData() throws Exception {
        HttpResponse<String> response = get("/api/gamedata");
        assertEquals(200, response.statusCode());
        assertEquals("*", response.headers().firstValue("Access-Control-Allow-Origin").orElse(null));
        JSONObject data = new JSONObject(response.body());
        assertEquals(7, data.getJSONObject("players").length());
        assertEquals("SP1", data.getJSONObject("headerAssignments").getString("SP1"));
        assertEquals(1, data.getInt("nextRow"));
        assertEquals(MainFenster.version, new JSONObject(get("/api/version").body()).getString("version"));
        assertEquals(Sheet.getGAME_TYPES().length, new JSONArray(get("/api/gametypes").body()).length());
        assertEquals(200, send("OPTIONS", "/api/gamedata", "").statusCode());
    }

    /** SP1 and SP3 win a Solo-Herz with base value 3: it shows in the sheet and in GET. */
    @Test
    public void testPostGameAppearsInSheetAndGet() throws Exception {
        int row = new JSONObject(get("/api/gamedata").body()).getInt("nextRow");
        JSONObject game = new JSONObject().put("row", row)
                .put("players", new JSONObject().put("SP1", 1).put("SP3", 1))
                .put("boecke", new JSONArray().put(0)).put("gameType", "Solo-Herz")
                .put("spielerAnzahl", 5).put("basiswert", 3);
        HttpResponse<String> response = send("POST", "/api/gamedata", game.toString());
        assertEquals(response.body(), 200, response.statusCode());
        SwingUtilities.invokeAndWait(() -> { }); // the server finishes the entry on the event thread

        assertEquals(List.of("Solo-Herz", "3", "3", "3"), Arrays.asList(
                sheet.getValueAt(row, Sheet.SheetColumns.SPIELTYP.getIndex()).toString(),
                sheet.getValueAt(0, 1).toString(), sheet.getValueAt(0, 3).toString(),
                sheet.getValueAt(row, 8).toString()));
        JSONObject data = new JSONObject(get("/api/gamedata").body());
        JSONObject entry = null;
        for (Object o : data.getJSONArray("gameData")) {
            if (String.valueOf(row).equals(((JSONObject) o).get("row").toString())) {
                entry = (JSONObject) o;
            }
        }
        assertNotNull(entry);
        assertEquals("Solo-Herz", entry.getString("gameType"));
        assertEquals("3", entry.getJSONObject("playerValues").getString("SP1"));
        assertEquals("", entry.getJSONObject("playerValues").getString("SP2"));
        assertEquals(3, data.getJSONObject("playerScores").getInt("SP3"));
        assertEquals(row + 1, data.getInt("nextRow"));
    }

    /** POST /api/players names the columns in order; POST /api/header sets single columns and the count. */
    @Test
    public void testPostPlayersAndHeaderChangeHeaders() throws Exception {
        assertEquals(200, send("POST", "/api/players", "[\"ANNA\",\"BERT\",\"CARL\",\"DORA\"]").statusCode());
        assertEquals(new JSONArray("[\"ANNA\",\"BERT\",\"CARL\",\"DORA\",\"SP5\",\"SP6\",\"SP7\"]").toString(),
                new JSONArray(get("/api/players").body()).toString());

        assertEquals(200, send("POST", "/api/header", "{\"SP2\":\"BERND\",\"spielerAnzahl\":\"4\"}").statusCode());
        assertEquals("BERND", sheet.getColumnModel().getColumn(2).getHeaderValue());
        assertEquals(4, sheet.getSpielerAnzahl());
        JSONObject assignments = new JSONObject(get("/api/gamedata").body()).getJSONObject("headerAssignments");
        assertEquals("ANNA BERND 4", assignments.getString("SP1") + " " + assignments.getString("SP2") + " "
                + assignments.getString("spielerAnzahl"));
    }

    /** A body that arrives in two packets is read whole (Content-Length counts the bytes of "BÖRT"). */
    @Test
    public void testPostPlayersInTwoPackets() throws Exception {
        byte[] body = "[\"ANNA\",\"BÖRT\"]".getBytes(StandardCharsets.UTF_8);
        try (Socket socket = new Socket("localhost", 8080)) {
            socket.setSoTimeout(10000);
            OutputStream os = socket.getOutputStream();
            os.write(("POST /api/players HTTP/1.1\r\nHost: localhost\r\nContent-Length: " + body.length
                    + "\r\n\r\n").getBytes(StandardCharsets.UTF_8));
            os.write(body, 0, 8);
            os.flush();
            Thread.sleep(300);
            os.write(body, 8, body.length - 8);
            os.flush();
            assertEquals("HTTP/1.1 200 OK", new BufferedReader(new InputStreamReader(socket.getInputStream(),
                    StandardCharsets.UTF_8)).readLine());
        }
        assertEquals("BÖRT", sheet.getColumnModel().getColumn(2).getHeaderValue());
    }

    /** A picture in ~/gamestats is found by its nick, also when the client percent-encodes it. */
    @Test
    public void testPlayerImageByNick() throws Exception {
        File dir = new File(System.getProperty("user.home"), FolderStructureAndDbFile.getGamestatsSaveDir().getPath());
        dir.mkdirs();
        File picture = new File(dir, "jürgen.png");
        ImageIO.write(new BufferedImage(140, 180, BufferedImage.TYPE_INT_RGB), "png", picture);
        try {
            HttpResponse<byte[]> response = HTTP.send(
                    HttpRequest.newBuilder(URI.create(BASE + "/api/playerimages/J%C3%BCrgen")).build(),
                    HttpResponse.BodyHandlers.ofByteArray());
            assertEquals(200, response.statusCode());
            assertEquals(140, ImageIO.read(new ByteArrayInputStream(response.body())).getWidth());
        } finally {
            picture.delete();
        }
    }

    private static HttpResponse<String> get(String path) throws Exception {
        return HTTP.send(HttpRequest.newBuilder(URI.create(BASE + path)).build(), HttpResponse.BodyHandlers.ofString());
    }

    private static HttpResponse<String> send(String method, String path, String body) throws Exception {
        HttpRequest request = HttpRequest.newBuilder(URI.create(BASE + path))
                .header("Content-Type", "application/json")
                .method(method, HttpRequest.BodyPublishers.ofString(body)).build();
        return HTTP.send(request, HttpResponse.BodyHandlers.ofString());
    }
}
