/*
 * Maps CustomerLink objects to rows of CUSTOMER_LINK for greenDAO, with thirteen columns from _id
 * to LAST_ONLINE kept in one order across Properties, createTable, bindValues and both readEntity
 * methods. Text fields go to TEXT columns, and the three Boolean flags go to INTEGER columns as 1
 * or 0, as does lastOnline. A null field is stored as SQL NULL and read back as null, so each flag
 * has three states: true, false and unset. The _id key comes from SQLite on insert and is written
 * back into the entity.
 */
package by.soldalio.quadmaps.dao.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import by.soldalio.quadmaps.dao.model.CustomerLink;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "CUSTOMER_LINK".
 */
public class CustomerLinkDao extends AbstractDao<CustomerLink, Long> {

    /**
     * Must equal the quoted table name used in the DDL strings below.
     */
    public static final String TABLENAME = "CUSTOMER_LINK";

    /**
     * Properties of entity CustomerLink.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The only property flagged as primary key; readKey and getKey return its value.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property ServerId = new Property(1, String.class, "serverId", false, "SERVER_ID");
        public final static Property Name = new Property(2, String.class, "name", false, "NAME");
        public final static Property Surname = new Property(3, String.class, "surname", false, "SURNAME");
        public final static Property AvatarId = new Property(4, String.class, "avatarId", false, "AVATAR_ID");
        public final static Property Country = new Property(5, String.class, "country", false, "COUNTRY");
        public final static Property City = new Property(6, String.class, "city", false, "CITY");
        public final static Property StatusStr = new Property(7, String.class, "statusStr", false, "STATUS_STR");
        /**
         * Declared Boolean although its column is INTEGER; bindValues writes 1 or 0, and both
         * readEntity methods turn the stored number back into true or false.
         */
        public final static Property Invisible = new Property(8, Boolean.class, "invisible", false, "INVISIBLE");
        public final static Property Blocked = new Property(9, Boolean.class, "blocked", false, "BLOCKED");
        public final static Property Deleted = new Property(10, Boolean.class, "deleted", false, "DELETED");
        public final static Property QuadBikeName = new Property(11, String.class, "quadBikeName", false, "QUAD_BIKE_NAME");
        /**
         * Held as a Long in an INTEGER column, like the key.
         */
        public final static Property LastOnline = new Property(12, Long.class, "lastOnline", false, "LAST_ONLINE");
    }

    public CustomerLinkDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // IF NOT EXISTS turns a second create into a no-op instead of an SQLiteException.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // _id INTEGER PRIMARY KEY makes _id the rowid, so a row inserted without an id gets one
        // from SQLite.
        db.execSQL("CREATE TABLE " + constraint + "\"CUSTOMER_LINK\" (" +
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"SERVER_ID\" TEXT," + // 1: serverId
                "\"NAME\" TEXT," + // 2: name
                "\"SURNAME\" TEXT," + // 3: surname
                "\"AVATAR_ID\" TEXT," + // 4: avatarId
                "\"COUNTRY\" TEXT," + // 5: country
                "\"CITY\" TEXT," + // 6: city
                "\"STATUS_STR\" TEXT," + // 7: statusStr
                "\"INVISIBLE\" INTEGER," + // 8: invisible
                "\"BLOCKED\" INTEGER," + // 9: blocked
                "\"DELETED\" INTEGER," + // 10: deleted
                "\"QUAD_BIKE_NAME\" TEXT," + // 11: quadBikeName
                "\"LAST_ONLINE\" INTEGER);"); // 12: lastOnline
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // Dropping an absent table succeeds quietly only when ifExists is set; otherwise execSQL
        // throws.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"CUSTOMER_LINK\"";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, CustomerLink entity) {
        // Clearing first keeps a reused statement from carrying the previous entity's value into a
        // column whose field is now null.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            // Position is ordinal + 1 because SQLite parameters start at 1; lastOnline, ordinal
            // 12, binds at 13.
            stmt.bindLong(1, id);
        }

        String serverId = entity.getServerId();
        if (serverId != null) {
            stmt.bindString(2, serverId);
        }

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(3, name);
        }

        String surname = entity.getSurname();
        if (surname != null) {
            stmt.bindString(4, surname);
        }

        String avatarId = entity.getAvatarId();
        if (avatarId != null) {
            stmt.bindString(5, avatarId);
        }

        String country = entity.getCountry();
        if (country != null) {
            stmt.bindString(6, country);
        }

        String city = entity.getCity();
        if (city != null) {
            stmt.bindString(7, city);
        }

        String statusStr = entity.getStatusStr();
        if (statusStr != null) {
            stmt.bindString(8, statusStr);
        }

        Boolean invisible = entity.getInvisible();
        if (invisible != null) {
            // true is written as 1 and false as 0; a null flag leaves the parameter unbound, so
            // the column becomes NULL.
            stmt.bindLong(9, invisible ? 1L : 0L);
        }

        Boolean blocked = entity.getBlocked();
        if (blocked != null) {
            stmt.bindLong(10, blocked ? 1L : 0L);
        }

        Boolean deleted = entity.getDeleted();
        if (deleted != null) {
            stmt.bindLong(11, deleted ? 1L : 0L);
        }

        String quadBikeName = entity.getQuadBikeName();
        if (quadBikeName != null) {
            stmt.bindString(12, quadBikeName);
        }

        Long lastOnline = entity.getLastOnline();
        if (lastOnline != null) {
            stmt.bindLong(13, lastOnline);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset + 0 is this entity's _id column within a cursor that may hold other columns
        // before it.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public CustomerLink readEntity(Cursor cursor, int offset) {
        // Each column is tested with isNull before reading. The flag columns are read with
        // getShort != 0, so a stored 1 gives true, 0 gives false, and any other nonzero number
        // also counts as true.
        CustomerLink entity = new CustomerLink(
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // serverId
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // name
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // surname
                cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // avatarId
                cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // country
                cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // city
                cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // statusStr
                cursor.isNull(offset + 8) ? null : cursor.getShort(offset + 8) != 0, // invisible
                cursor.isNull(offset + 9) ? null : cursor.getShort(offset + 9) != 0, // blocked
                cursor.isNull(offset + 10) ? null : cursor.getShort(offset + 10) != 0, // deleted
                cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // quadBikeName
                cursor.isNull(offset + 12) ? null : cursor.getLong(offset + 12) // lastOnline
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, CustomerLink entity, int offset) {
        // Overwrites every field of the given entity, NULL columns included, so no value from
        // before the read survives.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setServerId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setSurname(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setAvatarId(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setCountry(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setCity(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setStatusStr(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        // Same flag decoding as the constructor path: NULL gives null, zero gives false, and any
        // other number gives true.
        entity.setInvisible(cursor.isNull(offset + 8) ? null : cursor.getShort(offset + 8) != 0);
        entity.setBlocked(cursor.isNull(offset + 9) ? null : cursor.getShort(offset + 9) != 0);
        entity.setDeleted(cursor.isNull(offset + 10) ? null : cursor.getShort(offset + 10) != 0);
        entity.setQuadBikeName(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setLastOnline(cursor.isNull(offset + 12) ? null : cursor.getLong(offset + 12));
    }

    @Override
    protected Long updateKeyAfterInsert(CustomerLink entity, long rowId) {
        // Copies the SQLite row id into the entity after insert, so the entity carries its key
        // from then on.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(CustomerLink entity) {
        // A null entity gives a null key rather than an exception.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    protected boolean isEntityUpdateable() {
        // Tells greenDAO that entities of this type may have their fields updated in place from a
        // row.
        return true;
    }
}
