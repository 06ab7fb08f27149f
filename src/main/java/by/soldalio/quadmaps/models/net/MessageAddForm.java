/*
 * Write-only body of an outgoing chat message, with an optional location and a language field.
 */
package by.soldalio.quadmaps.models.net;

import com.google.gson.annotations.Expose;

/**
 * A new chat message; the coordinates are null when no location is attached.
 */
public class MessageAddForm {
    @Expose private String message;
    @Expose private String receiverId;
    /**
     * Boxed Doubles, so a message without a location leaves them null instead of sending 0 as a
     * primitive double would.
     */
    @Expose private Double gpsLat;
    @Expose private Double gpsLng;
    @Expose private String locationName;
    @Expose private String lang;

    public void setMessage(String message) { this.message = message; }
    public void setReceiverId(String receiverId) { this.receiverId = receiverId; }
    public void setGpsLat(Double gpsLat) { this.gpsLat = gpsLat; }
    public void setGpsLng(Double gpsLng) { this.gpsLng = gpsLng; }
    public void setLocationName(String locationName) { this.locationName = locationName; }
    public void setLang(String lang) { this.lang = lang; }
}
