/*
 * Retrofit declaration of customer lookups and updates: the customer table, a customer by id, the
 * places a customer created, visited or marked as favorite, a place's visitors, reporting the
 * current location, and updating the subscription. Each call sends the security token and returns
 * the raw Response. The table-style calls post a TableViewerCustomer or TableViewerPlace as the
 * request body.
 */
package by.soldalio.quadmaps.services.net.rest;

import by.soldalio.quadmaps.models.net.CustomerOnline;
import by.soldalio.quadmaps.models.net.TableViewerCustomer;
import by.soldalio.quadmaps.models.net.TableViewerPlace;
import by.soldalio.quadmaps.models.net.UpdateSubscription;
import by.soldalio.quadmaps.services.net.exception.ServerException;

import retrofit.client.Response;
import retrofit.http.Body;
import retrofit.http.GET;
import retrofit.http.Header;
import retrofit.http.POST;
import retrofit.http.PUT;
import retrofit.http.Path;

public interface UserRestService {

    /**
     * Posts the TableViewerCustomer body to /customers/table to get the customer table.
     */
    @POST("/customers/table")
    Response customer(@Header("X-AUTHORIZATION-TOKEN") String securityToken,
                           @Body TableViewerCustomer tableViewerCustomer) throws ServerException;

    /**
     * Location is reported with a PUT of a CustomerOnline body, and this is the only method here
     * with no throws clause.
     */
    @PUT("/customer/online")
    Response sendMyLocation(@Header("X-AUTHORIZATION-TOKEN") String securityToken,
                                  @Body CustomerOnline customerOnline);

    /**
     * The path id is the place id.
     */
    @POST("/place/{id}/visitors/table")
    Response customerPlace(@Header("X-AUTHORIZATION-TOKEN") String securityToken,
                           @Path("id") String placeId,
                           @Body TableViewerCustomer tableViewerCustomer) throws ServerException;

    /**
     * The three per-customer place lists share one shape: the customer id fills {id}, a
     * TableViewerPlace is the body, and the path suffix (created/table, visited/table or
     * favorites) picks the list.
     */
    @POST("/customer/{id}/created/table")
    Response placeCreateUser(@Header("X-AUTHORIZATION-TOKEN") String securityToken,
                             @Path("id") String customerId,
                             @Body TableViewerPlace tableViewerPlace) throws ServerException;

    @POST("/customer/{id}/visited/table")
    Response placeVisitedUser(@Header("X-AUTHORIZATION-TOKEN") String securityToken,
                                      @Path("id") String customerId,
                                      @Body TableViewerPlace tableViewerPlace) throws ServerException;

    @POST("/customer/{id}/favorites")
    Response placeFavoritesUser(@Header("X-AUTHORIZATION-TOKEN") String securityToken,
                                        @Path("id") String customerId,
                                        @Body TableViewerPlace tableViewerPlace) throws ServerException;

    /**
     * Reads one customer by id with a GET and no body.
     */
    @GET("/customer/{id}")
    Response customerId(@Header("X-AUTHORIZATION-TOKEN") String securityToken,
                     @Path("id") String customerId) throws ServerException;

    /**
     * The subscription change is a PUT of an UpdateSubscription body to /customer/subscription.
     */
    @PUT("/customer/subscription")
    Response updateSubscription(@Header("X-AUTHORIZATION-TOKEN") String securityToken,
                                  @Body UpdateSubscription updateSubscription) throws ServerException;

}
