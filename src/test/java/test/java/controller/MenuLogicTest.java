package test.java.controller;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import controller.MenuLogic;

import model.DbGameStats;
import model.FileAction;
import model.Sheet;

import org.junit.Assert;
import org.junit.Test;
import org.mockito.Mockito;

import util.FolderStructureAndDbFile;
import util.ai.commentgeneration.AIGameCommenter;
import util.ai.tts.TTSEngine;
import util.api.ApiClient;

public class MenuLogicTest {

    /**
     * The sync that Start.performFTPAndSync runs (no menu event) has imported a local sheet into
     * the DB when it returns, so the exit may close the database right after it.
     */
    @Test
    public void testSyncWithoutMenuEventImportsBeforeReturning() throws Exception {
        AIGameCommenter.getInstance(Mockito.mock(TTSEngine.class), Mockito.mock(ApiClient.class));
        File dir = new File(System.getProperty("user.home"), FolderStructureAndDbFile.gamestatsSaveDir.getPath());
        File sheet = new File(dir, "doko_2031-02-03_20-00-00.csv");
        String row = "1;ANNA;4;BERT;-4;;;;;;;;;;;;;;;;;;;;";
        Files.write(sheet.toPath(), row.getBytes(StandardCharsets.UTF_8));

        MenuLogic.getInstance().syncFilesToDatabase(null);

        Assert.assertTrue(DbGameStats.getInstance().getFileNamesFromDatabase().contains(sheet.getName()));
    }

    /**
     * "Blatt aus Datei laden" with the name of a file that cannot be read (e.g. mistyped) loads
     * nothing: the reset sheet does not get the rows of the file loaded before, and no name stays
     * set under which the sheet would be saved.
     */
    @Test
    public void testLoadOfUnreadableFileKeepsSheetAndSetsNoName() throws Exception {
        AIGameCommenter.getInstance(Mockito.mock(TTSEngine.class), Mockito.mock(ApiClient.class));
        File dir = new File(System.getProperty("user.home"), FolderStructureAndDbFile.gamestatsSaveDir.getPath());
        File loaded = new File(dir, "doko_2031-02-04_20-00-00.csv");
        String text = String.join(";", Sheet.getInstance().getInitialColumnNames()) + "\n"
                + "Ʃ;4;-4;4;-4; ; ; ; ;4;Ʃ; ; ; ; ; ; ; ; ; ; ; ; ;Doppelkopf \n"
                + "1;4;-4;4;-4; ; ; ; ;4; ; ; ; ; ; ; ; ; ; ; ; ; ;Normal \n";
        Files.write(loaded.toPath(), text.getBytes(StandardCharsets.UTF_8));
        FileAction.getInstance().setSaveIsAllowed(false); // as MenuLogic during a load
        FileAction.loadTableFromFileList(List.of(loaded));
        Assert.assertEquals("Normal", Sheet.getInstance().getValueAt(1, 23));

        Sheet.getInstance().createNewAbrechnungsblatt(); // as MenuLogic.resetSheet before a load
        FileAction.loadTableFromFileList(List.of(new File(dir, "doko_fehlt.csv")));

        Assert.assertEquals("", Sheet.getInstance().getValueAt(1, 23));
        Assert.assertEquals("", FileAction.getFilePath());
    }
}
