/*
 * Updates the user's subscription by passing the UpdateSubscription form to UserService. It
 * returns the Subscription the service answers with, matching the Subscription type of the
 * callback.
 */
package by.soldalio.quadmaps.tasks;

import android.content.Context;

import by.soldalio.quadmaps.models.net.Subscription;
import by.soldalio.quadmaps.models.net.UpdateSubscription;
import by.soldalio.quadmaps.services.net.UserService;

public class SubscriptionTask extends BaseTask<UpdateSubscription, Void, Subscription> {

    public SubscriptionTask(Context context, OnCallbackHandler<Subscription> callbackHandler) {
        super(context, callbackHandler);
    }

    @Override
    protected Subscription doExecute(UpdateSubscription... params) throws Exception {
        return new UserService(mContext).updateSubscription(params[0]);
    }

}
