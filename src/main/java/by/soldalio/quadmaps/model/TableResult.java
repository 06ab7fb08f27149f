package by.soldalio.quadmaps.model;

import com.google.gson.annotations.Expose;

import java.util.List;

/**
 * One page of a table answer, with the count of all rows; the count starts at 0, never null.
 */
public class TableResult<T> {
    /**
     * Null when the answer leaves out the data field, unlike totalCount, which reads 0.
     */
    @Expose private List<T> data;
    @Expose private int     totalCount;

    public List<T> getData() { return data; }
    public void setData(List<T> data) { this.data = data; }
    public int getTotalCount() { return totalCount; }
    public void setTotalCount(int totalCount) { this.totalCount = totalCount; }
}
