package by.soldalio.quadmaps.models.net;

import com.google.gson.annotations.Expose;

/**
 * Answer to an access request or to its acceptance; trackDetails is the updated track.
 */
public class RequestTrackAccess {
    /**
     * Primitive, so a reply without success reads as false; trackDetails is then null.
     */
    @Expose private boolean success;
    @Expose private String  message;
    @Expose private Tracks  trackDetails;

    public boolean getSuccess() { return success; }
    public String getMessage() { return message; }
    public Tracks getTrackDetails() { return trackDetails; }
}
