package pl.selvalor.ksnaviconcommon.db;

import android.database.Cursor;

import pl.selvalor.ksandroidcommon.helper.DbHelper;

/**
 * One column of a table as described by a row of PRAGMA table_info.
 */
public class DBColumnInfo {
    private final String name;

    public DBColumnInfo(Cursor cursor) {
        name = DbHelper.getString(cursor, "name");
    }

    public String getName() {
        return name;
    }
}
