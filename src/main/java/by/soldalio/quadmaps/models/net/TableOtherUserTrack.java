package by.soldalio.quadmaps.models.net;

import com.google.gson.annotations.Expose;

/**
 * Request for the tracks of another user.
 */
public class TableOtherUserTrack {
    /**
     * Server id of the user whose tracks are asked for.
     */
    @Expose private String userId;

    public void setUserId(String userId) { this.userId = userId; }
}
