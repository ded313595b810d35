/*
 * Exercises the shared FTPSUpload instance against real sockets: a port with no listener must fail
 * within seconds, and an Apache FtpServer with TLS, running in a temporary folder, must sync files
 * both ways. setUp makes sure the commenter singleton and the MenuBar exist, because an upload run
 * ends the upload LED on the MenuBar. Server address, port and credentials are written into the
 * singleton by reflection and stay there for later tests, while user.home is changed only for the
 * sync run and restored in finally. The server key is generated with keytool into the temporary
 * folder before the server starts.
 */
package test.java.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import javax.swing.SwingUtilities;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.UserManager;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.ssl.SslConfigurationFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.mockito.Mockito;

import util.FTPSFolderSetup;
import util.FTPSUpload;
import util.ai.commentgeneration.AIGameCommenter;
import util.ai.tts.TTSEngine;
import util.api.ApiClient;
import view.MenuBar;

/**
 * Tests for the FTPSUpload utility class.
 */
public class FTPSUploadTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Before
    public void setUp() {
        // runFTPupload ends the upload LED, so the MenuBar (and the commenter it needs) must exist.
        try {
            // Per the catch, this throws IllegalStateException while no commenter exists yet, and
            // one is then built with mocked collaborators.
            AIGameCommenter.getInitializedInstance();
        } catch (IllegalStateException e) {
            AIGameCommenter.getInstance(Mockito.mock(TTSEngine.class), Mockito.mock(ApiClient.class));
        }
        MenuBar.getInstance();
    }
    
    @Test
    public void testSingleton() {
        // Test that FTPSUpload follows the singleton pattern
        FTPSUpload instance1 = FTPSUpload.getInstance();
        FTPSUpload instance2 = FTPSUpload.getInstance();
        // Both calls must return the identical shared object.
        assertSame("FTPSUpload instances should be the same", instance1, instance2);
    }
    
    @Test
    public void testUserIdInitialized() {
        // Test that userID is properly initialized
        FTPSUpload uploader = FTPSUpload.getInstance();
        // userID is read as a field directly and must be non-null right after getInstance.
        assertNotNull("UserID should be initialized", uploader.userID);
    }
    
    @Test
    public void testUnreachableServerFailsFast() {
        FTPSUpload uploader = createMockUploaderWithUnreachableServer();
        long start = System.currentTimeMillis();
        // The port from freePort has already been released, so the connection is refused and the
        // upload must report false.
        assertFalse(uploader.runFTPupload(".csv"));
        // The 10000 ms bound is what makes the failure fast.
        assertTrue("should give up within seconds", System.currentTimeMillis() - start < 10000);
    }

    @Test
    public void testSyncUploadAndDownload() throws Exception {
        int port = freePort();
        File serverHome = tmp.newFolder("server");
        FtpServer server = startFtpsServer(port, serverHome);
        String oldHome = System.getProperty("user.home");
        try {
            // The credentials match the user created in startFtpsServer, and setup must leave a
            // gamestats folder under the server home, which is written to next.
            assertTrue(new FTPSFolderSetup("localhost", port, "doko", "geheim").setupFolderStructure());
            File remoteDir = new File(serverHome, "gamestats");
            Files.writeString(remoteDir.toPath().resolve("doko_remote.csv"), "remote");
            // Creates tmp/home/gamestats, and its parent tmp/home becomes user.home below, so the
            // uploader finds the local CSVs there.
            File localDir = tmp.newFolder("home", "gamestats");
            Files.writeString(localDir.toPath().resolve("doko_local.csv"), "local");
            Files.writeString(localDir.toPath().resolve("bild.png"), "png");

            FTPSUpload uploader = FTPSUpload.getInstance();
            // These reflective writes stay on the singleton after this test ends.
            setField(uploader, "ftpServerFritz", "localhost");
            setField(uploader, "ftpPort", port);
            setField(uploader, "ftpUser", "doko");
            setField(uploader, "ftpPassword", "geheim");
            // The LED is switched on first, so the check at the end shows that runFTPupload
            // switched it off.
            MenuBar.getInstance().setUploading(true);
            System.setProperty("user.home", localDir.getParent());

            // The local file must reach the server and the remote file must come down, while the
            // .png stays local.
            assertTrue(uploader.runFTPupload(".csv"));
            assertEquals("local", Files.readString(remoteDir.toPath().resolve("doko_local.csv")));
            assertEquals("remote", Files.readString(localDir.toPath().resolve("doko_remote.csv")));
            assertFalse("only .csv files are synced", new File(remoteDir, "bild.png").exists());
            // Waits for event-thread work queued before this point, so an LED change posted there
            // is applied before it is checked.
            SwingUtilities.invokeAndWait(() -> { });
            assertFalse("upload LED must end", MenuBar.getInstance().isUploading());
        } finally {
            // Restored even when an assertion fails, so later tests see the real home folder.
            System.setProperty("user.home", oldHome);
            server.stop();
        }
    }

    /**
     * Returns the shared FTPSUpload instance pointed at a local port where nothing listens.
     */
    private FTPSUpload createMockUploaderWithUnreachableServer() {
        FTPSUpload uploader = FTPSUpload.getInstance();
        try {
            setField(uploader, "ftpServerFritz", "localhost");
            setField(uploader, "ftpPort", freePort());
            return uploader;
        } catch (Exception e) {
            fail("Failed to create mock uploader: " + e.getMessage());
            // fail always throws, so this return only satisfies the method's return type.
            return null;
        }
    }

    private static void setField(Object target, String name, Object value) throws Exception {
        Field field = FTPSUpload.class.getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }

    private static int freePort() throws Exception {
        // Port 0 lets the system choose a free port, and closing the socket releases it for the
        // caller.
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    /** Explicit-TLS FtpServer on 127.0.0.1 with user doko/geheim and a key made by keytool. */
    private FtpServer startFtpsServer(int port, File home) throws Exception {
        File keystore = new File(tmp.getRoot(), "ftps.p12");
        // Uses the keytool of the running JDK, so no separate tool has to be on the PATH.
        String keytool = Path.of(System.getProperty("java.home"), "bin", "keytool").toString();
        Process p = new ProcessBuilder(keytool, "-genkeypair", "-alias", "ftps", "-keyalg", "RSA",
                "-dname", "CN=localhost", "-storetype", "PKCS12", "-keystore", keystore.getPath(),
                "-storepass", "stubpass", "-keypass", "stubpass").redirectErrorStream(true).start();
        // Draining the output keeps keytool from blocking on a full pipe, and exit code 0 confirms
        // that the keystore was written.
        p.getInputStream().transferTo(java.io.OutputStream.nullOutputStream());
        assertEquals(0, p.waitFor());
        SslConfigurationFactory ssl = new SslConfigurationFactory();
        ssl.setKeystoreFile(keystore);
        ssl.setKeystorePassword("stubpass");
        ListenerFactory listener = new ListenerFactory();
        listener.setServerAddress("127.0.0.1");
        listener.setPort(port);
        listener.setSslConfiguration(ssl.createSslConfiguration());
        UserManager users = new PropertiesUserManagerFactory().createUserManager();
        BaseUser user = new BaseUser();
        user.setName("doko");
        user.setPassword("geheim");
        user.setHomeDirectory(home.getAbsolutePath());
        // Without write permission the server would reject the uploads.
        user.setAuthorities(List.of(new WritePermission()));
        users.save(user);
        FtpServerFactory factory = new FtpServerFactory();
        // Registering under the name "default" replaces the factory's default listener, so the
        // server listens only on the chosen port.
        factory.addListener("default", listener.createListener());
        factory.setUserManager(users);
        FtpServer server = factory.createServer();
        server.start();
        return server;
    }
}
