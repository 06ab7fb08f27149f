package by.soldalio.quadmaps.models.net;

import com.google.gson.annotations.Expose;

/**
 * Sign-in request with the phone login, the password and the device token.
 */
public class Login {
    @Expose private String login;
    @Expose private String password;
    /**
     * An unset device token stays null, and Gson leaves it out by default.
     */
    @Expose private String deviceToken;

    public void setLogin(String login) { this.login = login; }
    public void setPassword(String password) { this.password = password; }
    public void setDeviceToken(String deviceToken) { this.deviceToken = deviceToken; }
}
