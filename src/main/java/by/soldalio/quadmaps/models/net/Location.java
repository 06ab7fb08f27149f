package by.soldalio.quadmaps.models.net;

import com.google.gson.annotations.Expose;

/**
 * Coordinates of a place or of a chat geo sticker.
 */
public class Location {
    /**
     * Boxed, so missing coordinates stay null; unboxing into double throws NullPointerException.
     */
    @Expose private Double lat;
    @Expose private Double lon;

    public Double getLat() { return lat; }
    public void setLat(Double lat) { this.lat = lat; }
    public Double getLon() { return lon; }
    public void setLon(Double lon) { this.lon = lon; }
}
