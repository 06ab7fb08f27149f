package by.soldalio.quadmaps.services.net.exception;

import by.soldalio.quadmaps.models.net.ServerErrorInformation;

/**
 * Server failure raised when a social login has no registered account yet; callers can catch it
 * apart from other ServerExceptions.
 */
public class NotRegisteredSocialException extends ServerException {
    /**
     * Instantiates a new not registered social exception.
     *
     * @param error            the error
     * @param localizedMessage the localized message
     */
    public NotRegisteredSocialException(ServerErrorInformation error, String localizedMessage) {
        super(error, localizedMessage);
    }
}
