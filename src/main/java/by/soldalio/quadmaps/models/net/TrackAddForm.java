package by.soldalio.quadmaps.models.net;

import java.util.List;

/**
 * The fields of a new or changed track; sent as multipart parts, so it needs no JSON names.
 */
public class TrackAddForm {
    private String       trackName;
    private String       description;
    private String       trackType;
    private String       trackComplexity;
    /**
     * The users who may see a private track.
     */
    private List<String> userIds;
    /**
     * Primitive, so a track is private (false) unless setPublic(true) is called.
     */
    private boolean      isPublic;

    public String getTrackName() { return trackName; }
    public void setTrackName(String trackName) { this.trackName = trackName; }
    public String getDescription() { return description; }
    public void setDescription(String description) { this.description = description; }
    public String getTrackType() { return trackType; }
    public void setTrackType(String trackType) { this.trackType = trackType; }
    public String getTrackComplexity() { return trackComplexity; }
    public void setTrackComplexity(String trackComplexity) { this.trackComplexity = trackComplexity; }
    /**
     * Null when never set; setUserIds keeps the caller's list itself, not a copy.
     */
    public List<String> getUserIds() { return userIds; }
    public void setUserIds(List<String> userIds) { this.userIds = userIds; }
    public boolean getPublic() { return isPublic; }
    public void setPublic(boolean aPublic) { isPublic = aPublic; }
}
