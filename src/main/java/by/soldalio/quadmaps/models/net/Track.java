/*
 * Wraps a single track id string for Gson, null until set.
 */
package by.soldalio.quadmaps.models.net;

import com.google.gson.annotations.Expose;

public class Track {

    /**
     * This is the only exposed field, so a serialized Track holds at most the trackId key, and
     * Gson omits it when null.
     */
    @Expose private String trackId;

    // ------------------------------------------------------------------------------------------

    public Track () {
        // empty
    }

    // ------------------------------------------------------------------------------------------

    public String getTrackId() {
        return trackId;
    }

    public void setTrackId(String trackId) {
        this.trackId = trackId;
    }

    // ------------------------------------------------------------------------------------------
}
