/*
 * Holds rating statistics for a track: an average, a total count and an EachRateSum, all exposed
 * to Gson.
 */
package by.soldalio.quadmaps.models.net;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class TrackRating implements Serializable {

    /**
     * Boxed fields stay null when the JSON lacks them, so unboxing without a check can throw
     * NullPointerException.
     */
    @Expose private Float avgRating;
    @Expose private Integer totalRatings;
    /**
     * Java serialization of a TrackRating needs EachRateSum to be Serializable too, or writing
     * throws NotSerializableException.
     */
    @Expose private EachRateSum eachRateSum;

    // ------------------------------------------------------------------------------------------

    public TrackRating() {
        // empty
    }

    // ------------------------------------------------------------------------------------------

    public Integer getTotalRatings() {
        return totalRatings;
    }

    public void setTotalRatings(Integer totalRatings) {
        this.totalRatings = totalRatings;
    }

    public Float getAvgRating() {
        return avgRating;
    }

    public void setAvgRating(Float avgRating) {
        this.avgRating = avgRating;
    }

    public EachRateSum getEachRateSum () {
        return eachRateSum;
    }

    public void setEachRateSum( EachRateSum eachRateSum ) {
        this.eachRateSum = eachRateSum;
    }

    // ------------------------------------------------------------------------------------------
}
