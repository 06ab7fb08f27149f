package by.soldalio.quadmaps.models.net;

import com.google.gson.annotations.Expose;

/**
 * The signed-in user as the sign-in and profile calls answer it; Settings keeps it as JSON.
 */
public class Customer extends UserBase {
    /**
     * No setter here; the token comes from a parsed answer and is null until then.
     */
    @Expose private String  securityToken;
    @Expose private String  preferredLanguage;
    /**
     * Primitives, so a flag the server leaves out reads false.
     */
    @Expose private boolean systemLanguage;
    @Expose private boolean advertisementDisabled;

    public String getSecurityToken() { return securityToken; }
    public String getPreferredLanguage() { return preferredLanguage; }
    public void setPreferredLanguage(String preferredLanguage) { this.preferredLanguage = preferredLanguage; }
    public boolean isSystemLanguage() { return systemLanguage; }
    public boolean isAdvertisementDisabled() { return advertisementDisabled; }
    public void setAdvertisementDisabled(boolean advertisementDisabled) { this.advertisementDisabled = advertisementDisabled; }

    /**
     * The flags read false when the server left them out.
     */
    public boolean isInvisible() { return Boolean.TRUE.equals(invisible); }
    public void setInvisible(boolean invisible) { this.invisible = invisible; }
    public boolean isBlocked() { return Boolean.TRUE.equals(blocked); }
    public boolean isDeleted() { return Boolean.TRUE.equals(deleted); }
}
