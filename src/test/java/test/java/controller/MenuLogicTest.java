package test.java.controller;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import controller.MenuLogic;

import model.DbGameStats;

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
}
