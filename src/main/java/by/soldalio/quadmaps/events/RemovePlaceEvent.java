/*
 * Carries the id of a place, given at construction and replaceable later through the setter.
 */
package by.soldalio.quadmaps.events;

public class RemovePlaceEvent {

    private String mPlaceId;

    public RemovePlaceEvent(String id){
        this.mPlaceId =id;
    }

    public String getPlaceId() {
        return mPlaceId;
    }

    public void setPlaceId(String place) {
        this.mPlaceId = place;
    }
}
