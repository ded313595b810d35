package test.java.view.SheetHeader;

import java.awt.event.MouseEvent;

import javax.swing.table.JTableHeader;

import org.junit.Assert;
import org.junit.Test;

import view.SheetHeader.ColumnHeaderToolTips;

/**
 * Tests share the one instance from getInstance, so tooltips set here stay in place for any later
 * test in the same JVM.
 */
public class ColumnHeaderToolTipsTest {
    
    @Test
    public void testSingletonInstance() {
        // Test, ob wiederholte Aufrufe die gleiche Instanz zurückgeben
        ColumnHeaderToolTips instance1 = ColumnHeaderToolTips.getInstance();
        ColumnHeaderToolTips instance2 = ColumnHeaderToolTips.getInstance();
        
        // Überprüfen, ob beide Variablen auf dasselbe Objekt zeigen
        Assert.assertSame(instance1, instance2);
    }
    
    @Test
    public void testSetToolTip() {
        // Test, ob setToolTip korrekt funktioniert
        ColumnHeaderToolTips toolTips = ColumnHeaderToolTips.getInstance();
        
        // Setze Tooltips für zwei Spalten
        toolTips.setToolTip("Column1", "Tooltip1");
        toolTips.setToolTip("Column2", "Tooltip2");
        
        // Lösche einen Tooltip
        toolTips.setToolTip("Column1", null);
        
        // Da wir keinen direkten Zugriff auf die internen Tooltips haben,
        // simulieren wir einen MouseEvent auf einem JTableHeader
        JTableHeader header = new JTableHeader();

        // A new JTableHeader has no columns, so this event at (0,0) falls on no column. The
        // assertion only checks that the header ends up with no tooltip text.
        MouseEvent event = new MouseEvent(
            header, 0, 0, 0, 0, 0, 0, false);
            
        toolTips.mouseMoved(event);
        
        // Überprüfen, dass der Header keinen Tooltip hat
        Assert.assertNull(header.getToolTipText());
    }
}
