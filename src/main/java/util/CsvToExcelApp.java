package util;

import java.awt.GraphicsEnvironment;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.WindowConstants;
import javax.swing.filechooser.FileNameExtensionFilter;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

/**
 * Swing panel whose button converts selected semicolon-separated CSV files to .xlsx files beside
 * them.
 */
public final class CsvToExcelApp extends JPanel {
	static JFrame frame;
	/**
	 * The frame exists only when a display is available; headless, frame stays null and the
	 * constructor cannot run, while convert still can.
	 */
	static 
	{
		if(!GraphicsEnvironment.isHeadless()) {
			frame = new JFrame("CSV to Excel Converter");
		}
	}
	static String report = "";
	static JLabel label = new JLabel(report);

	public CsvToExcelApp() {
		frame.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		frame.setSize(300, 250);

		// Bring frame to front
		frame.toFront();
		// Create a button to trigger the file selection
		JButton btn = new JButton("CSV-Datei f\u00fcr Umwandlung zu .XLSX \u00f6ffnen");

		// Add action listener to the button
		btn.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Create a JFileChooser for selecting the input file
				JFileChooser fileChooser = new JFileChooser();
				fileChooser.setMultiSelectionEnabled(true);
				// Set default directory to the "gamestats" folder in the user home directory
				String defaultDirectoryPath = System.getProperty("user.home") + File.separator + "gamestats";
				File defaultDirectory = new File(defaultDirectoryPath);
				fileChooser.setCurrentDirectory(defaultDirectory);
				fileChooser.setFileFilter(new FileNameExtensionFilter("CSV Files", "csv"));

				// Prompt the user to select a CSV file
				int option = fileChooser.showOpenDialog(frame);

				// If a file is selected, convert it to .xlsx format
				if (option == JFileChooser.APPROVE_OPTION) {
					for (File file2 : fileChooser.getSelectedFiles()) {
						try {
							CsvToExcelApp.convert(file2.getAbsolutePath());
						} catch (Exception ex) {
							ex.printStackTrace();
						}
					}
				}
			}
		});

		// Add the button to the frame
		frame.getContentPane().add(btn);
		frame.setVisible(true);
	}

	/**
	 * The output name replaces only the extension ".csv" in any case, else appends ".xlsx":
	 * "data/csv/a.CSV" becomes "data/csv/a.xlsx".
	 */
	public static void convert(String csvFile) throws Exception {
		// Create the output file name
		String excelFile = csvFile.replaceAll("(?i)\\.csv$", "") + ".xlsx";

		// Read data from CSV file
		BufferedReader br = new BufferedReader(new FileReader(csvFile));
		List<String[]> csvData = new ArrayList<String[]>();
		String line;
		while ((line = br.readLine()) != null) {
			// split drops trailing empty fields, so rows may differ in length.
			String[] values = line.split(";"); // Semicolon-separated CSV
			csvData.add(values);
		}
		br.close();

		// Create a new Excel workbook
		try (Workbook workbook = new XSSFWorkbook()) {
			Sheet sheet = workbook.createSheet("Sheet1");

			// Write data to Excel
			int rowNum = 0;
			for (String[] rowData : csvData) {
				Row row = sheet.createRow(rowNum++);
				int colNum = 0;
				for (String field : rowData) {
					Cell cell = row.createCell(colNum++);
					// colNum was already incremented, so only the first 24 fields get values;
					// later cells are created empty.
					if (colNum < 25) {
						try {
							// Blank header cells are labelled "B" plus column number minus 11: the
							// 12th field gives "B1", earlier fields give zero or negative numbers.
							if (field.trim().equals("") && rowNum == 1) {
								cell.setCellValue("B" + String.valueOf(colNum - 11));
							} else if (field.equals("\u00c6\u00a9") || field.equals("\u00c6\u00a9 ")) {
								cell.setCellValue("Summen");
							} else if (field.equals("B\u00c3\u00b6cke") || field.equals("B\u00c3\u00b6cke ")) {
								cell.setCellValue("B\u00f6cke");
							} else {
								// A failed parse falls to the catch and stores the trimmed text
								// instead.
								cell.setCellValue(Integer.parseInt(field.trim())); // try parsing as integer
							}
						} catch (Exception e) {
							// Not a number: store as text
							cell.setCellValue(field.trim());
						}
					}
				}
			}

			// Write Excel file
			try (FileOutputStream outputStream = new FileOutputStream(excelFile)) {
				System.out.println(excelFile);
				workbook.write(outputStream);
				outputStream.close();
				// report is appended after the write, and grows across every conversion.
				report += excelFile + " wurde erfolgreich umgewandelt";
				System.out.println(report);
				workbook.close();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

}
