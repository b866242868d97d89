package pl.selvalor.ksnavicon;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import pl.selvalor.ksnaviconcommon.NaviconApplication;

/**
 * Writes src/main/assets/demo.db, the database NaviconDbHelper copies in demo mode. Run once with
 * {@code mvn -B -q test -Dtest=DemoDbMaker} and commit the file; its name matches no test pattern,
 * so {@code mvn test} leaves it out. The app itself makes it: from its start, a login to the
 * stand-in server and the first sync fill a new database (schema version 14 from
 * NaviconDbHelper.onCreate); demo_seed.sql next to this class then turns the synced account into
 * the demo account and adds an order.
 */
@RunWith(RobolectricTestRunner.class)
public class DemoDbMaker extends AppTestBase {

    @Test
    public void make() throws Exception {
        openMenuOnline();
        String seed;
        try (InputStream in = DemoDbMaker.class.getResourceAsStream("demo_seed.sql")) {
            seed = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        SQLiteDatabase db = NaviconApplication.getInstance().getDatabaseHelper().getWritableDatabase();
        db.beginTransaction();
        try {
            for (String statement : seed.split(";\\s*\\n")) {
                String sql = statement.replaceAll("(?m)^--.*$", "").trim();
                if (!sql.isEmpty())
                    db.execSQL(sql);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        // small pages keep the asset small: most of the 59 tables and their indexes hold no rows
        db.execSQL("PRAGMA page_size = 1024");
        db.execSQL("VACUUM");
        NaviconApplication.getInstance().resetDbHelper();

        Application app = RuntimeEnvironment.getApplication();
        File target = new File(System.getProperty("user.dir"), "src/main/assets/demo.db");
        target.getParentFile().mkdirs();
        Files.copy(app.getDatabasePath("navicon.db").toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
        System.out.println("Wrote " + target + " (" + target.length() + " bytes)");
    }
}
