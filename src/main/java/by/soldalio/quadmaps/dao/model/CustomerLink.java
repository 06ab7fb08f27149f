/*
 * Holds one chat participant in memory: a local row id, the serverId it is looked up by, and
 * profile values such as names, place, status text, three flags and a last-online number. It only
 * stores values: every field is boxed or a String, and the constructors and setters keep arguments
 * as given.
 */
package by.soldalio.quadmaps.dao.model;

/**
 * Entity mapped to table "CUSTOMER_LINK": a person of the chats, found by the server id.
 */
public class CustomerLink {

    private Long id;
    private String serverId;
    private String name;
    private String surname;
    private String avatarId;
    private String country;
    private String city;
    private String statusStr;
    /**
     * The three flags are Boolean, so null is possible alongside true and false; a test such as if
     * (getBlocked()) throws NullPointerException when the value is null.
     */
    private Boolean invisible;
    private Boolean blocked;
    private Boolean deleted;
    private String quadBikeName;
    /**
     * A Long, so null is possible; unboxing a null to long throws.
     */
    private Long lastOnline;

    /**
     * Leaves all fields null, to be filled through the setters.
     */
    public CustomerLink() {
    }

    /**
     * Argument order follows field order, from id to lastOnline; two adjacent String arguments
     * swapped, such as name and surname, still compile.
     */
    public CustomerLink(Long id, String serverId, String name, String surname, String avatarId, String country,
                        String city, String statusStr, Boolean invisible, Boolean blocked, Boolean deleted,
                        String quadBikeName, Long lastOnline) {
        this.id = id;
        this.serverId = serverId;
        this.name = name;
        this.surname = surname;
        this.avatarId = avatarId;
        this.country = country;
        this.city = city;
        this.statusStr = statusStr;
        this.invisible = invisible;
        this.blocked = blocked;
        this.deleted = deleted;
        this.quadBikeName = quadBikeName;
        this.lastOnline = lastOnline;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getServerId() {
        return serverId;
    }

    /**
     * CustomerMessage.setSender copies this value into senderId at the time of that call, so a
     * later change here does not reach messages already set.
     */
    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSurname() {
        return surname;
    }

    public void setSurname(String surname) {
        this.surname = surname;
    }

    public String getAvatarId() {
        return avatarId;
    }

    public void setAvatarId(String avatarId) {
        this.avatarId = avatarId;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getStatusStr() {
        return statusStr;
    }

    public void setStatusStr(String statusStr) {
        this.statusStr = statusStr;
    }

    public Boolean getInvisible() {
        return invisible;
    }

    public void setInvisible(Boolean invisible) {
        this.invisible = invisible;
    }

    public Boolean getBlocked() {
        return blocked;
    }

    public void setBlocked(Boolean blocked) {
        this.blocked = blocked;
    }

    public Boolean getDeleted() {
        return deleted;
    }

    public void setDeleted(Boolean deleted) {
        this.deleted = deleted;
    }

    public String getQuadBikeName() {
        return quadBikeName;
    }

    public void setQuadBikeName(String quadBikeName) {
        this.quadBikeName = quadBikeName;
    }

    public Long getLastOnline() {
        return lastOnline;
    }

    public void setLastOnline(Long lastOnline) {
        this.lastOnline = lastOnline;
    }
}
