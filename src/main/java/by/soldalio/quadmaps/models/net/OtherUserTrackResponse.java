/*
 * Wraps the server's data array of tracks.
 */
package by.soldalio.quadmaps.models.net;

import com.google.gson.annotations.Expose;

import java.util.List;

/**
 * The tracks of another user.
 */
public class OtherUserTrackResponse {
    /**
     * null when the answer has no data field.
     */
    @Expose private List<Tracks> data;

    public List<Tracks> getData() { return data; }
}
