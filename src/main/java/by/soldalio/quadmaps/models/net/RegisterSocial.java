/*
 * Completes the account of a social sign-in with name, surname, password and login, alongside the
 * network code and tokens. It is Serializable because it travels in a Bundle.
 */
package by.soldalio.quadmaps.models.net;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * Completes the account of a social sign-in; travels in a Bundle, hence Serializable.
 */
public class RegisterSocial implements Serializable {
    @Expose private String name;
    @Expose private String surname;
    @Expose private String password;
    @Expose private String login;
    @Expose private String networkType;
    @Expose private String accessToken;
    /**
     * Unlike LoginSocial, it has no userId field.
     */
    @Expose private String deviceToken;

    /**
     * Only name and surname have getters; the other five fields are write-only.
     */
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getSurname() { return surname; }
    public void setSurname(String surname) { this.surname = surname; }
    public void setPassword(String password) { this.password = password; }
    public void setLogin(String login) { this.login = login; }
    public void setNetworkType(String networkType) { this.networkType = networkType; }
    public void setAccessToken(String accessToken) { this.accessToken = accessToken; }
    public void setDeviceToken(String deviceToken) { this.deviceToken = deviceToken; }
}
