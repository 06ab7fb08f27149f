/*
 * Carries one PointPlace reference fixed at construction. The getter returns that same object, not
 * a copy.
 */
package by.soldalio.quadmaps.events;

import by.soldalio.quadmaps.dao.model.PointPlace;

public class PlaceVisitedEvent {

    private PointPlace mPointPlace;

    public PlaceVisitedEvent(PointPlace pointPlace) {
        this.mPointPlace = pointPlace;
    }

    public PointPlace getPointPlace() {
        return mPointPlace;
    }

}
