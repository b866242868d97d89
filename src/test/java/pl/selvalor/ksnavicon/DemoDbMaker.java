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

import pl.selvalor.ksnaviconcommon.db.NaviconDbHelper;

/**
 * Writes src/main/assets/demo.db, the database NaviconDbHelper copies in demo mode. Run once with
 * {@code mvn -B -q test -Dtest=DemoDbMaker} and commit the file; its name matches no test pattern,
 * so {@code mvn test} leaves it out. The schema is made by the app's own NaviconDbHelper.onCreate
 * (version 12); the rows come from demo_seed.sql next to this class.
 */
@RunWith(RobolectricTestRunner.class)
public class DemoDbMaker {

    @Test
    public void make() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        NaviconDbHelper helper = new NaviconDbHelper(app, false, "demo-build.db");
        SQLiteDatabase db = helper.getWritableDatabase();
        String seed;
        try (InputStream in = DemoDbMaker.class.getResourceAsStream("demo_seed.sql")) {
            seed = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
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
        helper.close();

        File target = new File(System.getProperty("user.dir"), "src/main/assets/demo.db");
        target.getParentFile().mkdirs();
        Files.copy(app.getDatabasePath("demo-build.db").toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
        System.out.println("Wrote " + target);
    }
}
