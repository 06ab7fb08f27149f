package by.soldalio.quadmaps.tasks;

import android.content.Context;
import android.graphics.RectF;

import by.soldalio.quadmaps.models.net.GeoLocationNearSphere;
import by.soldalio.quadmaps.services.db.DaoServiceFactory;
import by.soldalio.quadmaps.services.db.PlacePointDBService;
import by.soldalio.quadmaps.services.net.MapService;

import com.cocoahero.android.geojson.Feature;

import java.util.ArrayList;
import java.util.List;

public class UpdateMapDataTask extends BaseTask<UpdateMapDataTask.UpdateMapDataRequest, Void, List<Feature>> {

    /**
     * Upper bound on features passed back to the map after thinning.
     */
    public static final int MAX_OBJECTS = 5000;

    public UpdateMapDataTask(Context context, OnCallbackHandler<List<Feature>> callbackHandler) {
        super(context, callbackHandler);
    }

    @Override
    protected List<Feature> doExecute(UpdateMapDataRequest... params) throws Exception {
        MapService mapService = new MapService(mContext);
        GeoLocationNearSphere geoLocationNearSphere = new GeoLocationNearSphere();
        geoLocationNearSphere.setBounds(params[0].getBounds());
        // getType calls name() on the point type, so a request with no type throws here.
        geoLocationNearSphere.setTypes(params[0].getType());
        List<Feature> geoPoints = mapService.getGeoPoints(geoLocationNearSphere);

        //TODO сохранять PointOfInterest в базу и если не обновление то представлять пользователю список точек
        //из базы.
        final PlacePointDBService dbService = DaoServiceFactory.getInstance().getService(PlacePointDBService.class);
        // Every fetched point is stored before thinning, so the database keeps the full set.
        dbService.savePointDb(geoPoints);

        return processObjects(geoPoints);
    }

    protected List<Feature> processObjects(List<Feature> geoPoints) {
        // The capacity is only a hint; the step below keeps the result within MAX_OBJECTS.
        List<Feature> result = new ArrayList<>(Math.min(geoPoints.size(), MAX_OBJECTS));
        // Step size for even sampling, rounded up so the cap holds; 12000 points gives j=3 and 4000
        // kept, 9999 points gives j=2 and 5000 kept.
        int j = Math.max(1, (geoPoints.size() + MAX_OBJECTS - 1) / MAX_OBJECTS);
        for (int i = 0; i < geoPoints.size(); i += j) {
            result.add(geoPoints.get(i));
        }
        return result;
    }

    /**
     * Map bounds and point type for one update request.
     */
    public static class UpdateMapDataRequest {

        private RectF mBounds;

        private MapService.GeoPointType mGeoPointType;

        public RectF getBounds() {
            return mBounds;
        }

        public void setBounds(RectF bounds) {
            mBounds = bounds;
        }

        public MapService.GeoPointType getGeoPointType() {
            return mGeoPointType;
        }

        public void setGeoPointType(MapService.GeoPointType geoPointType) {
            mGeoPointType = geoPointType;
        }

        /**
         * Throws if no point type was set.
         */
        public String getType(){
            return mGeoPointType.name();
        }

    }

}
