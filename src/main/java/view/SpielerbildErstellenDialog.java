/*
 * Modal dialog that lets the user place a loaded player photo over a template image, move and
 * resize it with the mouse, preview the combined result and save it as a PNG named after an
 * entered nickname. The constructor builds the components, wires the mouse listeners, loads the
 * template and then fixes the display scale. The photo's placement is held as a rectangle in
 * template units (136x180), which the mouse handlers change and the panel's paint method scales
 * onto the screen. Saving and preview both go through createFinalImage, which composites at screen
 * scale and then shrinks the result to the template size.
 */
package view;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.filechooser.FileNameExtensionFilter;

import org.slf4j.LoggerFactory;

import util.FolderStructureAndDbFile;
import util.ImageManipulator;

public class SpielerbildErstellenDialog extends JDialog {

    /**
     * Template size in model units; createFinalImage produces exactly this size, and the save
     * warning text repeats these numbers.
     */
    private static final int TARGET_WIDTH = 136;
    private static final int TARGET_HEIGHT = 180;
    /**
     * Screen pixels per model unit, set once in calculateDynamicSize and used by painting,
     * coordinate conversion and compositing alike.
     */
    private float displayScale;
    private int displayWidth;
    private int displayHeight;
    /**
     * centerX/centerY are the template's top-left offset inside imagePanel, rewritten on every
     * paint, so mouse conversion uses the values of the last repaint.
     */
    private int centerX;
    private int centerY;

    /**
     * vorlage is the template, spielerBild the unmodified photo used for the composite, finalImage
     * the last composite, and transparentImage the 0.5 copy drawn only while editing.
     */
    private BufferedImage vorlage;
    private BufferedImage spielerBild;
    private BufferedImage finalImage;
    private BufferedImage transparentImage;

    private JPanel imagePanel;
    private JTextField nicknameField;
    private JButton loadButton;
    private JButton saveButton;
    private JButton previewButton;
    private JButton cancelButton;
    private JLabel statusLabel;

    /**
     * Placement of the photo in model units relative to the template's top-left corner; all four
     * stay 0 until a photo is loaded.
     */
    private int imageX = 0;
    private int imageY = 0;
    private int imageWidth = 0;
    private int imageHeight = 0;

    private boolean isDragging = false;
    private boolean isResizing = false;
    private Point dragStart;
    /**
     * resizeCorner is 0 top-left, 1 top-right, 2 bottom-left, 3 bottom-right, or -1 when no corner
     * is grabbed.
     */
    private int resizeCorner = -1;

    /**
     * Order matters: calculateDynamicSize needs imagePanel from initComponents, and setSize reads
     * the preferred size it sets. If loadVorlage fails it disposes the dialog, but the remaining
     * steps still run and setVisible then refuses to show it.
     */
    public SpielerbildErstellenDialog(JFrame parent) {
        super(parent, "Spielerbild erstellen", true);
        initComponents();
        setupMouseInteractions();
        loadVorlage();
        calculateDynamicSize();
        setSize(getPreferredSize());
        setLocationRelativeTo(parent);
    }

    /**
     * Without a template loadVorlage has already disposed the dialog, so it is not shown then.
     */
    @Override
    public void setVisible(boolean visible) {
        super.setVisible(visible && vorlage != null);
    }

    private void initComponents() {
        setLayout(new BorderLayout());

        imagePanel = new JPanel() {
            @Override
            protected void paintComponent(Graphics g) {
                super.paintComponent(g);
                g.setColor(Color.LIGHT_GRAY);
                g.fillRect(0, 0, getWidth(), getHeight());

                // Centers the template; e.g. a panel 800 wide with displayWidth 408 gives centerX
                // (800-408)/2 = 196.
                centerX = (getWidth() - displayWidth) / 2;
                centerY = (getHeight() - displayHeight) / 2;

                if (vorlage != null) {
                    g.drawImage(vorlage, centerX, centerY, displayWidth, displayHeight, this);
                }

                // The overlay is drawn at the model rectangle multiplied by displayScale, so it
                // tracks every move and resize.
                if (transparentImage != null) {
                    g.drawImage(transparentImage,
                            centerX + (int) (imageX * displayScale),
                            centerY + (int) (imageY * displayScale),
                            (int) (imageWidth * displayScale),
                            (int) (imageHeight * displayScale), this);
                }
            }
        };
        imagePanel.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        imagePanel.setToolTipText("Ziehen Sie das Bild, um es zu positionieren. Ziehen Sie an den Ecken, um die Größe zu ändern.");

        JPanel controlPanel = new JPanel(new GridBagLayout());
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.insets = new Insets(5, 5, 5, 5);
        gbc.fill = GridBagConstraints.HORIZONTAL;

        gbc.gridx = 0;
        gbc.gridy = 0;
        controlPanel.add(new JLabel("Nickname:"), gbc);

        gbc.gridx = 1;
        // The trimmed, lower-cased text becomes the output file name in savePlayerImage.
        nicknameField = new JTextField(10);
        controlPanel.add(nicknameField, gbc);

        gbc.gridx = 0;
        gbc.gridy = 1;
        gbc.gridwidth = 2;
        statusLabel = new JLabel("Bitte laden Sie ein Spielerbild (PNG oder JPG).");
        controlPanel.add(statusLabel, gbc);

        JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));

        loadButton = new JButton("Spielerbild laden");
        loadButton.addActionListener(e -> loadPlayerImage());
        buttonPanel.add(loadButton);

        previewButton = new JButton("Vorschau");
        previewButton.addActionListener(e -> previewPlayerImage());
        // Preview and save stay disabled until loadPlayerImage has read a photo.
        previewButton.setEnabled(false);
        buttonPanel.add(previewButton);

        saveButton = new JButton("Spielerbild speichern");
        saveButton.addActionListener(e -> savePlayerImage());
        saveButton.setEnabled(false);
        buttonPanel.add(saveButton);

        cancelButton = new JButton("Abbruch");
        cancelButton.addActionListener(e -> dispose());
        buttonPanel.add(cancelButton);

        gbc.gridx = 0;
        gbc.gridy = 2;
        gbc.gridwidth = 2;
        controlPanel.add(buttonPanel, gbc);

        add(imagePanel, BorderLayout.CENTER);
        add(controlPanel, BorderLayout.SOUTH);

        setMinimumSize(new Dimension(400, 400));
        // Closing the window disposes the dialog without saving, the same as the cancel button.
        setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
    }

    /**
     * The scale follows 70% of the screen height, capped at 5. E.g. a 1080 high screen gives
     * 756/180 = 4.2, so 571x756 display pixels; a 1440 high screen gives 5.6, capped to 5, so
     * 680x900.
     */
    private void calculateDynamicSize() {
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        int dialogWidth = (int) (screenSize.width * 0.8);
        int dialogHeight = (int) (screenSize.height * 0.7);

        displayScale = dialogHeight / (float) TARGET_HEIGHT;

        if (displayScale > 5.0f) {
            displayScale = 5.0f;
        }

        displayWidth = (int) (TARGET_WIDTH * displayScale);
        displayHeight = (int) (TARGET_HEIGHT * displayScale);

        // Only a starting value; paintComponent overwrites centerX and centerY on the first paint.
        centerX = 0;

        // Panel is at least twice the template width or 80% of the screen width, plus 100 pixels
        // of height for margin around the template.
        int panelWidth = Math.max(displayWidth * 2, dialogWidth);
        int panelHeight = displayHeight + 100;

        imagePanel.setPreferredSize(new Dimension(panelWidth, panelHeight));
    }

    private void setupMouseInteractions() {
        MouseAdapter mouseAdapter = new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                if (transparentImage == null) return;
                // The corner test comes first, so grabbing near a corner resizes instead of moving
                // even when the point is also inside the image.
                resizeCorner = getResizeCorner(convertToModelCoordinates(e.getPoint()));

                if (resizeCorner != -1) {
                    isResizing = true;
                    dragStart = convertToModelCoordinates(e.getPoint());
                    // Top-left and bottom-right share the diagonal NW cursor, the other two
                    // corners the NE cursor.
                    switch (resizeCorner) {
                        case 0:
                        case 3:
                            imagePanel.setCursor(Cursor.getPredefinedCursor(Cursor.NW_RESIZE_CURSOR));
                            break;
                        case 1:
                        case 2:
                            imagePanel.setCursor(Cursor.getPredefinedCursor(Cursor.NE_RESIZE_CURSOR));
                            break;
                    }
                } else {
                    Point modelPoint = convertToModelCoordinates(e.getPoint());
                    // The inside test is inclusive on all edges; a press outside the photo starts
                    // neither dragging nor resizing.
                    if (modelPoint.x >= imageX && modelPoint.x <= imageX + imageWidth &&
                            modelPoint.y >= imageY && modelPoint.y <= imageY + imageHeight) {
                        isDragging = true;
                        dragStart = convertToModelCoordinates(e.getPoint());
                        imagePanel.setCursor(Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR));
                    }
                }
            }

            @Override
            public void mouseDragged(MouseEvent e) {
                if (transparentImage == null) return;
                // Status and repaint run on every drag event, even when the press started neither
                // a move nor a resize.
                if (isResizing) {
                    resizeImage(convertToModelCoordinates(e.getPoint()));
                } else if (isDragging) {
                    moveImage(convertToModelCoordinates(e.getPoint()));
                }
                updateStatusLabel();
                imagePanel.repaint();
            }

            @Override
            public void mouseReleased(MouseEvent e) {
                // Any release ends both modes and restores the hand cursor, so the next press
                // decides afresh.
                isDragging = false;
                isResizing = false;
                resizeCorner = -1;
                imagePanel.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
            }

            @Override
            public void mouseMoved(MouseEvent e) {
                // Only switches the cursor as a hint; no placement state changes while the button
                // is up.
                if (transparentImage == null) return;
                int corner = getResizeCorner(convertToModelCoordinates(e.getPoint()));
                if (corner != -1) {
                    switch (corner) {
                        case 0:
                        case 3:
                            imagePanel.setCursor(Cursor.getPredefinedCursor(Cursor.NW_RESIZE_CURSOR));
                            break;
                        case 1:
                        case 2:
                            imagePanel.setCursor(Cursor.getPredefinedCursor(Cursor.NE_RESIZE_CURSOR));
                            break;
                    }
                } else {
                    Point modelPoint = convertToModelCoordinates(e.getPoint());
                    if (modelPoint.x >= imageX && modelPoint.x <= imageX + imageWidth &&
                            modelPoint.y >= imageY && modelPoint.y <= imageY + imageHeight) {
                        imagePanel.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
                    } else {
                        imagePanel.setCursor(Cursor.getDefaultCursor());
                    }
                }
            }
        };
        imagePanel.addMouseListener(mouseAdapter);
        imagePanel.addMouseMotionListener(mouseAdapter);
    }

    /**
     * Inverse of the paint mapping. E.g. centerX 196, scale 4.2 and a mouse x of 406 give
     * (406-196)/4.2 = 50. The int cast truncates toward zero, so points up to one unit left of or
     * above the template also map to 0.
     */
    private Point convertToModelCoordinates(Point displayPoint) {
        int adjustedX = displayPoint.x - centerX;
        int adjustedY = displayPoint.y - centerY;

        int modelX = (int) (adjustedX / displayScale);
        int modelY = (int) (adjustedY / displayScale);

        return new Point(modelX, modelY);
    }

    /**
     * Maps a model point to panel pixels with the current scale and the centering offset from the
     * last paint.
     */
    private Point convertToDisplayCoordinates(Point modelPoint) {
        int displayX = (int) (modelPoint.x * displayScale);
        int displayY = (int) (modelPoint.y * displayScale);

        displayX += centerX;
        displayY += centerY;

        return new Point(displayX, displayY);
    }

    /**
     * Shows the placement in model units once a photo exists, otherwise the initial prompt.
     */
    private void updateStatusLabel() {
        if (spielerBild != null) {
            statusLabel.setText(String.format("Bild: %dx%d, Position: (%d,%d)",
                    imageWidth, imageHeight, imageX, imageY));
        } else {
            statusLabel.setText("Bitte laden Sie ein Spielerbild (PNG oder JPG).");
        }
    }

    /**
     * Reads the template from the gamestats folder in the user's home directory. A missing or
     * unreadable file, a format ImageIO cannot decode (read returns null) and any exception each
     * log, show an error and dispose, leaving vorlage null.
     */
    private void loadVorlage() {
        try {
            File vorlageDatei = new File(System.getProperty("user.home") + "/gamestats/vorlage.png");
            if (!vorlageDatei.exists() || !vorlageDatei.canRead()) {
                LoggerFactory.getLogger("GAMESTATS").error("Vorlagedatei nicht gefunden oder nicht lesbar: " +
                        vorlageDatei.getAbsolutePath());
                JOptionPane.showMessageDialog(this,
                        "Die Vorlagedatei 'vorlage.png' konnte nicht im Benutzerverzeichnis gefunden werden.",
                        "Fehler",
                        JOptionPane.ERROR_MESSAGE);
                dispose();
                return;
            }

            vorlage = ImageIO.read(vorlageDatei);
            if (vorlage == null) {
                LoggerFactory.getLogger("GAMESTATS").error("Fehler beim Laden der Vorlage: Ungültiges Bildformat");
                JOptionPane.showMessageDialog(this,
                        "Die Vorlagedatei konnte nicht geladen werden. Ungültiges Bildformat.",
                        "Fehler",
                        JOptionPane.ERROR_MESSAGE);
                dispose();
            }
        } catch (Exception e) {
            LoggerFactory.getLogger("GAMESTATS").error("Fehler beim Laden der Vorlage: " + e.getMessage());
            JOptionPane.showMessageDialog(this,
                    "Fehler beim Laden der Vorlage: " + e.getMessage(),
                    "Fehler",
                    JOptionPane.ERROR_MESSAGE);
            dispose();
        }
    }

    /**
     * Fits the photo into 122x162 keeping its aspect ratio and centers it. E.g. an 800x600 photo
     * has ratio 1.333, above 122/162 = 0.753, so it becomes 122x91 placed at ((136-122)/2,
     * (180-91)/2) = (7, 44).
     */
    private void loadPlayerImage() {
        JFileChooser fileChooser = new JFileChooser();
        fileChooser.setDialogTitle("Spielerbild auswählen");
        FileNameExtensionFilter filter = new FileNameExtensionFilter("Bilder (PNG, JPG)", "png", "jpg", "jpeg");
        fileChooser.setFileFilter(filter);

        int result = fileChooser.showOpenDialog(this);
        if (result == JFileChooser.APPROVE_OPTION) {
            try {
                File selectedFile = fileChooser.getSelectedFile();
                // Each successful load replaces the photo and resets size and position; a
                // cancelled chooser leaves everything as it was.
                spielerBild = ImageIO.read(selectedFile);
                if (spielerBild != null) {
                    int maxWidth = TARGET_WIDTH - 14;
                    int maxHeight = TARGET_HEIGHT - 18;

                    double aspectRatio = (double) spielerBild.getWidth() / spielerBild.getHeight();
                    if (aspectRatio > maxWidth / (double) maxHeight) {
                        imageWidth = maxWidth;
                        imageHeight = (int) (maxWidth / aspectRatio);
                    } else {
                        imageHeight = maxHeight;
                        imageWidth = (int) (maxHeight * aspectRatio);
                    }

                    // Math.max keeps the start position non-negative, though the fitted size
                    // already leaves room on both axes.
                    imageX = Math.max(0, (TARGET_WIDTH - imageWidth) / 2);
                    imageY = Math.max(0, (TARGET_HEIGHT - imageHeight) / 2);

                    // Only this derived copy is painted in the editor; the composite uses the
                    // original spielerBild at full opacity.
                    transparentImage = ImageManipulator.createTransparentImage(spielerBild, 0.5f);

                    saveButton.setEnabled(true);
                    previewButton.setEnabled(true);
                    updateStatusLabel();
                    imagePanel.repaint();
                } else {
                    JOptionPane.showMessageDialog(this,
                            "Das ausgewählte Bild konnte nicht geladen werden. Ungültiges Bildformat.",
                            "Fehler",
                            JOptionPane.ERROR_MESSAGE);
                }
            } catch (Exception e) {
                LoggerFactory.getLogger("GAMESTATS").error("Fehler beim Laden des Bildes: " + e.getMessage());
                JOptionPane.showMessageDialog(this,
                        "Fehler beim Laden des Bildes: " + e.getMessage(),
                        "Fehler",
                        JOptionPane.ERROR_MESSAGE);
            }
        }
    }

    /**
     * A corner counts as hit within 10 model units on both axes. With a photo 20 units wide the
     * zones overlap, and the checks in order 0, 1, 2, 3 decide which corner wins.
     */
    private int getResizeCorner(Point p) {
        if (transparentImage == null) return -1;
        int cornerSize = 10;

        if (Math.abs(p.x - imageX) <= cornerSize && Math.abs(p.y - imageY) <= cornerSize) {
            return 0;
        }
        if (Math.abs(p.x - (imageX + imageWidth)) <= cornerSize && Math.abs(p.y - imageY) <= cornerSize) {
            return 1;
        }
        if (Math.abs(p.x - imageX) <= cornerSize && Math.abs(p.y - (imageY + imageHeight)) <= cornerSize) {
            return 2;
        }
        if (Math.abs(p.x - (imageX + imageWidth)) <= cornerSize && Math.abs(p.y - (imageY + imageHeight)) <= cornerSize) {
            return 3;
        }

        return -1;
    }

    /**
     * Applies the movement since the previous event, then clamps so at least 20 units of the photo
     * stay over the template. E.g. width 122 allows imageX from -102 to 116.
     */
    private void moveImage(Point current) {
        int dx = current.x - dragStart.x;
        int dy = current.y - dragStart.y;

        imageX += dx;
        imageY += dy;

        imageX = Math.max(-imageWidth + 20, Math.min(TARGET_WIDTH - 20, imageX));
        imageY = Math.max(-imageHeight + 20, Math.min(TARGET_HEIGHT - 20, imageY));

        // Moving the reference point each time makes deltas incremental, so the clamp cannot
        // accumulate a lag between pointer and image.
        dragStart = current;
    }

    /**
     * Keeps the opposite corner fixed and changes width and height independently, without
     * preserving the aspect ratio. Deltas are cut so neither side drops below 20; e.g. top-left
     * with width 30 and dx 15 would give 15, so dx becomes 10, x grows by 10 and width ends at 20.
     */
    private void resizeImage(Point current) {
        int dx = current.x - dragStart.x;
        int dy = current.y - dragStart.y;
        int minSize = 20;

        switch (resizeCorner) {
            case 0: // Oben links
                if (imageWidth - dx < minSize) dx = imageWidth - minSize;
                if (imageHeight - dy < minSize) dy = imageHeight - minSize;
                imageX += dx;
                imageY += dy;
                imageWidth -= dx;
                imageHeight -= dy;
                break;
            case 1: // Oben rechts
                // On right or bottom edges the delta adds to the size, so the lower bound on it is
                // minSize minus the current size.
                if (imageWidth + dx < minSize) dx = minSize - imageWidth;
                if (imageHeight - dy < minSize) dy = imageHeight - minSize;
                imageY += dy;
                imageWidth += dx;
                imageHeight -= dy;
                break;
            case 2: // Unten links
                if (imageWidth - dx < minSize) dx = imageWidth - minSize;
                if (imageHeight + dy < minSize) dy = minSize - imageHeight;
                imageX += dx;
                imageWidth -= dx;
                imageHeight += dy;
                break;
            case 3: // Unten rechts
                if (imageWidth + dx < minSize) dx = minSize - imageWidth;
                if (imageHeight + dy < minSize) dy = minSize - imageHeight;
                imageWidth += dx;
                imageHeight += dy;
                break;
        }

        // As in moveImage, the next delta is measured from this event's point.
        dragStart = current;
    }

    /**
     * Shows the 136x180 result scaled back up to the template's screen size in a modal window; it
     * blocks until that window is closed.
     */
    private void previewPlayerImage() {
        if (spielerBild == null) return;

        createFinalImage();

        JDialog previewDialog = new JDialog(this, "Vorschau", true);
        previewDialog.setLayout(new BorderLayout());

        JPanel previewPanel = new JPanel() {
            @Override
            protected void paintComponent(Graphics g) {
                super.paintComponent(g);
                if (finalImage != null) {
                    g.drawImage(finalImage, 0, 0, displayWidth, displayHeight, this);
                }
            }
        };
        previewPanel.setPreferredSize(new Dimension(displayWidth, displayHeight));

        JButton closeButton = new JButton("Schließen");
        closeButton.addActionListener(e -> previewDialog.dispose());

        previewDialog.add(previewPanel, BorderLayout.CENTER);
        previewDialog.add(closeButton, BorderLayout.SOUTH);
        previewDialog.pack();
        previewDialog.setLocationRelativeTo(this);
        previewDialog.setVisible(true);
    }

    /**
     * Composites at screen scale, where the placement has finer resolution, then shrinks the
     * result. E.g. at scale 5 a placement at (7, 44) sized 122x91 is drawn at (35, 220) sized
     * 610x455 on the enlarged template.
     */
    private void createFinalImage() {
        BufferedImage tempImage = ImageManipulator.createCompositeImage(
                ImageManipulator.resizeImage(vorlage, displayWidth, displayHeight),
                spielerBild,
                (int) (imageX * displayScale),
                (int) (imageY * displayScale),
                (int) (imageWidth * displayScale),
                (int) (imageHeight * displayScale)
        );

        finalImage = ImageManipulator.resizeImage(tempImage, TARGET_WIDTH, TARGET_HEIGHT);
    }

    /**
     * A blank nickname stops before any image work. On success the dialog closes; on failure it
     * stays open so the user can retry.
     */
    private void savePlayerImage() {
        String nickname = nicknameField.getText().trim();
        if (nickname.isEmpty()) {
            JOptionPane.showMessageDialog(this,
                    "Bitte geben Sie einen Nickname ein.",
                    "Fehler",
                    JOptionPane.ERROR_MESSAGE);
            return;
        }

        try {
            createFinalImage();

            // A size mismatch only warns; answering yes saves the image anyway.
            if (!ImageManipulator.validatePlayerImageSize(finalImage, TARGET_WIDTH, TARGET_HEIGHT)) {
                int option = JOptionPane.showConfirmDialog(this,
                        "Das Bild hat nicht die erforderlichen Abmessungen (136x180).\n" +
                                "Möchten Sie es trotzdem speichern?",
                        "Warnung",
                        JOptionPane.YES_NO_OPTION,
                        JOptionPane.WARNING_MESSAGE);

                if (option != JOptionPane.YES_OPTION) {
                    return;
                }
            }

            // The target folder is created with its parents when it does not exist.
            String saveDir = System.getProperty("user.home") + "/" + FolderStructureAndDbFile.getGamestatsSaveDir();
            File saveDirFile = new File(saveDir);
            if (!saveDirFile.exists()) {
                saveDirFile.mkdirs();
            }

            // Lower-casing makes nicknames differing only in case share one file; an existing file
            // of that name is overwritten.
            File outputFile = new File(saveDir, nickname.toLowerCase() + ".png");
            // ImageIO.write returns false when no PNG writer is available, which is turned into an
            // exception so the shared error path reports it.
            if (!ImageIO.write(finalImage, "png", outputFile)) {
                throw new IOException("Fehler beim Speichern des Bildes. Format nicht unterstützt.");
            }

            JOptionPane.showMessageDialog(this,
                    "Spielerbild wurde erfolgreich gespeichert als: " + outputFile.getAbsolutePath(),
                    "Erfolg",
                    JOptionPane.INFORMATION_MESSAGE);
            dispose();
        } catch (Exception e) {
            LoggerFactory.getLogger("GAMESTATS").error("Fehler beim Speichern des Bildes: " + e.getMessage());
            JOptionPane.showMessageDialog(this,
                    "Fehler beim Speichern des Bildes: " + e.getMessage(),
                    "Fehler",
                    JOptionPane.ERROR_MESSAGE);
        }
    }
}
