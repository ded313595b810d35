/*
 * Stand-in, not part of GameStats: a local FTPS server (Apache FtpServer, explicit TLS) in place of
 * the real one util.FTPSUpload syncs with. Key: a self-signed one made with keytool at each start.
 * Settings: FTPS_PORT (default 21), FTPS_USER, FTPS_PASSWORD; args[0] = the user's home folder.
 * Listens on 127.0.0.1 only.
 */
package stubs;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.filesystem.nativefs.NativeFileSystemFactory;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.ssl.SslConfigurationFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.apache.ftpserver.ftplet.UserManager;

public class FtpsServerStub {

    public static void main(String[] args) throws Exception {
        if (args.length < 1) {
            System.err.println("usage: FtpsServerStub <home folder>  (env FTPS_PORT, FTPS_USER, FTPS_PASSWORD)");
            System.exit(2);
        }
        String port = System.getenv().getOrDefault("FTPS_PORT", "21");
        FtpServer server = start(Integer.parseInt(port.trim()), System.getenv("FTPS_USER"),
                System.getenv("FTPS_PASSWORD"), new File(args[0]));
        Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
        System.out.println("FTPS stand-in on 127.0.0.1:" + port + ", home " + new File(args[0]).getAbsolutePath());
    }

    /** Starts an explicit-TLS FTP server on 127.0.0.1 with one user who may write in home. */
    public static FtpServer start(int port, String user, String password, File home) throws Exception {
        Path dir = Files.createTempDirectory("ftps-stub");
        File keystore = dir.resolve("ftps.p12").toFile();
        String storePass = "stubpass";
        String keytool = Path.of(System.getProperty("java.home"), "bin", "keytool").toString();
        Process p = new ProcessBuilder(keytool, "-genkeypair", "-alias", "ftps", "-keyalg", "RSA", "-keysize", "2048",
                "-validity", "365", "-dname", "CN=localhost", "-storetype", "PKCS12",
                "-keystore", keystore.getPath(), "-storepass", storePass, "-keypass", storePass)
                .inheritIO().start();
        if (p.waitFor() != 0) {
            throw new IllegalStateException("keytool failed");
        }
        keystore.deleteOnExit();
        dir.toFile().deleteOnExit();

        SslConfigurationFactory ssl = new SslConfigurationFactory();
        ssl.setKeystoreFile(keystore);
        ssl.setKeystorePassword(storePass);
        ssl.setKeystoreType("PKCS12");

        ListenerFactory listener = new ListenerFactory();
        listener.setServerAddress("127.0.0.1");
        listener.setPort(port);
        listener.setSslConfiguration(ssl.createSslConfiguration());
        listener.setImplicitSsl(false);

        home.mkdirs();
        UserManager users = new PropertiesUserManagerFactory().createUserManager();
        BaseUser u = new BaseUser();
        u.setName(user);
        u.setPassword(password);
        u.setHomeDirectory(home.getAbsolutePath());
        u.setAuthorities(List.of(new WritePermission()));
        users.save(u);

        FtpServerFactory factory = new FtpServerFactory();
        factory.addListener("default", listener.createListener());
        factory.setUserManager(users);
        NativeFileSystemFactory fs = new NativeFileSystemFactory();
        fs.setCreateHome(true);
        factory.setFileSystem(fs);
        FtpServer server = factory.createServer();
        server.start();
        return server;
    }
}
