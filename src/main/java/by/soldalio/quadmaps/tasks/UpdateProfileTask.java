/*
 * Updates the user's profile via SettingsService, with the Register form as data and the avatar
 * file given to the constructor. It returns the Customer the service produces, which is what the
 * Customer-typed callback expects.
 */
package by.soldalio.quadmaps.tasks;

import android.content.Context;

import by.soldalio.quadmaps.models.net.Customer;
import by.soldalio.quadmaps.models.net.Register;
import by.soldalio.quadmaps.services.net.SettingsService;

import java.io.File;

public class UpdateProfileTask extends BaseTask<Register,Void,Customer> {

    private File avatar;

    public UpdateProfileTask(Context context, OnCallbackHandler<Customer> callbackHandler, File avatar) {
        super(context, callbackHandler);
        this.avatar = avatar;
    }

    @Override
    protected Customer doExecute(Register... params) throws Exception {
        return new SettingsService(mContext).updateProfile(params[0], avatar);
    }
}
