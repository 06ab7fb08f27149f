/*
 * Fetches map points. getGeoPoints sends a GeoLocationNearSphere query with the stored security
 * token, parses the raw response stream as a GeoJSON FeatureCollection and returns its features.
 * addType sets the point type on a query before it is sent. handleServerError returns null here,
 * so there is no map-specific error mapping.
 */
package by.soldalio.quadmaps.services.net;

import android.content.Context;

import by.soldalio.quadmaps.model.Settings;
import by.soldalio.quadmaps.models.net.GeoLocationNearSphere;
import by.soldalio.quadmaps.models.net.ServerErrorInformation;
import by.soldalio.quadmaps.services.net.exception.ServerException;
import by.soldalio.quadmaps.services.net.rest.MapDataRestService;

import com.cocoahero.android.geojson.Feature;
import com.cocoahero.android.geojson.FeatureCollection;
import com.cocoahero.android.geojson.GeoJSON;

import java.io.InputStream;
import java.util.List;

public class MapService extends QueryService<MapDataRestService> {

    public MapService(Context context){
        super(context);
    }

    public void addType(GeoLocationNearSphere location, String type){
        if(location.getTypes() == null){
            location.setTypes(GeoPointType.PLACE.name());
        }

        location.setTypes(type);
    }

    public List<Feature> getGeoPoints(GeoLocationNearSphere location) throws Exception{
        InputStream body = mRestService.getMapData(Settings.getInstance().getSecurityToken(), location).getBody().in();
        // The cast assumes the top-level GeoJSON object is a FeatureCollection; any other GeoJSON
        // type throws ClassCastException here.
        FeatureCollection collection = (FeatureCollection) GeoJSON.parse(body);
        body.close();

        return collection.getFeatures();
    }


    @Override
    protected Class<MapDataRestService> getRestAPIClass() {
        return MapDataRestService.class;
    }

    @Override
    protected ServerException handleServerError(ServerErrorInformation serverErrorInfo) {
        return null;
    }

    /**
     * Type strings come from these names, for example GeoPointType.PLACE.name() gives "PLACE".
     */
    public static enum GeoPointType {
        CUSTOMER, PLACE, TRACK
    }
}
