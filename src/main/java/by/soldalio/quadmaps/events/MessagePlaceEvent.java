/*
 * Carries a place id and a favorite flag set in the constructor. Both can later be replaced
 * through setters, so every holder of the same instance sees the change.
 */
package by.soldalio.quadmaps.events;

public class MessagePlaceEvent {

    private String mPlaceId;
    private boolean mFavorite;

    public MessagePlaceEvent(String id, boolean isFavorite){
        this.mPlaceId =id;
        this.mFavorite =isFavorite;
    }

    public String getPlaceId() {
        return mPlaceId;
    }

    public void setPlaceId(String place) {
        this.mPlaceId = place;
    }

    public boolean isFavorite() {
        return mFavorite;
    }

    public void setFavorite(boolean favorite) {
        this.mFavorite = favorite;
    }
}
