/*
 * Maps PlaceAddFormDB objects to rows of one SQLite table and back. Properties, the CREATE TABLE
 * text, bindValues and both readEntity methods all use the same column order, from id at 0 to
 * locationText at 8. Adding or moving a column therefore means changing every one of them
 * together. The status column goes through PlaceStatusConverter in both directions, booleans are
 * stored as INTEGER 1 or 0, and the row id SQLite assigns is written back into the entity after
 * insert.
 */
package by.soldalio.quadmaps.dao.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import by.soldalio.quadmaps.dao.model.PlaceAddFormDB;
import by.soldalio.quadmaps.dao.model.PlaceAddFormDB.PlaceStatus;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "PLACE_ADD_FORM_DB".
 */
public class PlaceAddFormDBDao extends AbstractDao<PlaceAddFormDB, Long> {

    public static final String TABLENAME = "PLACE_ADD_FORM_DB";

    /**
     * Properties of entity PlaceAddFormDB.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The first argument is the column index, which must match the position in createTable and
         * the cursor offset in readEntity; only Id is marked as the primary key.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property UserId = new Property(1, String.class, "userId", false, "USER_ID");
        public final static Property Status = new Property(2, String.class, "status", false, "STATUS");
        public final static Property Description = new Property(3, String.class, "description", false, "DESCRIPTION");
        public final static Property Personal = new Property(4, Boolean.class, "personal", false, "PERSONAL");
        public final static Property GpsLat = new Property(5, Double.class, "gpsLat", false, "GPS_LAT");
        public final static Property GpsLon = new Property(6, Double.class, "gpsLon", false, "GPS_LON");
        public final static Property PhotoFileUri = new Property(7, String.class, "photoFileUri", false, "PHOTO_FILE_URI");
        public final static Property LocationText = new Property(8, String.class, "locationText", false, "LOCATION_TEXT");
    }

    /**
     * One converter instance serves both the writes in bindValues and the reads in readEntity.
     */
    private final PlaceAddFormDB.PlaceStatusConverter statusConverter = new PlaceAddFormDB.PlaceStatusConverter();

    public PlaceAddFormDBDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the call does nothing when the table already exists; with false it
        // fails in that case.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // _id is INTEGER PRIMARY KEY, so SQLite uses it as the row id and picks a value when none
        // is bound.
        db.execSQL("CREATE TABLE " + constraint + "\"PLACE_ADD_FORM_DB\" (" +
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"USER_ID\" TEXT," + // 1: userId
                "\"STATUS\" TEXT," + // 2: status
                "\"DESCRIPTION\" TEXT," + // 3: description
                "\"PERSONAL\" INTEGER," + // 4: personal
                "\"GPS_LAT\" REAL," + // 5: gpsLat
                "\"GPS_LON\" REAL," + // 6: gpsLon
                "\"PHOTO_FILE_URI\" TEXT," + // 7: photoFileUri
                "\"LOCATION_TEXT\" TEXT);"); // 8: locationText
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"PLACE_ADD_FORM_DB\"";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, PlaceAddFormDB entity) {
        // The statement is reused, so clearing comes first: a field that is null now but had a
        // value for the previous entity must go in as NULL, not as the old value.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            // Bind positions are 1-based, one above the Property index: id at index 0 binds at 1.
            // A null id is left unbound so SQLite assigns the next row id.
            stmt.bindLong(1, id);
        }

        String userId = entity.getUserId();
        if (userId != null) {
            stmt.bindString(2, userId);
        }

        PlaceStatus status = entity.getPlaceStatus();
        if (status != null) {
            // The status goes in as the string the converter returns for it.
            stmt.bindString(3, statusConverter.convertToDatabaseValue(status));
        }

        String description = entity.getDescription();
        if (description != null) {
            stmt.bindString(4, description);
        }

        Boolean personal = entity.getPersonal();
        if (personal != null) {
            // true binds 1 and false binds 0; readEntity turns any non-zero value back into true.
            stmt.bindLong(5, personal ? 1L : 0L);
        }

        Double gpsLat = entity.getGpsLat();
        if (gpsLat != null) {
            stmt.bindDouble(6, gpsLat);
        }

        Double gpsLon = entity.getGpsLon();
        if (gpsLon != null) {
            stmt.bindDouble(7, gpsLon);
        }

        String photoFileUri = entity.getPhotoFileUri();
        if (photoFileUri != null) {
            stmt.bindString(8, photoFileUri);
        }

        String locationText = entity.getLocationText();
        if (locationText != null) {
            stmt.bindString(9, locationText);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor row, so a query can place
        // other columns before them; the key is the first of them.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /** A null status column reads as SENT, through the converter. */
    @Override
    public PlaceAddFormDB readEntity(Cursor cursor, int offset) {
        // Reads each column at offset plus its Property index, and a NULL column gives null. The
        // exception is status, which goes to the converter with no null check. For personal, a
        // stored 1 reads as true and 0 as false.
        PlaceAddFormDB entity = new PlaceAddFormDB(
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // userId
                statusConverter.convertToEntityProperty(cursor.getString(offset + 2)), // status
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // description
                cursor.isNull(offset + 4) ? null : cursor.getShort(offset + 4) != 0, // personal
                cursor.isNull(offset + 5) ? null : cursor.getDouble(offset + 5), // gpsLat
                cursor.isNull(offset + 6) ? null : cursor.getDouble(offset + 6), // gpsLon
                cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // photoFileUri
                cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8) // locationText
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, PlaceAddFormDB entity, int offset) {
        // Fills an existing entity in place from the same columns, with the same null handling as
        // the constructor form; every field is overwritten.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUserId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setPlaceStatus(statusConverter.convertToEntityProperty(cursor.getString(offset + 2)));
        entity.setDescription(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setPersonal(cursor.isNull(offset + 4) ? null : cursor.getShort(offset + 4) != 0);
        entity.setGpsLat(cursor.isNull(offset + 5) ? null : cursor.getDouble(offset + 5));
        entity.setGpsLon(cursor.isNull(offset + 6) ? null : cursor.getDouble(offset + 6));
        entity.setPhotoFileUri(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setLocationText(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
    }

    @Override
    protected Long updateKeyAfterInsert(PlaceAddFormDB entity, long rowId) {
        // Receives the row id SQLite returned for the insert; for example, a first insert with a
        // null id into an empty table gets 1, and the entity's id becomes 1.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(PlaceAddFormDB entity) {
        // Returns null both for a null entity and for one not yet inserted.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    protected boolean isEntityUpdateable() {
        // true lets update calls rewrite existing rows of this table.
        return true;
    }
}
