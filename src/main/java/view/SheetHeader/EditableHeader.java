package view.SheetHeader;

import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumnModel;

/**
 * Tabellenkopf des Abrechnungsblatts. Klicks auf die Spielerspalten wertet der
 * model.HeaderSelector aus, den das Sheet als MouseListener an diesem Header registriert.
 */
public class EditableHeader extends JTableHeader {
    private static final long serialVersionUID = 1L;

    public EditableHeader(TableColumnModel columnModel) {
        super(columnModel);
    }
}
