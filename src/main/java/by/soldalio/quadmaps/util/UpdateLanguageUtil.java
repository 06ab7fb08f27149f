/*
 * Sends a user's preferred language to the server as a profile update, or stores it as pending
 * when there is no network. updateCustomer rebuilds a Register from the stored current user, the
 * GCMHelper id and a normalized language, then runs UpdateProfileTask. The task's callback adjusts
 * and clears the stored pending language and closes the progress dialog. The shared Settings
 * instance carries both the current user and the pending value between calls.
 */
package by.soldalio.quadmaps.util;

import android.content.Context;

import by.soldalio.quadmaps.model.Settings;
import by.soldalio.quadmaps.models.net.Customer;
import by.soldalio.quadmaps.models.net.Register;
import by.soldalio.quadmaps.services.ServiceManager;
import by.soldalio.quadmaps.tasks.BaseTask;
import by.soldalio.quadmaps.tasks.UpdateProfileTask;

public class UpdateLanguageUtil {
    /**
     * Captured once when the class loads; every method reads and writes through this same
     * instance.
     */
    private static Settings settings = Settings.getInstance();
    private static UpdateProfileTask mUpdateProfileTask;

    private UpdateLanguageUtil() {}

    /**
     * Online, sends the profile with the corrected language asynchronously; offline, a language
     * that is not a retry of the pending one is only saved as a pending update.
     */
    public static void updateCustomer(final Context context, final String langInput, final boolean isPendingRetry) {
        // Reloads the stored settings first, so the current user and pending language match what
        // was last saved.
        settings.restore();
        // A current user must already be saved; a null one throws NullPointerException at the
        // first getter.
        final Customer customer = settings.getCurrentUser();
        final GCMHelper gcmHelper = new GCMHelper(context);
        final Register register = new Register();
        register.setName(customer.getName());
        register.setSurname(customer.getSurname());
        register.setCountry(customer.getCountry());
        register.setCity(customer.getCity());
        register.setQuadBikeName(customer.getQuadBikeName());
        register.setDeviceToken(gcmHelper.getGcmId());
        // Only the language is normalized here, so "fr" is sent as "en".
        register.setPreferredLanguage(getLangCorrect(langInput));
        register.setLogin(customer.getLogin());
        register.setSystemLanguage(true);
        if (checkInternet(context)) {
            mUpdateProfileTask = new UpdateProfileTask(context, new BaseTask.OnCallbackHandler<Customer>() {
                @Override
                public void onSuccess(Customer customer) {
                    // When the server reports the system language, the stored preference becomes
                    // "def", saved before updateLocal reloads the settings.
                    if (customer.isSystemLanguage()) {
                        settings.setPreferredLanguage("def");
                        settings.save();
                    }

                    updateLocal();

                    LogsUtil.log(context, "updateUserData onSuccess");
                    DialogUtil.cancelProgressDialog();
                }

                @Override
                public void onError(Exception exception) {

                    // On failure the pending language is left unchanged, so a later retry can
                    // still send it.
                    LogsUtil.log(context, "updateUserData onError");
                    DialogUtil.cancelProgressDialog();
                }

            }, null);

            mUpdateProfileTask.executeAsyncTask(register);
        } else {
            // A retry leaves the stored pending value as it is. A new choice is stored raw and is
            // normalized only when it is finally sent.
            if (!isPendingRetry) {
                settings.setPreferredLanguageUpdate(langInput);
                settings.save();
            }

        }
    }

    /**
     * Clears the pending language and saves.
     */
    private static void updateLocal() {
        settings.restore();
        settings.setPreferredLanguageUpdate(null);
        settings.save();
    }

    public static boolean checkInternet(Context context) {
        final ServiceManager serviceManager = new ServiceManager(context);
        return serviceManager.isNetworkAvailable();
    }

    public static String getLangCorrect(String langInput) {
        // Matching is case-sensitive, so "EN" falls to the default and becomes "en", while "CN" is
        // kept as written; a null input throws NullPointerException.
        switch (langInput) {
            case "en":
            case "es":
            case "pt":
            case "de":
            case "ar":
            case "zh":
            case "CN":
            case "tr":
            case "ru":
                break;
            default:
                langInput = "en";
        }

        return langInput;
    }
}
