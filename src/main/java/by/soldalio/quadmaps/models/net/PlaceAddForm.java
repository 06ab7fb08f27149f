/*
 * Body that creates a place, with a description, a personal flag, a position and a location text.
 * Each field has a getter and a setter, so the form can be read back after it is filled.
 */
package by.soldalio.quadmaps.models.net;

import com.google.gson.annotations.Expose;

/**
 * Request that creates a place; built from a local draft.
 */
public class PlaceAddForm {
    @Expose private String  description;
    /**
     * Boxed Boolean: an unset value is null, not false.
     */
    @Expose private Boolean personal;
    /**
     * Boxed Doubles keep a missing coordinate, null, apart from a real 0.
     */
    @Expose private Double  gpsLat;
    @Expose private Double  gpsLng;
    @Expose private String  locationText;

    public String getDescription() { return description; }
    public void setDescription(String description) { this.description = description; }
    public Boolean getPersonal() { return personal; }
    public void setPersonal(Boolean personal) { this.personal = personal; }
    public Double getGpsLat() { return gpsLat; }
    public void setGpsLat(Double gpsLat) { this.gpsLat = gpsLat; }
    public Double getGpsLng() { return gpsLng; }
    public void setGpsLng(Double gpsLng) { this.gpsLng = gpsLng; }
    public String getLocationText() { return locationText; }
    public void setLocationText(String locationText) { this.locationText = locationText; }
}
