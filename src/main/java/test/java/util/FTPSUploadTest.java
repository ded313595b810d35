package test.java.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.junit.Test;

import util.FTPSUpload;

/**
 * Tests for the FTPSUpload utility class.
 */
public class FTPSUploadTest {
    
    @Test
    public void testSingleton() {
        // Test that FTPSUpload follows the singleton pattern
        FTPSUpload instance1 = FTPSUpload.getInstance();
        FTPSUpload instance2 = FTPSUpload.getInstance();
        // Both calls must return the identical shared object.
        assertSame("FTPSUpload instances should be the same", instance1, instance2);
    }
    
    @Test
    public void testDecodeBase64() throws Exception {
        FTPSUpload uploader = FTPSUpload.getInstance();
        
        // Use reflection to access the private method
        Method method = FTPSUpload.class.getDeclaredMethod("decodeBase64", String.class);
        method.setAccessible(true);
        
        // Test the method with a known Base64 encoded string
        String encoded = "aG9uZXlwb3QjMzAwMA=="; // "honeypot#3000" encoded
        String expected = "honeypot#3000";
        // invoke returns Object, so the cast requires the method to return a String.
        String actual = (String) method.invoke(uploader, encoded);
        
        assertEquals("decodeBase64 should decode correctly", expected, actual);
    }
    
    @Test
    public void testUserIdInitialized() {
        // Test that userID is properly initialized
        FTPSUpload uploader = FTPSUpload.getInstance();
        // userID is read as a field directly and must be non-null right after getInstance.
        assertNotNull("UserID should be initialized", uploader.userID);
    }
    
    /**
     * Returns the shared FTPSUpload instance pointed at an unreachable server.
     */
    private FTPSUpload createMockUploaderWithUnreachableServer() {
        FTPSUpload uploader = FTPSUpload.getInstance();
        
        // Set an unreachable server
        try {
            Field serverField = FTPSUpload.class.getDeclaredField("ftpServerFritz");
            serverField.setAccessible(true);
            serverField.set(uploader, "non.existent.server.local");
            return uploader;
        } catch (Exception e) {
            fail("Failed to create mock uploader: " + e.getMessage());
            return null;
        }
    }
}
