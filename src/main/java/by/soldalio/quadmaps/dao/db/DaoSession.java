/*
 * Builds one DAO per entity for a single session over the shared database. Each DAO gets its own
 * copy of the master's config with the chosen identity scope, so object caches are not shared
 * between sessions. Each DAO is then registered under its entity class so the session's generic
 * entity methods can find it.
 */
package by.soldalio.quadmaps.dao.db;

import android.database.sqlite.SQLiteDatabase;

import by.soldalio.quadmaps.dao.model.ChatMessagesBundle;
import by.soldalio.quadmaps.dao.model.CustomerLink;
import by.soldalio.quadmaps.dao.model.CustomerMessage;
import by.soldalio.quadmaps.dao.model.PlaceAddFormDB;
import by.soldalio.quadmaps.dao.model.PointPlace;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

/**
 * Holds one DAO per entity, sharing the session's identity scope.
 */
public class DaoSession extends AbstractDaoSession {

    private final PlaceAddFormDBDao placeAddFormDBDao;
    private final PointPlaceDao pointPlaceDao;
    private final CustomerLinkDao customerLinkDao;
    private final CustomerMessageDao customerMessageDao;
    private final ChatMessagesBundleDao chatMessagesBundleDao;

    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        placeAddFormDBDao = new PlaceAddFormDBDao(config(daoConfigMap, PlaceAddFormDBDao.class, type), this);
        pointPlaceDao = new PointPlaceDao(config(daoConfigMap, PointPlaceDao.class, type), this);
        customerLinkDao = new CustomerLinkDao(config(daoConfigMap, CustomerLinkDao.class, type), this);
        customerMessageDao = new CustomerMessageDao(config(daoConfigMap, CustomerMessageDao.class, type), this);
        chatMessagesBundleDao = new ChatMessagesBundleDao(config(daoConfigMap, ChatMessagesBundleDao.class, type), this);

        // Keyed by entity class: a session call with a PointPlace, for example, is handled by
        // pointPlaceDao.
        registerDao(PlaceAddFormDB.class, placeAddFormDBDao);
        registerDao(PointPlace.class, pointPlaceDao);
        registerDao(CustomerLink.class, customerLinkDao);
        registerDao(CustomerMessage.class, customerMessageDao);
        registerDao(ChatMessagesBundle.class, chatMessagesBundleDao);
    }

    /**
     * Clones the master's config for daoClass, so initIdentityScope sets a scope on this session's
     * copy only and the master's map stays unchanged for later sessions.
     */
    private static DaoConfig config(Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap,
                                    Class<? extends AbstractDao<?, ?>> daoClass, IdentityScopeType type) {
        // get returns null for a class the master never registered, and clone then throws
        // NullPointerException; all five classes used here are registered in DaoMaster's
        // constructor.
        DaoConfig daoConfig = daoConfigMap.get(daoClass).clone();
        daoConfig.initIdentityScope(type);
        return daoConfig;
    }

    public PlaceAddFormDBDao getPlaceAddFormDBDao() {
        return placeAddFormDBDao;
    }

    public PointPlaceDao getPointPlaceDao() {
        return pointPlaceDao;
    }

    public CustomerLinkDao getCustomerLinkDao() {
        return customerLinkDao;
    }

    public CustomerMessageDao getCustomerMessageDao() {
        return customerMessageDao;
    }

    public ChatMessagesBundleDao getChatMessagesBundleDao() {
        return chatMessagesBundleDao;
    }
}
