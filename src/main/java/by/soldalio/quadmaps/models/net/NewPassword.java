/*
 * Write-only body of a password reset, holding the login, the SMS code and the new password.
 */
package by.soldalio.quadmaps.models.net;

import com.google.gson.annotations.Expose;

/**
 * Sets a new password with the SMS code.
 */
public class NewPassword {
    @Expose private String password;
    @Expose private String code;
    @Expose private String login;

    public void setPassword(String password) { this.password = password; }
    public void setCode(String code) { this.code = code; }
    public void setLogin(String login) { this.login = login; }
}
