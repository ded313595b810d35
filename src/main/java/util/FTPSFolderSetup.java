package util;

import java.io.IOException;

import org.apache.commons.net.ftp.FTPSClient;
import org.slf4j.LoggerFactory;

/**
 * Creates on the FTPS server the folder that FTPSUpload syncs with.
 */
public class FTPSFolderSetup {

	private final String host;
	private final int port;
	private final String user;
	private final String password;

	public FTPSFolderSetup(String host, int port, String user, String password) {
		this.host = host;
		this.port = port;
		this.user = user;
		this.password = password;
	}

	/**
	 * @return true when the folder exists on the server afterwards (created now or before)
	 */
	public boolean setupFolderStructure() {
		FTPSClient ftp = null;
		try {
			ftp = FTPSUpload.connect(host, port, user, password);
			boolean ok = ftp.makeDirectory(FTPSUpload.REMOTE_DIR) || ftp.changeWorkingDirectory(FTPSUpload.REMOTE_DIR);
			LoggerFactory.getLogger("GAMESTATS").info("FTPS: Ordner '{}' {}", FTPSUpload.REMOTE_DIR, ok ? "bereit" : "nicht angelegt: " + ftp.getReplyString());
			return ok;
		} catch (IOException e) {
			LoggerFactory.getLogger("GAMESTATS").error("FTPS-Ordnereinrichtung fehlgeschlagen: {}", e.toString());
			return false;
		} finally {
			if (ftp != null) {
				FTPSUpload.disconnect(ftp);
			}
		}
	}
}
