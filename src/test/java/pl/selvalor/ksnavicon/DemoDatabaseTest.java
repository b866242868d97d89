/*
 * Opens two databases through NaviconDbHelper, one with demo mode on and one under its own file
 * name, then compares their versions and their schemas. schema() reduces each to a sorted list of
 * lines.
 */
package pl.selvalor.ksnavicon;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import pl.selvalor.ksnaviconcommon.NaviconApplication;
import pl.selvalor.ksnaviconcommon.db.NaviconDbHelper;

/** The demo asset NaviconDbHelper copies must be the database its own onCreate makes, at its version. */
@RunWith(RobolectricTestRunner.class)
public class DemoDatabaseTest {

    @Test
    public void demoAssetHasTheSchemaAndVersionTheAppCreates() {
        Application app = RuntimeEnvironment.getApplication();
        // Demo mode is switched on before the first helper opens its database, so that this helper
        // is the one that serves the demo asset.
        NaviconApplication.getInstance().getPreferences().setDemoMode(true);

        SQLiteDatabase demo = new NaviconDbHelper(app).getReadableDatabase();
        SQLiteDatabase fresh = new NaviconDbHelper(app, false, "fresh.db").getReadableDatabase();

        assertEquals(fresh.getVersion(), demo.getVersion());
        assertEquals(schema(fresh), schema(demo));
    }

    private static List<String> schema(SQLiteDatabase db) {
        List<String> out = new ArrayList<>();
        // This reads the rows of sqlite_master except SQLite's own objects, sorted by type and
        // then name so that both lists line up whatever the creation order. The stored CREATE text
        // is compared exactly as written.
        try (Cursor c = db.rawQuery("SELECT type, name, sql FROM sqlite_master WHERE name NOT LIKE 'sqlite_%' ORDER BY type, name", null)) {
            while (c.moveToNext())
                out.add(c.getString(0) + " " + c.getString(1) + ": " + c.getString(2));
        }
        return out;
    }
}
