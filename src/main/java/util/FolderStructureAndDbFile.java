package util;

import java.io.File;
import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import lombok.Getter;

import model.FileAction;

/**
 * Holds every path and the one JDBC connection and statement as static state, so all callers share
 * a single connection. No instance is ever needed.
 */
public class FolderStructureAndDbFile {
		
		/* Developer-Notiz: 
	 	 * Betriebsystem Verzeichnis in der Nutzervariabel %user.home%
	 	 */
		@Getter
		public static int createDatabaseAttempts = 0; // um zu verhindern dass eine in der folge der Aufrufe einer initialize - Methode eine Schleife verursacht wird
		
		/* für "gamestats" Ordner */
		@Getter
		public static File gamestatslogDir = new File("gamestats/logs");
		/* für "gamestats" Ordner */
		@Getter
		public static File gamestatsSaveDir = new File("gamestats");
		/* für "gamestats" Ordner */
		@Getter
		public static File gamestatsDbFile = new File("gamestats.sqlite");
		/**
		 * The path fields below are built from gamestatsSaveDir and gamestatsDbFile when the class
		 * loads. Static initializers run in source order, so those two fields must stay declared
		 * above.
		 */
		@Getter
		public static String databaseTypeDriver = "org.sqlite.JDBC";
		/* <-- für "gamestats" Ordner Pfad */
		@Getter
		public static String relativePathToDb = System.getProperty("user.home")+"/"+gamestatsSaveDir+"/"+gamestatsDbFile;
		/**
		 * Example: with user.home C:\Users\x, relativePathToDb is
		 * C:\Users\x\gamestats\gamestats.sqlite, and this becomes
		 * jdbc:sqlite:C:\Users\x\gamestats\gamestats.sqlite.
		 */
		@Getter
		public static String driverPathToDb = "jdbc:sqlite:"+relativePathToDb;
		/* Ursprung Pfad */
		@Getter
		public static String dbOriginPath = "resources/sqlite/"+gamestatsDbFile;
		/* für GUI Reaktion, ob Datenbank gefunden wurde */
		@Getter
		public static boolean dbfound = false;
		/* für JDBC */
		private static Statement statement;
		/* für JDBC */
		private static Connection connection;
		/* für JDBC */
		private static ResultSet rs;

	    /*
	    * true <--> file found<br>
	    * false <--> file not found
	    * */
	    public static boolean checkDatabaseExists(String pathToDb) {
	    	File databaseFile = new File(pathToDb);
	    	// Besides returning the result, this updates the static dbfound that the GUI reads.
	    	dbfound = databaseFile.exists();
	    	return dbfound;	
	    }

	    /**Create needed profile directories recursively.<br>
	     * mkdirs() creates missing parent directories as well.
	     * @param directory directory to check.
	     * @return true when mkdirs or exists is true.
	     */
	    public static boolean createDirectory(File directory) {
	        // If the path already exists, this returns true without checking that it is a
	        // directory.
	        if (!directory.exists()) {
	        	if (directory.mkdirs()) {
	        		return true;
	        	} else {
	        		return false;
	        	}
	        	
	        }
	        return true;
	    }
	    
	    
	    /**Create gamestats-directory and gamestats.sqlite-file from resources to user.home
	     * @return
	     * * <ul>
	     * <li> "Datenbank erfolgreich erstellt."
	     * <li> "Ein vorheriger Versuch, die Datenbank zu erstellen, ist fehlgeschlagen."
	     * <li> "Fehler: Verzeichnis konnte nicht erstellt werden."
	     * <li> "Fehler beim Kopieren der Datenbank: ..."
	     * </ul>
	     */
	    public static String createDatabase() {
	        String returnStr = "";
	        // Prüfen, ob bereits ein Versuch durchgeführt wurde
	        if (createDatabaseAttempts > 0) {
	            returnStr = "Ein vorheriger Versuch, die Datenbank zu erstellen, ist fehlgeschlagen.";
	            return returnStr;
	        }
	        // The counter is raised before any work and is never reset. Only the first call in a
	        // run tries the copy, and every later call returns the "previous attempt" message,
	        // whatever the first outcome was.
	        createDatabaseAttempts++;
	        System.out.println("Versuche, eine neue Datenbank zu erstellen...");
	        
	        try {
	            // Überprüfen, ob der Zielordner erstellt werden kann
	            if (!createDirectory(new File(System.getProperty("user.home") + "/gamestats"))) {
	                returnStr = "Fehler: Verzeichnis konnte nicht erstellt werden.";
	                return returnStr;
	            }

	            // Datenbank aus den Ressourcen kopieren
	            FileAction.copyFile(dbOriginPath, relativePathToDb);

	            // Prüfen, ob die Datei vollständig kopiert wurde
	            // Like copyFile: the file system first, else the resource on the class path.
	            long originalSize = new File(dbOriginPath).exists() ? new File(dbOriginPath).length()
	                    : FileAction.class.getResource("/" + dbOriginPath).openConnection().getContentLengthLong();
	            
	            if (FileAction.isFileFullyCopied(relativePathToDb, originalSize)) {
	                returnStr = "Datenbank erfolgreich erstellt.";
	            } else {
	                // An incomplete copy is thrown here so it is reported through the same catch
	                // and message prefix as a failed copy.
	                throw new IOException("Die Datenbankdatei wurde nicht vollständig kopiert.");
	            }

	        } catch (IOException e) {
	            returnStr = "Fehler beim Kopieren der Datenbank: " + e.getMessage();

	        }
	        
	        return returnStr;
	    }

	    /**Open the connection to the database resource.
	     * 
	     */
	    public synchronized static void openConnectionToDatabase() {
			try {
				Class.forName(databaseTypeDriver);
				// Any failure here is only printed. On a first failure, connection and statement
				// stay null.
				connection = DriverManager.getConnection(driverPathToDb);
				statement = connection.createStatement();
				statement.setQueryTimeout(10); // timeout: 10s
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		/**Close the connection to the opened database resource.
	     * 
	     */
		public static void closeConnectionToDatabase() {
			// Does nothing when no connection was ever opened or it is already closed, so finally
			// blocks can always call it.
			if (connection != null)
				try {
					if(!connection.isClosed()) {
						connection.close();
					}
				} catch (SQLException e) {
					e.printStackTrace();
				}
		}
	    
		/**Reads the spieler table if the database exists, otherwise creates the database from resources.
		 */
		public synchronized static void initialize() {
			String returnValue;
			if (checkDatabaseExists(relativePathToDb)) { // check database
				openConnectionToDatabase();
					try {
	
						// fetch values in spieler
						rs = statement.executeQuery("SELECT * FROM spieler ORDER BY id");
						while (rs.next()) {
							
						}
					} catch (SQLException e) {
						e.printStackTrace();
					} finally {
						// The connection is closed even when the query throws, so each initialize
						// run leaves no connection open.
						closeConnectionToDatabase();
					}
			} else { // go in and make database from resources
				// When no database exists, only the copy is attempted here. No connection is
				// opened, and the result text is just printed.
				returnValue = createDatabase();
				System.out.println(returnValue);
			}
		}
		
		
}
