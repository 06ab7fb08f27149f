/*
 * Retrofit declaration of the track endpoints: listing tracks, reading customers and details of a
 * track, listing a customer's or another user's tracks, creating, editing and deleting tracks,
 * updating view counts, rating, and requesting access or updating access requests. Every call
 * sends the security token, and the two access calls also send an Accept-language header.
 * trackList is decoded into a TableResult of Tracks. Every other call returns the raw Response.
 */
package by.soldalio.quadmaps.services.net.rest;

import by.soldalio.quadmaps.model.TableResult;
import by.soldalio.quadmaps.models.net.TableOtherUserTrack;
import by.soldalio.quadmaps.models.net.TableRateTrack;
import by.soldalio.quadmaps.models.net.TableViewerTrack;
import by.soldalio.quadmaps.models.net.TableViewerTrackDetail;
import by.soldalio.quadmaps.models.net.TableViewerTrackRequests;
import by.soldalio.quadmaps.models.net.Tracks;
import by.soldalio.quadmaps.services.net.exception.ServerException;

import java.util.List;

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
import retrofit.mime.TypedFile;

public interface TracksRestService {
    /**
     * Posts the TableViewerTrack body to /tracks/table and lets the converter build the
     * TableResult page directly.
     */
    @POST("/tracks/table")
    TableResult<Tracks> trackList(@Header("X-AUTHORIZATION-TOKEN") String securityToken,
                                  @Body TableViewerTrack tableViewerTrack) throws ServerException;

    /**
     * Reads the customers linked to one track; the track id fills {id}.
     */
    @GET("/tracks/{id}/customers")
    Response getCustomersByTrackStatus(@Header("X-AUTHORIZATION-TOKEN") String securityToken,
                                       @Path("id") String trackId) throws ServerException;

    /**
     * getTrackByCustomerId below puts the customer id in the path, but this call sends its
     * selection as a TableOtherUserTrack body.
     */
    @POST("/customer/tracks")
    Response getOtherUserTracks(@Header("X-AUTHORIZATION-TOKEN") String securityToken,
                                       @Body TableOtherUserTrack tableOtherUserTrack) throws ServerException;

    @GET("/customer/{id}/tracks")
    Response getTrackByCustomerId(@Header("X-AUTHORIZATION-TOKEN") String securityToken,
                               @Path("id") String customerId) throws ServerException;

    @POST("/tracks/{id}/detail")
    Response getTrackDetailsById(@Header("X-AUTHORIZATION-TOKEN") String securityToken,
                                 @Path("id") String trackId,
                                 @Body TableViewerTrackDetail tableViewerTrackDetail) throws ServerException;

    /**
     * Creation is multipart. The avatar image and the route file are separate file parts, userIds
     * is a list part, isPublic is a boolean part, and trackType is set here.
     */
    @Multipart
    @POST("/tracks")
    Response addTrack(@Header("X-AUTHORIZATION-TOKEN") String securityToken,
                      @Part("avatar") TypedFile image,
                      @Part("file") TypedFile route,
                      @Part("trackName") String trackName,
                      @Part("description") String description,
                      @Part("trackType") String trackType,
                      @Part("trackComplexity") String trackComplexity,
                      @Part("userIds") List<String> userIds,
                      @Part("isPublic") boolean isPublic
    );

    /**
     * The two editTrack overloads share PUT /tracks/{id}. This one includes the avatar image part
     * and the next one leaves it out. Neither sends trackType or a route file.
     */
    @Multipart
    @PUT("/tracks/{id}")
    Response editTrack(@Header("X-AUTHORIZATION-TOKEN") String securityToken,
                       @Path("id") String trackId,
                       @Part("avatar") TypedFile image,
                       @Part("trackName") String trackName,
                       @Part("description") String description,
                       @Part("trackComplexity") String trackComplexity,
                       @Part("userIds") List<String> userIds,
                       @Part("isPublic") boolean isPublic);

    /**
     * The image-less overload, chosen by its parameter list when no new avatar part is sent.
     */
    @Multipart
    @PUT("/tracks/{id}")
    Response editTrack(@Header("X-AUTHORIZATION-TOKEN") String securityToken,
                       @Path("id") String trackId,
                       @Part("trackName") String trackName,
                       @Part("description") String description,
                       @Part("trackComplexity") String trackComplexity,
                       @Part("userIds") List<String> userIds,
                       @Part("isPublic") boolean isPublic);

    /**
     * Deletes the track whose id fills {id}, with no body.
     */
    @DELETE("/tracks/{id}")
    Response deleteTrack(@Header("X-AUTHORIZATION-TOKEN") String securityToken,
                         @Path("id") String trackId) throws ServerException;

    /**
     * updateViewCount and rateTrack both take a TableRateTrack body. The view update is a PUT on
     * one track's path, while rating is a POST to the shared /tracks/rating path.
     */
    @PUT("/tracks/{id}/views")
    Response updateViewCount(@Header("X-AUTHORIZATION-TOKEN") String securityToken,
                             @Path("id") String trackId,
                             @Body TableRateTrack tableRateTrack) throws ServerException;

    @POST("/tracks/rating")
    Response rateTrack(@Header("X-AUTHORIZATION-TOKEN") String securityToken,
                       @Body TableRateTrack tableRateTrack) throws ServerException;

    /**
     * requestTrackAccess and updateTrackRequestStatus take the same TableViewerTrackRequests body
     * and Accept-language header. They differ only in method and path: POST to request-access
     * versus PUT to access.
     */
    @POST("/tracks/{id}/request-access")
    Response requestTrackAccess(@Header("X-AUTHORIZATION-TOKEN") String securityToken,
                                @Header("Accept-language") String language,
                                @Path("id") String trackId,
                                @Body TableViewerTrackRequests tableViewerTrackRequests) throws ServerException;

    @PUT("/tracks/{id}/access")
    Response updateTrackRequestStatus(@Header("X-AUTHORIZATION-TOKEN") String securityToken,
                                      @Header("Accept-language") String language,
                                      @Path("id") String trackId,
                                      @Body TableViewerTrackRequests tableViewerTrackRequests) throws ServerException;
}
