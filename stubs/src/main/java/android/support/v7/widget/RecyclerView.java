// Stand-in for the old support library's RecyclerView (not served): material-dialogs 0.8.6.2 checks for this class
// when it lays out a dialog, and floatingactionbutton 1.3.0 links its scroll listener when it is inflated.
// Nothing creates one.
package android.support.v7.widget;

public abstract class RecyclerView extends android.view.ViewGroup {
    private RecyclerView() {
        super(null);
    }

    public abstract static class OnScrollListener {
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        }
    }
}
