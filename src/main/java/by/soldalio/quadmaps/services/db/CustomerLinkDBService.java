/*
 * Keeps customer links: the name and avatar records, looked up by server id, that chat messages
 * and bundles point to. saveAll inserts only links whose server id is not yet stored, and
 * updateUser rewrites the current user's own link.
 */
package by.soldalio.quadmaps.services.db;

import by.soldalio.quadmaps.dao.db.CustomerLinkDao;
import by.soldalio.quadmaps.dao.db.DaoSession;
import by.soldalio.quadmaps.dao.model.CustomerLink;
import by.soldalio.quadmaps.model.Settings;

import de.greenrobot.dao.AbstractDao;

import java.util.ArrayList;
import java.util.List;

public class CustomerLinkDBService extends BaseDBService<CustomerLink> {

    protected CustomerLinkDBService(DaoSession session) {
        super(session);
    }

    @Override
    protected AbstractDao<CustomerLink, Long> getDaoObject(DaoSession session) {
        return session.getCustomerLinkDao();
    }

    public CustomerLink readByServerId(String id) {
        // Expects at most one link per server id; saveAll's duplicate check keeps it that way for
        // links added through it.
        return getDaoObject(getSession())
                .queryBuilder()
                .where(CustomerLinkDao.Properties.ServerId.eq(id))
                .unique();
    }

    @Override
    public void saveAll(List<CustomerLink> objects) {
        List<CustomerLink> add = new ArrayList<>();
        List<CustomerLink> dbca = super.readAll();
        // An empty table takes all incoming links, since the inner loop would add none.
        if (dbca.isEmpty()) add = objects;
        for (CustomerLink link : objects) {
            for (CustomerLink customerLink : dbca) {
                // Added once, after the last stored link, unless a stored link has its server id.
                if (link.getServerId().equals(customerLink.getServerId())) break;
                if (customerLink == dbca.get(dbca.size() - 1)) add.add(link);
            }
        }
        super.saveAll(add);
    }

    public void updateUser(String name, String surname) {
        String currentUserId = Settings.getInstance().getCurrentUserId();
        List<CustomerLink> dbca = super.readAll();
        if (!dbca.isEmpty()) {
            for (CustomerLink link : dbca) {
                if (link.getServerId().equals(currentUserId)) {
                    // Every link with the current user's server id is removed, given the new name
                    // and surname, and saved again.
                    super.delete(link);
                    link.setName(name);
                    link.setSurname(surname);
                    super.save(link);
                }
            }
        }
    }
}
