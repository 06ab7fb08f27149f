/*
 * Retrofit declaration of the signed-in customer's settings: changing status, changing password
 * and updating the profile. Each call is a PUT that carries the security token and returns the raw
 * Response.
 */
package by.soldalio.quadmaps.services.net.rest;

import by.soldalio.quadmaps.models.net.ChangePassword;
import by.soldalio.quadmaps.models.net.ChangeStatusForm;
import by.soldalio.quadmaps.models.net.Register;
import by.soldalio.quadmaps.services.net.exception.ServerException;

import retrofit.client.Response;
import retrofit.http.Body;
import retrofit.http.Header;
import retrofit.http.Multipart;
import retrofit.http.PUT;
import retrofit.http.Part;
import retrofit.mime.TypedFile;

public interface SettingsRestService {

    @PUT("/customer/changestatus")
    Response changeStatus(@Header("X-AUTHORIZATION-TOKEN") String securityToken,
                              @Body ChangeStatusForm changeStatusForm) throws ServerException;

    @PUT("/customer/changepassword")
    Response changePassword(@Header("X-AUTHORIZATION-TOKEN") String securityToken,
                                @Body ChangePassword changePassword) throws ServerException;

    /**
     * The profile can be updated with a JSON Register body here or with the multipart form below.
     * Both PUT to /customer, and only the multipart form has an avatar file part.
     */
    @PUT("/customer")
    Response customer(@Header("X-AUTHORIZATION-TOKEN") String securityToken,
                           @Body Register register) throws ServerException;

    /**
     * Each profile field goes out as its own named part next to the avatar file, including
     * deviceToken, deviceType, the disableAdvertisement boolean and preferredLanguage.
     */
    @Multipart
    @PUT("/customer")
    Response customerAvatar(@Header("X-AUTHORIZATION-TOKEN") String securityToken,
                            @Part("avatar") TypedFile file,
                            @Part("login") String login,
                            @Part("name") String name,
                            @Part("surname") String surname,
                            @Part("country") String country,
                            @Part("city") String city,
                            @Part("quadBikeName") String quadBikeName,
                            @Part("deviceToken") String deviceToken,
                            @Part("deviceType") String deviceType,
                            @Part("disableAdvertisement") boolean disableAdvertisement,
                            @Part("preferredLanguage") String preferredLanguage) throws ServerException;


}
