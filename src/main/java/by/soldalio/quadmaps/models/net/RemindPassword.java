package by.soldalio.quadmaps.models.net;

import com.google.gson.annotations.Expose;

/**
 * Request for the SMS code that resets a password.
 */
public class RemindPassword {
    /**
     * The login names the account whose password the SMS code resets.
     */
    @Expose private String login;
    @Expose private String hashKey;

    public void setLogin(String login) { this.login = login; }
    public void setHashKey(String hashKey) { this.hashKey = hashKey; }
}
