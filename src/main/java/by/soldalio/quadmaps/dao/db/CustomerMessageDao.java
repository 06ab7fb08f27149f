/*
 * Maps CustomerMessage objects to rows of CUSTOMER_MESSAGE for greenDAO, with fifteen columns from
 * _id to TRACK kept in the same order in Properties, createTable, bindValues and both readEntity
 * methods. Most fields are stored as they are. The coordinates go to REAL columns and the read
 * flag to INTEGER as 1 or 0. The Tracks object is turned into text by a TracksConverter on write
 * and parsed back on read. A null field becomes SQL NULL and comes back as null, and the _id key
 * is assigned by SQLite on insert and written back into the entity.
 */
package by.soldalio.quadmaps.dao.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import by.soldalio.quadmaps.dao.model.CustomerMessage;
import by.soldalio.quadmaps.models.net.Tracks;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "CUSTOMER_MESSAGE".
 */
public class CustomerMessageDao extends AbstractDao<CustomerMessage, Long> {

    /**
     * Has to match the quoted table name in the createTable and dropTable statements.
     */
    public static final String TABLENAME = "CUSTOMER_MESSAGE";

    /**
     * Properties of entity CustomerMessage.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 with the true flag marks the primary key, held in the _id column.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property ServerId = new Property(1, String.class, "serverId", false, "SERVER_ID");
        public final static Property UserId = new Property(2, String.class, "userId", false, "USER_ID");
        public final static Property PartnerId = new Property(3, String.class, "partnerId", false, "PARTNER_ID");
        public final static Property SenderId = new Property(4, String.class, "senderId", false, "SENDER_ID");
        public final static Property ReceiverId = new Property(5, String.class, "receiverId", false, "RECEIVER_ID");
        public final static Property CreateDate = new Property(6, Long.class, "createDate", false, "CREATE_DATE");
        /**
         * GpsLat and GpsLot are Double properties over REAL columns, so both bind with bindDouble
         * and read with getDouble.
         */
        public final static Property GpsLat = new Property(7, Double.class, "gpsLat", false, "GPS_LAT");
        public final static Property GpsLot = new Property(8, Double.class, "gpsLot", false, "GPS_LOT");
        public final static Property LocationName = new Property(9, String.class, "locationName", false, "LOCATION_NAME");
        public final static Property Message = new Property(10, String.class, "message", false, "MESSAGE");
        /**
         * A Boolean over an INTEGER column, stored as 1 or 0 and decoded with getShort != 0.
         */
        public final static Property Read = new Property(11, Boolean.class, "read", false, "READ");
        public final static Property TrackId = new Property(12, String.class, "trackId", false, "TRACK_ID");
        public final static Property Type = new Property(13, String.class, "type", false, "TYPE");
        /**
         * Declared with String.class because the column holds the converter's text form, while the
         * entity field is a Tracks object.
         */
        public final static Property Track = new Property(14, String.class, "track", false, "TRACK");
    }

    /**
     * A single converter per DAO, used on every write to TRACK and on every read of a non-NULL
     * TRACK.
     */
    private final CustomerMessage.TracksConverter trackConverter = new CustomerMessage.TracksConverter();

    public CustomerMessageDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists the statement does nothing when the table already exists, instead of
        // failing.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // _id INTEGER PRIMARY KEY aliases the SQLite rowid, so an insert with no bound id gets the
        // next row id.
        db.execSQL("CREATE TABLE " + constraint + "\"CUSTOMER_MESSAGE\" (" +
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"SERVER_ID\" TEXT," + // 1: serverId
                "\"USER_ID\" TEXT," + // 2: userId
                "\"PARTNER_ID\" TEXT," + // 3: partnerId
                "\"SENDER_ID\" TEXT," + // 4: senderId
                "\"RECEIVER_ID\" TEXT," + // 5: receiverId
                "\"CREATE_DATE\" INTEGER," + // 6: createDate
                "\"GPS_LAT\" REAL," + // 7: gpsLat
                "\"GPS_LOT\" REAL," + // 8: gpsLot
                "\"LOCATION_NAME\" TEXT," + // 9: locationName
                "\"MESSAGE\" TEXT," + // 10: message
                "\"READ\" INTEGER," + // 11: read
                "\"TRACK_ID\" TEXT," + // 12: trackId
                "\"TYPE\" TEXT," + // 13: type
                "\"TRACK\" TEXT);"); // 14: track
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // Without ifExists, dropping a missing table makes execSQL throw an SQLiteException.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"CUSTOMER_MESSAGE\"";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, CustomerMessage entity) {
        // The compiled statement is reused, so bindings are cleared first; a null field then
        // leaves its parameter unbound and its column becomes NULL, not the previous entity's
        // value.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            // Bind positions are ordinal + 1 because SQLite parameters start at 1: id binds at 1,
            // and track, ordinal 14, binds at 15.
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

        String partnerId = entity.getPartnerId();
        if (partnerId != null) {
            stmt.bindString(4, partnerId);
        }

        String senderId = entity.getSenderId();
        if (senderId != null) {
            stmt.bindString(5, senderId);
        }

        String receiverId = entity.getReceiverId();
        if (receiverId != null) {
            stmt.bindString(6, receiverId);
        }

        Long createDate = entity.getCreateDate();
        if (createDate != null) {
            stmt.bindLong(7, createDate);
        }

        Double gpsLat = entity.getGpsLat();
        if (gpsLat != null) {
            // The double is bound unchanged; a null coordinate leaves the column NULL, not 0.0.
            stmt.bindDouble(8, gpsLat);
        }

        Double gpsLot = entity.getGpsLot();
        if (gpsLot != null) {
            stmt.bindDouble(9, gpsLot);
        }

        String locationName = entity.getLocationName();
        if (locationName != null) {
            stmt.bindString(10, locationName);
        }

        String message = entity.getMessage();
        if (message != null) {
            stmt.bindString(11, message);
        }

        Boolean read = entity.getRead();
        if (read != null) {
            // true is stored as 1 and false as 0.
            stmt.bindLong(12, read ? 1L : 0L);
        }

        String trackId = entity.getTrackId();
        if (trackId != null) {
            stmt.bindString(13, trackId);
        }

        String type = entity.getType();
        if (type != null) {
            stmt.bindString(14, type);
        }

        Tracks track = entity.getTrack();
        if (track != null) {
            // The Tracks object is converted to text only when present, so the converter is never
            // given a null track.
            stmt.bindString(15, trackConverter.convertToDatabaseValue(track));
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns begin in the cursor, 0 for a plain query; the key
        // is at offset + 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public CustomerMessage readEntity(Cursor cursor, int offset) {
        // Every column is tested with isNull before reading, so NULL cells give null fields. The
        // TRACK text is parsed back into a Tracks object only when the column is not NULL.
        CustomerMessage entity = new CustomerMessage(
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // serverId
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // userId
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // partnerId
                cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // senderId
                cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // receiverId
                cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6), // createDate
                cursor.isNull(offset + 7) ? null : cursor.getDouble(offset + 7), // gpsLat
                cursor.isNull(offset + 8) ? null : cursor.getDouble(offset + 8), // gpsLot
                cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // locationName
                cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // message
                cursor.isNull(offset + 11) ? null : cursor.getShort(offset + 11) != 0, // read
                cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // trackId
                cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // type
                cursor.isNull(offset + 14) ? null : trackConverter.convertToEntityProperty(cursor.getString(offset + 14)) // track
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, CustomerMessage entity, int offset) {
        // Refills an existing entity from the cursor in the same column order as the constructor
        // call above, setting a field to null wherever its column is NULL.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setServerId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setUserId(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setPartnerId(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setSenderId(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setReceiverId(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setCreateDate(cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6));
        entity.setGpsLat(cursor.isNull(offset + 7) ? null : cursor.getDouble(offset + 7));
        entity.setGpsLot(cursor.isNull(offset + 8) ? null : cursor.getDouble(offset + 8));
        entity.setLocationName(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setMessage(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        // A stored 1 gives true and 0 gives false; any other nonzero number also reads as true.
        entity.setRead(cursor.isNull(offset + 11) ? null : cursor.getShort(offset + 11) != 0);
        entity.setTrackId(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setType(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        // As in the constructor path, a NULL TRACK sets the field to null without calling the
        // converter.
        entity.setTrack(cursor.isNull(offset + 14) ? null : trackConverter.convertToEntityProperty(cursor.getString(offset + 14)));
    }

    @Override
    protected Long updateKeyAfterInsert(CustomerMessage entity, long rowId) {
        // rowId is the id SQLite gave the new row; storing it lets later updates and deletes find
        // the row by key.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(CustomerMessage entity) {
        // A null entity yields a null key instead of an exception.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    protected boolean isEntityUpdateable() {
        // Returning true lets greenDAO update this entity's fields in place, as the second
        // readEntity does.
        return true;
    }
}
