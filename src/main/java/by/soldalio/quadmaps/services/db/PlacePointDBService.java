/*
 * Keeps the current user's map points in a local table in step with GeoJSON features from a
 * server, and records visit state for each point. readAll narrows the base class's rows to those
 * whose user id equals the one in Settings, and every other method works on that filtered list,
 * matching points by server id. The visit and counter updates change a point by deleting its row
 * and then saving the modified object. savePointDb builds a merged list with initList, which turns
 * each feature into a point through initPointPlace. initList then uses equalCoordinate and
 * isNewServerId to decide whether the point replaces an existing one, is appended, or is dropped.
 */
package by.soldalio.quadmaps.services.db;

import android.content.Context;
import android.util.Log;

import by.soldalio.quadmaps.dao.db.DaoSession;
import by.soldalio.quadmaps.dao.model.PointPlace;
import by.soldalio.quadmaps.model.Settings;

import com.cocoahero.android.geojson.Feature;

import de.greenrobot.dao.AbstractDao;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PlacePointDBService extends BaseDBService<PointPlace> {

    /**
     * Measured in seconds, because updateVisitedTime compares it against epoch seconds.
     */
    public static final long THIRTY_MINUTES = 1800;

    /**
     * JSON property keys read from each feature's properties, plus PLACE, the only type value
     * savePointDb accepts.
     */
    public static final String DESCRIPTION = "description";
    public static final String COORDINATES = "coordinates";

    public static final String PLACE = "PLACE";

    public static final String VISIT = "visited";
    public static final String ID = "id";
    public static final String TYPE = "type";
    public static final String CREATE_BY_MY = "createdByMe";

    /**
     * visitedPoint stores this value, and deVisitedPoint stores its negation.
     */
    public static final boolean VISITED = true;

    protected PlacePointDBService(DaoSession daoSession) {
        super(daoSession);
    }

    @Override
    protected AbstractDao<PointPlace, Long> getDaoObject(DaoSession daoSession) {
        return daoSession.getPointPlaceDao();
    }

    @Override
    public List<PointPlace> readAll() {
        String currentUser = Settings.getInstance().getCurrentUserId();
        List<PointPlace> placeList = super.readAll();
        List<PointPlace> places = new ArrayList<>();

        // With no current user id no row can be attributed to a user, so an empty list is returned
        // rather than every row.
        if (placeList == null || currentUser == null){
            return places;
        }

        if (placeList.isEmpty()){
            return places;
        }


        for (PointPlace p : placeList ) {
            // Rows without a user id are skipped instead of being passed to equals.
            if(p.getUserId() == null){
                continue;
            }
            if (p.getUserId().equals(currentUser)){
                places.add(p);
            }
        }

        return places;
    }

    public void visitedPoint(String id) {
        List<PointPlace> placeList = readAll();
        for (PointPlace point: placeList) {
            if (point.getServerId().equals(id)) {
                // The row is deleted before the flag is changed, and the same object is then saved
                // again.
                super.delete(point);
                point.setVisited(VISITED);
                super.save(point);
            }
        }
    }

    public void deleteId(String id) {
        List<PointPlace> placeList = readAll();
        for (PointPlace point: placeList) {
            if (point.getServerId().equals(id)) {
                super.delete(point);
            }
        }
    }

    public void deVisitedPoint(String id) {
        List<PointPlace> placeList = readAll();
        for (PointPlace point: placeList) {
            if (point.getServerId().equals(id)) {
                super.delete(point);
                point.setVisited(!VISITED);
                super.save(point);
            }
        }
    }



    public void updateVisitedTime(String id) {
        String userId = Settings.getInstance().getCurrentUserId();
        // Milliseconds divided by 1000 give epoch seconds, the unit THIRTY_MINUTES uses.
        long time = new Date().getTime() / 1000;
        List<PointPlace> placeList = readAll();
        for (PointPlace point: placeList) {
            if (point.getServerId().equals(id) && point.getUserId().equals(userId)) {
                super.delete(point);
                // The stored time only moves forward once thirty minutes have passed. With 1000
                // stored and now 2900, 1000 + 1800 = 2800 < 2900, so it becomes 2900; with now
                // 2700, it stays 1000. A point built by initPointPlace holds 0, so the first call
                // sets it.
                if (point.getVisitedTime() == null) {
                    point.setVisitedTime(time);
                } else if (point.getVisitedTime() + THIRTY_MINUTES < time) {
                    point.setVisitedTime(time);
                }
                super.save(point);
            }
        }
    }

    public void addClickCancel(String id, Context context) {
        String userId = Settings.getInstance().getCurrentUserId();
        List<PointPlace> placeList = readAll();
        for (PointPlace point: placeList) {
            if (point.getServerId().equals(id) && point.getUserId().equals(userId)) {
                super.delete(point);
                point.setClickCancel(point.getClickCancel() + 1);
            }
            super.save(point);
        }
    }


    /**
     * Replaces the current user's stored places with a merge of the existing ones and the incoming
     * features; other users' rows are kept. Only the first feature's type is checked, and the rest
     * are assumed to be PLACE as well. An empty list changes nothing. A JSON error is logged, and
     * as the merge comes before any row is deleted, the table is then left as it was.
     */
    public void savePointDb(List<Feature> featureList) {

        if (featureList.isEmpty()){
            return;
        }
        // This id is stamped on every point built from the features, so those points appear in the
        // filtered readAll list.
        String userId = Settings.getInstance().getCurrentUserId();

        try {
            JSONObject jsonObject = featureList.get(0).getProperties();
            String type = jsonObject.getString(TYPE);

            if (!type.equals(PLACE)) {
                return;
            }
            List<PointPlace> placeList = readAll();
            // The merged list is built before the current user's rows are deleted, so existing
            // points survive in memory and are saved back afterwards.
            initList(userId, placeList, featureList);
            super.deleteAll(readAll());
            super.saveAll(placeList);

        } catch (JSONException e) {
            Log.e(PlacePointDBService.class.getSimpleName(), e.getMessage(), e);
        }
    }

    private void initList(String userId, List<PointPlace> placeList, List<Feature> featureList) throws JSONException {

        for (Feature feature : featureList) {
            PointPlace pointPlace = initPointPlace(feature, userId);

            // The merge rules run per feature, and an empty list simply takes the new point.
            if (placeList.isEmpty()) {
                placeList.add(pointPlace);
            } else {
                // If the current user does not yet hold this server id, a point at exactly the
                // same coordinates is replaced; otherwise the feature is appended. For example, a
                // list with id "a" at (1,2) and a feature with id "b" at (1,2) ends up holding
                // only "b".
                if (isNewServerId(placeList, pointPlace)) {

                    int indexList = equalCoordinate(placeList, pointPlace);
                    if (indexList != -1) { // same coordinates: replace the existing point
                        placeList.set(indexList, pointPlace);
                    } else {
                        placeList.add(pointPlace);
                    }
                } else {
                    // If the server id is already present, the feature only replaces a point with
                    // matching coordinates, which may differ from the point holding that id. With
                    // no coordinate match the feature is dropped and the stored point is kept.
                    int index = equalCoordinate(placeList, pointPlace);
                    if (index != -1) { // same coordinates: replace the existing point
                        placeList.set(index, pointPlace);
                    }
                }
            }
        }
    }

    private PointPlace initPointPlace(Feature feature, String userId) throws JSONException {
        PointPlace pointPlace = new PointPlace();
        // GeoJSON orders coordinates as [longitude, latitude], so index 1 is latitude and index 0
        // is longitude.
        double lat = (Double) feature.getGeometry().toJSON().getJSONArray(COORDINATES).get(1);
        double lon = (Double) feature.getGeometry().toJSON().getJSONArray(COORDINATES).get(0);

        String description = feature.getProperties().getString(DESCRIPTION);
        String id = feature.getProperties().getString(ID);

        boolean visited = feature.getProperties().getBoolean(VISIT);
        boolean createByMy = feature.getProperties().getBoolean(CREATE_BY_MY);

        pointPlace.setGpsLat(lat);
        pointPlace.setGpsLot(lon);
        pointPlace.setName(description);
        pointPlace.setServerId(id);
        pointPlace.setVisited(visited);
        pointPlace.setCreateByMy(createByMy);
        pointPlace.setUserId(userId);
        // Visit time and cancel count start at zero for every incoming feature, so replacing a
        // stored point resets both.
        pointPlace.setVisitedTime(0L);
        pointPlace.setClickCancel(0);

        return pointPlace;
    }

    private int equalCoordinate(List<PointPlace> placeList, PointPlace pointPlace) {
        for (PointPlace place : placeList) {
            // Coordinates must match exactly through equals, with no tolerance, and the user ids
            // must also be equal.
            if (place.getGpsLat().equals(pointPlace.getGpsLat()) && place.getGpsLot().equals(pointPlace.getGpsLot())
                    && (place.getUserId().equals(pointPlace.getUserId()))) {
                return placeList.indexOf(place);
            }
        }
        return -1;
    }

    private boolean isNewServerId(List<PointPlace> placeList, PointPlace pointPlace) {
        // Compares against the Settings user id rather than the point's own, though initList
        // stamps the same id on both.
        String userId = Settings.getInstance().getCurrentUserId();
        for (PointPlace place : placeList) {
            if (place.getServerId().equals(pointPlace.getServerId()) && place.getUserId().equals(userId)) {
                return false;
            }
        }
        return true;
    }


}
