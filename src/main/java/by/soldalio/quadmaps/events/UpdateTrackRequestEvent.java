/*
 * Carries one TrackRequest that can be replaced through the setter. Because of @Expose, a Gson
 * instance built with excludeFieldsWithoutExposeAnnotation still includes this field when it
 * serializes or deserializes.
 */
package by.soldalio.quadmaps.events;

import by.soldalio.quadmaps.models.net.TrackRequest;

import com.google.gson.annotations.Expose;

public class UpdateTrackRequestEvent {

    @Expose
    private TrackRequest trackRequest;

    public UpdateTrackRequestEvent (TrackRequest trackRequest) {
        this.trackRequest = trackRequest;
    }

    public TrackRequest getTrackRequest() {
        return trackRequest;
    }

    public void setTrackRequest(TrackRequest tracks) {
        this.trackRequest = tracks;
    }


}
