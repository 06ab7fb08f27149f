/*
 * Resolves a location into an address string through PlaceService, in the language chosen by
 * getLanguage.
 */
package by.soldalio.quadmaps.tasks;

import android.content.Context;
import android.location.Location;

import by.soldalio.quadmaps.model.Settings;
import by.soldalio.quadmaps.services.net.PlaceService;
import by.soldalio.quadmaps.util.UpdateLanguageUtil;

import java.util.Locale;

public class GetAddressTask extends BaseTask<Location, Void, String> {
    public GetAddressTask(Context context, BaseTask.OnCallbackHandler<String> onCallbackHandler) {
        super(context, onCallbackHandler);
    }

    @Override
    protected String doExecute(Location... locations) throws Exception {
        return new PlaceService(mContext).getAddress(locations[0], getLanguage());
    }

    /**
     * Prefers the current user's preferred language and falls back to the device locale's language
     * when none is set. Either value passes through UpdateLanguageUtil.getLangCorrect before use.
     * This runs on the worker thread, inside doExecute.
     */
    protected String getLanguage() {
        final Settings settings = Settings.getInstance();
        String lang = settings.getCurrentUser().getPreferredLanguage();
        if (lang == null) {
            lang = Locale.getDefault().getLanguage();
        }
        return UpdateLanguageUtil.getLangCorrect(lang);
    }
}
