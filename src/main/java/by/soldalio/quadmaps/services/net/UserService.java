/*
 * Queries other users and their places, and reports the device's position, through the
 * QueryService base. Each call sends the security token from Settings. List queries send a
 * TableViewerCustomer or TableViewerPlace form and parse a TableResultCustomer or
 * TableResultPlace. The three per-user place lists share one form type and one result type and
 * differ only in endpoint.
 */
package by.soldalio.quadmaps.services.net;

import android.content.Context;
import android.location.Location;

import by.soldalio.quadmaps.model.Settings;
import by.soldalio.quadmaps.model.TableResultCustomer;
import by.soldalio.quadmaps.model.TableResultPlace;
import by.soldalio.quadmaps.models.net.CustomerLink;
import by.soldalio.quadmaps.models.net.CustomerOnline;
import by.soldalio.quadmaps.models.net.ServerErrorInformation;
import by.soldalio.quadmaps.models.net.Subscription;
import by.soldalio.quadmaps.models.net.TableViewerCustomer;
import by.soldalio.quadmaps.models.net.TableViewerPlace;
import by.soldalio.quadmaps.models.net.UpdateSubscription;
import by.soldalio.quadmaps.services.net.exception.ServerException;
import by.soldalio.quadmaps.services.net.rest.UserRestService;

public class UserService extends QueryService<UserRestService> {

    public UserService(Context context) {
        super(context);
    }


    @Override
    protected Class<UserRestService> getRestAPIClass() {
        return UserRestService.class;
    }

    @Override
    protected ServerException handleServerError(ServerErrorInformation serverError) {
        return null;
    }

    /**
     * Declares no checked exception and ignores the response. Only latitude and longitude are
     * copied into the CustomerOnline body.
     */
    public void sendMyLocation(Location location) {
        CustomerOnline customerOnline = new CustomerOnline();
        customerOnline.setGpsLat(location.getLatitude());
        customerOnline.setGpsLng(location.getLongitude());
        mRestService.sendMyLocation(Settings.getInstance().getSecurityToken(), customerOnline);
    }


    public TableResultCustomer customer(TableViewerCustomer requestBody) throws Exception {
        return convertToObject(
                mRestService.customer(Settings.getInstance().getSecurityToken(), requestBody).getBody(),
                TableResultCustomer.class);
    }


    /**
     * The id is passed as a separate argument and the form as the body, as in the place list calls
     * below.
     */
    public TableResultCustomer customerPlace(TableViewerCustomer requestBody, String id) throws Exception {
        return convertToObject(
                mRestService.customerPlace(Settings.getInstance().getSecurityToken(), id, requestBody).getBody(),
                TableResultCustomer.class);
    }


    public TableResultPlace placeCreateUser(TableViewerPlace requestBody, String id) throws Exception {
        return convertToObject(mRestService.placeCreateUser(Settings.getInstance().getSecurityToken(), id, requestBody).getBody(), TableResultPlace.class);
    }


    public TableResultPlace placeVisitedUser(TableViewerPlace requestBody, String id) throws Exception {
        return convertToObject(mRestService.placeVisitedUser(Settings.getInstance().getSecurityToken(), id, requestBody).getBody(), TableResultPlace.class);
    }


    public TableResultPlace placeFavoritesUser(TableViewerPlace requestBody, String id) throws Exception {
        return convertToObject(mRestService.placeFavoritesUser(Settings.getInstance().getSecurityToken(), id, requestBody).getBody(), TableResultPlace.class);
    }


    public CustomerLink customerId(String id) throws Exception {
        // Parses the reply as a CustomerLink, not the table result that the list calls return.
        return convertToObject(mRestService.customerId(Settings.getInstance().getSecurityToken(), id).getBody(), CustomerLink.class);
    }

    public Subscription updateSubscription(UpdateSubscription requestBody) throws Exception {
        // The server's reply, not the request, is what comes back as the Subscription.
        return convertToObject(mRestService.updateSubscription(Settings.getInstance().getSecurityToken(), requestBody).getBody(), Subscription.class);
    }
}
