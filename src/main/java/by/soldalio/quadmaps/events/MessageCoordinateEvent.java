/*
 * Carries a latitude and longitude pair as boxed Doubles, fixed at construction, so either value
 * may be null.
 */
package by.soldalio.quadmaps.events;

public class MessageCoordinateEvent {

    private Double mLat;
    private Double mLon;

    public MessageCoordinateEvent(Double lat, Double lon){
        mLat=lat;
        mLon=lon;
    }

    public Double getLat() {
        return mLat;
    }

    public Double getLon() {
        return mLon;
    }
}
