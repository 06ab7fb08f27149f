package by.soldalio.quadmaps.models.net;

import com.google.gson.annotations.Expose;

/**
 * The current position of the signed-in user.
 */
public class CustomerOnline {
    /**
     * An unset coordinate is sent as 0, not left out.
     */
    @Expose private double gpsLat;
    @Expose private double gpsLng;

    public void setGpsLat(double gpsLat) { this.gpsLat = gpsLat; }
    public void setGpsLng(double gpsLng) { this.gpsLng = gpsLng; }
}
