/*
 * Stores chat bundles per signed-in user and keeps the customer link table, which supplies each
 * bundle's chat partner, in step with them. saveAll stamps the current user id on every bundle,
 * then rebuilds partner links and adds the current user's own link through CustomerLinkDBService.
 * readAll filters by that user id and attaches partners from the link table. Deleting a bundle
 * also deletes its messages through ChatMessageDBService, and deleteAll clears the link table too.
 */
package by.soldalio.quadmaps.services.db;

import by.soldalio.quadmaps.dao.db.DaoSession;
import by.soldalio.quadmaps.dao.model.ChatMessagesBundle;
import by.soldalio.quadmaps.dao.model.CustomerLink;
import by.soldalio.quadmaps.dao.model.CustomerMessage;
import by.soldalio.quadmaps.model.Settings;

import de.greenrobot.dao.AbstractDao;

import java.util.ArrayList;
import java.util.List;

public class ChatMessageBundleDBService extends BaseDBService<ChatMessagesBundle> {

    protected ChatMessageBundleDBService(DaoSession session) {
        super(session);
    }

    @Override
    protected AbstractDao<ChatMessagesBundle, Long> getDaoObject(DaoSession session) {
        return session.getChatMessagesBundleDao();
    }

    @Override
    public ChatMessagesBundle readById(long id) {
        ChatMessagesBundle bundle = super.readById(id);
        bundle.setChatPartner(DaoServiceFactory.getInstance().getService(CustomerLinkDBService.class)
                .readByServerId(bundle.getChatPartnerId()));
        return super.readById(id);
    }

    @Override
    public List<ChatMessagesBundle> readAll() {
        String userId = Settings.getInstance().getCurrentUserId();
        List<ChatMessagesBundle> all = super.readAll();
        List<ChatMessagesBundle> filtered = new ArrayList<>();
        for (ChatMessagesBundle bundle : all) {
            if (bundle.getUserId().equals(userId)) {
                filtered.add(bundle);
            }
        }
        List<CustomerLink> customerLinkList = DaoServiceFactory.getInstance().getService(CustomerLinkDBService.class)
                .readAll();
        // With no stored links at all, the result is empty even when bundles exist for the user.
        if (customerLinkList.isEmpty()) return new ArrayList<>();
        for (ChatMessagesBundle bundle : filtered) {
            String chatPartnerId = bundle.getChatPartnerId();
            // There is no break on a match, so if two links share a server id, the last one wins.
            for (CustomerLink link : customerLinkList) {
                if (link.getServerId().equals(chatPartnerId)) {
                    bundle.setChatPartner(link);
                }
            }
        }
        return filtered;
    }

    @Override
    public void delete(ChatMessagesBundle object) {
        // An empty table skips both the delete and the message cleanup.
        if (super.readAll().isEmpty()) return;
        super.delete(object);
        ChatMessageDBService service = DaoServiceFactory.getInstance().getService(ChatMessageDBService.class);
        List<CustomerMessage> customerMessages = service.readAll();
        List<CustomerMessage> delete = new ArrayList<>();
        // Matches on partner id only, so that partner's messages are removed for every user id.
        for (CustomerMessage message : customerMessages) {
            if (object.getChatPartnerId().equals(message.getPartnerId())) {
                delete.add(message);
            }
        }
        service.deleteAll(delete);
    }

    @Override
    public void saveAll(List<ChatMessagesBundle> objects) {
        String currentUserId = Settings.getInstance().getCurrentUserId();
        List<ChatMessagesBundle> add = new ArrayList<>();
        for (ChatMessagesBundle object : objects) {
            // Overwrites whatever user id the bundle had, tying it to the current user.
            object.setUserId(currentUserId);
            add.add(object);
        }
        super.saveAll(add);
        CustomerLinkDBService customerLinkDBService = DaoServiceFactory.getInstance().getService(CustomerLinkDBService.class);
        List<CustomerLink> addCustomerLink = new ArrayList<>();
        List<CustomerLink> deleteCustomerLink = new ArrayList<>();
        List<CustomerLink> dbcl = customerLinkDBService.readAll();
        for (ChatMessagesBundle object : objects) {
            // With no stored links, each bundle's own partner link is queued as is.
            if (dbcl.isEmpty()) addCustomerLink.add(object.getChatPartner());
            else updCust(dbcl, object, deleteCustomerLink, addCustomerLink);
        }
        // The current user's own link is always queued, so initCustomer needs a signed-in user.
        initCustomer(addCustomerLink);
        // Old links are deleted before the save, so CustomerLinkDBService.saveAll, which skips
        // server ids already stored, does not drop the replacements as duplicates.
        customerLinkDBService.deleteAll(deleteCustomerLink);
        customerLinkDBService.saveAll(addCustomerLink);
    }

    private void updCust(List<CustomerLink> dbcl, ChatMessagesBundle object, List<CustomerLink> deleteCustomerLink, List<CustomerLink> addCustomerLink) {
        for (CustomerLink customerLink : dbcl) {
            if (customerLink.getServerId().equals(object.getChatPartnerId()))
                deleteCustomerLink.add(customerLink);
            addCustomerLink.add(object.getChatPartner());
        }
    }

    private void initCustomer(List<CustomerLink> addCustomerLink) {
        Settings settings = Settings.getInstance();
        CustomerLink customerLink = new CustomerLink();
        customerLink.setAvatarId(settings.getCurrentUser().getAvatarId());
        customerLink.setName(settings.getCurrentUser().getName());
        customerLink.setSurname(settings.getCurrentUser().getSurname());
        customerLink.setServerId(settings.getCurrentUserId());
        addCustomerLink.add(customerLink);
    }

    @Override
    public void deleteAll() {
        // Partner links go with the bundles, so readAll returns nothing until saveAll stores links
        // again.
        super.deleteAll();
        DaoServiceFactory.getInstance().getService(CustomerLinkDBService.class).deleteAll();
    }
}
