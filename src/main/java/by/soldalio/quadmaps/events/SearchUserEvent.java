package by.soldalio.quadmaps.events;

/**
 * The search text typed on the user selection screen, for its two lists.
 */
public class SearchUserEvent {

    /**
     * There is no setter, so each new search text needs a new event.
     */
    private String query;

    public SearchUserEvent(String query) {
        this.query = query;
    }

    public String getQuery() {
        return query;
    }
}
