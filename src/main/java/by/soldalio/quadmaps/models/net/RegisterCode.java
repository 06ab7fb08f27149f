package by.soldalio.quadmaps.models.net;

import com.google.gson.annotations.Expose;

/**
 * Request for the SMS code that confirms a registration.
 */
public class RegisterCode {
    /**
     * Email and login name the new account; hashKey goes along as the caller set it.
     */
    @Expose private String email;
    @Expose private String login;
    @Expose private String hashKey;

    public void setEmail(String email) { this.email = email; }
    public void setLogin(String login) { this.login = login; }
    public void setHashKey(String hashKey) { this.hashKey = hashKey; }
}
