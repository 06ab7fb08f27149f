/*
 * Holds one chat message in memory: ids of the owner, partner, sender and receiver, a time, a
 * position, text, a read flag, a type and an optional track. The nested TracksConverter turns a
 * Tracks object into a JSON string and back with Gson. sender and receiver are extra CustomerLink
 * objects that no constructor sets. setSender also copies the sender's serverId into senderId,
 * while setReceiver changes only receiver.
 */
package by.soldalio.quadmaps.dao.model;

import by.soldalio.quadmaps.models.net.Tracks;

import com.google.gson.Gson;

import de.greenrobot.dao.converter.PropertyConverter;

/**
 * Entity mapped to table "CUSTOMER_MESSAGE": a chat message kept for its owner userId.
 */
public class CustomerMessage {

    /** Stores the linked track as JSON. */
    public static class TracksConverter implements PropertyConverter<Tracks, String> {
        /**
         * Gson fills the Tracks object from the JSON fields by name; text that is not valid JSON
         * makes fromJson throw JsonSyntaxException.
         */
        @Override
        public Tracks convertToEntityProperty(String databaseValue) {
            return databaseValue == null ? null : new Gson().fromJson(databaseValue, Tracks.class);
        }

        @Override
        public String convertToDatabaseValue(Tracks entityProperty) {
            // null maps to null in both directions, so a message without a track round-trips
            // unchanged.
            return entityProperty == null ? null : new Gson().toJson(entityProperty);
        }
    }

    private Long id;
    private String serverId;
    private String userId;
    private String partnerId;
    private String senderId;
    private String receiverId;
    private Long createDate;
    private Double gpsLat;
    private Double gpsLot;
    private String locationName;
    private String message;
    private Boolean read;
    /**
     * trackId and track are separate fields; setting one leaves the other as it was.
     */
    private String trackId;
    private String type;
    /**
     * TracksConverter converts values of this type to and from JSON text.
     */
    private Tracks track;

    /** Not columns: the DB services find them by senderId and receiverId. */
    private CustomerLink sender;
    private CustomerLink receiver;

    /**
     * Leaves every field null.
     */
    public CustomerMessage() {
    }

    /**
     * Sets only id and serverId; every other field, sender and receiver included, stays null.
     */
    public CustomerMessage(Long id, String serverId) {
        this.id = id;
        this.serverId = serverId;
    }

    /**
     * Fifteen arguments in field order, ending with track. sender and receiver are not among them,
     * so senderId can be set here without a sender object.
     */
    public CustomerMessage(Long id, String serverId, String userId, String partnerId, String senderId,
                           String receiverId, Long createDate, Double gpsLat, Double gpsLot, String locationName,
                           String message, Boolean read, String trackId, String type, Tracks track) {
        this.id = id;
        this.serverId = serverId;
        this.userId = userId;
        this.partnerId = partnerId;
        this.senderId = senderId;
        this.receiverId = receiverId;
        this.createDate = createDate;
        this.gpsLat = gpsLat;
        this.gpsLot = gpsLot;
        this.locationName = locationName;
        this.message = message;
        this.read = read;
        this.trackId = trackId;
        this.type = type;
        this.track = track;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getPartnerId() {
        return partnerId;
    }

    public void setPartnerId(String partnerId) {
        this.partnerId = partnerId;
    }

    public String getSenderId() {
        return senderId;
    }

    public void setSenderId(String senderId) {
        this.senderId = senderId;
    }

    public String getReceiverId() {
        return receiverId;
    }

    public void setReceiverId(String receiverId) {
        this.receiverId = receiverId;
    }

    public Long getCreateDate() {
        return createDate;
    }

    public void setCreateDate(Long createDate) {
        this.createDate = createDate;
    }

    public Double getGpsLat() {
        return gpsLat;
    }

    public void setGpsLat(Double gpsLat) {
        this.gpsLat = gpsLat;
    }

    public Double getGpsLot() {
        return gpsLot;
    }

    public void setGpsLot(Double gpsLot) {
        this.gpsLot = gpsLot;
    }

    public String getLocationName() {
        return locationName;
    }

    public void setLocationName(String locationName) {
        this.locationName = locationName;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public Boolean getRead() {
        return read;
    }

    public void setRead(Boolean read) {
        this.read = read;
    }

    public String getTrackId() {
        return trackId;
    }

    public void setTrackId(String trackId) {
        this.trackId = trackId;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Tracks getTrack() {
        return track;
    }

    public void setTrack(Tracks track) {
        this.track = track;
    }

    public CustomerLink getSender() {
        return sender;
    }

    /** The sender's server id becomes senderId, which the chat rows and the DB services read. */
    public void setSender(CustomerLink sender) {
        this.sender = sender;
        // A null sender clears the object but keeps the earlier senderId: after setSender with a
        // link whose serverId is "7", then setSender(null), senderId is still "7".
        if (sender != null) this.senderId = sender.getServerId();
    }

    public CustomerLink getReceiver() {
        return receiver;
    }

    public void setReceiver(CustomerLink receiver) {
        // Only the object changes; receiverId keeps its value, so code that reads receiverId must
        // set it itself.
        this.receiver = receiver;
    }
}
