/*
 * Generic CRUD wrapper over a greenDAO session: each subclass names its DAO in getDaoObject, and
 * every operation fetches that DAO from the stored session on each call. Keys are Long. save and
 * saveAll insert or replace by key, and saveAll ignores an empty list. Subclasses need a
 * constructor taking a DaoSession, since DaoServiceFactory builds them reflectively.
 */
package by.soldalio.quadmaps.services.db;

import by.soldalio.quadmaps.dao.db.DaoSession;

import de.greenrobot.dao.AbstractDao;

import java.util.List;

public abstract class BaseDBService<T> {

    private DaoSession mDaoSession;

    protected BaseDBService(DaoSession session) {
        this.mDaoSession = session;
    }

    protected abstract AbstractDao<T, Long> getDaoObject(DaoSession session);

    protected DaoSession getSession() {
        return mDaoSession;
    }

    public void save(T object) {
        getDaoObject(getSession()).insertOrReplace(object);
    }

    public void saveAll(List<T> objects) {
        if (objects.isEmpty()) return;
        getDaoObject(getSession()).insertOrReplaceInTx(objects);
    }

    public void delete(T object) {
        getDaoObject(getSession()).delete(object);
    }

    public void deleteAll(List<T> objects) {
        getDaoObject(getSession()).deleteInTx(objects);
    }

    public List<T> readAll() {
        return getDaoObject(getSession()).loadAll();
    }

    public T readById(long id) {
        return getDaoObject(getSession()).loadByRowId(id);
    }

    public void deleteAll() {
        getDaoObject(getSession()).deleteAll();
    }
}
