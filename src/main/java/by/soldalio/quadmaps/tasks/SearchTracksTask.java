/*
 * Loads a filtered track list from TracksRestService through BaseRequest rather than BaseTask. The
 * filter is fixed at construction. The security token is read from the Settings singleton each
 * time doLoadDataFromNetwork runs, not when the request is built.
 */
package by.soldalio.quadmaps.tasks;

import android.content.Context;

import by.soldalio.quadmaps.model.Settings;
import by.soldalio.quadmaps.model.TableResult;
import by.soldalio.quadmaps.models.net.TableViewerTrack;
import by.soldalio.quadmaps.models.net.Tracks;
import by.soldalio.quadmaps.services.net.request.BaseRequest;
import by.soldalio.quadmaps.services.net.rest.TracksRestService;

public class SearchTracksTask extends BaseRequest<TableResult<Tracks>, TracksRestService> {

    protected Context mContext;

    protected TableViewerTrack mTableViewerTrack;

    public SearchTracksTask(Context context, TableViewerTrack tableViewerTrack){
        // The raw Class cast is needed because Java has no class literal for the generic
        // TableResult<Tracks>.
        super((Class) TableResult.class, TracksRestService.class);
        mContext = context;
        mTableViewerTrack = tableViewerTrack;
    }

    @Override
    public TableResult<Tracks> doLoadDataFromNetwork() throws Exception {
        return getService().trackList(Settings.getInstance().getSecurityToken() ,mTableViewerTrack);
    }
}
