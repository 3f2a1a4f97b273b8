/*
 * Maps Friend objects to rows of the FRIEND table. The static methods create and drop the table,
 * bindValues writes a Friend's six fields into a statement, and the readEntity methods build or
 * refresh a Friend from a cursor row. Properties ordinals, bind indexes and cursor offsets all
 * follow one column order, so a change must be made in all three places.
 */
package io.rong.app.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "FRIEND".
 */
public class FriendDao extends AbstractDao<Friend, String> {

    public static final String TABLENAME = "FRIEND";

    public static class Properties {
        /**
         * Ordinal 0 marks the primary key. The key type is this text userId, not a row id.
         */
        public final static Property UserId = new Property(0, String.class, "userId", true, "USER_ID");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
        public final static Property PortraitUri = new Property(2, String.class, "portraitUri", false, "PORTRAIT_URI");
        public final static Property DisplayName = new Property(3, String.class, "displayName", false, "DISPLAY_NAME");
        public final static Property Status = new Property(4, String.class, "status", false, "STATUS");
        public final static Property Timestamp = new Property(5, Long.class, "timestamp", false, "TIMESTAMP");
    }

    public FriendDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"FRIEND\" (" +
                "\"USER_ID\" TEXT PRIMARY KEY NOT NULL ," +
                "\"NAME\" TEXT," +
                "\"PORTRAIT_URI\" TEXT," +
                "\"DISPLAY_NAME\" TEXT," +
                "\"STATUS\" TEXT," +
                "\"TIMESTAMP\" INTEGER);");
    }

    public static void dropTable(Database db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"FRIEND\"");
    }

    @Override
    protected void bindValues(DatabaseStatement stmt, Friend entity) {
        // Bindings are cleared first so that a null field left unbound becomes NULL instead of
        // keeping the previous entity's value.
        stmt.clearBindings();
        // USER_ID is NOT NULL, so a Friend needs a userId before it is stored.
        stmt.bindString(1, entity.userId);
        // The shared helper binds only non-null strings.
        GroupsDao.bind(stmt, 2, entity.name);
        GroupsDao.bind(stmt, 3, entity.portraitUri);
        GroupsDao.bind(stmt, 4, entity.displayName);
        GroupsDao.bind(stmt, 5, entity.status);
        // The timestamp is bound inline because the helper accepts only strings.
        if (entity.timestamp != null) {
            stmt.bindLong(6, entity.timestamp);
        }
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, Friend entity) {
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    protected String readKey(Cursor cursor, int offset) {
        return cursor.getString(offset);
    }

    @Override
    protected Friend readEntity(Cursor cursor, int offset) {
        // Offset holds USER_ID and offset plus 5 holds TIMESTAMP. isNull is checked so that a NULL
        // timestamp gives a null Long instead of a number.
        return new Friend(cursor.getString(offset),
                cursor.getString(offset + 1),
                cursor.getString(offset + 2),
                cursor.getString(offset + 3),
                cursor.getString(offset + 4),
                cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5));
    }

    @Override
    protected void readEntity(Cursor cursor, Friend entity, int offset) {
        // Reads into a new Friend and copies each field across, so an instance that callers
        // already hold is refreshed in place.
        Friend read = readEntity(cursor, offset);
        entity.userId = read.userId;
        entity.name = read.name;
        entity.portraitUri = read.portraitUri;
        entity.displayName = read.displayName;
        entity.status = read.status;
        entity.timestamp = read.timestamp;
    }

    @Override
    protected String updateKeyAfterInsert(Friend entity, long rowId) {
        // The key is the userId already on the entity, so the SQLite row id is ignored.
        return entity.userId;
    }

    @Override
    protected String getKey(Friend entity) {
        return entity != null ? entity.userId : null;
    }

    @Override
    protected boolean hasKey(Friend entity) {
        return entity.userId != null;
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }
}
