/*
 * Single endpoint that posts a GeoLocationNearSphere body to /map/withinbox with the security
 * token and returns the raw Response.
 */
package by.soldalio.quadmaps.services.net.rest;

import by.soldalio.quadmaps.models.net.GeoLocationNearSphere;

import retrofit.client.Response;
import retrofit.http.Body;
import retrofit.http.Header;
import retrofit.http.POST;

public interface MapDataRestService {

    @POST("/map/withinbox")
    Response getMapData(@Header("X-AUTHORIZATION-TOKEN") String securityToken,
                        @Body GeoLocationNearSphere geoLocationNearSphere);

}
