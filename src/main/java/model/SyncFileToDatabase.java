/*
 * Collects the doko_*.csv files from the save folder under the user home whose names the database
 * does not already list, so that only new sheets get loaded.
 */
package model;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import util.FolderStructureAndDbFile;

/**
 * Finds the local sheets (doko_*.csv in ~/gamestats) that are not yet stored in the database.
 */
public class SyncFileToDatabase {

    public static List<File> createFileListToLoad() {
        List<String> inDb = DbGameStats.getInstance().getFileNamesFromDatabase();
        File dir = new File(System.getProperty("user.home"), FolderStructureAndDbFile.gamestatsSaveDir.getPath());
        File[] files = dir.listFiles((d, name) -> name.startsWith("doko_") && name.endsWith(".csv"));
        List<File> toLoad = new ArrayList<>();
        // listFiles returns null when the folder is missing or unreadable, and the result is then
        // an empty list.
        if (files != null) {
            for (File file : files) {
                // List.contains compares names exactly, so names that differ only in letter case
                // count as new files.
                if (!inDb.contains(file.getName())) {
                    toLoad.add(file);
                }
            }
        }
        return toLoad;
    }
}
