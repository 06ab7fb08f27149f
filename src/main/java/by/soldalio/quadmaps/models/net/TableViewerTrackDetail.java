package by.soldalio.quadmaps.models.net;

import com.google.gson.annotations.Expose;

/**
 * Request for the details of a track, with the last known position.
 */
public class TableViewerTrackDetail {
    @Expose private String id;
    /**
     * Strings, as in TableViewerTrack; the position goes along with the track id.
     */
    @Expose private String lat;
    @Expose private String lng;

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public void setLat(String lat) { this.lat = lat; }
    public void setLng(String lng) { this.lng = lng; }
}
