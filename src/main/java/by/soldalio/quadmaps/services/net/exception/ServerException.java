package by.soldalio.quadmaps.services.net.exception;

import by.soldalio.quadmaps.models.net.ServerErrorInformation;

/**
 * Base failure for REST calls, pairing the server's error details, which may be null, with a
 * message shown to the user.
 */
public class ServerException extends Exception {

    protected final ServerErrorInformation mError;
    protected final String mLocalizedMessage;

    /**
     * Instantiates a new server exception.
     *
     * @param error            the error
     * @param localizedMessage the localized message
     */
    public ServerException(ServerErrorInformation error, String localizedMessage) {
        mError = error;
        mLocalizedMessage = localizedMessage;
    }

    /**
     * Gets the error.
     *
     * @return the error
     */
    public ServerErrorInformation getError() {
        return mError;
    }

    /**
     * Returns the message passed in, not the superclass detail message, which is never set here.
     */
    @Override
    public String getLocalizedMessage() {
        return mLocalizedMessage;
    }
}
