/*
 * Fetches the messages of one chat from the server, converts them into database CustomerMessage
 * records, saves them, and returns the converted list to the callback. Conversion copies the
 * sender and the receiver into separate CustomerLink objects. It also tags each record with the
 * chat partner and the current user.
 */
package by.soldalio.quadmaps.tasks;

import android.content.Context;

import by.soldalio.quadmaps.dao.model.CustomerLink;
import by.soldalio.quadmaps.dao.model.CustomerMessage;
import by.soldalio.quadmaps.model.Settings;
import by.soldalio.quadmaps.models.net.CustomerChatForm;
import by.soldalio.quadmaps.services.db.ChatMessageDBService;
import by.soldalio.quadmaps.services.db.DaoServiceFactory;
import by.soldalio.quadmaps.services.net.ChatService;

import java.util.ArrayList;
import java.util.List;

public class ChatMessageTask extends BaseTask<CustomerChatForm, Void, List<CustomerMessage>> {
    public ChatMessageTask(Context context, OnCallbackHandler<List<CustomerMessage>> onCallbackHandler) {
        super(context, onCallbackHandler);
    }

    @Override
    protected List<CustomerMessage> doExecute(CustomerChatForm... customerChatForms) throws Exception {
        ChatMessageDBService dbService = DaoServiceFactory.getInstance().getService(ChatMessageDBService.class);

        final ChatService chatService = new ChatService(mContext);
        final List<by.soldalio.quadmaps.models.net.CustomerMessage> listMessages = chatService.getChatMessage(customerChatForms[0]);
        // The partner id comes from the request form, not from each message, so every record
        // produced by one call is tagged with the same partner.
        final List<CustomerMessage> chatMessages = parseList(listMessages, customerChatForms[0].getChatPartnerId());

        // Records are saved without clearing older ones first, unlike the chat list task, which
        // replaces its whole table.
        dbService.saveAll(chatMessages);

        return chatMessages;
    }

    private List<CustomerMessage> parseList(List<by.soldalio.quadmaps.models.net.CustomerMessage> listMessages, String id) {
        List<CustomerMessage> chatMessages = new ArrayList<>(listMessages.size());
        for (by.soldalio.quadmaps.models.net.CustomerMessage msg : listMessages) {
            chatMessages.add(initMessage(msg, id));
        }
        return chatMessages;
    }

    /**
     * Builds one database message from a network message. The owner id is read from Settings at
     * conversion time, so it reflects whichever user is current while the task runs. The sender
     * and the receiver must be present, since their ids are read without checks.
     */
    private CustomerMessage initMessage(by.soldalio.quadmaps.models.net.CustomerMessage customerMessage, String id) {
        CustomerMessage cMessage = new CustomerMessage();
        CustomerLink sender = initSender(customerMessage);
        CustomerLink receiver = initReceiver(customerMessage);
        cMessage.setReceiver(receiver);
        cMessage.setSender(sender);
        cMessage.setCreateDate(customerMessage.getCreate());
        cMessage.setPartnerId(id);
        cMessage.setUserId(Settings.getInstance().getCurrentUserId());
        cMessage.setServerId(customerMessage.getId());
        // A geo sticker is optional; without one, the coordinates and location name stay unset.
        // When a sticker is present, its location must be present too.
        if (customerMessage.getGeoSticker() != null) {
            cMessage.setGpsLat(customerMessage.getGeoSticker().getLocation().getLat());
            cMessage.setGpsLot(customerMessage.getGeoSticker().getLocation().getLon());
            cMessage.setLocationName(customerMessage.getGeoSticker().getLocationName());
        }
        cMessage.setMessage(customerMessage.getMessage());
        cMessage.setRead(customerMessage.getRead());
        cMessage.setReceiverId(customerMessage.getReceiver().getId());
        cMessage.setTrackId(customerMessage.getTrackID());
        cMessage.setType(customerMessage.getType());
        cMessage.setTrack(customerMessage.getTrack());
        return cMessage;
    }

    /**
     * Copies only the id, name, surname, country, city and avatar id. Other partner fields, such
     * as status or last online time, are not carried over.
     */
    private CustomerLink initReceiver(by.soldalio.quadmaps.models.net.CustomerMessage customerMessage) {
        CustomerLink receiver = new CustomerLink();
        receiver.setServerId(customerMessage.getReceiver().getId());
        receiver.setName(customerMessage.getReceiver().getName());
        receiver.setSurname(customerMessage.getReceiver().getSurname());
        receiver.setCountry(customerMessage.getReceiver().getCountry());
        receiver.setCity(customerMessage.getReceiver().getCity());
        receiver.setAvatarId(customerMessage.getReceiver().getAvatarId());
        return receiver;
    }

    /**
     * Mirrors initReceiver for the sender side, copying the same six fields.
     */
    private CustomerLink initSender(by.soldalio.quadmaps.models.net.CustomerMessage customerMessage) {
        CustomerLink sender = new CustomerLink();
        sender.setServerId(customerMessage.getSender().getId());
        sender.setName(customerMessage.getSender().getName());
        sender.setSurname(customerMessage.getSender().getSurname());
        sender.setCountry(customerMessage.getSender().getCountry());
        sender.setCity(customerMessage.getSender().getCity());
        sender.setAvatarId(customerMessage.getSender().getAvatarId());
        return sender;
    }
}
