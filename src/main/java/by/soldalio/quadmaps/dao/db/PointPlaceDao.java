/*
 * Maps PointPlace objects to rows of POINT_PLACE and back, with ten columns from id at 0 to
 * clickCancel at 9. The Properties indices, the CREATE TABLE text, the bind positions and the
 * cursor offsets follow one order, so a column change must be made in all four. Nulls stay NULL in
 * both directions, the two booleans are stored as INTEGER 1 or 0, and the row id from an insert is
 * written back into the entity.
 */
package by.soldalio.quadmaps.dao.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import by.soldalio.quadmaps.dao.model.PointPlace;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "POINT_PLACE".
 */
public class PointPlaceDao extends AbstractDao<PointPlace, Long> {

    public static final String TABLENAME = "POINT_PLACE";

    /**
     * Properties of entity PointPlace.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each index equals the column's place in createTable and its offset in readEntity; Id
         * alone is the primary key.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property ServerId = new Property(1, String.class, "serverId", false, "SERVER_ID");
        public final static Property UserId = new Property(2, String.class, "userId", false, "USER_ID");
        public final static Property Name = new Property(3, String.class, "name", false, "NAME");
        public final static Property GpsLat = new Property(4, Double.class, "gpsLat", false, "GPS_LAT");
        public final static Property GpsLot = new Property(5, Double.class, "gpsLot", false, "GPS_LOT");
        public final static Property Visited = new Property(6, Boolean.class, "visited", false, "VISITED");
        public final static Property CreateByMy = new Property(7, Boolean.class, "createByMy", false, "CREATE_BY_MY");
        public final static Property VisitedTime = new Property(8, Long.class, "visitedTime", false, "VISITED_TIME");
        public final static Property ClickCancel = new Property(9, Integer.class, "clickCancel", false, "CLICK_CANCEL");
    }

    public PointPlaceDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // IF NOT EXISTS makes the call a no-op on an existing table; without it, an existing table
        // makes execSQL throw.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // VISITED_TIME and CLICK_CANCEL are INTEGER columns holding a Long and an Integer; VISITED
        // and CREATE_BY_MY hold the booleans as 1 or 0.
        db.execSQL("CREATE TABLE " + constraint + "\"POINT_PLACE\" (" +
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"SERVER_ID\" TEXT," + // 1: serverId
                "\"USER_ID\" TEXT," + // 2: userId
                "\"NAME\" TEXT," + // 3: name
                "\"GPS_LAT\" REAL," + // 4: gpsLat
                "\"GPS_LOT\" REAL," + // 5: gpsLot
                "\"VISITED\" INTEGER," + // 6: visited
                "\"CREATE_BY_MY\" INTEGER," + // 7: createByMy
                "\"VISITED_TIME\" INTEGER," + // 8: visitedTime
                "\"CLICK_CANCEL\" INTEGER);"); // 9: clickCancel
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"POINT_PLACE\"";
        // With ifExists false the drop throws when the table is absent.
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, PointPlace entity) {
        // Needed because the statement is reused between entities: without it, a null field here
        // would keep the value bound for the previous entity.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            // Positions run one above the Property index, 1 through 10; an unbound null id lets
            // SQLite choose the row id.
            stmt.bindLong(1, id);
        }

        String serverId = entity.getServerId();
        if (serverId != null) {
            stmt.bindString(2, serverId);
        }

        String userId = entity.getUserId();
        if (userId != null) {
            stmt.bindString(3, userId);
        }

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(4, name);
        }

        Double gpsLat = entity.getGpsLat();
        if (gpsLat != null) {
            stmt.bindDouble(5, gpsLat);
        }

        Double gpsLot = entity.getGpsLot();
        if (gpsLot != null) {
            stmt.bindDouble(6, gpsLot);
        }

        Boolean visited = entity.getVisited();
        if (visited != null) {
            // Example: visited true binds 1L. When read back, getShort gives 1, and != 0 yields
            // true.
            stmt.bindLong(7, visited ? 1L : 0L);
        }

        Boolean createByMy = entity.getCreateByMy();
        if (createByMy != null) {
            stmt.bindLong(8, createByMy ? 1L : 0L);
        }

        Long visitedTime = entity.getVisitedTime();
        if (visitedTime != null) {
            stmt.bindLong(9, visitedTime);
        }

        Integer clickCancel = entity.getClickCancel();
        if (clickCancel != null) {
            // clickCancel widens from int to long for binding; readEntity reads it back with
            // getInt.
            stmt.bindLong(10, clickCancel);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads the id at offset; a NULL there gives a null key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public PointPlace readEntity(Cursor cursor, int offset) {
        // Each column is read at offset plus its index. NULL gives null for every field, and for
        // the two booleans any non-zero value gives true.
        PointPlace entity = new PointPlace(
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // serverId
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // userId
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // name
                cursor.isNull(offset + 4) ? null : cursor.getDouble(offset + 4), // gpsLat
                cursor.isNull(offset + 5) ? null : cursor.getDouble(offset + 5), // gpsLot
                cursor.isNull(offset + 6) ? null : cursor.getShort(offset + 6) != 0, // visited
                cursor.isNull(offset + 7) ? null : cursor.getShort(offset + 7) != 0, // createByMy
                cursor.isNull(offset + 8) ? null : cursor.getLong(offset + 8), // visitedTime
                cursor.isNull(offset + 9) ? null : cursor.getInt(offset + 9) // clickCancel
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, PointPlace entity, int offset) {
        // Overwrites every field of the given entity from the cursor, for reloading an object
        // already in memory.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setServerId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setUserId(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setGpsLat(cursor.isNull(offset + 4) ? null : cursor.getDouble(offset + 4));
        entity.setGpsLot(cursor.isNull(offset + 5) ? null : cursor.getDouble(offset + 5));
        entity.setVisited(cursor.isNull(offset + 6) ? null : cursor.getShort(offset + 6) != 0);
        entity.setCreateByMy(cursor.isNull(offset + 7) ? null : cursor.getShort(offset + 7) != 0);
        entity.setVisitedTime(cursor.isNull(offset + 8) ? null : cursor.getLong(offset + 8));
        entity.setClickCancel(cursor.isNull(offset + 9) ? null : cursor.getInt(offset + 9));
    }

    @Override
    protected Long updateKeyAfterInsert(PointPlace entity, long rowId) {
        // Stores the row id SQLite returned so the entity can be updated or deleted by key
        // afterwards.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(PointPlace entity) {
        // A null entity or an unsaved one gives a null key.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    protected boolean isEntityUpdateable() {
        // Allows update calls for this table.
        return true;
    }
}
