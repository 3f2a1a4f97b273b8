/*
 * Maps Groups objects to rows of the GROUPS table, with four text columns keyed by GROUPS_ID.
 * Properties ordinals, bind indexes and cursor offsets share one order. The static bind helper
 * here is also used by FriendDao for its optional strings.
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
 * DAO for table "GROUPS".
 */
public class GroupsDao extends AbstractDao<Groups, String> {

    public static final String TABLENAME = "GROUPS";

    public static class Properties {
        public final static Property GroupsId = new Property(0, String.class, "groupsId", true, "GROUPS_ID");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
        public final static Property PortraitUri = new Property(2, String.class, "portraitUri", false, "PORTRAIT_URI");
        public final static Property Role = new Property(3, String.class, "role", false, "ROLE");
    }

    public GroupsDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"GROUPS\" (" +
                "\"GROUPS_ID\" TEXT PRIMARY KEY NOT NULL ," +
                "\"NAME\" TEXT," +
                "\"PORTRAIT_URI\" TEXT," +
                "\"ROLE\" TEXT);");
    }

    public static void dropTable(Database db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"GROUPS\"");
    }

    /**
     * Binds only non-null values. A skipped index stays NULL because bindValues clears all
     * bindings first. The method is package-private so that FriendDao can call it.
     */
    static void bind(DatabaseStatement stmt, int index, String value) {
        if (value != null) {
            stmt.bindString(index, value);
        }
    }

    @Override
    protected void bindValues(DatabaseStatement stmt, Groups entity) {
        stmt.clearBindings();
        // GROUPS_ID is the NOT NULL primary key, so groupsId must be set before an insert.
        stmt.bindString(1, entity.groupsId);
        bind(stmt, 2, entity.name);
        bind(stmt, 3, entity.portraitUri);
        bind(stmt, 4, entity.role);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, Groups entity) {
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    protected String readKey(Cursor cursor, int offset) {
        return cursor.getString(offset);
    }

    @Override
    protected Groups readEntity(Cursor cursor, int offset) {
        // Offset holds GROUPS_ID and offset plus 3 holds ROLE, matching the ordinals in
        // Properties.
        return new Groups(cursor.getString(offset),
                cursor.getString(offset + 1),
                cursor.getString(offset + 2),
                cursor.getString(offset + 3));
    }

    @Override
    protected void readEntity(Cursor cursor, Groups entity, int offset) {
        // Copies the fields of a freshly read object into the given instance, so references held
        // elsewhere see the new values.
        Groups read = readEntity(cursor, offset);
        entity.groupsId = read.groupsId;
        entity.name = read.name;
        entity.portraitUri = read.portraitUri;
        entity.role = read.role;
    }

    @Override
    protected String updateKeyAfterInsert(Groups entity, long rowId) {
        // The key is the groupsId string, and the SQLite row id is not used.
        return entity.groupsId;
    }

    @Override
    protected String getKey(Groups entity) {
        return entity != null ? entity.groupsId : null;
    }

    @Override
    protected boolean hasKey(Groups entity) {
        // An entity without a groupsId counts as having no key yet.
        return entity.groupsId != null;
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }
}
