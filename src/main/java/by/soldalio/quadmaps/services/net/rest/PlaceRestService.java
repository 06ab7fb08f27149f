/*
 * Retrofit declaration of the place endpoints: listing, reading, creating, editing and deleting
 * places, checking whether a place may be created at given coordinates, marking visits and
 * favorites, and looking up an address from coordinates. Each call carries the security token
 * header and returns the raw Response. Creation and editing each exist twice, once as a multipart
 * form with an image file part and once with a JSON form body.
 */
package by.soldalio.quadmaps.services.net.rest;

import by.soldalio.quadmaps.models.net.PlaceAddForm;
import by.soldalio.quadmaps.models.net.PlaceEditForm;
import by.soldalio.quadmaps.models.net.TableViewerPlace;
import by.soldalio.quadmaps.services.net.exception.ServerException;

import retrofit.client.Response;
import retrofit.http.Body;
import retrofit.http.DELETE;
import retrofit.http.GET;
import retrofit.http.Header;
import retrofit.http.Multipart;
import retrofit.http.POST;
import retrofit.http.PUT;
import retrofit.http.Part;
import retrofit.http.Path;
import retrofit.http.Query;
import retrofit.mime.TypedFile;

public interface PlaceRestService {

    /**
     * The TableViewerPlace body selects which places the table call returns.
     */
    @POST("/places/table")
    Response placeList(@Header("X-AUTHORIZATION-TOKEN") String securityToken,
                                       @Body TableViewerPlace tableViewerPlace) throws ServerException;
    /**
     * Place
     */

    @GET("/place/{id}")
    Response place(@Header("X-AUTHORIZATION-TOKEN") String securityToken,
                              @Path("id") String placeId) throws ServerException;

    /**
     * Coordinates go out as query parameters in declaration order; lat 53.9 and lng 27.5 give
     * ?lat=53.9&lng=27.5.
     */
    @GET("/place/create/allowed")
    Response getPlaceCreateAllowed(@Header("X-AUTHORIZATION-TOKEN") String securityToken,
                                 @Query("lat") double lat,
                                 @Query("lng") double lng) throws ServerException;

    /**
     * The lang string itself is the PUT body and passes through the adapter's converter; it is not
     * sent as a query parameter or a header.
     */
    @PUT("/place/{id}/visit")
    Response visitedPlace(@Header("X-AUTHORIZATION-TOKEN") String securityToken,
                          @Path("id") String placeId,
                          @Body String lang) throws ServerException;

    /**
     * Adding a favorite is a PUT to /place/{id}/tofavorites with a caller-built jsonData string as
     * body. Removal is the body-less DELETE on /place/{id}/favorite.
     */
    @PUT("/place/{id}/tofavorites")
    Response addFavorite(@Header("X-AUTHORIZATION-TOKEN") String securityToken,
                                 @Path("id") String placeId,
                                 @Body String jsonData) throws ServerException;

    /**
     * This JSON overload and the multipart one below both use PUT /place/{id}. Java tells them
     * apart by parameter types: a PlaceEditForm here, an image file with separate fields there.
     */
    @PUT("/place/{id}")
    Response placeUpdate(@Header("X-AUTHORIZATION-TOKEN") String securityToken,
                          @Path("id") String placeId,
                          @Body PlaceEditForm placeEditForm) throws ServerException;

    /**
     * Multipart create: the image goes in the files part, and name, description, personal, gpsLng,
     * gpsLat and locationText each travel as their own named part.
     */
    @Multipart
    @POST("/place")
    Response savePlace(@Header("X-AUTHORIZATION-TOKEN") String securityToken,
            @Part("files") TypedFile image,
            @Part("name") String name,
            @Part("description") String description,
            @Part("personal") boolean personal,
            @Part("gpsLng") double gpsLng,
            @Part("gpsLat") double gpsLat,
            @Part("locationText") String locationText)
            throws ServerException;

    /**
     * The multipart edit sends only the image, name, description and personal parts, so this
     * overload has no parameters for coordinates or location text.
     */
    @Multipart
    @PUT("/place/{id}")
    Response placeUpdate(@Header("X-AUTHORIZATION-TOKEN") String securityToken,
                         @Path("id") String placeId,
                         @Part("files") TypedFile image,
                         @Part("name") String name,
                         @Part("description") String description,
                         @Part("personal") boolean personal)
            throws ServerException;

    /**
     * JSON create posts a whole PlaceAddForm to the same /place path that the multipart savePlace
     * uses.
     */
    @POST("/place")
    Response savePlace(@Header("X-AUTHORIZATION-TOKEN") String securityToken,
                              @Body PlaceAddForm placeAddForm) throws ServerException;

    @GET("/location/fromcoords")
    Response getAddress(@Header("X-AUTHORIZATION-TOKEN") String securityToken,
                              @Query("lat") double lat,
                              @Query("lng") double lng) throws ServerException;

    /**
     * Same endpoint as getAddress with an extra lang query parameter, giving ?lat=…&lng=…&lang=…
     * in parameter order.
     */
    @GET("/location/fromcoords")
    Response getAddressLang(@Header("X-AUTHORIZATION-TOKEN") String securityToken,
                                  @Query("lat") double lat,
                                  @Query("lng") double lng,
                                  @Query("lang") String lang) throws ServerException;

    @DELETE("/place/{id}")
    Response removePlace(@Header("X-AUTHORIZATION-TOKEN") String securityToken,
                               @Path("id") String placeId) throws ServerException;

    /**
     * Removes the favorite mark from the place whose id fills {id}.
     */
    @DELETE("/place/{id}/favorite")
    Response deleteFavorite(@Header("X-AUTHORIZATION-TOKEN") String securityToken,
                                  @Path("id") String placeId) throws ServerException;

}
