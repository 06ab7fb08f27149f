/*
 * Builds a serializable user summary on top of UserBase, either copied field by field from a
 * Customer or left empty for Gson to fill, with two exposed counters and three local flags.
 */
package by.soldalio.quadmaps.models.net;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class CustomerLink
        extends UserBase
        implements Serializable {

    @Expose private Integer createdPlacesCount;
    @Expose private Integer createdTracksCount;

    private Boolean isSelected;
    private Boolean isFromEditScreen;
    private Boolean isAcceptedUser;

    // ------------------------------------------------------------------------------------------

    public CustomerLink( Customer customer ) {
        // Copies the inherited UserBase fields from the customer; a null customer throws
        // NullPointerException here.
        id = customer.getId();
        login = customer.getLogin();
        name = customer.getName();
        surname = customer.getSurname();
        avatarId = customer.getAvatarId();
        country = customer.getCountry();
        status = customer.getStatus();
        city = customer.getCity();
        rating = customer.getRating();
        lastOnline = customer.getLastOnline();
        quadBikeName = customer.getQuadBikeName();
        invisible = customer.isInvisible();
        blocked = customer.isBlocked();
        deleted = customer.isDeleted();
        // The counts are not taken from the customer; they start at zero and must be set
        // afterwards.
        createdPlacesCount = 0;
        createdTracksCount = 0;
        subscriptionType = customer.getSubscriptionType();
        expirationDate = customer.getExpirationDate();

        email = customer.getEmail();
        isSelected = false;
        isFromEditScreen = false;
        isAcceptedUser = false;
    }

    /**
     * Leaves the inherited fields and both counts null, unlike the copying constructor, which sets
     * the counts to zero.
     */
    public CustomerLink() {
        isSelected = false;
        isFromEditScreen = false;
        isAcceptedUser = false;
    }

    // ------------------------------------------------------------------------------------------

    public Integer getCreatedPlacesCount() {
        return createdPlacesCount;
    }

    public void setCreatedPlacesCount( Integer createdPlacesCount ) {
        this.createdPlacesCount = createdPlacesCount;
    }

    /**
     * Getters return the boxed value; after either constructor the flags read false rather than
     * null unless a setter stores null.
     */
    public Boolean getSelected() {
        return isSelected;
    }

    public void setSelected( Boolean selected ) {
        isSelected = selected;
    }

    public Boolean getFromEditScreen() {
        return isFromEditScreen;
    }

    public void setFromEditScreen( Boolean fromEditScreen ) {
        isFromEditScreen = fromEditScreen;
    }

    public Boolean getAcceptedUser() {
        return isAcceptedUser;
    }

    public void setAcceptedUser( Boolean acceptedUser ) {
        isAcceptedUser = acceptedUser;
    }

    public Integer getCreatedTracksCount() {
        return createdTracksCount;
    }

    public void setCreatedTracksCount( Integer createdTracksCount ) {
        this.createdTracksCount = createdTracksCount;
    }

    // ------------------------------------------------------------------------------------------
}
