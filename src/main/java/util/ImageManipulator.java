package util;

import java.awt.AlphaComposite;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;

/**
 * Statische Hilfen zum Bearbeiten der Spielerbilder. Alle Methoden liefern ein neues ARGB-Bild
 * und lassen die Eingaben unverändert.
 */
public final class ImageManipulator {

    private ImageManipulator() {
        // does nothing
    }

    /**
     * @param alpha Deckkraft von 0.0 (unsichtbar) bis 1.0 (voll deckend)
     * @return Kopie des Bildes mit der angegebenen Deckkraft
     */
    public static BufferedImage createTransparentImage(BufferedImage image, float alpha) {
        BufferedImage result = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_INT_ARGB);
        Graphics2D g2d = result.createGraphics();
        g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, Math.max(0f, Math.min(1f, alpha))));
        g2d.drawImage(image, 0, 0, null);
        g2d.dispose();
        return result;
    }

    /**
     * @return auf width x height skalierte Kopie des Bildes
     */
    public static BufferedImage resizeImage(BufferedImage image, int width, int height) {
        BufferedImage result = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g2d = result.createGraphics();
        setQualityHints(g2d);
        g2d.drawImage(image, 0, 0, width, height, null);
        g2d.dispose();
        return result;
    }

    /**
     * Zeichnet den Hintergrund in Originalgröße und das Overlay skaliert in das Rechteck x, y,
     * width, height darüber.
     *
     * @return neues Bild in der Größe des Hintergrunds
     */
    public static BufferedImage createCompositeImage(BufferedImage background, BufferedImage overlay,
            int x, int y, int width, int height) {
        BufferedImage result = new BufferedImage(background.getWidth(), background.getHeight(),
                BufferedImage.TYPE_INT_ARGB);
        Graphics2D g2d = result.createGraphics();
        setQualityHints(g2d);
        g2d.drawImage(background, 0, 0, null);
        g2d.drawImage(overlay, x, y, width, height, null);
        g2d.dispose();
        return result;
    }

    /**
     * @return true, wenn das Bild genau width x height groß ist
     */
    public static boolean validatePlayerImageSize(BufferedImage image, int width, int height) {
        return image != null && image.getWidth() == width && image.getHeight() == height;
    }

    private static void setQualityHints(Graphics2D g2d) {
        g2d.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        g2d.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
    }
}
