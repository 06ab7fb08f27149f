/*
 * Stores chat messages and resolves their sender and receiver from the customer link table by
 * server id. readAll loads all links once and attaches them to every message. readAllDialog
 * narrows that to one partner and one user, and delete(String, String) removes exactly that
 * subset. saveAll skips messages whose server id is already stored, and deleteAll also empties the
 * link table.
 */
package by.soldalio.quadmaps.services.db;

import by.soldalio.quadmaps.dao.db.DaoSession;
import by.soldalio.quadmaps.dao.model.CustomerLink;
import by.soldalio.quadmaps.dao.model.CustomerMessage;

import de.greenrobot.dao.AbstractDao;

import java.util.ArrayList;
import java.util.List;

public class ChatMessageDBService extends BaseDBService<CustomerMessage> {

    protected ChatMessageDBService(DaoSession session) {
        super(session);
    }

    @Override
    protected AbstractDao<CustomerMessage, Long> getDaoObject(DaoSession session) {
        return session.getCustomerMessageDao();
    }

    @Override
    public CustomerMessage readById(long id) {
        // Throws on an unknown id.
        CustomerMessage message = super.readById(id);
        CustomerLinkDBService service = DaoServiceFactory.getInstance().getService(CustomerLinkDBService.class);
        message.setSender(service.readByServerId(message.getSenderId()));
        message.setReceiver(service.readByServerId(message.getReceiverId()));
        return message;
    }

    @Override
    public List<CustomerMessage> readAll() {
        List<CustomerMessage> all = super.readAll();
        List<CustomerLink> customerLinkList = DaoServiceFactory.getInstance().getService(CustomerLinkDBService.class)
                .readAll();
        for (CustomerMessage message : all) {
            String senderId = message.getSenderId();
            String receiverId = message.getReceiverId();
            for (CustomerLink link : customerLinkList) {
                // Both checks run on each link, so a message to oneself gets the same link as
                // sender and receiver; a message with no matching link has neither set by this
                // loop.
                if (link.getServerId().equals(senderId)) message.setSender(link);
                if (link.getServerId().equals(receiverId)) message.setReceiver(link);
            }
        }

        return all;
    }

    public List<CustomerMessage> readAllDialog(String chatPartnerId, String currentUserId) {
        // Goes through readAll, so every message is loaded and linked before the filter.
        List<CustomerMessage> allDialog = readAll();
        List<CustomerMessage> dialog = new ArrayList<>();
        for (CustomerMessage message : allDialog) {
            // A message must match both the partner id and the user id; another user's messages
            // with the same partner are left out.
            if (message.getPartnerId().equals(chatPartnerId) && message.getUserId().equals(currentUserId)) {
                dialog.add(message);
            }
        }
        return dialog;
    }

    @Override
    public void saveAll(List<CustomerMessage> objects) {
        List<CustomerMessage> dbCustomerMessages = super.readAll();
        List<CustomerMessage> filtered = new ArrayList<>();
        // An empty table takes every incoming message as is, since the inner loop would add
        // nothing.
        if (dbCustomerMessages.isEmpty()) filtered = objects;
        for (CustomerMessage message : objects) {
            for (CustomerMessage customerMessage : dbCustomerMessages) {
                // A message is added once, when the last stored row is reached with no server id
                // matched; a match ends the scan without adding it.
                if (message.getServerId().equals(customerMessage.getServerId())) break;
                if (customerMessage == dbCustomerMessages.get(dbCustomerMessages.size() - 1)) filtered.add(message);
            }
        }
        // Duplicates within the incoming list itself are not filtered.
        super.saveAll(filtered);
    }

    public void delete(String chatPartnerId, String userId) {
        // Deletes the whole dialog with that partner.
        List<CustomerMessage> dialog = readAllDialog(chatPartnerId, userId);
        super.deleteAll(dialog);
    }

    @Override
    public void deleteAll() {
        super.deleteAll();
        DaoServiceFactory.getInstance().getService(CustomerLinkDBService.class).deleteAll();
    }

}
