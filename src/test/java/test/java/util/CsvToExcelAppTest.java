package test.java.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import util.CsvToExcelApp;

public class CsvToExcelAppTest {

    @Rule
    public TemporaryFolder tempFolder = new TemporaryFolder();

    /** A sheet saved as DOKO.CSV (the file chooser's filter takes any case) stays, the workbook goes beside it. */
    @Test
    public void testUpperCaseExtensionKeepsCsv() throws Exception {
        File csv = tempFolder.newFile("DOKO.CSV");
        Files.writeString(csv.toPath(), "SP1;SP2\n1;2\n");

        CsvToExcelApp.convert(csv.getAbsolutePath());

        assertEquals("SP1;SP2\n1;2\n", Files.readString(csv.toPath()));
        assertTrue(new File(tempFolder.getRoot(), "DOKO.xlsx").length() > 0);
    }
}
