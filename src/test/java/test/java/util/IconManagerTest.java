package test.java.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import org.junit.Test;

import util.ui.IconManager;
import util.ui.IconManager.NavigationIcon;

public class IconManagerTest {

    /** Paints the 24 px icon and tells whether the pixel at x, y was painted. */
    private static boolean painted(NavigationIcon icon, int x, int y) {
        BufferedImage image = new BufferedImage(24, 24, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        IconManager.getInstance().getNavigationIcon(icon, 24).paintIcon(null, g, 0, 0);
        g.dispose();
        return (image.getRGB(x, y) >>> 24) > 0;
    }

    /** The arrow's wide base is on the side opposite its tip: BACK points left, FORWARD right. */
    @Test
    public void testBackPointsLeftForwardRight() {
        assertTrue("BACK: base right", painted(NavigationIcon.BACK, 20, 4));
        assertFalse("BACK: tip left", painted(NavigationIcon.BACK, 4, 4));
        assertTrue("FORWARD: base left", painted(NavigationIcon.FORWARD, 4, 4));
        assertFalse("FORWARD: tip right", painted(NavigationIcon.FORWARD, 20, 4));
    }

    /** Screen y grows downwards, so UP must turn the right-pointing arrow counter-clockwise. */
    @Test
    public void testUpPointsUpDownDown() {
        assertTrue("UP: base bottom", painted(NavigationIcon.UP, 4, 20));
        assertFalse("UP: tip top", painted(NavigationIcon.UP, 4, 4));
        assertTrue("DOWN: base top", painted(NavigationIcon.DOWN, 4, 4));
        assertFalse("DOWN: tip bottom", painted(NavigationIcon.DOWN, 4, 20));
    }
}
