package test.java.util;

import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Assert;
import org.junit.Test;

import util.TableToJson;

/**
 * The expected JSON shape is a "header" array of column names in order and a "rows" array of
 * objects keyed by column name.
 */
public class TableToJsonTest {

	@Test
	public void testTypicalConversion() {
		// Arrange: Create a simple JTable
		final String[] columnNames = { "Name", "Age", "Gender" };
		final Object[][] data = { { "Alice", 30, "Female" }, { "Bob", 25, "Male" }, };

		final JTable table = new JTable(data, columnNames);

		// Act: Convert the JTable to JSON
		final JSONObject json = TableToJson.convertTableToJson(table);

		// Assert: Verify the conversion
		final JSONArray header = json.getJSONArray("header");
		Assert.assertEquals(columnNames.length, header.length());
		for (int i = 0; i < columnNames.length; i++) {
			Assert.assertEquals(columnNames[i], header.getString(i));
		}

		final JSONArray rows = json.getJSONArray("rows");
		Assert.assertEquals(data.length, rows.length());

		for (int i = 0; i < data.length; i++) {
			final JSONObject rowObj = rows.getJSONObject(i);
			for (int j = 0; j < columnNames.length; j++) {
				// assertEquals on objects uses equals, so 30 must come back as an Integer; a Long
				// or a String would fail.
				Assert.assertEquals(data[i][j], rowObj.get(columnNames[j]));
			}
		}
	}

	@Test
	public void testEmptyTable() {
		// Arrange: Create an empty JTable with headers
		final String[] columnNames = { "ID", "Description" };
		// With no data, the header still comes from the column names, and "rows" must be present
		// but empty, since getJSONArray throws JSONException on a missing key.
		final Object[][] data = {};

		final JTable table = new JTable(data, columnNames);

		// Act: Convert the empty JTable to JSON
		final JSONObject json = TableToJson.convertTableToJson(table);

		// Assert: Verify the conversion
		final JSONArray header = json.getJSONArray("header");
		Assert.assertEquals(columnNames.length, header.length());
		for (int i = 0; i < columnNames.length; i++) {
			Assert.assertEquals(columnNames[i], header.getString(i));
		}

		final JSONArray rows = json.getJSONArray("rows");
		Assert.assertEquals(0, rows.length());
	}

	@Test
	public void testNullValues() {
		// Arrange: Create a JTable with null values
		final String[] columnNames = { "ID", "Value" };
		final Object[][] data = {
				{ 1, "Available" },
				{ 2, null }
		};

		final JTable table = new JTable(data, columnNames);

		// Act: Convert the JTable with null values to JSON
		final JSONObject json = TableToJson.convertTableToJson(table);

		// Assert: Verify the conversion
		final JSONArray rows = json.getJSONArray("rows");
		final JSONObject row0 = rows.getJSONObject(0);
		// get throws on a missing key, and org.json's put with a null value removes the key, so
		// the converter must store JSONObject.NULL for null cells.
		final JSONObject row1 = rows.getJSONObject(1);

		// Verify that non-null values are correctly converted
		Assert.assertEquals(1, row0.get("ID"));
		Assert.assertEquals("Available", row0.get("Value"));

		// Null cells are expected as JSONObject.NULL
		Assert.assertEquals(JSONObject.NULL, row1.get("Value"));
	}

	/**
	 * No null guard is expected; a converter that returned an empty object for null would fail
	 * this test.
	 */
	@Test(expected = NullPointerException.class)
	public void testNullTable() {
		// Act: Attempt to convert a null JTable reference
		TableToJson.convertTableToJson(null);
	}

	@Test
	public void testCustomTableModel() {
		// Arrange: Create a custom TableModel with dynamic data
		final String[] columnNames = { "Column1", "Column2" };
		// The model starts with zero rows and gets rows added afterwards, so the conversion must
		// read rows from the table at call time.
		final DefaultTableModel model = new DefaultTableModel(columnNames, 0);
		model.addRow(new Object[] { "Data1", 100 });
		model.addRow(new Object[] { "Data2", 200 });

		final JTable table = new JTable(model);

		// Act: Convert the JTable with custom model to JSON
		final JSONObject json = TableToJson.convertTableToJson(table);

		// Assert: Verify the conversion
		final JSONArray header = json.getJSONArray("header");
		Assert.assertEquals(columnNames.length, header.length());

		final JSONArray rows = json.getJSONArray("rows");
		Assert.assertEquals(2, rows.length());
	}
}
