/*
 * Describes a track for Gson and Java serialization: file and image paths, name, rating summary,
 * owner, access and type strings, a visibility flag and the accepted customers. Most fields map to
 * JSON by their own names, while createdOn and isPublic use @SerializedName. Getters and setters
 * pass values back and forth without checks, and the list getter returns the stored reference.
 */
package by.soldalio.quadmaps.models.net;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class Tracks implements Serializable {

    @Expose    private String       trackFileType;
    @Expose    private String       trackFilePath;
    @Expose    private String       trackImagePath;
    /**
     * TrackRating and CustomerLink both implement Serializable, which Java serialization of Tracks
     * relies on.
     */
    @Expose    private TrackRating  trackRating;
    @Expose    private String       trackName;
    /**
     * trackViews starts at 0 and keeps that value when the JSON omits the key, while the other
     * boxed fields stay null.
     */
    @Expose    private Integer      trackViews = 0;
    /**
     * userRating is boxed and stays null when the JSON does not carry it.
     */
    @Expose    private Integer      userRating;
    /**
     * The annotation names the key createdOn, the same as the field, so it does not change the
     * JSON name.
     */
    @SerializedName("createdOn")
    @Expose    private Long         createdOn;
    @Expose    private String       distance;
    @Expose    private CustomerLink trackOwner;
    @Expose    private String       trackComplexity;
    @SerializedName("public")
               private Boolean      isPublic;
    @Expose    private String       trackAccessStatus;
    @Expose    private String       id;
    @Expose    private String       description;
    @Expose    private String       trackType;
    /**
     * Starts as an empty list so callers can iterate without a null check; Gson replaces the list
     * when the key is present.
     */
    @Expose    private ArrayList<CustomerLink> acceptedCustomers = new ArrayList<>();

    // ------------------------------------------------------------------------------------------

    public Tracks() {
        // empty
    }

    // ------------------------------------------------------------------------------------------

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getTrackFileType() {
        return trackFileType;
    }

    public void setTrackFileType(String trackFileType) {
        this.trackFileType = trackFileType;
    }

    public String getTrackFilePath() {
        return trackFilePath;
    }

    public void setTrackFilePath(String trackFilePath) {
        this.trackFilePath = trackFilePath;
    }

    public String getTrackImagePath() {
        return trackImagePath;
    }

    public void setTrackImagePath(String trackImagePath) {
        this.trackImagePath = trackImagePath;
    }

    public String getTrackName() {
        return trackName;
    }

    public void setTrackName(String trackName) {
        this.trackName = trackName;
    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public String getTrackComplexity() {
        return trackComplexity;
    }

    public void setTrackComplexity(String trackComplexity) {
        this.trackComplexity = trackComplexity;
    }

    public String getTrackType() {
        return trackType;
    }

    public void setTrackType(String trackType) {
        this.trackType = trackType;
    }

    public String getTrackAccessStatus() {
        return trackAccessStatus;
    }

    public void setTrackAccessStatus(String trackAccessStatus) {
        this.trackAccessStatus = trackAccessStatus;
    }

    public CustomerLink getTrackOwner() {
        return trackOwner;
    }

    public void setTrackOwner(CustomerLink trackOwner) {
        this.trackOwner = trackOwner;
    }

    public Integer getUserRating() {
        return userRating;
    }

    public void setUserRating(Integer userRating) {
        this.userRating = userRating;
    }

    public Integer getTrackViews() {
        return trackViews;
    }

    public void setTrackViews(Integer trackViews) {
        this.trackViews = trackViews;
    }

    public TrackRating getTrackRating() {
        return trackRating;
    }

    public void setTrackRating(TrackRating trackRating) {
        this.trackRating = trackRating;
    }

    /**
     * Returns the stored list itself, so changes made by the caller show up in this Tracks.
     */
    public ArrayList<CustomerLink> getAcceptedCustomers () {
        return acceptedCustomers;
    }

    /**
     * Stores the given reference as is; passing null removes the empty default.
     */
    public void setAcceptedCustomers( ArrayList<CustomerLink> acceptedCustomers ) {
        this.acceptedCustomers = acceptedCustomers;
    }

    /**
     * May return null, since isPublic has no default and is not exposed.
     */
    public Boolean getPublic () {
        return isPublic;
    }

    public void setPublic( Boolean aPublic ) {
        isPublic = aPublic;
    }

    public Long getCreatedOn () {
        return createdOn;
    }

    public void setCreatedOn( Long createdOn ) {
        this.createdOn = createdOn;
    }

    // ------------------------------------------------------------------------------------------
}
