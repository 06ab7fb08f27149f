/*
 * Serializable model of a user's identity and place, read and written by Gson through @Expose. All
 * six fields are nullable strings with a getter and a setter each.
 */
package by.soldalio.quadmaps.models.net;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * The identity and place of a user, as a chat message names its sender and receiver.
 */
public class BaseUser implements Serializable {
    /**
     * Protected, so subclasses use the fields directly. Any field left out of the JSON stays null.
     */
    @Expose protected String id;
    @Expose protected String name;
    @Expose protected String surname;
    @Expose protected String country;
    @Expose protected String city;
    @Expose protected String avatarId;

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getSurname() { return surname; }
    public void setSurname(String surname) { this.surname = surname; }
    public String getCountry() { return country; }
    public void setCountry(String country) { this.country = country; }
    public String getCity() { return city; }
    public void setCity(String city) { this.city = city; }
    public String getAvatarId() { return avatarId; }
    public void setAvatarId(String avatarId) { this.avatarId = avatarId; }
}
