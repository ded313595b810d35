package model;

import controller.TableLogic;

import java.awt.BorderLayout;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;

import lombok.Generated;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import view.MainFenster;

public class FileAction {
	private static FileAction instance = null;
    private static volatile JFileChooser fc;
    private static volatile boolean isFileChooserInitialized = false;
	private static String[][] dataNew = new String[101][24];
	private static String filePath;
	private static String fileName;
	private SimpleDateFormat ft = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss");	
	private BufferedReader textReader;
	private boolean saveIsAllowed = true;
	private Date created;
	private static Logger logger;
	private static final int colCount = 24;
    

	static {
        initFileChooserInBackground();  // Initialisiere FileChooser im Hintergrund
        filePath ="";
		logger = LoggerFactory.getLogger("GAMESTATS");
	}
    private static void initFileChooserInBackground() {
        new Thread(() -> {
            try {
                fc = new JFileChooser();
                fc.setCurrentDirectory(new java.io.File(System.getProperty("user.home") + "/gamestats/"));
                File dir = fc.getCurrentDirectory();
                if (dir != null && dir.exists()) {
                    dir.listFiles(); // Trigger potential Dateisystemzugriff
                }
                isFileChooserInitialized = true; // Markiere als initialisiert
            } catch (Exception e) {
                e.printStackTrace(); // Fehlerbehandlung (optional)
            }
        }).start();
    }
	/**
	* Methode zur Überprüfung, ob die Datei vollständig kopiert wurde.
	* Vergleicht die aktuelle mit der erwarteten Dateigröße.
	*
	* @param filePath Pfad zur Datei.
	* @param expectedSize Erwartete Dateigröße in Bytes.
	* @return true, wenn die Datei vollständig ist, false andernfalls.
	*/
	public static boolean isFileFullyCopied(String filePath, long expectedSize) {
		File file = new File(filePath);
	
		// Datei vorhanden und mit erwarteter Größe
		if (file.exists() && file.length() == expectedSize) {
			return true;
		}
		return false;
	}
    /**
     * GET METHODS *****
     */
    public synchronized static FileAction getInstance() {
        if (instance == null) {
            instance = new FileAction();
        }
        return instance;
    }

	/**
	* Gibt die Größe der Datei zurück.
	*
	* @param filePath Pfad zur Datei.
	* @return Größe der Datei in Bytes. Gibt -1 zurück, wenn die Datei nicht existiert.
	*/
	public static long getFileSize(String filePath) {
		File file = new File(filePath);
		if (!file.exists()) {
			System.err.println("Datei existiert nicht: " + filePath);
			return -1;
		}
		return file.length(); // Größe der Datei
	}

    /**
     * Diese Methode kopiert eine Datei von einem Ursprungsort (in) an einen Zielort (out).
     * Existiert die Quelldatei nicht im Dateisystem, wird sie als Ressource geladen.
     *
     * @param in  Pfad zur Quelldatei.
     * @param out Pfad zur Zielpfad.
     * @throws IOException Wenn beim Kopiervorgang ein Fehler auftritt.
     */
    public static synchronized void copyFile(String in, String out) throws IOException {
        // Überprüfen, ob die Datei als Dateisystempfad existiert
        File sourceFile = new File(in);

        try (InputStream inStream = (sourceFile.exists())
                    ? new FileInputStream(sourceFile) // Datei existiert auf dem Dateisystem
                    : FileAction.class.getResourceAsStream("/" + in)) { // Datei aus Ressourcen laden

            if (inStream == null) {
                throw new IOException("File not found");
            }

            try (OutputStream outStream = new FileOutputStream(new File(out))) {
                byte[] buffer = new byte[4096];
                int read;
                while ((read = inStream.read(buffer)) > 0) {
                    outStream.write(buffer, 0, read);
                }
            }
        }
    }


    public static String getFilePath() {
        return filePath;
    }


    public static String getFileName() {
        return fileName;
    }
    

    /**
     * READ from files *****
     */
    public void loadTableFromFileChooser() {
        List<File> fileList = new ArrayList<File>();
        fileList.add(new File(fileChooser("open")));
        loadTableFromFileList(fileList);
    }

    /**
     * read from single file
     */
    public void loadTableFromSingleFile(File file) {
        List<File> fileList = new ArrayList<File>();
        fileList.add(file);
        loadTableFromFileList(fileList);
    }

    /**
     * 
     * @param filesToLoad : zu ladende Dateien
     */
    public static void loadTableFromFileList(List<File> filesToLoad) {
        for(File file : filesToLoad) {
            filePath = fileName = file.getPath();
            if(fileName.equals("")) {
                logger.error("Leerer Dateiname!");
            } else {
                try {
                    readLocalFile();            // read from local file to "dataNew"
                    writeFileDataToTableModel(dataNew);	// write table data to our table model / on screen
                    TableLogic.getInstance().aktualisiereSheet();
                    DbGameStats.getInstance().saveToDatabaseNewThread("dummy");
                } catch (Exception e) {
                    filePath = fileName = ""; // nichts unter dem Namen der nicht gelesenen Datei speichern
                    System.out.println(e.getMessage());
                    LoggerFactory.getLogger("GAMESTATS").error("Lesefehler oder vom User gecancelt: " + e.getMessage() + "\n" + e.getCause());
                    logger.error(FileAction.class.toString() + "->" +e.getCause()+"->"+ e.getMessage());
                }
            }
        }
    }
    public static synchronized void readLocalFile() {
        int row = 0;
        for (String[] zeileNeu : dataNew) {
            Arrays.fill(zeileNeu, null); // keine Zeilen der zuvor geladenen Datei übernehmen
        }
        try (FileReader fr = new FileReader(fileName)) {
            try (BufferedReader br = new BufferedReader(
                    new InputStreamReader(new FileInputStream(fileName), "UTF8"))) {
                String zeile;
                while ((zeile = br.readLine()) != null) {
                    if (row !=0) {
                        String[] zellen = zeile.split(";");
                        System.arraycopy(zellen, 0, dataNew[row - 1], 0, Math.min(zellen.length, dataNew[0].length));
                    } else {	// first line !
                        String[] columnNames = zeile.split(";");
                        Sheet.getInstance().setColumnNames(columnNames);
                        Sheet.getInstance().initSheet();
                    }
                    row++;
                }
            }
        } catch (Exception e) {
            System.out.println(e.getMessage());
            // the caller must not write the buffer into the table and the DB
            throw new IllegalStateException(e.getMessage(), e);
        }
	}
	public static synchronized void writeFileDataToTableModel(String[][] dataNew) {
		for (int i = 0; i < dataNew.length; i++) {
			for (int k = 0; k < dataNew[0].length; k++) {
                if (dataNew[i][k] != null) { // von der Datei nicht gefuellte Zellen bleiben
                    Sheet.getInstance().getModel().setValueAt(dataNew[i][k].replaceAll("\\s+", ""), i, k);
                }
			}
		}
	}
	
	/**
	 * WRITE to files *****
	 */
	public synchronized void saveTableToFile(String fileName) {
        DefaultTableModel defaultTableModel = (DefaultTableModel) Sheet.getInstance().getModel();
        if (isSaveIsAllowed() && (fileName != null) && (!fileName.equals(""))) {
			// write table header row from user defined column names into file
            String headerAsCsvString = Sheet.getInstance().getTableHeaderAsCsvString();
        	try {
                try (BufferedWriter fw = new BufferedWriter(
                        new OutputStreamWriter(new FileOutputStream(fileName), "UTF8"))) {
				    // write header
                    fw.write(headerAsCsvString);
                    // write data
                    for (int i = 0; i < defaultTableModel.getRowCount(); i++) {
                        StringBuilder sb = new StringBuilder();
						for (int k = 0; k < defaultTableModel.getColumnCount(); k++) {
                            if (k < colCount) {
                                final String stringToAdd = defaultTableModel.getValueAt(i, k).toString();
                                if (k < colCount-1) {
									if (stringToAdd.length()>0) {
										sb.append(stringToAdd).append(";");
									} else { // if field is empty, keep constant number of columns !
										sb.append(stringToAdd).append(" ;");
									}
                                } else {
                                    // last element is written without separator ";"
                                    sb.append(stringToAdd);
                                }
							}
						}
						sb.append(" ").append(System.getProperty("line.separator"));
						fw.write(sb.toString());
					}
					fw.close();
				}
			} catch (Exception e) {
                LoggerFactory.getLogger("GAMESTATS").error("Schreibfehler oder vom User gecancelt: " + getClass().toString() + "->" +e.getCause()+"->"+ e.getMessage());
			}
		} else {
            System.out.println("Fileaction.class : Speichern nicht erlaubt oder kein Dateiname übergeben");
		}
	}

	/**
	 * Get current filename or filenam-dialog for save
	 */
	public String getCurrentFilename() {
		if (isSaveIsAllowed()) { 
			fileName = (filePath.equals(""))? fileChooser("save") : filePath;
		}
		return fileName;
	}
	
	/**
	 * @param action string with definition of dialog to be created please note:
	 *               save dialog must be used for action "save" any dialog that
	 *               should return an existing file must be opened with action
	 *               "open"
	 *
	 * @return string containing full path filename
	 */
	public String fileChooser(String action) {
		if (!action.equals("open") && !filePath.equals("")) return filePath;
        if (!isFileChooserInitialized) {
            // Verwende eine modal JDialog mit Fortschrittsanzeige
            final var loadingDialog = new JDialog(MainFenster.getInstance(), "Laden...", true);
            final var panel = new JPanel(new BorderLayout());

            final var loadingLabel = new JLabel("Verzeichnis wird geladen...", SwingConstants.CENTER);
            panel.add(loadingLabel, BorderLayout.CENTER);

            final var cancelButton = new JButton("Abbrechen");
            cancelButton.addActionListener(e1 -> loadingDialog.dispose());
            panel.add(cancelButton, BorderLayout.SOUTH);

            loadingDialog.add(panel);
            loadingDialog.setSize(250, 100);
            loadingDialog.setLocationRelativeTo(MainFenster.getInstance());

            // Ladedialog in einem separaten Thread anzeigen, bis der FileChooser initialisiert ist
            new Thread(() -> {
                try {
                    Thread.sleep(100); // kleine Verzögerung, um Jitter zu vermeiden
                    if (!isFileChooserInitialized) {
                        SwingUtilities.invokeLater(() -> loadingDialog.setVisible(true));

                        // Warte, bis der FileChooser vollständig initialisiert ist
                        while (!isFileChooserInitialized) {
                            Thread.sleep(100);
                        }

                        SwingUtilities.invokeLater(loadingDialog::dispose);
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }).start();

            // Blockieren, bis der FileChooser bereit ist
            while (!isFileChooserInitialized) {
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
        final String zeit = ft.format(new Date());
        if (action.equals("save")) {
			if (filePath.equals("")) {
                fc.setSelectedFile(new java.io.File(System.getProperty("user.home") + "/gamestats/" + "doko_" + zeit +".csv"));
			} else {
                fc.setSelectedFile(new java.io.File(getFilePath()));
			}
        } else  // Rescan current directory directly in a separate thread to prevent blocking
            new Thread(fc::rescanCurrentDirectory).start();

        File file = null;
        int returnVal;
        if (action.equals("save")) {
            returnVal = fc.showSaveDialog(MainFenster.getInstance());
        } else {
            returnVal = fc.showOpenDialog(MainFenster.getInstance());
        }
        if (returnVal == JFileChooser.APPROVE_OPTION) {
            file = fc.getSelectedFile();
		}
		try {
			if(file != null) {
				filePath = file.getPath();
			}
        } catch (NullPointerException ne) {
            // do nothing, just print error message, take last entry and leave ...
            ne.printStackTrace();
		}
        SwingUtilities.invokeLater(() -> {
            final var newMainFensterName = MainFenster.getMainFensterName() + "  -->  " + filePath;
            MainFenster.getInstance().setNewMainFensterTitle(newMainFensterName);
        });
		return filePath;
	}
    public BufferedReader getFileByName(String fileName) {
        textReader = null;
        try {
            var textStream = getClass().getResourceAsStream(fileName);
            textReader = new BufferedReader(new InputStreamReader(textStream, Charset.forName("UTF-8")));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return textReader;
    }

    public boolean isSaveIsAllowed() {
        return saveIsAllowed;
    }

    public void setSaveIsAllowed(boolean saveIsAllowed) {
        this.saveIsAllowed = saveIsAllowed;
    }

    @Generated
    public static void setFilePath(String filePath) {
        FileAction.filePath = filePath;
    }

    @Generated
    public static void setFileName(String fileName) {
        FileAction.fileName = fileName;
    }

    @Generated
    public Date getCreated() {
        return created;
    }

    @Generated
    public void setCreated(Date created) {
        this.created = created;
    }

    /**
     * Öffnet das externe Admintool (Admintool.exe).
     * Verwendet den übergebenen Pfad oder, falls nicht gesetzt, den Standardpfad.
     */
    public void openExternAdminTool(String externTool) {
        try {
            final var userHome = System.getProperty("user.home");
            if (externTool == null) {
                externTool = userHome + "/gamestats/Admintool/Admintool.exe";
            }
            final var toolFile = new File(externTool);

            if (!toolFile.exists()) {
                // Informiere den Benutzer, dass der Pfad ggf. nicht korrekt ist
                JOptionPane.showMessageDialog(MainFenster.getInstance(),
                        "Das Admintool wurde nicht gefunden. Bitte überprüfen Sie den Pfad:\n" + externTool,
                        "Datei nicht gefunden",
                        JOptionPane.ERROR_MESSAGE);
                return;
            }

            // Starte das externe Admintool
            final var processBuilder = new ProcessBuilder(externTool);
            processBuilder.start();

        } catch (IOException e) {
            e.printStackTrace();
            JOptionPane.showMessageDialog(MainFenster.getInstance(),
                    "Fehler beim Starten des Admintools: " + e.getMessage(),
                    "Startfehler",
                    JOptionPane.ERROR_MESSAGE);
        }
    }
}
