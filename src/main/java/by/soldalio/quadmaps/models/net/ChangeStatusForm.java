/*
 * Carries a status string and an invisibility flag as a Gson-mapped form.
 */
package by.soldalio.quadmaps.models.net;

import com.google.gson.annotations.Expose;

public class ChangeStatusForm {

    @Expose
    private String status;

    /**
     * Primitive, so it defaults to false and is always serialized, while a null status is left out
     * of the JSON.
     */
    @Expose
    private boolean invisible;

    // ------------------------------------------------------------------------------------------

    public boolean getInvisible () {
        return invisible;
    }

    public void setInvisible( boolean invisible ) {
        this.invisible = invisible;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
