/*
 * Maps each user Status to the string resource shown for it in settings.
 */
package by.soldalio.quadmaps.util;

import by.soldalio.quadmaps.R;
import by.soldalio.quadmaps.model.Status;

public class StatusUtil {
    private StatusUtil() {
    }

    public static int getStatusStringResId(final Status chosenStatus) {
        switch (chosenStatus) {
            case OK:
                return R.string.settings_status_ok;
            case SEARCH_HITCHER:
                return R.string.settings_status_search_hitcher;
            case NEED_HELP:
                return R.string.settings_status_need_help;
            default:
                // A status with no case returns 0, which is not a valid resource id, and a null
                // status throws NullPointerException at the switch.
                return 0;

        }
    }
}
