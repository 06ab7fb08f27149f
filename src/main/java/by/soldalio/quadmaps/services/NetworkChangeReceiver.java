package by.soldalio.quadmaps.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import by.soldalio.quadmaps.model.Settings;
import by.soldalio.quadmaps.util.UpdateLanguageUtil;

/**
 * On connectivity changes, retries a language update that is still pending from an earlier
 * attempt, once a user is signed in.
 */
public class NetworkChangeReceiver extends BroadcastReceiver {

    private Settings settings = Settings.getInstance();


    @Override
    public void onReceive(Context context, Intent intent) {
        // Reloads the stored settings first, so a pending language saved by another component is
        // visible here.
        settings.restore();
        if (UpdateLanguageUtil.checkInternet(context)) {
            if (settings.getPreferredLanguageUpdate() != null && settings.getCurrentUser() != null) {
                UpdateLanguageUtil.updateCustomer(context, settings.getPreferredLanguageUpdate(), true);
            }
        }
    }
}
