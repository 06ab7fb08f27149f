/*
 * Process-wide holder of one greenDAO session and one instance per DB service class. init opens a
 * writable database named after the app's package and creates the session. getService must come
 * after init; it builds each service once, by reflection, through its DaoSession constructor, and
 * then returns the cached instance.
 */
package by.soldalio.quadmaps.services.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import by.soldalio.quadmaps.dao.db.DaoMaster;
import by.soldalio.quadmaps.dao.db.DaoSession;

import java.lang.reflect.Constructor;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DaoServiceFactory {

    private static DaoServiceFactory instance;

    private Map<Class<? extends BaseDBService>, Object> mServices = new ConcurrentHashMap<>();

    private DaoMaster.DevOpenHelper mHelper;

    private DaoSession mDaoSession;

    private DaoServiceFactory() {
    }

    public static DaoServiceFactory getInstance() {
        if (instance == null) {
            synchronized (DaoServiceFactory.class) {
                if (instance == null) {
                    instance = new DaoServiceFactory();
                }
            }
        }
        return instance;
    }

    public void init(Context ctx) {
        mHelper = new DaoMaster.DevOpenHelper(ctx, ctx.getPackageName(), null);
        SQLiteDatabase db = mHelper.getWritableDatabase();
        mDaoSession = new DaoMaster(db).newSession();
    }

    public void destroy() {
        // Closes the helper but keeps mDaoSession, so getService still passes its check
        // afterwards.
        mHelper.close();
    }

    public synchronized <T extends BaseDBService> T getService(Class<T> serviceClass) {
        if (mDaoSession == null) {
            throw new IllegalStateException("Before use you need call init() method");
        }

        if (!mServices.containsKey(serviceClass)) {
            try {
                Constructor<T> constructor = serviceClass.getDeclaredConstructor(DaoSession.class);
                constructor.setAccessible(true);
                // setAccessible lets the protected constructors of the services be called from
                // here.
                T service = constructor.newInstance(mDaoSession);
                mServices.put(serviceClass, service);
            } catch (Exception e) {
                // A failed construction is only logged; nothing is cached and the call returns
                // null.
                Log.e(DaoServiceFactory.class.getSimpleName(), e.getMessage(), e);
            }
        }
        return (T) mServices.get(serviceClass);
    }
}
