package by.soldalio.quadmaps.models.net;

import com.google.gson.annotations.Expose;

/**
 * Answer to a subscription update: whether it was taken, and the type now held (MONTHLY, FULL_TIME, NONE).
 */
public class Subscription {
    @Expose private boolean subscriptionUpdated;
    /**
     * Kept as the server sent it; no enum maps it, so callers compare strings.
     */
    @Expose private String  subscriptionType;

    public boolean getSubscriptionUpdated() { return subscriptionUpdated; }
    public String getSubscriptionType() { return subscriptionType; }
}
