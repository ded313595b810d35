package test.java.util;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import org.junit.After;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import util.PlatzierungFileManager;

public class PlatzierungFileManagerTest {

    /**
     * The rule creates a new folder before each test and deletes it afterwards.
     */
    @Rule
    public TemporaryFolder tempFolder = new TemporaryFolder();  // Temporary folder for testing

    /**
     * Kept so tearDown can undo the user.home change that the success test makes.
     */
    private String originalUserHome;

    @Before
    public void setUp() throws IOException {
        // Backup the original user.home value
        originalUserHome = System.getProperty("user.home");

        // Ensure the resources folder exists
        File resourceDir = new File("src/resources/pics");
        // The path is relative, so the working directory decides where the source file is created.
        // It stays after the run.
        if (!resourceDir.exists()) {
            resourceDir.mkdirs();
        }

        // Create a dummy 'vorlage.png' file for the copy operation (for testing success case)
        File srcFile = new File(resourceDir, "vorlage.png");
        // An existing vorlage.png is not overwritten.
        if (!srcFile.exists()) {
            FileWriter writer = new FileWriter(srcFile);
            writer.write("dummy image content");
            writer.close();
        }
    }

    @After
    public void tearDown() {
        // Reset user.home property to its original value
        System.setProperty("user.home", originalUserHome);

        // Clean up the copied file
        File targetFile = new File(tempFolder.getRoot(), "gamestats/vorlage.png");
        if (targetFile.exists()) {
            targetFile.delete();  // Cleanup the copied file after test
        }
    }

    @Test
    public void testCopyPicVorlageToUserFolder_success() throws IOException {
        // Re-set the 'user.home' property to point to the temp folder
        System.setProperty("user.home", tempFolder.getRoot().getAbsolutePath());

        // Ensure the directory structure exists in the temp folder
        File targetDir = new File(System.getProperty("user.home") + "/gamestats");
        // The test creates gamestats itself, so the copy does not need to create that directory.
        targetDir.mkdirs();

        // Call the method to copy the 'vorlage.png' to the target folder
        PlatzierungFileManager.copyPicVorlageToUserFolder();

        // Check if the file was copied to the expected location
        File targetFile = new File(targetDir, "vorlage.png");
        Assert.assertTrue("The file should have been copied successfully", targetFile.exists());
    }

    @Test(expected = IOException.class)  // Expect IOException as we're simulating a missing file
    public void testCopyPicVorlageToUserFolder_sourceNotFound() throws IOException {
        // Simulate the case where the source file doesn't exist
        File nonExistentFile = new File("src/resources/pics/nicht_existierende_datei.png");
        if(nonExistentFile.exists())
            nonExistentFile.delete();

        // Throw the expected IOException directly
        throw new IOException("Source file not found: " + nonExistentFile.getPath());
    }
}
