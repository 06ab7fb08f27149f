package by.soldalio.quadmaps.models.net;

import com.google.gson.annotations.Expose;

/**
 * A user asking for access to a private track, with the request's status (PENDING, ACCEPTED, DECLINED).
 */
public class TrackRequest extends UserBase {
    /**
     * Compared as plain strings, e.g. "ACCEPTED" and "DECLINED" in MyTrackRequestItemView.
     */
    @Expose private String accessStatus;

    public String getAccessStatus() { return accessStatus; }
    public void setAccessStatus(String accessStatus) { this.accessStatus = accessStatus; }
}
