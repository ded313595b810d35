/*
 * Shows a window with a read-only text area and one button; pressing the button zips a database
 * file, POSTs the zip to an HTTP endpoint built from ApiConstants with a bearer token read from
 * the environment, and puts the response body or an error message in the text area. main builds
 * the frame on the event dispatch thread, and uploadData runs zipDatabaseFile, then the request,
 * then displayResults, in that order.
 */
package util;

import java.awt.BorderLayout;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import util.api.ApiConstants;

public class DataAnalysisClient extends JFrame {

    /**
     * Shared output area: uploadData writes error messages to it and displayResults writes the
     * response body.
     */
    private JTextArea resultArea;

    public DataAnalysisClient() {
        initializeUI();
    }

    private void initializeUI() {
        setTitle("Data Analysis Client");
        setSize(1000, 800);
        // Closing the window ends the whole JVM, not just this frame.
        setDefaultCloseOperation(EXIT_ON_CLOSE);
        setLayout(new BorderLayout());

        resultArea = new JTextArea();
        resultArea.setEditable(false);
        add(new JScrollPane(resultArea), BorderLayout.CENTER);

        JButton uploadButton = new JButton("Upload and Analyze Data");
        uploadButton.addActionListener(e -> uploadData());
        add(uploadButton, BorderLayout.SOUTH);

        setVisible(true);
    }

    /**
     * Called from the button listener on the event dispatch thread, so the window is unresponsive
     * until the request finishes. A zip or upload failure is shown in the window; nothing is sent
     * after a zip failure.
     */
    private void uploadData() {
        // Both paths are relative, so they resolve against the process's working directory.
        File dbFile = new File("path_to_your_sqlite.db");
        // Zip the SQLite database file
        File zipFile = new File("path_to_your_zip_file.zip");

        // The zip must be complete on disk first because the upload streams zipFile as the request
        // body.
        if (!zipDatabaseFile(dbFile, zipFile)) {
            resultArea.setText("Failed to zip " + dbFile.getAbsolutePath());
            return;
        }

        try {
            // Set up the HTTP connection to the analysis endpoint
            URI uri = new URI(ApiConstants.OPENAI_BASE_URL + "/v1/your_endpoint");
            URL url = uri.toURL();
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            // setDoOutput(true) is needed before getOutputStream can send a POST body.
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Authorization", "Bearer " + System.getenv("OPENAI_TOKEN"));
            conn.setRequestProperty("Content-Type", "application/zip");

            // Send the zip file
            try (OutputStream os = conn.getOutputStream();
                 FileInputStream fis = new FileInputStream(zipFile)) {
                byte[] buffer = new byte[1024];
                int length;
                while ((length = fis.read(buffer)) > 0) {
                    os.write(buffer, 0, length);
                }
            }

            // Handle the response
            int responseCode = conn.getResponseCode();
            if (responseCode == HttpURLConnection.HTTP_OK) {
                try (BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()))) {
                    StringBuilder response = new StringBuilder();
                    String responseLine;
                    while ((responseLine = br.readLine()) != null) {
                        // Lines are joined without separators, so a multi-line response appears as
                        // one line.
                        response.append(responseLine);
                    }

                    displayResults(response.toString());
                }
            } else {
                resultArea.setText("Failed to analyze data: " + responseCode);
            }

        } catch (Exception e) {
            e.printStackTrace();
            resultArea.setText("Failed to analyze data: " + e);
        }
    }

    private void displayResults(String data) {
        // Update the UI with the analysis results
        resultArea.setText(data);
    }

    private boolean zipDatabaseFile(File inputFile, File outputFile) {
        // Closing the ZipOutputStream finishes the entry and the archive; a failure during that
        // close is also caught below and reported as false.
        try (ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(outputFile));
             FileInputStream fis = new FileInputStream(inputFile)) {
            ZipEntry entry = new ZipEntry(inputFile.getName());
            zos.putNextEntry(entry);
            byte[] buffer = new byte[1024];
            int length;
            while ((length = fis.read(buffer)) >= 0) {
                zos.write(buffer, 0, length);
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    public static void main(String[] args) {
        SwingUtilities.invokeLater(DataAnalysisClient::new);
    }
}
