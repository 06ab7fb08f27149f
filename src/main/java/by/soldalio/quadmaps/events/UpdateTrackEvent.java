/*
 * Carries one Tracks object, fixed at construction and returned unchanged by the getter.
 */
package by.soldalio.quadmaps.events;

import by.soldalio.quadmaps.models.net.Tracks;

public class UpdateTrackEvent {

    private Tracks mUpdatedTrack;

    public UpdateTrackEvent(Tracks tracks) {
        this.mUpdatedTrack = tracks;
    }

    public Tracks getUpdatedTrack() {
        return mUpdatedTrack;
    }
}
