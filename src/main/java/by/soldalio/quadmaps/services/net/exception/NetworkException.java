/*
 * Server exception with a null error whose localized message is the error_net string resource.
 */
package by.soldalio.quadmaps.services.net.exception;

import android.content.Context;

import by.soldalio.quadmaps.R;

public class NetworkException extends ServerException {
    public NetworkException(Context context) {
        super(null, context.getString(R.string.error_net));
    }
}
