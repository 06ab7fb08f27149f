/*
 * Carries a boxed select-all flag, which may be null whether it comes from the constructor or the
 * setter.
 */
package by.soldalio.quadmaps.events;

public class SelectAllUserEvent {

    private Boolean selectAll;

    public SelectAllUserEvent(Boolean selectAll){
        this.selectAll =selectAll;
    }

    public Boolean getSelectAll() {
        return selectAll;
    }

    public void setSelectAll(Boolean selectAll) {
        this.selectAll = selectAll;
    }
}
