/*
 * Holds one AddTrackRequestsEvent, which is set once in the constructor and read back unchanged
 * through the getter. The class has no setter.
 */
package by.soldalio.quadmaps.events;

import by.soldalio.quadmaps.models.net.AddTrackRequestsEvent;

/**
 * Wraps an AddTrackRequestsEvent for the event bus.
 */
public class AddTrackRequests {
    private AddTrackRequestsEvent addTrackRequestsEvent;

    public AddTrackRequests(AddTrackRequestsEvent trackRequestsEvent) {
        addTrackRequestsEvent=trackRequestsEvent;
    }

    public AddTrackRequestsEvent getAddTrackRequestsEvent() {
        return addTrackRequestsEvent;
    }
}
