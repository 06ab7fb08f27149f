/*
 * Carries the filter values for a place or track search as plain public fields with matching
 * accessors. Each of the six fields carries @Expose, so a Gson instance built to exclude
 * unannotated fields still serializes all of them.
 */
package by.soldalio.quadmaps.model;

import com.google.gson.annotations.Expose;

public class PlaceFilter {

    @Expose
    public String query;
    @Expose
    public String trackComplexity;
    @Expose
    public String trackRating;
    @Expose
    public String trackType;
    /**
     * Boxed so that null can mean the option was never set, distinct from an explicit true or
     * false.
     */
    @Expose
    public Boolean showPersonal;
    @Expose
    public String userId;

    public String getQuery() {
        return query;
    }

    public void setQuery(String query) {
        this.query = query;
    }

    public String getTrackComplexity() {
        return trackComplexity;
    }

    public void setTrackComplexity(String trackComplexity) {
        this.trackComplexity = trackComplexity;
    }

    public String getTrackRating() {
        return trackRating;
    }

    public void setTrackRating(String trackRating) {
        this.trackRating = trackRating;
    }

    public String getTrackType() {
        return trackType;
    }

    public void setTrackType(String trackType) {
        this.trackType = trackType;
    }

    public Boolean getShowPersonal() {
        return showPersonal;
    }

    public void setShowPersonal(Boolean showPersonal) {
        this.showPersonal = showPersonal;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

}
