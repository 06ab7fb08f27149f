/*
 * Body that edits an existing place by id. Only the description and the personal flag change here;
 * the position is not part of this form.
 */
package by.soldalio.quadmaps.models.net;

import com.google.gson.annotations.Expose;

/**
 * Request that changes a place.
 */
public class PlaceEditForm {
    @Expose private String  id;
    @Expose private String  description;
    @Expose private Boolean personal;

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getDescription() { return description; }
    public void setDescription(String description) { this.description = description; }
    public Boolean getPersonal() { return personal; }
    public void setPersonal(Boolean personal) { this.personal = personal; }
}
