/*
 * Holds one place draft as a database row: its status, the creating user, a description, a
 * visibility flag, coordinates, a photo path and location text. The nested converter lets greenDAO
 * store the status enum as its name and read it back through forName. convert builds the network
 * add request from the row and leaves out the user id, status and photo path. setNewData
 * overwrites the editable fields after an edit.
 */
package by.soldalio.quadmaps.dao.model;

import by.soldalio.quadmaps.models.net.PlaceAddForm;
import by.soldalio.quadmaps.models.net.PlaceEditForm;

import de.greenrobot.dao.converter.PropertyConverter;

/**
 * Entity mapped to table "PLACE_ADD_FORM_DB": a place kept on the device until the server has it.
 */
public class PlaceAddFormDB {

    /**
     * The status column of a draft. The place form saves each new draft as DIRTY.
     */
    public enum PlaceStatus {
        SENT, DIRTY, ERROR;

        /**
         * Null or an unknown name gives SENT: places from the server and from a push carry no status.
         */
        public static PlaceStatus forName(String name) {
            // This is a linear, case-sensitive scan over the three constants. Comparing a name
            // with a null argument gives false, so null falls through to the default. For example,
            // "DIRTY" gives DIRTY, but "dirty" gives SENT.
            for (PlaceStatus status : values()) {
                if (status.name().equals(name)) return status;
            }
            return SENT;
        }
    }

    /** Stores a PlaceStatus as its name. */
    public static class PlaceStatusConverter implements PropertyConverter<PlaceStatus, String> {
        @Override
        public PlaceStatus convertToEntityProperty(String databaseValue) {
            return PlaceStatus.forName(databaseValue);
        }

        @Override
        public String convertToDatabaseValue(PlaceStatus entityProperty) {
            // A null status is stored as null, but reading null back gives SENT, so a null status
            // does not survive a save and load.
            return entityProperty == null ? null : entityProperty.name();
        }
    }

    /**
     * Every column is a boxed type, so any of them can be null and unboxing one needs a check
     * first.
     */
    private Long id;
    private String userId;
    private PlaceStatus status;
    private String description;
    /**
     * The place form sets this to the inverse of its switch, so a checked switch stores false.
     */
    private Boolean personal;
    private Double gpsLat;
    private Double gpsLon;
    /**
     * This is an absolute file path, or null when no photo was picked. convert does not copy it,
     * so the photo has to reach the server separately from the request.
     */
    private String photoFileUri;
    private String locationText;

    public PlaceAddFormDB() {
    }

    public PlaceAddFormDB(Long id, String userId, PlaceStatus status, String description, Boolean personal,
                          Double gpsLat, Double gpsLon, String photoFileUri, String locationText) {
        this.id = id;
        this.userId = userId;
        this.status = status;
        this.description = description;
        this.personal = personal;
        this.gpsLat = gpsLat;
        this.gpsLon = gpsLon;
        this.photoFileUri = photoFileUri;
        this.locationText = locationText;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public PlaceStatus getPlaceStatus() {
        return status;
    }

    public void setPlaceStatus(PlaceStatus status) {
        this.status = status;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Boolean getPersonal() {
        return personal;
    }

    public void setPersonal(Boolean personal) {
        this.personal = personal;
    }

    public Double getGpsLat() {
        return gpsLat;
    }

    public void setGpsLat(Double gpsLat) {
        this.gpsLat = gpsLat;
    }

    public Double getGpsLon() {
        return gpsLon;
    }

    public void setGpsLon(Double gpsLon) {
        this.gpsLon = gpsLon;
    }

    public String getPhotoFileUri() {
        return photoFileUri;
    }

    public void setPhotoFileUri(String photoFileUri) {
        this.photoFileUri = photoFileUri;
    }

    public String getLocationText() {
        return locationText;
    }

    public void setLocationText(String locationText) {
        this.locationText = locationText;
    }

    /** The request that sends this place to the server. */
    public PlaceAddForm convert() {
        PlaceAddForm form = new PlaceAddForm();
        form.setDescription(description);
        form.setPersonal(personal);
        form.setGpsLat(gpsLat);
        // The longitude is written to the request's Lng field, so a rename on either side has to
        // keep this pairing.
        form.setGpsLng(gpsLon);
        form.setLocationText(locationText);
        return form;
    }

    /** Takes the edited description and visibility, and the photo path to keep. */
    public void setNewData(PlaceEditForm form, String photoFileUri) {
        // Only these three fields change; the coordinates, location text, user and status stay as
        // they were. The photo path is replaced even when the caller passes null.
        this.description = form.getDescription();
        this.personal = form.getPersonal();
        this.photoFileUri = photoFileUri;
    }
}
