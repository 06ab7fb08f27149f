/*
 * The declined tab: the pending tab's loading and filtering, with status DECLINED.
 */
package by.soldalio.quadmaps.fragments.trackrequests;

public class DeclinedRequestsFragment extends PendingRequestsFragment {

    @Override
    protected String getStatus() {
        return "DECLINED";
    }
}
