/*
 * Retrofit declaration of the chat endpoints: the paged dialog list, fetching a chat by posting a
 * CustomerChatForm, marking messages read, sending a message, deleting a chat, the unread message
 * count, and blocking or unblocking a user. Every call sends the caller's security token as
 * X-AUTHORIZATION-TOKEN and returns the raw Response for the caller to parse.
 */
package by.soldalio.quadmaps.services.net.rest;

import by.soldalio.quadmaps.models.net.BlockUnblockUserChatForm;
import by.soldalio.quadmaps.models.net.CustomerChatForm;
import by.soldalio.quadmaps.models.net.MessageAddForm;
import by.soldalio.quadmaps.models.net.MessageReadForm;
import by.soldalio.quadmaps.services.net.exception.ServerException;

import retrofit.client.Response;
import retrofit.http.Body;
import retrofit.http.DELETE;
import retrofit.http.GET;
import retrofit.http.Header;
import retrofit.http.POST;
import retrofit.http.PUT;
import retrofit.http.Path;
import retrofit.http.Query;

public interface ChatRestService {

    /**
     * pageSize and page are appended as query parameters in declaration order, so pageSize 20 and
     * page 0 give /messages/chatlist?pageSize=20&page=0.
     */
    @GET("/messages/chatlist")
    Response getChatDialog(@Header("X-AUTHORIZATION-TOKEN") String securityToken,
                           @Query(value = "pageSize") int pageSize,
                           @Query(value = "page") int page) throws ServerException;

    @POST("/chat")
    Response getChatMessage(@Header("X-AUTHORIZATION-TOKEN") String securityToken,
                            @Body CustomerChatForm customerChatForm) throws ServerException;

    @PUT("/messages")
    Response messageRead(@Header("X-AUTHORIZATION-TOKEN") String securityToken,
                         @Body MessageReadForm messageRead) throws ServerException;

    @POST("/message")
    Response messageSend(@Header("X-AUTHORIZATION-TOKEN") String securityToken,
                         @Body MessageAddForm messageAddForm) throws ServerException;

    /**
     * receiverId fills the {receiverId} segment of the DELETE path, and Retrofit URL-encodes it by
     * default.
     */
    @DELETE("/chat/{receiverId}")
    Response chatDelete(@Header("X-AUTHORIZATION-TOKEN") String securityToken,
                        @Path("receiverId") String receiverId) throws ServerException;

    /**
     * Takes only the token header, with no body or query.
     */
    @GET("/messages/unread/count")
    Response getCountUnreadMessage(@Header("X-AUTHORIZATION-TOKEN") String securityToken) throws ServerException;

    /**
     * blockUser and unblockUser send the same BlockUnblockUserChatForm body with PUT and differ
     * only in the block or unblock path.
     */
    @PUT("/customers/block")
    Response blockUser(@Header("X-AUTHORIZATION-TOKEN") String securityToken,
                       @Body BlockUnblockUserChatForm blockUnblockUserChatForm) throws ServerException;

    @PUT("/customers/unblock")
    Response unblockUser(@Header("X-AUTHORIZATION-TOKEN") String securityToken,
                         @Body BlockUnblockUserChatForm blockUnblockUserChatForm) throws ServerException;
}
