/*
 * Modal confirmation dialog that, when confirmed, creates the FTPS folder structure using host,
 * port, user and password read from environment variables, reports success or failure in a message
 * box and then closes.
 */
package view;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import util.FTPSFolderSetup;
import util.FTPSUpload;

public class FtpSetupDialog extends JDialog {
    public FtpSetupDialog(JFrame parent) {
        super(parent, "FTP Setup", true);
        JPanel panel = new JPanel();
        JLabel label = new JLabel("Möchten Sie die FTP-Ordnerstruktur einrichten?");
        panel.add(label);

        JButton btnSetup = new JButton("Setup starten");
        JButton btnCancel = new JButton("Abbrechen");
        panel.add(btnSetup);
        panel.add(btnCancel);

        getContentPane().add(panel);
        pack();
        setLocationRelativeTo(parent);

        btnSetup.addActionListener(e -> {
            // The setup runs inside this listener on the event dispatch thread, so the dialog
            // waits for it before showing the result, and it is disposed after either outcome.
            FTPSFolderSetup setup = new FTPSFolderSetup(System.getenv("FTPS_HOST"), FTPSUpload.parsePort(System.getenv("FTPS_PORT")),
                    System.getenv("FTPS_USER"), System.getenv("FTPS_PASSWORD"));
            boolean success = setup.setupFolderStructure();
            if (success) {
                JOptionPane.showMessageDialog(this, "Ordnerstruktur erfolgreich eingerichtet.");
            } else {
                JOptionPane.showMessageDialog(this, "Fehler beim Einrichten der Ordnerstruktur.", "Fehler", JOptionPane.ERROR_MESSAGE);
            }
            dispose();
        });

        btnCancel.addActionListener(e -> dispose());
    }
}
