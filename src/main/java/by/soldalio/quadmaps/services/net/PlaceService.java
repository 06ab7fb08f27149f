/*
 * Wraps the place endpoints of the server API. Each public method reads the security token from
 * the Settings singleton at call time and passes it, with its arguments, to the Retrofit interface
 * built by QueryService. Where a body comes back, the method turns it into a model with
 * convertToObject. Create and update choose between a plain form body and a multipart upload,
 * depending on whether an image file is given. A 400 error whose code matches
 * Error.ERROR_PLACE_ALREADY_EXISTS becomes a ServerException with a localized message; any other
 * code gets an empty message.
 */
package by.soldalio.quadmaps.services.net;

import android.content.Context;
import android.location.Location;
import android.util.Log;

import by.soldalio.quadmaps.R;
import by.soldalio.quadmaps.model.Settings;
import by.soldalio.quadmaps.model.TableResultPlace;
import by.soldalio.quadmaps.models.net.Place;
import by.soldalio.quadmaps.models.net.PlaceAddForm;
import by.soldalio.quadmaps.models.net.PlaceEditForm;
import by.soldalio.quadmaps.models.net.ServerErrorInformation;
import by.soldalio.quadmaps.models.net.TableViewerPlace;
import by.soldalio.quadmaps.services.net.exception.ServerException;
import by.soldalio.quadmaps.services.net.rest.PlaceRestService;

import java.io.File;

import retrofit.client.Response;
import retrofit.mime.TypedFile;

public class PlaceService extends QueryService<PlaceRestService> {

    /**
     * Log prefix for savePlace. Each log line closes the quote after the description, as in
     * savePlace. Description: 'Lake' response: ...
     */
    protected final static String SAVE_PLACE = "savePlace. Description: '";


    public PlaceService(Context context) {
        super(context);
    }

    @Override
    protected Class<PlaceRestService> getRestAPIClass() {
        return PlaceRestService.class;
    }

    @Override
    protected ServerException handleServerError(ServerErrorInformation serverError) {
        // Zero marks that no string resource applies, so the message stays empty instead of
        // calling getString with 0.
        int exceptionMessage = 0;
        if (serverError.getValue().equals(Error.ERROR_PLACE_ALREADY_EXISTS)) {
            exceptionMessage = R.string.map_exist_create_error;
        }
        String stringErrorMessage = exceptionMessage == 0 ? "" : mContext.getResources().getString(exceptionMessage);
        return new ServerException(serverError, stringErrorMessage);
    }


    public TableResultPlace placeList(TableViewerPlace requestBody) throws Exception {
        return convertToObject(mRestService.placeList(Settings.getInstance().getSecurityToken(), requestBody).getBody(), TableResultPlace.class);
    }


    public Place savePlace(PlaceAddForm requestBody, File fileAvatar) throws Exception {
        Response response = null;
        Log.i("", "SEND_DIRTY_PLACES_SERVICES: " + SAVE_PLACE
                + requestBody.getDescription() + "' avatar==null: " + (fileAvatar == null));
        // A null avatar, or a path with no file on disk, falls back to the form-body call with no
        // upload.
        if (fileAvatar == null || !fileAvatar.exists()) {
            response = mRestService.savePlace(Settings.getInstance().getSecurityToken(), requestBody);
        } else {
            // The multipart overload takes each form field as its own argument instead of the form
            // object.
            TypedFile typedFile = new TypedFile("multipart/form-data", fileAvatar);
            response = mRestService.savePlace(Settings.getInstance().getSecurityToken(), typedFile,
                    requestBody.getDescription(),
                    requestBody.getDescription(),
                    requestBody.getPersonal(),
                    requestBody.getGpsLng(),
                    requestBody.getGpsLat(),
                    requestBody.getLocationText()
            );
        }
        Log.i("", "SEND_DIRTY_PLACES_SERVICES: " + SAVE_PLACE + requestBody.getDescription() + "' response: " + response.getBody());
        // Parsed only after the response is logged; a body that cannot be read comes out as
        // ConversionException.
        Place result = convertToObject(response.getBody(), Place.class);
        Log.i("", "SEND_DIRTY_PLACES_SERVICES: " + SAVE_PLACE + requestBody.getDescription() + "' placeResult: " + result);
        return result;
    }


    /**
     * The response is discarded. A failed call surfaces as whatever QueryService.handleError
     * returns, which Retrofit throws.
     */
    public void removePlace(String placeId) throws Exception {
        mRestService.removePlace(Settings.getInstance().getSecurityToken(), placeId);
    }

    public void visitedPlace(String placeId) throws Exception {
        mRestService.visitedPlace(Settings.getInstance().getSecurityToken(), placeId, "");
    }


    public void updatePlace(PlaceEditForm requestBody, String placeId, File image) throws Exception {
        // Only null is tested here, unlike savePlace, so a non-null file is always sent as
        // multipart.
        if (image != null) {
            TypedFile typedFile = new TypedFile("multipart/form-data", image);
            mRestService.placeUpdate(
                    Settings.getInstance().getSecurityToken(),
                    placeId,
                    typedFile,
                    requestBody.getDescription(),
                    requestBody.getDescription(),
                    requestBody.getPersonal());
        } else {
            mRestService.placeUpdate(Settings.getInstance().getSecurityToken(), placeId, requestBody);
        }
    }

    public Place place(String placeId) throws Exception {
        Response result = mRestService.place(Settings.getInstance().getSecurityToken(), placeId);
        return convertToObject(result.getBody(), Place.class);
    }

    public String getAddress(Location location, String langIso3Code) throws Exception {
        // Latitude is passed before longitude, the same order getPlaceCreateAllowed uses.
        Response result = mRestService.getAddressLang(Settings.getInstance().getSecurityToken(), location.getLatitude(), location.getLongitude(), langIso3Code);
        return convertToObject(result.getBody(), String.class);
    }

    public Boolean getPlaceCreateAllowed(Location location) throws Exception {
        Response result = mRestService.getPlaceCreateAllowed(Settings.getInstance().getSecurityToken(), location.getLatitude(), location.getLongitude());
        return convertToObject(result.getBody(), Boolean.class);
    }

    public void placeAddFavorite(String placeId)throws Exception{
        mRestService.addFavorite(Settings.getInstance().getSecurityToken(),placeId, "");
    }


    public void placeDeleteFavorite(String placeId)throws Exception{
        mRestService.deleteFavorite(Settings.getInstance().getSecurityToken(),placeId);
    }
    /**
     * Holds server error codes that are compared with ServerErrorInformation.getValue(). The
     * private constructor keeps the holder from being instantiated.
     */
    public static class Error {
        private Error() {
        }

        public static final String ERROR_PLACE_ALREADY_EXISTS = "error.place.already.exists";
    }
}
