package by.soldalio.quadmaps.models.net;

import com.google.gson.annotations.Expose;

/**
 * A user's rating of a track; sent empty to count a view.
 */
public class TableRateTrack {
    /**
     * Boxed, so a request that only counts a view can leave the rating null instead of sending 0.
     */
    @Expose private Integer rating;
    @Expose private String  trackId;
    @Expose private String  userId;

    public void setRating(Integer rating) { this.rating = rating; }
    public void setTrackId(String trackId) { this.trackId = trackId; }
    public void setUserId(String userId) { this.userId = userId; }
}
