package by.soldalio.quadmaps.model;

import com.google.gson.annotations.Expose;

/**
 * Paging of a table request: zero-based page, page size, sort field and order.
 */
public class TableInfo {
    /**
     * Primitives are always sent, so an unset page or pageSize goes out as 0.
     */
    @Expose private int    page;
    @Expose private int    pageSize;
    @Expose private String sort;
    @Expose private String order;

    public int getPage() { return page; }
    public void setPage(int page) { this.page = page; }
    public void setPageSize(int pageSize) { this.pageSize = pageSize; }
    public void setSort(String sort) { this.sort = sort; }
    public void setOrder(String order) { this.order = order; }
}
