/*
 * Checks that the button starts transparent, with white text on an opaque dark-blue background,
 * and that its painted fill follows the button model: the background color when idle, gray when
 * pressed, and red on rollover. Each paint test sizes the button, sets both the pressed and
 * rollover flags, and renders it off-screen through getCentralPixelColor. It then compares the
 * center pixel with the expected color through colorClose.
 */
package test.java.util;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;

import org.junit.Assert;
import org.junit.Test;

import util.ui.RoundedButton;

public class RoundedButtonTest {

    // Helper method to capture the central pixel color of the RoundedButton
    private Color getCentralPixelColor(final RoundedButton button) {
        // The button must be sized first: a zero width or height makes the BufferedImage
        // constructor throw IllegalArgumentException.
        final int width = button.getWidth();
        final int height = button.getHeight();
        final BufferedImage img = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        final Graphics graphics = img.getGraphics();
        button.paint(graphics);
        graphics.dispose();
        // For a 100x50 button this samples pixel (50, 25); passing true keeps the alpha channel,
        // so an unpainted center reads as alpha 0 instead of being forced opaque.
        return new Color(img.getRGB(width / 2, height / 2), true);
    }

    // Helper method to compare two colors with tolerance
    private boolean colorClose(final Color expected, final Color actual, final int tolerance) {
        final int dr = Math.abs(expected.getRed() - actual.getRed());
        final int dg = Math.abs(expected.getGreen() - actual.getGreen());
        final int db = Math.abs(expected.getBlue() - actual.getBlue());
        final int da = Math.abs(expected.getAlpha() - actual.getAlpha());
        // The comparison is strict, so a tolerance of 10 accepts differences of at most 9 per
        // channel, alpha included.
        return dr < tolerance && dg < tolerance && db < tolerance && da < tolerance;
    }

    @Test
    public void testConstructorProperties() {
        final RoundedButton button = new RoundedButton("Test");

        Assert.assertEquals("Test", button.getText());
        Assert.assertFalse(button.isOpaque());
        Assert.assertFalse(button.isContentAreaFilled());
        Assert.assertFalse(button.isFocusPainted());
        Assert.assertFalse(button.isBorderPainted());
        Assert.assertEquals(Color.WHITE, button.getForeground());
        // Color(int) ignores the top byte and yields alpha 255, matching the opaque expected color
        // in the paint test.
        Assert.assertEquals(new Color(0x123456), button.getBackground());
    }

    @Test
    public void testDefaultPaintColor() {
        final RoundedButton button = new RoundedButton("");
        button.setSize(100, 50);
        // Both flags are set explicitly so the idle branch is chosen regardless of the model's
        // defaults.
        button.getModel().setPressed(false);
        button.getModel().setRollover(false);

        final Color centerColor = getCentralPixelColor(button);
        final Color expected = new Color(0x123456);
        Assert.assertTrue("Default paint color should be the background color",
                colorClose(expected, centerColor, 10));
    }

    @Test
    public void testPressedPaintColor() {
        final RoundedButton button = new RoundedButton("");
        button.setSize(100, 50);
        // Rollover is cleared so only the pressed state decides the color.
        button.getModel().setPressed(true);
        button.getModel().setRollover(false);

        final Color centerColor = getCentralPixelColor(button);
        final Color expected = Color.GRAY;
        Assert.assertTrue("Pressed paint color should be GRAY", colorClose(expected, centerColor, 10));
    }

    @Test
    public void testRolloverPaintColor() {
        final RoundedButton button = new RoundedButton("");
        button.setSize(100, 50);
        button.getModel().setPressed(false);
        // Pressed is cleared so only the rollover state decides the color.
        button.getModel().setRollover(true);

        final Color centerColor = getCentralPixelColor(button);
        final Color expected = Color.RED;
        Assert.assertTrue("Rollover paint color should be RED", colorClose(expected, centerColor, 10));
    }
}
