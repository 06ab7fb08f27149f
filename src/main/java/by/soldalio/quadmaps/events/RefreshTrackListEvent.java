/*
 * Carries a refresh flag. It starts non-null because the constructor takes a primitive boolean,
 * but the setter accepts null.
 */
package by.soldalio.quadmaps.events;

public class RefreshTrackListEvent {

    private Boolean isRefresh;

    public RefreshTrackListEvent(boolean isRefresh){
        this.isRefresh =isRefresh;
    }

    public Boolean getIsRefresh() {
        return isRefresh;
    }

    public void setIsRefresh(Boolean re) {
        isRefresh = re;
    }
}
