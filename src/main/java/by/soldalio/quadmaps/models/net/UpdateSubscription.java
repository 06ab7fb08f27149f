/*
 * Holds the three values of a subscription report (type, expiration date, user id) in @Expose
 * fields with setters only, so callers fill it in and Gson serializes it.
 */
package by.soldalio.quadmaps.models.net;

import com.google.gson.annotations.Expose;

/**
 * Reports the map subscription bought by the user.
 */
public class UpdateSubscription {
    @Expose private String subscriptionType;
    @Expose private String expirationDate;
    @Expose private String userId;

    public void setSubscriptionType(String subscriptionType) { this.subscriptionType = subscriptionType; }
    public void setExpirationDate(String expirationDate) { this.expirationDate = expirationDate; }
    public void setUserId(String userId) { this.userId = userId; }
}
