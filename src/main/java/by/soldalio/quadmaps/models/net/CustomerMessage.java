package by.soldalio.quadmaps.models.net;

import com.google.gson.annotations.Expose;

/**
 * A chat message as the server sends it; ChatMessageTask turns it into the local dao.model.CustomerMessage.
 */
public class CustomerMessage {
    @Expose private String     id;
    /**
     * create and read are boxed, so a field the server omits stays null, and unboxing it into long
     * or boolean throws NullPointerException.
     */
    @Expose private Long       create;
    @Expose private String     message;
    @Expose private Boolean    read;
    @Expose private Sender     sender;
    @Expose private Receiver   receiver;
    /**
     * Null when the message carries no location.
     */
    @Expose private GeoSticker geoSticker;
    /**
     * For the track messages (type "track.request.access", "track.access.approval").
     */
    @Expose private String     trackID;
    @Expose private String     type;
    @Expose private Tracks     track;

    public String getId() { return id; }
    public Long getCreate() { return create; }
    public String getMessage() { return message; }
    public Boolean getRead() { return read; }
    public Sender getSender() { return sender; }
    public Receiver getReceiver() { return receiver; }
    public GeoSticker getGeoSticker() { return geoSticker; }
    public String getTrackID() { return trackID; }
    public String getType() { return type; }
    public Tracks getTrack() { return track; }

    /**
     * A location attached to a message.
     */
    public static class GeoSticker {
        /**
         * Either field may be missing; a null location has no coordinates to show.
         */
        @Expose private Location location;
        @Expose private String   locationName;

        public Location getLocation() { return location; }
        public String getLocationName() { return locationName; }
    }
}
