/*
 * Carries one primitive update flag, set in the constructor and changeable later through
 * setUpdate.
 */
package by.soldalio.quadmaps.events;

public class UpdateFavoriteEvent {

    private boolean isUpdate;

    public UpdateFavoriteEvent(boolean isUpdate){
        this.isUpdate=isUpdate;
    }

    public boolean isUpdate() {
        return isUpdate;
    }

    public void setUpdate(boolean update) {
        isUpdate = update;
    }
}
