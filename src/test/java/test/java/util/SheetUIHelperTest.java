/*
 * Runs each static setup method of SheetUIHelper on the sheet from Sheet.getInstance(), then reads
 * the results back through the sheet's column model: fixed maximum widths for chosen columns, a
 * non-null renderer for every column, and header values equal to getColumnNames().
 */
package test.java.util;

import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumnModel;

import model.Sheet;

import org.junit.Assert;
import org.junit.Test;

import util.ui.SheetUIHelper;

public class SheetUIHelperTest {

	@Test
	public void testConfigureColumns() {
		final Sheet sheet = Sheet.getInstance();

		SheetUIHelper.configureColumns(sheet);

		// Test if selected columns have the correct maximum width
		Assert.assertEquals(45, sheet.getColumnModel().getColumn(0).getMaxWidth());
		// Only chosen indexes are checked; the sheet needs at least 24 columns, or getColumn(23)
		// throws.
		Assert.assertEquals(100, sheet.getColumnModel().getColumn(9).getMaxWidth());
		Assert.assertEquals(65, sheet.getColumnModel().getColumn(10).getMaxWidth());
		Assert.assertEquals(20, sheet.getColumnModel().getColumn(11).getMaxWidth());
		Assert.assertEquals(160, sheet.getColumnModel().getColumn(23).getMaxWidth());
	}

	@Test
	public void testInitializeCellRenderers() {
		final Sheet sheet = Sheet.getInstance();

		SheetUIHelper.initializeCellRenderers(sheet);

		// The bound comes from getColumnCount, so a sheet with no columns passes without any
		// check.
		for (int i = 0; i < sheet.getColumnCount(); i++) {
			Assert.assertNotNull(sheet.getColumnModel().getColumn(i).getCellRenderer());
		}
	}

	@Test
	public void testSetupHeaders() {
		final Sheet sheet = Sheet.getInstance();

		SheetUIHelper.setupHeaders(sheet);

		final JTableHeader header = sheet.getTableHeader();
		final TableColumnModel columnModel = header.getColumnModel();

		for (int i = 0; i < sheet.getColumnCount(); i++) {
			// Header values and names are matched by position and equals, so column order must
			// follow the names array.
			Assert.assertEquals(sheet.getColumnNames()[i], columnModel.getColumn(i).getHeaderValue());
		}
	}
}
