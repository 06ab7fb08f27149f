/*
 * Reacts to a locale broadcast by logging the new system language. When a customer is signed in
 * and their preferred language is the literal "def", it passes that system language to
 * UpdateLanguageUtil.updateCustomer with false as the last argument. With no customer, or no
 * preferred language, it returns without any update.
 */
package by.soldalio.quadmaps.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import by.soldalio.quadmaps.model.Settings;
import by.soldalio.quadmaps.models.net.Customer;
import by.soldalio.quadmaps.util.UpdateLanguageUtil;

import java.util.Locale;

public class LocaleChangeReceiver extends BroadcastReceiver {

    private Customer customer;
    private Settings settings = Settings.getInstance();
    private String language;


    @Override
    public void onReceive(Context context, Intent intent) {

        String currentLanguage = Locale.getDefault().getLanguage();
        Log.i("Locale", "Changed -> " + currentLanguage);
        customer = settings.getCurrentUser();
        if (customer == null) return;
        language = customer.getPreferredLanguage();
        if (language == null) return;
        if (language.equals("def")) {
            UpdateLanguageUtil.updateCustomer(context, currentLanguage, false);
        }
    }


}
