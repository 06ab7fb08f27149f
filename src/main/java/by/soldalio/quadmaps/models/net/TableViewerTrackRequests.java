package by.soldalio.quadmaps.models.net;

import com.google.gson.annotations.Expose;

/**
 * Accepts or declines (status) the access request of a user to a track; sent empty to ask for access.
 */
public class TableViewerTrackRequests {
    @Expose private String status;
    @Expose private String userId;
    @Expose private String trackId;

    public void setStatus(String status) { this.status = status; }
    public void setUserId(String userId) { this.userId = userId; }
    /**
     * The accessors say trackID, but Gson names the JSON field after the field, trackId.
     */
    public String getTrackID() { return trackId; }
    public void setTrackID(String trackID) { this.trackId = trackID; }
}
