/*
 * Formats a millisecond timestamp with one of two string-resource patterns. The locale comes from
 * the user's preferred-language setting, and the pattern depends on whether the time falls before
 * or after noon.
 */
package by.soldalio.quadmaps.util;

import android.content.Context;

import by.soldalio.quadmaps.R;
import by.soldalio.quadmaps.model.Settings;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Static methods for common operations with dates.
 */

public class DataUtil {

    private DataUtil() {
    }

    /**
     * @param date date in Unix time, in milliseconds.
     * @return date formatted with the day or night format.
     */
    public static String getDate(Context context, long date) {
        // A null value or "def" gives the device default locale, "ru" gives ru_RU, and any other
        // value gives en_US.
        String preferredLanguage = Settings.getInstance().getPreferredLanguage();
        if (preferredLanguage == null){
            preferredLanguage = "def";
        }

        Locale loc;
        if(preferredLanguage.equals("def")){
            loc = Locale.getDefault();
        } else if (preferredLanguage.equals("ru")) {
            loc = new Locale("ru", "RU");
        } else {
            loc = new Locale("en", "US");
        }

        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(date);


        SimpleDateFormat dateFormat;
        // Calendar uses the default time zone: 09:30 picks place_date_format_day and 15:00 picks
        // place_date_format_night.
        if (c.get(Calendar.AM_PM) == Calendar.AM) {
            dateFormat = new SimpleDateFormat(context.getResources().getString(R.string.place_date_format_day), loc);
        } else {
            dateFormat = new SimpleDateFormat(context.getResources().getString(R.string.place_date_format_night), loc);
        }
        // The raw long is passed as a Number, which SimpleDateFormat reads as milliseconds since
        // the epoch.
        return dateFormat.format(date);
    }
}
