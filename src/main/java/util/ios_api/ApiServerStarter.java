package util.ios_api;

import util.NetworkUtil;

/**
 * Hilfsklasse zum einfachen Starten des API-Servers
 */
public class ApiServerStarter {

    private static boolean isInitialized = false;

    /**
     * Startet den API-Server, falls er noch nicht läuft
     *
     * @return Base-URL des Servers oder null, falls bereits gestartet oder bei Fehler
     */
    public static String startServer() {
        // A second call returns null even while the server is running, so the caller has to keep
        // the URL from the first successful call.
        if (isInitialized) {
            return null;
        }

        GameStatsApiServer server = GameStatsApiServer.getInstance();
        server.startServer();

        // The flag is set only once the server reports running, so a failed start can be tried
        // again.
        if (server.isRunning()) {
            isInitialized = true;
            String serverAddress = NetworkUtil.getInstance().getOwnerIp() + ":8080";
            return "http://" + serverAddress;
        }

        return null;
    }

    /**
     * Stoppt den API-Server
     */
    public static void stopServer() {
        if (isInitialized) {
            GameStatsApiServer.getInstance().stopServer();
            isInitialized = false;
        }
    }

    /**
     * Registriert einen Shutdown-Hook, der den Server beim Beenden der Anwendung stoppt
     */
    public static void addShutdownHook() {
        // The hook calls stopServer, which does nothing if the server was never started here.
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            stopServer();
            System.out.println("API-Server wurde beim Beenden der Anwendung gestoppt.");
        }));
    }
}
