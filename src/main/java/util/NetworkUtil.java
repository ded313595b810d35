/*
 * Finds this machine's LAN identity once and scans the last-octet range of its subnet for hosts
 * that accept TCP connections on an API port. The lazily created singleton runs determineIpAddress
 * in its constructor, which fills ownerIp, networkPrefix, MAC and device name from the first up,
 * non-loopback interface with an IPv4 address starting with 192.168 or 10.; without one, ownerIp
 * stays localhost. findApiServersInNetwork derives the base from ownerIp and probes two fixed
 * addresses first on the calling thread. It then submits probes for host numbers 1 to 254 to a
 * pool and merges reachable URLs into a set while reporting progress.
 */
package util;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.Socket;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;
import java.util.logging.Logger;

import lombok.Getter;

public class NetworkUtil {

    private static final Logger LOGGER = Logger.getLogger(NetworkUtil.class.getName());
    private static final int DEFAULT_API_PORT = 8080;
    /**
     * Per-probe connect limit; with 20 threads and 254 probes, ceil(254/20) = 13 rounds bound the
     * scan to roughly 13 × 200 ms = 2.6 s when no host answers, plus the serial known-server
     * checks.
     */
    private static final int CONNECTION_TIMEOUT_MS = 200;
    private static final int THREAD_POOL_SIZE = 20;
    /**
     * Created by getInstance under the class lock and null until the first call, so the network
     * data reflects the state at that first call.
     */
    private static NetworkUtil instance = null;

    // Informationen, die nur einmal ermittelt werden sollen
    @Getter
    private String ownerIp;
    @Getter
    private String ownerHostName;
    @Getter
    private String ownerMac;
    @Getter
    private String networkPrefix;
    @Getter
    private String ownerNetworkDeviceName;

    /**
     * These defaults survive when no qualifying interface is found, so getNetworkInfo then reports
     * localhost and "Nicht verfügbar".
     */
    private NetworkUtil() {
        ownerIp = "localhost";
        ownerHostName = "unknown";
        ownerMac = null;
        networkPrefix = null;
        ownerNetworkDeviceName = null;
        determineIpAddress();
    }

    public static synchronized NetworkUtil getInstance() {
        if (instance == null) {
            instance = new NetworkUtil();
        }
        return instance;
    }

    private void determineIpAddress() {
        try {
            try {
                // A failed hostname lookup is handled on its own, so the interface search below
                // still runs.
                ownerHostName = InetAddress.getLocalHost().getHostName();
            } catch (UnknownHostException e) {
                LOGGER.log(Level.WARNING, "Hostname konnte nicht ermittelt werden: {0}", e.getMessage());
                ownerHostName = "unknown";
            }

            Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
            while (interfaces.hasMoreElements()) {
                NetworkInterface networkInterface = interfaces.nextElement();
                
                // Down and loopback interfaces are skipped; the first matching IPv4 address ends
                // the whole search via return, so enumeration order decides on machines with
                // several interfaces.
                if (networkInterface.isUp() && !networkInterface.isLoopback()) {
                    Enumeration<InetAddress> addresses = networkInterface.getInetAddresses();
                    while (addresses.hasMoreElements()) {
                        InetAddress address = addresses.nextElement();
                        if (address instanceof Inet4Address) {
                            String ip = address.getHostAddress();
                            // Bevorzuge private IPs (192.168.x.x oder 10.x.x.x)
                            if (ip.startsWith("192.168") || ip.startsWith("10.")) {
                                ownerIp = ip;
                                networkPrefix = ip.substring(0, ip.lastIndexOf('.') + 1);
                                
                                // MAC-Adresse ermitteln
                                byte[] mac = networkInterface.getHardwareAddress();
                                // Some interfaces report no hardware address; ownerMac then stays
                                // null.
                                if (mac != null) {
                                    ownerMac = formatMacAddress(mac);
                                }
                                
                                ownerNetworkDeviceName = networkInterface.getDisplayName();
                                LOGGER.log(Level.INFO, "Lokale Netzwerkinformationen ermittelt: IP={0}, Gerät={1}", 
                                    new Object[]{ownerIp, ownerNetworkDeviceName});
                                return;
                            }
                        }
                    }
                }
            }
            
            LOGGER.warning("Keine passende private IPv4-Adresse gefunden. Verwende localhost.");
            
        } catch (SocketException e) {
            // An enumeration error ends the search with the defaults still in place, though the
            // hostname may already be set.
            LOGGER.log(Level.SEVERE, "Fehler bei der IP-Adressbestimmung: {0}", e.getMessage());
        }
    }

    private String formatMacAddress(byte[] mac) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < mac.length; i++) {
            // Each byte becomes two lowercase hex digits; Formatter treats negative bytes as
            // unsigned, so {0x00, 0x1A, (byte)0xAB} gives 00:1a:ab.
            sb.append(String.format("%02x", mac[i]));
            if (i < mac.length - 1) {
                sb.append(":");
            }
        }
        return sb.toString();
    }

    public String getNetworkStatus() {
        // Always names ownerIp and the default port, whatever port a scan used.
        return "Server erreichbar unter: http://" + ownerIp + ":" + DEFAULT_API_PORT;
    }

    public String getNetworkInfo() {
        StringBuilder info = new StringBuilder();
        info.append("Netzwerkinformationen:\n");
        info.append("Hostname: ").append(ownerHostName).append("\n");
        info.append("IP-Adresse: ").append(ownerIp).append("\n");
        info.append("MAC-Adresse: ").append(ownerMac != null ? ownerMac : "Nicht verfügbar").append("\n");
        info.append("Netzwerkgerät: ").append(ownerNetworkDeviceName != null ? ownerNetworkDeviceName : "Nicht verfügbar").append("\n");
        info.append("API: ").append(getNetworkStatus()).append("\n");
        return info.toString();
    }

    /**
     * Sucht nach API-Servern im lokalen Netzwerk
     * @param progressCallback Callback für Fortschrittsanzeige (0-100)
     * @return Liste der gefundenen API-Server-URLs
     */
    public List<String> findApiServersInNetwork(ProgressCallback progressCallback) {
        return findApiServersInNetwork(progressCallback, DEFAULT_API_PORT);
    }

    /**
     * Sucht nach API-Servern im lokalen Netzwerk auf einem bestimmten Port
     * @param progressCallback Callback für Fortschrittsanzeige (0-100)
     * @param port Port, auf dem gesucht werden soll
     * @return Liste der gefundenen API-Server-URLs
     */
    public List<String> findApiServersInNetwork(ProgressCallback progressCallback, int port) {
        // The set removes duplicate URLs; the returned list has no defined order.
        HashSet<String> serverUrlSet = new HashSet<>();
        LOGGER.log(Level.INFO, "Starte Suche nach API-Servern im Netzwerk auf Port {0}", port);
        
        String baseIp = getBaseIp(ownerIp);
        // A null base means ownerIp is still localhost, so no scan is started and an empty list is
        // returned.
        if (baseIp == null) {
            LOGGER.warning("Konnte keinen gültigen IP-Basisbereich ermitteln");
            return new ArrayList<>();
        }

        // Erstelle Thread-Pool für parallele Abfragen
        ExecutorService executor = Executors.newFixedThreadPool(THREAD_POOL_SIZE);
        List<Future<String>> futures = new ArrayList<>();
        
        // Bekannte Server-IPs
        String[] knownServers = {"192.168.178.72", "192.168.178.187"};
        // Checked serially on the caller's thread before any pool work, each taking up to the
        // connect timeout.
        for (String server : knownServers) {
            checkAndAddServer(server, port, serverUrlSet);
        }

        // Scanne den Rest des Subnetzes
        for (int i = 1; i <= 254; i++) {
            final int hostNumber = i;
            futures.add(executor.submit(() -> {
                final String ipToCheck = baseIp + hostNumber;
                
                // Known addresses checked above are not probed twice, but they still count as
                // tasks, so progress spans all 254.
                if (isKnownServer(ipToCheck, knownServers)) {
                    return null;
                }
                
                if (isApiServerRunning(ipToCheck, port)) {
                    return "http://" + ipToCheck + ":" + port;
                }
                return null;
            }));
        }

        // Verarbeite Ergebnisse
        AtomicInteger completedTasks = new AtomicInteger(0);
        // Futures are awaited in submission order, so the reported progress only grows even though
        // probes finish out of order.
        for (Future<String> future : futures) {
            try {
                // Each probe ends within its 200 ms connect timeout, so every result is awaited. A
                // failure is swallowed, and that task does not add to the progress.
                String result = future.get();
                if (result != null) {
                    serverUrlSet.add(result);
                    LOGGER.log(Level.INFO, "API-Server gefunden: {0}", result);
                }
                int completed = completedTasks.incrementAndGet();
                if (progressCallback != null) {
                    // Example: after 127 of 254 tasks, 127 × 100.0 / 254 = 50.
                    progressCallback.onProgress((int) ((completed * 100.0) / futures.size()));
                }
            } catch (Exception e) {
                // Ignoriere Fehler
            }
        }

        // Every future has been awaited by now, so this mainly releases the pool threads.
        executor.shutdownNow();
        LOGGER.log(Level.INFO, "Suche abgeschlossen. {0} Server gefunden.", serverUrlSet.size());
        return new ArrayList<>(serverUrlSet);
    }

    private boolean isKnownServer(String ip, String[] knownServers) {
        for (String server : knownServers) {
            if (server.equals(ip)) {
                return true;
            }
        }
        return false;
    }

    private void checkAndAddServer(String ip, int port, HashSet<String> serverUrlSet) {
        if (isApiServerRunning(ip, port)) {
            String serverUrl = "http://" + ip + ":" + port;
            serverUrlSet.add(serverUrl);
            LOGGER.log(Level.INFO, "Bekannter API-Server erreichbar: {0}", serverUrl);
        }
    }

    /**
     * Ermittelt die Basis-IP des lokalen Netzwerks
     * @param ip Lokale IP-Adresse
     * @return Basis-IP (z.B. "192.168.1.") oder null bei Loopback
     */
    private String getBaseIp(String ip) {
        // Same last-dot cut as networkPrefix; a string without a dot, or with its only dot at
        // index 0, yields null.
        if (ip == null || ip.equals("localhost")) return null;
        
        int lastDot = ip.lastIndexOf('.');
        if (lastDot > 0) {
            return ip.substring(0, lastDot + 1);
        }
        return null;
    }

    /**
     * Prüft, ob ein API-Server unter der angegebenen IP und Port läuft
     * @param ip IP-Adresse des zu prüfenden Servers
     * @param port Port, auf dem gesucht werden soll
     * @return true, wenn ein API-Server gefunden wurde
     */
    private boolean isApiServerRunning(String ip, int port) {
        // Any listener that accepts on the port counts as an API server; no request is sent, and
        // try-with-resources closes the socket.
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress(ip, port), CONNECTION_TIMEOUT_MS);
            return true;
        } catch (Exception e) {
            // Timeouts, refusals and unreachable hosts all map to false.
            return false;
        }
    }

    /**
     * Callback-Interface für Fortschrittsanzeige
     */
    public interface ProgressCallback {
        /**
         * Receives percentages from the thread that calls findApiServersInNetwork, not from pool
         * threads.
         */
        void onProgress(int progress);
    }
}
