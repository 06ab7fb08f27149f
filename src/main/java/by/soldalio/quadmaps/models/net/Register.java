/*
 * A single form serves both a registration confirmed by SMS code and a profile update of the
 * signed-in user. Password, code and email have setters only; most other fields also have getters.
 * Gson sends the @Expose fields.
 */
package by.soldalio.quadmaps.models.net;

import com.google.gson.annotations.Expose;

/**
 * Registration with the SMS code, and also the profile update of the signed-in user.
 */
public class Register {
    @Expose private String  name;
    @Expose private String  surname;
    @Expose private String  password;
    @Expose private String  code;
    @Expose private String  login;
    @Expose private String  email;
    @Expose private String  country;
    @Expose private String  city;
    @Expose private String  quadBikeName;
    @Expose private String  deviceToken;
    /**
     * No caller sets it: every request comes from this Android app.
     */
    @Expose private String  deviceType = "ANDROID";
    @Expose private String  preferredLanguage;
    /**
     * Primitive booleans, so unlike the String fields they are never null and are sent as false
     * when unset.
     */
    @Expose private boolean systemLanguage;
    @Expose private boolean disableAdvertisement;

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getSurname() { return surname; }
    public void setSurname(String surname) { this.surname = surname; }
    public void setPassword(String password) { this.password = password; }
    public void setCode(String code) { this.code = code; }
    public String getLogin() { return login; }
    public void setLogin(String login) { this.login = login; }
    public void setEmail(String email) { this.email = email; }
    public String getCountry() { return country; }
    public void setCountry(String country) { this.country = country; }
    public String getCity() { return city; }
    public void setCity(String city) { this.city = city; }
    public String getQuadBikeName() { return quadBikeName; }
    public void setQuadBikeName(String quadBikeName) { this.quadBikeName = quadBikeName; }
    public String getDeviceToken() { return deviceToken; }
    public void setDeviceToken(String deviceToken) { this.deviceToken = deviceToken; }
    /**
     * There is no setter, so the value stays ANDROID unless Gson parses another value into it.
     */
    public String getDeviceType() { return deviceType; }
    public String getPreferredLanguage() { return preferredLanguage; }
    public void setPreferredLanguage(String preferredLanguage) { this.preferredLanguage = preferredLanguage; }
    public void setSystemLanguage(boolean systemLanguage) { this.systemLanguage = systemLanguage; }
    /**
     * There is no setter, so this reads false unless Gson parsed a true value into the field.
     */
    public boolean isDisableAdvertisement() { return disableAdvertisement; }
}
