/*
 * Holds a user's profile fields as Gson fills them from JSON, plus a nested ranking. The wrapper
 * types Long and Boolean stay null when a field is absent, so callers must check them before
 * unboxing. Most fields are read-only; only status, rating, quad bike name and email have setters.
 */
package by.soldalio.quadmaps.models.net;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * A user's profile as lists, chats and tracks carry it. Serializable, since it travels inside Tracks
 * in Bundles and Intents.
 */
public class UserBase extends BaseUser {
    @Expose protected String  login;
    @Expose protected String  status;
    /**
     * Rating is a nested object, so it must itself be Serializable for a UserBase to be written
     * into a Bundle or Intent. A member that is not serializable would make that write fail.
     */
    @Expose protected Rating  rating;
    @Expose protected Long    lastOnline;
    @Expose protected String  quadBikeName;
    /**
     * These are Boolean, not boolean, so a field missing from the JSON stays null. Unboxing
     * getInvisible(), getBlocked() or getDeleted() straight into a boolean can then throw a
     * NullPointerException.
     */
    @Expose protected Boolean invisible;
    @Expose protected Boolean blocked;
    @Expose protected Boolean deleted;
    @Expose protected String  subscriptionType;
    @Expose protected String  expirationDate;
    @Expose protected String  email;

    public String getLogin() { return login; }
    public String getStatus() { return status; }
    public void setStatus(String status) { this.status = status; }
    public Rating getRating() { return rating; }
    public void setRating(Rating rating) { this.rating = rating; }
    public Long getLastOnline() { return lastOnline; }
    public String getQuadBikeName() { return quadBikeName; }
    public void setQuadBikeName(String quadBikeName) { this.quadBikeName = quadBikeName; }
    public Boolean getInvisible() { return invisible; }
    public Boolean getBlocked() { return blocked; }
    public Boolean getDeleted() { return deleted; }
    public String getSubscriptionType() { return subscriptionType; }
    public String getExpirationDate() { return expirationDate; }
    public String getEmail() { return email; }
    public void setEmail(String email) { this.email = email; }

    /**
     * Place in the users ranking (0 or less: not ranked) and its score in meters.
     */
    public static class Rating implements Serializable {
        @Expose private long position;
        @Expose private long score;

        public long getPosition() { return position; }
        public long getScore() { return score; }
    }
}
