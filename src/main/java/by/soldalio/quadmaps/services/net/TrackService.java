/*
 * Covers the track endpoints: upload, edit, delete, listing, access requests, rating and view
 * counts. Every method reads the security token from the Settings singleton at call time, along
 * with the current user id or language where needed. It then calls the Retrofit interface and
 * parses the body with convertToObject. Uploads and edits build TypedFile parts for the track file
 * and avatar. List results are parsed as arrays and copied into ArrayLists.
 */
package by.soldalio.quadmaps.services.net;

import android.content.Context;

import by.soldalio.quadmaps.model.Settings;
import by.soldalio.quadmaps.models.net.OtherUserTrackResponse;
import by.soldalio.quadmaps.models.net.RequestTrackAccess;
import by.soldalio.quadmaps.models.net.ServerErrorInformation;
import by.soldalio.quadmaps.models.net.TableOtherUserTrack;
import by.soldalio.quadmaps.models.net.TableRateTrack;
import by.soldalio.quadmaps.models.net.TableViewerTrackDetail;
import by.soldalio.quadmaps.models.net.TableViewerTrackRequests;
import by.soldalio.quadmaps.models.net.Track;
import by.soldalio.quadmaps.models.net.TrackAddForm;
import by.soldalio.quadmaps.models.net.TrackRequest;
import by.soldalio.quadmaps.models.net.Tracks;
import by.soldalio.quadmaps.services.net.exception.ServerException;
import by.soldalio.quadmaps.services.net.rest.TracksRestService;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import retrofit.client.Response;
import retrofit.mime.TypedFile;

public class TrackService extends QueryService<TracksRestService> {

    public TrackService(Context context) {
        super(context);
    }

    @Override
    protected Class<TracksRestService> getRestAPIClass() {
        return TracksRestService.class;
    }

    @Override
    protected ServerException handleServerError(ServerErrorInformation serverError) {
        return null;
    }

    /**
     * Only the multipart path exists: with a null or missing avatar, the avatar part is null and
     * Retrofit leaves it out. The track file itself is not checked.
     */
    public Track addTrack(TrackAddForm requestBody, File fileAvatar, File file) throws Exception {
        Response response = null;
        TypedFile typedFile = null;
        if (fileAvatar != null && fileAvatar.exists()) {
            typedFile = new TypedFile("multipart/form-data", fileAvatar);
        }
        TypedFile typedFileTrack = new TypedFile("multipart/form-data", file);
        response = mRestService.addTrack(Settings.getInstance().getSecurityToken(),
                typedFile,
                typedFileTrack,
                requestBody.getTrackName(),
                requestBody.getDescription(),
                requestBody.getTrackType(),
                requestBody.getTrackComplexity(),
                requestBody.getUserIds(),
                requestBody.getPublic());
        // The created track comes back as Track, while the edit, rating and detail calls parse the
        // Tracks model.
        return convertToObject(response.getBody(), Track.class);
    }

    public List<Tracks> getTrackByCustomerId() throws Exception {
        // The user id is taken from Settings, so the list is always the current user's tracks.
        Tracks[] result = convertToObject(mRestService.getTrackByCustomerId(Settings.getInstance().getSecurityToken(), Settings.getInstance().getCurrentUserId()).getBody(), Tracks[].class);
        // Copied into an ArrayList because Arrays.asList returns a fixed-size view; callers can
        // then add or remove items.
        return new ArrayList<Tracks>(Arrays.asList(result));
    }


    public void deleteTrack(String id) throws Exception {
        // No body is read; errors reach the caller as the exception handleError produces.
        mRestService.deleteTrack(Settings.getInstance().getSecurityToken(), id);
    }


    public Tracks editTrack(TrackAddForm requestBody, String id, File avatar) throws Exception {
        Response response = null;
        // Here the file's existence is checked, so both null and nonexistent avatars use the
        // overload with no file part. Unlike addTrack, neither branch sends the track type.
        if (avatar != null && avatar.exists()) {
            TypedFile typedFile = new TypedFile("multipart/form-data", avatar);
            response = mRestService.editTrack(Settings.getInstance().getSecurityToken(),
                    id, typedFile,
                    requestBody.getTrackName(),
                    requestBody.getDescription(),
                    requestBody.getTrackComplexity(),
                    requestBody.getUserIds(),
                    requestBody.getPublic());
        } else {
            response = mRestService.editTrack(Settings.getInstance().getSecurityToken(),
                    id,
                    requestBody.getTrackName(),
                    requestBody.getDescription(),
                    requestBody.getTrackComplexity(),
                    requestBody.getUserIds(),
                    requestBody.getPublic());
        }
        return convertToObject(response.getBody(), Tracks.class);
    }

    public List<TrackRequest> getCustomersByTrackStatus(TableViewerTrackRequests requestBody) throws Exception {
        // Only the track id from the form reaches the server.
        TrackRequest[] result = convertToObject(mRestService.getCustomersByTrackStatus(Settings.getInstance().getSecurityToken(), requestBody.getTrackID()).getBody(), TrackRequest[].class);
        return new ArrayList<TrackRequest>(Arrays.asList(result));
    }


    public RequestTrackAccess requestTrackAccess(String id) throws Exception {
        // The language from Settings is passed along, and a fresh empty TableViewerTrackRequests
        // serves as the request body.
        return convertToObject(mRestService.requestTrackAccess(Settings.getInstance().getSecurityToken(), Settings.getInstance().getLanguage(), id, new TableViewerTrackRequests()).getBody(), RequestTrackAccess.class);
    }


    public RequestTrackAccess updateTrackRequestStatus(TableViewerTrackRequests requestBody) throws Exception {
        // The track id goes in as a separate argument and the whole form is sent as the body.
        return convertToObject(mRestService.updateTrackRequestStatus(Settings.getInstance().getSecurityToken(), Settings.getInstance().getLanguage(), requestBody.getTrackID(), requestBody).getBody(), RequestTrackAccess.class);
    }

    public Tracks rateTrack(TableRateTrack requestBody) throws Exception {
        return convertToObject(mRestService.rateTrack(Settings.getInstance().getSecurityToken(), requestBody).getBody(), Tracks.class);
    }


    public Tracks updateViewCount(String id) throws Exception {
        // A new TableRateTrack is sent as the body; only the id identifies the track.
        return convertToObject(mRestService.updateViewCount(Settings.getInstance().getSecurityToken(), id, new TableRateTrack()).getBody(), Tracks.class);
    }

    public OtherUserTrackResponse getOtherUserTracks(TableOtherUserTrack requestBody) throws Exception {
        return convertToObject(mRestService.getOtherUserTracks(Settings.getInstance().getSecurityToken(), requestBody).getBody(), OtherUserTrackResponse.class);
    }


    public Tracks getTrackDetailsById(TableViewerTrackDetail requestBody) throws Exception {
        // The id is pulled from the form and also sent inside it as the body.
        return convertToObject(mRestService.getTrackDetailsById(Settings.getInstance().getSecurityToken(), requestBody.getId(), requestBody).getBody(), Tracks.class);
    }
}
