/*
 * Loads the chat list from the server and converts each network bundle into the database model. It
 * then replaces every locally stored bundle with the new set and returns that set to the callback.
 * The network call runs before any deletion, so a failed fetch leaves the local data untouched.
 */
package by.soldalio.quadmaps.tasks;

import android.content.Context;

import by.soldalio.quadmaps.dao.model.ChatMessagesBundle;
import by.soldalio.quadmaps.dao.model.CustomerLink;
import by.soldalio.quadmaps.services.db.ChatMessageBundleDBService;
import by.soldalio.quadmaps.services.db.DaoServiceFactory;
import by.soldalio.quadmaps.services.net.ChatService;

import java.util.ArrayList;
import java.util.List;

public class ChatDialogTask extends BaseTask<Integer, Void, List<ChatMessagesBundle>> {
    public ChatDialogTask(Context context, OnCallbackHandler<List<ChatMessagesBundle>> onCallbackHandler) {
        super(context, onCallbackHandler);
    }

    @Override
    protected List<ChatMessagesBundle> doExecute(Integer... integers) throws Exception {
        final ChatMessageBundleDBService dbService = DaoServiceFactory.getInstance().getService(ChatMessageBundleDBService.class);

        final ChatService chatService = new ChatService(mContext);
        final List<by.soldalio.quadmaps.models.net.ChatMessagesBundle> listMessages = chatService.getChatDialog(integers[0], integers[1]);
        final List<ChatMessagesBundle> chatMessages = parseList(listMessages);

        // Old rows are removed only when some exist; after saving, the stored bundles match the
        // server's answer exactly.
        List<ChatMessagesBundle> localMessages = dbService.readAll();
        if (!localMessages.isEmpty()) {
            dbService.deleteAll(localMessages);
        }
        dbService.saveAll(chatMessages);

        return chatMessages;
    }

    /**
     * Maps each network bundle to a new database bundle that embeds a CustomerLink copy of the
     * chat partner. The partner's server id is stored both on the bundle and on the link. The
     * output keeps the input's order and size.
     */
    private List<ChatMessagesBundle> parseList(List<by.soldalio.quadmaps.models.net.ChatMessagesBundle> listMessages) {
        List<ChatMessagesBundle> messageBundles = new ArrayList<>(listMessages.size());
        for (by.soldalio.quadmaps.models.net.ChatMessagesBundle msg : listMessages) {
            ChatMessagesBundle chatMessagesBundle = new ChatMessagesBundle();
            chatMessagesBundle.setUnreadCount(msg.getUnreadCount());
            chatMessagesBundle.setLastMessageText(msg.getLastMessageText());
            chatMessagesBundle.setCreationDate(msg.getCreationDate());
            chatMessagesBundle.setChatPartnerId(msg.getChatPartner().getId());
            // The bundle's status is taken from the network bundle's blocked flag.
            chatMessagesBundle.setStatus(msg.getBlocked());
            final CustomerLink customerLink = new CustomerLink();
            customerLink.setServerId(msg.getChatPartner().getId());
            customerLink.setName(msg.getChatPartner().getName());
            customerLink.setSurname(msg.getChatPartner().getSurname());
            customerLink.setAvatarId(msg.getChatPartner().getAvatarId());
            customerLink.setCountry(msg.getChatPartner().getCountry());
            customerLink.setCity(msg.getChatPartner().getCity());
            customerLink.setStatusStr(msg.getChatPartner().getStatus());
            customerLink.setInvisible(msg.getChatPartner().getInvisible());
            customerLink.setBlocked(msg.getChatPartner().getBlocked());
            customerLink.setDeleted(msg.getChatPartner().getDeleted());
            customerLink.setQuadBikeName(msg.getChatPartner().getQuadBikeName());
            customerLink.setLastOnline(msg.getChatPartner().getLastOnline());
            chatMessagesBundle.setChatPartner(customerLink);
            messageBundles.add(chatMessagesBundle);
        }
        return messageBundles;
    }
}
