/*
 * Maps ChatMessagesBundle objects to rows of CHAT_MESSAGES_BUNDLE for greenDAO. The Properties
 * ordinals, the column order in createTable, the bind positions in bindValues and the cursor
 * offsets in both readEntity methods all follow one order from id to status, so adding or moving a
 * column means changing all four together. A null field is stored as SQL NULL and read back as
 * null. The _id key is assigned by SQLite on insert and copied into the entity by
 * updateKeyAfterInsert.
 */
package by.soldalio.quadmaps.dao.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import by.soldalio.quadmaps.dao.model.ChatMessagesBundle;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "CHAT_MESSAGES_BUNDLE".
 */
public class ChatMessagesBundleDao extends AbstractDao<ChatMessagesBundle, Long> {

    /**
     * Has to match the quoted table name in the createTable and dropTable statements.
     */
    public static final String TABLENAME = "CHAT_MESSAGES_BUNDLE";

    /**
     * Properties of entity ChatMessagesBundle.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 with the true flag marks the primary key; its column _id holds the SQLite row
         * id.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property UserId = new Property(1, String.class, "userId", false, "USER_ID");
        public final static Property ChatPartnerId = new Property(2, String.class, "chatPartnerId", false, "CHAT_PARTNER_ID");
        public final static Property UnreadCount = new Property(3, Integer.class, "unreadCount", false, "UNREAD_COUNT");
        public final static Property LastMessageText = new Property(4, String.class, "lastMessageText", false, "LAST_MESSAGE_TEXT");
        public final static Property CreationDate = new Property(5, Long.class, "creationDate", false, "CREATION_DATE");
        public final static Property Status = new Property(6, Long.class, "status", false, "STATUS");
    }

    public ChatMessagesBundleDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists the statement does nothing when the table already exists, so it can run
        // on every schema open.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // _id INTEGER PRIMARY KEY aliases the SQLite rowid, so an insert with no bound id gets the
        // next row id.
        db.execSQL("CREATE TABLE " + constraint + "\"CHAT_MESSAGES_BUNDLE\" (" +
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"USER_ID\" TEXT," + // 1: userId
                "\"CHAT_PARTNER_ID\" TEXT," + // 2: chatPartnerId
                "\"UNREAD_COUNT\" INTEGER," + // 3: unreadCount
                "\"LAST_MESSAGE_TEXT\" TEXT," + // 4: lastMessageText
                "\"CREATION_DATE\" INTEGER," + // 5: creationDate
                "\"STATUS\" INTEGER);"); // 6: status
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // Without ifExists, dropping a table that is not there makes execSQL throw an
        // SQLiteException.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"CHAT_MESSAGES_BUNDLE\"";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, ChatMessagesBundle entity) {
        // The compiled statement is reused across entities, so old bindings are cleared first. A
        // parameter left unbound because its field is null is then written as NULL instead of the
        // previous entity's value.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            // Bind positions are 1-based, one more than the property ordinal: id, ordinal 0, binds
            // at 1, and status, ordinal 6, binds at 7.
            stmt.bindLong(1, id);
        }

        String userId = entity.getUserId();
        if (userId != null) {
            stmt.bindString(2, userId);
        }

        String chatPartnerId = entity.getChatPartnerId();
        if (chatPartnerId != null) {
            stmt.bindString(3, chatPartnerId);
        }

        Integer unreadCount = entity.getUnreadCount();
        if (unreadCount != null) {
            // The Integer count widens to a long for the INTEGER column.
            stmt.bindLong(4, unreadCount);
        }

        String lastMessageText = entity.getLastMessageText();
        if (lastMessageText != null) {
            stmt.bindString(5, lastMessageText);
        }

        Long creationDate = entity.getCreationDate();
        if (creationDate != null) {
            stmt.bindLong(6, creationDate);
        }

        Long status = entity.getStatus();
        if (status != null) {
            stmt.bindLong(7, status);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor: 0 for a plain query, higher
        // when other columns come first. The key sits at offset + 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public ChatMessagesBundle readEntity(Cursor cursor, int offset) {
        // Each column is checked with isNull first, so a NULL cell becomes a null field rather
        // than 0 or an empty string.
        ChatMessagesBundle entity = new ChatMessagesBundle(
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // userId
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // chatPartnerId
                cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3), // unreadCount
                cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // lastMessageText
                cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5), // creationDate
                cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6) // status
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, ChatMessagesBundle entity, int offset) {
        // Fills an existing entity instead of making a new one, reading columns in the same order
        // as the constructor call above; a NULL column sets its field to null.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUserId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setChatPartnerId(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setUnreadCount(cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3));
        entity.setLastMessageText(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setCreationDate(cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5));
        entity.setStatus(cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6));
    }

    @Override
    protected Long updateKeyAfterInsert(ChatMessagesBundle entity, long rowId) {
        // rowId is the id SQLite gave the inserted row; storing it in the entity lets later
        // updates and deletes find that row by key.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(ChatMessagesBundle entity) {
        // A null entity has no key, so null is returned instead of throwing.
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
