/*
 * Chat endpoints: a paged list of dialogs, an unread-message count, the messages of one chat,
 * marking messages read, sending, deleting a chat and blocking or unblocking a user. Every call
 * reads the security token from Settings at call time and passes it as the first argument, so it
 * uses whatever token is stored when the call is made. Array responses are converted with
 * convertToObject and copied into ArrayLists. handleServerError returns null here, so there is no
 * chat-specific error mapping.
 */
package by.soldalio.quadmaps.services.net;

import android.content.Context;

import by.soldalio.quadmaps.model.Settings;
import by.soldalio.quadmaps.models.net.BlockUnblockUserChatForm;
import by.soldalio.quadmaps.models.net.BlockUnblockUserResponse;
import by.soldalio.quadmaps.models.net.ChatMessagesBundle;
import by.soldalio.quadmaps.models.net.CustomerChatForm;
import by.soldalio.quadmaps.models.net.CustomerMessage;
import by.soldalio.quadmaps.models.net.MessageAddForm;
import by.soldalio.quadmaps.models.net.MessageReadForm;
import by.soldalio.quadmaps.models.net.ServerErrorInformation;
import by.soldalio.quadmaps.services.net.exception.ServerException;
import by.soldalio.quadmaps.services.net.rest.ChatRestService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ChatService extends QueryService<ChatRestService> {

	public ChatService(Context context) {
		super(context);
	}

	@Override
	protected Class<ChatRestService> getRestAPIClass() {
		return ChatRestService.class;
	}

    /**
     * pageSize and page are passed through unchanged to the server for paging.
     */
    public List<ChatMessagesBundle> getChatDialog(int pageSize, int page) throws Exception {
        ChatMessagesBundle[] refs = convertToObject(mRestService.getChatDialog(Settings.getInstance()
                .getSecurityToken(), pageSize, page).getBody(), ChatMessagesBundle[].class);

        // Arrays.asList gives a fixed-size view of the array; copying it into an ArrayList lets
        // callers add or remove items.
        return new ArrayList<>(Arrays.asList(refs));
    }

    public int getCountUnreadMessage() throws Exception {
        // The body is parsed as a single Integer and unboxed into the int return value.
        return convertToObject(mRestService.getCountUnreadMessage(Settings.getInstance().getSecurityToken())
                .getBody(), Integer.class);
    }
	
	public List<CustomerMessage> getChatMessage(CustomerChatForm form) throws Exception {
		CustomerMessage[] refs = convertToObject(mRestService.getChatMessage(Settings.getInstance()
				.getSecurityToken(), form).getBody(), CustomerMessage[].class);
		
		return new ArrayList<CustomerMessage>(Arrays.asList(refs));
	}
	
	public void messageRead(MessageReadForm form) throws Exception {
		mRestService.messageRead(Settings.getInstance().getSecurityToken(), form);
	}
	
	public void messageSend(MessageAddForm form) throws Exception {
		mRestService.messageSend(Settings.getInstance().getSecurityToken(), form);
	}

    public void chatDelete(String customerId) throws Exception {
        mRestService.chatDelete(Settings.getInstance().getSecurityToken(), customerId);
    }

    public BlockUnblockUserResponse blockUnblockUser(BlockUnblockUserChatForm form) throws Exception {
        // form.getBlock() picks the endpoint: true calls blockUser and false calls unblockUser.
        // Both bodies are parsed as BlockUnblockUserResponse.
        return convertToObject((form.getBlock()
                ? mRestService.blockUser(Settings.getInstance().getSecurityToken(), form)
                : mRestService.unblockUser(Settings.getInstance().getSecurityToken(), form)).getBody(),
                BlockUnblockUserResponse.class);
    }

	@Override
	protected ServerException handleServerError(
			ServerErrorInformation serverErrorInfo) {
		return null;
	}

}
