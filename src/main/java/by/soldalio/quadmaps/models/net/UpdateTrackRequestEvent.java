/*
 * Wraps a TrackRequest as an event object with one exposed field.
 */
package by.soldalio.quadmaps.models.net;

import com.google.gson.annotations.Expose;

public class UpdateTrackRequestEvent {

    @Expose
    private TrackRequest trackRequest;

    // ------------------------------------------------------------------------------------------

    public UpdateTrackRequestEvent(TrackRequest trackRequest) {
        // The only constructor takes the request, so there is no no-arg constructor; a null
        // request is stored as is and can be replaced through setTrackRequest.
        this.trackRequest = trackRequest;
    }

    // ------------------------------------------------------------------------------------------

    public TrackRequest getTrackRequest() {
        return trackRequest;
    }

    public void setTrackRequest(TrackRequest trackRequest) {
        this.trackRequest = trackRequest;
    }

    // ------------------------------------------------------------------------------------------
}
