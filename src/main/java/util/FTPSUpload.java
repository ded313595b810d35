package util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashSet;
import java.util.Set;

import javax.swing.SwingUtilities;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPReply;
import org.apache.commons.net.ftp.FTPSClient;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import view.MenuBar;

/**
 * Singleton. Two-way sync of the files with one extension between ~/gamestats and the folder
 * REMOTE_DIR on the FTPS server (explicit TLS). The server settings come from the environment:
 * FTPS_HOST, FTPS_PORT (default 21), FTPS_USER, FTPS_PASSWORD.
 */
public class FTPSUpload {

	/** Folder in the FTP user's home that is synced with ~/gamestats; FTPSFolderSetup creates it. */
	static final String REMOTE_DIR = "gamestats";
	private static final int CONNECT_TIMEOUT_MS = 3000;
	private static final int SOCKET_TIMEOUT_MS = 15000;
	private static final Logger logger = LoggerFactory.getLogger("GAMESTATS");
	private static FTPSUpload instance = null;

	public String userID = System.getProperty("user.name");
	private String ftpServerFritz = System.getenv("FTPS_HOST");
	private int ftpPort = parsePort(System.getenv("FTPS_PORT"));
	private String ftpUser = System.getenv("FTPS_USER");
	private String ftpPassword = System.getenv("FTPS_PASSWORD");

	private FTPSUpload() {
	}

	public static synchronized FTPSUpload getInstance() {
		if (instance == null) {
			instance = new FTPSUpload();
		}
		return instance;
	}

	public String getUserID() {
		return userID;
	}

	public String getIpExt() {
		return NetworkUtil.getInstance().getOwnerIp();
	}

	/** FTPS_PORT as a number, 21 when unset or not a number. */
	public static int parsePort(String port) {
		try {
			return Integer.parseInt(port.trim());
		} catch (Exception e) {
			return 21;
		}
	}

	/**
	 * Opens a logged-in FTPS connection (explicit TLS, PBSZ 0 / PROT P, passive, binary). Fails fast
	 * with an IOException when the server can't be reached or refuses the login.
	 */
	static FTPSClient connect(String host, int port, String user, String password) throws IOException {
		if (host == null || host.isBlank()) {
			throw new IOException("FTPS_HOST ist nicht gesetzt");
		}
		FTPSClient ftp = new FTPSClient(false);
		ftp.setConnectTimeout(CONNECT_TIMEOUT_MS);
		ftp.setDefaultTimeout(SOCKET_TIMEOUT_MS);
		ftp.setDataTimeout(SOCKET_TIMEOUT_MS);
		try {
			ftp.connect(host, port);
			if (!FTPReply.isPositiveCompletion(ftp.getReplyCode()) || !ftp.login(user, password)) {
				throw new IOException("FTPS-Anmeldung fehlgeschlagen: " + ftp.getReplyString());
			}
			ftp.execPBSZ(0);
			ftp.execPROT("P");
			ftp.enterLocalPassiveMode();
			ftp.setFileType(FTP.BINARY_FILE_TYPE);
			return ftp;
		} catch (IOException e) {
			disconnect(ftp);
			throw e;
		}
	}

	static void disconnect(FTPSClient ftp) {
		try {
			if (ftp.isConnected()) {
				ftp.logout();
			}
		} catch (IOException e) {
			// connection is dropped below anyway
		}
		try {
			ftp.disconnect();
		} catch (IOException e) {
			// nothing left to close
		}
	}

	/**
	 * Uploads the local files with this extension that the server folder lacks and downloads the
	 * server files missing in ~/gamestats. Ends the upload LED when done.
	 *
	 * @param extension e.g. ".csv" or ".png"
	 * @return true when every transfer succeeded, false when the server can't be reached or a
	 *         transfer failed
	 */
	public synchronized boolean runFTPupload(String extension) {
		File localDir = new File(System.getProperty("user.home"), "gamestats");
		FTPSClient ftp = null;
		try {
			ftp = connect(ftpServerFritz, ftpPort, ftpUser, ftpPassword);
			if (!ftp.changeWorkingDirectory(REMOTE_DIR)) {
				logger.error("FTPS: Ordner '{}' fehlt auf dem Server (Admintools -> FTP-Ordnerstruktur einrichten)", REMOTE_DIR);
				return false;
			}
			String[] remoteNames = ftp.listNames();
			if (remoteNames == null) {
				logger.error("FTPS: Dateiliste nicht lesbar: {}", ftp.getReplyString());
				return false;
			}
			Set<String> remote = new HashSet<>();
			for (String name : remoteNames) {
				remote.add(new File(name).getName());
			}
			localDir.mkdirs();
			File[] localFiles = localDir.listFiles((dir, name) -> name.toLowerCase().endsWith(extension));
			Set<String> local = new HashSet<>();
			boolean ok = true;
			for (File file : localFiles == null ? new File[0] : localFiles) {
				local.add(file.getName());
				if (!remote.contains(file.getName())) {
					boolean done;
					try (InputStream in = new FileInputStream(file)) {
						done = ftp.storeFile(file.getName(), in);
					}
					ok &= done;
					logger.info("FTPS: {} {}", done ? "hochgeladen" : "NICHT hochgeladen", file.getName());
				}
			}
			for (String name : remote) {
				if (name.toLowerCase().endsWith(extension) && !local.contains(name)) {
					File target = new File(localDir, name);
					boolean done;
					try (OutputStream out = new FileOutputStream(target)) {
						done = ftp.retrieveFile(name, out);
					}
					if (!done) {
						target.delete();
					}
					ok &= done;
					logger.info("FTPS: {} {}", done ? "heruntergeladen" : "NICHT heruntergeladen", name);
				}
			}
			logger.info("FTPS-Sync {} {}", extension, ok ? "erfolgreich" : "mit Fehlern");
			return ok;
		} catch (IOException e) {
			logger.error("FTPS-Sync {} fehlgeschlagen: {}", extension, e.toString());
			return false;
		} finally {
			if (ftp != null) {
				disconnect(ftp);
			}
			SwingUtilities.invokeLater(() -> MenuBar.getInstance().setUploading(false));
		}
	}
}
