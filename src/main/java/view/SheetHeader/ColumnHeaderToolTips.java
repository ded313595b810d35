/*
 * Keeps one shared map from column header titles to tool-tip texts. Registered as a mouse-motion
 * listener on a table header, it looks up the title of the column under the pointer and sets that
 * header's tool tip. setToolTip and the lookup both lock the instance, so tips may change while
 * the pointer moves.
 */
package view.SheetHeader;

import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.util.HashMap;
import java.util.Map;

import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;

/**
 * Setzt den Tool-Tip des Tabellenkopfs passend zur Spalte unter der Maus. Die Tool-Tips werden
 * über den Spaltentitel zugeordnet.
 */
public final class ColumnHeaderToolTips extends MouseMotionAdapter {
    private static ColumnHeaderToolTips instance = null;

    /**
     * Keyed by the header value's toString, so columns sharing a title share a tip.
     */
    private final Map<String, String> tips = new HashMap<>();

    private ColumnHeaderToolTips() {
    }

    public static synchronized ColumnHeaderToolTips getInstance() {
        if (instance == null) {
            instance = new ColumnHeaderToolTips();
        }
        return instance;
    }

    /**
     * @param columnTitle Spaltentitel (Header-Wert)
     * @param tip Tool-Tip-Text, null entfernt den Eintrag
     */
    public synchronized void setToolTip(String columnTitle, String tip) {
        if (tip == null) {
            tips.remove(columnTitle);
        } else {
            tips.put(columnTitle, tip);
        }
    }

    @Override
    public void mouseMoved(MouseEvent evt) {
        if (!(evt.getSource() instanceof JTableHeader)) {
            return;
        }
        JTableHeader header = (JTableHeader) evt.getSource();
        // columnAtPoint gives -1 outside every column, which leaves tip null.
        int col = header.columnAtPoint(evt.getPoint());
        String tip = null;
        if (col >= 0) {
            TableColumn column = header.getColumnModel().getColumn(col);
            Object title = column.getHeaderValue();
            if (title != null) {
                synchronized (this) {
                    tip = tips.get(title.toString());
                }
            }
        }
        // A null tip clears any earlier tool tip, so no stale text stays shown.
        header.setToolTipText(tip);
    }
}
