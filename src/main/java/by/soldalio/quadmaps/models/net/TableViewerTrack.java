/*
 * Request for a page of tracks near a position, filtered by a PlaceFilter and paged by a
 * TableInfo.
 */
package by.soldalio.quadmaps.models.net;

import by.soldalio.quadmaps.model.PlaceFilter;
import by.soldalio.quadmaps.model.TableInfo;

import com.google.gson.annotations.Expose;

/**
 * Request for a page of tracks near the given position.
 */
public class TableViewerTrack {
    /**
     * The coordinates are Strings, so callers convert the numbers before setting them.
     */
    @Expose private String      lat;
    @Expose private String      lng;
    @Expose private PlaceFilter searchForm;
    @Expose private TableInfo   tableInfo;

    public void setLat(String lat) { this.lat = lat; }
    public void setLng(String lng) { this.lng = lng; }
    public void setSearchForm(PlaceFilter searchForm) { this.searchForm = searchForm; }
    public void setTableInfo(TableInfo tableInfo) { this.tableInfo = tableInfo; }
}
