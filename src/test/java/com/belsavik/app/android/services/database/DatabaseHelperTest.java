/*
 * Creates a table with primary key "_id" and text column "d", inserts two rows that each name only
 * one column, and reads them back ordered by "_id" to check that each value comes back whole.
 */
package com.belsavik.app.android.services.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.belsavik.core.platform.database.RowSet;
import com.belsavik.core.platform.database.TableDefinition;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DatabaseHelperTest {

    @Test
    public void queryKeepsEachRowsValuesWhole() throws Exception {
        DatabaseHelper database = new DatabaseHelper(RuntimeEnvironment.getApplication(), "metrics");
        new TableDefinition("list").primaryKey("_id").textColumn("d").create(database);
        // the first row has no "d", and an id past the 32-bit range
        database.insert("list", new String[] {"_id"}, new String[] {"5000000000"});
        // This row gives no "_id"; the test expects it to sort after 5000000000 under "_id ASC".
        database.insert("list", new String[] {"d"}, new String[] {"later"});

        RowSet rows = database.query("list", "_id ASC");
        assertEquals("5000000000", rows.getString(0, "_id"));
        // An unset column reads as null rather than as an empty string.
        assertNull(rows.getString(0, "d"));
        assertEquals("later", rows.getString(1, "d"));
        database.close();
    }
}
