package by.soldalio.quadmaps.models.net;

/**
 * Payload of events.AddTrackRequests; nothing posts it, and no member of it is read.
 */
public class AddTrackRequestsEvent {
}
