/*
 * Pairs a place filter with table info for Gson and carries an item id alongside them, matching
 * the customer variant apart from the id field's name.
 */
package by.soldalio.quadmaps.models.net;

import by.soldalio.quadmaps.model.PlaceFilter;
import by.soldalio.quadmaps.model.TableInfo;

import com.google.gson.annotations.Expose;

public class TableViewerPlace {

    @Expose private PlaceFilter searchForm;
    @Expose private TableInfo    tableInfo;
             private String      itemId;
    // ------------------------------------------------------------------------------------------

    public TableViewerPlace () {
        // empty
    }

    // ------------------------------------------------------------------------------------------

    public PlaceFilter getSearchForm () {
        return searchForm;
    }

    public void setSearchForm( PlaceFilter searchFormDto) {
        this.searchForm = searchFormDto;
    }

    public TableInfo getTableInfo () {
        return tableInfo;
    }

    public void setTableInfo ( TableInfo tableInfo ) {
        this.tableInfo = tableInfo;
    }

    public String getItemId() {
        return itemId;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    // ------------------------------------------------------------------------------------------
}
