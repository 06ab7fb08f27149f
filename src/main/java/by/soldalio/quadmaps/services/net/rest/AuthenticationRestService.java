/*
 * Retrofit declaration of the customer account endpoints: login with credentials or a social
 * account, registration, social account linking, setting a new password, and the two
 * /customer/code calls. Every method sends a JSON body with POST or PUT and returns the raw
 * Response, which callers parse themselves. None of them takes an X-AUTHORIZATION-TOKEN header.
 */
package by.soldalio.quadmaps.services.net.rest;

import by.soldalio.quadmaps.models.net.Login;
import by.soldalio.quadmaps.models.net.LoginSocial;
import by.soldalio.quadmaps.models.net.NewPassword;
import by.soldalio.quadmaps.models.net.Register;
import by.soldalio.quadmaps.models.net.RegisterCode;
import by.soldalio.quadmaps.models.net.RegisterSocial;
import by.soldalio.quadmaps.models.net.RemindPassword;
import by.soldalio.quadmaps.services.net.exception.ServerException;

import retrofit.client.Response;
import retrofit.http.Body;
import retrofit.http.Header;
import retrofit.http.POST;
import retrofit.http.PUT;

public interface AuthenticationRestService {

    @POST("/customer/login")
    Response login(@Body Login login) throws ServerException;

    @POST("/customer/social/login")
    Response loginSocial(@Body LoginSocial loginSocial) throws ServerException;

    /**
     * register, remindPassword and registerCode are the only calls here that send an
     * Accept-language header, taken from the caller's language argument.
     */
    @POST("/customer")
    Response register(@Header("Accept-language") String language, @Body Register register) throws ServerException;

    @POST("/customer/social/add")
    Response registerSocial(@Body RegisterSocial registerSocial) throws ServerException;

    @PUT("/customer/newpassword")
    Response newPassword(@Body NewPassword newPassword) throws ServerException;

    @POST("/customer/code/remindpassword")
    Response remindPassword(@Header("Accept-language") String language, @Body RemindPassword remindPassword) throws ServerException;

    @POST("/customer/code/register")
    Response registerCode(@Header("Accept-language") String language, @Body RegisterCode registerCode) throws ServerException;


}
