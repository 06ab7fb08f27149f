/*
 * Carries an update-or-remove flag fixed at construction, plus a Place that starts null until
 * setPlace attaches it. mPlace is protected, so subclasses read it directly.
 */
package by.soldalio.quadmaps.events;

import by.soldalio.quadmaps.models.net.Place;

public class UpdateRemovePlaceEvent {
    private boolean isUpdateRemove;
    protected Place mPlace;


    public UpdateRemovePlaceEvent(boolean isUpdateRemove){
        this.isUpdateRemove=isUpdateRemove;
    }

    public boolean isUpdateRemove() {
        return isUpdateRemove;
    }

    public Place getPlace() {
        return mPlace;
    }

    public void setPlace(Place place) {
        this.mPlace = place;

    }
}
