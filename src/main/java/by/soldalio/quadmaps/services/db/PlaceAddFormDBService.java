/*
 * Queries and updates the locally stored place-add forms of the user whose id Settings holds.
 * getAllDirty and getAllDirtyCount select the same rows (status DIRTY or ERROR, plus the current
 * user id) as a list and as a count. setAllError loads that list and saves each row back as ERROR.
 * Each query calls Settings.restore() before it reads the user id, and deletePointPlace passes a
 * server id to PlacePointDBService instead of touching this table.
 */
package by.soldalio.quadmaps.services.db;

import android.content.Context;
import android.util.Log;

import by.soldalio.quadmaps.dao.db.DaoSession;
import by.soldalio.quadmaps.dao.db.PlaceAddFormDBDao;
import by.soldalio.quadmaps.dao.model.PlaceAddFormDB;
import by.soldalio.quadmaps.model.Settings;

import de.greenrobot.dao.AbstractDao;

import java.util.ArrayList;
import java.util.List;

public class PlaceAddFormDBService extends BaseDBService<PlaceAddFormDB> {
    protected PlaceAddFormDBService(DaoSession daoSession) {
        super(daoSession);
    }


    @Override
    protected AbstractDao<PlaceAddFormDB, Long> getDaoObject(DaoSession daoSession) {
        return daoSession.getPlaceAddFormDBDao();
    }



    public List<PlaceAddFormDB> getAllDirty(Context context){
        Settings settings = Settings.getInstance();
        settings.restore();
        AbstractDao<PlaceAddFormDB, Long> objectDao = getDaoObject(getSession());
        List<PlaceAddFormDB> placeAddFormDBList = new ArrayList<>();
        try {
            // The two status conditions are OR-ed and the user condition is AND-ed with that
            // group, so a row must match one of the statuses and the user id. Any query failure is
            // logged, and the empty list created above is returned instead.
            placeAddFormDBList = objectDao.queryBuilder().whereOr(PlaceAddFormDBDao.Properties.Status.eq(PlaceAddFormDB.PlaceStatus.DIRTY.name())
                    , PlaceAddFormDBDao.Properties.Status.eq(PlaceAddFormDB.PlaceStatus.ERROR.name())).where(PlaceAddFormDBDao.Properties.UserId.eq(settings.getCurrentUserId())).list();
        } catch (Exception e) {
            Log.e(PlaceAddFormDBService.class.getSimpleName() , e.getMessage() , e);
        }
        return placeAddFormDBList;
    }

    public void deletePointPlace(String id){
        PlacePointDBService service = DaoServiceFactory.getInstance().getService(PlacePointDBService.class);
        // Deletes only those points in the current user's list whose server id equals id; if none
        // match, nothing changes.
        service.deleteId(id);
    }


    public void setAllError(Context context){
        List<PlaceAddFormDB> placeAddFormDBList = getAllDirty(context);

        for (PlaceAddFormDB place: placeAddFormDBList) {
            // Rows already in ERROR are rewritten unchanged, so every pending row of the user ends
            // up marked as failed.
            place.setPlaceStatus(PlaceAddFormDB.PlaceStatus.ERROR);
            save(place);
        }
    }


    public long getAllDirtyCount(Context context){
        Settings settings = Settings.getInstance();
        settings.restore();
        AbstractDao<PlaceAddFormDB, Long> objectDao = getDaoObject(getSession());
        // Unlike getAllDirty, this method does not catch an exception here, so it reaches the
        // caller.
        return objectDao.queryBuilder().whereOr(PlaceAddFormDBDao.Properties.Status.eq(PlaceAddFormDB.PlaceStatus.DIRTY.name())
                , PlaceAddFormDBDao.Properties.Status.eq(PlaceAddFormDB.PlaceStatus.ERROR.name())).where(PlaceAddFormDBDao.Properties.UserId.eq(settings.getCurrentUserId())).count();
    }


    public List<PlaceAddFormDB> readAllByStatus(Context context, PlaceAddFormDB.PlaceStatus status){
        Settings settings = Settings.getInstance();
        settings.restore();
        // status must not be null, because its name() is the value compared with the stored
        // column.
        return  getDaoObject(getSession()).queryBuilder().where(PlaceAddFormDBDao.Properties.Status.eq(status.name())).where(PlaceAddFormDBDao.Properties.UserId.eq(settings.getCurrentUserId())).list();
    }

}
