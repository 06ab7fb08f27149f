/*
 * Pairs a news filter with table info as a Gson-mapped object; both fields are null until set
 * through the setters.
 */
package by.soldalio.quadmaps.models.net;

import by.soldalio.quadmaps.model.NewsFilter;
import by.soldalio.quadmaps.model.TableInfo;

import com.google.gson.annotations.Expose;

public class TableViewerNews {

    @Expose private NewsFilter searchForm;
    @Expose private TableInfo  tableInfo;

    // ------------------------------------------------------------------------------------------

    public TableViewerNews () {
        // empty
    }

    // ------------------------------------------------------------------------------------------

    public NewsFilter getSearchForm () {
        return searchForm;
    }

    public void setSearchForm( NewsFilter searchFormDto ) {
        this.searchForm = searchFormDto;
    }

    public TableInfo getTableInfo () {
        return tableInfo;
    }

    public void setTableInfo ( TableInfo tableInfo ) {
        this.tableInfo = tableInfo;
    }

    // ------------------------------------------------------------------------------------------
}
